/*
 * Builds the Authorization value for the remote API as "Basic " plus the Base64 of the id, a colon
 * and the secret. For example, id a and secret b give "Basic YTpi".
 */
package br.com.lanbemex.viop.service;

import br.com.lanbemex.viop.exception.ViopBusinessException;

import java.util.Base64;
import java.util.Objects;

public class AutenticacaoViopService {
	
	public String getToken(String client, String secret) throws ViopBusinessException{
		try {
			return "Basic "+getCredencialBase64(client, secret);
			
		} catch (Exception e) {
			// Any failure, including the GC-01 raised below for a null argument, is replaced by
			// AU-01, so callers never see GC-01.
			throw new ViopBusinessException("AU-01|NAO FOI POSSIVEL SE AUTENTICAR");
		}
	}
	
	private String getCredencialBase64(String client, String secret) throws Exception {
		if(!Objects.isNull(client) && !Objects.isNull(secret)) {
			
		
		String credencial = client.concat(":").concat(secret);
        return Base64.getEncoder().encodeToString(credencial.getBytes());
		}
		else {
			throw new ViopBusinessException("GC-01|CLIENTID E CLIENTSECRET SAO OBRIGATORIOS");
		}
	}
	
}
