/*
 * Unchecked exception for configuration errors, laid out like ViopBusinessException with a code, a
 * pipe and text; configInvalido builds the CG-01 case.
 */
package br.com.lanbemex.viop.exception;

import java.text.MessageFormat;

public class ViopConfigException extends RuntimeException{

	private static final long serialVersionUID = 3238082133353496256L;
	public ViopConfigException(String message) {
		super(message);
	}
	public ViopConfigException(String message,Object oMsg){
		super(new MessageFormat(message).format(oMsg));
	}
	public static ViopConfigException configInvalido(){
		return new ViopConfigException("CG-01|CONFIG INVALIDO");
	}

}
