/*
 * Repository for DocumentosEntrenados; findByEstado lists the entries whose single-character
 * estado equals the argument.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.model.DocumentosEntrenados;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DocumentosEntrenadosDAO extends JpaRepository<DocumentosEntrenados, Long> {
   public List<DocumentosEntrenados> findByEstado(char estado);
}
