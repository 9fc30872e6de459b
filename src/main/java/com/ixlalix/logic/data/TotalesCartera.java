/*
 * Mutable holder whose three public BigDecimal amounts start at zero rather than null, so
 * additions can begin directly.
 */
package com.ixlalix.logic.data;

import java.math.BigDecimal;

public class TotalesCartera {
	public BigDecimal vencida = BigDecimal.ZERO;
	public BigDecimal porVencer = BigDecimal.ZERO;
	public BigDecimal total = BigDecimal.ZERO;
}
