/*
 * Covers the training uploads and the dashboard reports. Conversations are stored straight through
 * the conversation service instead of the chat, and ratings are posted with a jperez token on
 * behalf of the user under test, so each report can be checked against known rows. Date ranges run
 * from yesterday to tomorrow, read once when the class loads, and a range in 2020 shows what an
 * empty result looks like.
 */
package com.ixlalix;

import static org.assertj.core.api.Assertions.assertThat;

import com.ixlalix.logic.model.Usuarios;
import com.ixlalix.logic.repository.UsuariosDAO;
import com.ixlalix.logic.service.ConversacionService;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

class EntrenamientoYReportesTest extends PruebaApi {

    /**
     * LocalDate.toString gives the yyyy-MM-dd form that the date-only report parameters take.
     */
    private static final String AYER = LocalDate.now().minusDays(1).toString();
    private static final String MANANA = LocalDate.now().plusDays(1).toString();

    @Autowired
    private ConversacionService conversacionService;

    @Autowired
    private UsuariosDAO usuariosDAO;

    private ResponseEntity<String> subir(String nombre, byte[] contenido) {
        MultiValueMap<String, Object> partes = new LinkedMultiValueMap<>();
        // ByteArrayResource has no file name of its own; giving one makes the part go out as an
        // uploaded file with that name.
        partes.add("file", new ByteArrayResource(contenido) {
            @Override
            public String getFilename() {
                return nombre;
            }
        });
        return enviar(org.springframework.http.HttpMethod.POST, "/entrenamiento/upload", null,
                MediaType.MULTIPART_FORM_DATA, partes);
    }

    @Test
    void subirElExcelDeQuimicosGuardaUnaFilaPorProducto() throws Exception {
        ByteArrayOutputStream excel = new ByteArrayOutputStream();
        try (XSSFWorkbook libro = new XSSFWorkbook()) {
            Sheet hoja = libro.createSheet();
            // The header row has a single cell; only the two product rows below are checked.
            hoja.createRow(0).createCell(0).setCellValue("codigo");
            for (int i = 1; i <= 2; i++) {
                Row fila = hoja.createRow(i);
                // Each product has twelve columns; the Double values go in as numeric cells and
                // the rest as text, so row 2 gets 2.0 and 25.0.
                Object[] valores = { "QP-" + i, "Fungicida " + i, "Fungicidas", "Protección", "Triazoles", "AgroMax",
                        1.0 * i, "Max", "Hijo", "EC-QP-" + i, 12.5 * i, "ACTIVO" };
                for (int c = 0; c < valores.length; c++) {
                    if (valores[c] instanceof Double numero) {
                        fila.createCell(c).setCellValue(numero);
                    } else {
                        fila.createCell(c).setCellValue((String) valores[c]);
                    }
                }
            }
            libro.write(excel);
        }

        ResponseEntity<String> respuesta = subir("quimicos.xlsx", excel.toByteArray());

        assertThat(respuesta.getBody()).isEqualTo("Datos subidos correctamente.");
        // Both rows land under id_informacion 1 with a positive precio_iva, and are found by their
        // sales codes from the tenth column.
        assertThat(jdbc.queryForList("select codigo_venta from lhia_ixlalix.t_caracteristicas_quimicos where codigo_producto like 'QP-%' and precio_iva > 0 and id_informacion = 1",
                String.class)).containsExactlyInAnyOrder("EC-QP-1", "EC-QP-2");

        // A file that is not a workbook fails with 500 and a message prefix, not with a validation
        // status.
        ResponseEntity<String> noExcel = subir("quimicos.csv", "codigo;descripcion".getBytes());
        assertThat(noExcel.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(noExcel.getBody()).startsWith("Error al subir archivo: ");
    }

    @Test
    void soloUnEntrenamientoQuedaEnUso() {
        // A fresh untrained row, which becomes the highest id.
        jdbc.update("insert into lhia_ixlalix.t_informacion (id_documento, fecha, entrenado) values (1, now(), false)");
        Long nuevo = jdbc.queryForObject("select max(id_informacion) from lhia_ixlalix.t_informacion", Long.class);

        // The list is newest first, so the row just made leads it.
        List<Integer> ids = leer(form("/entrenamiento/obtener_entrenamientos", null), "$[*].idInformacion");
        assertThat(ids.get(0)).isEqualTo(nuevo.intValue());

        // Marking one row as trained clears the flag on all others, leaving exactly one in use.
        ResponseEntity<String> actualizado = form("/entrenamiento/actualizar_entrenamientos", null, "id", nuevo.toString());
        assertThat((Boolean) leer(actualizado, "$.entrenado")).isTrue();
        assertThat(jdbc.queryForList("select id_informacion from lhia_ixlalix.t_informacion where entrenado", Long.class))
                .containsExactly(nuevo);

        // An unknown id gives 404 and leaves the trained row as it was.
        ResponseEntity<String> desconocido = form("/entrenamiento/actualizar_entrenamientos", null, "id", "999999");
        assertThat(desconocido.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(jdbc.queryForList("select id_informacion from lhia_ixlalix.t_informacion where entrenado", Long.class))
                .containsExactly(nuevo);
    }

    /** A conversation of that user with one question in MAQUINARIAS, as the chat stores it. */
    private Usuarios conversar(String nombre, String identificador, String pregunta) {
        // Stores a user row with 7 tokens and an assistant row with 5, so the token report for
        // this conversation sums to 12.
        crearUsuario(nombre, "user");
        Usuarios usuario = usuariosDAO.findByUsuario(nombre).get();
        conversacionService.guardarConversacion(identificador, usuario, "user", "contexto " + pregunta, 7, pregunta,
                "", "MAQUINARIAS");
        conversacionService.guardarConversacion(identificador, usuario, "assistant", "respuesta", 5, "", "",
                "MAQUINARIAS");
        conversacionService.guardarActividad(pregunta, "respuesta a " + pregunta, "doc", "MAQUINARIAS", identificador);
        return usuario;
    }

    private void calificar(String token, String usuario, String calificacion) {
        // Rates the latest conversation of the named user, sent with whatever token is given.
        assertThat(form("/ixlalix/servicio/calificacion", token, "usuario", usuario, "calificacion", calificacion,
                "pregunta", "p", "respuesta", "r", "respuestaEsperada", "e").getStatusCode()).isEqualTo(HttpStatus.OK);
    }

    @Test
    void losReportesDeCalificacionSeparanEnviadasYMalas() {
        conversar("calificador", "conv-calificador", "precio de la bomba");
        String token = token("jperez");
        // Two good and two bad ratings, so each label has a frequency of 2 in the grouped reports.
        calificar(token, "calificador", "BUENA-REPORTE");
        calificar(token, "calificador", "BUENA-REPORTE");
        calificar(token, "calificador", "MALA-REPORTE");
        calificar(token, "calificador", "MALA-REPORTE");

        List<Map<String, Object>> malas = leer(form("/dashboard-report/calificaciones_malas", null, "fecha1", AYER,
                "fecha2", MANANA), "$[?(@.usuario == 'calificador')]");
        assertThat(malas).hasSize(2).allSatisfy(m -> assertThat(m.get("calificacion")).isEqualTo("MALA-REPORTE"));

        // Unsent bad ratings are left out of the calificaciones report; they appear only after
        // being sent below.
        assertThat((List<?>) leer(form("/dashboard-report/calificaciones", null, "fecha1", AYER, "fecha2", MANANA,
                "rol", "user"), "$[?(@.calificacion == 'MALA-REPORTE')]")).isEmpty();
        for (Map<String, Object> mala : malas) {
            // Sending sets enviado and stores the new expected answer in respuesta_esperada.
            ResponseEntity<String> enviada = form("/dashboard-report/calificaciones_malas/envio", null, "id",
                    mala.get("id_calificacion").toString(), "nueva_respuesta_esperada", "la correcta");
            assertThat((Boolean) leer(enviada, "$.enviado")).isTrue();
            assertThat((String) leer(enviada, "$.respuesta_esperada")).isEqualTo("la correcta");
        }
        // An unknown rating id gives 404.
        assertThat(form("/dashboard-report/calificaciones_malas/envio", null, "id", "999999",
                "nueva_respuesta_esperada", "x").getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);

        ResponseEntity<String> enviadas = form("/dashboard-report/calificaciones", null, "fecha1", AYER, "fecha2",
                MANANA, "rol", "user");
        assertThat((List<Integer>) leer(enviadas, "$[?(@.calificacion == 'MALA-REPORTE')].frecuencia"))
                .containsExactly(2);

        ResponseEntity<String> gobernanza = form("/dashboard-report/gobernanza", null, "fecha1", AYER, "fecha2",
                MANANA, "rol", "user");
        // The regex filter keeps only this test's labels; gobernanza gives each label its count
        // and sent flag, and the bad ones, now sent, come first.
        assertThat((List<Map<String, Object>>) leer(gobernanza, "$[?(@.calificacion =~ /.*-REPORTE/)]"))
                .containsExactly(Map.of("calificacion", "MALA-REPORTE", "frecuencia", 2, "enviado", true),
                        Map.of("calificacion", "BUENA-REPORTE", "frecuencia", 2, "enviado", false));
    }

    @Test
    void losReportesDeActividadCuentanLasPreguntasDelRango() {
        conversar("reportero", "conv-reportero", "stock de la motosierra");
        Long maquinarias = jdbc.queryForObject("select id_carpeta from t_carpeta where nombre = 'MAQUINARIAS'", Long.class);
        // Document 1 is linked to role 1 and given an update row, so the updates report has an
        // entry in range.
        jdbc.update("insert into t_documento_roles (id_documento, id_roles) values (1, 1)");
        jdbc.update("insert into t_actualizaciones (id_documento, porcentaje, fecha, estado, observacion) values (1, '80', now(), 'CARGADO', 'sin errores')");

        assertThat((List<String>) leer(form("/dashboard-report/actualizaciones", null, "fecha1", AYER, "fecha2", MANANA),
                "$[*].documento")).contains("Catálogo de químicos");
        assertThat((List<String>) leer(form("/dashboard-report/temas", null, "fecha1", AYER, "fecha2", MANANA, "rol",
                "user"), "$[*].nombre")).contains("MAQUINARIAS");
        // The questions report takes the folder id looked up above, plus the date range.
        assertThat((List<String>) leer(form("/dashboard-report/preguntas", null, "id", maquinarias.toString(), "fecha1",
                AYER, "fecha2", MANANA), "$[*].texto_pregunta")).contains("stock de la motosierra");
        // With filas 1 the first page holds one row.
        ResponseEntity<String> pagina = form("/dashboard-report/preguntas/paginado", null, "id", maquinarias.toString(),
                "fecha1", AYER, "fecha2", MANANA, "pagina", "0", "filas", "1");
        assertThat((List<?>) leer(pagina, "$.content")).hasSize(1);
        assertThat((List<String>) leer(form("/dashboard-report/rol/usuarios", null, "fecha1", AYER, "fecha2", MANANA),
                "$[*].rol")).contains("user");
        // Only user questions exist in range, so the role total has the single entry user.
        assertThat((List<String>) leer(form("/dashboard-report/rol/total_preguntas", null, "fecha1", AYER, "fecha2",
                MANANA), "$[*].descripcion")).containsExactly("user");

        assertThat((List<?>) leer(form("/dashboard-report/preguntas", null, "id", maquinarias.toString(), "fecha1",
                "2020-01-01", "fecha2", "2020-01-02"), "$")).isEmpty();
    }

    @Test
    void losTokensSeSumanEnElRangoYSonCeroSinFilas() throws InterruptedException {
        DateTimeFormatter formato = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The range starts at a whole second later than every row stored before.
        Thread.sleep(1010 - LocalDateTime.now().getNano() / 1_000_000);
        // desde is cut to whole seconds, which after the sleep is still later than anything stored
        // earlier.
        String desde = LocalDateTime.now().format(formato);
        conversar("contador", "conv-contador", "cuanto cuesta");
        // hasta is one second ahead, so rows written within the current second still fall inside
        // after the fraction is cut.
        String hasta = LocalDateTime.now().plusSeconds(1).format(formato);

        // The 7 plus 5 tokens of the two rows that conversar stores.
        assertThat(form("/dashboard-report/conversacion/tokens", null, "fecha1", desde, "fecha2", hasta).getBody())
                .isEqualTo("12");
        // A range with no rows sums to 0, not to an empty body.
        assertThat(form("/dashboard-report/conversacion/tokens", null, "fecha1", "2020-01-01 00:00:00", "fecha2",
                "2020-01-02 00:00:00").getBody()).isEqualTo("0");
    }

    @Test
    void datosEntrenadosSonLosDocumentosEnUso() {
        jdbc.update("insert into t_documentos_entrenados (nombre, fecha, estado) values ('en uso', now(), 'A'), ('retirado', now(), 'I')");

        assertThat((List<String>) leer(form("/dashboard-report/documentos/datosEntrenados", null), "$[*].nombre"))
                .containsExactly("en uso");
    }
}
