/*
 * Contract for one query by collection name and one reset-and-rebuild operation.
 */
package com.ixlalix.logic.service;

public interface MilvusService {

	String obtenerClientesConPedidos(String nombreColeccion);

	void resetAndRebuildGlobal();
}
