// Stand-in for the company APIs (authentication, employees, clients per seller, portfolio, credit
// quota, order status and detail, products with stock and goods in transit). It serves
// data/empresa.json filtered by the request's path and query values, with dates given as day
// offsets from today. It is a stand-in for tests, not the real company servers.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class EmpresaStandIn {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private EmpresaStandIn() {
    }

    public static void start(int port, Path data) throws Exception {
        JsonNode db = Http.readJson(data.resolve("empresa.json"));
        Http.serve(port, ex -> {
            List<String> seg = Http.segments(ex);
            Map<String, String> q = Http.query(ex);
            if (seg.size() < 2 || !seg.get(0).equalsIgnoreCase("api")) {
                return null;
            }
            String route = String.join("/", seg.subList(1, Math.min(seg.size(), 3))).toLowerCase();
            // Whatever follows the route is the id; a code with an unencoded '/' still comes out whole.
            String id = seg.size() > 3 ? String.join("/", seg.subList(3, seg.size())) : "";
            if (Http.is(ex, "POST") && route.equals("autenticacion/validar")) {
                return validar(Http.JSON.readTree(Http.body(ex)));
            }
            if (!Http.is(ex, "GET")) {
                return null;
            }
            if (seg.size() == 2 && seg.get(1).equalsIgnoreCase("Empleado")) {
                return ok(empleados(db));
            }
            switch (route) {
                case "clientevendedor/bypalabra":
                    return ok(clientes(db, id, q.getOrDefault("NombreApellidoNombreComercial", "%")));
                case "clientecartera/bycartera":
                    return ok(cartera(db, id));
                case "clientecartera/bycupo":
                    return ok(cupo(db, id));
                case "estadoorden/estadoentrega":
                    return ok(estadoEntrega(db, q.get("vendedor"), q.get("cliente")));
                case "estadoorden/detalleorden":
                    return ok(detalleOrden(db, q.get("numeroOrdenPedidoCabecera")));
                case "productospvp/bycode":
                    return ok(productos(db, id, false));
                case "productospvp/bycodetransito":
                    return ok(productos(db, id, true));
                default:
                    return null;
            }
        });
    }

    private static Http.Reply ok(Object body) {
        return new Http.Reply(200, body);
    }

    /**
     * Any non-blank usuario and clave pass here and get a fresh random token, since no account is
     * looked up. The company's validation checks the pair against its users, so a wrong password
     * that fails there still gets a token from this stub.
     */
    private static Http.Reply validar(JsonNode req) {
        if (req.path("usuario").asText().isBlank() || req.path("clave").asText().isBlank()) {
            return new Http.Reply(401, Map.of("error", "usuario y clave son requeridos"));
        }
        return ok(Map.of("token", UUID.randomUUID().toString().replace("-", "")));
    }

    // ---------------------------------------------------------------- employees and clients

    private static List<Map<String, Object>> empleados(JsonNode db) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonNode e : db.path("empleados")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("cedulaEmpleado", e.path("cedulaEmpleado").asText());
            m.put("apellidosNombresEmpleado", e.path("apellidosNombresEmpleado").asText());
            m.put("nombreUsuarioEmpleado", e.path("nombreUsuarioEmpleado").asText());
            m.put("codigoEmpleado", e.path("codigoEmpleado").asText());
            out.add(m);
        }
        return out;
    }

    /** The seller's clients whose name matches the pattern as SQL LIKE ('%' any run, '_' one character), ignoring case and accents. */
    private static List<Map<String, Object>> clientes(JsonNode db, String usuario, String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : Http.norm(like).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        Pattern pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonNode c : db.path("clientes")) {
            if (c.path("usuario").asText().equalsIgnoreCase(usuario)
                    && pattern.matcher(Http.norm(c.path("nombre").asText())).matches()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("codigo_cliente", c.path("codigo").asText());
                m.put("nombreUsuarioEmpleado", c.path("usuario").asText());
                m.put("nombreApellidoNombreComercial", c.path("nombre").asText());
                m.put("numeroIdentificacionCliente", c.path("identificacion").asText());
                out.add(m);
            }
        }
        return out;
    }

    private static JsonNode cliente(JsonNode db, String codigo) {
        for (JsonNode c : db.path("clientes")) {
            if (c.path("codigo").asText().equals(codigo.trim())) {
                return c;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- portfolio and quota

    /**
     * One row per installment. diasVencimiento is days past due (negative when not yet due);
     * saldovencido is the invoice's balance already past due, repeated on each of its rows.
     */
    private static List<Map<String, Object>> cartera(JsonNode db, String codigo) {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonNode c = cliente(db, codigo);
        if (c == null) {
            return out;
        }
        for (JsonNode f : c.path("facturas")) {
            BigDecimal vencido = BigDecimal.ZERO;
            for (JsonNode cuota : f.path("cuotas")) {
                if (cuota.path("vence").asInt() < 0) {
                    vencido = vencido.add(new BigDecimal(cuota.path("saldo").asText()));
                }
            }
            int n = 1;
            for (JsonNode cuota : f.path("cuotas")) {
                int vence = cuota.path("vence").asInt();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("factura", f.path("factura").asText());
                m.put("n_Cuota", String.valueOf(n++));
                m.put("saldo", cuota.path("saldo").asText());
                m.put("fechaEmision", day(f.path("emision").asInt()).atStartOfDay().format(DATE_TIME));
                m.put("fechaVencimiento", day(vence).atStartOfDay().format(DATE_TIME));
                m.put("diasVencimiento", String.valueOf(-vence));
                m.put("saldovencido", vencido.setScale(2).toPlainString());
                out.add(m);
            }
        }
        return out;
    }

    /** Approved quota and what is left of it after the client's open balances; none without an approved quota. */
    private static List<Map<String, Object>> cupo(JsonNode db, String codigo) {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonNode c = cliente(db, codigo);
        if (c == null || !c.path("cupoAprobado").isTextual()) {
            return out;
        }
        BigDecimal aprobado = new BigDecimal(c.path("cupoAprobado").asText());
        BigDecimal usado = BigDecimal.ZERO;
        for (JsonNode f : c.path("facturas")) {
            for (JsonNode cuota : f.path("cuotas")) {
                usado = usado.add(new BigDecimal(cuota.path("saldo").asText()));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("codigoCliente", c.path("codigo").asText());
        m.put("cupo_Aprobado", aprobado.setScale(2).toPlainString());
        m.put("cupoDisponible", aprobado.subtract(usado).setScale(2).toPlainString());
        out.add(m);
        return out;
    }

    // ---------------------------------------------------------------- orders

    /** One row per tracking event, sequence "1", "2", ... in data order; filtered by seller and client when given. */
    private static List<Map<String, Object>> estadoEntrega(JsonNode db, String vendedor, String cliente) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonNode p : db.path("pedidos")) {
            if ((vendedor != null && !vendedor.isBlank() && !p.path("vendedor").asText().equals(vendedor.trim()))
                    || (cliente != null && !cliente.isBlank() && !p.path("cliente").asText().equals(cliente.trim()))) {
                continue;
            }
            int secuencia = 1;
            for (JsonNode e : p.path("eventos")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("clienteOrdenPedido", p.path("cliente").asText());
                m.put("vendedorOrdenPedido", p.path("vendedor").asText());
                m.put("numeroOrdenPedido", p.path("numero").asText());
                m.put("fechaOrdenPedido", day(p.path("dias").asInt()).atTime(9, 30).format(DATE_TIME));
                m.put("descripcionParcialGenerado", text(p, "parcial"));
                m.put("descripcionEstadoOrden", text(e, "estadoOrden"));
                m.put("estadoOrdenEnvio", text(e, "estadoEnvio"));
                m.put("noFactura", text(e, "factura"));
                m.put("fechaFactura", e.has("fechaFactura")
                        ? day(e.path("fechaFactura").asInt()).atStartOfDay().format(DATE_TIME) : null);
                m.put("proveedorEnvio", text(e, "proveedor"));
                m.put("noGuiaEnvio", text(e, "guia"));
                m.put("ordenSecuenciaEnvio", String.valueOf(secuencia++));
                m.put("descripcionEstadoEnvio", text(e, "descripcionEnvio"));
                m.put("fechaTrackingEnvio", day(e.path("tracking").asInt()).atTime(10, 0).format(DATE_TIME));
                out.add(m);
            }
        }
        return out;
    }

    private static List<Map<String, Object>> detalleOrden(JsonNode db, String numero) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonNode p : db.path("pedidos")) {
            if (numero == null || !p.path("numero").asText().equals(numero.trim())) {
                continue;
            }
            List<Map<String, Object>> lineas = new ArrayList<>();
            for (JsonNode d : p.path("productos")) {
                JsonNode prod = producto(db, d.path("codigo").asText());
                Map<String, Object> l = new LinkedHashMap<>();
                l.put("productosOrdenPedidoDetalle", d.path("codigo").asText());
                l.put("descripcionProducto", prod == null ? null : prod.path("descripcion").asText());
                l.put("cantidadOrdenPedidoDetalle", d.path("cantidad").asInt());
                lineas.add(l);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("codigoOrdenPedidoCabecera", p.path("cabecera").asText());
            m.put("numeroOrdenPedido", p.path("numero").asText());
            m.put("detalleProductos", lineas);
            out.add(m);
        }
        return out;
    }

    // ---------------------------------------------------------------- products

    private static JsonNode producto(JsonNode db, String codigo) {
        for (JsonNode p : db.path("productos")) {
            if (p.path("codigo").asText().equalsIgnoreCase(codigo.trim())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Stock: one row per warehouse. Transit: one row per shipment, fechaLlegada from its day
     * offset, or the text as written when it is not a number (the "S\"N" marker).
     */
    private static List<Map<String, Object>> productos(JsonNode db, String codigo, boolean transito) {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonNode p = producto(db, codigo);
        if (p == null) {
            return out;
        }
        if (!transito) {
            for (JsonNode b : p.path("bodegas")) {
                out.add(fila(p, b.path("nombre").asText(), b.path("existencia").asText(), "", "0"));
            }
            return out;
        }
        for (JsonNode t : p.path("transito")) {
            String bodega = t.path("bodega").asText();
            String existencia = "0";
            for (JsonNode b : p.path("bodegas")) {
                if (b.path("nombre").asText().equals(bodega)) {
                    existencia = b.path("existencia").asText();
                }
            }
            JsonNode llegada = t.path("llegada");
            String fecha = llegada.isNumber() ? day(llegada.asInt()).format(DATE) : llegada.asText();
            out.add(fila(p, bodega, existencia, fecha, t.path("cantidad").asText()));
        }
        return out;
    }

    private static Map<String, Object> fila(JsonNode p, String bodega, String existencia, String fechaLlegada,
                                            String cantidad) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("codigoVentaProducto", p.path("codigo").asText());
        m.put("descripcionProducto", p.path("descripcion").asText());
        m.put("tipoProducto", p.path("tipo").asText());
        m.put("linea", p.path("linea").asText());
        m.put("categoria", p.path("categoria").asText());
        m.put("marca", p.path("marca").asText());
        m.put("existencia", existencia);
        m.put("nombreBodega", bodega);
        m.put("fechaLlegada", fechaLlegada);
        m.put("cantidadCompraDetalle", cantidad);
        m.put("pvp", p.path("pvp").asText());
        m.put("pagaIvaProducto", p.path("pagaIva").asText());
        return m;
    }

    // ---------------------------------------------------------------- helpers

    private static LocalDate day(int offset) {
        return LocalDate.now().plusDays(offset);
    }

    private static String text(JsonNode n, String field) {
        JsonNode v = n.path(field);
        return v.isMissingNode() || v.isNull() ? null : v.asText();
    }
}
