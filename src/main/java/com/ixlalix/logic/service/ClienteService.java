/*
 * Contract for the client-facing question flows, each keyed by user and conversation
 * identificador, plus a listing of employees.
 */
package com.ixlalix.logic.service;

import com.ixlalix.logic.data.Empleado;

import java.util.List;

public interface ClienteService {

	String preguntaCliente(String question, String usuario, String identificador_nuevo) throws Exception;

	String preguntaClientePedido(String question, String usuario, String identificador_nuevo) throws Exception;

	/**
	 * The address variants also take the user's coordinates as a string.
	 */
	String preguntaDireccionesMaquinarias(String question, String usuario, String identificador_nuevo, String coordenadas) throws Exception;

	String preguntaDireccionesQuimicos(String question, String usuario, String identificador_nuevo, String coordenadas) throws Exception;

	List<Empleado> consultarUsuarios();
}
