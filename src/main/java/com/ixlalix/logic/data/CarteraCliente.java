/*
 * Bean for one invoice installment of a client account; every field is a package-private String.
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
public class CarteraCliente {
    String factura;
    String n_Cuota;
    String saldo;
    String fechaEmision;
    String fechaVencimiento;
    String diasVencimiento;
    String saldovencido;

}
