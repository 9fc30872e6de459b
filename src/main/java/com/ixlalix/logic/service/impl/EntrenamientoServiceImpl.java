/*
 * Manages training data: it imports spreadsheet data by delegating to BaseService.saveFromExcel,
 * lists trainings, and switches which training is marked entrenado.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.exceptions.CustomException;
import com.ixlalix.logic.model.Informacion;
import com.ixlalix.logic.repository.InformacionDAO;
import com.ixlalix.logic.service.BaseService;
import com.ixlalix.logic.service.EntrenamientoService;

import java.io.InputStream;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class EntrenamientoServiceImpl implements EntrenamientoService {

	@Autowired
	private BaseService baseService;

	@Autowired
	private InformacionDAO informacionDAO;

	@Override
	public void saveFromExcelInformacionQuimicos(InputStream inputStream) throws Exception {
		baseService.saveFromExcel(inputStream);
	}

	@Override
	public List<Informacion> obtenerEntrenamientos() {
		return informacionDAO.obtenerEntrenamientos();
	}

	/**
	 * Marks that training as the one in use and every other as not.
	 */
	@Override
	public Informacion actualizarEntrenamiento(Long id) {
		// Checking first gives a 404 for an unknown id before any row is changed.
		if (!informacionDAO.existsById(id)) {
			throw new CustomException("Entrenamiento no encontrado", HttpStatus.NOT_FOUND);
		}
		// The clearing runs before the setting, so the chosen row is the last one changed.
		informacionDAO.setAllEntrenadoFalse();
		informacionDAO.setEntrenadoTrue(id);
		// This get is reached only after existsById has passed, so it finds the row unless the row
		// was deleted in between.
		return informacionDAO.findById(id).get();
	}
}
