/*
 * Mutable carrier for a piece of text, an embedding held as a String and a double score, built
 * empty or with all three values at once and read or changed through getters and setters.
 */
package com.ixlalix.logic.dto;

public class SeccionDocumentoDTO {
	private String textoA;
	private String embeddingA;
	/**
	 * Starts at 0.0 with the no-argument constructor, and the setters accept any value without a
	 * range check.
	 */
	private double scoreA;

	
	public SeccionDocumentoDTO() {
		super();
	}



	/**
	 * Stores the three arguments as given, with no null checks.
	 */
	public SeccionDocumentoDTO(String texto, String embedding, double score) {
		super();
		this.textoA = texto;
		this.embeddingA = embedding;
		this.scoreA = score;
	}



	public String getTextoA() {
		return textoA;
	}



	public void setTextoA(String textoA) {
		this.textoA = textoA;
	}



	public String getEmbeddingA() {
		return embeddingA;
	}



	public void setEmbeddingA(String embeddingA) {
		this.embeddingA = embeddingA;
	}



	public double getScoreA() {
		return scoreA;
	}



	public void setScoreA(double scoreA) {
		this.scoreA = scoreA;
	}
	
	
	
	
	
}
