/*
 * Getter-only view pairing an id and role name with a user count.
 */
package com.ixlalix.logic.data;

public interface UsuariosConsumo {

	Long getId();

	String getRol();

	Long getUsuarios();

}
