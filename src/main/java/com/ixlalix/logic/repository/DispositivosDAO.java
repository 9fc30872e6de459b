/*
 * Repository for TDispositivos. It looks devices up by identificador, pages through them filtered
 * by activo or all together, and searches descripcion by substring.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.data.TDispositivos;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DispositivosDAO extends JpaRepository<TDispositivos, Long>  {
    boolean existsByIdentificador(String identificador);
    
    public TDispositivos findByIdentificador(String identificador);
    
    /**
     * Derived query that returns only rows whose activo flag equals the argument, paged by the
     * Pageable given first.
     */
    public Page<TDispositivos> findByActivo(Pageable pageable, Boolean activo);
    
    @Query("SELECT t FROM TDispositivos t WHERE t.descripcion LIKE %:descripcion%")
    List<TDispositivos> findByDescripcion(@Param("descripcion") String descripcion);


    /**
     * Returns every device, active or not, newest createdAt first.
     */
    @Query("select td from TDispositivos td order by td.createdAt DESC")
    public Page<TDispositivos> listadodeDispositivosactivos(Pageable pageable);

    boolean existsByIdentificadorAndActivo(String identificador, boolean activo);

    /**
     * Returns the id of the active device with this identificador, or null when no active device
     * has it.
     */
    @Query("select td.id from TDispositivos td where td.identificador = :identificador and td.activo = true")
    public Long validarDispositivo(String identificador);
}
