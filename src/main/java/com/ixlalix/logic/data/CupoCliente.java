/*
 * Holds three text values for a client as a mutable bean; nothing is parsed or checked, so any
 * string or null is stored exactly as given.
 */
package com.ixlalix.logic.data;

import lombok.Data;

/**
 * Lombok adds equals, hashCode and toString over all three fields and leaves the hand-written
 * accessors below in place.
 */
@Data
public class CupoCliente {
    String codigoCliente;
    String cupo_Aprobado;
    String cupoDisponible;

    public CupoCliente() {
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getCupo_Aprobado() {
        return cupo_Aprobado;
    }

    public String getCupoDisponible() {
        return cupoDisponible;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCupo_Aprobado(String cupo_Aprobado) {
        this.cupo_Aprobado = cupo_Aprobado;
    }

    public void setCupoDisponible(String cupoDisponible) {
        this.cupoDisponible = cupoDisponible;
    }
}
