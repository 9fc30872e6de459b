/*
 * Manages mobile devices and their acceptance. validarDispositivo records an unknown device as an
 * inactive request, aceptarAcceso turns a request or a new identificador into an active device,
 * and activoDesactivo flips the flag either way. The listings are zero-based pages from
 * DispositivosDAO or DispositivoSesionDAO.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.exceptions.CustomException;
import com.ixlalix.logic.data.TDispositivos;
import com.ixlalix.logic.dto.DispositivoDTO;
import com.ixlalix.logic.model.ViewAccesosDispositivos;
import com.ixlalix.logic.repository.DispositivoSesionDAO;
import com.ixlalix.logic.repository.DispositivosDAO;
import com.ixlalix.logic.service.DispositivoService;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class DispositivoServiceImpl implements DispositivoService {

	@Autowired
	private DispositivosDAO dispositivosDAO;

	@Autowired
	private DispositivoSesionDAO dispositivoSesionDAO;

	/**
	 * The id of the active device with that identificador. A device not yet stored is saved
	 * inactive to await acceptance, and 0 means no access.
	 */
	@Override
	public Long validarDispositivo(String imei, String device, String identificador, String usuario) {
		// A non-null id means the repository query accepted this identificador; every other case
		// falls through to the registration step.
		Long id = dispositivosDAO.validarDispositivo(identificador);
		if (id != null) {
			return id;
		}
		// Only an unknown identificador is saved, so a device that is already waiting or switched
		// off is not duplicated and stays as it is.
		if (!dispositivosDAO.existsByIdentificador(identificador)) {
			TDispositivos nuevo = new TDispositivos();
			nuevo.setIdentificador(identificador);
			nuevo.setDispositivo(device);
			nuevo.setDescripcion(usuario);
			nuevo.setActivo(false);
			dispositivosDAO.save(nuevo);
		}
		// A new or pending device gets 0 until it is activated through aceptarAcceso or
		// activoDesactivo.
		return 0L;
	}

	@Override
	public Page<TDispositivos> listadodeDispositivosactivos(int page, int size) {
		return dispositivosDAO.listadodeDispositivosactivos(PageRequest.of(page, size));
	}

	@Override
	public Page<ViewAccesosDispositivos> listadodeAccesos(LocalDateTime fecha1, LocalDateTime fecha2, int page,
			int size) {
		return dispositivoSesionDAO.listadodeAccesos(fecha1, fecha2, PageRequest.of(page, size));
	}

	@Override
	public Page<TDispositivos> obtenerDispositivosPorEstado(int page, int size, Boolean activo) {
		return dispositivosDAO.findByActivo(PageRequest.of(page, size), activo);
	}

	@Override
	public TDispositivos activoDesactivo(String identificador) {
		TDispositivos dispositivo = dispositivosDAO.findByIdentificador(identificador);
		if (dispositivo == null) {
			throw new CustomException("Dispositivo no encontrado: " + identificador, HttpStatus.NOT_FOUND);
		}
		// null counts as false, so a device whose activo is null becomes active; true becomes
		// false, and false becomes true.
		dispositivo.setActivo(!Boolean.TRUE.equals(dispositivo.getActivo()));
		return dispositivosDAO.save(dispositivo);
	}

	@Override
	public List<TDispositivos> findByUsuario(String usuario) {
		return dispositivosDAO.findByDescripcion(usuario);
	}

	/**
	 * Stores the device active, new or the one awaiting acceptance under that identificador.
	 */
	@Override
	public void aceptarAcceso(DispositivoDTO dto) {
		// A device saved by validarDispositivo is found here and reused, so it keeps its id and
		// creation date.
		TDispositivos dispositivo = dispositivosDAO.findByIdentificador(dto.getIdentificador());
		if (dispositivo == null) {
			dispositivo = new TDispositivos();
		} else if (Boolean.TRUE.equals(dispositivo.getActivo())) {
			// Accepting an active device again is refused with IllegalArgumentException, not the
			// CustomException used elsewhere, so the error carries no HTTP status.
			throw new IllegalArgumentException("El dispositivo " + dto.getIdentificador() + " ya está activo");
		}
		dispositivo.setIdentificador(dto.getIdentificador());
		dispositivo.setDispositivo(dto.getDispositivo());
		// The user's name comes from the DTO and overwrites what the pending request stored.
		dispositivo.setDescripcion(dto.getDescripcion());
		dispositivo.setActivo(true);
		dispositivosDAO.save(dispositivo);
	}
}
