/*
 * Builds the Spring Security filter chain: a list of public endpoints, two role-restricted
 * endpoints, and required authentication for everything else. Requests authenticate as an OAuth2
 * resource server using JWT bearer tokens, and JwtAuthConverter turns each token into authorities.
 * Failures go to the two JSON handlers in this package, and no HTTP session is kept between
 * requests.
 */
package com.ixlalix.auth;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;

@Configuration
@EnableWebSecurity
public class WebSecurityConfig {

    /**
     * hasRole and hasAnyRole add the ROLE_ prefix, so the converter must produce ROLE_admin or
     * ROLE_user authorities for these checks to pass.
     */
    public static final String ADMIN = "admin";
    public static final String USER = "user";
    private final JwtAuthConverter jwtAuthConverter;

    public WebSecurityConfig(JwtAuthConverter jwtAuthConverter) {
        this.jwtAuthConverter = jwtAuthConverter;
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // Matchers are checked in order and the first match decides, so anyRequest must stay last;
        // an earlier broad pattern would shadow a later, stricter one.
        http.authorizeHttpRequests()
                .requestMatchers(HttpMethod.GET, "/ja/anonimo/**").permitAll()
                .requestMatchers(HttpMethod.POST, "/dispositivo/validar").permitAll()
                .requestMatchers(HttpMethod.POST, "/dispositivo/accesosDispositivos").permitAll()
                .requestMatchers(HttpMethod.POST, "/dispositivo/dispositivosActivos").permitAll()
                .requestMatchers(HttpMethod.POST, "/ixlalix/upload").permitAll()
                .requestMatchers(HttpMethod.POST, "/ixlalix/pedidos").permitAll()
                .requestMatchers(HttpMethod.POST, "/entrenamiento/*").permitAll()
                .requestMatchers(HttpMethod.POST, "/ixlalix/crear_usuario").permitAll()
                .requestMatchers(HttpMethod.PUT, "/dispositivo/activacionDispositivo/{identificador}").permitAll()
                .requestMatchers(HttpMethod.POST, "/dispositivo/aceptar").permitAll()
                .requestMatchers(HttpMethod.GET, "/ja/user").hasAnyRole(ADMIN, USER)
                .requestMatchers(HttpMethod.GET, "/ja/admin").hasRole(ADMIN)
                .requestMatchers(HttpMethod.POST, "/dashboard-report/**").permitAll()

                .requestMatchers(HttpMethod.GET, "/complements/**").permitAll()
                .anyRequest().authenticated();

        // Unauthenticated requests get the 401 JSON body, while authenticated callers lacking a
        // role, for example a user-only token on /ja/admin, get the 403 one.
        http.exceptionHandling().authenticationEntryPoint(new CustomAuthenticationEntryPoint());
        http.exceptionHandling().accessDeniedHandler(new AuthAccessDeniedHandler());
        http.oauth2ResourceServer().jwt().jwtAuthenticationConverter(jwtAuthConverter);
        // STATELESS means no session is created or read, so each request must carry its own token.
        http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
        // cors() picks up any CORS configuration source defined in the context; CSRF checks are
        // turned off for all requests.
        http.cors().and().csrf().disable();

        return http.build();
    }

}
