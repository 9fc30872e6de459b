/*
 * Carries an order's delivery status, invoice and shipment tracking fields, all as plain strings.
 * Two helpers convert the shipping sequence and tracking time into typed values and return a
 * fallback instead of throwing.
 */
package com.ixlalix.logic.dto;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class EstadoEntregaDto {
	private String clienteOrdenPedido;
	private String vendedorOrdenPedido;
	private String numeroOrdenPedido;
	private String fechaOrdenPedido;
	private String descripcionParcialGenerado;
	private String descripcionEstadoOrden;
	private String estadoOrdenEnvio;
	private String noFactura;
	private String fechaFactura;
	private String proveedorEnvio;
	private String noGuiaEnvio;
	private String ordenSecuenciaEnvio;
	private String descripcionEstadoEnvio;
	private String fechaTrackingEnvio;

	/**
	 * Returns -1 when the sequence is null or not an integer; for example "3" gives 3 and "abc"
	 * gives -1.
	 */
	public int ordenSecuenciaAsInt() {
		try {
			return Integer.parseInt(ordenSecuenciaEnvio);
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Parses ISO-8601 local date-time text; null or any other format yields null.
	 */
	public LocalDateTime trackingAsLdt() {
		try {
			return LocalDateTime.parse(fechaTrackingEnvio);
		} catch (Exception e) {
		}
		return null;
	}

}
