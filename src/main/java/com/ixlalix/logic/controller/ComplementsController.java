package com.ixlalix.logic.controller;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("complements")
public class ComplementsController {

    private static final String BASE_DIR = "/url";

    @GetMapping("/{nombreImagen}")
    public ResponseEntity<Resource> getImage(@PathVariable String nombreImagen) throws IOException {
        // Construir la ruta completa a la imagen
        Path imagePath = Paths.get(BASE_DIR).resolve(nombreImagen).normalize();
        // No permitir rutas fuera del directorio base
        if (!imagePath.startsWith(Paths.get(BASE_DIR))) {
            return ResponseEntity.notFound().build();
        }
        Resource resource = new UrlResource(imagePath.toUri());

        // Verificar que el archivo existe y se puede leer
        if (resource.exists() && resource.isReadable()) {
            HttpHeaders headers = new HttpHeaders();

            // Determinar el tipo de contenido basado en la extensión del archivo
            String[] filenameParts = nombreImagen.split("\\.");
            if (filenameParts.length > 1) {
                String fileExtension = filenameParts[filenameParts.length - 1].toLowerCase();
                Map<String, MediaType> extensionToMediaType = new HashMap<>();
                extensionToMediaType.put("jpg", MediaType.IMAGE_JPEG);
                extensionToMediaType.put("jpeg", MediaType.IMAGE_JPEG);
                extensionToMediaType.put("png", MediaType.IMAGE_PNG);
                extensionToMediaType.put("gif", MediaType.IMAGE_GIF);

                MediaType mediaType = extensionToMediaType.getOrDefault(fileExtension, MediaType.APPLICATION_OCTET_STREAM);
                headers.setContentType(mediaType);
            } else {
                headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
            }

            return ResponseEntity.ok()
                    .headers(headers)  // Asegurarse de aplicar los encabezados
                    .body(resource);
        } else {
            // Si el archivo no se encuentra, devolver un 404 Not Found
            return ResponseEntity.notFound().build();
        }
    }
}
