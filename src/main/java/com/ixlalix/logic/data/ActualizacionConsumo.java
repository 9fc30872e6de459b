/*
 * Read-only view of a document update: document, percentage, date, state, observation and role.
 */
package com.ixlalix.logic.data;

import java.util.Date;

public interface ActualizacionConsumo {

    public Long getId_actualizacion();

    public String getDocumento();

    public String getPorcentaje();

    public Date getFecha();

    public String getEstado();

    public String getObservacion();

    public String getRol();
}
