/*
 * JPA entity for a conversation header owned by a Usuarios row. Lombok supplies the accessors,
 * equality, toString, and both full and no-argument constructors, alongside a key-only
 * constructor.
 */
package com.ixlalix.logic.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;

@Entity
@Table(name = "t_conversacion")
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class Conversacion {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id_conversacion")
	private Long idConversacion;

	private String identificador;

	private String usuario;

	private Date fecha;

	/**
	 * Primitive int, so it starts at 0 and a NULL column cannot be loaded into it.
	 */
	private int id_roles;

	@ManyToOne
	@JoinColumn(name = "id_usuario")
	private Usuarios usuarios;

	/**
	 * Builds an instance that carries only the key, leaving every other field null or zero.
	 */
	public Conversacion(Long idConversacion) {
		this.idConversacion = idConversacion;
	}
}
