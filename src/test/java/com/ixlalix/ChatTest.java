/*
 * Runs the chat endpoints end to end as jperez and checks what they store: each turn's messages
 * with their folder, one activity row per question, and the context text the prompt was built
 * from. The helpers post a question, read back the newest conversation identifier and query the
 * stored rows in insertion order. Tests therefore assert on row positions, three rows per turn in
 * the cases checked, and the portfolio context is expected only in a conversation's first turn.
 */
package com.ixlalix;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The chats as the mobile app uses them, answered by the stand-ins of stubs/: jperez is a user of
 * the app and an employee in the company APIs' data.
 */
class ChatTest extends PruebaApi {

    /**
     * Bearer token of jperez, renewed before each test and sent by the question and identifier
     * helpers.
     */
    private String token;

    @BeforeEach
    void usuario() {
        // mlopez exists so the portfolio test can link it to jperez as a managed user, and so the
        // employee list has two names.
        crearUsuario("jperez", "user");
        crearUsuario("mlopez", "user");
        token = token("jperez");
    }

    private String preguntar(String ruta, String pregunta, String identificador, String... extra) {
        // Copied into a HashMap because the Map.of result cannot take the extra pairs.
        Map<String, String> cuerpo = new HashMap<>(Map.of("question", pregunta, "usuario", "jperez",
                "identificador", identificador));
        // Extra arguments are read as key, value pairs, so tipo and MAQUINARIAS become one field;
        // an odd count runs past the array end.
        for (int i = 0; i < extra.length; i += 2) {
            cuerpo.put(extra[i], extra[i + 1]);
        }
        ResponseEntity<String> respuesta = json(ruta, token, cuerpo);
        assertThat(respuesta.getStatusCode()).isEqualTo(HttpStatus.OK);
        return leer(respuesta, "$.respuesta");
    }

    private String ultimoIdentificador() {
        // The newest conversation of jperez, which is how tests learn the identifier the server
        // gave a conversation started as nuevo or otro.
        return leer(form("/ixlalix/conversacion/identificadorUltimaConversacion", token, "usuario", "jperez"),
                "$.identificador");
    }

    /** The stored messages of that conversation, oldest first, with the name of their folder. */
    private List<Map<String, Object>> mensajes(String identificador) {
        // The inner join to t_carpeta drops any message stored without a folder, and ordering by
        // the detail id gives the order of insertion.
        return jdbc.queryForList("select d.rol, d.mensaje, d.pregunta, ca.nombre as carpeta from t_conversacion_detalle d "
                + "join t_conversacion c on c.id_conversacion = d.id_conversacion join t_carpeta ca on ca.id_carpeta = d.id_carpeta "
                + "where c.identificador = ? order by d.id_conversacion_detalle", identificador);
    }

    private String mensaje(String identificador, int fila) {
        // fila counts from zero in insertion order, so with three rows per turn row 1 is the first
        // user prompt and row 4 the second.
        return (String) mensajes(identificador).get(fila).get("mensaje");
    }

    private long actividades(String identificador) {
        return jdbc.queryForObject("select count(*) from t_actividad a join t_conversacion c on c.id_conversacion = a.id_conversacion "
                + "where c.identificador = ?", Long.class, identificador);
    }

    @Test
    void unaPreguntaDeMaquinariaSeRespondeConElStockYSeGuarda() {
        // Sent as nuevo, the identifier is replaced by one the server makes, as checked right
        // after.
        String respuesta = preguntar("/ixlalix/questionV3", "¿Cuál es el stock de la motosierra MS 250?", "nuevo",
                "tipo", "MAQUINARIAS");

        String identificador = ultimoIdentificador();
        assertThat(identificador).isNotEqualTo("nuevo");
        List<Map<String, Object>> guardados = mensajes(identificador);
        assertThat(guardados).extracting(m -> m.get("rol")).containsExactly("system", "user", "assistant");
        assertThat(guardados).allSatisfy(m -> assertThat(m.get("carpeta")).isEqualTo("MAQUINARIAS"));
        String prompt = mensaje(identificador, 1);
        // For a stock question the prompt carries the spec sheet and the stock, but neither the
        // price nor the arrival dates.
        assertThat(prompt).contains("Ficha técnica Motosierra MS 250", "Stock cantidad o existencia actual en bodegas",
                "codigo de venta: MS-250").doesNotContain("el precio es", "fechas de llegada");
        assertThat(mensaje(identificador, 2)).isEqualTo(respuesta).contains("MS 250");
        assertThat(actividades(identificador)).isOne();

        // Reusing the identifier continues the same conversation: three more rows make six, and
        // row 4, the new user prompt, now carries the price.
        preguntar("/ixlalix/questionV3", "¿Cuál es el precio de la motosierra MS 250?", identificador, "tipo",
                "MAQUINARIAS");
        assertThat(ultimoIdentificador()).isEqualTo(identificador);
        assertThat(mensajes(identificador)).hasSize(6);
        assertThat(mensaje(identificador, 4)).contains("el precio es: 459.90 , el producto si paga iva");
        assertThat(actividades(identificador)).isEqualTo(2);
    }

    @Test
    void unaPreguntaDeQuimicosPorLlegadaSoloTraeLoQueLlegaDespues() {
        preguntar("/ixlalix/questionV3", "¿Cuándo llega el herbicida glifosato?", "otro", "tipo", "QUÍMICOS");

        String identificador = ultimoIdentificador();
        assertThat(mensajes(identificador)).allSatisfy(m -> assertThat(m.get("carpeta")).isEqualTo("QUÍMICOS"));
        // An arrival question brings the arrival dates by sales code and leaves the stock text
        // out.
        assertThat(mensaje(identificador, 1)).contains("fechas de llegada: el producto con el codigo de venta: Q-HER-480")
                .doesNotContain("Stock cantidad o existencia actual");

        // An empty question is stored as HOLA, seen in the pregunta column of the second turn's
        // user row.
        preguntar("/ixlalix/questionV3", "", identificador, "tipo", "QUÍMICOS");
        assertThat(mensajes(identificador).get(4).get("pregunta")).isEqualTo("HOLA");
    }

    @Test
    void laCarteraVaEnElPrimerTurnoConLaDeLosGestionados() {
        Long jperez = jdbc.queryForObject("select id_usuario from t_usuarios where usuario = 'jperez'", Long.class);
        Long mlopez = jdbc.queryForObject("select id_usuario from t_usuarios where usuario = 'mlopez'", Long.class);
        // The link makes mlopez a managed user of jperez, whose portfolio the test name expects to
        // join jperez's own in the first turn.
        jdbc.update("insert into t_usuarios_gestion (id_gestor, id_gestionado) values (?, ?)", jperez, mlopez);

        // questionCliente keeps the identifier as sent, so the rows are found under cartera-1
        // directly.
        preguntar("/ixlalix/questionCliente", "¿Cuál es la cartera vencida de Torres?", "cartera-1");

        List<Map<String, Object>> primero = mensajes("cartera-1");
        assertThat(primero).allSatisfy(m -> assertThat(m.get("carpeta")).isEqualTo("CARTERA"));
        assertThat((String) primero.get(0).get("mensaje")).contains(
                "Cliente: TORRES ANDRADE PEDRO LUIS - AGROCOMERCIAL EL VALLE",
                "Resumen Cartera: Vencida: 501,00 ; Por Vencer: 1430,50 ; Total: 1931,50",
                "Cupo:{ Aprobado: 5000,00", "Cliente: CASTRO LEON JORGE ENRIQUE");

        preguntar("/ixlalix/questionCliente", "¿Y la de Mora?", "cartera-1");
        // The second turn's first row is empty because the portfolio context is not sent again,
        // while a second activity is still logged.
        assertThat(mensaje("cartera-1", 3)).isEmpty();
        assertThat(actividades("cartera-1")).isEqualTo(2);

        // usuario_demo uses the app but is no employee of the company APIs.
        crearUsuario("usuario_demo", "user");
        assertThat(json("/ixlalix/questionCliente", token("usuario_demo"), Map.of("question", "¿Mi cartera?", "usuario",
                "usuario_demo", "identificador", "cartera-demo")).getStatusCode()).isEqualTo(HttpStatus.OK);
    }

    @Test
    void losPedidosSeReconstruyenEnMilvusYDanElContexto() {
        // The orders must be rebuilt before asking, because the question's context comes from
        // them.
        assertThat(form("/ixlalix/pedidos", null).getStatusCode()).isEqualTo(HttpStatus.OK);

        preguntar("/ixlalix/questionPedido", "¿Qué pedidos tiene Torres?", "pedidos-1");

        List<Map<String, Object>> guardados = mensajes("pedidos-1");
        assertThat(guardados).allSatisfy(m -> assertThat(m.get("carpeta")).isEqualTo("PEDIDOS"));
        String contexto = (String) guardados.get(0).get("mensaje");
        // The context is a bracketed list opening with contexto:, whose entries name the client
        // with its ID, the order with its states and the item lines with quantities.
        assertThat(contexto).startsWith("contexto: [")
                .contains("\"cliente\" : \"TORRES ANDRADE PEDRO LUIS - AGROCOMERCIAL EL VALLE ID: 0190012345001\"",
                        "Orden o pedido 5001, Estado orden: FACTURADO, Estado orden envío: DESPACHADO",
                        "MOTOSIERRA MS 250 ESPADA 18 PULGADAS ,cant: 2", "Estado orden: FACTURADO (P)")
                // older than 3 months, an earlier state of 5001
                .doesNotContain("pedido 5002", "PEDIDO EN BODEGA");
    }

    @Test
    void lasDireccionesVanEnElPrimerTurno() {
        // The descripcion value is sent as given; the answer, row 2, is expected to name the city
        // asked about.
        preguntar("/ixlalix/questionDirMaquinaria", "¿Qué talleres hay en Ambato?", "dir-maq", "descripcion",
                "-1.25,-78.62");
        preguntar("/ixlalix/questionDirAgricola", "¿Qué almacenes hay en Ibarra?", "dir-qui", "descripcion",
                "0.35,-78.12");

        assertThat(mensajes("dir-maq")).allSatisfy(m -> assertThat(m.get("carpeta")).isEqualTo("DIRECCIONES-MAQUINARIAS"));
        // The stored context starts with a leading space, and the assertion holds to it.
        assertThat(mensaje("dir-maq", 0)).startsWith(" contexto: DIRECCIONES de oficinas maquinarias agricolas:");
        assertThat(mensaje("dir-maq", 2)).contains("AMBATO");
        assertThat(mensajes("dir-qui")).allSatisfy(m -> assertThat(m.get("carpeta")).isEqualTo("DIRECCIONES-QUIMICOS"));
        assertThat(mensaje("dir-qui", 2)).contains("Ibarra");
    }

    @Test
    void laCalificacionVaALaUltimaConversacionYUltimas3DaLasDeLaCarpeta() {
        // Two questions in one conversation, so ultimas3 has two entries and the rating has a
        // single last conversation to land on.
        preguntar("/ixlalix/questionV3", "¿Qué potencia tiene la desbrozadora FS 280?", "nuevo", "tipo", "MAQUINARIAS");
        String identificador = ultimoIdentificador();
        preguntar("/ixlalix/questionV3", "¿Qué peso tiene la desbrozadora FS 280?", identificador, "tipo",
                "MAQUINARIAS");

        // ultimas3 returns the folder's questions newest first and upper-cased.
        List<String> ultimas = leer(form("/ixlalix/conversacion/ultimas3", token, "usuario", "jperez", "carpeta",
                "MAQUINARIAS"), "$[*].pregunta");
        assertThat(ultimas).containsExactly("¿QUÉ PESO TIENE LA DESBROZADORA FS 280?",
                "¿QUÉ POTENCIA TIENE LA DESBROZADORA FS 280?");

        ResponseEntity<String> calificacion = form("/ixlalix/servicio/calificacion", token, "usuario", "jperez",
                "calificacion", "BUENA", "pregunta", "peso", "respuesta", "4,6 kg", "respuestaEsperada", "4,6 kg");
        assertThat(calificacion.getStatusCode()).isEqualTo(HttpStatus.OK);
        Long id = ((Number) leer(calificacion, "$.id_calificacion")).longValue();
        // The rating names no conversation, yet it is tied to the identifier of jperez's latest
        // one.
        assertThat(jdbc.queryForObject("select c.identificador from t_calificacion ca join t_conversacion c "
                + "on c.id_conversacion = ca.id_conversacion where ca.id_calificacion = ?", String.class, id))
                .isEqualTo(identificador);
    }

    @Test
    void losEmbeddingsYLosTokensSeCalculan() {
        // A section not yet embedded, marked generado 0, for generaEmb to fill.
        jdbc.update("insert into t_seccion_documento (texto, generado, id_documento) values ('Dosis foliar del fungicida', 0, 1)");
        preguntar("/ixlalix/questionV3", "¿Qué dosis lleva el fungicida mancozeb?", "nuevo", "tipo", "QUÍMICOS");
        // Zeroing every stored count lets the assertions below see which rows generaNumTokens
        // recounted.
        jdbc.update("update t_conversacion_detalle set tokens = 0");

        assertThat(enviar(HttpMethod.GET, "/ixlalix/generaEmb", token, null, null).getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(enviar(HttpMethod.GET, "/ixlalix/generaNumTokens", token, null, null).getStatusCode())
                .isEqualTo(HttpStatus.OK);

        // No section is left with generado 0, and the embedding is stored as 3072 comma-separated
        // values.
        assertThat(jdbc.queryForList("select embedding from t_seccion_documento where generado = 0", String.class)).isEmpty();
        String embedding = jdbc.queryForObject("select embedding from t_seccion_documento where texto = 'Dosis foliar del fungicida'",
                String.class);
        assertThat(embedding.split(",")).hasSize(3072);
        // User and assistant rows are recounted, while system rows keep the zero set above.
        assertThat(jdbc.queryForList("select rol from t_conversacion_detalle where tokens > 0", String.class))
                .contains("user", "assistant").doesNotContain("system");
    }

    @Test
    void empleadosIxlalixListaLosEmpleadosDeLaEmpresa() {
        // Only the two users made before each test are listed, jperez first, and no token is sent.
        assertThat((List<String>) leer(form("/dashboard-report/empleadosIxlalix", null), "$[*].nombreUsuarioEmpleado"))
                .containsExactly("jperez", "mlopez");
    }
}
