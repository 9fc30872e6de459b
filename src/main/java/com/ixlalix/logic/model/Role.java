/*
 * JPA entity for t_roles; users point to it, and a new user gets the role whose descripcion
 * matches.
 */
package com.ixlalix.logic.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Data;

@Entity
@Table(name = "t_roles")
@Data
public class Role {

	/**
	 * Mapped to the column id_roles, the same name that Usuarios joins on.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id_roles")
	private Long id;

	private String descripcion;
}
