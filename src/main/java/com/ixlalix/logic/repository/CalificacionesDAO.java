/*
 * Repository for Calificacion ratings with two reports over an inclusive date window: how often
 * each updated rating value occurs, and the list of MALA ratings with the user who gave them.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.data.CalificacionConsumo;
import com.ixlalix.logic.data.CalificacionesUsuarios;
import com.ixlalix.logic.model.Calificacion;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CalificacionesDAO extends JpaRepository<Calificacion, Long>  {
    
    /**
     * Counts each calificacion_actualizada value for conversations whose role description matches
     * rol, a LIKE pattern, so wildcards in the argument pass through. The enviado flag must equal
     * the argument, and calificacion matches as a substring. HAVING drops values seen only once:
     * with three "MALA" and one "BUENA", only MALA returns. ROW_NUMBER supplies a synthetic id in
     * the same ascending-count order.
     */
    @Query(value="select tca.calificacion_actualizada as calificacion , COUNT(tca.*) AS frecuencia, ROW_NUMBER() OVER(ORDER BY COUNT(tca.calificacion)) AS id "+
                    "from t_calificacion tca, t_conversacion tco, t_roles tr "+
                    "where tca.id_conversacion = tco.id_conversacion and tco.id_roles = tr.id_roles and tr.descripcion like :rol and tca.fecha >= :fecha1 and tca.fecha <= :fecha2 and tca.enviado = :enviado and calificacion_actualizada like CONCAT('%', :calificacion, '%') "+
                    "GROUP BY tca.calificacion_actualizada "+
                    "HAVING COUNT(*) > 1 "+
                    "ORDER BY frecuencia asc",nativeQuery=true)
    List<CalificacionConsumo> listadoCalificacionFrecuencia(@Param("fecha1") Date fecha1,@Param("fecha2") Date fecha2, @Param("rol")String rol, @Param("enviado")Boolean enviado, @Param("calificacion")String calificacion);

    /**
     * Builds CalificacionesUsuarios through a constructor expression, so the argument order must
     * match that constructor. Matches any rating text containing MALA, newest first.
     */
    @Query(value="select new com.ixlalix.logic.data.CalificacionesUsuarios(c.id_calificacion, c.calificacion, c.fecha, c.pregunta, c.respuesta, c.respuesta_esperada, c.enviado, c.calificacion_actualizada, u.usuario) "+
                    "from Calificacion c, Conversacion cv, Usuarios u where c.id_conversacion.idConversacion = cv.idConversacion and cv.usuarios.id_usuario = u.id_usuario and c.calificacion like '%MALA%' "+
                    "and c.fecha >= :fecha1 and c.fecha <= :fecha2 order by c.fecha DESC")
    List<CalificacionesUsuarios> listadoCalificacionRespuestasMalas(@Param("fecha1") Date fecha1,@Param("fecha2") Date fecha2);

}
