/*
 * Contract for listing the trained documents currently in use.
 */
package com.ixlalix.logic.service;

import com.ixlalix.logic.model.DocumentosEntrenados;

import java.util.List;

public interface DocumentosEntrenadosService {

	List<DocumentosEntrenados> getDocumentosEntrenados();
}
