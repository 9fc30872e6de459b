/*
 * Contract for importing training data from a spreadsheet stream, listing trainings and choosing
 * which one is active.
 */
package com.ixlalix.logic.service;

import com.ixlalix.logic.model.Informacion;

import java.io.InputStream;
import java.util.List;

public interface EntrenamientoService {

	void saveFromExcelInformacionQuimicos(InputStream inputStream) throws Exception;

	List<Informacion> obtenerEntrenamientos();

	Informacion actualizarEntrenamiento(Long id);
}
