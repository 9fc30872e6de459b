/*
 * JPA entity for one message in a Conversacion, recording role, text, score, token count and
 * question. It links eagerly to its Conversacion and lazily to a Carpeta.
 */
package com.ixlalix.logic.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;

@Entity
@Table(name = "t_conversacion_detalle")
@Getter
@Setter
@EqualsAndHashCode
public class ConversacionDetalle {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id_conversacion_detalle")
	private Long idConversacionDetalle;

	private String rol;
	private String mensaje;
	private double score;
	private long tokens;
	private String system;

	private Date fecha;

	private String pregunta;

	/**
	 * Eager, so each loaded message also brings its Conversacion and, through that entity's eager
	 * link, its Usuarios.
	 */
	@ManyToOne
	@JoinColumn(name = "id_conversacion")
	private Conversacion conversacion;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "id_carpeta")
	private Carpeta carpeta;

	/**
	 * Written by hand so that the lazy carpeta is not touched when printing. The system field is
	 * also left out, while conversacion is printed with its own generated toString.
	 */
	@Override
	public String toString() {
		return "ConversacionDetalle [idConversacionDetalle=" + idConversacionDetalle + ", rol=" + rol + ", mensaje="
				+ mensaje + ", score=" + score + ", tokens=" + tokens + ", conversacion=" + conversacion + ", fecha="
				+ fecha + ", pregunta=" + pregunta + "]";
	}
}
