/*
 * Checks, against the running application over HTTP, user creation, the listing of managed users,
 * image serving from disk and how the token's roles decide access. Each test makes its own rows
 * through the inherited helpers or the JdbcTemplate. It then asserts on status codes, on JSON
 * fields read by path and, where nothing may be written, on a direct count in the database.
 */
package com.ixlalix;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class ArranqueYSeguridadTest extends PruebaApi {

    @Test
    void crearUsuarioDevuelveElExistenteYRechazaUnRolDesconocido() {
        Map<String, Object> nuevo = crearUsuario("ana_nueva", "user");
        assertThat(nuevo.get("usuario")).isEqualTo("ana_nueva");
        assertThat(((Map<?, ?>) nuevo.get("roles")).get("descripcion")).isEqualTo("user");

        // The second call asks for admin yet gets back the first id, so creating a user that
        // exists returns it rather than making another.
        assertThat(crearUsuario("ana_nueva", "admin").get("id_usuario")).isEqualTo(nuevo.get("id_usuario"));

        // An unknown role is refused with 400 before any insert: the message names the role and
        // the count below stays zero.
        ResponseEntity<String> rolDesconocido = form("/ixlalix/crear_usuario", null, "nombre_usuario", "otro", "rol",
                "gerente");
        assertThat(rolDesconocido.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat((Integer) leer(rolDesconocido, "$.status")).isEqualTo(400);
        assertThat((String) leer(rolDesconocido, "$.message")).contains("gerente");
        assertThat(jdbc.queryForObject("select count(*) from t_usuarios where usuario = 'otro'", Long.class))
                .isZero();
    }

    @Test
    void uploadListaLosUsuariosQueGestionaUsuarioDemo() {
        Number gestor = (Number) crearUsuario("usuario_demo", "user").get("id_usuario");
        Number gestionado = (Number) crearUsuario("vendedor_gestionado", "user").get("id_usuario");
        crearUsuario("vendedor_libre", "user");
        // Only this link makes usuario_demo the gestor of vendedor_gestionado; vendedor_libre has
        // none, so it must not appear in the list.
        jdbc.update("insert into t_usuarios_gestion (id_gestor, id_gestionado) values (?, ?)", gestor.longValue(),
                gestionado.longValue());

        ResponseEntity<String> respuesta = form("/ixlalix/upload", null);

        assertThat(respuesta.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat((List<String>) leer(respuesta, "$[*].usuario")).containsExactly("vendedor_gestionado");
    }

    @Test
    void complementsSirveLasImagenesDeUrl() throws Exception {
        byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        // The handler reads files from the absolute directory /url, so the test writes there
        // first; a name with no file behind it gives 404.
        Files.createDirectories(Path.of("/url"));
        Files.write(Path.of("/url/logo-prueba.png"), png);

        ResponseEntity<byte[]> imagen = http.getForEntity("/complements/logo-prueba.png", byte[].class);
        assertThat(imagen.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(imagen.getHeaders().getContentType()).isEqualTo(MediaType.IMAGE_PNG);
        assertThat(imagen.getBody()).isEqualTo(png);

        assertThat(http.getForEntity("/complements/no-existe.png", byte[].class).getStatusCode())
                .isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void unUsuarioSinConversacionNoTieneIdentificador() {
        crearUsuario("sin_conversacion", "user");

        ResponseEntity<String> respuesta = form("/ixlalix/conversacion/identificadorUltimaConversacion",
                token("jperez"), "usuario", "sin_conversacion");

        // A user with no stored conversation gets a fixed placeholder as the identifier instead of
        // an error.
        assertThat(respuesta.getBody()).isEqualTo("{\"identificador\":\"Identificador no encontrado\"}");
    }

    @Test
    void losRolesDelTokenDecidenElAcceso() {
        // With no token the request is stopped with 401, and the body still carries a status
        // field.
        ResponseEntity<String> sinToken = form("/ixlalix/conversacion/identificadorUltimaConversacion", null,
                "usuario", "x");
        assertThat(sinToken.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat((Integer) leer(sinToken, "$.status")).isEqualTo(401);

        ResponseEntity<String> usuarioEnAdmin = enviar(HttpMethod.GET, "/ja/admin", token("jperez"), null, null);
        assertThat(usuarioEnAdmin.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat((String) leer(usuarioEnAdmin, "$.message")).isEqualTo("Forbidden");

        // Past the role check: the path has no handler, which the exception handler answers.
        assertThat((String) leer(enviar(HttpMethod.GET, "/ja/user", token("jperez"), null, null), "$.message"))
                .isEqualTo("No static resource ja/user.");

        // The rating endpoint refuses admin1 with 500 and Access Denied, unlike the 403 with
        // Forbidden that the path rule gives above.
        ResponseEntity<String> sinRolUser = form("/ixlalix/servicio/calificacion", token("admin1"), "usuario",
                "admin1", "calificacion", "BUENA", "pregunta", "p", "respuesta", "r", "respuestaEsperada", "e");
        assertThat(sinRolUser.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat((String) leer(sinRolUser, "$.message")).isEqualTo("Access Denied");
    }
}
