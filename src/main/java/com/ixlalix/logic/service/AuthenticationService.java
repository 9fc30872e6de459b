/*
 * Contract for finding or creating an application user by name and role description.
 */
package com.ixlalix.logic.service;

import com.ixlalix.logic.model.Usuarios;

public interface AuthenticationService {

	Usuarios crearUsuario(String nombre, String rol);
}
