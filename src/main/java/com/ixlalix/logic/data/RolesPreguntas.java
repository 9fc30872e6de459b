/*
 * Getter-only view exposing a role id, description and total question count.
 */
package com.ixlalix.logic.data;

public interface RolesPreguntas {

	Long getId_roles();

	String getDescripcion();

	Long getTotal_preguntas();
}
