/*
 * Lombok @Data holder of an order header code and order number with its list of product detail
 * lines.
 */
package com.ixlalix.logic.dto;

import java.util.List;

import lombok.Data;

@Data
public class DetalleOrdenPedidoResponse {
	private String codigoOrdenPedidoCabecera;
	private String numeroOrdenPedido;
	private List<DetallePedidoProducto> detalleProductos;
}
