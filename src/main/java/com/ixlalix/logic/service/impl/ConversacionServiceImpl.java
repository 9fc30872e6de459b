/*
 * Stores and reads conversations and their messages. A conversation row, keyed by identificador,
 * groups message rows of type ConversacionDetalle. guardarConversacion creates the conversation
 * when it is first needed, and guardarActividad links an activity row to it when it exists.
 * Folders are resolved by name through CarpetaDAO on every save.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.logic.dto.ConversacionDetalleDTO;
import com.ixlalix.logic.model.Actividad;
import com.ixlalix.logic.model.Conversacion;
import com.ixlalix.logic.model.ConversacionDetalle;
import com.ixlalix.logic.model.Usuarios;
import com.ixlalix.logic.repository.ActividadDAO;
import com.ixlalix.logic.repository.CarpetaDAO;
import com.ixlalix.logic.repository.ConversacionDAO;
import com.ixlalix.logic.repository.ConversacionDetalleDAO;
import com.ixlalix.logic.service.ConversacionService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConversacionServiceImpl implements ConversacionService {

	@Autowired
	private ConversacionDAO conversacionDAO;

	@Autowired
	private ConversacionDetalleDAO conversacionDetalleDAO;

	@Autowired
	private ActividadDAO actividadDAO;

	@Autowired
	private CarpetaDAO carpetaDAO;

	/**
	 * A user with no conversation gets one whose identificador is "Identificador no encontrado",
	 * which consultaMilvus replaces by a new one.
	 */
	@Override
	public Conversacion obtenerUltimaConversacion(String usuario) {
		// The repository returns a list, and its first element is taken as the newest, so the
		// query's order decides which conversation is returned.
		List<Conversacion> ultima = conversacionDAO.obtenerUltimaConversacion(usuario);
		if (ultima.isEmpty()) {
			Conversacion conversacion = new Conversacion();
			// The placeholder is not saved and has no id.
			conversacion.setIdentificador("Identificador no encontrado");
			return conversacion;
		}
		return ultima.get(0);
	}

	@Override
	public List<ConversacionDetalleDTO> obtenerUltimas3Conversaciones(String usuario, String carpeta) {
		// Only the newest conversation in this folder is read further; when there is none, the
		// result is empty instead of a query run without an identificador.
		List<Conversacion> ultima = conversacionDAO.obtenerUltimaConversacionCliente(usuario, carpeta);
		if (ultima.isEmpty()) {
			return List.of();
		}
		return conversacionDetalleDAO.obtenerUltimas3Conversacion(usuario, carpeta, ultima.get(0).getIdentificador());
	}

	/**
	 * Adds one message to the conversation of that identificador, which is created on its first
	 * message.
	 */
	@Override
	public void guardarConversacion(String identificador, Usuarios usuario, String rol, String mensaje, int tokens,
			String pregunta, String system, String carpeta) {
		// A new conversation takes the user's name and role id, so usuario and its role must be
		// non-null and the role must carry a stored id, or this line throws.
		Conversacion conversacion = conversacionDAO.findByIdentificador(identificador)
				.orElseGet(() -> conversacionDAO.save(new Conversacion(null, identificador, usuario.getUsuario(),
						new Date(), usuario.getRoles().getId().intValue(), usuario)));

		ConversacionDetalle detalle = new ConversacionDetalle();
		detalle.setRol(rol);
		detalle.setMensaje(mensaje);
		detalle.setTokens(tokens);
		detalle.setPregunta(pregunta);
		detalle.setSystem(system);
		// Each message is dated with the server clock when it is saved, separately from the
		// conversation's own date.
		detalle.setFecha(new Date());
		detalle.setConversacion(conversacion);
		detalle.setCarpeta(carpetaDAO.findByNombre(carpeta));
		conversacionDetalleDAO.save(detalle);
	}

	@Override
	public void guardarConversacionCliente(String identificador, Usuarios usuario, String rol, String mensaje,
			int tokens, String pregunta, String system, String carpeta) {
		// Uses the same storage as guardarConversacion, with no separate table or logic for
		// clients.
		guardarConversacion(identificador, usuario, rol, mensaje, tokens, pregunta, system, carpeta);
	}

	/**
	 * The document is not stored: t_actividad has no column for it.
	 */
	@Override
	public void guardarActividad(String pregunta, String respuesta, String documento, String carpeta,
			String identificador) {
		Actividad actividad = new Actividad();
		actividad.setTexto_pregunta(pregunta);
		actividad.setTexto_respuesta(respuesta);
		actividad.setFecha(new Date());
		// With no conversation for that identificador, the activity is still saved, without a
		// link.
		actividad.setId_conversacion(conversacionDAO.findByIdentificador(identificador).orElse(null));
		actividad.setCarpetas(carpetaDAO.findByNombre(carpeta));
		actividadDAO.save(actividad);
	}
}
