/*
 * Repository for SeccionDocumento with native queries that select sections by their generado flag.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.model.SeccionDocumento;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface SeccionDocumentoDAO extends JpaRepository <SeccionDocumento,Long> {
    /**
     * Lists every section whose generado is 0.
     */
    @Query(value="SELECT * FROM t_seccion_documento p WHERE p.generado = 0",nativeQuery=true)
    List<SeccionDocumento> listadoProductosNG();

    /**
     * Cached under promptsBase and keyed by descripcion, so repeat calls for the same role reuse
     * the first result until that entry is evicted. Returns only sections with generado 1 whose
     * document is linked to the role.
     */
    @Cacheable("promptsBase")
    @Query(value="select tsd.* from t_seccion_documento tsd, t_documento td, t_documento_roles tdr, t_roles tr  where tsd.generado = 1 and tsd.id_documento = td.id_documento and td.id_documento=tdr.id_documento and tdr.id_roles = tr.id_roles and tr.descripcion =:descripcion",nativeQuery=true)
    public List<SeccionDocumento> findAllSectionsByRole(@Param("descripcion") String descripcion);
}
