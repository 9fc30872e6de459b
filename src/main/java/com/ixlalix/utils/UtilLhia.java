/*
 * Helper methods for a chat and embedding workflow: logging a conversation list, picking the
 * latest assistant reply, formatting numbers and dates, turning an embedding JSON response into
 * comma-separated text and scoring two such texts by cosine similarity, and stripping accents and
 * punctuation from text. The output of parseEmbedding is exactly the format cosineSimilarity
 * parses, so embeddings can be kept as plain strings and compared later. The only state is the
 * instance logger, and the static methods need no instance.
 */
package com.ixlalix.utils;

import com.ixlalix.logic.data.ConversacionUsuario;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilLhia {

	private Logger log = Logger.getLogger(UtilLhia.class.getName());

	public void mostrarLista( List<ConversacionUsuario> lstConversation ) {
			log.info("------------------------------------------------------------------------");
			for(int i=0;i<lstConversation.size();i++) {
				log.info("rol:"+lstConversation.get(i).getRole());
				log.info("mensaje:"+lstConversation.get(i).getContent());
				log.info("------------------------------------------------------------------------");
			}
			log.info("------------------------------------------------------------------------");
	}

	/**
	 * Scans from the end so the most recent message whose role is exactly "assistant" wins. It
	 * returns an empty string when there is none, and a null role throws a NullPointerException.
	 */
	public String obtenerUltimaRespuesta( List<ConversacionUsuario> lstConversation ) {
				
		String resp="";

		for(int i=lstConversation.size()-1;i>=0;i--) {
			if( lstConversation.get(i).getRole().equals("assistant") ){
				 resp = lstConversation.get(i).getContent();
				break;
			}
		}

		return resp;
	}

	/**
	 * String.format rounds half-up rather than truncating: "3.149" gives "3.15" and then "3,15" in
	 * a locale that uses a dot. Non-numeric input throws NumberFormatException.
	 */
	public static String truncar2Decimales( String dato ) {

		double numero = Double.parseDouble(dato);

		return String.format("%.2f", numero).replace( '.', ',' );

	}

	/**
	 * Expects a top-level "embedding" array, and a missing key throws JSONException. For example,
	 * [0.1, 0.25] becomes "0.1,0.25", and the index check keeps a trailing comma off.
	 */
	public static String parseEmbedding(String response) {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray jsonArray = jsonObject.getJSONArray("embedding");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < jsonArray.length(); i++) {
            stringBuilder.append(jsonArray.getDouble(i));
            if (i != jsonArray.length() - 1) {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

	/**
	 * The loop runs over a1's length, so a shorter second vector throws and extra entries in it
	 * are ignored. An empty string fails in parseDouble. Example: "1,0" and "1,1" give dot 1 and
	 * squared norms 1 and 2, so 1/√2 ≈ 0.707.
	 */
	public double cosineSimilarity(String embedding1, String embedding2) {
        double[] a1 = Stream.of(embedding1.split(",")).mapToDouble(Double::parseDouble).toArray();
        double[] a2 = Stream.of(embedding2.split(",")).mapToDouble(Double::parseDouble).toArray();
        double dotProduct = 0;
        double norm1 = 0;  
        double norm2 = 0;
        for (int i = 0; i < a1.length; i++) {
            dotProduct += a1[i] * a2[i];
            norm1 += Math.pow(a1[i], 2);
            norm2 += Math.pow(a2[i], 2);
        }
        // A zero vector has no direction, so 0 is returned instead of dividing by zero.
        if (norm1 == 0 || norm2 == 0)
        {
        	return 0;
        }
        else
        {
			return dotProduct / (Math.sqrt(norm1) * Math.sqrt(norm2));       	
        }
    }

	// Fecha y hora actuales en la zona horaria del sistema
	public static Date fechaEcuador() {
        LocalDateTime fechaHoraEcuador = LocalDateTime.now();
        // Converting back through the same system zone that now() used yields the current instant.
        return Date.from(fechaHoraEcuador.atZone(ZoneId.systemDefault()).toInstant());
    }

	
	/**
	 * Unlike fechaEcuador, this uses a fixed zone, so near midnight the date can differ from the
	 * server's local date.
	 */
	public static String fechaEcuadorFormateada() {

		// fecha actual de Ecuador en formato yyyy-MM-dd
		LocalDate fecha = LocalDate.now(ZoneId.of("America/Guayaquil"));
		 DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		 return fecha.format(formatter);

	}

	/**
	 * NFD splits accented letters into a base letter plus a combining mark, which the next step
	 * deletes, so "canción" becomes "cancion". Removing periods and commas also merges numbers, so
	 * "3.5" becomes "35".
	 */
	public String quitarTildes(String texto) { 

        String textoNormalizado = Normalizer.normalize(texto, Normalizer.Form.NFD);

        String textoSinTildes = textoNormalizado.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");

        String fraseFinal = textoSinTildes.replaceAll("\\?+","");

        String fraseFinal1 = fraseFinal.replaceAll("\\n+"," ");
        String fraseFinal2 = fraseFinal1.replaceAll("\\(+","");
        String fraseFinal3 = fraseFinal2.replaceAll("\\)+","");
        String fraseFinal4 = fraseFinal3.replaceAll("\\-+"," ");
        String fraseFinal5 = fraseFinal4.replaceAll("\\:+","");
        String fraseFinal6 = fraseFinal5.replaceAll("\\*+","");
        String fraseFinal7 = fraseFinal6.replaceAll("\\.+","");
        String fraseFinal8 = fraseFinal7.replaceAll("\\,+","");
        String fraseFinal9 = fraseFinal8.replaceAll("\\¿+","");
        String fraseFinal10 = fraseFinal9.replaceAll("\\s+"," ");
        String fraseFinal11 = fraseFinal10.replaceAll("\\s{3,}"," ");
        String fraseFinal12 = fraseFinal11.replaceAll("\\/+"," ");
        String fraseFinal13 = fraseFinal12.replaceAll("-"," ");
        
        String fraseFinal14 = fraseFinal13.replace("*","");

        String fraseFinal15 = fraseFinal14.replaceAll("\n","");

        String fraseFinal16 = fraseFinal15.replaceAll("  "," ");
        String fraseFinal17 = fraseFinal16.replaceAll("   "," ");
        
        String fraseFinal18 = fraseFinal17.replaceAll("®","");        
        String fraseFinal19 = fraseFinal18.replaceAll("™","");

        return fraseFinal19;

    }

	/**
	 * SimpleDateFormat is lenient by default, so out-of-range days or months roll over instead of
	 * failing. Text not matching yyyy-MM-dd throws ParseException, and the result is midnight in
	 * the default time zone.
	 */
	public Date stringToDate(String fecha_string) throws Exception {
	        // Define el formato de la fecha en el String
	        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");

	        // Parse el String en un objeto Date
	        Date fecha = formato.parse(fecha_string);

	        // Imprime la fecha convertida
	        System.out.println("Fecha convertida: " + fecha);

	        // Devuelve el objeto Date
	        return fecha; 
	    }

}
