/*
 * Stores answer ratings and handles their follow-up. A new rating is attached to a conversation of
 * the user and starts unsent; actualizarEnviadoCalificacionesMalas later replaces its expected
 * answer and marks it sent. Both writes return the saved entity in a 200 response.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.exceptions.CustomException;
import com.ixlalix.logic.data.CalificacionesUsuarios;
import com.ixlalix.logic.model.Calificacion;
import com.ixlalix.logic.model.Conversacion;
import com.ixlalix.logic.repository.CalificacionesDAO;
import com.ixlalix.logic.repository.ConversacionDAO;
import com.ixlalix.logic.service.GovernanzaService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class GovernanzaServiceImpl implements GovernanzaService {

	@Autowired
	private CalificacionesDAO calificacionesDAO;

	@Autowired
	private ConversacionDAO conversacionDAO;

	/**
	 * The rating goes on the user's newest conversation, not yet sent.
	 */
	@Override
	public ResponseEntity<Calificacion> guardarCalificacion(String usuario, String calificacion, String pregunta,
			String respuesta, String respuestaEsperada) {
		// A user with no conversation gets a 404, and no rating is stored.
		Long idConversacion = conversacionDAO.findIdConversationByUser(usuario)
				.orElseThrow(() -> new CustomException("El usuario no tiene conversaciones", HttpStatus.NOT_FOUND));

		Calificacion nueva = new Calificacion();
		nueva.setCalificacion(calificacion);
		// calificacion_actualizada starts as a copy of the given rating, and nothing in this
		// service changes it later.
		nueva.setCalificacion_actualizada(calificacion);
		nueva.setFecha(new Date());
		nueva.setPregunta(pregunta);
		nueva.setRespuesta(respuesta);
		nueva.setRespuesta_esperada(respuestaEsperada);
		nueva.setEnviado(false);
		// Builds a reference that carries only the id, so the conversation is not read from the
		// database.
		nueva.setId_conversacion(new Conversacion(idConversacion));
		return ResponseEntity.ok(calificacionesDAO.save(nueva));
	}

	@Override
	public List<CalificacionesUsuarios> obtenerCalificacionesRespuestasMalas(Date fecha1, Date fecha2) {
		return calificacionesDAO.listadoCalificacionRespuestasMalas(fecha1, fecha2);
	}

	@Override
	public ResponseEntity<Calificacion> actualizarEnviadoCalificacionesMalas(Long id, String nuevaRespuestaEsperada) {
		Calificacion calificacion = calificacionesDAO.findById(id)
				.orElseThrow(() -> new CustomException("Calificación no encontrada", HttpStatus.NOT_FOUND));
		// The new expected answer replaces the old one, while the rating and
		// calificacion_actualizada stay as they were.
		calificacion.setRespuesta_esperada(nuevaRespuestaEsperada);
		// A rating that is already marked sent can be sent again; it is simply updated once more.
		calificacion.setEnviado(true);
		return ResponseEntity.ok(calificacionesDAO.save(calificacion));
	}
}
