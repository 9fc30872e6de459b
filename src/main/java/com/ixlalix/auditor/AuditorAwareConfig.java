/*
 * Publishes the fixed-name auditor lookup as the AuditorAware bean that Spring Data auditing
 * consults when filling audit fields.
 */
package com.ixlalix.auditor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.AuditorAware;

@Configuration
public class AuditorAwareConfig {

    @Bean
    public AuditorAware<String> auditorAwareImpl() {
        return new AuditorAwareImpl();
    }
}
