/*
 * JPA entity for t_usuarios_gestion in which each row joins two Usuarios, one as gestor and one as
 * gestionado, through separate foreign keys.
 */
package com.ixlalix.logic.model;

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
@Table(name = "t_usuarios_gestion")
public class UsuarioGestion {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id_usuarios_gestion;

    /**
     * Both associations target Usuarios, so the same user may appear on either side of different
     * rows.
     */
    @ManyToOne
    @JoinColumn(name = "id_gestor")
    private Usuarios gestor;

    @ManyToOne
    @JoinColumn(name = "id_gestionado")
    private Usuarios gestionado;

    public UsuarioGestion() {
    }

    /**
     * The id argument is stored as given; with IDENTITY strategy the database fills it on insert.
     */
    public UsuarioGestion(Long id_usuarios_gestion, Usuarios gestor, Usuarios gestionado) {
        this.id_usuarios_gestion = id_usuarios_gestion;
        this.gestor = gestor;
        this.gestionado = gestionado;
    }
}
