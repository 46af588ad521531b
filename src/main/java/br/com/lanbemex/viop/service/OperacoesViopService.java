/*
 * Sends each API operation over HTTP with Unirest and turns the reply into a DTO or a
 * ViopBusinessException. Every POST method follows the same path: set timeouts, register the JSON
 * mapper, post the request DTO as JSON to the base URL plus a fixed path with the given
 * Authorization value, then read the status. A 200 or 201 is parsed with Gson, a 401 or 403 raises
 * OP-02, any other status raises OP-03 with the status and body, and other exceptions become
 * OP-01. Timeouts and the mapper are global Unirest settings, so each call resets state shared
 * across the process. cotacaoPontoOuroePrata differs: it sends a GET without a body and accepts
 * only 200.
 */
package br.com.lanbemex.viop.service;

import br.com.lanbemex.viop.dto.ConsultaSaldoResponse;
import br.com.lanbemex.viop.dto.CotacaoResponse;
import br.com.lanbemex.viop.dto.ViopRequest;
import br.com.lanbemex.viop.dto.ViopResponse;
import br.com.lanbemex.viop.exception.ViopBusinessException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.ObjectMapper;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.lang.reflect.Type;
import java.util.List;

public class OperacoesViopService {
	
	private static final String HEADER_AUTHORIZATION = "Authorization";
	private static final String CONTENT_HEAD = "Content-Type";
	private static final String CONTENT_VALUE_JSON = "application/json";
	/**
	 * In milliseconds, as Unirest.setTimeouts takes them.
	 */
	private static final long TIMEOUT_CONEXAO = 10000;
	private static final long TIMEOUT_LEITURA = 60000;
	/**
	 * Paths are appended with a plain concat and carry no leading slash, so this base has to end
	 * in a slash; a base of x/ gives x/api/QuantidadePontos/.
	 */
	private final String URL;
	/**
	 * Parses responses only. Request bodies go through the Jackson mapper, so DTO fields have to
	 * map the same way in both libraries.
	 */
	private Gson gson;
	
	
	public OperacoesViopService(String url) {
		gson = new Gson();
		URL=url;
	}
	
	public ViopResponse consultarCadastro(String token, ViopRequest dto){
		try {
			// Unirest's own default limits, 10 s to connect and 60 s to read, so a stalled server
			// ends in OP-01 instead of blocking the calling thread.
			Unirest.setTimeouts(TIMEOUT_CONEXAO, TIMEOUT_LEITURA);
			final String URI = "api/Webtef/ConsultarCadastro/";
			// body(dto) serializes through the global Unirest mapper, so the mapper is registered
			// before the request is built.
			setUnirestMapper();
			HttpResponse<String> response = Unirest.post(URL.concat(URI))
					.header(CONTENT_HEAD, CONTENT_VALUE_JSON)
					.header(HEADER_AUTHORIZATION, token)
					.body(dto)
					.asString();
			
			// Both 200 and 201 count as success; an empty body makes Gson return null, which is
			// passed back unchanged.
			if(response.getStatus() == 200 || response.getStatus() == 201 ) {
				return gson.fromJson(response.getBody(), ViopResponse.class);
			}
			else if(response.getStatus() == 403 || response.getStatus() == 401) {
				// 401 and 403 both map to the one OP-02 message; the token the caller holds is
				// left as it is.
				throw ViopBusinessException.tokenInvalido();
			}
			else {
				// A 500 reply with body X gives the message "OP-03| 500 X ".
				throw new ViopBusinessException(String.format("OP-03| %1s %2s ", response.getStatus(), response.getBody()));
			}
			
		} catch(ViopBusinessException be) {
			
			// Rethrown untouched so that the OP-02 and OP-03 built above are not caught by the
			// generic handler below and relabelled OP-01.
			throw be; 
		} catch (Exception e) {
			e.printStackTrace();
			// Covers connection failures, timeouts and Gson parse errors, with the cause's message
			// appended to the OP-01 text.
			throw new ViopBusinessException(String.format("OP-01|OCORREU UM ERRO AO CONSULTAR CADASTRO %s", e.getMessage()));
		}
	}
	
	/**
	 * Same flow as consultarCadastro, but the reply is a JSON array read into a list, of which
	 * ConexaoViopImpl keeps only the first element.
	 */
	public List<ConsultaSaldoResponse> consultarSaldo(String token, ViopRequest dto){
		try {
			Unirest.setTimeouts(TIMEOUT_CONEXAO, TIMEOUT_LEITURA);
			final String URI = "api/QuantidadePontos/";
			setUnirestMapper();
			HttpResponse<String> response = Unirest.post(URL.concat(URI))
					.header(CONTENT_HEAD, CONTENT_VALUE_JSON)
					.header(HEADER_AUTHORIZATION, token)
					.body(dto)
					.asString();
			
			if(response.getStatus() == 200 || response.getStatus() == 201 ) {
				// TypeToken keeps the generic element type, which a plain class literal would lose
				// to erasure, so Gson builds ConsultaSaldoResponse items.
				Type tipoLista = new TypeToken<List<ConsultaSaldoResponse>>() {}.getType();
				// An empty body yields null, which ConexaoViopImpl reports as OP-04.
				return gson.fromJson(response.getBody(), tipoLista);
			
			}
			else if(response.getStatus() == 403 || response.getStatus() == 401) {
				throw ViopBusinessException.tokenInvalido();
			}
			else {
				throw new ViopBusinessException(String.format("OP-03| %1s %2s ", response.getStatus(), response.getBody()));
			}
			
		} catch(ViopBusinessException be) {
			
			throw be; 
		} catch (Exception e) {
			e.printStackTrace();
			throw new ViopBusinessException(String.format("OP-01|OCORREU UM ERRO AO CONSULTAR CADASTRO %s", e.getMessage()));
		}
	}
	
	
	/**
	 * Same flow as consultarCadastro, posting to UsuarioPontos.
	 */
	public ViopResponse usuarioPontos(String token, ViopRequest dto){
		try {
			Unirest.setTimeouts(TIMEOUT_CONEXAO, TIMEOUT_LEITURA);
			final String URI = "api/Webtef/UsuarioPontos";
			setUnirestMapper();
			HttpResponse<String> response = Unirest.post(URL.concat(URI))
					.header(CONTENT_HEAD, CONTENT_VALUE_JSON)
					.header(HEADER_AUTHORIZATION, token)
					.body(dto)
					.asString();
			
			if(response.getStatus() == 200 || response.getStatus() == 201 ) {
				return gson.fromJson(response.getBody(), ViopResponse.class);
			}
			else if(response.getStatus() == 403 || response.getStatus() == 401) {
				throw ViopBusinessException.tokenInvalido();
			}
			else {
				throw new ViopBusinessException(String.format("OP-03| %1s %2s ", response.getStatus(), response.getBody()));
			}
			
		} catch(ViopBusinessException be) {
			
			throw be; 
		} catch (Exception e) {
			e.printStackTrace();
			throw new ViopBusinessException(String.format("OP-01|OCORREU UM ERRO AO CONSULTAR CADASTRO %s", e.getMessage()));
		}
	}
	
	
	/**
	 * Same flow as consultarCadastro, posting to UsuarioPontosToken.
	 */
	public ViopResponse usuarioPontosToken(String token, ViopRequest dto){
		try {
			Unirest.setTimeouts(TIMEOUT_CONEXAO, TIMEOUT_LEITURA);
			final String URI = "api/Webtef/UsuarioPontosToken";
			setUnirestMapper();
			HttpResponse<String> response = Unirest.post(URL.concat(URI))
					.header(CONTENT_HEAD, CONTENT_VALUE_JSON)
					.header(HEADER_AUTHORIZATION, token)
					.body(dto)
					.asString();
			
			if(response.getStatus() == 200 || response.getStatus() == 201 ) {
				return gson.fromJson(response.getBody(), ViopResponse.class);
			}
			else if(response.getStatus() == 403 || response.getStatus() == 401) {
				throw ViopBusinessException.tokenInvalido();
			}
			else {
				throw new ViopBusinessException(String.format("OP-03| %1s %2s ", response.getStatus(), response.getBody()));
			}
			
		} catch(ViopBusinessException be) {
			
			throw be; 
		} catch (Exception e) {
			e.printStackTrace();
			throw new ViopBusinessException(String.format("OP-01|OCORREU UM ERRO AO CONSULTAR CADASTRO %s", e.getMessage()));
		}
	}
	
	
	/**
	 * Same flow as consultarCadastro, posting to SolicitarToken; the token argument is only the
	 * Authorization header value.
	 */
	public ViopResponse solicitarToken(String token, ViopRequest dto){
		try {
			Unirest.setTimeouts(TIMEOUT_CONEXAO, TIMEOUT_LEITURA);
			final String URI = "api/Webtef/SolicitarToken";
			setUnirestMapper();
			HttpResponse<String> response = Unirest.post(URL.concat(URI))
					.header(CONTENT_HEAD, CONTENT_VALUE_JSON)
					.header(HEADER_AUTHORIZATION, token)
					.body(dto)
					.asString();
			
			if(response.getStatus() == 200 || response.getStatus() == 201 ) {
			return gson.fromJson(response.getBody(), ViopResponse.class);
			
			}
			else if(response.getStatus() == 403 || response.getStatus() == 401) {
				throw ViopBusinessException.tokenInvalido();
			}
			else {
				throw new ViopBusinessException(String.format("OP-03| %1s %2s ", response.getStatus(), response.getBody()));
			}
			
		} catch(ViopBusinessException be) {
			
			throw be; 
		} catch (Exception e) {
			e.printStackTrace();
			throw new ViopBusinessException(String.format("OP-01|OCORREU UM ERRO AO CONSULTAR CADASTRO %s", e.getMessage()));
		}
	}
	
	/**
	 * Same flow as consultarCadastro, posting to ResgatarValorPassagem.
	 */
	public ViopResponse resgatarValorPassagem(String token, ViopRequest dto){
		try {
			Unirest.setTimeouts(TIMEOUT_CONEXAO, TIMEOUT_LEITURA);
			final String URI = "api/Webtef/ResgatarValorPassagem";
			setUnirestMapper();
			HttpResponse<String> response = Unirest.post(URL.concat(URI))
					.header(CONTENT_HEAD, CONTENT_VALUE_JSON)
					.header(HEADER_AUTHORIZATION, token)
					.body(dto)
					.asString();
			
			if(response.getStatus() == 200 || response.getStatus() == 201 ) {
			return gson.fromJson(response.getBody(), ViopResponse.class);
			
			}
			else if(response.getStatus() == 403 || response.getStatus() == 401) {
				throw ViopBusinessException.tokenInvalido();
			}
			else {
				throw new ViopBusinessException(String.format("OP-03| %1s %2s ", response.getStatus(), response.getBody()));
			}
			
		} catch(ViopBusinessException be) {
			
			throw be; 
		} catch (Exception e) {
			e.printStackTrace();
			throw new ViopBusinessException(String.format("OP-01|OCORREU UM ERRO AO CONSULTAR CADASTRO %s", e.getMessage()));
		}
	}
	
	/**
	 * Same flow as consultarCadastro, posting to EstornarPontos.
	 */
	public ViopResponse estornarPontos(String token, ViopRequest dto){
		try {
			Unirest.setTimeouts(TIMEOUT_CONEXAO, TIMEOUT_LEITURA);
			final String URI = "api/Webtef/EstornarPontos";
			setUnirestMapper();
			HttpResponse<String> response = Unirest.post(URL.concat(URI))
					.header(CONTENT_HEAD, CONTENT_VALUE_JSON)
					.header(HEADER_AUTHORIZATION, token)
					.body(dto)
					.asString();
			
			if(response.getStatus() == 200 || response.getStatus() == 201 ) {
			return gson.fromJson(response.getBody(), ViopResponse.class);
			
			}
			else if(response.getStatus() == 403 || response.getStatus() == 401) {
				throw ViopBusinessException.tokenInvalido();
			}
			else {
				throw new ViopBusinessException(String.format("OP-03| %1s %2s ", response.getStatus(), response.getBody()));
			}
			
		} catch(ViopBusinessException be) {
			
			throw be; 
		} catch (Exception e) {
			e.printStackTrace();
			throw new ViopBusinessException(String.format("OP-01|OCORREU UM ERRO AO CONSULTAR CADASTRO %s", e.getMessage()));
		}
	}
	
	/**
	 * This GET has no body, so no mapper is registered, and only 200 counts as success; a 201
	 * falls into OP-03.
	 */
	public CotacaoResponse cotacaoPontoOuroePrata(String token){
		Unirest.setTimeouts(TIMEOUT_CONEXAO, TIMEOUT_LEITURA);
		final String URI = "api/Webtef/CotacaoPontoOuroePrata";
		try {
			HttpResponse<String> response = Unirest.get(URL.concat(URI))
					.header(CONTENT_HEAD, CONTENT_VALUE_JSON)
					.header(HEADER_AUTHORIZATION, token)
					.asString();
			
			if(response.getStatus() == 200) {
				return gson.fromJson(response.getBody(), CotacaoResponse.class);
			}
			else if(response.getStatus() == 403 || response.getStatus() == 401) {
				throw ViopBusinessException.tokenInvalido();
			}
			else {
				throw new ViopBusinessException(String.format("OP-03| %1s %2s ", response.getStatus(), response.getBody()));
			}
			
		} catch (UnirestException e) {
			e.printStackTrace();
			throw new ViopBusinessException("OP-05|OCORREU UM ERRO VERIFICAR STATUS DE PAGAMENTO");
		}
	}
	
	// Registers a Jackson-backed mapper so Unirest can serialize request bodies
	private void setUnirestMapper() {
		Unirest.setObjectMapper(new ObjectMapper() {
			
			// The asString calls in this class return the raw text and do not use this method; a
			// parse error returns null instead of throwing.
			public <T> T readValue(String value, Class<T> valueType) {
				try {
					return mapper.readValue(value, valueType);
		        } catch (Exception e) {
		        return null;
		        }
		    }
			// A new Jackson mapper is created with each call to setUnirestMapper.
			com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
			
			// Used for body(dto); a serialization failure yields a null body rather than an
			// exception.
			public String writeValue(Object value) {
				try {
					return mapper.writeValueAsString(value);
		        } catch (Exception e) {
		        	return null;
		        }
			}
		});	
	} 
	
}
