/*
 * Exercises device registration over HTTP. validar records an unknown device as inactive and
 * answers 0 until aceptar activates it; after that it answers the row's id. The helpers fix the
 * device name and imei. Each test checks both the responses and the t_dispositivos rows directly,
 * covering the toggle, the listings and the access report by creation date.
 */
package com.ixlalix;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class DispositivoTest extends PruebaApi {

    private ResponseEntity<String> validar(String identificador, String usuario) {
        // Sent without a token, so the request comes from no signed-in account.
        return validar(identificador, usuario, null);
    }

    private ResponseEntity<String> validar(String identificador, String usuario, String token) {
        // The imei and the Pixel 7 name are fixed, so tests vary only the identifier and the user,
        // which lands in descripcion.
        return form("/dispositivo/validar", token, "identificador", identificador, "imei", "359000", "device",
                "Pixel 7", "usuario", usuario);
    }

    private ResponseEntity<String> aceptar(String identificador, String usuario) {
        // Sends a different device name than validar and, as validar does, puts the user name in
        // descripcion.
        return json("/dispositivo/aceptar", null,
                Map.of("identificador", identificador, "dispositivo", "Galaxy A54", "descripcion", usuario));
    }

    @Test
    void unDispositivoNuevoEsperaAceptacionYLuegoEntra() {
        assertThat(validar("disp-nuevo", "carlos").getBody()).isEqualTo("0");
        assertThat(jdbc.queryForMap("select dispositivo, descripcion, activo from t_dispositivos where identificador = 'disp-nuevo'"))
                .containsEntry("dispositivo", "Pixel 7").containsEntry("descripcion", "carlos")
                .containsEntry("activo", false);
        // Asking again before acceptance still answers 0, because the device stays pending.
        assertThat(validar("disp-nuevo", "carlos").getBody()).isEqualTo("0");

        // Accepting a pending device succeeds; after that validar returns its id as text instead
        // of 0.
        assertThat(aceptar("disp-nuevo", "carlos").getBody()).isEqualTo("Dispositivo guardado satisfactoriamente");
        Long id = jdbc.queryForObject("select id from t_dispositivos where identificador = 'disp-nuevo'", Long.class);
        assertThat(validar("disp-nuevo", "carlos").getBody()).isEqualTo(id.toString());

        // The testIxlalix account with its own token is answered 1, and no row is written for it.
        assertThat(validar("cualquiera", "testIxlalix", token("testIxlalix")).getBody()).isEqualTo("1");
        assertThat(jdbc.queryForObject("select count(*) from t_dispositivos where identificador = 'cualquiera'",
                Long.class)).isZero();
        // Only the signed-in account passes unrestricted, not a request that names it.
        assertThat(validar("ajeno-1", "testIxlalix").getBody()).isEqualTo("0");
        // A token of another account does not help either; both attempts are stored as inactive
        // rows, hence the count of two.
        assertThat(validar("ajeno-2", "testIxlalix", token("jperez")).getBody()).isEqualTo("0");
        assertThat(jdbc.queryForObject("select count(*) from t_dispositivos where identificador like 'ajeno-%' "
                + "and not activo", Long.class)).isEqualTo(2);
    }

    @Test
    void aceptarDosVecesElMismoDispositivoEsUnConflicto() {
        // Accepting a device never seen creates it active, with a creation time and a fixed
        // modified_by value.
        assertThat(aceptar("disp-doble", "lucia").getStatusCode()).isEqualTo(HttpStatus.OK);
        Map<String, Object> guardado = jdbc.queryForMap("select * from t_dispositivos where identificador = 'disp-doble'");
        assertThat(guardado.get("activo")).isEqualTo(true);
        assertThat(guardado.get("created_at")).isNotNull();
        assertThat(guardado.get("modified_by")).isEqualTo("NombreDelUsuarioActual");

        // Accepting it again while it is active is refused with 409, the body naming the
        // identifier and its active state.
        ResponseEntity<String> otraVez = aceptar("disp-doble", "lucia");
        assertThat(otraVez.getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
        assertThat(otraVez.getBody()).contains("disp-doble").contains("activo");
    }

    @Test
    void activacionCambiaElEstadoYUnIdentificadorDesconocidoEs404() {
        aceptar("disp-switch", "pablo");

        // Each PUT flips activo: the device starts active after aceptar, so the first call turns
        // it off and the second turns it on again.
        ResponseEntity<String> apagado = enviar(HttpMethod.PUT, "/dispositivo/activacionDispositivo/disp-switch", null,
                null, null);
        assertThat((Boolean) leer(apagado, "$.activo")).isFalse();
        assertThat((Boolean) leer(enviar(HttpMethod.PUT, "/dispositivo/activacionDispositivo/disp-switch", null, null,
                null), "$.activo")).isTrue();

        // An unknown identifier gives 404 with the status in the body.
        ResponseEntity<String> desconocido = enviar(HttpMethod.PUT, "/dispositivo/activacionDispositivo/no-existe",
                null, null, null);
        assertThat(desconocido.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat((Integer) leer(desconocido, "$.status")).isEqualTo(404);
    }

    @Test
    void losListadosFiltranPorEstadoYUsuario() {
        aceptar("lista-activo", "rosa_lista");
        validar("lista-pendiente", "rosa_lista");
        String token = token("jperez");

        // This listing also returns pending devices, with the one validated last coming first.
        List<String> todos = leer(form("/dispositivo/dispositivosActivos", null, "page", "0", "size", "100"),
                "$.content[*].identificador");
        assertThat(todos.get(0)).isEqualTo("lista-pendiente");
        assertThat(todos).contains("lista-activo");

        // estado filters by the activo flag, false here.
        List<String> inactivos = leer(form("/dispositivo/estado", token, "page", "0", "size", "100", "activo",
                "false"), "$.content[*].identificador");
        assertThat(inactivos).contains("lista-pendiente").doesNotContain("lista-activo");

        // buscarUser matches on the user given at validation or acceptance, whatever the device's
        // state.
        List<String> deRosa = leer(form("/dispositivo/buscarUser", token, "usuario", "rosa_lista"),
                "$[*].identificador");
        assertThat(deRosa).containsExactlyInAnyOrder("lista-activo", "lista-pendiente");
    }

    @Test
    void accesosListaLosActivosCreadosEnElRango() {
        DateTimeFormatter formato = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The range opens five minutes before the devices are made and closes five minutes after,
        // in the same pattern that parseStringToLocalDateTime reads.
        String desde = LocalDateTime.now().minusMinutes(5).format(formato);
        aceptar("acceso-activo", "mario");
        validar("acceso-pendiente", "mario");
        String hasta = LocalDateTime.now().plusMinutes(5).format(formato);

        ResponseEntity<String> accesos = form("/dispositivo/accesosDispositivos", null, "fecha1", desde, "fecha2",
                hasta, "page", "0", "size", "100");
        // The report flattens each device's fields under dispositivo-prefixed names; only the
        // accepted device appears, not the pending one.
        List<Map<String, Object>> filas = leer(accesos, "$.content[?(@.dispositivoIdentificador == 'acceso-activo')]");
        assertThat(filas).hasSize(1);
        assertThat(filas.get(0)).containsEntry("dispositivoModifiedBy", "NombreDelUsuarioActual")
                .containsEntry("dispositivoDescripcion", "mario").containsEntry("dispositivoActivo", true);
        assertThat(filas.get(0).get("createdAt")).isNotNull();
        assertThat(filas.get(0).get("dispositivoUpdatedAt")).isNotNull();
        assertThat((List<String>) leer(accesos, "$.content[*].dispositivoIdentificador"))
                .doesNotContain("acceso-pendiente");

        // A range years back holds none of the rows, so the page is empty.
        assertThat((List<?>) leer(form("/dispositivo/accesosDispositivos", null, "fecha1", "2020-01-01 00:00:00",
                "fecha2", "2020-12-31 23:59:59", "page", "0", "size", "100"), "$.content")).isEmpty();
    }
}
