/*
 * Contract for reading and storing conversations: fetching the newest one or its recent details,
 * adding messages and logging activity rows.
 */
package com.ixlalix.logic.service;

import com.ixlalix.logic.dto.ConversacionDetalleDTO;
import com.ixlalix.logic.model.Conversacion;
import com.ixlalix.logic.model.Usuarios;

import java.util.List;

public interface ConversacionService {

	Conversacion obtenerUltimaConversacion(String usuario);

	List<ConversacionDetalleDTO> obtenerUltimas3Conversaciones(String usuario, String carpeta);

	/**
	 * Each call stores one message row, and callers pass the folder by name, which is looked up on
	 * every call.
	 */
	void guardarConversacion(String identificador, Usuarios usuario, String rol, String mensaje, int tokens,
			String pregunta, String system, String carpeta);

	void guardarConversacionCliente(String identificador, Usuarios usuario, String rol, String mensaje, int tokens,
			String pregunta, String system, String carpeta);

	void guardarActividad(String pregunta, String respuesta, String documento, String carpeta, String identificador);
}
