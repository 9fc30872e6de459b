/*
 * Reporting service that forwards each date-bounded query to one repository and adds only paging
 * and the combined rating view. obtenerGovernanza is the one method with logic: it runs the
 * rating-frequency query twice, once for each enviado value, and tags each row with that value. No
 * method here writes data.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.logic.data.ActualizacionConsumo;
import com.ixlalix.logic.data.CalificacionConsumo;
import com.ixlalix.logic.data.Gobernanza;
import com.ixlalix.logic.data.RolesPreguntas;
import com.ixlalix.logic.data.TemasConsumo;
import com.ixlalix.logic.data.UsuariosConsumo;
import com.ixlalix.logic.model.Actividad;
import com.ixlalix.logic.repository.ActividadDAO;
import com.ixlalix.logic.repository.ActualizacionesDAO;
import com.ixlalix.logic.repository.CalificacionesDAO;
import com.ixlalix.logic.repository.ConversacionDAO;
import com.ixlalix.logic.repository.RolesDAO;
import com.ixlalix.logic.service.ActividadService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class ActividadServiceImpl implements ActividadService {

	@Autowired
	private ActividadDAO actividadDAO;

	@Autowired
	private CalificacionesDAO calificacionesDAO;

	@Autowired
	private ActualizacionesDAO actualizacionesDAO;

	@Autowired
	private ConversacionDAO conversacionDAO;

	@Autowired
	private RolesDAO rolesDAO;

	@Override
	public List<CalificacionConsumo> listadoCalificacionFrecuencia(Date fecha1, Date fecha2, String rol,
			Boolean enviado, String calificacion) {
		// Every filter, including a null date or role, is passed through unchanged.
		return calificacionesDAO.listadoCalificacionFrecuencia(fecha1, fecha2, rol, enviado, calificacion);
	}

	@Override
	public List<ActualizacionConsumo> listadoActualizaciones(Date fecha1, Date fecha2) {
		return actualizacionesDAO.listadoActualizaciones(fecha1, fecha2);
	}

	@Override
	public List<TemasConsumo> buscarActividad4Fecha(Date fecha1, Date fecha2, String rol) {
		return actividadDAO.listadoTemasFrecuencia(fecha1, fecha2, rol);
	}

	@Override
	public List<Actividad> listadoActividadCarpetas(Long id, Date fecha1, Date fecha2) {
		return actividadDAO.listadoActividadCarpetas(id, fecha1, fecha2);
	}

	@Override
	public Page<Actividad> listadoActividadCarpetasPaginado(Long id, Date fecha1, Date fecha2, int pagina, int filas) {
		// PageRequest.of(pagina, filas) makes a zero-based page; for example, pagina 2 with filas
		// 10 asks for rows 20 to 29 in the query's order.
		return actividadDAO.listadoActividadCarpetasPageable(id, fecha1, fecha2, PageRequest.of(pagina, filas));
	}

	@Override
	public List<UsuariosConsumo> listadoUsuarios(Date fecha1, Date fecha2) {
		return conversacionDAO.listadoUsuarios(fecha1, fecha2);
	}

	@Override
	public List<RolesPreguntas> obtenerNumeroPreguntasRol(Date fecha1, Date fecha2) {
		return rolesDAO.obtenerNumeroPreguntasRol(fecha1, fecha2);
	}

	/**
	 * The rating frequencies of the sent ratings, then of the unsent ones, each row with its flag.
	 */
	@Override
	public List<Gobernanza> obtenerGovernanza(Date fecha1, Date fecha2, String rol) {
		List<Gobernanza> gobernanza = new ArrayList<>();
		// The fixed order, true and then false, puts every sent row before every unsent one in the
		// result.
		for (Boolean enviado : List.of(true, false)) {
			// Each call sends the empty calificacion argument to the repository, and the rows come
			// back as pairs of rating and frequency.
			for (CalificacionConsumo fila : listadoCalificacionFrecuencia(fecha1, fecha2, rol, enviado, "")) {
				// The flag comes from the loop, not from the row, so each result row records which
				// query produced it; with two sent ratings and one unsent rating, the list has
				// three entries, and the first two are flagged true.
				gobernanza.add(new Gobernanza(fila.getCalificacion(), fila.getFrecuencia(), enviado));
			}
		}
		// When neither query finds rows, the result is an empty list, never null.
		return gobernanza;
	}
}
