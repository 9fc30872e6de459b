/*
 * Spring Data JPA repository for Actividad rows, the stored question and answer exchanges, used
 * for date-window reports and for a conversation's recent history. The three report queries apply
 * the same exclusions: two fixed test user names, answers containing "hola soy" and questions that
 * are exactly "hola", both compared in lower case. Both date bounds are inclusive.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.data.TemasConsumo;
import com.ixlalix.logic.model.Actividad;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ActividadDAO  extends JpaRepository<Actividad, Long> {
    
    /**
     * Native SQL that counts activities per folder for users whose role description equals rol.
     * Each TemasConsumo row carries the folder columns, total_pregunta and the latest activity
     * date, ordered by folder id. Folder id 5 is left out. Folders with no activity in the window
     * produce no row, because the where clause tests ta columns.
     */
    @Query(value="SELECT tc.*, count(ta.id_carpeta) as total_pregunta, max(ta.fecha) as fecha_ultima_consulta FROM t_conversacion tc2, t_usuarios tu, t_roles tr,t_carpeta tc " +
    "LEFT JOIN t_actividad ta ON ta.id_carpeta = tc.id_carpeta " +
    "where  ta.id_conversacion = tc2.id_conversacion and tr.id_roles = tu.id_roles and tu.id_usuario= tc2.id_usuario and tr.descripcion = :rol " +
    "AND ta.fecha >= :fecha1 and ta.fecha <= :fecha2 " +
    "AND tu.usuario <> 'usuario.prueba1' " +
    "AND tu.usuario <> 'usuario.prueba2' " +
    "and tc.id_carpeta not in (5) " +
    "AND LOWER(ta.respuesta) NOT LIKE '%hola soy%' " +
    "AND LOWER(ta.pregunta) <> 'hola' "+
    "GROUP BY tc.id_carpeta "+
    "ORDER BY tc.id_carpeta",nativeQuery= true)
    public List<TemasConsumo> listadoTemasFrecuencia(@Param("fecha1") Date fecha1,@Param("fecha2") Date fecha2, @Param("rol") String rol);
    
    /**
     * JPQL that lists one folder's activities in the window for users whose role id is 1, newest
     * activity id first, with the shared exclusions.
     */
    @Query(value="select a from Actividad a, Conversacion c, Usuarios u where a.id_conversacion.idConversacion = c.idConversacion and c.usuarios.id_usuario = u.id_usuario and u.roles.id = 1 and a.carpetas.id_carpeta =:id and a.fecha >= :fecha1 and a.fecha <= :fecha2 "+
            "AND u.usuario <> 'usuario.prueba1' "+
            "AND u.usuario <> 'usuario.prueba2' "+
            "AND LOWER(a.texto_respuesta) NOT LIKE '%hola soy%' "+
            "AND LOWER(a.texto_pregunta) <> 'hola' "+
            "order by a.id_actividad DESC")
    public List<Actividad> listadoActividadCarpetas(@Param("id")Long id, @Param("fecha1")Date fecha1, @Param("fecha2") Date fecha2);

    /**
     * Uses the same filter as listadoActividadCarpetas. Spring Data applies the Pageable's page
     * and size and runs a count query for the Page totals.
     */
    @Query(value="select a from Actividad a, Conversacion c, Usuarios u where a.id_conversacion.idConversacion = c.idConversacion and c.usuarios.id_usuario = u.id_usuario and u.roles.id = 1 and a.carpetas.id_carpeta =:id and a.fecha >= :fecha1 and a.fecha <= :fecha2 "+
            "AND u.usuario <> 'usuario.prueba1' "+
            "AND u.usuario <> 'usuario.prueba2' "+
            "AND LOWER(a.texto_respuesta) NOT LIKE '%hola soy%' "+
            "AND LOWER(a.texto_pregunta) <> 'hola' "+
            "order by a.id_actividad DESC")
    public Page<Actividad> listadoActividadCarpetasPageable(@Param("id")Long id, @Param("fecha1")Date fecha1, @Param("fecha2") Date fecha2, Pageable pageable);
    
    /**
     * Returns at most the two latest activities of the conversation with this identificador,
     * newest first. An unknown identificador gives an empty list.
     */
    @Query(value = "select a from Actividad a, Conversacion c where a.id_conversacion.idConversacion = c.idConversacion and c.identificador = :identificador order by a.id_actividad desc limit 2") 
    List<Actividad> historial(@Param("identificador")String identificador);

    
    
}
