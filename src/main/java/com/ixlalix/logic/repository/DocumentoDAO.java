/*
 * Repository for Documento with native lookups of documents whose generado is 0 and of a document
 * by name that is linked to role id 1.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.model.Documento;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DocumentoDAO extends JpaRepository <Documento,Long> {
    /**
     * Selects every row whose generado column is 0.
     */
    @Query(value="SELECT * FROM t_documento p WHERE p.generado = 0",nativeQuery=true)
    List<Documento> listadoProductosNG();

    /**
     * Fills a Documento from four selected columns and returns null when no row matches.
     */
    @Query(value="select d.id_documento, d.nombre, d.descripcion, d.id_carpeta from t_documento d, t_documento_roles tdr where d.nombre = :nombre and d.id_documento = tdr.id_documento and tdr.id_roles = 1",nativeQuery=true)
    Documento buscarPorNombre(@Param("nombre") String nombre);
}
