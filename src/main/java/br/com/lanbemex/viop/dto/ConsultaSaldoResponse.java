/*
 * Holds a balance result: a percentage, a total value and a point count, with Lombok accessors and
 * constructors.
 */
package br.com.lanbemex.viop.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConsultaSaldoResponse {
		
	private Integer porcentagem;
	private BigDecimal valorTotal;
	private BigDecimal quantidadePontos;

	/**
	 * Defined here instead of by Lombok; porcentagem is omitted, and null fields print as "null".
	 */
	public String toString() {
		return String.format("Saldo Valor: %s \nSaldo Pontos: %s", valorTotal, quantidadePontos);
	}
}
