/*
 * Mutable bean for one user's rating of a question and answer; Lombok generates accessors,
 * equality, toString and both constructors.
 */
package com.ixlalix.logic.data;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class CalificacionesUsuarios {
    /**
     * The all-args constructor takes the fields in declaration order, so reordering them changes
     * its signature.
     */
    private Long id_calificacion;
    private String calificacion;
    private Date fecha;
    private String pregunta;
    private String respuesta;
    private String respuestaEsperada;
    private Boolean enviado;
    private String calificacionActualizada;
    private String usuario;
}
