/*
 * Contract for reading sections by role and for producing embeddings, either for all sections or
 * for one prompt.
 */
package com.ixlalix.logic.service;

import com.ixlalix.logic.model.SeccionDocumento;

import java.util.List;

public interface SeccionDocumentoService {

	List<SeccionDocumento> getPromptsByRole(String role);

	void generateEmbeddingsForSections();

	String generateEmbedding(String prompt);
}
