/*
 * Result payload returned by six ConexaoViop operations, holding balances, a numeric status with
 * its StatusTransacao mapping, and phone and program lists.
 */
package br.com.lanbemex.viop.dto;

import br.com.lanbemex.viop.dto.enums.StatusTransacao;

import java.math.BigDecimal;
import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ViopResponse {
	private String tid;
	private String mensagem;
	private Long saldoPontos;
	private BigDecimal saldoValor;
	private Long resultadoPontos;
	private BigDecimal limiteUsoPontos;
	private Integer status;
	private StatusTransacao statusTransacao;
	/**
	 * Empty lists on construction, so no-arg instances never start with null lists.
	 */
	private ArrayList<Fone> fones = new ArrayList<>();
	private ArrayList<Programa> programas = new ArrayList<>();

	// Derives statusTransacao from the numeric status
	public void setStatusTransacao() {
		this.statusTransacao = StatusTransacao.buscarPeloValor(status);
	}

	public StatusTransacao getStatusTransacao() {
		// Without a cached value, the current status is mapped on each call.
		return statusTransacao != null ? statusTransacao : StatusTransacao.buscarPeloValor(status);
	}
}
