/*
 * Turns a validated JWT into the authentication Spring Security uses for the request. convert
 * merges the default scope authorities with the role authorities read by roles, and names the
 * principal from a configured claim. Both property values come from configuration and must be set
 * for the bean to start.
 */
package com.ixlalix.auth;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.server.resource.authentication.JwtAuthenticationToken;
import org.springframework.security.oauth2.server.resource.authentication.JwtGrantedAuthoritiesConverter;
import org.springframework.stereotype.Component;

/**
 * Authorities of a sign-in token: its scopes plus ROLE_<role> for each role of this client in the
 * claim resource_access.<client id>.roles. The principal name comes from the configured claim.
 */
@Component
public class JwtAuthConverter implements Converter<Jwt, AbstractAuthenticationToken> {

    private final JwtGrantedAuthoritiesConverter scopesConverter = new JwtGrantedAuthoritiesConverter();

    @Value("${jwt.auth.converter.resource-id}")
    private String resourceId;

    @Value("${jwt.auth.converter.principal-attribute}")
    private String principalAttribute;

    @Override
    public AbstractAuthenticationToken convert(Jwt jwt) {
        // Collecting into a set drops any authority that both sources yield, and the order is not
        // kept.
        Collection<GrantedAuthority> authorities = Stream
                .concat(scopesConverter.convert(jwt).stream(), roles(jwt).stream())
                .collect(Collectors.toSet());
        // If the token lacks that claim, the principal name passed is null.
        return new JwtAuthenticationToken(jwt, authorities, jwt.getClaimAsString(principalAttribute));
    }

    @SuppressWarnings("unchecked")
    private List<GrantedAuthority> roles(Jwt jwt) {
        Map<String, Object> resourceAccess = jwt.getClaimAsMap("resource_access");
        // A missing level, or one of the wrong type such as a roles value that is a plain string,
        // gives no roles rather than an error.
        if (resourceAccess == null || !(resourceAccess.get(resourceId) instanceof Map<?, ?> recurso)
                || !(recurso.get("roles") instanceof Collection<?> roles)) {
            return List.of();
        }
        // Each element is turned into text by concatenation, so a role admin becomes ROLE_admin,
        // the prefix that hasRole checks expect.
        return roles.stream().map(rol -> (GrantedAuthority) new SimpleGrantedAuthority("ROLE_" + rol)).toList();
    }
}
