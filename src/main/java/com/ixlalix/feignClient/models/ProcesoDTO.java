/*
 * Carries one evaluated question: the question asked, the expected answer, respuestaLhia, whether
 * the result was satisfactory, plus a role and an email. Lombok generates the accessors, toString,
 * a no-argument constructor, and equals/hashCode over all six fields.
 */
package com.ixlalix.feignClient.models;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@NoArgsConstructor
@ToString
@Getter
@Setter
public class ProcesoDTO {

    private String preguntaRealizada;
    private String respuestaEsperada;
    private String respuestaLhia;
    /**
     * Boxed Boolean, so it stays null when unset, for example after the no-argument constructor.
     */
    private Boolean satisfactorio;
    private  String rol;
    private String correo;

    public ProcesoDTO(String preguntaRealizada, String respuestaEsperada, String respuestaLhia, Boolean satisfactorio, String rol, String correo) {
        this.preguntaRealizada = preguntaRealizada;
        this.respuestaEsperada = respuestaEsperada;
        this.respuestaLhia = respuestaLhia;
        this.satisfactorio = satisfactorio;
        this.rol = rol;
        this.correo = correo;
    }

    // Constructor adicional que recibe más de 3 argumentos
    public ProcesoDTO(String preguntaRealizada, String respuestaLhia, Boolean satisfactorio, String rol, String correo) {

        // respuestaEsperada is not assigned here and stays null, which also affects equals and
        // hashCode.
        this.preguntaRealizada = preguntaRealizada;
        this.respuestaLhia = respuestaLhia;
        this.satisfactorio = satisfactorio;
        this.rol = rol;
        this.correo = correo;
    }
}
