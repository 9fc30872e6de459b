/*
 * Repository for CaracteristicasQuimicos with two substring searches, one on codigoVenta and one
 * on grupo.
 */
package com.ixlalix.logic.repository;

import com.ixlalix.logic.model.CaracteristicasQuimicos;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CaracteristicasQuimicosDAO extends JpaRepository <CaracteristicasQuimicos,Long> {

    /**
     * The %:codigo% form wraps the argument in wildcards, so "12" matches "A123". A % or _ in the
     * input also acts as a wildcard.
     */
    @Query("select c from CaracteristicasQuimicos c where c.codigoVenta like %:codigo%")
    List<CaracteristicasQuimicos> findByCodigo_venta(@Param("codigo") String codigoVenta);

    /**
     * Matches the same way on grupo, and an empty list comes back when nothing contains the text.
     */
    @Query("select c from CaracteristicasQuimicos c where c.grupo like %:grupo%")
    List<CaracteristicasQuimicos> findByGrupo(@Param("grupo") String grupo);
}
