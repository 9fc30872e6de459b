package com.ixlalix.logic.model;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Data;

/**
 * Folder under which activity and messages are filed, e.g. MAQUINARIAS or CARTERA.
 */
@Entity
@Table(name = "t_carpeta")
@Data
public class Carpeta {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id_carpeta;

	private String nombre;
}
