/*
 * Answers requests that reach a protected endpoint without valid authentication, such as a missing
 * or rejected bearer token, with a 401 status and a JSON ApiResponse body. The failure reason is
 * logged on the server, and the client gets only a generic message. WebSecurityConfig registers it
 * as the chain's entry point.
 */
package com.ixlalix.auth;

import com.ixlalix.utils.ApiResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

public class CustomAuthenticationEntryPoint implements AuthenticationEntryPoint {
    private static final Logger log = Logger.getLogger(CustomAuthenticationEntryPoint.class.getName());

    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public void commence(HttpServletRequest request, HttpServletResponse response,
                         AuthenticationException authException) throws IOException {
        // The exception message goes only to the log at SEVERE level, so each unauthenticated
        // request adds one log line.
        log.log(Level.SEVERE, "Unauthorized error: " + authException.getMessage());

        ApiResponse<Object> apiResponse = new ApiResponse<>(
                HttpStatus.UNAUTHORIZED.value(),
                false,
                false,
                "Unauthorized",
                null
        );

        String jsonResponse = objectMapper.writeValueAsString(apiResponse);
        response.setContentType("application/json");
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        // Unlike the access-denied handler, this writes bytes to the output stream instead of the
        // writer; a single response allows only one of the two.
        response.getOutputStream().write(jsonResponse.getBytes());
    }
}
