/*
 * Wraps one list of strings; the setter keeps the given list itself, so later changes to it show
 * through.
 */
package com.ixlalix.logic.data;

import java.util.List;

import lombok.Data;

@Data
public class RespuestaCodigos {
    List<String> contenido;

    public List<String> getContenido() {
        return contenido;
    }

    public void setContenido(List<String> contenido) {
        this.contenido = contenido;
    }
}
