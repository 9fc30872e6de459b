/*
 * JPA entity for a row of t_dispositivos, which the device services look up by identificador when
 * they validate, accept or toggle a device.
 */
package com.ixlalix.logic.data;

import jakarta.persistence.Entity;
import jakarta.persistence.EntityListeners;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.Data;

import java.time.LocalDateTime;

import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * A mobile device; descripcion holds the name of its user. The dates and modifiedBy are filled
 * by JPA auditing.
 */
@Entity
@Table(name = "t_dispositivos")
@EntityListeners(AuditingEntityListener.class)
@Data
public class TDispositivos {

    /**
     * The database assigns the id on insert, so it is null until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String identificador;

    private String dispositivo;

    private String descripcion;

    /**
     * Boxed, so it may be null; the services test it with Boolean.TRUE.equals, which treats null
     * as inactive.
     */
    private Boolean activo;

    @CreatedDate
    private LocalDateTime createdAt;

    @LastModifiedDate
    private LocalDateTime updatedAt;

    /**
     * Set from the auditorAwareImpl bean that the application class enables.
     */
    @LastModifiedBy
    private String modifiedBy;
}
