/*
 * Boots the Spring application and switches on async methods, caching, JPA auditing through the
 * auditor bean named auditorAwareImpl, and method-level security checks for the whole program.
 */
package com.ixlalix;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;

@SpringBootApplication
@EnableAsync
@EnableCaching
@EnableJpaAuditing(auditorAwareRef = "auditorAwareImpl")
@EnableMethodSecurity
public class IxlalixApplication {

    public static void main(String[] args) {
        // Starts the context, which scans com.ixlalix and its subpackages for components.
        SpringApplication.run(IxlalixApplication.class, args);
    }
}
