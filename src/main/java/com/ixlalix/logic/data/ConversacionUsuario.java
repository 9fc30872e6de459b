package com.ixlalix.logic.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One chat message, sent to the chat API as {"role", "content"}.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConversacionUsuario {
	private String role;
	private String content;
}
