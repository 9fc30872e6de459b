/*
 * Supplies the current auditor name for Spring Data auditing, ignoring any request or security
 * context and always returning one constant string.
 */
package com.ixlalix.auditor;

import java.util.Optional;

import org.springframework.data.domain.AuditorAware;

public class AuditorAwareImpl implements AuditorAware<String> {

    @Override
    public Optional<String> getCurrentAuditor() {
        // Devolveremos un valor predeterminado de ejemplo.
        return Optional.of("NombreDelUsuarioActual");
    }
}
