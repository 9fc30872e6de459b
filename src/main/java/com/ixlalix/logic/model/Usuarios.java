/*
 * JPA entity for a user in t_usuarios, with one role.
 */
package com.ixlalix.logic.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Data;

@Entity
@Table(name = "t_usuarios")
@Data
public class Usuarios {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_usuario;

	private String usuario;

	/**
	 * Many users may share one Role row, and its id is copied onto each new conversation.
	 */
	@ManyToOne
	@JoinColumn(name = "id_roles")
	private Role roles;
}
