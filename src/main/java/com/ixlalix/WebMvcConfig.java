/*
 * Adjusts Spring MVC for the whole application: JSON becomes the fallback response type, and the
 * auditing interceptor is registered so it runs around handled requests.
 */
package com.ixlalix;

import com.ixlalix.interceptors.AuditingInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebMvcConfig implements WebMvcConfigurer {


    @Autowired
    private AuditingInterceptor auditingInterceptor;

@Override
public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
    // JSON is used only when negotiation finds no requested media type, so an explicit Accept
    // header still takes precedence.
    configurer.defaultContentType(MediaType.APPLICATION_JSON);
}
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so the interceptor applies to all mapped paths.
        registry.addInterceptor(auditingInterceptor);
    }
}
