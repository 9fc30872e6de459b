/*
 * JPA entity for a section of a Documento, holding its text, an embedding, a generado value and a
 * score; Lombok @Data supplies accessors, equality and toString.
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

import lombok.Data;

@Data
@Entity
@Table(name = "t_seccion_documento")
public class SeccionDocumento {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id_seccion_documento")
    private Long idSeccionDocumento;

    /**
     * The embedding is stored in the entity as a single String.
     */
    private String embedding;

    private Long generado;

    private String texto;

    @ManyToOne
    @JoinColumn(name = "id_documento")
    private Documento documento;

    /**
     * As a primitive this reads 0.0 until it is set.
     */
    private double score;
}
