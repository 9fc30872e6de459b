/*
 * JPA entity that records a date against one device in t_dispositivo_sesion.
 */
package com.ixlalix.logic.model;

import com.ixlalix.logic.data.TDispositivos;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import lombok.Data;

import java.time.LocalDateTime;

@Entity
@Table(name = "t_dispositivo_sesion")
@Data
public class TDispositivoSesion {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Many rows may point to one device through the id_dispositivo foreign key, and JPA loads a
	 * many-to-one eagerly by default.
	 */
	@ManyToOne
	@JoinColumn(name = "id_dispositivo")
	private TDispositivos dispositivo;

	private LocalDateTime fecha;
}
