/*
 * Declares the contract for a connection: six operations take a ViopRequest and return a
 * ViopResponse, one quote call takes no input, one balance query returns ConsultaSaldoResponse,
 * and getToken returns a String.
 */
package br.com.lanbemex.viop;

import br.com.lanbemex.viop.dto.ConsultaSaldoResponse;
import br.com.lanbemex.viop.dto.CotacaoResponse;
import br.com.lanbemex.viop.dto.ViopRequest;
import br.com.lanbemex.viop.dto.ViopResponse;

public interface ConexaoViop {

	ViopResponse consultarCadastro(ViopRequest viopRequest);

	ViopResponse usuarioPontos(ViopRequest viopRequest);

	ViopResponse usuarioPontosToken(ViopRequest viopRequest);

	ViopResponse solicitarToken(ViopRequest viopRequest);

	ViopResponse resgatarValorPassagem(ViopRequest viopRequest);

	ViopResponse estornarPontos(ViopRequest viopRequest);

	/**
	 * The only operation declared without a request argument.
	 */
	CotacaoResponse cotacaoPontoOuroePrata();

	ConsultaSaldoResponse consultarSaldo(ViopRequest viopRequest);

    String getToken();
}
