/*
 * Read-only view of a rating: its id, text and a Long frequency.
 */
package com.ixlalix.logic.data;

public interface CalificacionConsumo {

    Long getId();

    String getCalificacion();

    Long getFrecuencia();

}
