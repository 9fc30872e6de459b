/*
 * Endpoints for training data. An uploaded file's stream is handed to
 * EntrenamientoService.saveFromExcelInformacionQuimicos, the Informacion records can be listed,
 * and a single record is updated by id. The service is field-injected, so the controller works
 * only as a Spring-managed bean.
 */
package com.ixlalix.logic.controller;

import com.ixlalix.logic.model.Informacion;
import com.ixlalix.logic.service.EntrenamientoService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("entrenamiento") // Esto define la URL base para el controlador
@CrossOrigin(origins = "*")
public class EntrenamientoController {
    private static final Logger log = LoggerFactory.getLogger(EntrenamientoController.class);

    @Autowired
    private EntrenamientoService entrenamientoService;

    @PostMapping("/upload") // Define el endpoint para esta función
    public ResponseEntity<String> uploadFile(@RequestParam("file") MultipartFile file) {
        // Any exception, including an IOException from opening the stream, is caught here and
        // answered as a plain-text 500 carrying its message. Upload errors therefore never reach
        // GlobalExceptionHandler's ApiResponse format.
        try {
            // Procesa el archivo con el servicio
            entrenamientoService.saveFromExcelInformacionQuimicos(file.getInputStream());
            return ResponseEntity.ok("Datos subidos correctamente.");
        } catch (Exception e) {
            return ResponseEntity.status(500).body("Error al subir archivo: " + e.getMessage());
        }
    }

    @PostMapping("/obtener_entrenamientos")
    public List<Informacion> obtenerEntrenamientos() {
        return entrenamientoService.obtenerEntrenamientos();
    }

    /**
     * Only form-urlencoded requests are accepted, so id must arrive as a form field or query
     * parameter; a JSON body is refused before the service is called.
     */
    @PostMapping(value = "/actualizar_entrenamientos", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public Informacion actualizarEntrenamiento(@RequestParam Long id) {
        return entrenamientoService.actualizarEntrenamiento(id);
    }
}
