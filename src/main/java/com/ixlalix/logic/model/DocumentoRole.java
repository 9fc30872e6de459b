/*
 * JPA entity for a row of t_documento_roles that joins one Documento to one Role through foreign
 * keys, with a database-generated identity key.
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

@Entity
@Table(name = "t_documento_roles")
public class DocumentoRole {
    /**
     * The IDENTITY strategy leaves this null until the database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id_documento_roles")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "id_documento")
    private Documento documento;

    @ManyToOne
    @JoinColumn(name = "id_roles")
    private Role role;
}
