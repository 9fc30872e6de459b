/*
 * Fetches a service token from the configured token endpoint with the OAuth2 client credentials
 * grant, using the same client id the JWT converter reads roles for. Each call makes a fresh
 * request, and nothing is cached.
 */
package com.ixlalix.logic.service;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Asks the sign-in server for a token of this back end (client credentials).
 */
@Service
public class ApiServiceRestTemplate {

    /**
     * Built here rather than injected, so it carries no shared customisation.
     */
    private final RestTemplate restTemplate = new RestTemplate();

    @Value("${keycloak.token-uri}")
    private String tokenUri;

    @Value("${jwt.auth.converter.resource-id}")
    private String clientId;

    @Value("${keycloak.client-secret}")
    private String clientSecret;

    /**
     * The JSON body of the token endpoint; the token is under access_token.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getToken() {
        MultiValueMap<String, String> body = new LinkedMultiValueMap<>();
        body.add("grant_type", "client_credentials");
        body.add("client_id", clientId);
        body.add("client_secret", clientSecret);
        HttpHeaders headers = new HttpHeaders();
        // The token endpoint expects a form-encoded body, and the multi-value map is written in
        // that form.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // A 4xx or 5xx answer throws from RestTemplate instead of returning a map.
        return restTemplate.postForObject(tokenUri, new HttpEntity<>(body, headers), Map.class);
    }
}
