/*
 * Answers chat questions from sales staff in four topics, each kept in its own history folder:
 * client portfolio (CARTERA), orders (PEDIDOS), and two fixed address lists. Each public pregunta
 * method loads the user and hands off to a chat method. The chat method puts a freshly built
 * system prompt first, replays that folder's stored rows for the conversation identifier, and adds
 * a context message only when no rows exist yet. It then appends the question, posts everything to
 * a chat-completions endpoint, and stores a non-empty answer as three rows plus an activity entry.
 * Portfolio context comes from the backend REST API, with two parallel lookups per client on a
 * shared thread pool.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.logic.data.CarteraCliente;
import com.ixlalix.logic.data.ClienteVendedor;
import com.ixlalix.logic.data.ConversacionUsuario;
import com.ixlalix.logic.data.CupoCliente;
import com.ixlalix.logic.data.Empleado;
import com.ixlalix.logic.data.ResultadoCartera;
import com.ixlalix.logic.data.TotalesCartera;
import com.ixlalix.logic.model.ConversacionDetalle;
import com.ixlalix.logic.model.Usuarios;
import com.ixlalix.logic.repository.ConversacionDetalleDAO;
import com.ixlalix.logic.repository.UsuarioGestionDAO;
import com.ixlalix.logic.repository.UsuariosDAO;
import com.ixlalix.logic.service.BaseService;
import com.ixlalix.logic.service.ClienteService;
import com.ixlalix.logic.service.ConversacionService;
import com.ixlalix.logic.service.MilvusService;
import com.ixlalix.utils.UtilLhia;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.Encoding;
import com.knuddels.jtokkit.api.EncodingRegistry;
import com.knuddels.jtokkit.api.ModelType;

import java.math.BigDecimal;
import java.net.URI;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Spring singleton, so the RestTemplate, thread pool and token encoding below are shared by every
 * concurrent request. Backend calls authenticate with a token from BaseService, and model calls
 * with the configured API key.
 */
@Service
public class ClienteServiceImp implements ClienteService {
    
    private static final Logger log = LoggerFactory.getLogger(ClienteServiceImp.class);

    /**
     * Sent as the Bearer token on both model calls; backend calls use BaseService's token instead.
     */
    @Value("${openai.apiKey}")
	private String apiKey;

    /**
     * Endpoint posted to by both respondePreguntas methods; its response must carry
     * choices[0].message.content for the parsing there to succeed.
     */
    @Value("${openai.urlAnswer2}")
	private String urlAnswer2;

    @Value("${openai.modelAnswer4}")
	private String modelAnswer4;

    /**
     * Base of every backend call here. Paths such as /api/Empleado are joined by plain string
     * concatenation, so a trailing slash in the property would produce a double slash.
     */
    @Value("${empresa.url.backend}")
	private String backendUrl;

	/**
	 * Its obtenerToken is called each time a backend header set is built, so the token is
	 * requested once per HTTP call, never cached in this class.
	 */
	@Autowired
	private BaseService baseService;

    /**
     * Supplies the latest conversation to the pregunta methods, and stores the rows and activity
     * entries after each answered question.
     */
    @Autowired
	private ConversacionService conversacionService;

    @Autowired
	private UsuariosDAO usuariosDAO;
	
	/**
	 * Source of replayed history. Rows are read by folder name and conversation identifier, so the
	 * same identifier used in two folders keeps two separate histories.
	 */
	@Autowired
	private ConversacionDetalleDAO conversacionDetalleDAO;

    /**
     * Supplies the order context text for PEDIDOS; its result is concatenated into the first-turn
     * message exactly as returned.
     */
    @Autowired
    private MilvusService milvusService;

    /**
     * Lists the users managed by a given user. Their portfolio or order context is appended after
     * the user's own on the first turn of CARTERA and PEDIDOS.
     */
    @Autowired
    private  UsuarioGestionDAO usuarioGestionDAO;

    /**
     * Shared by request threads and pool workers alike; RestTemplate can be used concurrently once
     * built. consultarUsuario and consultarUsuarios create their own instance instead of using
     * this one.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    /**
     * Provides the Ecuador-time dates used in prompts and for overdue checks, and the two-decimal
     * formatting applied to every amount written into context text.
     */
    UtilLhia util = new UtilLhia();

    /**
     * Fixed pool of 50 threads shared by all portfolio questions. Each client in
     * obtenerInformacionClientes submits two tasks, so a vendor with 40 clients submits 80 tasks,
     * of which at most 50 run at once. Concurrent questions compete for the same threads.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(50);

	private EncodingRegistry registry = Encodings.newLazyEncodingRegistry();
    /**
     * Used only to fill the token counts stored by guardarConversaciones. Nothing in this class
     * trims or limits messages by these counts.
     */
    private Encoding encoding = registry.getEncodingForModel(ModelType.GPT_4);


    /**
     * Chooses the conversation identifier for the CARTERA chat. When the two identifiers match
     * they hold the same value, so both branches pass a string equal to identificador_nuevo.
     * History and storage are therefore always keyed by the caller's identifier; the lookup of the
     * last conversation only decides which variable is passed.
     */
    @Override
    public String preguntaCliente(String question, String usuario, String identificador_nuevo) throws Exception {

        String respuestaRobot="";
        // The loaded entity is passed down both for the employee-name lookup and as the owner of
        // the stored rows.
        Usuarios usuario_ingresado = usuariosDAO.findByUsuario(usuario).get();
        String identificador_antiguo = conversacionService.obtenerUltimaConversacion(usuario_ingresado.getUsuario()).getIdentificador();        
        
        if(identificador_nuevo.equals(identificador_antiguo)){
            respuestaRobot = chatCliente(question, identificador_antiguo , usuario_ingresado);
            return respuestaRobot;
        }else{
            respuestaRobot = chatCliente(question, identificador_nuevo , usuario_ingresado);
            return respuestaRobot;
        }
    }

    /**
     * Same routing as preguntaCliente, feeding chatClientePedido and so the PEDIDOS folder.
     */
    @Override
    public String preguntaClientePedido(String question, String usuario, String identificador_nuevo) throws Exception {

        String respuestaRobot="";
        Usuarios usuario_ingresado = usuariosDAO.findByUsuario(usuario).get();
        String identificador_antiguo = conversacionService.obtenerUltimaConversacion(usuario_ingresado.getUsuario()).getIdentificador();        
        
        if(identificador_nuevo.equals(identificador_antiguo)){
            respuestaRobot = chatClientePedido(question, identificador_antiguo , usuario_ingresado);
            return respuestaRobot;
        }else{
            respuestaRobot = chatClientePedido(question, identificador_nuevo , usuario_ingresado);
            return respuestaRobot;
        }
    }

    /**
     * Same routing as preguntaCliente for the machinery address list. coordenadas is passed
     * through untouched and only ends up inside the system prompt text.
     */
    @Override
    public String preguntaDireccionesMaquinarias(String question, String usuario, String identificador_nuevo , String coordenadas) throws Exception {

        String respuestaRobot="";
        Usuarios usuario_ingresado = usuariosDAO.findByUsuario(usuario).get();
        String identificador_antiguo = conversacionService.obtenerUltimaConversacion(usuario_ingresado.getUsuario()).getIdentificador();        
        
        if(identificador_nuevo.equals(identificador_antiguo)){
            respuestaRobot = chatDireccionesMaquinarias(question, identificador_antiguo , usuario_ingresado , coordenadas);
            return respuestaRobot;
        }else{
            respuestaRobot = chatDireccionesMaquinarias(question, identificador_nuevo , usuario_ingresado , coordenadas);
            return respuestaRobot;
        }
    }

    /**
     * Same routing as preguntaCliente for the agrochemical address list, with coordenadas passed
     * through into the system prompt.
     */
    @Override
    public String preguntaDireccionesQuimicos(String question, String usuario, String identificador_nuevo , String coordenadas) throws Exception {

        String respuestaRobot="";
        Usuarios usuario_ingresado = usuariosDAO.findByUsuario(usuario).get();
        String identificador_antiguo = conversacionService.obtenerUltimaConversacion(usuario_ingresado.getUsuario()).getIdentificador();        
        
        if(identificador_nuevo.equals(identificador_antiguo)){
            respuestaRobot = chatDireccionesQuimicos(question, identificador_antiguo , usuario_ingresado , coordenadas);
            return respuestaRobot;
        }else{
            respuestaRobot = chatDireccionesQuimicos(question, identificador_nuevo , usuario_ingresado , coordenadas);
            return respuestaRobot;
        }
    }
    
    /**
     * Runs one CARTERA turn. The message list is built in this order: system prompt, stored
     * history in id order, portfolio context on a first turn only, then the new question. Results
     * are persisted only when the model returns text, and that same string is returned to the
     * caller.
     */
    public String chatCliente(String question , String identificador , Usuarios usuario) throws Exception {

        List<ConversacionUsuario> conversacionUsuario = new ArrayList<>();
        // One GET of the whole employee list per question, and its HTTP errors propagate out of
        // this method. A user absent from that list gets whatever the empty Empleado's name getter
        // returns embedded in the prompt.
        String apellidosNombresEmpleado = consultarUsuario(usuario.getUsuario()).getApellidosNombresEmpleado();

        // Rebuilt on every turn with today's Ecuador date, so a resumed conversation sees the
        // current date even though its portfolio context was fetched on the first turn. The
        // numbered rules are instructions to the model only; no code checks the answer against
        // them.
        String System_prompt="Actua como un asistente llamada Felizia de la empresa Campoalto de Ecuador para un agente de ventas donde tu usuario se llama "+apellidosNombresEmpleado+" "
                            +"tus actividades son centradas en entregar informacion sobre sus clientes, como puede ser carteras, pedidos, cupos, segun la informacion que se proporcione en el contexto: "
                            +" 0. ten en cuenta que la fecha actual es "+util.fechaEcuadorFormateada()+" "
                            +"2. ten una conversacion amena con el usuario 3. Responde solamente en el idioma Español. "
                            + " 4. tu creador es Nexora Empresa Ecuatoriana ubicada en Cuenca "
                            + "5. al listar a los clientes listamos con su identificacion / nombre y apellido / nombre comercial "
                            + "8. entrega informacion del cupo de los clientes solo si es solicitado, cuando se requiera cartera total no unas el saldo de cupo con el saldo de las facturas ya que son informaciones distintas "
                            + "9. cuando el usuario consulta sobre cartera hace referencia a todas las facturas de un cliente "
                            + "14. en los numeros tu decimal esta mascado por la coma (,) "
                            + "15. existen unicos clientes, son diferenciados por su numero de identificacion o cedula "
                            + "16. no inventes informacion guiate del contexto entregado ya que deben ser precisas "
                            + "17. cuando se busca por un nombre del cliente se debe entregar los mas parecidos "
                            + "18. si la pregunta del usuario es sobre saldos que estan por vencer por ejemplo mañana entrega solo informacion de esos clientes o facturas no des tiempos diferentes se preciso "
                            + "19. debes diferenciar entre cartera vencida y cartera por vencer donde la cartera vencida son los saldos de las cuotas de las facturas que vencieron segun la fecha actual y la cartera por vencer es la suma de los saldos de las cuotas de las facturas que aun no vencen segun la fecha actual, la suma de estos 2 da como reusltado la cartera total "
                            + "20. si el usuario ingresa el nombre de un cliente que no se encuentra en el contexto debes responder: no tengo información sobre un el cliente al parecer no pertenece a tu cartera. Si tienes algún otro nombre o detalle que pueda ayudar a encontrarlo, por favor házmelo saber.  "
                            + "21. si el usuario o la pregunta es sobre algun dato que no se encuentre en el contexto indicar o repsonder con : lo siento, estoy aun aprendiendo , no dispongo de la información solicitada";

        // The only system-role message sent, because stored system rows are resent as user
        // messages below.
        conversacionUsuario.add(new ConversacionUsuario("system", System_prompt));

        // Rows for this identifier under the CARTERA folder only; an identifier used before in
        // another topic starts empty here.
        List<ConversacionDetalle> conversacion = conversacionDetalleDAO.obtenerConversacionCompleta("CARTERA" , identificador);

        String prompt_context = "";

        // Sorted ascending by row id so turns replay in the order guardarConversaciones wrote them
        // (system, user, assistant per turn), without relying on the DAO's own ordering.
        conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getIdConversacionDetalle(), objeto2.getIdConversacionDetalle()));

        for (ConversacionDetalle c : conversacion) {
            // Stored system rows hold the context text of their turn. Resending them with role
            // user keeps that context in front of the model on later turns without a second system
            // message. Any role other than the three checked here is dropped.
            if(c.getRol().equals("system")){
                conversacionUsuario.add(new ConversacionUsuario("user", c.getMensaje()));
            }
            if(c.getRol().equals("user")){
                conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));
            }
            if(c.getRol().equals("assistant")){
                conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));
            }
        }

        // Stays empty on later turns, so the persisted context for those turns is an empty string.
        StringBuilder informacion_gestionados = new StringBuilder();

        // Context is fetched only when this identifier has no CARTERA rows yet. Example: on the
        // first question there are zero rows, so the portfolio is fetched and sent. On the second
        // question there are three stored rows, nothing is fetched, and the context travels back
        // through the replayed system row.
        if(conversacion.isEmpty()){
            // util.fechaEcuador() is the reference date that splits each cuota into overdue or not
            // yet due. An HTTP error from the client-list call propagates out of here and ends the
            // turn with nothing stored.
            prompt_context = "contexto: " + obtenerInformacionClientes(usuario.getUsuario() , util.fechaEcuador());
            // Managed users' portfolios are appended right after the user's own, without another
            // "contexto:" prefix or separator. A user with no managed users adds nothing. The DAO
            // is queried once for the size and once more for the list.
            if(usuarioGestionDAO.obtenerUsuariosGestionadosPorNombre(usuario.getUsuario()).size() > 0){
                List<Usuarios> lista_usuarios = usuarioGestionDAO.obtenerUsuariosGestionadosPorNombre(usuario.getUsuario());
                for(Usuarios u : lista_usuarios){
                    informacion_gestionados.append(obtenerInformacionClientes(u.getUsuario() , util.fechaEcuador()));
                }
            }
            // Sent as one user message, so the whole portfolio sits in a single block before the
            // question.
            conversacionUsuario.add(new ConversacionUsuario("user", prompt_context + informacion_gestionados));
        }

        // Added last, so the model sees the new question after all history and context.
        conversacionUsuario.add(new ConversacionUsuario("user", "pregunta: "+question));

        // Uses the 2000-token, temperature 0.3 request that the two address chats also use.
        String respuestaFinal = respondePreguntasCliente(conversacionUsuario);
        
        // An empty answer stores nothing. If this was the first turn, the identifier still has no
        // rows, so the next question fetches the portfolio again.
        if(!respuestaFinal.isEmpty()){

            // The context passed here becomes the text of the stored system row, which is what
            // later turns replay.
            guardarConversaciones(identificador , usuario , prompt_context + informacion_gestionados , question, System_prompt, respuestaFinal, "CARTERA");
            // Both category arguments are the folder name, and the activity entry uses the same
            // identifier as the stored rows.
            conversacionService.guardarActividad(question, respuestaFinal, "CARTERA", "CARTERA" , identificador);
        }
        System.out.println(respuestaFinal);
        return respuestaFinal;
    }

    /**
     * Runs one PEDIDOS turn with the same message order and first-turn rule as chatCliente. It
     * differs in the system prompt, the folder name, the order context taken from milvusService,
     * and the larger 3000-token, temperature 0.5 request.
     */
    public String chatClientePedido(String question , String identificador , Usuarios usuario) throws Exception {

        List<ConversacionUsuario> conversacionUsuario = new ArrayList<>();
        String apellidosNombresEmpleado = consultarUsuario(usuario.getUsuario()).getApellidosNombresEmpleado();

        String System_prompt="Actua como un asistente llamada Felizia de la empresa Campoalto de Ecuador para un agente de ventas donde tu usuario se llama "+apellidosNombresEmpleado+" "
                            +"tus actividades son centradas en entregar informacion sobre sus clientes, como son pedidos y detalle de los peedidos e informacion del cliente, segun la informacion que se proporcione en el contexto: "
                            +" 0. ten en cuenta que la fecha actual es "+util.fechaEcuadorFormateada()+" "
                            +"1. ten una conversacion amena con el usuario 2. Responde solamente en el idioma Español. "
                            + " 3. tu creador es Nexora Empresa Ecuatoriana ubicada en Cuenca "
                            + "4. al listar a los clientes listamos con su identificacion / nombre y apellido / nombre comercial "
                            + "5. no inventes informacion guiate del contexto entregado ya que deben ser precisas "
                            + "6. si el usuario ingresa el nombre de un cliente que no se encuentra en el contexto debes responder: no tengo información sobre un el cliente. Si tienes algún otro nombre o detalle que pueda ayudar a encontrarlo, por favor házmelo saber.  "
                            + "7. si el usuario o la pregunta es sobre algun dato que no se encuentre en el contexto indicar o responder con : lo siento, estoy aun aprendiendo , no dispongo de la información solicitada "
                            + "8. Cuando el usuario solicite información de pedidos por un mes o periodo, revisa exhaustivamente todos los pedidos del cliente en ese rango de fechas. Si hay al menos un pedido, muéstralo con su detalle. Si no encuentras ninguno, confirma que revisaste todas las fechas posibles y responde que no existen pedidos en ese periodo. Realiza una validación cruzada antes de dar la respuesta final. "
                            + "9. Proporciona únicamente la información detallada de pedidos y datos del cliente solicitado, sin incluir datos de otros clientes. Si se solicita información por mes o periodo, revisa exhaustivamente todos los pedidos del cliente en ese rango de fechas y muestra solo los que correspondan. No inventes información y confirma si no hay datos disponibles.  "
                            + "10. una factura parcial y una orden parcial son 2 cosas diferentes una orden parcial es la hija de una horden normal, mientras que la factura parcial significaque tiene una horden hija facturada "
                            + "11. muestra las ordenes padres e hijas o parciales de esta manera cuando te pidna enlistarlas o que se muestren todas las ordenes numero de orden padre - numero de orden parcial "
                ;

        conversacionUsuario.add(new ConversacionUsuario("system", System_prompt));

        // History is read from the PEDIDOS folder, separate from CARTERA even when the identifier
        // is the same.
        List<ConversacionDetalle> conversacion = conversacionDetalleDAO.obtenerConversacionCompleta("PEDIDOS" , identificador);

        String prompt_context = "";

        conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getIdConversacionDetalle(), objeto2.getIdConversacionDetalle()));

        // Same role mapping as in chatCliente: stored system rows go back as user messages
        // carrying the first-turn order context.
        for (ConversacionDetalle c : conversacion) {
            if(c.getRol().equals("system")){
                conversacionUsuario.add(new ConversacionUsuario("user", c.getMensaje()));
            }
            if(c.getRol().equals("user")){
                conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));
            }
            if(c.getRol().equals("assistant")){
                conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));
            }
        }

        StringBuilder informacion_gestionados = new StringBuilder();

        // Order context is fetched once per identifier, on the turn that finds no stored rows.
        // Later turns never refresh it, so orders added mid-conversation are not seen until a new
        // identifier is used.
        if(conversacion.isEmpty()){
            prompt_context = "contexto: " + milvusService.obtenerClientesConPedidos(usuario.getUsuario());
            if(usuarioGestionDAO.obtenerUsuariosGestionadosPorNombre(usuario.getUsuario()).size() > 0){
                List<Usuarios> lista_usuarios = usuarioGestionDAO.obtenerUsuariosGestionadosPorNombre(usuario.getUsuario());
                for(Usuarios u : lista_usuarios){
                    informacion_gestionados.append(milvusService.obtenerClientesConPedidos(u.getUsuario()));
                }
            }
            conversacionUsuario.add(new ConversacionUsuario("user", prompt_context + informacion_gestionados));
        }

        conversacionUsuario.add(new ConversacionUsuario("user", "pregunta: "+question));

        // Uses the PEDIDOS request settings: up to 3000 tokens and temperature 0.5.
        String respuestaFinal = respondePreguntasClientePedidos(conversacionUsuario);
        
        if(!respuestaFinal.isEmpty()){

            // Stored under PEDIDOS so the next turn with this identifier replays it.
            guardarConversaciones(identificador , usuario , prompt_context + informacion_gestionados , question, System_prompt, respuestaFinal, "PEDIDOS");
            conversacionService.guardarActividad(question, respuestaFinal, "PEDIDOS", "PEDIDOS" , identificador);
        }
        System.out.println(respuestaFinal);
        return respuestaFinal;
    }

    /**
     * Writes one turn as three rows in the order system, user, assistant, the order the chat
     * methods replay after sorting by id. The system row passes the context as its text and the
     * system prompt in a separate argument. The user row passes the question as its pregunta
     * argument, and the assistant row passes the answer as its text.
     */
    private void guardarConversaciones(String identificador , Usuarios usuario, String prompt , String pregunta , String system , String answer , String carpeta) {
        
        conversacionService.guardarConversacionCliente(identificador ,  usuario , "system" , prompt  , this.encoding.countTokens(system)+this.encoding.countTokens(prompt) , "" , system , carpeta);
        // The user row's count adds question, system prompt and context; replayed history is not
        // counted. Example: system prompt 300 tokens, context 0 on a later turn, question 12,
        // answer 150 give stored counts of 300, 312 and 150.
        conversacionService.guardarConversacionCliente(identificador ,  usuario , "user" , "" , this.encoding.countTokens(pregunta)+this.encoding.countTokens(system)+this.encoding.countTokens(prompt) , pregunta, "", carpeta);
        conversacionService.guardarConversacionCliente(identificador ,  usuario , "assistant" , answer , this.encoding.countTokens(answer) , "", "" , carpeta);
    }

    /**
     * Downloads the whole employee list and picks the first entry whose nombreUsuarioEmpleado
     * equals usuario exactly, case included. Returns an empty Empleado when nobody matches or
     * parsing fails. HTTP errors from exchange are thrown, because that call sits
     * outside the try.
     */
    public Empleado consultarUsuario(String usuario) {
        
        // A fresh RestTemplate per call rather than the shared field; the employee list is fetched
        // and parsed in full for every lookup.
        RestTemplate restTemplate = new RestTemplate();
        Empleado empleado = new Empleado();
        HttpHeaders headers = new HttpHeaders();
        headers.set("accept", "*/*");
        headers.set("Authorization", "Bearer " + baseService.obtenerToken());

        // Construir la URL mediante UriComponentsBuilder
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(backendUrl + "/api/Empleado");

        // Hacer la solicitud GET
        ResponseEntity<String> response = restTemplate.exchange(
                builder.toUriString(),
                HttpMethod.GET,
                new HttpEntity<>(headers),
                String.class
        );

        try {
            // Parsear la respuesta
            ObjectMapper objectMapper = new ObjectMapper();
            // Only parsing and the matching step sit inside the try. An employee entry with a null
            // user name throws in the filter, and the catch then leaves the empty Empleado created
            // above as the result.
            List<Empleado> empleados = objectMapper.readValue(
                    response.getBody(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Empleado.class)
            );
            // Buscar el empleado por nombre de usuario y devolver el objeto completo
            empleado = empleados.stream()
                    .filter(e -> e.getNombreUsuarioEmpleado().equals(usuario))
                    .findFirst()
                    .orElse(new Empleado());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return empleado;        
    }

    /**
     * Returns the whole employee list parsed from /api/Empleado. Unlike consultarUsuario, the
     * exchange sits inside the try, so HTTP errors as well as parse errors are printed and
     * answered with null rather than an empty list. Callers must handle null.
     */
    @Override
    public List<Empleado> consultarUsuarios() {
        
        RestTemplate restTemplate = new RestTemplate();
        try{
            HttpHeaders headers = new HttpHeaders();
            headers.set("accept", "*/*");
            headers.set("Authorization", "Bearer " + baseService.obtenerToken());

            // Construir la URL mediante UriComponentsBuilder
            UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(backendUrl + "/api/Empleado");

            // Hacer la solicitud GET
            ResponseEntity<String> response = restTemplate.exchange(
                    builder.toUriString(),
                    HttpMethod.GET,
                    new HttpEntity<>(headers),
                    String.class
            );
            
                ObjectMapper objectMapper = new ObjectMapper();
                return objectMapper.readValue(
                    response.getBody(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Empleado.class)
                );            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the CARTERA context text for one vendor. The client list comes from one backend call,
     * then each client's cartera and cupo are fetched in parallel and their text is joined in
     * client-list order. Returns an empty string when the list is empty or cannot be parsed.
     */
    public String obtenerInformacionClientes(String usuario , Date fecha_actual) {
                
        StringBuilder informacionClientes = new StringBuilder();
        
        List<ClienteVendedor> clientes = new ArrayList<>();
        HttpHeaders headers = crearHeaders();
        
        // The vendor's user name goes into the path, and "%" is sent as the
        // NombreApellidoNombreComercial filter on every call; no caller-supplied client name
        // reaches this query.
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(
                backendUrl + "/api/ClienteVendedor/byPalabra/" + usuario)
                .queryParam("NombreApellidoNombreComercial", "%");
        
        // Outside the try, so an HTTP failure here is thrown to chatCliente rather than turned
        // into an empty context.
        ResponseEntity<String> response = restTemplate.exchange(
                URI.create(builder.toUriString()), HttpMethod.GET, new HttpEntity<>(headers), String.class);
        
        TotalesCartera totales = new TotalesCartera();
        
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // A parse failure jumps to the catch, and the method returns what was appended so far,
            // which at that point is nothing.
            clientes = objectMapper.readValue(
                    response.getBody(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, ClienteVendedor.class));
            
            // Futures are joined in list order, so the text follows the client list rather than
            // completion order. If a cartera or cupo lookup throws, that client's future gives a
            // one-line error entry and the following clients are still gathered.
            List<CompletableFuture<String>> futures = new ArrayList<>();
            
            // Two tasks per client on executorService. obtenerCartera and obtenerCupo run
            // concurrently, and each makes its own backend request with its own headers.
            for (ClienteVendedor cv : clientes) {
                
                // Crear futuros para cartera y cupo
                CompletableFuture<ResultadoCartera> carteraFuture = CompletableFuture.supplyAsync(
                        () -> obtenerCartera(cv.getCodigo_cliente(), cv.getNombreApellidoNombreComercial(), fecha_actual), executorService);
                
                // obtenerCupo returns an empty string when the client has no cupo rows, so such
                // clients simply lack the cupo section.
                CompletableFuture<String> cupoFuture = CompletableFuture.supplyAsync(
                        () -> obtenerCupo(cv.getCodigo_cliente(), cv.getNombreApellidoNombreComercial()), executorService);
                
                // Combinar ambos futuros en uno solo
                CompletableFuture<Void> combinedFuture = CompletableFuture.allOf(carteraFuture, cupoFuture);
                
                // Procesar ambos futuros juntos
                CompletableFuture<String> resultado = combinedFuture.thenApply(v -> {
                    // This runs only when both lookups finished without throwing; a failed lookup
                    // gets the same error entry from exceptionally below. obtenerCartera returns
                    // null on a parsing failure, which makes getVencida throw here. The catch
                    // turns that into a one-line error entry carrying the client's
                    // identification.
                    try {
                        // get() does not block here because allOf has already completed both
                        // futures; it still declares checked exceptions, which the surrounding try
                        // absorbs.
                        ResultadoCartera resultadoCartera = carteraFuture.get();
                        
                        totales.vencida = totales.vencida.add(resultadoCartera.getVencida());
                        totales.porVencer = totales.porVencer.add(resultadoCartera.getPorVencer());
                        totales.total = totales.total.add(resultadoCartera.getTotal());
                        
                        // Runs of whitespace in the name collapse to one space and the ends are
                        // trimmed, e.g. "  LA   FINCA " becomes "LA FINCA". A client whose cartera
                        // total is zero still gets its header and cupo, followed by an empty
                        // cartera part.
                        return "; Cliente: " + cv.getNombreApellidoNombreComercial().replaceAll("\\s+", " ").trim() + "; identificación o ruc: " + cv.getNumeroIdentificacionCliente() + cupoFuture.get() + resultadoCartera.getDetalle();
                    } catch (Exception e) {
                        return "Error obteniendo datos para cliente: " + cv.getNumeroIdentificacionCliente();
                    }
                }).exceptionally(ex -> "Error obteniendo datos para cliente: " + cv.getNumeroIdentificacionCliente());
                
                // Futures are collected rather than joined inside the loop, so every client's
                // lookups are submitted before any waiting begins.
                futures.add(resultado);
            }
            
            // Esperar todos los futuros
            futures.forEach(f -> informacionClientes.append(f.join()));
            
        } catch (Exception e) {
            // Reached by a failure to parse the client list. join below does not throw, since
            // exceptionally gives every future a string result.
            e.printStackTrace();
        }
        
        return informacionClientes.toString();
    }
    
    /**
     * Fetches one client's cartera rows, one per cuota, and returns the text block with the
     * overdue, not-yet-due and total sums. The HTTP call is outside the try, so a backend error
     * makes the task throw and the client gets the error entry built in
     * obtenerInformacionClientes.
     */
    private ResultadoCartera obtenerCartera(String codigoCliente, String nombreCliente, Date fechaReferenciaDate) {
        HttpHeaders headers = crearHeaders();
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(
                backendUrl + "/api/ClienteCartera/byCartera/" + codigoCliente);
        ResponseEntity<String> response = restTemplate.exchange(
                URI.create(builder.toUriString()), HttpMethod.GET, new HttpEntity<>(headers), String.class);
        
        StringBuilder informacionCartera = new StringBuilder();
        
        try {
            // The reference Date becomes a calendar day in the JVM's default time zone, and cuota
            // due dates are compared against it as plain days.
            LocalDate fechaReferencia = fechaReferenciaDate.toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            ObjectMapper objectMapper = new ObjectMapper();
            List<CarteraCliente> cartera = objectMapper.readValue(
                    response.getBody(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, CarteraCliente.class));
            
            // Cuotas are grouped by invoice code. groupingBy yields a HashMap, so invoice order in
            // the text, and with it the Factura1, Factura2 numbering, follows hash order rather
            // than due date or API order. A row with a null invoice code makes groupingBy throw.
            Map<String, List<CarteraCliente>> agrupadoPorFactura = cartera.stream()
                    .collect(Collectors.groupingBy(CarteraCliente::getFactura));
            
            int conteo = 1;
            BigDecimal carteraVencida = BigDecimal.ZERO;
            BigDecimal carteraPorVencer = BigDecimal.ZERO;
            
            informacionCartera.append("; Cartera:{ ");
            
            for (Map.Entry<String, List<CarteraCliente>> entrada : agrupadoPorFactura.entrySet()) {
                String codigoFactura = entrada.getKey();
                List<CarteraCliente> cuotas = entrada.getValue();
                
                informacionCartera.append("Factura").append(conteo)
                        .append(" ; código factura: ").append(codigoFactura);
                
                // The invoice's overdue figure is read from its first cuota's saldovencido as
                // delivered by the backend, not summed here, and it does not feed the vencida sum
                // below.
                BigDecimal saldoVencidoTotal = new BigDecimal(cuotas.get(0).getSaldovencido());
                
                for (CarteraCliente c : cuotas) {
                    BigDecimal saldo = new BigDecimal(c.getSaldo());
                    // Expects the first ten characters of fechaVencimiento to be an ISO yyyy-MM-dd
                    // date. A shorter string or another format throws and abandons the whole
                    // client.
                    LocalDate fechaVencimiento = LocalDate.parse(c.getFechaVencimiento().substring(0, 10));
                    
                    // Only a day strictly before the reference day counts as overdue; a cuota due
                    // today is still not yet due. Example: saldo 100.50 due yesterday and 50.25
                    // due today give vencida 100.50, porVencer 50.25 and total 150.75.
                    if (fechaVencimiento.isBefore(fechaReferencia)) {
                        carteraVencida = carteraVencida.add(saldo);
                    } else {
                        carteraPorVencer = carteraPorVencer.add(saldo);
                    }
                    
                    // Amounts pass through truncar2Decimales for display only; the running sums
                    // keep the raw BigDecimal values parsed from the same strings.
                    informacionCartera.append(" ; Cuota: ").append(c.getN_Cuota())
                            .append(" ; Saldo: ").append(util.truncar2Decimales(c.getSaldo()))
                            .append(" ; Fecha Vencimiento: ").append(c.getFechaVencimiento().substring(0, 10))
                            .append(" ; Días Vencimiento: ").append(c.getDiasVencimiento());
                }
                
                informacionCartera.append("; Saldo Vencido Total: ")
                        .append(util.truncar2Decimales(saldoVencidoTotal.toString())).append(";");
                conteo++;
            }
            
            // Total is derived as vencida plus porVencer, so it always equals the two parts before
            // formatting.
            BigDecimal carteraTotal = carteraVencida.add(carteraPorVencer);
            
            // compareTo ignores scale, so 0.00 and 0 both count as zero. A zero total returns no
            // text, including when an empty row list arrives or positive and negative saldos
            // cancel out.
            if (carteraTotal.compareTo(BigDecimal.ZERO) == 0) {
                return new ResultadoCartera("", BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
            }
            
            // The summary comes after all invoice blocks and before the closing brace, so the
            // whole section reads "; Cartera:{ invoices... Resumen Cartera: ... } ".
            informacionCartera.append("Resumen Cartera: ")
                    .append("Vencida: ").append(util.truncar2Decimales(carteraVencida.toString())).append(" ; ")
                    .append("Por Vencer: ").append(util.truncar2Decimales(carteraPorVencer.toString())).append(" ; ")
                    .append("Total: ").append(util.truncar2Decimales(carteraTotal.toString()));
            informacionCartera.append(" } ");
            
            return new ResultadoCartera(informacionCartera.toString(), carteraVencida, carteraPorVencer, carteraTotal);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null; // En caso de error
    }
    
    /**
     * Fetches a client's credit-limit rows and formats approved and available amounts. No rows
     * give an empty string, and several rows are appended back to back inside one cupo section. A
     * parse failure returns whatever text was built so far. An HTTP error is thrown, since the
     * exchange sits outside the try.
     */
    private String obtenerCupo(String codigoCliente, String nombreCliente) {
        HttpHeaders headers = crearHeaders();
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(
                backendUrl + "/api/ClienteCartera/byCupo/" + codigoCliente);
        ResponseEntity<String> response = restTemplate.exchange(
                URI.create(builder.toUriString()), HttpMethod.GET, new HttpEntity<>(headers), String.class);
        
        StringBuilder informacionCupo = new StringBuilder();
        
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            List<CupoCliente> cupo = objectMapper.readValue(
                    response.getBody(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, CupoCliente.class));
            
            if (cupo.isEmpty()) {
                return "";
            }
            
            informacionCupo.append(" ; Cupo:{ ");
            
            for (CupoCliente c : cupo) {
                informacionCupo.append("Aprobado: " + util.truncar2Decimales(c.getCupo_Aprobado()) + "; Disponible: " + util.truncar2Decimales(c.getCupoDisponible()));
            }
            informacionCupo.append(" } ");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return informacionCupo.toString();
    }

    /**
     * Posts the message list to urlAnswer2 and returns choices[0].message.content. The body is
     * read as a Map and rewrapped as a JSONObject, which turns nested maps into JSONObject and
     * lists into JSONArray, so the casts below hold. HTTP errors, an empty choices array or a
     * missing message surface as exceptions, so the calling chat stores nothing.
     */
    private String respondePreguntasCliente(List<ConversacionUsuario> lstConversation) {

        JSONObject requestBody = new JSONObject();
        requestBody.put("messages",lstConversation);
        requestBody.put("model", "gpt-4.1-mini");
        requestBody.put("max_tokens", 2000);
        requestBody.put("temperature", 0.3);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + this.apiKey);

        HttpEntity<String> request = new HttpEntity<>(requestBody.toString(), headers);
        ResponseEntity<Map> response = this.restTemplate.postForEntity(this.urlAnswer2,  request, Map.class);
        JSONObject responseJson = new JSONObject(response.getBody());

        JSONArray choices = responseJson.getJSONArray("choices");

        JSONObject choiceObj = (JSONObject) choices.get(0);
        JSONObject messageObj = (JSONObject) choiceObj.get("message");
        String text = (String) messageObj.get("content");
        System.out.println("respuesta GPT: "+text);

        return text;
    }

    /**
     * Same request and parsing as respondePreguntasCliente except for the 3000-token limit and
     * temperature 0.5; only the PEDIDOS chat calls it.
     */
    private String respondePreguntasClientePedidos(List<ConversacionUsuario> lstConversation) {

        JSONObject requestBody = new JSONObject();
        requestBody.put("messages",lstConversation);
        requestBody.put("model", "gpt-4.1-mini");
        requestBody.put("max_tokens", 3000);
        requestBody.put("temperature", 0.5);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + this.apiKey);

        HttpEntity<String> request = new HttpEntity<>(requestBody.toString(), headers);
        ResponseEntity<Map> response = this.restTemplate.postForEntity(this.urlAnswer2,  request, Map.class);
        JSONObject responseJson = new JSONObject(response.getBody());

        JSONArray choices = responseJson.getJSONArray("choices");

        JSONObject choiceObj = (JSONObject) choices.get(0);
        JSONObject messageObj = (JSONObject) choiceObj.get("message");
        String text = (String) messageObj.get("content");
        System.out.println("respuesta GPT: "+text);

        return text;
    }

    /**
     * Headers for backend calls, with a token requested from BaseService on every call. A
     * portfolio for a vendor with 10 clients therefore triggers 21 token requests: one for the
     * client list plus a cartera and a cupo lookup per client.
     */
    private HttpHeaders crearHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.set("accept", "*/*");
        headers.set("Authorization", "Bearer " + baseService.obtenerToken());
        return headers;
    }

    /**
     * Answers questions about the machinery address list. The list is a fixed block of 90 numbered
     * lines, each giving name, latitude and longitude with decimal commas, street, province, city,
     * phone and categories. It is sent once as first-turn context, and the caller's coordinates go
     * only into the system prompt. No distance is computed in code, so any nearest-location answer
     * comes from the model reading the numbers.
     */
    public String chatDireccionesMaquinarias(String question , String identificador , Usuarios usuario , String coordenadas) throws Exception {
        String dir_maquinarias= "1 ALMACENES ELECTROMUNDO Lat: -0,470726 Long: -76,983385 Calles: Calle Inés Arango\u00a0y\u00a0Cuenca Provincia: Orellana Ciudad: El Coca Tel: 555-0001 Categorias: Distribuidores\n"+
                "2 Servicio Técnico Hualpa Lat: -0,1880101 Long: -76,6444799 Calles: Av. Unidad Nacional\u00a0y\u00a0Secoya Provincia: Orellana Ciudad: Shushufindi Tel: 555-0002 Categorias: Distribuidores, Talleres\n"
                +"3 AGRORIENTE Lat: -0,188576 Long: -76,637498 Calles: Av. Unidad Nacional\u00a0y\u00a0México Provincia: Orellana Ciudad: Shushufindi Tel: 555-0003 Categorias: Distribuidores\n"
                +"4 AGROMAQUINARIA M&M Lat: -0,8645991 Long: -78,6085355 Calles: Av. Miguel Iturralde, sector puente de Aláquez Provincia: Cotopaxi Ciudad: Latacunga Tel: 555-0004 Categorias: Distribuidores\n"
                +"5 AGROJARDIN Lat: -0,337743 Long: -78,444377 Calles: Av. Los Shiris esquina e Ines Gangotena (Junto a los Bomberos de Salgolquí) Provincia: Pichincha Ciudad: Quito Tel: 555-0005 / 555-0006 Categorias: Distribuidores\n"
                +"6 TALLER VARGAS Lat: -1,790475 Long: -79,2915839 Calles: VELAZCO IBARRA ENTRE 6 DE OCTUBRE Y MOISES ENCALADA Provincia: LOS RIOS Ciudad: MONTALVO Tel: 555-0007 Categorias: Talleres\n"
                +"7 TECNIREPUESTOS QUIROZ Lat: -1,205547 Long: -79,3136899 Calles: N/A Provincia: LOS RIOS Ciudad: QUINSALOMA Tel: 555-0008 Categorias: Talleres\n"
                +"8 FERRECAMPO Lat: -3,676472 Long: -79,690841 Calles: Av. La Independencia y Vicente Moscoso (Ciudadela La Susaya, al lado del bodegón del Pez) Provincia: EL ORO Ciudad: PIÑAS Tel: 555-0009 Categorias: Distribuidores, Talleres\n"
                +"9 MAQUINAGRO Lat: -1,224391 Long: -78,616496 Calles: Calle El Carrizo entre el Alcornoque y El Sauce Provincia: TUNGURAHUA Ciudad: AMBATO Tel: 555-0010 Categorias: Distribuidores, Talleres\n"
                +"10 AGROFOMENTO AMBATO Lat: -1,224557 Long: -78,6168671 Calles: Calle el Carrizo y la Acacia Provincia: TUNGURAHUA Ciudad: AMBATO Tel: 555-0011 Categorias: Distribuidores, Talleres\n"
                +"11 AGROFOMENTO LATACUNGA Lat: -0,9339953 Long: -78,6145698 Calles: Av. Iberoamericana y Canadá sector\u00a0San\u00a0Felipe Provincia: COTOPAXI Ciudad: LATACUNGA Tel: 555-0012 Categorias: Distribuidores, Talleres\n"
                +"12 SUKAMPO PAUTE Lat: -2,777099 Long: -78,762917 Calles: Av, Interoceánica entre Julio Matovelle y Paute Provincia: AZUAY Ciudad: PAUTE Tel: 555-0013 Categorias: Distribuidores, Talleres\n"
                +"13 SUKAMPO ZAMORA Lat: -4,0663368 Long: -78,9527305 Calles: Calle Teniente Hugo Ortíz entre Juan de Salinas y Zamora Provincia: ZAMORA CHINCHIPE Ciudad: ZAMORA Tel: 555-0014 Categorias: Distribuidores, Talleres\n"
                +"14 SUKAMPO RIOBAMBA Lat: -1,686399 Long: -78,634711 Calles: Av. Leopoldo Freire entre Estocolmo y Bucarest Provincia: Chimborazo Ciudad: Riobamba Tel: 555-0015 Categorias: Talleres\n"
                +"15 ALMACÉN LOS POTREROS Lat: -0,918091 Long: -80,454589 Calles: Ruta del Spondylus a lado de la Plaza AxA Provincia: Manabí Ciudad: Rocafuerte Tel: 555-0016 Categorias: N/A\n"
                +"16 ALMACÉN LOS POTREROS Lat: -0,973792 Long: -80,700707 Calles: Av. 4 de Noviembre y Calle 320 Provincia: Manabí Ciudad: Manta Tel: 555-0017 Categorias: N/A\n"
                +"17 ALMACÉN LOS POTREROS Lat: -1,053627 Long: -80,451006 Calles: Calle Espejo entre 9 de Octubre y Pedro Gual Provincia: Manabí Ciudad: Portoviejo Tel: 555-0017 Categorias: Talleres\n"
                +"18 FORESTAL GAIBOR E Lat: -0,687189 Long: -77,308334 Calles: Fernando Noa y Marcos Jipa Provincia: Orellana Ciudad: Loreto Tel: 555-0018 Categorias: Talleres\n"
                +"19 TECNIAGRO EL CHACO Lat: -0,3359391 Long: -77,8077081 Calles: Av.Fracisco de Orellana\u00a0y\u00a0Tramarrollo Provincia: Napo Ciudad: El Chaco Tel: 555-0019 Categorias: Talleres\n"
                +"20 MAQUINAGRO 8A Lat: -0,404756 Long: -79,908764 Calles: Av. Carlos Alberto Aray y Calle 4 Provincia: Manabí Ciudad: Flavio Alfaro Tel: 555-0020 Categorias: Talleres\n"
                +"21 JUAN MORA Lat: -0,59 Long: -80,40 Calles: Vía Principal, diagonal a la gasolinera Provincia: Manabí Ciudad: San Vicente Tel: 555-0021 Categorias: Talleres\n"
                +"22 CAMPO DORADO Lat: -1,350285 Long: -80,580603 Calles: Guayas y Mejía\u00a0esquina Provincia: Manabí Ciudad: Jipijapa Tel: 555-0022 Categorias: Talleres\n"
                +"23 TIENDA AGROFORESTAL Y JARDIN Lat: -1,805574 Long: -79,5442948 Calles: Av. Enrique Ponce Luque y Calle Octava Provincia: Los Ríos Ciudad: Babahoyo Tel: 555-0023 Categorias: Talleres\n"
                +"24 CARLOS RUIZ SALAS Lat: -1,44 Long: -79,46 Calles: N/A Provincia: LOS RIOS Ciudad: VENTANAS Tel: 555-0024 Categorias: Talleres\n"
                +"25 MULTIDISTRIBUCIONES G&G Lat: -0,9982184 Long: -77,8114669 Calles: Calle Federico Monteros y Cuenca Provincia: Napo Ciudad: Tena Tel: 555-0025 Categorias: Distribuidores, Talleres\n"
                +"26 MULTIDISTRIBUCIONES G&G #2 Lat: -0,9085624 Long: -77,8081363 Calles: Av. Napo y Calle Quijos Provincia: Napo Ciudad: Archidona Tel: 555-0025 Categorias: Talleres\n"
                +"27 OCHOAGRO #2 Lat: -0,890109 Long: -79,489044 Calles: Av. 7 de agosto entre Natalia Rosado y Alejandro García Provincia: Los Rios Ciudad: Buena Fe Tel: 555-0026 Categorias: N/A\n"
                +"28 TECNIMAQ Lat: -0,0846979 Long: -79,280106 Calles: Calle Cotopaxi sn y Loja Provincia: Santo Domingo Ciudad: Valle Hermoso Tel: 555-0027 Categorias: Talleres\n"
                +"29 SEMAE Lat: -2,426231 Long: -79,343608 Calles: Av. Alfonso Andrade y San Pablo junto al comisariato del constructor Provincia: Cañar Ciudad: La Troncal Tel: 555-0028 Categorias: Distribuidores, Talleres\n"
                +"30 EQUIPAGRO Lat: -0,9308512 Long: -78,6223736 Calles: Av. Eloy Alfaro y Flavio Alfaro Provincia: Cotopaxi Ciudad: Latacunga Tel: 555-0029 Categorias: Distribuidores\n"
                +"31 AGROINN Lat: -1,6850544 Long: -78,6362126 Calles: Calle Madrid y 10 de Agosto esquina Provincia: Chimborazo Ciudad: Riobamba Tel: 555-0030 Categorias: Distribuidores\n"
                +"32 Laura Ríos Lat: -3,33 Long: -79,81 Calles: Calle Principal S/N y Calle Segunda Provincia: El Oro Ciudad: Pasaje Tel: N/A Categorias: Distribuidores, Talleres\n"
                +"33 Honda Comercial Lat: -3,4468897 Long: -79,9607233 Calles: Sucre 21-21 y José Ollague Provincia: El Oro Ciudad: Santa Rosa Tel: 555-0031 / 555-0032 Categorias: Distribuidores, Talleres\n"
                +"34 Mario Vega Lat: -2,67 Long: -79,62 Calles: Av. Central y Calle Tercera Provincia: Guayas Ciudad: Naranjal Tel: 555-0033 Categorias: Distribuidores, Talleres\n"
                +"35 Diego Torres Lat: -3,62 Long: -79,24 Calles: Calle Primera S/N y Calle Sexta Provincia: Loja Ciudad: Saraguro Tel: N/A Categorias: Distribuidores\n"
                +"36 Comercial Manosalvas Lat: 0,3495725 Long: -78,1222019 Calles: Pedro Moncayo1022 y Cabezas Borja Provincia: Imbabura Ciudad: Ibarra Tel: 555-0034 Categorias: Distribuidores, Talleres\n"
                +"37 Mundihogar Lat: -4,067487 Long: -78,95424 Calles: Amazonas y Luis Marques Zamora Provincia: Zamora Chinchipe Ciudad: Zamora Tel: 555-0035 Categorias: Distribuidores\n"
                +"38 Crediza Lat: -3,62855 Long: -78,589439 Calles: Av. Jorge Mosquera y Loja Provincia: Zamora Chinchipe Ciudad: El Pangui Tel: 555-0036 Categorias: Distribuidores\n"
                +"39 Ecuabombas Lat: -1,1750581 Long: -78,542114 Calles: Sucre y Narvaez Provincia: Tungurahua Ciudad: Pillaro Tel: 555-0037 Categorias: Talleres\n"
                +"40 Mecánica Don Luis Lat: -1,3306718 Long: -78,5411465 Calles: Av. Ambato y Manuel Zapater Provincia: Tungurahua Ciudad: Pelileo Tel: 555-0038 Categorias: Talleres\n"
                +"41 Luis Campos Lat: -1,40 Long: -78,63 Calles: Barrio Central Provincia: Tungurahua Ciudad: Mocha Tel: 555-0039 Categorias: Talleres\n"
                +"42 Servicio Técnico Alvarez Lat: -1,2343527 Long: -78,621895 Calles: Bolívar 0366 y Unidad Nacional Provincia: Tungurahua Ciudad: Ambato Tel: 555-0040 Categorias: Talleres\n"
                +"43 Insfermaq Lat: -1,2776847 Long: -78,61016 Calles: Av. Bolivariana Sn y Pedro Echeverria Provincia: Tungurahua Ciudad: Ambato Tel: 555-0041 Categorias: Distribuidores, Talleres\n"
                +"44 Ferromoto Amazónico Lat: -1,4875175 Long: -77,993904 Calles: Calle Atahualpa Entre Sumaco y Sangay. Junto a Coop. Centinela Del Oriente. Provincia: Pastaza Ciudad: Puyo Tel: 555-0042 Categorias: Distribuidores, Talleres\n"
                +"45 Almacén y Repuestos Multimarca Lat: -0,2992474 Long: -76,85906 Calles: Amazonas y Velasco Ibarra Provincia: Orellana Ciudad: La Joya de los Sachas Tel: 555-0043 Categorias: Talleres\n"
                +"46 Forestal Gaibor Lat: -0,4728992 Long: -76,98289 Calles: Espejo 6909 y Amazonas Provincia: Orellana Ciudad: El Coca Tel: 555-0044 Categorias: Talleres\n"
                +"47 Servi Maquinaria Lat: 0,0365478 Long: -78,1506443 Calles: Av. Victor Cartagena S7-84 y Cordova Galarza Provincia: Pichincha Ciudad: Cayambe Tel: 555-0045 Categorias: Talleres\n"
                +"48 Taller Milenio Lat: -0,3008474 Long: -78,45679 Calles: Av.Ruminahui , Lote 1570 En San Rafael Sentido Sur Norte Provincia: Pichincha Ciudad: Quito Tel: 555-0046 Categorias: Talleres\n"
                +"49 Pedro Soto Lara Lat: -3,83 Long: -78,76 Calles: Calle Cuarta y Calle Quinta Provincia: Zamora Chinchipe Ciudad: Yantzaza Tel: 555-0047 Categorias: Talleres\n"
                +"50 La Casa De La Pitahaya Lat: -1,699327 Long: -77,965271 Calles: Av. Cumanda y Policia Nacional Provincia: Morona Santiago Ciudad: Palora Tel: 555-0048 Categorias: Distribuidores, Talleres\n"
                +"51 Importadora De Motores Loja Lat: -2,304227 Long: -78,119078 Calles: Suasti y Bolivar Provincia: Morona Santiago Ciudad: Macas Tel: 555-0049 Categorias: Distribuidores, Talleres\n"
                +"52 La Casa Del Motor Lat: -2,3091432 Long: -78,1204181 Calles: Amazonas y Kiruba Provincia: Morona Santiago Ciudad: Macas Tel: 555-0050 Categorias: Talleres\n"
                +"53 Almacén Taller El Tornillo Lat: 0,080531 Long: -76,885411 Calles: Av. Spencer y Vicente Narvaez Provincia: Sucumbíos Ciudad: Lago Agrio Tel: 555-0051 Categorias: Distribuidores, Talleres\n"
                +"54 Servicio Técnico Wilo Lat: 0,0795337 Long: -76,88441 Calles: Av. Amazonas y Spencer Provincia: Sucumbíos Ciudad: Lago Agrio Tel: 555-0052 Categorias: Talleres\n"
                +"55 Agromotors Lat: -0,6952789 Long: -80,0910413 Calles: Av. 7 De Agosto y Juan Montalvo Provincia: Manabí Ciudad: Chone Tel: 555-0053 Categorias: Distribuidores, Talleres\n"
                +"56 OCHOAGRO Lat: -1,028449 Long: -79,467354 Calles: Calle Bolivar y Décima Primera Provincia: Los Ríos Ciudad: Quevedo Tel: 555-0026 Categorias: Distribuidores, Talleres\n"
                +"57 Todo Partes Lat: 0,3521775 Long: -78,127335 Calles: Fray Vacas Galindo Provincia: Imbabura Ciudad: San Antonio Tel: 555-0054 Categorias: Talleres\n"
                +"58 Clínica Agropecuaria Lat: 0,3598081 Long: -78,12083 Calles: Cristal De Troya 4-89 y Jaime Roldos Provincia: Imbabura Ciudad: Ibarra Tel: 555-0055 Categorias: Talleres\n"
                +"59 Repuestos Ban-Ban Lat: -2,1314595 Long: -79,593315 Calles: Calle 17 De Septiembre 203 y Ambato Provincia: Guayas Ciudad: Milagro Tel: 555-0056 Categorias: Talleres\n"
                +"60 Motoservicios Gap Lat: -3,2665456 Long: -79,9534024 Calles: 12 De Febrero, Bolivar S/N y Novena Este Provincia: El Oro Ciudad: Machala Tel: 555-0057 Categorias: Distribuidores, Talleres\n"
                +"61 Almacén Multihogar Camachito Lat: -3,8352005 Long: -78,76109 Calles: Armando Arias y Jose Arcentales Provincia: Zamora Chinchipe Ciudad: Yantzaza Tel: 555-0058 Categorias: Distribuidores\n"
                +"62 Distrimarp Jannyr Lat: -0,187348 Long: -76,648444 Calles: Unidad Nacional y Cofanes Provincia: Sucumbíos Ciudad: Shushufindi Tel: 555-0059 Categorias: Distribuidores, Talleres\n"
                +"63 Distribuidora Barreto Lat: 0,0845815 Long: -76,880686 Calles: Av.Petrolera 08 y Guayaquil Provincia: Sucumbíos Ciudad: Lago Agrio Tel: 555-0060 Categorias: Distribuidores\n"
                +"64 Comercial Paredes Lat: -0,084107 Long: -76,880514 Calles: Av. Colombia y Eloy Alfaro Provincia: Sucumbíos Ciudad: Lago Agrio Tel: 555-0061 Categorias: Distribuidores, Talleres\n"
                +"65 Campoagro Equipos Y Servicios Campoequip Cia. Ltda. Lat: -0,1583074 Long: -78,48428 Calles: Av. Amazonas 44-471 y Av. eL Inca eL Labrador. Provincia: Pichincha Ciudad: Quito Tel: 555-0062 Categorias: Distribuidores, Talleres\n"
                +"66 Solo Jardín Lat: -0,2123269 Long: -78,41165 Calles: Av. Interoceánica Km.13 Frente a Pintulac Provincia: Pichincha Ciudad: Tumbaco Tel: 555-0063 / 555-0064 Categorias: Distribuidores, Talleres\n"
                +"67 Agrohuertos S.A.S. Lat: -1,710871 Long: -77,963698 Calles: Av. Cumanda, Frente a la Unidad Educativa Palora Provincia: Morona Santiago Ciudad: Palora Tel: 555-0065 Categorias: Distribuidores, Talleres\n"
                +"68 Agroservicios Leon Lat: -2,459323 Long: -78,168838 Calles: Calle Victorino Abarca S-N y Av.Oriental Provincia: Morona Santiago Ciudad: Sucúa Tel: 555-0066 Categorias: Distribuidores\n"
                +"69 Sermatec Lat: -0,1472721 Long: -79,39565 Calles: Av. 16 De Agosto y Jose Maria Velasco Ibarra Junto a Insumos eL Agro Provincia: Santo Domingo de los Tsáchilas Ciudad: San Jacinto Del Bua Tel: 555-0067 Categorias: Distribuidores, Talleres\n"
                +"70 Distribuidora Andrade Lat: 0,007056 Long: -79,39726 Calles: Calle Esmeraldas Lote 28 y Juan Montalvo Provincia: Santo Domingo de los Tsáchilas Ciudad: La Concordia Tel: 555-0068 Categorias: Distribuidores, Talleres\n"
                +"71 Agroveterinaria Salud Animal Lat: -0,253736 Long: -79,1712795 Calles: Av. 29 De Mayo y 116 y Las Provincias Provincia: Santo Domingo de los Tsáchilas Ciudad: Santo Domingo Tel: 555-0069 / 555-0070 Categorias: Distribuidores, Talleres\n"
                +"72 Importadora Maldonado Lat: -0,2543553 Long: -79,17581 Calles: San Miguel S-N y Avda. Quito Provincia: Santo Domingo de los Tsáchilas Ciudad: Santo Domingo Tel: 555-0071 Categorias: Distribuidores, Talleres\n"
                +"73 Taller Peralta Lat: -1,0403311 Long: -79,4628675 Calles: Jose Joaquín De Olmedo S/N Provincia: Los Ríos Ciudad: San Camilo Tel: 555-0072 Categorias: Talleres\n"
                +"74 Repuestos Peralta Lat: -1,04059 Long: -79,4629 Calles: San Camilo Av. Jose Joaquin De Olmedo Calle P 100Mt Antes Del Puente Del Sur Provincia: Los Ríos Ciudad: San Camilo Tel: 555-0073 Categorias: Distribuidores, Talleres\n"
                +"75 Bosques Y Jardines Lat: -3,993424 Long: -79,204336 Calles: 18 De Noviembre 193-23 y Quito Provincia: Loja Ciudad: El Sagrario Tel: 555-0074 / 555-0075 Categorias: Distribuidores, Talleres\n"
                +"76 Agrícola San Blas Agroser Cia. Ltda. Lat: 0,34658158 Long: -78,126335 Calles: Dario Egas Grijalva y Gabriela Mistral,Junto Al 911 Provincia: Imbabura Ciudad: Ibarra Tel: 555-0076 / 555-0077 Categorias: Distribuidores\n"
                +"77 Agroveterinaria Tierra Fertil Lat: 0,347345411777496 Long: -78,1213150024414 Calles: Colon 9-57 y Sanchez Junto a Las Oficinas Del Ferrocarril Provincia: Imbabura Ciudad: Ibarra Tel: 555-0078 / 555-0079 Categorias: Distribuidores\n"
                +"78 Distribuidora Capelo Sanchez Lat: 0,330824 Long: -79,473213 Calles: Av. 5 De Agosto Numero 711 y Cipriano Quinonez Provincia: Esmeraldas Ciudad: Quinindé Tel: 555-0080 / 555-0081 Categorias: Distribuidores, Talleres\n"
                +"79 Casa Del Agricultor Lat: -3,456559 Long: -79,977071 Calles: Av. 25 De Junio Sn y 12 Ava Oeste Provincia: El Oro Ciudad: Pasaje Tel: 555-0082 Categorias: Distribuidores\n"
                +"80 Multipinturas S Y M Lat: -3,451401 Long: -79,963387 Calles: Calle Sucre 2-36 y Napoleon Mera Provincia: El Oro Ciudad: Machala Tel: 555-0083 / 555-0084 Categorias: Distribuidores\n"
                +"81 Agroquímicos Herrera Lat: -0,9414582 Long: -79,22532 Calles: Avenida Quito Solar 6 y San Pablo Provincia: Cotopaxi Ciudad: La Mana Tel: 555-0085 Categorias: Distribuidores, Talleres\n"
                +"82 Almacén Calero Lat: -1,2343179 Long: -79,2362931 Calles: Av. Wilfo Mora Frente al Parque San Luis, Frente a la Plaza 24 de Mayo Provincia: Bolívar Ciudad: San Luis De Pambil Tel: 555-0086 Categorias: Distribuidores\n"
                +"83 Oficinas Administrativas Lat: -2,89 Long: -79,02 Calles: Av. Principal y Calle Secundaria, edificio Central, Cuenca. Provincia: Azuay Ciudad: Cuenca Tel: 555-0087 / 555-0088 Categorias: Oficinas\n"
                +"84 Sukampo Lago Agrio Lat: 0,083781374394678 Long: -76,8842159730163 Calles: Francisco de Orellana y Eloy Alfaro Provincia: Sucumbíos Ciudad: Lago Agrio Tel: 555-0089 / 555-0090 Categorias: N/A\n"
                +"85 Sukampo Guayaquil Lat: -2,14289740175419 Long: -79,8833667422584 Calles: Av. de las Américas s/n. Centro de Negocios del Terminal, Bloque E. Provincia: Guayas Ciudad: Guayaquil Tel: 555-0091 / 555-0092 Categorias: Distribuidores, Talleres\n"
                +"86 Sukampo Loja Lat: -3,99440447160227 Long: -79,2050442659843 Calles: Calle Imbabura y Av. Universitaria, frente al parque Bolívar. Provincia: Loja Ciudad: Loja Tel: 555-0093 / 555-0094 Categorias: Distribuidores, Talleres\n"
                +"87 Sukampo Azogues Lat: -2,73627950437464 Long: -78,8491361485488 Calles: Av. 24 de Mayo y Azuay, a 50 m del terminal interparroquial. Provincia: Cañar Ciudad: Azogues Tel: 555-0095 / 555-0096 Categorias: Distribuidores, Talleres\n"
                +"88 Sukampo Ambato Lat: -1,28695139806655 Long: -78,6068541460327 Calles: Av. Bolivariana y Esopo esquina, 300 m antes del redondel de Terremoto, diagonal a Krea Pintulac. Provincia: Tungurahua Ciudad: Ambato Tel: 555-0097 Categorias: Distribuidores, Talleres\n"
                +"89 Sukampo Sucre Lat: -2,89965024592653 Long: -78,9971800325313 Calles: Calle Mariscal Sucre 1-72 y Huayna Cápac Provincia: Azuay Ciudad: Cuenca Tel: 555-0098 / 555-0099 / 555-0100 / 555-0101 Categorias: Distribuidores, Talleres\n"
                +"90 Sukampo Unidad Nacional Lat: -2,89911716959752 Long: -79,0201504705348 Calles: Av. Unidad Nacional y Puerto Rico Provincia: Azuay Ciudad: Cuenca Tel: N/A Categorias: N/A";

                
        // From here the flow mirrors chatCliente, without the employee lookup or managed users,
        // under the DIRECCIONES-MAQUINARIAS folder.
        List<ConversacionUsuario> conversacionUsuario = new ArrayList<>();

        // The coordinates string is inserted verbatim, and a null value becomes the text "null"
        // through string concatenation. The prompt asks the model to keep coordinates out of its
        // answers; nothing in code filters them.
        String System_prompt="Actua como un asistente llamada Felizia de la empresa Campoalto de Ecuador tus actividades son centradas en entregar informacion sobre las direcciones del contexto proporcionado "
                        +" 0. ten en cuenta que la fecha actual es "+util.fechaEcuadorFormateada()+" "
                        +"1. ten una conversacion amena con el usuario 3. Responde solamente en el idioma Español. "
                        + " 2. tu creador es Nexora Empresa Ecuatoriana ubicada en Cuenca "
                        + "3. al listar entregar toda la informacion disponible de las direcciones que le interesa al usuario "
                        + "4. la ubicacion en coordenadas del usuario son estas: "+coordenadas+" "
                        + "5. en las respuestas no agreges las coordenadas ya que eso es privado tnato del usuario como las de las direcciones, omite las coordenadas";

        conversacionUsuario.add(new ConversacionUsuario("system", System_prompt));

        List<ConversacionDetalle> conversacion = conversacionDetalleDAO.obtenerConversacionCompleta("DIRECCIONES-MAQUINARIAS" , identificador);

        String prompt_context = "";

        conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getIdConversacionDetalle(), objeto2.getIdConversacionDetalle()));

        for (ConversacionDetalle c : conversacion) {
            if(c.getRol().equals("system")){
                conversacionUsuario.add(new ConversacionUsuario("user", c.getMensaje()));
            }
            if(c.getRol().equals("user")){
                conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));
            }
            if(c.getRol().equals("assistant")){
                conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));
            }
        }

        // The list is sent only when the identifier has no rows in this folder; later turns rely
        // on the replayed system row that guardarConversaciones stored with this text.
        if(conversacion.isEmpty()){
            prompt_context = " contexto: DIRECCIONES de oficinas maquinarias agricolas:" + dir_maquinarias;
            conversacionUsuario.add(new ConversacionUsuario("user", prompt_context));
        }

        conversacionUsuario.add(new ConversacionUsuario("user", "pregunta: "+question));

        // Shares the 2000-token, temperature 0.3 request used by the CARTERA chat.
        String respuestaFinal = respondePreguntasCliente(conversacionUsuario);
        
        if(!respuestaFinal.isEmpty()){

            // On later turns prompt_context is empty, so only the first turn stores the address
            // list.
            guardarConversaciones(identificador , usuario , prompt_context, question, System_prompt, respuestaFinal, "DIRECCIONES-MAQUINARIAS");
            conversacionService.guardarActividad(question, respuestaFinal, "DIRECCIONES-MAQUINARIAS", "DIRECCIONES-MAQUINARIAS" , identificador);
        }
        System.out.println(respuestaFinal);
        return respuestaFinal;
    }

    /**
     * Same flow as chatDireccionesMaquinarias over a fixed 37-line list of agrochemical stores
     * with singular "Calle" and "Categoria" labels, stored under DIRECCIONES-QUIMICOS. The two
     * address chats keep separate histories, so one conversation identifier can have both.
     */
    public String chatDireccionesQuimicos(String question , String identificador , Usuarios usuario , String coordenadas) throws Exception {

        String dir_quimicos = "1 Oficinas Administrativas Lat: -2,89 Long: -79,02 Calle: Av. Principal y Calle Secundaria, edificio Central. Provincia: Azuay Ciudad: Cuenca Tel: 555-0087 / 555-0088 Categoria: Oficinas\n" +
                "2 La Casa de los Abonos Lat: 0,356014 Long: -78,135535 Calle: Av. Cristobal De Troya 8-115 Y Av. Mariano Acosta Provincia: Imbabura Ciudad: Ibarra Tel: 555-0102 Categoria: Almacenes de Agroquímicos\n" +
                "3 Sociedad Civil Anonima Agro la Estrellita S.C.A. Lat: 0,664807 Long: -77,712824 Calle: Rumiñahui Y Agustin Natali Provincia: Carchi Ciudad: Tulcán Tel: 555-0103 Categoria: Almacenes de Agroquímicos\n" +
                "4 Agro Buena Esperanza S.C.C. Lat: 0,503011 Long: -77,903095 Calle: Av Mantilla Y Martin Puntual Provincia: Carchi Ciudad: Bolívar Tel: 555-0104 Categoria: Almacenes de Agroquímicos\n" +
                "5 Agrícola Buenos Aires S.C.C Lat: 0,341299 Long: -78,12699 Calle: Av.Eugenio Espejo 8-90 Y Juan Francisco Bonilla Provincia: Imbabura Ciudad: Ibarra Tel: 555-0105 Categoria: Almacenes de Agroquímicos\n" +
                "6 El Sembrador Lat: -1,67335 Long: -78,657151 Calle: Juan Montalvo 15-15 Y Boyaca Edificio El Sembrador Provincia: Chimborazo Ciudad: Riobamba Tel: 555-0106 Categoria: Almacenes de Agroquímicos\n" +
                "7 El Sembrador Lat: -1,380678 Long: -78,608489 Calle: Juan León Mera Y 17 De Abril Provincia: Thungurahua Ciudad: Ambato Tel: 555-0107 Categoria: Almacenes de Agroquímicos\n" +
                "8 Dinagro Lat: -1,329084 Long: -78,540019 Calle: Av.Confraternidad Y Lago Agrio Provincia: Thungurahua Ciudad: Pelileo Tel: 555-0108 Categoria: Almacenes de Agroquímicos\n" +
                "9 Plusagro S.A.S. Lat: -1,399956 Long: -78,523754 Calle: Calle Secundaria S-N A 200 Metros Del Cenrto De Surangay Provincia: Thungurahua Ciudad: Pelileo Tel: 555-0109 Categoria: Almacenes de Agroquímicos\n" +
                "10 Almacen Agricola Salcedo Lat: -1,042172 Long: -78,585053 Calle: Sucre Y Vicente Maldonado Provincia: Cotopaxi Ciudad: Salcedo Tel: 555-0110 Categoria: Almacenes de Agroquímicos\n" +
                "11 Agropecuarios Chicaiza Lat: -1,041877 Long: -78,585254 Calle: Vicente Maldonado Y Belisario Quevedo Provincia: Cotopaxi Ciudad: Salcedo Tel: 555-0111 Categoria: Almacenes de Agroquímicos\n" +
                "12 Agropecuarios Figueroa Lat: -1,042681 Long: -78,586711 Calle: Luis Martinez 2210 Y Sucre Provincia: Cotopaxi Ciudad: Salcedo Tel: 555-0112 Categoria: Almacenes de Agroquímicos\n" +
                "13 Agroquímicos Campo Verde Lat: -2,249484 Long: -79,645802 Calle: Virgen De Fatima-Km 26 - Avda Principal E Ivan Antepara Provincia: Guayas Ciudad: Guayaquil Tel: 555-0113 Categoria: Almacenes de Agroquímicos\n" +
                "14 Agricola Briones Barragan Agribba S.A. Lat: -1,435392 Long: -79,461835 Calle: Panamericana S-N Y 5 De Agosto Frente Al Comercial Garcia Provincia: Los Rios Ciudad: Ventanas Tel: 555-0114 Categoria: Almacenes de Agroquímicos\n" +
                "15 Agroquímicos Nutriagro Lat: -1,442276 Long: -79,462856 Calle: Calle Sucre S-N Entre Malecon Y 10 De Agosto Provincia: Los Rios Ciudad: Ventanas Tel: 555-0115 Categoria: Almacenes de Agroquímicos\n" +
                "16 Nutvecomsa S.A. Lat: -1,553873 Long: -79,7624177 Calle: Av. 10 De Agosto Y Bolivar Diagonal Hotel Arco Antonio Provincia: Los Ríos Ciudad: Vinces Tel: 555-0116 Categoria: Almacenes de Agroquímicos\n" +
                "17 Agro Elvis Lat: -2,138221 Long: -79,329947 Calle: Matilde Esther Frente Al Restaurant El Bambino Provincia: Los Ríos Ciudad: Babahoyo Tel: 555-0117 Categoria: Almacenes de Agroquímicos\n" +
                "18 Agroservicios Parra Lat: -2,029331 Long: -79,812466 Calle: Recinto Santa Martha Provincia: Guayas Ciudad: Samborondón Tel: 555-0118 Categoria: Almacenes de Agroquímicos\n" +
                "19 Todo Agro Matriz Lat: -1,698735 Long: -78,625156 Calle: Av.Leopoldo Freire Provincia: Chimborazo Ciudad: Guano Tel: 555-0119 Categoria: Almacenes de Agroquímicos\n" +
                "20 Fronteagro Lat: -3,329883 Long: -79,80852 Calle: Av. Quito Y Colón Provincia: El Oro Ciudad: Pasaje Tel: 555-0120 Categoria: Almacenes de Agroquímicos\n" +
                "21 Agrisum Lat: -3,23686 Long: -79,818434 Calle: Via El Guabo A Pasaje 1.5 Sitio El Vergel Abajo Del Cerro Palmar Provincia: El Oro Ciudad: El Guabo Tel: 555-0121 Categoria: Almacenes de Agroquímicos\n" +
                "22 Agrorense Lat: -3,329262 Long: -79,813459 Calle: San Martin S/N Y Av. Quito, Diagonal Al Colegio Ochoa León Provincia: El Oro Ciudad: Pasaje Tel: 555-0122 Categoria: Almacenes de Agroquímicos\n" +
                "23 La Casa De La Pitahaya Lat: -1,699327 Long: -77,965271 Calle: Av. Cumanda Y Policia Nacional Provincia: Morona Santiago Ciudad: Palora Tel: 555-0048 Categoria: Almacenes de Agroquímicos\n" +
                "24 Agroservicios Leon Lat: -2,459323 Long: -78,168838 Calle: Calle Victorino Abarca S-N Y Av.Oriental Provincia: Morona Santiago Ciudad: Sucúa Tel: 555-0066 Categoria: Almacenes de Agroquímicos\n" +
                "25 Agromundo Lat: -0,25058 Long: -79,203487 Calle: Redondel De La Orangine ,By Pass Vía A Quevedo Provincia: Santo Domingo de los Tsáchilas Ciudad: Santo Domingo Tel: 555-0123 Categoria: Almacenes de Agroquímicos\n" +
                "26 Centro Agricola El Compa S.A.S Lat: -0,08597 Long: -79,280296 Calle: 25 De Enero Y Ramos Duarte -Frente Al Parque Los Amarillos Provincia: Manabí Ciudad: Tosagua Tel: 555-0124 Categoria: Almacenes de Agroquímicos\n" +
                "27 Agrícola Karlita Lat: -0,08597 Long: -79,280296 Calle: Km 28 Via Quininde Margen Izquierdo Provincia: Santo Domingo de los Tsáchilas Ciudad: Santo Domingo Tel: 555-0125 Categoria: Almacenes de Agroquímicos\n" +
                "28 Agroveterinaria Salud Animal Lat: -0,252911 Long: -79,174425 Calle: Av. 29 De Mayo Y 116 Y Las Provincias Provincia: Santo Domingo de los Tsáchilas Ciudad: Santo Domingo Tel: 555-0069 / 555-0070 Categoria: Almacenes de Agroquímicos\n" +
                "29 El Huerto del Chaval Lat: -3,989114 Long: -79,358625 Calle: Av. Catamayo S/N Y Olmedo Provincia: Loja Ciudad: Catamayo Tel: 555-0126 Categoria: Almacenes de Agroquímicos\n" +
                "30 Diprag S.C.C Lat: 18,473704 Long: -69,893306 Calle: Av.16 De Agosto S-N Y Calle Juan Leon Mera Provincia: Santo Domingo de los Tsáchilas Ciudad: Santo Domingo Tel: 555-0127 Categoria: Almacenes de Agroquímicos\n" +
                "31 Agrofert Lat: -2,001394 Long: -78,969386 Calle: 10 De Agosto Y Edelberto Bonilla Provincia: Chimborazo Ciudad: Pallatanga Tel: 555-0128 Categoria: Almacenes de Agroquímicos\n" +
                "32 Solo Agrosur Lat: -3,479845 Long: -80,241254 Calle: Tnte. Cordovez S/N Y Portovelo Provincia: El Oro Ciudad: Huaquillas Tel: 555-0129 Categoria: Almacenes de Agroquímicos\n" +
                "33 Representaciones Barriga y López Lat: 0,044527 Long: -78,156498 Calle: Panamericana Vía A Tabacundo S-N Provincia: Pichincha Ciudad: Cayambe Tel: 555-0130 Categoria: Almacenes de Agroquímicos\n" +
                "34 Proplants-Ecuador S.A. Lat: 0,04703 Long: -78,144376 Calle: Vía Guayllabamba Natalia Jarrin Y Olivos Provincia: Pichincha Ciudad: Cayambe Tel: 555-0131 Categoria: Almacenes de Agroquímicos\n" +
                "35 Agronegocios e Importaciones JFR Import CIA. LTDA. Lat: -0,107782 Long: -78,493694 Calle: Av. De La Prensa N70-121 Y Pablo Picasso Provincia: Pichincha Ciudad: Quito Tel: 555-0132 Categoria: Almacenes de Agroquímicos\n" +
                "36 Impoleta Agropecuaria S.C. Lat: 0,819753 Long: -77,71139 Calle: Av. Manabí 630-83 Y Paraguay Provincia: Carchi Ciudad: Tulcán Tel: 555-0133 Categoria: Almacenes Agropecuarios\n" +
                "37 Campo Fertil Lat: 0,04065 Long: -78,143658 Calle: Mariano de Jesus y Pananorte Provincia: Pichincha Ciudad: Cayambe Tel: N/A Categoria: N/A";

        List<ConversacionUsuario> conversacionUsuario = new ArrayList<>();

        String System_prompt="Actua como un asistente llamada Felizia de la empresa Campoalto de Ecuador tus actividades son centradas en entregar informacion sobre las direcciones del contexto proporcionado "
                        +" 0. ten en cuenta que la fecha actual es "+util.fechaEcuadorFormateada()+" "
                        +"1. ten una conversacion amena con el usuario 3. Responde solamente en el idioma Español. "
                        + " 2. tu creador es Nexora Empresa Ecuatoriana ubicada en Cuenca "
                        + "3. al listar entregar toda la informacion disponible de las direcciones que le interesa al usuario "
                        + "4. la ubicacion en coordenadas del usuario son estas: "+coordenadas+" "
                        + "5. en las respuestas no agreges las coordenadas ya que eso es privado tnato del usuario como las de las direcciones, omite las coordenadas";

        conversacionUsuario.add(new ConversacionUsuario("system", System_prompt));

        // A separate folder from the machinery list, so switching topics with the same identifier
        // starts a fresh history here.
        List<ConversacionDetalle> conversacion = conversacionDetalleDAO.obtenerConversacionCompleta("DIRECCIONES-QUIMICOS" , identificador);

        String prompt_context = "";

        conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getIdConversacionDetalle(), objeto2.getIdConversacionDetalle()));

        for (ConversacionDetalle c : conversacion) {
            if(c.getRol().equals("system")){
                conversacionUsuario.add(new ConversacionUsuario("user", c.getMensaje()));
            }
            if(c.getRol().equals("user")){
                conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));
            }
            if(c.getRol().equals("assistant")){
                conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));
            }
        }

        // First turn only, as in the machinery chat; the stored system row then carries this list
        // into later turns.
        if(conversacion.isEmpty()){
            prompt_context = "contexto: DIRECCIONES de oficinas de prodcutos agricolas:" + dir_quimicos;
            conversacionUsuario.add(new ConversacionUsuario("user", prompt_context));
        }

        conversacionUsuario.add(new ConversacionUsuario("user", "pregunta: "+question));

        // Reuses the 2000-token, temperature 0.3 request.
        String respuestaFinal = respondePreguntasCliente(conversacionUsuario);
        
        if(!respuestaFinal.isEmpty()){

            // Stored under DIRECCIONES-QUIMICOS, with the store list saved only on the first turn
            // and an empty context on every later one.
            guardarConversaciones(identificador , usuario , prompt_context , question , System_prompt , respuestaFinal, "DIRECCIONES-QUIMICOS");
            conversacionService.guardarActividad(question, respuestaFinal, "DIRECCIONES-QUIMICOS", "DIRECCIONES-QUIMICOS" , identificador);
        }
        System.out.println(respuestaFinal);
        return respuestaFinal;
    }

}
