package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the web services the app calls by their real names (www.eyoudi.com,
 * www.kuaidi100.com, www.exdak.com, wap.taobao.com), which cannot be had here. One HTTP server on
 * a loopback port, reached as the JVM's HTTP proxy, so the app's URLs stay as they are; each
 * request goes to the service of its host. HTTPS requests come through the JVM's HTTPS proxy, a
 * loopback tunnel to the same services behind TLS, with a certificate made for this run that the
 * JVM is told to trust.
 */
public class StubServer {

	/** Answers one request of one service. */
	interface Service {
		void handle(Request request) throws Exception;
	}

	private static final String PASSWORD = "stubpass";
	private static SSLContext tls;

	private final HttpServer server;
	private final HttpsServer secureServer;
	private final ServerSocket tunnel;
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final Tracking tracking;
	private final Exdak exdak;
	private final Taobao taobao;
	private volatile boolean failing;

	public StubServer() throws Exception {
		tracking = new Tracking();
		exdak = new Exdak();
		taobao = new Taobao(tracking);
		services.put("eyoudi.com", tracking::eyoudi);
		services.put("kuaidi100.com", tracking::kuaidi100);
		services.put("exdak.com", exdak);
		services.put("taobao.com", taobao);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::route);
		secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secureServer.createContext("/", this::route);
		tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
	}

	/** Starts the server and makes it the JVM's HTTP and HTTPS proxy. */
	public StubServer start() {
		server.start();
		secureServer.start();
		daemon(this::tunnel);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return this;
	}

	public void stop() {
		server.stop(0);
		secureServer.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The TLS context of a key and certificate for wap.taobao.com, made once per run. */
	private static synchronized SSLContext tls() throws Exception {
		if (tls != null)
			return tls;
		File folder = Files.createTempDirectory("stubs").toFile();
		folder.deleteOnExit();
		File store = new File(folder, "stubs.p12");
		store.deleteOnExit();
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "stubs", "-keyalg", "RSA", "-dname", "CN=stubs", "-ext",
				"SAN=dns:wap.taobao.com", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("stubs", keys.getCertificate("stubs"));
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return tls;
	}

	/** Answers each CONNECT and then passes the bytes both ways to the TLS server. */
	private void tunnel() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				daemon(() -> {
					try (Socket c = client; Socket s = new Socket("127.0.0.1", secureServer.getAddress().getPort())) {
						InputStream in = c.getInputStream();
						// The CONNECT request's head ends with an empty line.
						for (int matched = 0; matched < 4;) {
							int b = in.read();
							if (b < 0)
								return;
							matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
						}
						c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						Thread back = daemon(() -> pipe(s, c));
						pipe(c, s);
						back.join();
					} catch (Exception e) {
						// the connection ended
					}
				});
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static Thread daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// either side closed
		}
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
		/** The charset of the service's forms. */
		Charset charset = StandardCharsets.UTF_8;

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			URI uri = exchange.getRequestURI();
			String h = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "");
			path = uri.getPath();
			parse(uri.getRawQuery());
			// Form fields are URL-encoded; they are decoded when read, in the service's charset.
			parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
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
			return value == null ? "" : URLDecoder.decode(value, charset);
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
