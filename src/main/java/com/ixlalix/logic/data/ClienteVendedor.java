/*
 * Bean linking a client's code and identification number to an employee user name and a commercial
 * name.
 */
package com.ixlalix.logic.data;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ClienteVendedor {
    private String codigo_cliente;
    private String nombreUsuarioEmpleado;
    private String nombreApellidoNombreComercial;
    private String numeroIdentificacionCliente;
}
