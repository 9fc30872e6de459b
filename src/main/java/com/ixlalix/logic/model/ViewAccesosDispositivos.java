/*
 * Read-only style JPA entity mapped to the database view view_dispositivo_activo, one object per
 * device row, with columns prefixed dispositivo_ bound to fields through explicit @Column names;
 * Lombok @Data supplies accessors and equality.
 */
package com.ixlalix.logic.model;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;
import net.jcip.annotations.Immutable;

@Data
@Immutable
@Entity
@Table(name = "view_dispositivo_activo")
public class ViewAccesosDispositivos {
    /**
     * dispositivo_id is the entity key, so the persistence context treats view rows sharing this
     * value as the same object.
     */
    @Id
    @Column(name = "dispositivo_id")
    private Long dispositivoId;
    @Column(name = "dispositivo_identificador")
    private String dispositivoIdentificador;
    /**
     * The field is named createdAt although its column is dispositivo_created_at.
     */
    @Column(name = "dispositivo_created_at")
    private LocalDateTime createdAt;
    @Column(name = "dispositivo_updated_at")
    private LocalDateTime dispositivoUpdatedAt;
    @Column(name = "dispositivo_modified_by")
    private String dispositivoModifiedBy;
    @Column(name = "dispositivo_descripcion")
    private String dispositivoDescripcion;
    /**
     * A Boolean wrapper, so a null in the view stays null rather than becoming false.
     */
    @Column(name = "dispositivo_activo")
    private Boolean dispositivoActivo;
    @Column(name = "dispositivo")
    private String dispositivo;

    /**
     * JPA needs this no-argument constructor to create instances when loading rows.
     */
    public ViewAccesosDispositivos() {
    }

    /**
     * Arguments follow the field declaration order, matching the view's columns one to one.
     */
    public ViewAccesosDispositivos(Long dispositivoId,
                                   String dispositivoIdentificador,
                                   LocalDateTime createdAt,
                                   LocalDateTime dispositivoUpdatedAt,
                                   String dispositivoModifiedBy,
                                   String dispositivoDescripcion,
                                   Boolean dispositivoActivo,
                                   String dispositivo) {
        this.dispositivoId = dispositivoId;
        this.dispositivoIdentificador = dispositivoIdentificador;
        this.createdAt = createdAt;
        this.dispositivoUpdatedAt = dispositivoUpdatedAt;
        this.dispositivoModifiedBy = dispositivoModifiedBy;
        this.dispositivoDescripcion = dispositivoDescripcion;
        this.dispositivoActivo = dispositivoActivo;
        this.dispositivo = dispositivo;
    }

}
