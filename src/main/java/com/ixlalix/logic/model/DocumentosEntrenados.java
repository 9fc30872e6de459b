/*
 * JPA entity for one row of t_documentos_entrenados, which its repository reads by estado.
 */
package com.ixlalix.logic.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Data;

import java.util.Date;

/**
 * A trained document; estado 'A' marks the ones in use.
 */
@Entity
@Table(name = "t_documentos_entrenados")
@Data
public class DocumentosEntrenados {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String nombre;

	private Date fecha;

	/**
	 * A primitive char, so it is never null; an unset value is the NUL character, not 'A'.
	 */
	private char estado;
}
