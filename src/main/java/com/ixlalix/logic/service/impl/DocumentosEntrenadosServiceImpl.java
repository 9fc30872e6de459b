/*
 * Lists the trained documents through the repository's estado finder, with estado fixed to the
 * in-use code.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.logic.model.DocumentosEntrenados;
import com.ixlalix.logic.repository.DocumentosEntrenadosDAO;
import com.ixlalix.logic.service.DocumentosEntrenadosService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DocumentosEntrenadosServiceImpl implements DocumentosEntrenadosService {

	@Autowired
	private DocumentosEntrenadosDAO documentosEntrenadosDAO;

	/**
	 * The documents trained and in use (estado 'A').
	 */
	@Override
	public List<DocumentosEntrenados> getDocumentosEntrenados() {
		// Rows with any other estado, or with the default NUL char, are left out; when none match,
		// the result is an empty list, not null.
		return documentosEntrenadosDAO.findByEstado('A');
	}
}
