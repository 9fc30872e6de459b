/*
 * Device endpoints for validating a device for a user, paging active devices and access records,
 * switching a device's activation, accepting a device, and listing devices by user or state. Each
 * handler delegates to the service layer. /aceptar and /estado call the DispositivoServiceImpl
 * bean directly, while the rest go through the DispositivoService interface. Service exceptions
 * propagate to GlobalExceptionHandler, except the IllegalArgumentException from /aceptar, which
 * becomes a 409.
 */
package com.ixlalix.logic.controller;

import com.ixlalix.logic.data.TDispositivos;
import com.ixlalix.logic.dto.DispositivoDTO;
import com.ixlalix.logic.model.ViewAccesosDispositivos;
import com.ixlalix.logic.service.DispositivoService;
import com.ixlalix.logic.service.impl.DispositivoServiceImpl;
import com.ixlalix.utils.DateTimeUtil;

import java.security.Principal;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("dispositivo")
@CrossOrigin("*")
@AllArgsConstructor
public class DispositivoController {

    private static final Logger log = LoggerFactory.getLogger(DispositivoController.class);
    private final DispositivoService dispositivoService;
    private final DispositivoServiceImpl dispositivoServiceImp;

    @PostMapping("/validar")
    public Long validarDispositivo(@RequestParam String identificador, @RequestParam String imei,
            @RequestParam String device, @RequestParam String usuario, Principal principal) {
        // Logs all four caller-supplied values, including the IMEI, before any check is made.
        log.info("Informacion entrante del dispositivo {}, {}, {}, {}", identificador, imei, device, usuario);
        // The unrestricted user is the signed-in one; the usuario parameter is only what the caller claims.
        if (principal != null && "testIxlalix".equalsIgnoreCase(principal.getName())) {
            log.info("El usuario {} tiene acceso sin restricciones, sin importar el dispositivo", usuario);
            // For this principal the service is skipped entirely, so this method neither consults
            // nor stores any device record.
            return 1L;
        }
        // Every other caller, including an unauthenticated request where principal is null, gets
        // whatever Long the service computes from the four values.
        return dispositivoService.validarDispositivo(imei, device, identificador, usuario);
    }

    @PostMapping("/dispositivosActivos")
    public Page<TDispositivos> listadodeDispositivosactivos(@RequestParam int page, @RequestParam int size) {

        return dispositivoService.listadodeDispositivosactivos(page, size);
    }

    @PostMapping("/accesosDispositivos")
    public Page<ViewAccesosDispositivos> listadodeAccesos(@RequestParam String fecha1, @RequestParam String fecha2, @RequestParam int page, @RequestParam int size) {

        // Both bounds are parsed by DateTimeUtil before the service sees them, so the accepted
        // date format is whatever that utility expects.
        LocalDateTime fechaInicial = DateTimeUtil.parseStringToLocalDateTime(fecha1);
        LocalDateTime fechaFin = DateTimeUtil.parseStringToLocalDateTime(fecha2);
        return dispositivoService.listadodeAccesos(fechaInicial, fechaFin, page, size);
    }

    @PutMapping(value = "/activacionDispositivo/{identificador}")
    public ResponseEntity<TDispositivos> ActivoDesactivo(@PathVariable String identificador) {
        // The path identifier alone selects the device, and the entity the service returns is sent
        // back with 200.
        TDispositivos dispositivos = dispositivoService.activoDesactivo(identificador);
        return ResponseEntity.ok(dispositivos);
    }

    @PostMapping("/aceptar")
    public ResponseEntity<String> aceptarDispositivo(@RequestBody DispositivoDTO dispositivo) {
        log.info("aceptar {}", dispositivo);
        // Only IllegalArgumentException becomes a 409 whose body is the exception message; any
        // other exception leaves this method for GlobalExceptionHandler.
        try {
            dispositivoServiceImp.aceptarAcceso(dispositivo);
            return ResponseEntity.ok("Dispositivo guardado satisfactoriamente");
        } catch (IllegalArgumentException e) {
            // Capturamos el mensaje de la excepción y lo devolvemos en la respuesta con status 409 Conflict
            return ResponseEntity.status(HttpStatus.CONFLICT).body(e.getMessage());
        }
    }

    /**
     * activo is required by default, so a request without it is rejected before the service is
     * reached; its true or false value is passed on to select devices in that state.
     */
    @PostMapping("/estado")
    public Page<TDispositivos> obtenerDispositivosPorEstado(@RequestParam int page, @RequestParam int size, @RequestParam Boolean activo) {
        return dispositivoServiceImp.obtenerDispositivosPorEstado(page, size, activo);
    }

    @PostMapping("/buscarUser")
    public ResponseEntity<?> getByUsuario(@RequestParam String usuario){
        List<TDispositivos> dispositivos = dispositivoService.findByUsuario(usuario);
        // An empty list is still answered with 200.
        return new ResponseEntity <>(dispositivos, HttpStatus.OK);
    }
}
