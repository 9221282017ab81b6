// Stand-in for the podcast's live stream server (a Shoutcast-style station, which can't be reached here); part of StandInHost.
package com.mivorio.dev86290.app256799.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * A live station described by {@code live/station.properties}: {@code /live} streams its audio
 * with the ICY header block at the head of the body and a StreamTitle metadata block after every
 * {@code metaint} bytes; {@code /7.html} answers the status line
 * "listeners,status,peak,max,unique,bitrate,title" from the listeners it has seen.
 */
final class IcyStation {
	private final Properties station = new Properties();
	private final byte[] audio;
	private final Set<String> addresses = new HashSet<>();
	private int listeners;
	private int peak;

	private IcyStation(Path root) throws IOException {
		InputStream in = Files.newInputStream(root.resolve("live/station.properties"));
		try {
			station.load(in);
		} finally {
			in.close();
		}
		audio = Files.readAllBytes(root.resolve(station.getProperty("audio")));
	}

	/** Adds the station's routes when the root describes one. */
	static void register(StandInHost host, Path root) throws IOException {
		if (!Files.isRegularFile(root.resolve("live/station.properties"))) return;
		IcyStation station = new IcyStation(root);
		host.route("/live", new IcyStreamHandler(station));
		host.route("/7.html", new IcyStatusHandler(station));
	}

	void stream(HttpExchange ex) throws IOException {
		synchronized (this) {
			listeners++;
			peak = Math.max(peak, listeners);
			addresses.add(ex.getRemoteAddress().getAddress().getHostAddress());
		}
		int metaint = Integer.parseInt(station.getProperty("metaint"));
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.sendResponseHeaders(200, 0);
		try {
			OutputStream out = ex.getResponseBody();
			try {
				out.write(("ICY 200 OK\r\nicy-name:" + station.getProperty("name") + "\r\nicy-br:" + station.getProperty("bitrate")
						+ "\r\nicy-metaint:" + metaint + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				int next = 0;
				// Sends only the configured number of blocks and then closes, whereas a live
				// Shoutcast stream keeps going until the listener leaves.
				for (int block = Integer.parseInt(station.getProperty("blocks")); block > 0; block--) {
					for (int i = 0; i < metaint; i++, next = (next + 1) % audio.length) out.write(audio[next]);
					byte[] meta = ("StreamTitle='" + station.getProperty("title") + "';").getBytes(StandardCharsets.ISO_8859_1);
					int length = (meta.length + 15) / 16;
					out.write(length);
					out.write(meta);
					out.write(new byte[length * 16 - meta.length]);
					out.flush();
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// the listener went away
		} finally {
			synchronized (this) {
				listeners--;
			}
		}
	}

	void status(HttpExchange ex) throws IOException {
		String line;
		synchronized (this) {
			line = listeners + ",1," + peak + "," + station.getProperty("max") + "," + addresses.size() + ","
					+ station.getProperty("bitrate") + "," + station.getProperty("title");
		}
		byte[] body = ("<html><body>" + line + "</body></html>").getBytes(StandardCharsets.ISO_8859_1);
		ex.getResponseHeaders().set("Content-Type", "text/html");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}
}
