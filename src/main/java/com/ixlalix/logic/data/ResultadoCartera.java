/*
 * Carries a detalle label with vencida, porVencer and total amounts; total is stored as given, not
 * computed, and Lombok @Data adds accessors, equals, hashCode and toString.
 */
package com.ixlalix.logic.data;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ResultadoCartera {

	private String detalle;
	private BigDecimal vencida;
	private BigDecimal porVencer;
	private BigDecimal total;

	public ResultadoCartera(String detalle, BigDecimal vencida, BigDecimal porVencer, BigDecimal total) {
		this.detalle = detalle;
		this.vencida = vencida;
		this.porVencer = porVencer;
		this.total = total;
	}
}
