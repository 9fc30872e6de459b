/*
 * Repository for Usuarios; findByUsuario returns an empty Optional when no user has that username.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.model.Usuarios;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface UsuariosDAO extends JpaRepository<Usuarios, Long> {
    public Optional<Usuarios> findByUsuario(String username);
}
