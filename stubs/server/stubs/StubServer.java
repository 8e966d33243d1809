package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the web services the app calls by their real names (www.eyoudi.com,
 * www.kuaidi100.com, www.exdak.com, wap.taobao.com), which cannot be had here. One HTTP server on
 * a loopback port, reached as the JVM's HTTP proxy, so the app's URLs stay as they are; each
 * request goes to the service of its host.
 */
public class StubServer {

	/** Answers one request of one service. */
	interface Service {
		void handle(Request request) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final Tracking tracking;
	private final Exdak exdak;
	private final Taobao taobao;
	private volatile boolean failing;

	public StubServer() throws IOException {
		tracking = new Tracking();
		exdak = new Exdak();
		taobao = new Taobao(tracking);
		services.put("eyoudi.com", tracking::eyoudi);
		services.put("kuaidi100.com", tracking::kuaidi100);
		services.put("exdak.com", exdak);
		services.put("taobao.com", taobao);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::route);
	}

	/** Starts the server and makes it the JVM's HTTP proxy. */
	public StubServer start() {
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** While set, every request is answered 503, as by a server that is down. */
	public void setFailing(boolean failing) {
		this.failing = failing;
	}

	public Tracking tracking() {
		return tracking;
	}

	public Taobao taobao() {
		return taobao;
	}

	private void route(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request(exchange);
			Service service = null;
			for (Map.Entry<String, Service> e : services.entrySet())
				if (request.host.endsWith(e.getKey()))
					service = e.getValue();
			if (failing || service == null)
				request.reply(failing ? 503 : 404, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
			else
				service.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** One request, with its query and form fields. */
	static class Request {
		final HttpExchange exchange;
		final String host;
		final String path;
		final Map<String, String> params = new HashMap<String, String>();

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			URI uri = exchange.getRequestURI();
			String h = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "");
			path = uri.getPath();
			parse(uri.getRawQuery());
			// Form fields come as the app writes them: its own bytes, UTF-8, not URL-encoded.
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		}

		private void parse(String pairs) {
			if (pairs == null || pairs.isEmpty())
				return;
			for (String pair : pairs.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}

		String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		int intParam(String name) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}

		String cookie() {
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			return cookie == null ? "" : cookie;
		}

		void reply(int status, String type, byte[] body) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}

		void text(String type, String body, Charset charset) throws IOException {
			reply(200, type + "; charset=" + charset.name(), body.getBytes(charset));
		}
	}

	/** The lines of a data file in stubs/data, without blank lines and # comments. */
	static List<String> data(String name) {
		try {
			return Files.readAllLines(Paths.get("stubs", "data", name), StandardCharsets.UTF_8).stream()
					.filter(line -> !line.isBlank() && !line.startsWith("#")).toList();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
