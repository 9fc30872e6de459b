/*
 * Repository for Informacion that clears or sets the entrenado flag with bulk updates and lists
 * every entry, newest id first.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.model.Informacion;

import jakarta.transaction.Transactional;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface InformacionDAO extends JpaRepository<Informacion, Long> {

    /**
     * Bulk JPQL update of every row. It runs in the database, so Informacion objects already
     * loaded keep their old flag.
     */
    @Modifying
    @Transactional
    @Query("UPDATE Informacion i SET i.entrenado = false")
    void setAllEntrenadoFalse();

    /**
     * Returns the number of rows updated, which is 0 when no row has this id.
     */
    @Modifying
    @Transactional
    @Query("UPDATE Informacion i SET i.entrenado = true WHERE i.idInformacion = :id")
    int setEntrenadoTrue(@Param("id") Long id);

    @Query("Select i from Informacion i order by i.idInformacion desc")
    List<Informacion> obtenerEntrenamientos();
}
