/*
 * Contract for storing user ratings of answers, listing the bad ones in a date range and marking
 * one as sent with a corrected answer.
 */
package com.ixlalix.logic.service;

import com.ixlalix.logic.data.CalificacionesUsuarios;
import com.ixlalix.logic.model.Calificacion;

import java.util.Date;
import java.util.List;

import org.springframework.http.ResponseEntity;

public interface GovernanzaService {

	ResponseEntity<Calificacion> guardarCalificacion(String usuario, String calificacion, String pregunta,
			String respuesta, String respuestaEsperada);

	List<CalificacionesUsuarios> obtenerCalificacionesRespuestasMalas(Date fecha1, Date fecha2);

	/**
	 * The implementation answers 200 with the saved rating, or throws a 404 CustomException for an
	 * unknown id.
	 */
	ResponseEntity<Calificacion> actualizarEnviadoCalificacionesMalas(Long id, String nuevaRespuestaEsperada);
}
