// Stand-in for the podcast and photo host (the real host can't be reached here); used only by tests and the start example through the JVM's http proxy settings.
package com.mivorio.dev86290.app256799.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Small HTTP/1.1 server on 127.0.0.1 serving files from {@code stubs/host}. */
public final class StandInHost {

	private final HttpServer server;
	private final Path root;
	private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

	private StandInHost(HttpServer server, Path root) {
		this.server = server;
		this.root = root;
	}

	/** Starts a server on an ephemeral port; the root is {@code standin.root} or {@code <user.dir>/stubs/host}. */
	public static StandInHost start() throws IOException {
		String override = System.getProperty("standin.root");
		Path root = (override != null && !override.isEmpty())
				? Paths.get(override)
				: Paths.get(System.getProperty("user.dir"), "stubs", "host");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		StandInHost host = new StandInHost(server, root.toAbsolutePath().normalize());
		server.createContext("/", new StandInHandler(host));
		IcyStation.register(host, host.root);
		server.start();
		return host;
	}

	/** The port the server listens on. */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Stops the server at once. */
	public void stop() {
		server.stop(0);
	}

	/** Sends every {@code http://} request of HttpURLConnection to this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	/** Answers requests for exactly {@code path} with {@code handler} instead of a file; returns the handler it replaces. */
	public HttpHandler route(String path, HttpHandler handler) {
		return routes.put(path, handler);
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			HttpHandler handler = path == null ? null : routes.get(path);
			if (handler != null) {
				handler.handle(ex);
			} else {
				serveFile(ex, path);
			}
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		Path file = path == null || path.contains("..") ? null : root.resolve(path.replaceFirst("^/+", "")).normalize();
		if (file == null || !file.startsWith(root) || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain", "Not found\n".getBytes("UTF-8"));
			return;
		}
		send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	/** Content type from the file name's extension. */
	static String contentType(String name) {
		String lowerName = name.toLowerCase(Locale.ROOT);
		String ext = lowerName.lastIndexOf('.') < 0 ? "" : lowerName.substring(lowerName.lastIndexOf('.') + 1);
		switch (ext) {
			case "xml":
			case "rss":
				return "application/rss+xml";
			case "mp3":
				return "audio/mpeg";
			case "wav":
				return "audio/x-wav";
			case "html":
				return "text/html";
			case "jpg":
			case "jpeg":
				return "image/jpeg";
			case "png":
				return "image/png";
			case "pls":
				return "audio/x-scpls";
			case "txt":
				return "text/plain";
			default:
				return "application/octet-stream";
		}
	}
}
