/*
 * Carries four text values for an employee as a mutable bean whose private fields are reached only
 * through accessors; values are stored unchanged, with no validation.
 */
package com.ixlalix.logic.data;

import lombok.Data;

/**
 * Lombok skips the accessors written here and adds equals, hashCode and toString, so two instances
 * holding the same four values compare equal.
 */
@Data
public class Empleado {
    private String cedulaEmpleado;
    private String apellidosNombresEmpleado;
    private String nombreUsuarioEmpleado;
    private String codigoEmpleado;

    public String getCedulaEmpleado() {
        return cedulaEmpleado;
    }

    public String getApellidosNombresEmpleado() {
        return apellidosNombresEmpleado;
    }


    public String getNombreUsuarioEmpleado() {
        return nombreUsuarioEmpleado;
    }

    public String getCodigoEmpleado() {
        return codigoEmpleado;
    }

    public void setCedulaEmpleado(String cedulaEmpleado) {
        this.cedulaEmpleado = cedulaEmpleado;
    }

    public void setApellidosNombresEmpleado(String apellidosNombresEmpleado) {
        this.apellidosNombresEmpleado = apellidosNombresEmpleado;
    }

    public void setNombreUsuarioEmpleado(String nombreUsuarioEmpleado) {
        this.nombreUsuarioEmpleado = nombreUsuarioEmpleado;
    }

    public void setCodigoEmpleado(String codigoEmpleado) {
        this.codigoEmpleado = codigoEmpleado;
    }
}
