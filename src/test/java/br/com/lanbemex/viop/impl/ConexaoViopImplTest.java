/*
 * Tests ConexaoViopImpl against a JDK HttpServer started on a free loopback port before each test
 * and stopped after it. Its one handler stores the latest request in fields and answers with
 * whatever status and body responder last set. A test sets the reply, calls the client, then
 * checks the outgoing request through enviado and the parsed DTO through its getters. Failure
 * tests check the code that starts each ViopBusinessException message.
 */
package br.com.lanbemex.viop.impl;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanbemex.viop.ConexaoViop;
import br.com.lanbemex.viop.dto.ConsultaSaldoResponse;
import br.com.lanbemex.viop.dto.CotacaoResponse;
import br.com.lanbemex.viop.dto.ViopRequest;
import br.com.lanbemex.viop.dto.ViopResponse;
import br.com.lanbemex.viop.dto.enums.StatusTransacao;
import br.com.lanbemex.viop.exception.ViopBusinessException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mashape.unirest.http.options.Option;
import com.mashape.unirest.http.options.Options;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConexaoViopImplTest {

	/**
	 * Must match the credentials given to the client in iniciarServidor; changing one without the
	 * other breaks every enviado check.
	 */
	private static final String AUTORIZACAO = "Basic Y2xpZW50ZTpzZWdyZWRv"; // cliente:segredo

	private HttpServer servidor;
	private ConexaoViop conexao;
	private int statusResposta = 200;
	private String corpoResposta = "{}";
	/**
	 * These hold only the most recent request: the server thread writes them and the test reads
	 * them after the client call returns.
	 */
	private String metodo;
	private String caminho;
	private String autorizacao;
	private String corpoRecebido;

	@BeforeEach
	void iniciarServidor() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the URL below is built;
		// backlog 0 takes the system default.
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A single context on / receives every path, so the path is checked in enviado rather than
		// by routing.
		servidor.createContext("/", troca -> {
			metodo = troca.getRequestMethod();
			caminho = troca.getRequestURI().getPath();
			autorizacao = troca.getRequestHeaders().getFirst("Authorization");
			corpoRecebido = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] saida = corpoResposta.getBytes(StandardCharsets.UTF_8);
			troca.sendResponseHeaders(statusResposta, saida.length);
			troca.getResponseBody().write(saida);
			troca.close();
		});
		servidor.start();
		conexao = new ConexaoViopImpl("cliente", "segredo", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/");
	}

	@AfterEach
	void pararServidor() {
		servidor.stop(0);
	}

	private void responder(int status, String corpo) {
		statusResposta = status;
		corpoResposta = corpo;
	}

	/**
	 * Each POST operation must hit the expected path with the Basic header; the body comes back
	 * parsed, and this fails if it is not a JSON object.
	 */
	private JsonObject enviado(String caminhoEsperado) {
		assertEquals("POST", metodo);
		assertEquals(caminhoEsperado, caminho);
		assertEquals(AUTORIZACAO, autorizacao);
		return JsonParser.parseString(corpoRecebido).getAsJsonObject();
	}

	private static ViopRequest pedido(String cpf) {
		ViopRequest dto = new ViopRequest();
		dto.setCpf(cpf);
		return dto;
	}

	/**
	 * Status 0 must map to Sucesso, and the path must keep its trailing slash, as the saldo path
	 * also does.
	 */
	@Test
	void consultarCadastroTrazFonesEProgramas() {
		responder(200, "{\"status\":0,\"saldoPontos\":500,\"fones\":[{\"foneID\":\"7\",\"numero\":\"11999990000\"}],"
				+ "\"programas\":[{\"tipoProgramaId\":\"1\",\"descricao\":\"Ouro\",\"original\":true}]}");
		ViopResponse resposta = conexao.consultarCadastro(pedido("12345678900"));
		assertEquals("12345678900", enviado("/api/Webtef/ConsultarCadastro/").get("cpf").getAsString());
		assertEquals("7", resposta.getFones().get(0).getFoneID());
		assertEquals("11999990000", resposta.getFones().get(0).getNumero());
		assertEquals("Ouro", resposta.getProgramas().get(0).getDescricao());
		assertTrue(resposta.getProgramas().get(0).isOriginal());
		assertEquals(StatusTransacao.Sucesso, resposta.getStatusTransacao());
	}

	@Test
	void usuarioPontosTrazSaldo() {
		responder(200, "{\"status\":0,\"saldoPontos\":500,\"saldoValor\":10.00,\"limiteUsoPontos\":10.00}");
		ViopResponse resposta = conexao.usuarioPontos(pedido("12345678900"));
		assertEquals("12345678900", enviado("/api/Webtef/UsuarioPontos").get("cpf").getAsString());
		assertEquals(500L, resposta.getSaldoPontos());
		// BigDecimal.equals compares scale, so this holds only if the JSON value 10.00 keeps both
		// decimals; 10.0 would fail.
		assertEquals(new BigDecimal("10.00"), resposta.getSaldoValor());
	}

	@Test
	void usuarioPontosTokenEnviaTokenSms() {
		responder(200, "{\"status\":3}");
		ViopRequest dto = pedido("12345678900");
		dto.setTokenSMS("123456");
		ViopResponse resposta = conexao.usuarioPontosToken(dto);
		assertEquals("123456", enviado("/api/Webtef/UsuarioPontosToken").get("tokenSMS").getAsString());
		assertEquals(StatusTransacao.UsuarioInvalido, resposta.getStatusTransacao());
	}

	@Test
	void solicitarTokenEnviaFoneEscolhido() {
		responder(200, "{\"status\":0}");
		ViopRequest dto = pedido("12345678900");
		dto.setFoneID("7");
		ViopResponse resposta = conexao.solicitarToken(dto);
		assertEquals("7", enviado("/api/Webtef/SolicitarToken").get("foneID").getAsString());
		assertEquals(StatusTransacao.Sucesso, resposta.getStatusTransacao());
	}

	@Test
	void resgatarValorPassagemTrazTid() {
		responder(200, "{\"status\":0,\"tid\":\"T1\",\"resultadoPontos\":250,\"saldoPontos\":250}");
		ViopRequest dto = pedido("12345678900");
		dto.setTokenSMS("123456");
		dto.setValorPago(new BigDecimal("5.00"));
		ViopResponse resposta = conexao.resgatarValorPassagem(dto);
		JsonObject json = enviado("/api/Webtef/ResgatarValorPassagem");
		// valorPago must go out as a JSON number that reads back as 5.00, with its scale kept.
		assertEquals(new BigDecimal("5.00"), json.get("valorPago").getAsBigDecimal());
		assertEquals("123456", json.get("tokenSMS").getAsString());
		assertEquals("T1", resposta.getTid());
		assertEquals(250L, resposta.getResultadoPontos());
	}

	@Test
	void estornarPontosEnviaTid() {
		responder(200, "{\"status\":9}");
		ViopRequest dto = pedido("12345678900");
		dto.setTid("T1");
		ViopResponse resposta = conexao.estornarPontos(dto);
		assertEquals("T1", enviado("/api/Webtef/EstornarPontos").get("tid").getAsString());
		// Status 9 must come back as ErroNaoTratado, and the client call itself does not throw for
		// it.
		assertEquals(StatusTransacao.ErroNaoTratado, resposta.getStatusTransacao());
	}

	@Test
	void cotacaoPontoOuroePrataPorGet() {
		responder(200, "{\"status\":0,\"cotacao\":0.02}");
		CotacaoResponse resposta = conexao.cotacaoPontoOuroePrata();
		// The quote is the only call made by GET; its request body is not checked.
		assertEquals("GET", metodo);
		assertEquals("/api/Webtef/CotacaoPontoOuroePrata", caminho);
		assertEquals(AUTORIZACAO, autorizacao);
		assertTrue(resposta.isSucesso());
		assertEquals(new BigDecimal("0.02"), resposta.getCotacao());
	}

	@Test
	void consultarSaldoTrazPrimeiraEntrada() {
		// The reply is a JSON array and only its first entry is kept, so the second entry's 1 and
		// 1 must not show up.
		responder(200, "[{\"valorTotal\":10.00,\"quantidadePontos\":500},{\"valorTotal\":1,\"quantidadePontos\":1}]");
		ConsultaSaldoResponse saldo = conexao.consultarSaldo(pedido("12345678900"));
		assertEquals("12345678900", enviado("/api/QuantidadePontos/").get("cpf").getAsString());
		assertEquals(new BigDecimal("10.00"), saldo.getValorTotal());
		assertEquals(new BigDecimal("500"), saldo.getQuantidadePontos());
	}

	@Test
	void getTokenDaCredencialBasic() {
		assertEquals(AUTORIZACAO, conexao.getToken());
	}

	@Test
	void statusDeResposta() {
		// POST operations accept 201 as success, while cotacaoAceitaSo200 shows the quote does
		// not.
		responder(201, "{\"status\":0,\"saldoPontos\":1}");
		assertEquals(1L, conexao.usuarioPontos(pedido("1")).getSaldoPontos());
		// Both 401 and 403, with an empty body, must be reported as OP-02.
		for (int status : new int[] { 401, 403 }) {
			responder(status, "");
			assertTrue(assertThrows(ViopBusinessException.class, () -> conexao.consultarCadastro(pedido("1")))
					.getMessage().startsWith("OP-02|"));
		}
		responder(500, "falhou");
		String mensagem = assertThrows(ViopBusinessException.class, () -> conexao.estornarPontos(pedido("1"))).getMessage();
		// For 500 the message must carry OP-03 together with the status and the response body; the
		// message also serves as the failure text.
		assertTrue(mensagem.startsWith("OP-03|") && mensagem.contains("500") && mensagem.contains("falhou"), mensagem);
	}

	@Test
	void cotacaoAceitaSo200() {
		responder(201, "{\"status\":0,\"cotacao\":0.02}");
		assertTrue(assertThrows(ViopBusinessException.class, conexao::cotacaoPontoOuroePrata)
				.getMessage().startsWith("OP-03|"));
	}

	@Test
	void servidorInalcancavel() throws Exception {
		int porta;
		// Binding port 0 and closing the socket at once gives a port that most likely has no
		// listener, so the connection is refused.
		try (ServerSocket livre = new ServerSocket(0)) {
			porta = livre.getLocalPort();
		}
		ConexaoViop semServidor = new ConexaoViopImpl("cliente", "segredo", "http://127.0.0.1:" + porta + "/");
		Function<Runnable, String> erro = chamada -> assertThrows(ViopBusinessException.class, chamada::run).getMessage();
		// An unreachable server gives OP-01 for a POST operation but OP-05 for the quote.
		assertTrue(erro.apply(() -> semServidor.solicitarToken(pedido("1"))).startsWith("OP-01|"));
		assertTrue(erro.apply(semServidor::cotacaoPontoOuroePrata).startsWith("OP-05|"));
	}

	@Test
	void consultarSaldoSemEntradas() {
		// An empty array has no first entry, and this must be reported as OP-04.
		responder(200, "[]");
		assertTrue(assertThrows(ViopBusinessException.class, () -> conexao.consultarSaldo(pedido("1")))
				.getMessage().startsWith("OP-04|"));
	}

	@Test
	void operacaoDeixaTimeoutsFinitos() {
		responder(200, "{\"status\":0}");
		conexao.consultarCadastro(pedido("1"));
		// Options is static Unirest state, so this reads the timeouts the client left in force
		// after a call; a value of 0 would mean no limit.
		assertTrue((Long) Options.getOption(Option.CONNECTION_TIMEOUT) > 0);
		assertTrue((Long) Options.getOption(Option.SOCKET_TIMEOUT) > 0);
	}

	@Test
	void credencialAusente() {
		// A missing secret must not fail construction. AU-01 goes to System.err, which is captured
		// here and restored in finally so later output isn't swallowed, and getToken then throws
		// AU-01.
		PrintStream erroPadrao = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		ConexaoViop semSegredo;
		try {
			System.setErr(new PrintStream(log, true));
			semSegredo = assertDoesNotThrow(() -> new ConexaoViopImpl("cliente", null, "http://127.0.0.1:1/"));
		} finally {
			System.setErr(erroPadrao);
		}
		assertTrue(log.toString().contains("AU-01|"), log.toString());
		assertTrue(assertThrows(ViopBusinessException.class, semSegredo::getToken).getMessage().startsWith("AU-01|"));
	}
}
