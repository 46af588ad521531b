package br.com.lanbemex.viop.dto.enums;

public enum StatusTransacao {/*
	 0 - Sucesso,
	 1 - SaldoInsuficiente,
	 2 - UsuarioNaoEncontrado,
	 3- UsuarioInvalido,
	 4- CpfInvalido,
	 5- EmCarenciaPontos,
	 6- EmCarenciaTempo,
	 7- Unknow7,
	 8- Unknow8,
	 9- ErroNaoTratado
	*/
	Sucesso,
	SaldoInsuficiente,
	UsuarioNaoEncontrado,
	UsuarioInvalido,
	CpfInvalido,
	EmCarenciaPontos,
	EmCarenciaTempo,
	Unknow7,
	Unknow8,
	ErroNaoTratado;
	/**
	 * Matches on ordinal, so constant order defines the codes; unmatched values and a null argument
	 * return null.
	 */
	public static StatusTransacao buscarPeloValor(Integer valor) {
		for (StatusTransacao tipo : StatusTransacao.values()) {
			if (valor != null && tipo.ordinal() == valor) {
				return tipo;
			}
		}
		return null;
	}
}
