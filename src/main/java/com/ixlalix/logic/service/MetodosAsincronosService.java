/*
 * Contract for product lookups by code that return a CompletableFuture, so callers can start
 * several lookups and join them.
 */
package com.ixlalix.logic.service;

import java.util.Date;
import java.util.concurrent.CompletableFuture;

public interface MetodosAsincronosService {

	CompletableFuture<String> obtenerLlegadaProducto(String codigo, Date fecha_actual);

	CompletableFuture<String> obtenerProductoPorCodigo(String codigo);

	CompletableFuture<String> obtenerPrecioProductoPorCodigo(String codigo);
}
