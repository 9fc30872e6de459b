/*
 * Returns prompt sections by role from the repository and builds text embeddings for stored
 * sections by calling the configured embeddings endpoint. generateEmbeddingsForSections passes
 * each section's normalized text to generateEmbedding, then saves the result back with its
 * generated flag set.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.logic.model.SeccionDocumento;
import com.ixlalix.logic.repository.SeccionDocumentoDAO;
import com.ixlalix.logic.service.SeccionDocumentoService;
import com.ixlalix.utils.UtilLhia;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * 
 * Nombre: SeccionDocumentoServiceImpl
 * 
 * Descripcion: se obtiene los prompts
 */

@Service
public class SeccionDocumentoServiceImpl implements SeccionDocumentoService {

	private static final Logger log = LoggerFactory.getLogger(SeccionDocumentoServiceImpl.class);

	@Value("${openai.apiKey}")
	private String apiKey;

	@Value("${openai.url}")
	private String url;

	@Autowired
	private SeccionDocumentoDAO seccionDAO;
	
	UtilLhia util = new UtilLhia();

	@Override
	public List<SeccionDocumento> getPromptsByRole(String role) {
		log.info("OBTENIENDO LAS SECCIONDES DEL DOCUMENTO");
		return seccionDAO.findAllSectionsByRole(role);
	}

	@Override
	public void generateEmbeddingsForSections() {
		// Each section is embedded and saved on its own, so if a call fails partway, the sections
		// already processed stay saved with generado = 1.
		List<SeccionDocumento> lstSeccion = seccionDAO.listadoProductosNG();

		for (SeccionDocumento seccion : lstSeccion) {
			String prompt = seccion.getTexto();
			// The text is lowercased and passed through quitarTildes before embedding; a section
			// with null text throws here.
			String response = this.generateEmbedding(util.quitarTildes(prompt.toLowerCase()));
			
			System.out.println("\n" + util.quitarTildes(prompt.toLowerCase()));

			// Guardar el embedding en la tabla
			seccion.setEmbedding(response);
			seccion.setGenerado(1L);
			seccionDAO.save(seccion);
		}
	}

	@Override
	public String generateEmbedding(String prompt) {
		// Requests a 3072-dimension vector from text-embedding-3-large for the given text, sending
		// the configured key as a Bearer token.
		JSONObject jsonObject = new JSONObject();		
		jsonObject.put("input", prompt);
		jsonObject.put("model", "text-embedding-3-large");
		jsonObject.put("dimensions", 3072);
		
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("Authorization", "Bearer " + apiKey);

		HttpEntity<String> requestEntity = new HttpEntity<>(jsonObject.toString(), headers);

		RestTemplate restTemplate = new RestTemplate();

		// A non-2xx reply makes exchange throw, so no partial embedding is returned.
		ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.POST, requestEntity, String.class);
		JSONObject responseJson = new JSONObject(responseEntity.getBody());
		
		JSONArray embeddingArray = responseJson.getJSONArray("data");
		
		// In org.json, join uses its argument as the separator between elements, so a data array
		// with one element yields that element's JSON text, which parseEmbedding turns into the
		// returned string.
		String embedding = embeddingArray.join("embedding");
		
		embedding = UtilLhia.parseEmbedding(embedding);
		
		return embedding;
	}	
}
