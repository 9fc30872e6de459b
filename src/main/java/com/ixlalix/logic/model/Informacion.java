/*
 * JPA entity for t_informacion in schema lhia_ixlalix, pointing at one Documento and carrying a
 * date and a trained flag; Lombok supplies accessors, constructors, toString and equality.
 */
package com.ixlalix.logic.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok's generated equals, hashCode and toString take in every field, including the documento
 * association.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@Table(name = "t_informacion", schema = "lhia_ixlalix")
@Entity
@AllArgsConstructor
@NoArgsConstructor
public class Informacion {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id_informacion", nullable = false)
    private Long idInformacion;

    /**
     * When this entity is written to JSON, the document's carpeta property is left out.
     */
    @JsonIgnoreProperties("carpeta")
    @ManyToOne
    @JoinColumn(name = "id_documento")
    private Documento documento;
    private Date fecha;
    private Boolean entrenado;
}
