/*
 * Turns Spring Security access-denied failures, raised when an authenticated caller lacks a
 * required role, into a 403 response with a JSON ApiResponse body. WebSecurityConfig installs it
 * on the filter chain.
 */
package com.ixlalix.auth;

import com.ixlalix.utils.ApiResponse;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

public class AuthAccessDeniedHandler implements AccessDeniedHandler {

    /**
     * One mapper per handler instance, reused across calls.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response,
                       AccessDeniedException accessDeniedException) throws IOException {
        // Body carries the 403 code, two false flags, a fixed message and no data; the exception's
        // details are not sent to the client.
        ApiResponse<Object> apiResponse = new ApiResponse<>(
                HttpStatus.FORBIDDEN.value(),
                false,
                false,
                "Forbidden",
                null
        );

        String jsonResponse = objectMapper.writeValueAsString(apiResponse);
        // Content type and status must be set before writing, because they cannot change once the
        // response is committed.
        response.setContentType("application/json");
        response.setStatus(HttpStatus.FORBIDDEN.value());
        response.getWriter().write(jsonResponse);
    }
}
