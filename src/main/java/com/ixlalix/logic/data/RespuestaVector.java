/*
 * Pairs two text values in a mutable bean without Lombok, so equals and toString stay Object's
 * identity-based defaults.
 */
package com.ixlalix.logic.data;

public class RespuestaVector {
    String contenido;
    String documento;

    public RespuestaVector() {
    }

    public String getContenido() {
        return contenido;
    }

    public void setContenido(String contenido) {
        this.contenido = contenido;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }
}
