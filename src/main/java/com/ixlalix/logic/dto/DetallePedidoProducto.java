/*
 * One order line: product identifier string, product description and quantity, with
 * Lombok-generated accessors.
 */
package com.ixlalix.logic.dto;

import lombok.Data;

@Data
public class DetallePedidoProducto {
	private String productosOrdenPedidoDetalle;
	private String descripcionProducto;
	private Integer cantidadOrdenPedidoDetalle;
}
