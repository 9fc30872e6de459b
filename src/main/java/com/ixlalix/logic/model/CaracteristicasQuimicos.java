/*
 * JPA entity mapping one chemical product row, with each field bound to a named column and a link
 * to an Informacion row. Lombok generates the accessors, equals, hashCode and toString over every
 * field, including that association.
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
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Catalogue row for a chemical product. Unlike the other tables here, it is placed explicitly in
 * the lhia_ixlalix schema.
 */
@Entity
@Table(name = "t_caracteristicas_quimicos", schema = "lhia_ixlalix")
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CaracteristicasQuimicos {

    /**
     * Set by the database identity column on insert, so it is null before the entity is persisted.
     * Because equals and hashCode include it, an instance's hash changes once it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id_caracteristicas_quimicos")
    private Long id;

    @Column(name = "codigo_producto")
    private String codigoProducto;

    @Column(name = "descripcion")
    private String descripcion;

    @Column(name = "categoria")
    private String categoria;

    @Column(name = "linea")
    private String linea;

    @Column(name = "grupo")
    private String grupo;

    @Column(name = "marca")
    private String marca;

    /**
     * Wrapper type, so a NULL column loads as null rather than 0.
     */
    @Column(name = "kilo_litros")
    private Double kiloLitros;

    @Column(name = "sub_marca")
    private String subMarca;

    @Column(name = "tipo_marca")
    private String tipoMarca;

    @Column(name = "codigo_venta")
    private String codigoVenta;

    @Column(name = "precio_iva")
    private Double precioIva;

    @Column(name = "estado")
    private String estado;

    /**
     * Eager by default for ManyToOne, so loading a product also loads its Informacion through the
     * id_informacion foreign key.
     */
    @ManyToOne
    @JoinColumn(name = "id_informacion")
    private Informacion informacion;
}
