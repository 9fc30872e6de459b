/*
 * Reporting queries over activity, ratings, updates, users and roles, each bounded by two dates.
 * The implementation forwards each call to a repository, except obtenerGovernanza, which builds
 * its rows from two rating-frequency queries.
 */
package com.ixlalix.logic.service;

import com.ixlalix.logic.data.ActualizacionConsumo;
import com.ixlalix.logic.data.CalificacionConsumo;
import com.ixlalix.logic.data.Gobernanza;
import com.ixlalix.logic.data.RolesPreguntas;
import com.ixlalix.logic.data.TemasConsumo;
import com.ixlalix.logic.data.UsuariosConsumo;
import com.ixlalix.logic.model.Actividad;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;

public interface ActividadService {

	List<CalificacionConsumo> listadoCalificacionFrecuencia(Date fecha1, Date fecha2, String rol, Boolean enviado,
			String calificacion);

	List<ActualizacionConsumo> listadoActualizaciones(Date fecha1, Date fecha2);

	List<TemasConsumo> buscarActividad4Fecha(Date fecha1, Date fecha2, String rol);

	List<Actividad> listadoActividadCarpetas(Long id, Date fecha1, Date fecha2);

	/**
	 * pagina is zero-based and filas is the page size; both go to PageRequest.of, which rejects a
	 * negative page or a size below one.
	 */
	Page<Actividad> listadoActividadCarpetasPaginado(Long id, Date fecha1, Date fecha2, int pagina, int filas);

	List<UsuariosConsumo> listadoUsuarios(Date fecha1, Date fecha2);

	List<RolesPreguntas> obtenerNumeroPreguntasRol(Date fecha1, Date fecha2);

	List<Gobernanza> obtenerGovernanza(Date fecha1, Date fecha2, String rol);
}
