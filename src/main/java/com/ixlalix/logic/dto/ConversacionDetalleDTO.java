/*
 * Getter-only view of one conversation detail entry: id, date, message, role and question.
 */
package com.ixlalix.logic.dto;

import java.util.Date;

public interface ConversacionDetalleDTO {
	long getIdConversacionDetalle();

	Date getFecha();

	String getMensaje();

	String getRol();

	String getPregunta();
}
