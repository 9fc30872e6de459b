/*
 * Contract behind the question flow, the token queries and the spreadsheet imports; several of its
 * methods throw a checked Exception.
 */
package com.ixlalix.logic.service;

import java.io.InputStream;
import java.time.LocalDateTime;

public interface BaseService {

	String preguntaMilvus(String question, String tipo, String usuario, String identificador_nuevo) throws Exception;

	String obtenerToken();

	void generateNumTokens();

	int obtenerTokens(LocalDateTime fecha1, LocalDateTime fecha2);

	void saveFromExcelPiezas(InputStream inputStream) throws Exception;

	/**
	 * EntrenamientoServiceImpl hands its spreadsheet import to this method.
	 */
	void saveFromExcel(InputStream inputStream) throws Exception;
}
