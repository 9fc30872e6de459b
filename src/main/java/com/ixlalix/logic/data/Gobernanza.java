package com.ixlalix.logic.data;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * How often a rating was given, for sent (enviado) or unsent ratings.
 */
@Data
@AllArgsConstructor
public class Gobernanza {
	private String calificacion;
	private Long frecuencia;
	private Boolean enviado;
}
