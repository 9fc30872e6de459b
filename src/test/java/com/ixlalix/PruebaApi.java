package com.ixlalix;

import com.jayway.jsonpath.JsonPath;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * The started application on PostgreSQL and the stand-ins of stubs/, called over HTTP as the app
 * and the dashboard call it.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class PruebaApi {

    @Autowired
    protected TestRestTemplate http;

    @Autowired
    protected JdbcTemplate jdbc;

    /** A token of the sign-in stand-in for that user (its password is its name). */
    protected static String token(String usuario) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("grant_type", "password");
        form.add("client_id", "ixlalix-backend");
        form.add("username", usuario);
        form.add("password", usuario);
        String body = new RestTemplate().postForObject(
                "http://localhost:8180/realms/ixlalix/protocol/openid-connect/token", form, String.class);
        return JsonPath.read(body, "$.access_token");
    }

    /** A form POST; token may be null. pares: name, value, name, value... */
    protected ResponseEntity<String> form(String url, String token, String... pares) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < pares.length; i += 2) {
            form.add(pares[i], pares[i + 1]);
        }
        return enviar(HttpMethod.POST, url, token, MediaType.APPLICATION_FORM_URLENCODED, form);
    }

    protected ResponseEntity<String> json(String url, String token, Object cuerpo) {
        return enviar(HttpMethod.POST, url, token, MediaType.APPLICATION_JSON, cuerpo);
    }

    protected ResponseEntity<String> enviar(HttpMethod metodo, String url, String token, MediaType tipo,
            Object cuerpo) {
        HttpHeaders headers = new HttpHeaders();
        if (tipo != null) {
            headers.setContentType(tipo);
        }
        if (token != null) {
            headers.setBearerAuth(token);
        }
        return http.exchange(url, metodo, new HttpEntity<>(cuerpo, headers), String.class);
    }

    protected static <T> T leer(ResponseEntity<String> respuesta, String ruta) {
        return JsonPath.read(respuesta.getBody(), ruta);
    }

    /** Creates the user through the app, as the sign-up of the mobile app does. */
    protected Map<String, Object> crearUsuario(String nombre, String rol) {
        return JsonPath.read(form("/ixlalix/crear_usuario", null, "nombre_usuario", nombre, "rol", rol).getBody(), "$");
    }
}
