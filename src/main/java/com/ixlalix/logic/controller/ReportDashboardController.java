/*
 * Serves a reporting dashboard: each POST endpoint under /dashboard-report hands its request
 * parameters to one of five injected services and returns that service's result as the response
 * body. Some endpoints let Spring convert dates straight into Date, others take text and convert
 * it with DateTimeUtil first. The token endpoint parses into LocalDateTime instead. The controller
 * keeps no state beyond the service references fixed in the constructor, so calls don't depend on
 * order.
 */
package com.ixlalix.logic.controller;

import com.ixlalix.logic.data.CalificacionConsumo;
import com.ixlalix.logic.data.Gobernanza;
import com.ixlalix.logic.model.Calificacion;
import com.ixlalix.logic.service.ActividadService;
import com.ixlalix.logic.service.BaseService;
import com.ixlalix.logic.service.ClienteService;
import com.ixlalix.logic.service.DocumentosEntrenadosService;
import com.ixlalix.logic.service.GovernanzaService;
import com.ixlalix.utils.DateTimeUtil;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dashboard-report")
@CrossOrigin("*")
public class ReportDashboardController {

    /**
     * All five services arrive through the constructor at the end of the class, which Spring uses
     * for injection since it is the only one.
     */
    @Autowired
    private final ActividadService actividadService;
    private final GovernanzaService governanzaService;
    /**
     * Despite its name this holds a BaseService, and only obtenerTokens uses it.
     */
    private final BaseService serincoRepository;
    private final ClienteService clienteService;
    private final DocumentosEntrenadosService documentosEntrenadosService;

    @PostMapping(value = "/calificaciones", produces = "application/json")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public List<CalificacionConsumo>listadoCalificacionFrecuencia(@RequestParam Date fecha1, Date fecha2, String rol){
        
        // The last two arguments are fixed here, so a client can't change them.
        return actividadService.listadoCalificacionFrecuencia(fecha1, fecha2, rol,true,"");
        
    }

    @PostMapping("/calificaciones_malas")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public List<?> getQuestionsToQualify(
            @RequestParam Date fecha1,
            @RequestParam Date fecha2) {
        return governanzaService.obtenerCalificacionesRespuestasMalas(fecha1, fecha2);
    }


    @PostMapping(value = "/calificaciones_malas/envio", produces = "application/json")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public ResponseEntity<Calificacion> actualizarEnviadoCalificacionesMalas(@RequestParam Long id,String nueva_respuesta_esperada){
        
       return governanzaService.actualizarEnviadoCalificacionesMalas(id, nueva_respuesta_esperada);
    }


    @PostMapping("/actualizaciones")
    public List<?> getActualizacionesDocumentos(@RequestParam String fecha1, @RequestParam String fecha2) {
        Date fechaInicial = DateTimeUtil.StringToDate(fecha1);
        Date fechaFin = DateTimeUtil.StringToDate(fecha2);
        return actividadService.listadoActualizaciones(fechaInicial, fechaFin);
    }


    @PostMapping(value = "/gobernanza", produces = "application/json")
    @CrossOrigin(origins = "*", allowedHeaders = "*")
    public List<Gobernanza> obtenerGovernanza(@RequestParam Date fecha1, Date fecha2, String rol) {
        return actividadService.obtenerGovernanza(fecha1, fecha2, rol);
    }

    @PostMapping("/temas")
    public List<?> getTemas(@RequestParam String fecha1, @RequestParam String fecha2, @RequestParam String rol) {
        Date fechaInicial = DateTimeUtil.StringToDate(fecha1);
        Date fechaFin = DateTimeUtil.StringToDate(fecha2);
        return actividadService.buscarActividad4Fecha(fechaInicial, fechaFin, rol);
    }

    @PostMapping("/preguntas")
    public List<?> getTematicasConsultadas(@RequestParam Long id, @RequestParam String fecha1,
            @RequestParam String fecha2) {
        Date fechaInicial = DateTimeUtil.StringToDate(fecha1);
        Date fechaFin = DateTimeUtil.StringToDate(fecha2);
        return actividadService.listadoActividadCarpetas(id, fechaInicial, fechaFin);
    }

    @PostMapping(value = "/preguntas/paginado", consumes = "application/x-www-form-urlencoded")
    public Page<?> getTematicasConsultadaspaginado(@RequestParam Long id, String fecha1,
            String fecha2, int pagina, int filas) {
        Date fechaInicial = DateTimeUtil.StringToDate(fecha1);
        Date fechaFin = DateTimeUtil.StringToDate(fecha2);
        System.out.println(
                actividadService.listadoActividadCarpetasPaginado(1L, fechaInicial, fechaFin, pagina,
                        filas));
        // Returns a Page, so besides the rows the response carries paging data such as the total
        // count.
        return actividadService.listadoActividadCarpetasPaginado(id, fechaInicial, fechaFin, pagina, filas);
    }

    @PostMapping("/rol/usuarios")
    public List<?> peopleUsingLhia(@RequestParam String fecha1, @RequestParam String fecha2) {
        Date fechaInicial = DateTimeUtil.StringToDate(fecha1);
        Date fechaFin = DateTimeUtil.StringToDate(fecha2);
        return actividadService.listadoUsuarios(fechaInicial, fechaFin);
    }

    @PostMapping("/rol/total_preguntas")
    public List<?> uso4rolLhia(@RequestParam String fecha1, @RequestParam String fecha2) {
        Date fechaInicial = DateTimeUtil.StringToDate(fecha1);
        Date fechaFin = DateTimeUtil.StringToDate(fecha2);
        return actividadService.obtenerNumeroPreguntasRol(fechaInicial, fechaFin);
    }


    @PostMapping(value = "/conversacion/tokens", produces = "application/json")
    public int obtenerTokens(@RequestParam String fecha1, String fecha2) {

        System.out.println("fecha1: " + fecha1 + " fecha2: " + fecha2);
        return serincoRepository.obtenerTokens(
                DateTimeUtil.parseStringToLocalDateTime(fecha1),
                DateTimeUtil.parseStringToLocalDateTime(fecha2));
    }

    @PostMapping(value = "/documentos/datosEntrenados", produces = "application/json")
    public List<?> datosEntrenados() {
        return documentosEntrenadosService.getDocumentosEntrenados();
    }

    @PostMapping(value = "/empleadosIxlalix", produces = "application/json")
    public List<?> consultarUsuarios() {
        return clienteService.consultarUsuarios();
    }

    public ReportDashboardController(
            final ActividadService actividadService,
            final GovernanzaService governanzaService,
            final BaseService serincoRepository,
            final ClienteService clienteService,
            final DocumentosEntrenadosService documentosEntrenadosService) {
        this.actividadService = actividadService;
        this.governanzaService = governanzaService;
        this.serincoRepository = serincoRepository;
        this.clienteService = clienteService;
        this.documentosEntrenadosService = documentosEntrenadosService;
    }

}
