/*
 * JPA entity for the t_calificacion table, storing a rating as text together with the question,
 * the answer, the expected answer and a sent flag, tied to one Conversacion. Lombok @Data
 * generates its accessors.
 */
package com.ixlalix.logic.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Data;

import java.util.Date;

@Entity
@Table(name = "t_calificacion")
@Data
public class Calificacion {

	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_calificacion;
	private String calificacion;
	private Date fecha;
	private String pregunta;
	private String respuesta;
	private String respuesta_esperada;
	/**
	 * A Boolean wrapper, so it can be null as well as true or false.
	 */
	private Boolean enviado;
	private String calificacion_actualizada;
	
	@ManyToOne
    @JoinColumn(name = "id_conversacion")
	@JsonIgnore
	Conversacion id_conversacion;
	
	public Calificacion() {
        super();
    }


}
