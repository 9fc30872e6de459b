/*
 * Question-answering and maintenance endpoints under ixlalix. The five question endpoints read a
 * ClienteConsumo JSON body, pass selected fields to BaseService or ClienteService, and wrap the
 * returned text in a RespuestaRobot. These endpoints and the rating endpoint require role user.
 * The remaining endpoints create users, trigger embedding generation, token counting and a global
 * Milvus rebuild, and list managed users for a fixed name.
 */
package com.ixlalix.logic.controller;

import com.ixlalix.logic.data.ClienteConsumo;
import com.ixlalix.logic.data.RespuestaRobot;
import com.ixlalix.logic.model.Usuarios;
import com.ixlalix.logic.repository.DocumentoDAO;
import com.ixlalix.logic.repository.SeccionDocumentoDAO;
import com.ixlalix.logic.repository.UsuarioGestionDAO;
import com.ixlalix.logic.service.AuthenticationService;
import com.ixlalix.logic.service.BaseService;
import com.ixlalix.logic.service.ClienteService;
import com.ixlalix.logic.service.GovernanzaService;
import com.ixlalix.logic.service.MilvusService;
import com.ixlalix.logic.service.SeccionDocumentoService;
import com.ixlalix.logic.service.TestService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("ixlalix")
public class ProductController {

	private static final Logger log = LoggerFactory.getLogger(ProductController.class);

	@Autowired
	private BaseService ixlalixRepository;
	@Autowired
	private SeccionDocumentoService seccionDocumentoService;
	@Autowired
	private GovernanzaService governanzaService;
	@Autowired
	private TestService testService;
        
        @Autowired
        private ClienteService clienteService;

    @Autowired
    private AuthenticationService authenticationService;
    
    @Autowired
    private SeccionDocumentoDAO seccionDocumentoDAO;

    @Autowired
    private DocumentoDAO documentoDAO;
    
    @Autowired
    private UsuarioGestionDAO usuarioGestionDAO;

    
    @Autowired
    private MilvusService milvusService;


	/**
	 * Spring Security checks hasRole('user') against the authority ROLE_user, under its default
	 * prefix, before the body runs. The ResponseEntity built by GovernanzaService is returned
	 * unchanged.
	 */
	@PostMapping(value = "/servicio/calificacion", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
	@CrossOrigin(origins = "*", allowedHeaders = "*")
	@PreAuthorize("hasRole('user')")
	public ResponseEntity<?> guardarCalificacion(@RequestParam String usuario, @RequestParam String calificacion,
			@RequestParam String pregunta, @RequestParam String respuesta, @RequestParam String respuestaEsperada) {
		return governanzaService.guardarCalificacion(usuario, calificacion, pregunta, respuesta, respuestaEsperada);
	}

        @PostMapping(value = "/questionV3", consumes = "application/json; charset=UTF-8")
	@CrossOrigin
	@PreAuthorize("hasRole('user')")
	public RespuestaRobot getProductMilvus(@RequestBody ClienteConsumo cliente) throws Exception {
            log.info("request {}",cliente);
            RespuestaRobot robot = new RespuestaRobot();
		// Only this endpoint uses tipo, which preguntaMilvus receives together with the question,
		// the user and the identificador.
		String answer = ixlalixRepository.preguntaMilvus(cliente.getQuestion(), cliente.getTipo(), cliente.getUsuario(),
				cliente.getIdentificador());
		robot.setRespuesta(answer);
		System.out.println("response");
		return robot;
	}

        @PostMapping(value = "/questionCliente", consumes = "application/json; charset=UTF-8")
        @CrossOrigin
        @PreAuthorize("hasRole('user')")
        public RespuestaRobot getProductCLiente(@RequestBody ClienteConsumo cliente) throws Exception {
            RespuestaRobot robot = new RespuestaRobot();
            // questionCliente and questionPedido differ only in the ClienteService method they
            // call, and both ignore descripcion in the body.
            String answer = clienteService.preguntaCliente(cliente.getQuestion(), cliente.getUsuario(),
                            cliente.getIdentificador());
            robot.setRespuesta(answer);
            System.out.println("response");
            return robot;
        }

        @PostMapping(value = "/questionPedido", consumes = "application/json; charset=UTF-8")
        @CrossOrigin
        @PreAuthorize("hasRole('user')")
        public RespuestaRobot getProductPedido(@RequestBody ClienteConsumo cliente) throws Exception {
            RespuestaRobot robot = new RespuestaRobot();
            String answer = clienteService.preguntaClientePedido(cliente.getQuestion(), cliente.getUsuario(),
                            cliente.getIdentificador());
            robot.setRespuesta(answer);
            System.out.println("response");
            return robot;
        }

        @PostMapping(value = "/questionDirMaquinaria", consumes = "application/json; charset=UTF-8")
        @CrossOrigin
        @PreAuthorize("hasRole('user')")
        public RespuestaRobot getDireccionMaquinaria(@RequestBody ClienteConsumo cliente) throws Exception {
            RespuestaRobot robot = new RespuestaRobot();
            // The two direction endpoints are the only ones that forward descripcion. This one
            // calls the maquinaria variant and the next one calls the quimicos variant.
            String answer = clienteService.preguntaDireccionesMaquinarias(cliente.getQuestion(), cliente.getUsuario(),
                            cliente.getIdentificador(), cliente.getDescripcion());
            robot.setRespuesta(answer);
            System.out.println("response");
            return robot;
        }

        @PostMapping(value = "/questionDirAgricola", consumes = "application/json; charset=UTF-8")
        @CrossOrigin
        @PreAuthorize("hasRole('user')")
        public RespuestaRobot getDireccionAgricola(@RequestBody ClienteConsumo cliente) throws Exception {
            RespuestaRobot robot = new RespuestaRobot();
            String answer = clienteService.preguntaDireccionesQuimicos(cliente.getQuestion(), cliente.getUsuario(),
                            cliente.getIdentificador(), cliente.getDescripcion());
            robot.setRespuesta(answer);
            System.out.println("response");
            return robot;
        }

	/**
	 * Metodo para la creacion de usuarios y roles
	 */

	@PostMapping(value = "/crear_usuario", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
	@CrossOrigin
	public Usuarios crearUsuario(@RequestParam String nombre_usuario, String rol) throws Exception {
		return authenticationService.crearUsuario(nombre_usuario, rol);
	}

	@GetMapping("/generaEmb")
	@CrossOrigin
	public void generaEmb() {
		// The empty 200 response follows the return of generateEmbeddingsForSections; an exception
		// from that call is answered by GlobalExceptionHandler instead.
		seccionDocumentoService.generateEmbeddingsForSections();
	}

	@GetMapping("/generaNumTokens")
	@CrossOrigin
	public void generaNumTokens() {
		// Same pattern as generaEmb: a GET with side effects whose only result is the status code.
		ixlalixRepository.generateNumTokens();
	}

    private final String carpetaTxts = "/home/demo/datos/maquinaria_articulos.json";

        


    @PostMapping("/upload")
    public List<Usuarios> obtenerUsuariosGestionados() {
        // The caller cannot choose whose users are listed, because the name is fixed to
        // usuario_demo and no request data is read.
        return usuarioGestionDAO.obtenerUsuariosGestionadosPorNombre("usuario_demo");
        
    }

    @PostMapping("/pedidos")
    public void subirPedidos() {
        // The POST returns an empty 200 once resetAndRebuildGlobal returns; any exception it
        // throws goes to GlobalExceptionHandler.
        milvusService.resetAndRebuildGlobal();
    }
}
