/*
 * Runs one pass of the points flow against a live server and prints each result: quote,
 * registration lookup, SMS token to the first phone, balance checked with the token typed on
 * standard input, redemption, balance, reversal of that redemption and a final balance. One
 * ViopRequest is filled in step by step, so each call carries every field set before it. A
 * ViopBusinessException ends the run with its message.
 */
package br.com.lanbemex.viop;

import br.com.lanbemex.viop.dto.ViopRequest;
import br.com.lanbemex.viop.dto.ViopResponse;
import br.com.lanbemex.viop.exception.ViopBusinessException;
import br.com.lanbemex.viop.impl.ConexaoViopImpl;

import java.math.BigDecimal;
import java.util.Scanner;

/**
 * The flow a caller runs, printing each result. Arguments: url clientId secret cpf valor.
 */
public class Exemplo {

	public static void main(String[] args) {
		// The constructor takes client id, secret and then base URL, so args[0] goes last.
		ConexaoViop viop = new ConexaoViopImpl(args[1], args[2], args[0]);
		ViopRequest pedido = new ViopRequest();
		pedido.setCpf(args[3]);
		try {
			System.out.println("cotacaoPontoOuroePrata: " + viop.cotacaoPontoOuroePrata());
			ViopResponse cadastro = viop.consultarCadastro(pedido);
			System.out.println("consultarCadastro: " + cadastro.getStatusTransacao() + " " + cadastro);
			// With no phone there is nothing to send a token to; returning here still runs the
			// finally block and exits.
			if (cadastro.getFones().isEmpty()) {
				return;
			}
			pedido.setFoneID(cadastro.getFones().get(0).getFoneID());
			System.out.println("solicitarToken: " + viop.solicitarToken(pedido));
			System.out.print("token SMS: ");
			pedido.setTokenSMS(new Scanner(System.in).nextLine().trim());
			ViopResponse pontos = viop.usuarioPontosToken(pedido);
			System.out.println("usuarioPontosToken: " + pontos.getStatusTransacao() + " " + pontos);
			pedido.setValorPago(new BigDecimal(args[4]));
			ViopResponse resgate = viop.resgatarValorPassagem(pedido);
			System.out.println("resgatarValorPassagem: " + resgate.getStatusTransacao() + " " + resgate);
			System.out.println("consultarSaldo: " + viop.consultarSaldo(pedido));
			pedido.setTid(resgate.getTid());
			ViopResponse estorno = viop.estornarPontos(pedido);
			System.out.println("estornarPontos: " + estorno.getStatusTransacao() + " " + estorno);
			System.out.println("usuarioPontos: " + viop.usuarioPontos(pedido));
		} catch (ViopBusinessException e) {
			System.out.println(e.getMessage());
		} finally {
			// Unirest's threads would keep the process alive.
			System.exit(0);
		}
	}
}
