/*
 * Repository for UsuarioGestion, the links between a gestor user and the users it manages.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.model.UsuarioGestion;
import com.ixlalix.logic.model.Usuarios;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface UsuarioGestionDAO extends JpaRepository<UsuarioGestion, Long> {
    
    /**
     * Returns the gestionado side of every link whose gestor has this username, or an empty list
     * when there is none.
     */
    @Query("SELECT ug.gestionado FROM UsuarioGestion ug WHERE ug.gestor.usuario = :nombreUsuario")
    public List<Usuarios> obtenerUsuariosGestionadosPorNombre(@Param("nombreUsuario") String nombreUsuario);


}
