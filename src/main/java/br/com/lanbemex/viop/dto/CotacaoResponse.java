/*
 * Carries a quote value together with a numeric status code.
 */
package br.com.lanbemex.viop.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CotacaoResponse {
	private Integer status;
	private BigDecimal cotacao;

	public boolean isSucesso() {
		// Status 0 means success; a null status throws NullPointerException on unboxing.
		return status == 0;
	}
}
