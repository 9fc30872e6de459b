/*
 * Turns on Spring's scheduled-task processing for the application context.
 */
package com.ixlalix;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
public class SchedulingConfig {

}
