/*
 * Repository typed for TDispositivoSesion whose only custom query reads the
 * ViewAccesosDispositivos entity to page through device access records.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.model.TDispositivoSesion;
import com.ixlalix.logic.model.ViewAccesosDispositivos;

import java.time.LocalDateTime;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DispositivoSesionDAO extends JpaRepository<TDispositivoSesion, Long>  {
    
    /**
     * BETWEEN includes both bounds. Results come newest createdAt first, with page and size taken
     * from the Pageable.
     */
    @Query("select tds from ViewAccesosDispositivos tds where tds.createdAt between :fecha1 and :fecha2 order by tds.createdAt DESC")
    public Page<ViewAccesosDispositivos> listadodeAccesos(@Param("fecha1")LocalDateTime fecha1,@Param("fecha2") LocalDateTime fecha2, Pageable pageable);
 
}
