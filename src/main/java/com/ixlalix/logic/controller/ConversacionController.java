/*
 * POST endpoints for conversation lookup that pass their request parameters to ConversacionService
 * and return its results serialized as JSON.
 */
package com.ixlalix.logic.controller;

import com.ixlalix.logic.dto.ConversacionDetalleDTO;
import com.ixlalix.logic.service.ConversacionService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("ixlalix/conversacion")
@AllArgsConstructor
@Data
public class ConversacionController {

    private final ConversacionService conversacionService;

    @PostMapping("/ultimas3")
    public List<ConversacionDetalleDTO> obtenerUltimas3Conversaciones(@RequestParam String usuario, @RequestParam String carpeta) {
        System.out.println("Obteniendo las ultimas 3 conversaciones");
        return conversacionService.obtenerUltimas3Conversaciones(usuario, carpeta);
    }

    @PostMapping("/identificadorUltimaConversacion")
    public Map<String, String> obtenerUltimaConversacion(@RequestParam String usuario) {
        System.out.println(conversacionService.obtenerUltimaConversacion(usuario).getIdentificador());
        // A second service call supplies the value. If it returned null, getIdentificador would
        // throw NullPointerException, which the RuntimeException handler answers as a 500.
        String identificador = conversacionService.obtenerUltimaConversacion(usuario).getIdentificador();
        // Wrapping the single value in a map makes the body a JSON object such as
        // {"identificador": "abc"} instead of a bare string.
        Map<String, String> response = new HashMap<>();
        response.put("identificador", identificador);
        return response;

    }
}
