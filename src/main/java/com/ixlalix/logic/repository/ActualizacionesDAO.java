/*
 * Repository for Actualizaciones with one native report listing updates dated within an inclusive
 * window, newest id first.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.data.ActualizacionConsumo;
import com.ixlalix.logic.model.Actualizaciones;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

@SuppressWarnings("null")
public interface ActualizacionesDAO extends JpaRepository<Actualizaciones, Long> {
    /**
     * Joins each update to its document name and to every role linked to that document through
     * t_documento_roles. A document assigned to two roles therefore yields two rows for the same
     * update. The aliases documento and rol name the projected columns.
     */
    @Query(value="select ta.id_actualizacion,td.nombre as documento, ta.porcentaje, ta.estado,ta.fecha, ta.observacion, tr.descripcion as rol from t_actualizaciones ta, t_documento td, t_documento_roles tdr, t_roles tr where ta.id_documento=td.id_documento and ta.id_documento = tdr.id_documento and ta.fecha >= :fecha1 and ta.fecha <= :fecha2 and tdr.id_roles = tr.id_roles order by ta.id_actualizacion DESC",nativeQuery = true)
    List<ActualizacionConsumo> listadoActualizaciones(@Param("fecha1") Date fecha1,@Param("fecha2") Date fecha2);

}
