/*
 * Holds one text answer, with Lombok-generated accessors, equals and toString.
 */
package com.ixlalix.logic.data;

import lombok.Data;

@Data
public class RespuestaRobot {
	private String respuesta;
}
