/*
 * A Spring MVC interceptor that acts only once a handler has finished; it reads the request and
 * the response but changes neither.
 */
package com.ixlalix.interceptors;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Logs every request handled by the controllers: method, URI, user and status.
 */
@Component
public class AuditingInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(AuditingInterceptor.class);

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
            Exception ex) {
        // A request with no authenticated principal is logged as anonimo.
        String usuario = request.getUserPrincipal() != null ? request.getUserPrincipal().getName() : "anonimo";
        // The exception argument is not logged, so a failed request shows only its status.
        log.info("{} {} usuario={} estado={}", request.getMethod(), request.getRequestURI(), usuario,
                response.getStatus());
    }
}
