/*
 * Implements ConexaoViop as a thin layer over two services. The constructor stores the
 * credentials, creates the authentication service and an operations service bound to the base URL,
 * and tries once to build the token. Every operation first calls getToken, which fills the token
 * field if it is still null. It then passes that value and the request to the matching
 * OperacoesViopService call. The token is a Basic header value built locally, so no request goes
 * out until an operation runs.
 */
package br.com.lanbemex.viop.impl;

import br.com.lanbemex.viop.ConexaoViop;
import br.com.lanbemex.viop.dto.ConsultaSaldoResponse;
import br.com.lanbemex.viop.dto.CotacaoResponse;
import br.com.lanbemex.viop.dto.ViopRequest;
import br.com.lanbemex.viop.dto.ViopResponse;
import br.com.lanbemex.viop.exception.ViopBusinessException;
import br.com.lanbemex.viop.service.AutenticacaoViopService;
import br.com.lanbemex.viop.service.OperacoesViopService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConexaoViopImpl implements ConexaoViop {
	private static Logger log = LoggerFactory.getLogger(ConexaoViopImpl.class);
	private String clientId;
	private String secret; 
	/**
	 * Cached Authorization value. Nothing in this class resets it, so once set it serves every
	 * later call on this instance, even after an OP-02 response.
	 */
	private String token;
	private AutenticacaoViopService autenticacao; 
	private OperacoesViopService operacao;
	
	/**
	 * Credential errors are only logged here and leave token null. The operations below take the
	 * token through getToken, which retries and raises the error.
	 */
	public ConexaoViopImpl(String clientId, String secret, String url) {
		try {
			this.clientId=clientId;
			this.secret=secret;
			autenticacao=new AutenticacaoViopService();
			operacao = new OperacoesViopService(url);
			// Only null credentials can fail here, and they surface as AU-01; building the Base64
			// value needs no network.
			this.token =autenticacao.getToken(this.clientId, this.secret);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
	
	
	
	
	@Override
	public String getToken() {
		try {
			
			if(this.token == null) {
				this.token = autenticacao.getToken(this.clientId, this.secret);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			// The exception is rewrapped with the same message, so an AU-01 from the
			// authentication service reaches the caller still carrying the AU-01 text.
			throw new ViopBusinessException(e.getMessage());
		}
			
		
		
		
		return this.token;
	}




	@Override
	public ViopResponse solicitarToken(ViopRequest dto) {
		
		return operacao.solicitarToken(getToken(), dto);
	}




	@Override
	public ViopResponse consultarCadastro(ViopRequest dto) {
		
		return operacao.consultarCadastro(getToken(), dto);
	}




	@Override
	public ConsultaSaldoResponse consultarSaldo(ViopRequest dto) {
		
		// Returns only the first balance entry; an empty or null list raises OP-04.
		List<ConsultaSaldoResponse> saldos = operacao.consultarSaldo(getToken(), dto);
		if(saldos == null || saldos.isEmpty()) {
			throw new ViopBusinessException("OP-04|NENHUM SALDO ENCONTRADO");
		}
		// Any entries after the first are dropped.
		return saldos.get(0);
	}




	@Override
	public ViopResponse usuarioPontos(ViopRequest dto) {
		return operacao.usuarioPontos(getToken(), dto);
	}




	@Override
	public ViopResponse usuarioPontosToken(ViopRequest dto) {
		return operacao.usuarioPontosToken(getToken(), dto);
	}




	@Override
	public ViopResponse resgatarValorPassagem(ViopRequest dto) {
		return operacao.resgatarValorPassagem(getToken(), dto);
	}




	@Override
	public ViopResponse estornarPontos(ViopRequest dto) {
		return operacao.estornarPontos(getToken(), dto);
	}




	@Override
	public CotacaoResponse cotacaoPontoOuroePrata() {
		// Takes no request, since the remote call is a GET with only the Authorization header.
		return operacao.cotacaoPontoOuroePrata(getToken());
	}

	
}
