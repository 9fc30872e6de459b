/*
 * Resolves application users for callers that know only a name and a role description, and stores
 * a user the first time that name is seen.
 */
package com.ixlalix.logic.service.impl;

import com.ixlalix.exceptions.CustomException;
import com.ixlalix.logic.model.Role;
import com.ixlalix.logic.model.Usuarios;
import com.ixlalix.logic.repository.RolesDAO;
import com.ixlalix.logic.repository.UsuariosDAO;
import com.ixlalix.logic.service.AuthenticationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class AuthenticationServiceImpl implements AuthenticationService {

	@Autowired
	private UsuariosDAO usuariosDAO;

	@Autowired
	private RolesDAO rolesDAO;

	/**
	 * The stored user of that name, else a new one with the role of that description.
	 */
	@Override
	public Usuarios crearUsuario(String nombre, String rol) {
		// An existing user is returned as stored, even if rol differs from its current role.
		return usuariosDAO.findByUsuario(nombre).orElseGet(() -> {
			// The role lookup runs only for a new user; an unknown description gives a 400
			// CustomException, and nothing is saved.
			Role role = rolesDAO.findByDescripcion(rol)
					.orElseThrow(() -> new CustomException("Rol no encontrado: " + rol, HttpStatus.BAD_REQUEST));
			Usuarios usuario = new Usuarios();
			usuario.setUsuario(nombre);
			usuario.setRoles(role);
			return usuariosDAO.save(usuario);
		});
	}
}
