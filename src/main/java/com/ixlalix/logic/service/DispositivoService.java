/*
 * Contract for device access: validating a device by identificador, paged listings, toggling the
 * active state and accepting a pending device.
 */
package com.ixlalix.logic.service;

import com.ixlalix.logic.data.TDispositivos;
import com.ixlalix.logic.dto.DispositivoDTO;
import com.ixlalix.logic.model.ViewAccesosDispositivos;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Page;

public interface DispositivoService {

	/**
	 * Returns 0 rather than null when access is refused, so callers test for zero.
	 */
	Long validarDispositivo(String imei, String device, String identificador, String usuario);

	/**
	 * page is zero-based.
	 */
	Page<TDispositivos> listadodeDispositivosactivos(int page, int size);

	Page<ViewAccesosDispositivos> listadodeAccesos(LocalDateTime fecha1, LocalDateTime fecha2, int page, int size);

	Page<TDispositivos> obtenerDispositivosPorEstado(int page, int size, Boolean activo);

	TDispositivos activoDesactivo(String identificador);

	List<TDispositivos> findByUsuario(String usuario);

	void aceptarAcceso(DispositivoDTO dispositivo);
}
