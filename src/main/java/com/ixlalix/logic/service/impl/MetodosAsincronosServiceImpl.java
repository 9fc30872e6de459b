/*
 * Queries the product web service by sale code and turns the returned product list into readable
 * Spanish text for three questions: arrivals after a given date, products in stock, and products
 * in stock with price and tax status. Each method follows the same path: percent-encode the code
 * as one path segment, append it to the configured base URL, GET a JSON list of Producto, filter
 * it, and append one text block per kept product. All three are @Async and share one RestTemplate
 * and one UtilLhia instance, with no per-call state kept in fields.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.logic.data.Producto;
import com.ixlalix.logic.service.MetodosAsincronosService;
import com.ixlalix.utils.UtilLhia;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

/**
 * 
 * 
 *         Nombre: MetodosAsincronos
 * 
 *         Descripcion: En esta clase se asigna la logica para obtener la
 *         informacion del webservice de la empresa.
 */

@Service
public class MetodosAsincronosServiceImpl implements MetodosAsincronosService {

	private static final Logger log = LoggerFactory.getLogger(MetodosAsincronosServiceImpl.class);
	private final RestTemplate restTemplate = new RestTemplate();
	UtilLhia util = new UtilLhia();

	/**
	 * Base address of the product service, read from configuration; the API paths are appended to
	 * it as plain text, so a trailing slash here gives a double slash in the URL.
	 */
	@Value("${empresa.url.productos}")
	private String productosUrl;

	/**
	 * Builds text for the products under this code whose arrival date is strictly later than
	 * fecha_actual, using the transit endpoint.
	 */
	@Override
	@Async
	public CompletableFuture<String> obtenerLlegadaProducto(String codigo, Date fecha_actual) {
		String url;
		try {
			// Codificar el parámetro de la URL
			String encodedPath = UriUtils.encodePathSegment(codigo, "UTF-8");
			// encodePathSegment also escapes spaces and slashes, so a code such as "A B/1" becomes
			// "A%20B%2F1" and fills {CodigoVentaProducto} as a single segment.
			String baseUrl = productosUrl + "/api/productospvp/byCodeTransito/{CodigoVentaProducto}";
			// Construir la URL con el parámetro codificado
			url = UriComponentsBuilder.fromUriString(baseUrl).buildAndExpand(encodedPath).toUriString();
		} catch (Exception e) {
			// A failure while building the URL propagates out of the async call instead of
			// yielding text.
			throw new RuntimeException("Error al codificar el parámetro de la URL", e);
		}

		// Realizar la solicitud GET
		ResponseEntity<List<Producto>> response = restTemplate.exchange(URI.create(url), HttpMethod.GET, null,
				new ParameterizedTypeReference<List<Producto>>() {
				});
		// The GET passes a URI object, so RestTemplate sends the already-encoded text as is rather
		// than encoding it a second time; a non-2xx reply throws before this point.
		try {
			StringBuilder productos = new StringBuilder();
			// A null body or a null field makes the loop throw, and the catch below wraps that in
			// a RuntimeException.
			List<Producto> listaProductos = response.getBody();
			for (Producto p : listaProductos) {
				// Entries whose arrival text contains S"N are skipped before any date parsing;
				// only the rest reach stringToDate.
				if (!p.getFechaLlegada().contains("S\"N")) {
					// An arrival equal to fecha_actual is left out, since after is strict.
					if (util.stringToDate(p.getFechaLlegada()).after(fecha_actual)) {
						// Each kept product adds one block ending in a blank line; with no match
						// the result is an empty string.
						productos.append(
								"el producto con el codigo de venta: " + p.getCodigoVentaProducto() + " , con la descripcion: "
										+ p.getDescripcionProducto() + " , con la marca: " + p.getMarca() + " , con la linea: "
										+ p.getLinea() + " , con la categoria: " + p.getCategoria() + " , con la descripcion: "
										+ p.getDescripcionProducto() + " , con el tipo de producto: " + p.getTipoProducto()
										+ " , con la descripcion: " + p.getDescripcionProducto()
										+ " , con el stock o existencia la cantidad de: " + p.getExistencia() + " , en la bodega: "
										+ p.getNombreBodega() + " , su fecha de llagada es el: " + p.getFechaLlegada()
										+ " , y la cantidad a llegar es: " + p.getCantidadCompraDetalle() + "\n\n");
					}
				}
			}
			return CompletableFuture.completedFuture(productos.toString());
		} catch (Exception e) {
			throw new RuntimeException("Error al codificar el parámetro de la URL", e);
		}
	}

	@Override
	@Async
	public CompletableFuture<String> obtenerProductoPorCodigo(String codigo) {
		String url;
		try {
			// Codificar el parámetro de la URL
			String encodedPath = UriUtils.encodePathSegment(codigo, "UTF-8");
			String baseUrl = productosUrl + "/api/productospvp/byCode/{CodigoVentaProducto}";
			// Construir la URL con el parámetro codificado
			url = UriComponentsBuilder.fromUriString(baseUrl).buildAndExpand(encodedPath).toUriString();
		} catch (Exception e) {
			throw new RuntimeException("Error al codificar el parámetro de la URL", e);
		}

		// Realizar la solicitud GET
		ResponseEntity<List<Producto>> response = restTemplate.exchange(URI.create(url), HttpMethod.GET, null,
				new ParameterizedTypeReference<List<Producto>>() {
				});
		try {
			StringBuilder productos = new StringBuilder();
			List<Producto> listaProductos = response.getBody();
			for (Producto p : listaProductos) {
				// The comparison is on text: "0" is dropped, while "5" or a zero written any other
				// way, such as "0.0", is kept.
				if (!p.getExistencia().equals("0")) {
					productos.append(
							"el producto con el codigo de venta: " + p.getCodigoVentaProducto() + " , con la descripcion: "
									+ p.getDescripcionProducto() + " , con la marca: " + p.getMarca() + " , con la linea: "
									+ p.getLinea() + " , con la categoria: " + p.getCategoria() + " , con el stock o existencia la cantidad de: "
									+ p.getExistencia() + " , con el tipo de producto: " + p.getTipoProducto() + " , en la bodega: "
									+ p.getNombreBodega() + "\n\n");
				}
			}
			return CompletableFuture.completedFuture(productos.toString());
		} catch (Exception e) {
			throw new RuntimeException("Error al codificar el parámetro de la URL", e);
		}
	}

	/**
	 * Uses the same endpoint and stock filter as obtenerProductoPorCodigo, and adds price and tax
	 * status to each block.
	 */
	@Override
	@Async
	public CompletableFuture<String> obtenerPrecioProductoPorCodigo(String codigo) {
		String url;
		try {
			// Codificar el parámetro de la URL
			String encodedPath = UriUtils.encodePathSegment(codigo, "UTF-8");
			String baseUrl = productosUrl + "/api/productospvp/byCode/{CodigoVentaProducto}";
			// Construir la URL con el parámetro codificado
			url = UriComponentsBuilder.fromUriString(baseUrl).buildAndExpand(encodedPath).toUriString();
		} catch (Exception e) {
			throw new RuntimeException("Error al codificar el parámetro de la URL", e);
		}

		// Realizar la solicitud GET
		ResponseEntity<List<Producto>> response = restTemplate.exchange(URI.create(url), HttpMethod.GET, null,
				new ParameterizedTypeReference<List<Producto>>() {
				});
		try {
			StringBuilder productos = new StringBuilder();
			List<Producto> listaProductos = response.getBody();
			for (Producto p : listaProductos) {
				if (!p.getExistencia().equals("0")) {
					// The tax text is "si paga iva" only when getPagaIvaProducto is exactly "1";
					// any other value gives "no paga iva", and a null value throws.
					productos.append(
							"el producto con el codigo de venta: " + p.getCodigoVentaProducto()
									+ " , con la descripcion: " + p.getDescripcionProducto()
									+ " , con la marca: " + p.getMarca()
									+ " , con la linea: " + p.getLinea()
									+ " , con la categoria: " + p.getCategoria()
									+ " , con el stock o existencia"
									+ " la cantidad de: " + p.getExistencia()
									+ " , con el tipo de producto: " + p.getTipoProducto()
									+ " , en la bodega: " + p.getNombreBodega()
									+ " , el precio es: " + p.getPvp()
									+ " , el producto " + (p.getPagaIvaProducto().equals("1") ? "si paga iva" : "no paga iva") + "\n\n");
				}
			}
			return CompletableFuture.completedFuture(productos.toString());
		} catch (Exception e) {
			throw new RuntimeException("Error al codificar el parámetro de la URL", e);
		}
	}

}
