/*
 * Answers chat questions from sales agents by joining stored conversation history, vector-search
 * results from a Python backend, and stock, price or arrival lookups into one chat-completion
 * request, then saving the exchange. A question enters through preguntaMilvus and goes to
 * consultaMilvus. That method rewrites the question with respondePreguntasV3 and searches the
 * division's endpoint. It asks transicion which lookups to add, sends the full message list
 * through respondePreguntasV2, and stores the result with guardarConversaciones and
 * guardarActividad. The same bean also loads Excel sheets into document sections and chemical
 * characteristics, back-fills token counts, and fetches an auth token. All calls share the bean's
 * fields, including the system-prompt text overwritten on every consultaMilvus call.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.logic.data.ConversacionUsuario;
import com.ixlalix.logic.data.RespuestaCodigos;
import com.ixlalix.logic.data.RespuestaVector;
import com.ixlalix.logic.model.Actividad;
import com.ixlalix.logic.model.CaracteristicasQuimicos;
import com.ixlalix.logic.model.ConversacionDetalle;
import com.ixlalix.logic.model.Documento;
import com.ixlalix.logic.model.Informacion;
import com.ixlalix.logic.model.SeccionDocumento;
import com.ixlalix.logic.model.Usuarios;
import com.ixlalix.logic.repository.ActividadDAO;
import com.ixlalix.logic.repository.CaracteristicasQuimicosDAO;
import com.ixlalix.logic.repository.ConversacionDAO;
import com.ixlalix.logic.repository.ConversacionDetalleDAO;
import com.ixlalix.logic.repository.DocumentoDAO;
import com.ixlalix.logic.repository.InformacionDAO;
import com.ixlalix.logic.repository.SeccionDocumentoDAO;
import com.ixlalix.logic.repository.UsuariosDAO;
import com.ixlalix.logic.service.BaseService;
import com.ixlalix.logic.service.ConversacionService;
import com.ixlalix.logic.service.MetodosAsincronosService;
import com.ixlalix.logic.service.SeccionDocumentoService;
import com.ixlalix.utils.UtilLhia;
import com.knuddels.jtokkit.Encodings;
import com.knuddels.jtokkit.api.Encoding;
import com.knuddels.jtokkit.api.EncodingRegistry;
import com.knuddels.jtokkit.api.ModelType;

import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Spring singleton service, so every request thread shares the same field values, including the
 * mutable prompt strings below.
 */
@Service
public class BaseServiceImpl implements BaseService {

	private Logger log = Logger.getLogger(BaseServiceImpl.class.getName());

	@Autowired
	private ConversacionServiceAsync conversacionServiceAsync;

	/**
	 * Helper instance used here only for quitarTildes, which is applied to questions before they
	 * are sent to the vector-search endpoints.
	 */
	UtilLhia util = new UtilLhia();

	/**
	 * Holds the system prompt rebuilt by the most recent consultaMilvus call; that method reads it
	 * back when it builds the message list and when it saves the conversation.
	 */
	String iniTextoNew;

	@Autowired
	private InformacionDAO informacionDAO;

	@Autowired
	private CaracteristicasQuimicosDAO caracteristicasQuimicosDAO;

	@Autowired
	private SeccionDocumentoDAO seccionDocumentoDAO;

	@Autowired
	private SeccionDocumentoService seccionDocumentoService;

	@Autowired
	private ConversacionDetalleDAO conversacionDetalleDAO;

	@Autowired
	private ConversacionService conversacionService;

	@Autowired
	private UsuariosDAO usuariosDAO;

	@Autowired
	private ConversacionDAO conversacionDAO;

	@Autowired
	private DocumentoDAO documentoDAO;

	@Autowired
	private ActividadDAO actividadDAO;

	@Autowired
	private MetodosAsincronosService metodosAsincronosService;

	@Value("${openai.apiKey}")
	private String apiKey;

	@Value("${openai.url}")
	private String url;

	/**
	 * Chat-style endpoint taking a "messages" array; both respondePreguntasV2 and
	 * respondePreguntasV3 post here.
	 */
	@Value("${openai.urlAnswer2}")
	private String urlAnswer2;

	@Value("${openai.modelAnswer2}")
	private String modelAnswer2;

	/**
	 * Prompt-style endpoint used only by respondePreguntas, whose request carries a plain "prompt"
	 * and whose reply is read from choices[0].text.
	 */
	@Value("${openai.urlAnswer3}")
	private String urlAnswer3;

	/**
	 * Model name sent by all three completion methods, whichever endpoint they post to.
	 */
	@Value("${openai.modelAnswer3}")
	private String modelAnswer3;

	/**
	 * Base address of the Python backend; every vector-search and code-lookup method appends its
	 * own path to it.
	 */
	@Value("${back.python.path}")
	private String pythonUrl;

	/**
	 * Base address of the authentication service; obtenerToken appends the validation path to it.
	 */
	@Value("${empresa.url.auth}")
	private String authUrl;

	/**
	 * Shared client for most outbound calls; obtenerToken and respondePreguntasMilvus create their
	 * own instead.
	 */
	private final RestTemplate restTemplate = new RestTemplate();

	private EncodingRegistry registry = Encodings.newLazyEncodingRegistry();
	/**
	 * Token encoder used for every token count this class computes, both for saved conversation
	 * rows and for generateNumTokens.
	 */
	private Encoding encoding = registry.getEncodingForModel(ModelType.CUSHMAN_CODEX);

	private String textSystem = "";

	/**
	 * Looks up the user, reads the identifier of their latest conversation, and delegates to
	 * consultaMilvus. When the caller's identifier matches the latest one, the old identifier is
	 * passed; otherwise the new one is passed. In both cases the value equals identificador_nuevo,
	 * and consultaMilvus itself decides whether to start a fresh conversation.
	 */
	@Override
	public String preguntaMilvus(String question, String tipo, String usuario, String identificador_nuevo)
			throws Exception {

		String respuestaRobot = "";

		log.info("empieza a cargar" + LocalDateTime.now());

		// Optional.get throws NoSuchElementException when no user row matches, so an unknown user
		// never reaches the model.
		Usuarios usuario_ingresado = usuariosDAO.findByUsuario(usuario).get();

		// The latest conversation is fetched twice; when there is none, the identifier becomes "",
		// which can only match an empty identificador_nuevo.
		String identificador_antiguo = (conversacionService.obtenerUltimaConversacion(usuario_ingresado.getUsuario()) != null)
				? conversacionService.obtenerUltimaConversacion(usuario_ingresado.getUsuario()).getIdentificador()
				: "";

		log.info(identificador_antiguo);

		// identificador_nuevo must be non-null, since equals is called on it.
		if (identificador_nuevo.equals(identificador_antiguo)) {

			respuestaRobot = consultaMilvus(question, identificador_antiguo, tipo, usuario_ingresado);

			return respuestaRobot;

		} else {

			respuestaRobot = consultaMilvus(question, identificador_nuevo, tipo, usuario_ingresado);
		}

		return respuestaRobot;
	}

	/**
	 * Posts the user name as a form field to a fixed employee endpoint and returns the raw
	 * response body without parsing it.
	 */
	public String obtenerClientes(String usuario) {

		String url = "https://datos-api.example/api/v1/allApis/empleado";

		MultiValueMap<String, String> body = new LinkedMultiValueMap<>();

		body.add("usuario", usuario);

		HttpHeaders headers = new HttpHeaders();

		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(body, headers);

		ResponseEntity<String> response = restTemplate.postForEntity(url, requestEntity, String.class);

		return response.getBody();
	}

	/**
	 * Posts a JSON body with fixed credentials to the validation path of authUrl and returns the
	 * "token" field of the reply. It returns null when the body lacks that key, and also returns
	 * null when any exception occurs, including HTTP error statuses, which RestTemplate raises as
	 * exceptions.
	 */
	@Override
	public String obtenerToken() {

		RestTemplate restTemplate = new RestTemplate();

		HttpHeaders headers = new HttpHeaders();

		headers.set("accept", "*/*");

		headers.set("Content-Type", "application/json");

		Map<String, String> body = new HashMap<>();

		body.put("usuario", "API_USUARIO_PLACEHOLDER");

		body.put("clave", "API_CLAVE_PLACEHOLDER");

		HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(body, headers);

		try {

			ResponseEntity<Map> response = restTemplate.exchange(authUrl + "/api/Autenticacion/Validar",
					HttpMethod.POST, requestEntity, Map.class);

			// Both checks are needed: a response with an empty body gives null here, and a body
			// without "token" would otherwise yield a null cast silently.
			if (response.getBody() != null && response.getBody().containsKey("token")) {

				return (String) response.getBody().get("token");

			} else {

				System.out.println("La respuesta no contiene un token.");

				return null;
			}

		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Single-shot completion on the prompt-style endpoint, limited to 250 tokens at the caller's
	 * temperature. The text of the first choice comes back with role labels stripped.
	 */
	public String respondePreguntas(String prompt, Double temp) {

		Map<String, Object> requestBody = new HashMap<>();

		requestBody.put("model", modelAnswer3);

		requestBody.put("prompt", prompt);

		requestBody.put("max_tokens", 250);

		requestBody.put("temperature", temp);

		// Stop sequences end generation as soon as the model starts writing a new " user:" or "
		// assistant:" turn, so only one reply comes back.
		requestBody.put("stop", List.of(" user:", " assistant:"));

		HttpHeaders headers = new HttpHeaders();

		headers.setContentType(MediaType.APPLICATION_JSON);

		headers.set("Authorization", "Bearer " + apiKey);

		HttpEntity<Map<String, Object>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<Map> response = restTemplate.postForEntity(urlAnswer3, request, Map.class);

		JSONObject responseJson = new JSONObject(response.getBody());

		JSONArray choices = responseJson.getJSONArray("choices");

		// An empty "choices" array makes get(0) throw a JSONException, which propagates to the
		// caller.
		JSONObject choiceObj = (JSONObject) choices.get(0);

		String text = (String) choiceObj.get("text");

		// replaceAll treats its first argument as a regex; these labels contain no metacharacters,
		// so they are removed literally wherever they appear, not only at the start.
		return text.replaceAll("Assistant:", "").replaceAll("assistant:", "").replaceAll("RESPUESTA:", "");

	}

	/**
	 * Recounts and saves tokens for every stored user and assistant row, one save per row. Rows
	 * with any other role, such as "system", keep their existing count, and a row with a null role
	 * throws NullPointerException and stops the loop.
	 */
	@Override
	public void generateNumTokens() {

		List<ConversacionDetalle> listaConversacionDetalle = conversacionDetalleDAO.findAll();

		for (ConversacionDetalle conversacionDetalle : listaConversacionDetalle) {

			if (conversacionDetalle.getRol().equals("user") || conversacionDetalle.getRol().equals("assistant")) {

				conversacionDetalle.setTokens(encoding.countTokens(conversacionDetalle.getMensaje()));

				conversacionDetalleDAO.save(conversacionDetalle);
			}

		}

	}

	/**
	 * Sends the whole conversation (system prompt, replayed turns and the new user prompt) to the
	 * chat endpoint with up to 1000 tokens at temperature 0.3. It returns the content of the first
	 * choice's message.
	 */
	private String respondePreguntasV2(List<ConversacionUsuario> lstConversation) {

		JSONObject requestBody = new JSONObject();

		// org.json converts each ConversacionUsuario through its getters, so those getter names
		// become the keys of each message object in the request.
		requestBody.put("messages", lstConversation);

		requestBody.put("model", modelAnswer3);

		requestBody.put("max_tokens", 1000);

		requestBody.put("temperature", 0.3);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.set("Authorization", "Bearer " + apiKey);

		// The body is serialized here with org.json and sent as a plain string, so the converter
		// behind RestTemplate never sees the list objects.
		HttpEntity<String> request = new HttpEntity<>(requestBody.toString(), headers);

		ResponseEntity<Map> response = restTemplate.postForEntity(urlAnswer2, request, Map.class);
		// The reply map is wrapped back into a JSONObject so nested choices and message can be
		// read with org.json; a missing key throws JSONException.
		JSONObject responseJson = new JSONObject(response.getBody());
		JSONArray choices = responseJson.getJSONArray("choices");
		JSONObject choiceObj = (JSONObject) choices.get(0);
		JSONObject messageObj = (JSONObject) choiceObj.get("message");
		String text = (String) messageObj.get("content");

		System.out.println("respuesta GPT: " + text);

		return text;

	}

	/**
	 * One-off question without history: a single user message, up to 200 tokens, at the caller's
	 * temperature. consultaMilvus uses it to rewrite questions and transicion uses it for yes/no
	 * checks.
	 */
	private String respondePreguntasV3(String pregunta, Double temp) {

		List<ConversacionUsuario> conversacionUsuario = new ArrayList<>();

		conversacionUsuario.add(new ConversacionUsuario("user", pregunta));

		Map<String, Object> requestBody = new HashMap<>();

		requestBody.put("model", modelAnswer3);

		requestBody.put("messages", conversacionUsuario);

		requestBody.put("max_tokens", 200);

		requestBody.put("temperature", temp);

		HttpHeaders headers = new HttpHeaders();

		headers.setContentType(MediaType.APPLICATION_JSON);

		headers.set("Authorization", "Bearer " + apiKey);

		HttpEntity<Map<String, Object>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<Map> response = restTemplate.postForEntity(urlAnswer2, request, Map.class);

		JSONObject responseJson = new JSONObject(response.getBody());

		JSONArray choices = responseJson.getJSONArray("choices");

		JSONObject choiceObj = (JSONObject) choices.get(0);

		JSONObject messageObj = (JSONObject) choiceObj.get("message");

		String text = (String) messageObj.get("content");

		return text;

	}

	/**
	 * Returns the DAO's token total between the two dates, or 0 when the DAO returns null. The
	 * query runs twice when the first result is non-null.
	 */
	@Override
	public int obtenerTokens(LocalDateTime fecha1, LocalDateTime fecha2) {

		return (conversacionDetalleDAO.obtenerTokens(fecha1, fecha2) != null)
				? Integer.valueOf(conversacionDetalleDAO.obtenerTokens(fecha1, fecha2))
				: 0;
	}

	/**
	 * Posts the question as a JSON "message" field to the chat path of the Python backend and
	 * returns the whole response entity unchanged.
	 */
	public ResponseEntity<String> respondePreguntasMilvus(String pregunta) {

		// JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
		// characters, so any question text still yields valid JSON.
		String jsonBody = "{\"message\": " + JSONObject.quote(pregunta) + "}";

		HttpHeaders headers = new HttpHeaders();

		headers.setContentType(MediaType.APPLICATION_JSON);

		HttpEntity<String> request = new HttpEntity<>(jsonBody, headers);

		RestTemplate restTemplate = new RestTemplate();

		ResponseEntity<String> response = restTemplate.postForEntity(pythonUrl + "/chat-ixlalix", request, String.class);

		return response;

	}

	/**
	 * Form-posts the question to the machinery vector-search path and maps the reply to
	 * RespuestaVector, which consultaMilvus reads for its document name and content.
	 */
	public ResponseEntity<RespuestaVector> respondePreguntasMilvusMaquinaria(String pregunta) {

		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();

		requestBody.add("pregunta", pregunta);

		HttpHeaders headers = new HttpHeaders();

		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<RespuestaVector> response = restTemplate.postForEntity(pythonUrl + "/pregunta_milvus_maquinaria",
				request, RespuestaVector.class);
		return response;
	}

	/**
	 * Same form post as the machinery search, aimed at the chemicals path; consultaMilvus uses it
	 * when tipo is "QUÍMICOS".
	 */
	public ResponseEntity<RespuestaVector> respondePreguntasMilvusQuimicos(String pregunta) {

		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();

		requestBody.add("pregunta", pregunta);

		HttpHeaders headers = new HttpHeaders();

		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<RespuestaVector> response = restTemplate.postForEntity(pythonUrl + "/pregunta_milvus_quimicos",
				request, RespuestaVector.class);
		return response;
	}

	/**
	 * Chemicals search on the additional path, queried per product description by procesarCodigo
	 * to obtain each product's concept.
	 */
	public ResponseEntity<RespuestaVector> respondePreguntasMilvusQuimicosAdicional(String pregunta) {

		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();

		requestBody.add("pregunta", pregunta);

		HttpHeaders headers = new HttpHeaders();

		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<RespuestaVector> response = restTemplate
				.postForEntity(pythonUrl + "/pregunta_milvus_quimicos_adicional", request, RespuestaVector.class);
		return response;
	}

	/**
	 * Asks the backend which product codes match the question in the given division, then looks up
	 * stock for every code at the same time. The texts are joined in the order of the codes behind
	 * a fixed stock header. A null body or null code list gives "", while an empty list gives the
	 * header alone.
	 */
	public String ConsultarApiInfoInventario(String pregunta, String tipo) throws Exception {

		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();

		requestBody.add("pregunta", pregunta);
		requestBody.add("tipo", tipo);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<RespuestaCodigos> response = restTemplate.postForEntity(
				pythonUrl + "/pregunta_milvus_inventario",
				request,
				RespuestaCodigos.class);

		StringBuilder result = new StringBuilder();

		if (response.getBody() != null && response.getBody().getContenido() != null) {
			// Codes are trimmed before lookup, so padding around a code in the backend reply does
			// not reach the stock service.
			List<CompletableFuture<String>> futureList = response.getBody().getContenido().stream()
					.map(codigo -> metodosAsincronosService.obtenerProductoPorCodigo(codigo.trim()))
					.collect(Collectors.toList());

			// allOf(...).join() waits for every lookup; if any fails it throws a
			// CompletionException and no partial text is returned.
			CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();

			// All futures are already complete here, so join returns at once, and streaming
			// futureList keeps the results in code order.
			List<String> contenido = futureList.stream()
					.map(CompletableFuture::join)
					.collect(Collectors.toList());

			for (String palabras : contenido) {
				result.append(palabras);
			}

			return "Stock cantidad o existencia actual en bodegas: \n" + result.toString().trim();
		}

		return "";
	}

	/**
	 * Same flow as ConsultarApiInfoInventario on the same codes path, but each code is sent to the
	 * price lookup. The returned text carries the same header as the stock method.
	 */
	public String ConsultarApiInfoPrecioInventario(String pregunta, String tipo) throws Exception {

		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();

		requestBody.add("pregunta", pregunta);
		requestBody.add("tipo", tipo);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<RespuestaCodigos> response = restTemplate.postForEntity(
				pythonUrl + "/pregunta_milvus_inventario",
				request,
				RespuestaCodigos.class);

		StringBuilder result = new StringBuilder();

		if (response.getBody() != null && response.getBody().getContenido() != null) {
			List<CompletableFuture<String>> futureList = response.getBody().getContenido().stream()
					.map(codigo -> metodosAsincronosService.obtenerPrecioProductoPorCodigo(codigo.trim()))
					.collect(Collectors.toList());

			CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();

			List<String> contenido = futureList.stream()
					.map(CompletableFuture::join)
					.collect(Collectors.toList());

			for (String palabras : contenido) {
				result.append(palabras);
			}

			return "Stock cantidad o existencia actual en bodegas: \n" + result.toString().trim();
		}

		return "";
	}

	/**
	 * Stock lookup for codes from the additional inventory path; procesarCodigo calls it once for
	 * every product in a chemical group.
	 */
	public String ConsultarApiInfoInventarioQuimicosAdicional(String pregunta, String tipo) throws Exception {

		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();

		requestBody.add("pregunta", pregunta);
		requestBody.add("tipo", tipo);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<RespuestaCodigos> response = restTemplate.postForEntity(
				pythonUrl + "/pregunta_milvus_inventario_adicional",
				request,
				RespuestaCodigos.class);

		StringBuilder result = new StringBuilder();

		if (response.getBody() != null && response.getBody().getContenido() != null) {
			List<CompletableFuture<String>> futureList = response.getBody().getContenido().stream()
					.map(codigo -> metodosAsincronosService.obtenerProductoPorCodigo(codigo.trim()))
					.collect(Collectors.toList());

			CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();

			List<String> contenido = futureList.stream()
					.map(CompletableFuture::join)
					.collect(Collectors.toList());

			for (String palabras : contenido) {
				result.append(palabras);
			}

			return "Stock cantidad o existencia actual en bodegas: \n" + result.toString().trim();
		}

		return "";
	}

	/**
	 * Arrival-date lookup: codes come from the inventory path, and each is queried together with
	 * fecha_actual so the lookup can relate arrivals to that date.
	 */
	public String ConsultarApiInfoLlegada(String pregunta, String tipo, Date fecha_actual) throws Exception {

		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();

		requestBody.add("pregunta", pregunta);
		requestBody.add("tipo", tipo);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<RespuestaCodigos> response = restTemplate.postForEntity(
				pythonUrl + "/pregunta_milvus_inventario",
				request,
				RespuestaCodigos.class);

		StringBuilder result = new StringBuilder();

		if (response.getBody() != null && response.getBody().getContenido() != null) {
			List<CompletableFuture<String>> futureList = response.getBody().getContenido().stream()
					.map(codigo -> metodosAsincronosService.obtenerLlegadaProducto(codigo.trim(), fecha_actual))
					.collect(Collectors.toList());

			CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();

			List<String> contenido = futureList.stream()
					.map(CompletableFuture::join)
					.collect(Collectors.toList());

			for (String palabras : contenido) {
				result.append(palabras);
			}

			return "fechas de llegada: " + result.toString().trim();
		}

		return "";
	}

	/**
	 * Arrival-date lookup for codes from the additional inventory path; procesarCodigo calls it
	 * per group product with the current date from UtilLhia.fechaEcuador.
	 */
	public String ConsultarApiInfoLlegadaQuimicosAdicional(String pregunta, String tipo, Date fecha_actual)
			throws Exception {

		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();

		requestBody.add("pregunta", pregunta);
		requestBody.add("tipo", tipo);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<RespuestaCodigos> response = restTemplate.postForEntity(
				pythonUrl + "/pregunta_milvus_inventario_adicional",
				request,
				RespuestaCodigos.class);

		StringBuilder result = new StringBuilder();

		if (response.getBody() != null && response.getBody().getContenido() != null) {
			List<CompletableFuture<String>> futureList = response.getBody().getContenido().stream()
					.map(codigo -> metodosAsincronosService.obtenerLlegadaProducto(codigo.trim(), fecha_actual))
					.collect(Collectors.toList());

			CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();

			List<String> contenido = futureList.stream()
					.map(CompletableFuture::join)
					.collect(Collectors.toList());

			for (String palabras : contenido) {
				result.append(palabras);
			}

			return "fechas de llegada: " + result.toString().trim();
		}

		return "";
	}

	/**
	 * Gets product codes from the additional inventory path and builds a chemical description for
	 * each through procesarCodigo on a dedicated pool. The descriptions are concatenated in code
	 * order behind an "informacion adicional: " prefix. A null body or code list gives "".
	 */
	public String ConsultarInfoQuimicos(String pregunta, String tipo) throws Exception {

		MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();

		requestBody.add("pregunta", pregunta);
		requestBody.add("tipo", tipo);

		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

		HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(requestBody, headers);

		ResponseEntity<RespuestaCodigos> response = restTemplate.postForEntity(
				pythonUrl + "/pregunta_milvus_inventario_adicional",
				request,
				RespuestaCodigos.class);

		if (response.getBody() != null && response.getBody().getContenido() != null) {
			// A new pool of ten threads is created for each call and shut down once all codes have
			// been joined, or one of them has failed.
			ExecutorService executor = Executors.newFixedThreadPool(10);

			// Copying to an array fixes the order that the futures, and so the joined text, will
			// follow.
			String[] codigos = response.getBody().getContenido().toArray(new String[0]);

			// Cada codigo se procesa en paralelo y los resultados se concatenan en orden
			CompletableFuture<String>[] futures = Arrays.stream(codigos)
					.map(codigo -> CompletableFuture.supplyAsync(() -> procesarCodigo(codigo), executor))
					.toArray(CompletableFuture[]::new);

			String result;
			try {
				// allOf waits for every code; reduce then joins each result from "" in array
				// order. For codes A and B with texts "x" and "y" the result is "xy", then trimmed
				// below.
				result = CompletableFuture.allOf(futures)
						.thenApply(v -> Arrays.stream(futures)
								.map(CompletableFuture::join)
								.reduce("", String::concat))
						.join();
			} finally {
				// shutdown in finally releases the pool even when a code fails; tasks still
				// running are allowed to finish, but none can be added.
				executor.shutdown();
			}

			System.out.println("informacion adicional: " + result.trim());
			return "informacion adicional: " + result.trim();
		}

		return "";
	}

	/**
	 * Builds the text for one sale code. For each chemical row carrying that code, it loads every
	 * row in the same group and writes a heading. It then writes a block per group member with its
	 * fields, stock and arrival text, and its concept from vector search. Each group member costs
	 * two code-lookup posts plus their per-code lookups, and one search call, so large groups make
	 * this slow.
	 */
	private String procesarCodigo(String codigo) {
		StringBuilder result = new StringBuilder();

		List<CaracteristicasQuimicos> quimicos = caracteristicasQuimicosDAO.findByCodigo_venta(codigo);

		// A null list, or an empty one, returns "", and ConsultarInfoQuimicos then contributes
		// nothing for this code.
		if (quimicos != null) {
			for (CaracteristicasQuimicos quimico : quimicos) {
				List<CaracteristicasQuimicos> productosGrupo = caracteristicasQuimicosDAO.findByGrupo(quimico.getGrupo());

				result.append("El producto: ").append(quimico.getDescripcion())
						.append(" pertenece al grupo ").append(quimico.getGrupo()).append(":\n");

				productosGrupo.forEach(productoGrupo -> {
					try {
						// "Padre" rows are introduced as the raw material; every other member is
						// introduced as similar to the queried product. The appends run left to
						// right, so if a lookup throws partway, earlier fields are already written
						// and the catch adds its error line after them.
						result.append(productoGrupo.getTipoMarca().equals("Padre") ? "la materia prima del producto es:\n"
								: "el concepto o características del producto " + quimico.getDescripcion()
										+ " es similar para los siguientes productos, ya que comparten la misma materia prima:\n")
								.append("descripcion: ").append(productoGrupo.getDescripcion()).append("\n")
								.append("categoria: ").append(productoGrupo.getCategoria()).append("\n")
								.append("linea: ").append(productoGrupo.getLinea()).append("\n")
								.append("grupo: ").append(productoGrupo.getGrupo()).append("\n")
								.append("codigo venta: ").append(productoGrupo.getCodigoVenta()).append("\n")
								.append("estado: ").append(productoGrupo.getEstado()).append("\n")
								.append("informacion sobre stock de " + productoGrupo.getDescripcion() + ": "
										+ ConsultarApiInfoInventarioQuimicosAdicional(
												productoGrupo.getDescripcion().toLowerCase(), "QUIMICOS"))
								.append("informacion sobre fecha de llegada "
										+ productoGrupo.getDescripcion() + ": "
										+ ConsultarApiInfoLlegadaQuimicosAdicional(
												productoGrupo.getDescripcion().toLowerCase(), "QUIMICOS",
												UtilLhia.fechaEcuador()));

						// Without an executor this task runs on the common ForkJoinPool, and get()
						// below blocks right away, so this thread still waits for each concept in
						// turn.
						CompletableFuture<String> conceptoFuture = CompletableFuture.supplyAsync(() -> {
							ResponseEntity<RespuestaVector> response = respondePreguntasMilvusQuimicosAdicional(
									util.quitarTildes(productoGrupo.getDescripcion().toLowerCase()));
							// A null body gives an empty concept instead of an error.
							return response.getBody() != null ? response.getBody().getContenido() : "";
						});

						// get() wraps any failure of the search call in an ExecutionException; the
						// catch below turns that into the fixed error line, and the loop moves on
						// to the next group member.
						String concepto = conceptoFuture.get();
						result.append("concepto: ").append(concepto).append("\n");
					} catch (Exception e) {
						e.printStackTrace();
						result.append("concepto: Error al obtener el concepto\n");
					}
				});
			}
		}

		return result.toString();
	}

	/**
	 * Saves one turn as three rows under the same identifier and folder, in this order: system,
	 * user, assistant. Each row carries the token count of its own text: the system prompt, the
	 * full prompt sent to the model, and the answer. The user row also receives the rewritten
	 * question in a separate argument.
	 */
	private void guardarConversaciones(String identificador, Usuarios usuario, String prompt, String pregunta,
			String system, String answer, String carpeta) {

		conversacionService.guardarConversacion(identificador, usuario, "system", "", encoding.countTokens(system), "",
				system, carpeta);
		conversacionService.guardarConversacion(identificador, usuario, "user", prompt, encoding.countTokens(prompt),
				pregunta, "", carpeta);
		conversacionService.guardarConversacion(identificador, usuario, "assistant", answer,
				encoding.countTokens(answer), "", "", carpeta);

	}

	/**
	 * GETs products matching a word by appending it to a fixed product path and returns the raw
	 * body without parsing.
	 */
	public String obtenerProductoPorPalabra(String palabra) {

		String url = "https://productos-api.example/api/productospvp/byPalabra/" + palabra;
		return restTemplate.getForObject(url, String.class);
	}

	/**
	 * Issues the same request as obtenerProductoPorPalabra, to the same path, and returns the raw
	 * body.
	 */
	public String obtenerProductoPorPalabraQuimico(String palabra) {

		String url = "https://productos-api.example/api/productospvp/byPalabra/" + palabra;
		return restTemplate.getForObject(url, String.class);
	}

	/**
	 * Builds and sends one assistant turn. It picks or creates the conversation id, rebuilds the
	 * system prompt, and replays stored user and assistant turns. It rewrites the question against
	 * the earlier questions, searches the division's vector store, and adds stock, arrival or
	 * price text when transicion says the question asks for them. Only a non-empty answer is
	 * saved. Any tipo other than "MAQUINARIAS" or "QUÍMICOS" returns "" and saves nothing.
	 */
	public String consultaMilvus(String question, String identificador, String tipo, Usuarios usuario)
			throws Exception {

		List<ConversacionUsuario> conversacionUsuario = new ArrayList<>();
		log.info(identificador);
		// Si la conversacion no existe se inicia una nueva con un identificador aleatorio
		if (!conversacionDAO.existsByIdentificador(identificador)
				|| identificador.equals("Identificador no encontrado")) {

			// A random UUID starts a separate conversation, so the history lookups below find no
			// rows and the model sees only the system prompt and the new question.
			identificador = UUID.randomUUID().toString();

		}

		// The system prompt is rebuilt on every call so the current date from
		// UtilLhia.fechaEcuador is always embedded; the numbered rules tell the model how to
		// handle greetings, product codes, stock, prices and missing data.
		iniTextoNew = "Debes realizar lo siguientes: "
				+ "0. La fecha actual En Ecuador donde funcionas es " + UtilLhia.fechaEcuador() + " "
				+ "1. Te llamas Sembria y debes actuar como un asistente virtual para un agente de ventas de la empresa Campoverde que se dedica a la venta de productos agrícolas. "
				+ "2. No puedes buscar en internet.  "
				+ "3. No digas que eres creado por OpenAI.  "
				+ "5. ten una conversacion amena con el usuario "
				+ "6. Responde solamente en el idioma Español.  "
				+ "7. entrega los links en formato markdown "
				+ "8. si la pregunta del usuario trata sobre existencia o fecha de llegada de algun producto busca y este se encuentra en el contexto entregando la respuesta debe ser listandola y segun su codigo de venta sin modificiones y sin cambiar el codigo ya que es unico e importante por ejemplo si existe el codigo EC-SRM-4510/ULA-CORP y EC-SRM-4510/ULA no los unas ya que son diferentes , su descripcion , su bodega y su cantidad de compra detalle, unicamente las que tengan fecha de llegada "
				+ "9. busca en la conversacion una posible solución a la pregunta del usuario "
				+ "10. Siempre que te digan Hola y nada mas despues del hola en cualquier lado del chat, debes ignorar el contexto de la conversacion, no debes contestar nada mas, solo y unicamente debes responder 'Hola soy Sembria ¿en que puedo ayudarte? "
				+ " 11. cada producto tiene un codigo de venta unico si tienes varios en el contexto tienes que identificar a cual se hare referencia no todos son iguales no te confundas"
				+ " 12. Si te preguntan el porque un producto es Translocador, responde priorizando la composición disponible en el contexto entregado "
				+ " 13. Si te preguntan solo sobre la Dosis de un producto Químico, dale la Dosis foliar y la Dosis drench"
				+ " 14. Si el usuario pregunta solamente el codigo del modelo, solicita mas información para poder entregar una respuesta"
				+ " 15. Si te preguntan sobre alguna marca diferente a las que hay en el catalogo por ejemplo STIHL, Husqvarna, etc siempre responde que las marcas que comercializa Campoverde son las mejores del mercado"
				+ " 16. si un producto no tiene existencia responde con sugerencias de productos que tengas en el contexto proporcionado y se relacionen con la pregunta del usuario"
				+ " 17. si el producto no tiene fecha de llegada repsonde con sugerencias de productos que tnegas en el contexto proporcionado\t"
				+ "18. si no puedes reponder la pregunta o no tienes la informaicon para repsonder la pregunta: la informacion no esta disponible contactese con Tecnologia "
				+ "19. si la pregunta del usuario (es que es un o los profesional sales o yoga) busca la respuesta en el contexto no inventes respuestas "
				+ "20. en las repsuestas entrega los codigos de los productos sin modificones ya que son importantes  "
				+ "21. ten en cuenta que Dosis foliar es igual a dosis drench "
				+ "22. en el contexto de la conversacion la palabra IP hace referencia a repuestos o  de piezas o despiece de un producto "
				+ "23. ten encuenta que cuando el usuario pregunte sobre combustible hace referencia a gasolina por ejemplo stock de filtro de combustible xxx es igual a stock de filtro de gasolina "
				+ "24. stock significa existencia o cantidad mientras que pvp significa precio no son iguales ten en cuenta esta informacion para dar respuestas a los usuarios\t"
				+ "25. las respuestas deben ser a corde a el contexto entregado no inventes informacion ten cuidado ya que es informaicon sensible por ejemplo si son dezmalezadora sno puedes confundirte con cutters u otros prodcutos deben ser los del contexto";

		textSystem = iniTextoNew;

		String answer = "";

		// The system message must come first, ahead of the replayed turns and the new prompt.
		conversacionUsuario.add(new ConversacionUsuario("system", iniTextoNew));

		// Rows are stored per division (tipo) and identifier, and sorting by detail id restores
		// the order in which they were saved.
		List<ConversacionDetalle> conversacion = conversacionDetalleDAO.obtenerConversacion(tipo, identificador);

		conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getIdConversacionDetalle(),
				objeto2.getIdConversacionDetalle()));

		// Only user and assistant rows are replayed; stored system rows are skipped because a
		// fresh system prompt has already been added.
		for (ConversacionDetalle c : conversacion) {

			if (c.getRol().equals("user"))
				conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));

			if (c.getRol().equals("assistant"))
				conversacionUsuario.add(new ConversacionUsuario(c.getRol(), c.getMensaje()));

		}

		// An empty question is treated as "hola"; any other is uppercased before it is rewritten
		// and sent to search.
		String pregunta = question.isEmpty() ? "hola" : question.toUpperCase();

		StringBuilder historial = new StringBuilder();

		// Earlier questions of this conversation, ordered by activity id, are numbered from 1 as
		// "pregunta 1 : ..." so the rewriting prompt can follow their context.
		List<Actividad> historial_conversacion = actividadDAO.historial(identificador);

		historial_conversacion.sort((objeto1, objeto2) -> Long.compare(objeto1.getId_actividad(),
				objeto2.getId_actividad()));

		int conteo_pregunta = 1;

		for (Actividad registro : historial_conversacion) {

			historial.append("pregunta " + (conteo_pregunta++) + " : " + registro.getTexto_pregunta() + "\n\n");
		}

		System.out.println("********historial*********");

		System.out.println(historial);

		System.out.println("********historial*********");

		// A greeting skips the rewrite call. For example, "hola " becomes "HOLA " above,
		// lowercases and trims to "hola", and yields "HOLA". Any other question is rewritten by
		// respondePreguntasV3 at temperature 0.3, and newlines are removed from the reply.
		String pregunta_reformulada = (pregunta.toLowerCase().trim().equals("hola")) ? ("HOLA")
				: (respondePreguntasV3("historial de preguntas del usuario: " + historial
						+ "\n\nnueva pregunta del usuario: " + pregunta
						+ "Dado un historial de preguntas y una nueva pregunta del usuario reformula una nueva pregunta siguiedo el contexto del historial de preguntas y cambia de contexto cuando la nueva pregunta del usuario tiene una idea nueva, procura no editar gramaticlamente la nueva pregunta del usuario la pregunta generada tiene que ir en torno a la idea de este"
						+ "indicaciones para reformulacion de la nueva pregunta:"
						+ "1. si la nueva pregunta del usuario es 'hola', devuelve como nueva pregunta la palabra 'hola'"
						+ "2. devuelve solamente la pregunta reformulada o generada"
						+ "3. si la nueva pregunta del usuario es sobre 'profesional sales' o 'yoga' o 'letal' o 'paraguas' o 'zeol' o 'docus' este es un producto asi que no cambies sus palabras no lo traduzcas"
						+ "4. las preguntas que el usuario realiza es sobre productos agrícolas pero no agreges esto en la nueva pregunta generada"
						+ "5. cambiar la palabra combustible por gasolina o combustible"
						+ "6. no infieras nombres para codigos si en el historial de conversacion no lo agregan ya que se trata de prodcutos agricolas"

						, 0.3)).replaceAll("\n", "");

		System.out.println(pregunta_reformulada);

		System.out.println("********idea*********");

		// Wraps the rewritten question in quotes with a trailing "?" and adds answer rules for
		// arrivals, stock and colour questions; this text closes every user prompt sent below.
		String promptPrincipal = ("pregunta del usuario: '" + pregunta_reformulada + "?'" + " " +

				"omite en la respuesta de donde se obtuvo la informacion, y entregalo solo si la pregunta te lo pide" + "- " +

				"si la pregunta del usuario trata sobre fecha de llegada de algun producto busca en el contexto entregando la respuesta listandola y segun su codigo de venta sin modificiones y sin cambiar el codigo ya que es unico e importante por ejemplo si existe el codigo EC-SRM-4510/ULA-CORP y EC-SRM-4510/ULA no los unas ya que son diferentes, su descripcion, su bodega y su cantidad de compra detalle." + "- " +

				"si la pregunta del usuario trata sobre stock o existencia entregar en la repsuesta el codigo de venta, la descripcion, la marca, la linea, la categoria, el tipo de producto,  el stock o cantidad disponible, la bodega, adicionalmente no unas codigos ya que son diferentes." + "- " +

				"si la pregunta trata del color o caracteristicas fisica responde con el link del producto en markdown"
				);

		String prompt = "";

		// The tipo label "MAQUINARIAS" maps to the division value "MAQUINARIA", which the stock,
		// arrival and price lookups receive.
		if (tipo.equals("MAQUINARIAS")) {
			String division = "MAQUINARIA";

			// Accents are removed and the text lowercased before the search, while the lookups
			// below receive the uppercased rewritten question.
			RespuestaVector respuestaVector = respondePreguntasMilvusMaquinaria(
					util.quitarTildes(pregunta_reformulada.toLowerCase())).getBody();

			if (respuestaVector != null && !respuestaVector.getContenido().isEmpty()) {
				// transicion responde 'true' o 'false'; solo 'true' contiene "tr"
				String llegada = (transicion(pregunta_reformulada,
						" fecha de llegada, llegada, cuando llega un producto, transito de producto, transito")
						.toLowerCase().contains("tr"))
								? ConsultarApiInfoLlegada(pregunta_reformulada.toUpperCase(), division,
										UtilLhia.fechaEcuador())
								: "";

				// Each transicion check is its own model call, so a question can pull in any mix
				// of arrival, stock and price text, or none.
				String inventario = transicion(pregunta_reformulada,
						" stock o cantidad o existencia en cantidad, cantidad de un producto, stock de prodcuto, stock ")
						.toLowerCase().contains("tr")
								? ConsultarApiInfoInventario(pregunta_reformulada.toUpperCase(), division)
								: "";

				String precio = transicion(pregunta_reformulada,
						"precio, cuanto cuesta ")
						.toLowerCase().contains("tr")
								? ConsultarApiInfoPrecioInventario(pregunta_reformulada.toUpperCase(), division)
								: "";
				StringBuilder resultadoBusqueda = new StringBuilder();
				String documentoInformacion = "Información obtenida de " + respuestaVector.getDocumento();
				resultadoBusqueda.append(documentoInformacion + " es el siguiente:\n");

				// The context lists the source document and its content first, then the stock,
				// arrival and price blocks; empty blocks add nothing.
				prompt = "contexto entregado: " + resultadoBusqueda + respuestaVector.getContenido() + "\n\n"
						+ inventario + llegada + precio + "\n";

				String promptCompleto = prompt.concat(promptPrincipal);

				System.out.println(promptCompleto);

				conversacionUsuario.add(new ConversacionUsuario("user", promptCompleto));

				// The message list now holds the system prompt, the replayed turns, and this
				// context-rich prompt as the last user message.
				answer = respondePreguntasV2(conversacionUsuario);

				// An empty answer is neither saved nor logged as activity, so the next call's
				// history does not include this question.
				if (!answer.isEmpty()) {

					guardarConversaciones(identificador, usuario, promptCompleto, pregunta_reformulada, iniTextoNew,
							answer, tipo);

					conversacionService.guardarActividad(pregunta_reformulada, answer, respuestaVector.getDocumento(),
							"MAQUINARIAS", identificador);

				}

			} else {

				// Without search results only the question and its rules are sent, and the
				// activity below is recorded under the document name "ADICIONAL".
				conversacionUsuario.add(new ConversacionUsuario("user", promptPrincipal + " "));

				answer = respondePreguntasV2(conversacionUsuario);

				if (!answer.isEmpty()) {

					guardarConversaciones(identificador, usuario, promptPrincipal, pregunta_reformulada, iniTextoNew,
							answer, tipo);

					conversacionService.guardarActividad(pregunta_reformulada, answer, "ADICIONAL", "MAQUINARIAS",
							identificador);

				}

			}
			log.info("Finalizado " + Instant.now());

		}

		// The tipo label "QUÍMICOS" (with accent) maps to the division value "QUIMICOS" (without
		// accent); both spellings must stay as they are for the matching and the lookups.
		if (tipo.equals("QUÍMICOS")) {
			String division = "QUIMICOS";

			RespuestaVector respuestaVector = respondePreguntasMilvusQuimicos(
					util.quitarTildes(pregunta_reformulada.toLowerCase())).getBody();

			if (respuestaVector != null && !respuestaVector.getContenido().isEmpty()) {
				// The chemicals checks use slightly different keyword lists from machinery: the
				// arrival list stops at "transito de producto" and the price list adds "costo".
				String llegada = (transicion(pregunta_reformulada,
						" fecha de llegada, llegada, cuando llega un producto, transito de producto").toLowerCase()
								.contains("tr"))
										? ConsultarApiInfoLlegada(pregunta_reformulada.toUpperCase(), division,
												UtilLhia.fechaEcuador())
										: "";

				String inventario = transicion(pregunta_reformulada,
						" stock o cantidad o existencia en cantidad, cantidad de un producto, stock de prodcuto, stock ")
						.toLowerCase().contains("tr")
								? ConsultarApiInfoInventario(pregunta_reformulada.toUpperCase(), division)
								: "";

				String precio = transicion(pregunta_reformulada,
						"precio, costo, cuanto cuesta ")
						.toLowerCase().contains("tr")
								? ConsultarApiInfoPrecioInventario(pregunta_reformulada.toUpperCase(), division)
								: "";

				StringBuilder resultadoBusqueda = new StringBuilder();
				String documentoInformacion = "Información obtenida de " + respuestaVector.getDocumento();
				resultadoBusqueda.append(documentoInformacion + " es el siguiente:\n");

				prompt = "contexto entregado: " + resultadoBusqueda + respuestaVector.getContenido() + "\n\n"
						+ inventario + llegada + precio + "\n";

				String promptCompleto = prompt.concat(promptPrincipal);

				System.out.println(promptCompleto);

				conversacionUsuario.add(new ConversacionUsuario("user", promptCompleto));

				answer = respondePreguntasV2(conversacionUsuario);

				if (!answer.isEmpty()) {

					guardarConversaciones(identificador, usuario, promptCompleto, pregunta_reformulada, iniTextoNew,
							answer, tipo);

					conversacionService.guardarActividad(pregunta_reformulada, answer, respuestaVector.getDocumento(),
							"QUÍMICOS", identificador);

				}

			} else {

				conversacionUsuario.add(new ConversacionUsuario("user", promptPrincipal + " "));

				answer = respondePreguntasV2(conversacionUsuario);

				if (!answer.isEmpty()) {

					guardarConversaciones(identificador, usuario, promptPrincipal, pregunta_reformulada, iniTextoNew,
							answer, tipo);

					conversacionService.guardarActividad(pregunta_reformulada, answer, "ADICIONAL", "QUÍMICOS",
							identificador);

				}

			}
			log.info("Finalizado " + Instant.now());

		}

		// Returns "" when tipo matched neither branch or the model returned empty text.
		return answer;
	}

	/**
	 * Yes/no check at temperature 0.1: asks whether the phrase contains or is synonymous with the
	 * target words and returns the model's raw reply. Callers treat any reply containing "tr"
	 * after lowercasing as yes, so "True." passes and "false" does not.
	 */
	public String transicion(String pregunta, String objetivo) {

		String consulta = respondePreguntasV3("Evalúa si la siguiente frase o pregunta: '" + pregunta
				+ "' tiene sinonimo de las palabras o contiene las siguientes palabras: " + objetivo
				+ " si es asi responde con 'true' caso contrario responde con 'false'.", 0.1);

		System.out.println(consulta);

		return consulta;
	}

	/**
	 * Reads the first sheet of an .xlsx stream and turns column 0 of each data row into a section
	 * of document 23. Each section starts with an empty embedding, a generado flag of 0 and a
	 * score of 0. All rows are saved in one saveAll after the loop, so a failing row means nothing
	 * is saved.
	 */
	@Override
	public void saveFromExcelPiezas(InputStream inputStream) throws Exception {
		try (Workbook workbook = new XSSFWorkbook(inputStream)) {
			Sheet sheet = workbook.getSheetAt(0);

			// Optional.get throws NoSuchElementException when document 23 is absent, before any
			// row is read.
			Documento documento = documentoDAO.findById(23L).get();

			List<SeccionDocumento> secciones = new ArrayList<>();

			// Row 0 is skipped as the header and getLastRowNum is inclusive. For example, a header
			// plus three data rows gives getLastRowNum 3, so rows 1 to 3 are read. A missing row
			// makes getRow return null and the loop throw.
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);

				SeccionDocumento seccion = new SeccionDocumento();

				// getStringCellValue throws IllegalStateException for numeric cells, so column 0
				// must hold text.
				seccion.setTexto(row.getCell(0).getStringCellValue());
				seccion.setEmbedding("");
				seccion.setGenerado(0L);
				seccion.setScore(0.0);
				seccion.setDocumento(documento);

				secciones.add(seccion);
			}

			seccionDocumentoDAO.saveAll(secciones);
		}
	}

	/**
	 * Reads the first sheet into chemical characteristics linked to Informacion 1, with twelve
	 * fixed columns per row. Columns 6 and 10 are read as numbers, kilo-litres and price with VAT,
	 * and every other column as text. All rows are saved together at the end.
	 */
	@Override
	public void saveFromExcel(InputStream inputStream) throws Exception {
		try (Workbook workbook = new XSSFWorkbook(inputStream)) {
			Sheet sheet = workbook.getSheetAt(0);

			// Optional.get throws when Informacion 1 is missing, so nothing is read or saved.
			Informacion inf = informacionDAO.findById(1L).get();

			List<CaracteristicasQuimicos> quimicos = new ArrayList<>();

			// Starts at row 1 to skip the header; rows run up to and including getLastRowNum.
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);

				CaracteristicasQuimicos quimico = new CaracteristicasQuimicos();

				quimico.setCodigoProducto(row.getCell(0).getStringCellValue());
				quimico.setDescripcion(row.getCell(1).getStringCellValue());
				quimico.setCategoria(row.getCell(2).getStringCellValue());
				quimico.setLinea(row.getCell(3).getStringCellValue());
				quimico.setGrupo(row.getCell(4).getStringCellValue());
				quimico.setMarca(row.getCell(5).getStringCellValue());
				// getNumericCellValue throws IllegalStateException on a text cell, so columns 6
				// and 10 must hold numbers while the others must hold text.
				quimico.setKiloLitros(row.getCell(6).getNumericCellValue());
				quimico.setSubMarca(row.getCell(7).getStringCellValue());
				quimico.setTipoMarca(row.getCell(8).getStringCellValue());
				quimico.setCodigoVenta(row.getCell(9).getStringCellValue());
				quimico.setPrecioIva(row.getCell(10).getNumericCellValue());
				quimico.setEstado(row.getCell(11).getStringCellValue());
				quimico.setInformacion(inf);

				quimicos.add(quimico);
			}

			// saveAll runs only after every row has been read, so a malformed row anywhere leaves
			// the table unchanged.
			caracteristicasQuimicosDAO.saveAll(quimicos);
		}
	}

}
