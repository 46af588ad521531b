/*
 * Unchecked exception for API and business failures, whose messages carry a code, a pipe and then
 * text, as in the OP-02 message that tokenInvalido builds.
 */
package br.com.lanbemex.viop.exception;

import java.text.MessageFormat;

public class ViopBusinessException extends RuntimeException{

	private static final long serialVersionUID = 3238082133353496255L;
	public ViopBusinessException(String message) {
		super(message);
	}
	/**
	 * Runs the pattern through MessageFormat with the given argument before handing the result to
	 * RuntimeException.
	 */
	public ViopBusinessException(String message,Object oMsg){
		super(new MessageFormat(message).format(oMsg));
	}
	public static ViopBusinessException tokenInvalido(){
		return new ViopBusinessException("OP-02|TOKEN INVALIDO - ACESSO NEGADO (FORBIDDEN - 403) ");
	}

}
