/*
 * Plain data holder for a program entry: an id, a description and a boolean flag.
 */
package br.com.lanbemex.viop.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Programa {
	private String tipoProgramaId;
	private String descricao;
	private boolean original;
}
