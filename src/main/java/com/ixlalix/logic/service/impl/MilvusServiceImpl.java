/*
 * Copies each seller's recent orders from the orders REST API into a per-seller Milvus collection
 * and can read a collection back as JSON. subirTodosLosPedidosMilvus fetches the employees, then
 * runs procesarVendedor for each one on a 20-thread pool. That path creates and loads the
 * collection, fetches the seller's clients and each client's order states, and keeps orders from
 * the last three months, reduced to one latest state per order. It then renders them as text lines
 * with product details and inserts them in byte-limited chunks with random 3072-float vectors.
 * resetAndRebuildGlobal drops every collection whose name fits the normalized pattern and then
 * reruns the upload; the RestTemplate, Milvus client and pool fields are shared by all threads.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.logic.data.ClienteVendedor;
import com.ixlalix.logic.data.Empleado;
import com.ixlalix.logic.dto.DetalleOrdenPedidoResponse;
import com.ixlalix.logic.dto.DetallePedidoProducto;
import com.ixlalix.logic.dto.EstadoEntregaDto;
import com.ixlalix.logic.service.BaseService;
import com.ixlalix.logic.service.MilvusService;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.milvus.client.MilvusServiceClient;
import io.milvus.grpc.DataType;
import io.milvus.grpc.FieldData;
import io.milvus.grpc.MutationResult;
import io.milvus.grpc.QueryResults;
import io.milvus.grpc.ShowCollectionsResponse;
import io.milvus.param.ConnectParam;
import io.milvus.param.IndexType;
import io.milvus.param.MetricType;
import io.milvus.param.R;
import io.milvus.param.collection.CreateCollectionParam;
import io.milvus.param.collection.DropCollectionParam;
import io.milvus.param.collection.FieldType;
import io.milvus.param.collection.HasCollectionParam;
import io.milvus.param.collection.LoadCollectionParam;
import io.milvus.param.collection.ReleaseCollectionParam;
import io.milvus.param.collection.ShowCollectionsParam;
import io.milvus.param.dml.InsertParam;
import io.milvus.param.dml.QueryParam;
import io.milvus.param.index.CreateIndexParam;
import io.milvus.param.index.DropIndexParam;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Spring bean. HTTP calls go to pedidosUrl with headers from crearHeaders, and every Milvus call
 * goes through the single milvusClient, so a change to either affects all worker threads at once.
 */
@Service
public class MilvusServiceImpl implements MilvusService {

    private static final Logger log = LoggerFactory.getLogger(MilvusServiceImpl.class);

    /**
     * Created here rather than injected, so it keeps RestTemplate defaults: a 4xx or 5xx response
     * makes exchange throw instead of returning a ResponseEntity.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * One client built with the bean and shared by every thread; all collections live in the
     * ixlalixPedidos database.
     */
    MilvusServiceClient milvusClient;

    /**
     * Base URL of the orders API. Each endpoint path starting with a slash is appended to it
     * directly as text, so a trailing slash here would double the separator.
     */
    @Value("${empresa.url.pedidos}")
    private String pedidosUrl;

    /**
     * Runs once when Spring builds the bean. Host and port come from configuration, but the
     * database name is fixed, so every collection name used later is resolved in that one
     * database.
     */
    public MilvusServiceImpl(@Value("${milvus.host}") String host, @Value("${milvus.port}") int port) {
        milvusClient = new MilvusServiceClient(
                ConnectParam.newBuilder()
                        .withHost(host)
                        .withPort(port)
                        .withDatabaseName("ixlalixPedidos")
                        .build()
        );
    }

    /**
     * Shared by the per-seller uploads and by the parallel drops in resetAndRebuildGlobal; at most
     * 20 of those tasks run at a time and the rest wait in the pool's queue.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(20);
    /**
     * Kept below the 65535 max length of the texto field, which Milvus counts in UTF-8 bytes.
     */
    private static final int MAX_TEXTO = 65000;

    /**
     * Supplies the bearer token that crearHeaders reads once per upload run.
     */
    @Autowired
    private BaseService baseService;

    /**
     * Wraps a bare name and identification in a minimal ClienteVendedor, substituting placeholder
     * texts when either has no text, then delegates to the chunking overload below.
     */
    private List<String> construirChunksCliente(String nombreCliente, String identificacionCliente,
                                                List<EstadoEntregaDto> pedidos, HttpHeaders headers) {
        ClienteVendedor cvLite = new ClienteVendedor();
        cvLite.setNombreApellidoNombreComercial(hasText(nombreCliente) ? nombreCliente : "CLIENTE SIN NOMBRE");
        cvLite.setNumeroIdentificacionCliente(hasText(identificacionCliente) ? identificacionCliente : "N/A");
        return construirChunksCliente(cvLite, pedidos, headers);
    }

    /**
     * Turns a client's orders into rows for the texto column: one line per order, packed whole
     * into chunks of at most MAX_TEXTO UTF-8 bytes. An empty order list yields an empty list.
     */
    private List<String> construirChunksCliente(ClienteVendedor cv,
                                                List<EstadoEntregaDto> pedidos,
                                                HttpHeaders headers) {

        // Every order block ends with the platform line separator, so a chunk's byte size depends
        // on the host: two bytes per order on Windows, one elsewhere.
        final String ln = System.lineSeparator();

        // 1) Convertimos cada pedido a un "bloque" de texto (pedido completo, sin fragmentar)
        List<String> bloquesPedido = new ArrayList<>();

        // Blocks keep the order of pedidos; procesarVendedor passes them already sorted by order
        // number.
        for (EstadoEntregaDto e : pedidos) {
            // Resumen del estado del pedido
            String resumen = construirResumenPedido(e);

            // Productos del pedido
            String productos = construirLineaProductos(e.getNumeroOrdenPedido(), headers, new ConcurrentHashMap<>());

            // Bloque completo del pedido
            StringBuilder sbPedido = new StringBuilder();
            // With the summary "Orden o pedido 120, Factura: Sin facturar aún." and one product,
            // the block reads "- Orden o pedido 120, Factura: Sin facturar aún. Productos: Caja
            // ,cant: 2", followed by the separator.
            sbPedido.append("- ").append(resumen);

            // construirLineaProductos returns N/A when no details are found, and hasText accepts
            // that value, so the Productos part is added to every block.
            if (hasText(productos)) {
                sbPedido.append(" Productos: ").append(productos);
            }

            sbPedido.append(ln);

            bloquesPedido.add(sbPedido.toString());
        }

        // 2) Empaquetamos los bloques en chunks, SIN cortar a media información de un pedido
        // Si un pedido es GIGANTE (más que un chunk por sí solo), lo recortamos como último recurso.
        List<String> filas = new ArrayList<>();
        StringBuilder actual = new StringBuilder();
        // The UTF-8 size is tracked separately because StringBuilder.length counts UTF-16 chars,
        // while accented Spanish letters take two bytes each in the stored column.
        int bytesActual = 0;

        // Sin cabecera: su longitud es 0.
        int cabeceraLen = actual.length();

        for (String bloque : bloquesPedido) {

            // cabeceraLen is always zero here, so the room available for one block is the full
            // MAX_TEXTO.
            int espacioConCabecera = MAX_TEXTO - cabeceraLen;

            // Si el bloque del pedido ya de por sí es más grande que todo un chunk,
            // lo recortamos como último recurso (recorte por bytes UTF-8).
            byte[] bytesBloque = bloque.getBytes(StandardCharsets.UTF_8);
            if (bytesBloque.length > espacioConCabecera) {
                // Guardamos un extracto del pedido y avisamos del recorte.
                int permitido = Math.max(2000, espacioConCabecera - 100); // deja margen al final
                // Example: a 70000-byte block gives permitido = max(2000, 64900) = 64900, plus the
                // 24-byte suffix, so at most 64924 bytes. A trimmed block therefore always fits in
                // an empty chunk. The cut backs off to the start of a character.
                while ((bytesBloque[permitido] & 0xC0) == 0x80) {
                    permitido--;
                }
                bloque = new String(bytesBloque, 0, permitido, StandardCharsets.UTF_8) + " ... [pedido compactado]";
                // Re-encoded so the byte count used below includes the appended marker text.
                bytesBloque = bloque.getBytes(StandardCharsets.UTF_8);
            }

            // Si agregar el pedido completo se pasa del límite, cerramos el chunk y empezamos uno nuevo
            if (bytesActual + bytesBloque.length > MAX_TEXTO) {
                // Orders are never split across chunks. With 60000 bytes buffered, a 6000-byte
                // block (66000 > 65000) closes this chunk and starts the next. A block is at most
                // 65000 bytes, so an empty buffer is never flushed.
                filas.add(actual.toString());
                actual = new StringBuilder();
                bytesActual = 0;
            }

            // The block is appended after any flush, so it opens the new chunk whenever the
            // previous one was just closed.
            actual.append(bloque);
            bytesActual += bytesBloque.length;
        }

        // Agregar el último chunk (si tiene contenido además de la cabecera)
        if (actual.length() > cabeceraLen) {
            // Skipped when pedidos was empty, which is how an empty order list yields an empty
            // result.
            filas.add(actual.toString());
        }

        return filas;
    }

    /**
     * Fetches order-state rows for a seller and, optionally, for one client. Each filter is added
     * as a query parameter only when it has text. Rows with no order number or the number 0 are
     * dropped. When a client code is given, the trimmed client on each row must equal it exactly:
     * a row holding " 045 " matches code 045 but not 45.
     */
    private List<EstadoEntregaDto> consultarEstadoEntrega(String codigoVendedor,
                                                          String codigoCliente,
                                                          HttpHeaders headers) {

        UriComponentsBuilder ub = UriComponentsBuilder.fromHttpUrl(
                pedidosUrl + "/api/EstadoOrden/estadoEntrega"
        );

        if (hasText(codigoVendedor)) {
            ub.queryParam("vendedor", codigoVendedor);
        }

        if (hasText(codigoCliente)) {
            ub.queryParam("cliente", codigoCliente);
        }

        // A 4xx or 5xx status throws here, outside the try block, and the exception reaches the
        // per-client catch in procesarVendedor.
        ResponseEntity<String> resp = restTemplate.exchange(
                URI.create(ub.toUriString()),
                HttpMethod.GET,
                new HttpEntity<>(headers),
                String.class
        );

        try {
            ObjectMapper mapper = new ObjectMapper();

            List<EstadoEntregaDto> todos =
                    mapper.readValue(
                            resp.getBody(),
                            mapper.getTypeFactory().constructCollectionType(List.class, EstadoEntregaDto.class)
                    );

            return todos.stream()
                    .filter(e -> isNumeroOrdenValido(e.getNumeroOrdenPedido()))
                    .filter(e -> !hasText(codigoCliente) ||
                            codigoCliente.equals(safe(e.getClienteOrdenPedido())))
                    .toList();

        } catch (Exception e) {
            // A parse failure is rewrapped, so the caller logs it and moves on to the next client.
            throw new RuntimeException("Error parseando estadoEntrega", e);
        }
    }

    // ================================
    // === MÉTODO PRINCIPAL ===========
    // ================================
    public void subirTodosLosPedidosMilvus() {
        // Headers carrying one token are built once and shared read-only by every seller task; the
        // token is not fetched again during the run.
        HttpHeaders headers = crearHeaders();
        // A failed call or parse here throws before any task starts, so nothing is written for any
        // seller.
        List<Empleado> empleados = consultarEmpleados(headers);

        List<CompletableFuture<Void>> tareas = new ArrayList<>();
        for (Empleado emp : empleados) {
            // Each seller runs on the pool. exceptionally turns a failure into a logged null
            // result, so one failing seller cannot make the allOf below fail.
            tareas.add(CompletableFuture
                    .runAsync(() -> procesarVendedor(emp, headers), executorService)
                    .exceptionally(ex -> {
                        log.error("Error en vendedor {}: {}", emp.getNombreUsuarioEmpleado(), ex.getMessage());
                        return null;
                    }));
        }

        // Blocks the caller until every seller finishes; because each future already handles its
        // own failure, join does not throw because of a seller's error.
        CompletableFuture.allOf(tareas.toArray(new CompletableFuture[0])).join();
        // The count is of employees fetched, including any whose task failed.
        log.info("🚀 Proceso completado para {} vendedores.", empleados.size());
    }

    // ================================
    // === PROCESAR VENDEDOR ==========
    // ================================
    private void procesarVendedor(Empleado emp, HttpHeaders headers) {
        String usuario = emp.getNombreUsuarioEmpleado();
        String codVendedor = emp.getCodigoEmpleado();
        // The collection name is the user name passed through normalizarNombre, so two users whose
        // names normalize to the same text write into one shared collection.
        String coleccionMilvus = normalizarNombre(usuario);

        log.info("🔹 Procesando vendedor {} ({}) -> {}", usuario, codVendedor, coleccionMilvus);
        // Runs before the client lookup, so a seller with no clients still ends up with an empty,
        // indexed and loaded collection.
        crearColeccionSiNoExiste(coleccionMilvus);

        // consultarClientesPorUsuario returns an empty list on any failure instead of throwing,
        // and that case lands in the warning below.
        List<ClienteVendedor> clientes = consultarClientesPorUsuario(usuario, headers);
        if (clientes == null || clientes.isEmpty()) {
            log.warn("⚠ No hay clientes para vendedor {}", usuario);
            return;
        }

        int totalClientes = clientes.size();
        int clientesConPedidos = 0;
        int filasInsertadas = 0;

        for (ClienteVendedor cv : clientes) {

            String codigoCliente = cv.getCodigo_cliente();
            String identificacionCliente = cv.getNumeroIdentificacionCliente();
            String nombreCliente = cv.getNombreApellidoNombreComercial();

            // Each client has its own try block, so an HTTP, parse or insert failure skips only
            // that client; rows already inserted for it are kept.
            try {
                log.info("   🔍 Cliente {} - {}", codigoCliente, nombreCliente);

                // Both seller code and client code filter the request, and consultarEstadoEntrega
                // checks the client code on each returned row again.
                List<EstadoEntregaDto> pedidosCliente =
                        consultarEstadoEntrega(codVendedor, codigoCliente, headers);

                if (pedidosCliente == null || pedidosCliente.isEmpty()) {
                    log.info("   ❌ Cliente {} SIN pedidos", codigoCliente);
                    continue;
                }

                log.info("   📦 Cliente {} tiene {} pedidos antes de filtro 3 meses",
                        codigoCliente, pedidosCliente.size());

                // 🔥 FILTRO: SOLO ÚLTIMOS 3 MESES
                pedidosCliente = pedidosCliente.stream()
                        .filter(e -> esDeUltimos3Meses(e.getFechaOrdenPedido()))
                        .toList();

                // Rows with a missing or unparsable date were removed by esDeUltimos3Meses, so
                // they count as not recent.
                if (pedidosCliente.isEmpty()) {
                    log.info("   ❌ Cliente {} sin pedidos recientes (últimos 3 meses)", codigoCliente);
                    continue;
                }

                log.info("   ✅ Cliente {} tiene {} pedidos recientes",
                        codigoCliente, pedidosCliente.size());

                // 🔹 Último estado de cada pedido
                List<EstadoEntregaDto> ultimos = ultimosPorPedidoSoloSecuencia(pedidosCliente);

                // ultimos holds one row per order number, sorted by that number as a string.
                if (ultimos.isEmpty()) {
                    log.info("   ⚠ Cliente {} sin últimos estados por pedido", codigoCliente);
                    continue;
                }

                // Several orders share a chunk; each chunk becomes a separate row, and all of a
                // client's rows carry the same cliente value.
                List<String> filasTexto = construirChunksCliente(cv, ultimos, headers);

                if (filasTexto != null && !filasTexto.isEmpty()) {
                    clientesConPedidos++;

                    for (String textoFila : filasTexto) {
                        // A new random vector is made for each row. Its length must stay equal to
                        // the 3072 dimension of the vector field in crearColeccionSiNoExiste, or
                        // Milvus rejects the insert.
                        List<Float> vector = generarEmbeddingDummy(3072); // dimensión según Milvus
                        // The cliente column joins name and identification as text, so a null name
                        // or identification appears in it as the word null.
                        insertarEnMilvus(
                                coleccionMilvus,
                                nombreCliente + " ID: " + identificacionCliente,
                                textoFila,
                                vector
                        );
                        // Counted only after a successful insert, since insertarEnMilvus throws on
                        // a non-success status.
                        filasInsertadas++;
                    }

                    log.info("   💾 Cliente {} insertó {} filas en Milvus",
                            codigoCliente, filasTexto.size());
                } else {
                    log.info("   ⚠ Cliente {} generó 0 filas de texto", codigoCliente);
                }

            } catch (Exception ex) {
                log.error("   ❌ Error procesando cliente {} - {}: {}",
                        codigoCliente, nombreCliente, ex.getMessage(), ex);
            }
        }

        log.info(
                "✅ Finalizado vendedor {}. Clientes totales: {}, con pedidos: {}, filas insertadas en Milvus: {}",
                usuario, totalClientes, clientesConPedidos, filasInsertadas
        );
    }

    /**
     * Returns dimension floats spread evenly over [-1, 1): nextFloat gives a value in [0, 1),
     * which is doubled and shifted, so 0.25 becomes -0.5. A new Random is created on each call.
     */
    private List<Float> generarEmbeddingDummy(int dimension) {
        Random random = new Random();
        List<Float> vector = new ArrayList<>(dimension);
        for (int i = 0; i < dimension; i++) {
            vector.add(random.nextFloat() * 2 - 1); // valores entre -1 y 1
        }
        return vector;
    }

    /**
     * Looks up a seller's clients by user name, sending % as the name pattern. Every failure path,
     * including HTTP errors and bad JSON, ends in an empty list rather than an exception.
     */
    public List<ClienteVendedor> consultarClientesPorUsuario(String nombreUsuarioEmpleado, HttpHeaders headers) {
        try {
            // Construir la URL con los placeholders
            UriComponentsBuilder ub = UriComponentsBuilder
                    .fromHttpUrl(pedidosUrl + "/api/ClienteVendedor/byPalabra/{NombreUsuarioEmpleado}")
                    .queryParam("NombreApellidoNombreComercial", "%");

            // Codifica y expande con los valores
            String url = ub.encode()
                    .buildAndExpand(nombreUsuarioEmpleado)
                    .toUriString();

            // encode() before buildAndExpand encodes the template and then each expanded value
            // strictly, so a user name with spaces or a slash stays inside its path segment, and %
            // goes out as %25.
            ResponseEntity<String> resp = restTemplate.exchange(
                    URI.create(url),
                    HttpMethod.GET,
                    new HttpEntity<>(headers),
                    String.class
            );

            String body = resp.getBody();
            // A 2xx response with an empty or blank body is treated the same as having no clients.
            if (!resp.getStatusCode().is2xxSuccessful() || body == null || body.isBlank()) {
                log.warn("consultarClientesPorUsuario: respuesta vacía para usuario {}", nombreUsuarioEmpleado);
                return List.of();
            }

            ObjectMapper om = new ObjectMapper();
            return om.readValue(
                    body,
                    om.getTypeFactory().constructCollectionType(List.class, ClienteVendedor.class)
            );


        } catch (Exception e) {
            log.error("Error consultando clientes para usuario {}: {}", nombreUsuarioEmpleado, e.getMessage());
            return List.of();
        }
    }


    // ================================
    // === CONSULTAR EMPLEADOS ========
    // ================================


    private List<Empleado> consultarEmpleados(HttpHeaders headers) {
        // Fetches all employees. Unlike the other lookups, failures are not swallowed here: HTTP
        // errors propagate directly and parse errors are wrapped.
        ResponseEntity<String> response = restTemplate.exchange(
                pedidosUrl + "/api/Empleado",
                HttpMethod.GET,
                new HttpEntity<>(headers),
                String.class
        );
        try {
            ObjectMapper om = new ObjectMapper();
            return om.readValue(
                    response.getBody(),
                    om.getTypeFactory().constructCollectionType(List.class, Empleado.class)
            );
        } catch (Exception e) {
            throw new RuntimeException("Error al consultar empleados", e);
        }
    }



    // ================================
    // === MILVUS COLECCIÓN ===========
    // ================================
    private void crearColeccionSiNoExiste(String nombre) {
        // Existence is checked first, so an existing collection keeps its rows; the create below
        // runs only for a new name.
        boolean existe = milvusClient.hasCollection(
                HasCollectionParam.newBuilder().withCollectionName(nombre).build()
        ).getData();

        if (!existe) {
            CreateCollectionParam param = CreateCollectionParam.newBuilder()
                    .withCollectionName(nombre)
                    .withDescription("Pedidos del usuario " + nombre)
                    .withShardsNum(2)
                    .addFieldType(
                            FieldType.newBuilder()
                                    .withName("id")
                                    .withDataType(DataType.Int64)
                                    .withPrimaryKey(true)
                                    .withAutoID(true)
                                    .build()
                    )
                    .addFieldType(
                            FieldType.newBuilder()
                                    .withName("cliente")
                                    .withDataType(DataType.VarChar)
                                    .withMaxLength(256)
                                    .build()
                    )
                    .addFieldType(
                            FieldType.newBuilder()
                                    .withName("texto")
                                    .withDataType(DataType.VarChar)
                                    .withMaxLength(65535)
                                    .build()
                    )
                    .addFieldType(
                            FieldType.newBuilder()
                                    .withName("vector")
                                    .withDataType(DataType.FloatVector)
                                    .withDimension(3072)
                                    .build()
                    )
                    .build();
            milvusClient.createCollection(param);
        }

        // Crea el índice vectorial; si falla, solo se registra y se continúa
        try {
            // Requested on every call, for new and existing collections alike. It builds IVF_FLAT
            // with cosine distance over 36 lists, and sync mode waits for the build before the
            // load below.
            CreateIndexParam index = CreateIndexParam.newBuilder()
                    .withCollectionName(nombre)
                    .withFieldName("vector")
                    .withIndexType(IndexType.IVF_FLAT)
                    .withMetricType(MetricType.COSINE)
                    .withExtraParam("{\"nlist\":36}")
                    .withSyncMode(Boolean.TRUE)
                    .build();

            milvusClient.createIndex(index);
        } catch (Exception e) {
            log.warn("No se pudo describir/crear índice en {}: {}", nombre, e.getMessage());
        }

        // A collection must have its vector index before it can be loaded, and must be loaded
        // before queries; obtenerClientesConPedidos repeats this load for itself.
        milvusClient.loadCollection(
                LoadCollectionParam.newBuilder()
                        .withCollectionName(nombre)
                        .build()
        );
    }
    private void insertarEnMilvus(String coleccion, String cliente, String texto, List<Float> embedding) {
        List<InsertParam.Field> fields = List.of(
                new InsertParam.Field("cliente", List.of(cliente)),
                new InsertParam.Field("texto", List.of(texto)),
                new InsertParam.Field("vector", List.of(embedding))
        );

        InsertParam insertParam = InsertParam.newBuilder()
                .withCollectionName(coleccion)
                .withFields(fields)
                .build();

        R<MutationResult> res = milvusClient.insert(insertParam);
        // A rejected insert comes back as a status, not an exception: the caller's catch reports it.
        if (res.getStatus() != R.Status.Success.getCode()) {
            throw new RuntimeException("Milvus insert failed: " + res.getMessage());
        }
    }

    // ================================
    // === HELPERS ====================
    // ================================
    private String normalizarNombre(String raw) {
        // For example, Ventas.Norte 2 gives ventas_norte_2. The name is lowercased, each run of
        // other characters becomes one underscore, repeated underscores collapse, and one
        // underscore is trimmed from each end. Accented letters are outside a-z, so they also
        // become underscores. A null name throws.
        return raw.toLowerCase()
                .replaceAll("[^a-z0-9_]+", "_")
                .replaceAll("__+", "_")
                .replaceAll("^_|_$", "");
    }

    /**
     * Returns the products of one order header. An invalid number, a non-2xx status with blank
     * body or a parse failure each give an empty list.
     */
    private List<DetallePedidoProducto> consultarDetalleOrden(String numeroOrdenPedidoCabecera,
                                                              HttpHeaders headers) {
        // ⛔ Validación de exclusión: no llamar si el número es "0" o vacío/en blanco
        if (!isNumeroOrdenValido(numeroOrdenPedidoCabecera)) {
            return List.of();
        }

        UriComponentsBuilder builder = UriComponentsBuilder
                .fromHttpUrl(pedidosUrl + "/api/EstadoOrden/detalleOrden")
                .queryParam("numeroOrdenPedidoCabecera", numeroOrdenPedidoCabecera);

        ResponseEntity<String> resp = restTemplate.exchange(
                URI.create(builder.toUriString()),
                HttpMethod.GET,
                new HttpEntity<>(headers),
                String.class
        );

        // An error status normally throws earlier inside exchange, so this check mainly catches an
        // empty or blank 2xx body.
        if (!resp.getStatusCode().is2xxSuccessful() || resp.getBody() == null || resp.getBody().isBlank()) {
            return List.of();
        }

        try {
            ObjectMapper om = new ObjectMapper();
            List<DetalleOrdenPedidoResponse> filas =
                    om.readValue(resp.getBody(),
                            om.getTypeFactory().constructCollectionType(List.class, DetalleOrdenPedidoResponse.class));

            if (filas == null || filas.isEmpty()) return List.of();

            // Rows without a product list are skipped, and the products of the remaining rows are
            // flattened into one list in response order.
            return filas.stream()
                    .filter(f -> f.getDetalleProductos() != null)
                    .flatMap(f -> f.getDetalleProductos().stream())
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // An empty list here is rendered as N/A by construirLineaProductos.
            return List.of();
        }
    }

    private HttpHeaders crearHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.set("accept", "*/*");
        // The header value is Bearer followed by whatever token string baseService returns,
        // fetched once per call.
        headers.set("Authorization", "Bearer " + baseService.obtenerToken());
        return headers;
    }

    /**
     * Si el estado es algo como "FACTURADO PARCIAL", "FACTURA PARCIAL", etc.,
     * se deja SOLO "FACTURADO (P)" en el texto.
     * Para cualquier otro estado se devuelve recortado.
     */
    private String normalizarDescripcionEstadoOrden(String original) {
        if (!hasText(original)) {
            return original;
        }

        String texto = original.trim();
        // Matching is case-insensitive on the trimmed text: " Facturado parcial 2 " becomes
        // FACTURADO (P), while " Despachado " comes back as Despachado.
        String upper = texto.toUpperCase(Locale.ROOT);

        // Si contiene "FACTURADO PARCIAL" o "FACTURA PARCIAL", lo dejamos solo como FACTURADO (P)
        if (upper.contains("FACTURADO PARCIAL") || upper.contains("FACTURA PARCIAL")) {
            return "FACTURADO (P)";
        }

        // Si no cumple, devolvemos el texto recortado
        return texto;
    }
    /**
     * Builds one sentence of labelled fields, each added only when it has text, except the
     * invoice, which always appears. For order 120 with state ENTREGADO and no invoice, it returns
     * "Orden o pedido 120, Estado orden: ENTREGADO, Factura: Sin facturar aún." The final trim
     * removes only the trailing space, so the text ends in a comma whenever a later field is
     * present.
     */
    private String construirResumenPedido(EstadoEntregaDto e) {
        StringBuilder r = new StringBuilder();

        r.append("Orden o pedido ")
                .append(safe(e.getNumeroOrdenPedido()))
                .append(", ");

        if (hasText(e.getDescripcionEstadoOrden())) {
            String descNormalizada = normalizarDescripcionEstadoOrden(e.getDescripcionEstadoOrden());
            r.append("Estado orden: ").append(descNormalizada).append(", ");
        }

        if (hasText(e.getEstadoOrdenEnvio())) {
            r.append("Estado orden envío: ")
                    .append(e.getEstadoOrdenEnvio().trim())
                    .append(", ");
        }


        if (hasText(e.getNoFactura())) {
            r.append("Factura: ")
                    .append(e.getNoFactura().trim())
                    .append(", ");
        } else{
            r.append("Factura: ")
                    .append("Sin facturar aún")
                    .append(". ");
        }

        if (hasText(e.getProveedorEnvio())) {
            r.append("Proveedor envío: ")
                    .append(e.getProveedorEnvio().trim())
                    .append(", ");
        }

        if (hasText(e.getDescripcionEstadoEnvio())) {
            r.append("Estado  envío: ")
                    .append(e.getDescripcionEstadoEnvio().trim())
                    .append(", ");
        }

        if (hasText(e.getFechaOrdenPedido())) {
            try {
                // All spaces are removed before ISO parsing, so the value must be an ISO local
                // date-time with a T separator. A date-only value fails and the field is left out;
                // the pattern below spells the month in Spanish.
                LocalDateTime fecha = LocalDateTime.parse(e.getFechaOrdenPedido().replace(" ", ""));
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d - MMMM - yyyy", new Locale("es", "ES"));
                String fechaFormateada = fecha.format(formatter);
                r.append("Fecha pedido: ").append(fechaFormateada).append(", ");
            } catch (Exception ex) {
                // Si no se puede parsear, no muestro nada
            }
        }

        if (hasText(e.getDescripcionParcialGenerado())) {
            r.append("Numero parcial orden o pedido: ").append(e.getDescripcionParcialGenerado().trim()).append(", ");
        }

        if (hasText(e.getNoGuiaEnvio())) {
            r.append("Guía: ")
                    .append(e.getNoGuiaEnvio().trim())
                    .append(", ");
        }
        if (hasText(e.getFechaTrackingEnvio())) {
            try {
                // Uses the same parsing and formatting as the order date above, with the same
                // silent skip on failure.
                LocalDateTime fecha = LocalDateTime.parse(e.getFechaTrackingEnvio().replace(" ", ""));
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d - MMMM - yyyy", new Locale("es", "ES"));
                String fechaFormateada = fecha.format(formatter);
                r.append("Fecha envío: ").append(fechaFormateada).append(", ");
            } catch (Exception ex) {
                // Si no se puede parsear, no muestro nada
            }
        }
        return r.toString().trim();
    }


    /**
     * Keeps one row per order number. Grouping uses the raw number, so "120" and " 120" form
     * separate groups. The result is sorted by order number as a string, so "100" comes before
     * "99".
     */
    private List<EstadoEntregaDto> ultimosPorPedidoSoloSecuencia(List<EstadoEntregaDto> items) {
        if (items == null || items.isEmpty()) return List.of();

        // 1) Agrupar por número de pedido, sin normalizar
        Map<String, List<EstadoEntregaDto>> grupos = items.stream()
                .filter(Objects::nonNull)
                .filter(e -> isNumeroOrdenValido(e.getNumeroOrdenPedido()))
                .collect(Collectors.groupingBy(
                        EstadoEntregaDto::getNumeroOrdenPedido,
                        LinkedHashMap::new,
                        Collectors.toList()
                ));

        // 2) Por cada grupo: MAX por ordenSecuenciaEnvio (entero).
        //    Si no hay secuencias válidas, escoger el más “informativo”.
        List<EstadoEntregaDto> elegidos = new ArrayList<>();
        for (Map.Entry<String, List<EstadoEntregaDto>> entry : grupos.entrySet()) {
            List<EstadoEntregaDto> g = entry.getValue();

            // intento principal: MAX por int(ordenSecuenciaEnvio)
            Optional<EstadoEntregaDto> conSecMax = g.stream()
                    .filter(x -> parseIntSafe(x.getOrdenSecuenciaEnvio()) != null)
                    .max(Comparator.comparing(x -> parseIntSafe(x.getOrdenSecuenciaEnvio())));

            if (conSecMax.isPresent()) {
                elegidos.add(conSecMax.get());
                continue;
            }

            // fallback (cuando no hay secuencias válidas):
            // elegir el evento con más campos útiles no vacíos
            EstadoEntregaDto masInformativo = g.stream()
                    .max(Comparator
                            .comparingInt(this::scoreInformacion)
                            .thenComparingInt(x -> 0))
                    .orElse(g.get(0));

            elegidos.add(masInformativo);
        }

        // salida ordenada por número de pedido
        return elegidos.stream().sorted(Comparator.comparing(EstadoEntregaDto::getNumeroOrdenPedido)).toList();
    }


    /**
     * Counts how many of nine fields have text, so the score ranges from 0 to 9.
     */
    private int scoreInformacion(EstadoEntregaDto e) {
        int s = 0;
        if (hasText(e.getDescripcionEstadoOrden())) s++;
        if (hasText(e.getEstadoOrdenEnvio())) s++;
        if (hasText(e.getNoFactura())) s++;
        if (hasText(e.getProveedorEnvio())) s++;
        if (hasText(e.getDescripcionEstadoEnvio())) s++;
        if (hasText(e.getNoGuiaEnvio())) s++;
        if (hasText(e.getDescripcionParcialGenerado())) s++;
        if (hasText(e.getFechaOrdenPedido())) s++;
        if (hasText(e.getFechaTrackingEnvio())) s++;
        return s;
    }

    /**
     * Returns null for null or non-integer text instead of throwing, and surrounding spaces are
     * allowed: " 7 " gives 7, while "7a" gives null.
     */
    private static Integer parseIntSafe(String s) {
        try { return (s == null) ? null : Integer.parseInt(s.trim()); }
        catch (Exception e) { return null; }
    }

    private String construirLineaProductos(String numeroPedido, HttpHeaders headers,
                                           ConcurrentMap<String, List<DetallePedidoProducto>> cacheDetalle) {
        // The detail request runs inside computeIfAbsent, so it is made only for a key the map
        // does not already hold.
        List<DetallePedidoProducto> detalles = cacheDetalle.computeIfAbsent(
                numeroPedido, k -> consultarDetalleOrden(k, headers)
        );

        // An empty or failed lookup gives N/A rather than an empty string.
        if (detalles == null || detalles.isEmpty()) return "N/A";

        return detalles.stream()
                .filter(Objects::nonNull)
                .map(d -> {
                    // Runs of whitespace inside a description collapse to one space. "Caja
                    // grande" with quantity 3 renders as "Caja grande ,cant: 3", and items are
                    // joined with "; ". A null quantity is shown as 0.
                    String descripcion = Optional.ofNullable(d.getDescripcionProducto())
                            .map(s -> s.replaceAll("\\s+", " ").trim())
                            .orElse("N/A");
                    String cantidad = Optional.ofNullable(d.getCantidadOrdenPedidoDetalle())
                            .map(Object::toString)
                            .orElse("0");
                    return descripcion + " ,cant: " + cantidad;
                })
                .collect(Collectors.joining("; "));
    }

    private static boolean hasText(String s) {
        // Blank text, and the literal word null in any letter case, count as empty, so a JSON
        // string holding null is treated like a missing field.
        return s != null && !s.isBlank() && !"null".equalsIgnoreCase(s.trim());
    }

    private static String safe(String s) {
        // Returns the trimmed text, or an empty string for anything hasText rejects.
        return hasText(s) ? s.trim() : "";
    }

    /**
     * Reads every row of one collection and returns a pretty-printed JSON array of objects, each
     * holding a cliente and the list of its pedidos texts, with clients in first-seen order. Rows
     * whose cliente is empty or equals the SIN_NOMBRE placeholder are excluded by the query
     * expression.
     */
    @Override
    public String obtenerClientesConPedidos(String nombreColeccion) {
        milvusClient.loadCollection(
                LoadCollectionParam.newBuilder().withCollectionName(nombreColeccion).build()
        );

        // Paginación
        long batchSize = 1000;
        long offset = 0;
        Map<String, List<String>> pedidosPorCliente = new LinkedHashMap<>();

        // Pages by offset and limit: 2500 matching rows come back as 1000, 1000 and 500, and the
        // short third page ends the loop with offset at 2000. An empty page also ends it.
        while (true) {
            QueryParam query = QueryParam.newBuilder()
                    .withCollectionName(nombreColeccion)
                    .withExpr("id >= 0 && cliente != \"SIN_NOMBRE ID: N/A\" && cliente != \"\"")
                    .withOutFields(List.of("cliente", "texto"))
                    .withOffset(offset)
                    .withLimit(batchSize)
                    .build();

            R<QueryResults> res = milvusClient.query(query);
            // A failing status throws and discards any pages already read.
            if (res.getStatus() != R.Status.Success.getCode()) {
                throw new RuntimeException("Milvus query failed: " + res.getMessage());
            }

            List<FieldData> fields = res.getData().getFieldsDataList();
            List<String> colCliente = List.of();
            List<String> colTexto = List.of();

            // Results arrive as field columns rather than rows, so columns are picked by field
            // name, and only string scalar columns are read.
            for (FieldData fd : fields) {
                if (fd.hasScalars()) {
                    if (fd.getScalars().hasStringData()) {
                        switch (fd.getFieldName()) {
                            case "cliente" -> colCliente = fd.getScalars().getStringData().getDataList();
                            case "texto" -> colTexto = fd.getScalars().getStringData().getDataList();
                        }
                    }
                }
            }

            if (colTexto.isEmpty()) break; // no hay más datos

            for (int i = 0; i < colTexto.size(); i++) {
                // When the cliente column is shorter than texto, the remaining rows go under
                // CLIENTE_DESCONOCIDO; blank texts are skipped.
                String cliente = i < colCliente.size() ? colCliente.get(i) : "CLIENTE_DESCONOCIDO";
                String pedido = colTexto.get(i);
                if (pedido != null && !pedido.isBlank()) {
                    pedidosPorCliente
                            .computeIfAbsent(cliente, k -> new ArrayList<>())
                            .add(pedido.trim());
                }
            }

            if (colTexto.size() < batchSize) break; // última página
            offset += colTexto.size();
        }

        // Convertir a JSON
        List<Map<String, Object>> resultado = pedidosPorCliente.entrySet().stream()
                .map(entry -> {
                    Map<String, Object> obj = new LinkedHashMap<>();
                    obj.put("cliente", entry.getKey());
                    obj.put("pedidos", entry.getValue());
                    return obj;
                })
                .toList();

        try {
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(resultado);
        } catch (Exception e) {
            throw new RuntimeException("Error convirtiendo a JSON", e);
        }
    }

    // Validador para excluir "0"/vacíos
    private static boolean isNumeroOrdenValido(String s) {
        // Only the exact text 0 after trimming is excluded; 00 or 000 still count as valid.
        return hasText(s) && !"0".equals(s.trim());
    }

    // Deja solo los dígitos de un código
    private static String onlyDigits(String s) {
        // For example, C-0045 gives 0045, and null gives an empty string.
        return s == null ? "" : s.replaceAll("\\D+", "");
    }
    // Quita ceros a la izquierda (conserva un único "0")
    private static String stripLeadingZeros(String s) {
        // The lookahead keeps the last zero: 0045 gives 45, 000 gives 0, and an empty string stays
        // empty.
        return s == null ? "" : s.replaceFirst("^0+(?!$)", "");
    }

    // Construye un índice flexible: TRIM tal cual, solo-dígitos, y sin ceros a la izquierda
    private Map<String, ClienteVendedor> buildClienteIndexByCodigo(List<ClienteVendedor> clientes) {
        // Maps several spellings of each client code to its client. For code C-0045 the keys are
        // C-0045, 0045, 45, 00045 and 000045. Because of putIfAbsent, when two clients share a key
        // the earlier one in the list keeps it.
        Map<String, ClienteVendedor> idx = new ConcurrentHashMap<>();
        if (clientes == null) return idx;

        for (ClienteVendedor cv : clientes) {
            if (cv == null) continue;

            String raw = cv.getCodigo_cliente();
            String dig = onlyDigits(raw);
            String no0 = stripLeadingZeros(dig);

            // Guarda todas las variantes para máxima compatibilidad
            if (raw != null && !raw.isBlank()) idx.putIfAbsent(raw.trim(), cv);
            if (!dig.isBlank())                idx.putIfAbsent(dig, cv);
            if (!no0.isBlank())                idx.putIfAbsent(no0, cv);

            // también variantes con un/dos ceros de padding
            if (!dig.isBlank()) {
                idx.putIfAbsent("0" + dig, cv);
                idx.putIfAbsent("00" + dig, cv);
            }
        }
        return idx;
    }

    // Búsqueda robusta del cliente para un pedido
    private ClienteVendedor findClienteByCodigoPedido(String clienteOrdenPedido, Map<String, ClienteVendedor> idx) {
        // Exact keys are tried first in a fixed order, then every entry is scanned. The scan
        // matches when either digit string is a prefix or suffix of the other, so code 45 can
        // match key 145, and the hit then depends on the map's iteration order.
        if (clienteOrdenPedido == null || clienteOrdenPedido.isBlank() || idx == null || idx.isEmpty()) return null;

        String raw = clienteOrdenPedido.trim();
        String dig = onlyDigits(raw);
        String no0 = stripLeadingZeros(dig);

        // 1) match directo por el raw y variantes
        ClienteVendedor cv = idx.get(raw);
        if (cv != null) return cv;

        cv = idx.get(dig);
        if (cv != null) return cv;

        cv = idx.get(no0);
        if (cv != null) return cv;

        // 2) intenta con padding típico
        cv = idx.get("0" + dig);
        if (cv != null) return cv;

        cv = idx.get("00" + dig);
        if (cv != null) return cv;

        // 3) como último recurso: match por sufijo/prefijo numérico (por si difieren ceros)
        for (Map.Entry<String, ClienteVendedor> e : idx.entrySet()) {
            String k = onlyDigits(e.getKey());
            if (k.isEmpty()) continue;
            if (k.equals(dig) || k.endsWith(dig) || dig.endsWith(k) || k.startsWith(dig) || dig.startsWith(k)) {
                return e.getValue();
            }
        }

        return null;
    }



    private List<String> listarColecciones() {
        // Returns the names of all collections in the connected database, not only seller ones.
        ShowCollectionsResponse resp = milvusClient.showCollections(ShowCollectionsParam.newBuilder().build())
                .getData();
        return resp.getCollectionNamesList();
    }
    /** PUNTO ÚNICO: borra TODO lo de vendedores y vuelve a cargar desde cero */
    @Override
    public void resetAndRebuildGlobal() {
        List<String> all = listarColecciones();
        List<CompletableFuture<Void>> drops = new ArrayList<>();
        for (String c : all) {
            // Any collection whose name consists only of lowercase letters, digits and underscores
            // is treated as a seller's and dropped, whether or not normalizarNombre produced it.
            if (esColeccionDeVendedor(c)) { // colecciones de vendedor
                drops.add(CompletableFuture.runAsync(() -> dropCollectionSafe(c), executorService));
            }
        }
        // Waits for all drops. dropCollectionSafe logs its own failures, so the rebuild below runs
        // even when some drops failed.
        CompletableFuture.allOf(drops.toArray(new CompletableFuture[0])).join();
        log.info("🧹 Limpieza global completada.");
        // Ahora vuelve a poblar desde cero:
        subirTodosLosPedidosMilvus();
    }

    private boolean esColeccionDeVendedor(String name) {
        // nombres con el formato que produce normalizarNombre
        return name != null && name.matches("[a-z0-9_]+");
    }

    /**
     * Releases the collection, drops its index, then drops the collection, in that order. A
     * missing collection is logged and skipped, index-drop errors are ignored, and any other error
     * is logged without rethrowing.
     */
    private void dropCollectionSafe(String collection) {
        try {
            boolean exists = milvusClient.hasCollection(
                    HasCollectionParam.newBuilder().withCollectionName(collection).build()
            ).getData();

            if (!exists) {
                log.info("Colección no existe: {}", collection);
                return;
            }

            // 1) Liberar si está en memoria
            milvusClient.releaseCollection(
                    ReleaseCollectionParam.newBuilder().withCollectionName(collection).build()
            );

            // 2) Borrar vector index (si existe)
            try {
                milvusClient.dropIndex(
                        DropIndexParam.newBuilder()
                                .withCollectionName(collection)
                                .build()
                );
            } catch (Exception ignore) {
                // Si no hay índice, lo ignoramos
            }

            // 3) Borrar la colección
            milvusClient.dropCollection(
                    DropCollectionParam.newBuilder().withCollectionName(collection).build()
            );

            log.info("✅ Eliminada colección {}", collection);

        } catch (Exception e) {
            log.error("❌ Error eliminando {}: {}", collection, e.getMessage());
        }
    }
    // ================================
// === HELPER PARA FILTRAR 3 MESES ==
// ================================
    private boolean esDeUltimos3Meses(String fechaOrdenPedido) {
        // The order time is read as a local date-time in the America/Guayaquil zone and compared
        // with now minus three calendar months in that zone. The comparison is strict, so a time
        // exactly at the boundary is excluded. minusMonths clamps the day, so three months before
        // the 31st lands on a shorter month's last day. Missing or unparsable dates return false.
        if (!hasText(fechaOrdenPedido)) {
            return false;
        }

        try {
            // Parseo de fecha del pedido
            LocalDateTime fechaPedido =
                    LocalDateTime.parse(fechaOrdenPedido.replace(" ", ""));

            // Zona horaria Ecuador
            ZoneId zonaEcuador = ZoneId.of("America/Guayaquil");

            // Fecha actual en Ecuador menos 3 meses
            ZonedDateTime ahoraEcuador = ZonedDateTime.now(zonaEcuador);
            ZonedDateTime hace3Meses = ahoraEcuador.minusMonths(3);

            // Convertimos la fecha del pedido a ZonedDateTime en Ecuador
            ZonedDateTime fechaPedidoZoned = fechaPedido.atZone(zonaEcuador);

            // Solo nos quedamos con pedidos dentro de los últimos 3 meses
            return fechaPedidoZoned.isAfter(hace3Meses);

        } catch (Exception e) {
            // Si no se puede parsear la fecha, lo ignoramos para no romper el flujo
            return false;
        }
    }
}
