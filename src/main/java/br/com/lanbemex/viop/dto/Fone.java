package br.com.lanbemex.viop.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Fone {
	/**
	 * One phone of the user's cadastro; its foneID goes back in ViopRequest.foneID to solicitarToken.
	 */
	private String foneID;
	private String numero;
}
