/*
 * Repository for Role that looks a role up by exact description and counts questions from users of
 * role id 1 in an inclusive date window.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.data.RolesPreguntas;
import com.ixlalix.logic.model.Role;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RolesDAO extends JpaRepository<Role, Long> {
    /**
     * The Optional is empty when no role has that description.
     */
    Optional<Role> findByDescripcion(String descripcion);


    /**
     * Native SQL that counts activities whose conversation belongs to a user with role 1. It skips
     * two fixed test user names, answers containing "hola soy" and bare "hola" questions. The
     * result is one RolesPreguntas row, or none when nothing matches.
     */
    @Query(value="select tr.id_roles, tr.descripcion  ,count(tr.descripcion) as total_preguntas from t_roles tr, t_conversacion tc, t_actividad ta, t_usuarios tu where tr.id_roles = tu.id_roles and tu.id_usuario = tc.id_usuario and tr.id_roles=1 "+  
            "and tc.id_conversacion = ta.id_conversacion and ta.fecha >= :fecha1 and ta.fecha <= :fecha2 "+
            "AND tu.usuario <> 'usuario.prueba1' "+
            "AND tu.usuario <> 'usuario.prueba2' "+
            "AND LOWER(ta.respuesta) NOT LIKE '%hola soy%' "+
            "AND LOWER(ta.pregunta) <> 'hola' "+
            "group by tr.descripcion, tr.id_roles "+
            "order by tr.id_roles", nativeQuery=true)
    public List<RolesPreguntas> obtenerNumeroPreguntasRol(@Param("fecha1") Date fecha1, @Param("fecha2") Date fecha2);

}
