/*
 * JPA entity for the t_actualizaciones table, where each row records a progress percentage, date,
 * state and remark for one Documento. Lombok @Data generates its accessors.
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
@Table(name = "t_actualizaciones")
@Data
public class Actualizaciones {

	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_actualizacion;
	
	@ManyToOne
    @JoinColumn(name = "id_documento")
	@JsonIgnore
	Documento id_documento;
	
	/**
	 * Held as free text, so nothing checks that it is numeric or within 0 to 100.
	 */
	private String porcentaje;
	private Date fecha;
	private String estado;
	private String observacion;
	
	
	 public Actualizaciones() {
	        super();
	    }


}
