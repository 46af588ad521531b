/*
 * Input payload for each ConexaoViop operation that takes an argument; Lombok supplies accessors
 * and both constructors.
 */
package br.com.lanbemex.viop.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ViopRequest {

	private String cpf;
	private String email;
	private String empresa;
	private String foneID;
	private String pedidoID;
	private String programa;
	private String tid;
	private String tokenSMS;
	/**
	 * Boxed, so it stays null unless set.
	 */
	private Integer reason;
	private BigDecimal resultadoPontos;
	private BigDecimal valorPago;
	private BigDecimal valorTotal;

}
