/*
 * Repository for Carpeta; findByNombre yields null when no folder has exactly that name.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.model.Carpeta;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CarpetaDAO  extends JpaRepository<Carpeta, Long> {
   
    public Carpeta findByNombre(String carpeta);

}
