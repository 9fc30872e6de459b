/*
 * JPA entity for the t_actividad table, recording question and answer text with a date and linking
 * each row to a Conversacion and a Carpeta. Lombok @Data generates the accessors, equals, hashCode
 * and toString. The Jackson annotations trim what these links show when the entity is turned into
 * JSON.
 */
package com.ixlalix.logic.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Data;

import java.util.Date;

@Entity
@Table(name = "t_actividad")
@Data
public class Actividad {

	/**
	 * The database identity column assigns this, so it stays null until the row is inserted.
	 */
	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_actividad;
	
	@Column(name = "pregunta")
	private String texto_pregunta;
	
	@Column(name = "respuesta")
	private String texto_respuesta;
	
	private Date fecha;
	
	/**
	 * When serialized, the conversation keeps its other properties but drops identificador and
	 * fecha.
	 */
	@ManyToOne
    @JoinColumn(name = "id_conversacion")
	@JsonIgnoreProperties({"identificador", "fecha"})
	Conversacion id_conversacion;
	
	@ManyToOne(fetch = FetchType.EAGER)    
    @JoinColumn(name = "id_carpeta")
	@JsonIgnore
	Carpeta carpetas;
	

	public Actividad() {
        super();
    }
	
	 
}
