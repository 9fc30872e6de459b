package com.ixlalix.logic.data;

import lombok.Data;

/**
 * A question sent by the app; descripcion carries the user's coordinates in the address chats.
 */
@Data
public class ClienteConsumo {
	private String question;
	private String tipo;
	private String usuario;
	private String identificador;
	private String descripcion;
}
