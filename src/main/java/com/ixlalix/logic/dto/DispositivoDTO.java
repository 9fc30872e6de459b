/*
 * Device data that aceptarAcceso copies onto the stored device entity.
 */
package com.ixlalix.logic.dto;

import lombok.Data;

@Data
public class DispositivoDTO {
	private String identificador;
	private String dispositivo;
	private String descripcion;
}
