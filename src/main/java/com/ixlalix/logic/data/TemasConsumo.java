/*
 * Getter-only view of a folder id, name, question total and last-query date.
 */
package com.ixlalix.logic.data;

import java.util.Date;

public interface TemasConsumo {

	Long getId_carpeta();

	String getNombre();

	Long getTotal_pregunta();

	Date getFecha_ultima_consulta();

}
