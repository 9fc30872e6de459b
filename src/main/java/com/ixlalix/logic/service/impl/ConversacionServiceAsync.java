/*
 * Declares a Spring service bean that has no fields or methods.
 */
package com.ixlalix.logic.service.impl;

import org.springframework.stereotype.Service;

@Service
public class ConversacionServiceAsync {
}
