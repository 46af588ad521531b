/*
 * Stand-in for the Viop points server, written to run this library here: the real server can't be had.
 * JDK only, no persistence: the users are made in memory at start. It listens on localhost.
 *
 *   java stubs/ViopStub.java PORT CLIENTID SECRET
 *
 * The SMS token it would send is printed on this console instead.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViopStub {

	/** Value of one point, fixed in the stub. */
	static final BigDecimal COTACAO = new BigDecimal("0.02");
	static final Pattern CAMPO = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
	static final SecureRandom SORTEIO = new SecureRandom();
	static final Map<String, Usuario> USUARIOS = new HashMap<>();
	static final Map<String, Resgate> RESGATES = new HashMap<>();
	static int ultimoFoneID;

	static class Usuario {
		final String tipoProgramaId;
		final String programa;
		final Map<String, String> fones = new LinkedHashMap<>();
		long saldoPontos;
		String tokenSMS;

		Usuario(long saldoPontos, String tipoProgramaId, String programa) {
			this.saldoPontos = saldoPontos;
			this.tipoProgramaId = tipoProgramaId;
			this.programa = programa;
		}

		BigDecimal saldoValor() {
			return COTACAO.multiply(BigDecimal.valueOf(saldoPontos));
		}
	}

	static class Resgate {
		final String cpf;
		final long pontos;
		boolean estornado;

		Resgate(String cpf, long pontos) {
			this.cpf = cpf;
			this.pontos = pontos;
		}
	}

	public static void main(String[] args) throws IOException {
		String credencial = "Basic " + Base64.getEncoder()
				.encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
		usuario("12345678900", 5000, "1", "Ouro", "11987654321", "11912345678");
		usuario("98765432100", 800, "2", "Prata", "21998877665");

		HttpServer servidor = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		servidor.createContext("/", troca -> {
			int http = 200;
			String resposta;
			if (!credencial.equals(troca.getRequestHeaders().getFirst("Authorization"))) {
				http = 401;
				resposta = "";
			} else {
				try {
					String corpo = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					resposta = atender(troca.getRequestMethod(), troca.getRequestURI().getPath(), ler(corpo));
				} catch (RuntimeException e) {
					http = 400;
					resposta = String.valueOf(e);
				}
				if (resposta == null) {
					http = 404;
					resposta = "";
				}
			}
			byte[] saida = resposta.getBytes(StandardCharsets.UTF_8);
			troca.getResponseHeaders().set("Content-Type", "application/json");
			troca.sendResponseHeaders(http, saida.length == 0 ? -1 : saida.length);
			troca.getResponseBody().write(saida);
			troca.close();
		});
		servidor.start();
		System.out.println("Viop stand-in on http://localhost:" + args[0] + "/, cpfs: " + USUARIOS.keySet());
	}

	static void usuario(String cpf, long pontos, String tipoProgramaId, String programa, String... numeros) {
		Usuario usuario = new Usuario(pontos, tipoProgramaId, programa);
		for (String numero : numeros) {
			usuario.fones.put(String.valueOf(++ultimoFoneID), numero);
		}
		USUARIOS.put(cpf, usuario);
	}

	/** Answers a request; null where the path is not one the library calls. */
	static String atender(String metodo, String caminho, Map<String, String> pedido) {
		if (metodo.equals("GET")) {
			return caminho.equals("/api/Webtef/CotacaoPontoOuroePrata") ? json("status", 0, "cotacao", COTACAO) : null;
		}
		String cpf = pedido.get("cpf");
		Usuario usuario = USUARIOS.get(cpf);
		switch (caminho) {
		case "/api/QuantidadePontos/":
			return usuario == null ? "[]"
					: List.of(json("valorTotal", usuario.saldoValor(), "quantidadePontos", usuario.saldoPontos)).toString();
		case "/api/Webtef/EstornarPontos":
			Resgate resgate = RESGATES.get(pedido.get("tid"));
			if (resgate == null || resgate.estornado) {
				return json("status", 9, "mensagem", "tid desconhecido ou ja estornado");
			}
			resgate.estornado = true;
			Usuario dono = USUARIOS.get(resgate.cpf);
			dono.saldoPontos += resgate.pontos;
			return json("status", 0, "tid", pedido.get("tid"), "resultadoPontos", resgate.pontos, "saldoPontos", dono.saldoPontos);
		case "/api/Webtef/ConsultarCadastro/":
		case "/api/Webtef/SolicitarToken":
		case "/api/Webtef/UsuarioPontos":
		case "/api/Webtef/UsuarioPontosToken":
		case "/api/Webtef/ResgatarValorPassagem":
			return usuario == null ? json("status", 2, "mensagem", "cpf nao encontrado") : operar(caminho, usuario, pedido);
		default:
			return null;
		}
	}

	static String operar(String caminho, Usuario usuario, Map<String, String> pedido) {
		String saldo = json("status", 0, "saldoPontos", usuario.saldoPontos, "saldoValor", usuario.saldoValor(),
				"limiteUsoPontos", usuario.saldoValor());
		switch (caminho) {
		case "/api/Webtef/ConsultarCadastro/":
			List<String> fones = new ArrayList<>();
			usuario.fones.forEach((foneID, numero) -> fones.add(json("foneID", foneID, "numero", numero)));
			List<String> programas = List.of(
					json("tipoProgramaId", usuario.tipoProgramaId, "descricao", usuario.programa, "original", true));
			return json("status", 0, "saldoPontos", usuario.saldoPontos, "fones", fones, "programas", programas);
		case "/api/Webtef/SolicitarToken":
			String numero = usuario.fones.get(pedido.get("foneID"));
			if (numero == null) {
				return json("status", 9, "mensagem", "foneID desconhecido");
			}
			usuario.tokenSMS = String.format("%06d", SORTEIO.nextInt(1_000_000));
			System.out.println("SMS to " + numero + ": token " + usuario.tokenSMS);
			return json("status", 0, "mensagem", "token enviado para " + numero);
		case "/api/Webtef/UsuarioPontos":
			return saldo;
		default:
			break;
		}
		if (usuario.tokenSMS == null || !usuario.tokenSMS.equals(pedido.get("tokenSMS"))) {
			return json("status", 3, "mensagem", "token invalido");
		}
		if (caminho.equals("/api/Webtef/UsuarioPontosToken")) {
			return saldo;
		}
		long pontos = new BigDecimal(pedido.get("valorPago")).divide(COTACAO, 0, RoundingMode.CEILING).longValueExact();
		if (pontos > usuario.saldoPontos) {
			return json("status", 1, "saldoPontos", usuario.saldoPontos, "mensagem", "saldo insuficiente");
		}
		usuario.saldoPontos -= pontos;
		String tid = UUID.randomUUID().toString();
		RESGATES.put(tid, new Resgate(pedido.get("cpf"), pontos));
		return json("status", 0, "tid", tid, "resultadoPontos", pontos, "saldoPontos", usuario.saldoPontos);
	}

	/** Reads the flat JSON object of a ViopRequest: strings and literals, a JSON null as a missing key. */
	static Map<String, String> ler(String corpo) {
		Map<String, String> campos = new HashMap<>();
		Matcher campo = CAMPO.matcher(corpo);
		while (campo.find()) {
			String valor = campo.group(2) != null ? campo.group(2) : campo.group(3);
			if (!valor.equals("null")) {
				campos.put(campo.group(1), valor);
			}
		}
		return campos;
	}

	/** Writes an object from key, value pairs: strings are quoted, numbers, booleans and lists of objects go as they are. */
	static String json(Object... pares) {
		StringBuilder saida = new StringBuilder("{");
		for (int i = 0; i < pares.length; i += 2) {
			Object valor = pares[i + 1];
			saida.append(i == 0 ? "" : ",").append('"').append(pares[i]).append("\":")
					.append(valor instanceof String ? "\"" + valor + "\"" : valor);
		}
		return saida.append('}').toString();
	}
}
