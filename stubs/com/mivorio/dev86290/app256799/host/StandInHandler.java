// Part of the stand-in host (see StandInHost); used only by tests and the start example.
package com.mivorio.dev86290.app256799.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/** Answers every request to the stand-in host: a route's handler, else a file. */
final class StandInHandler implements HttpHandler {
	final StandInHost host;

	StandInHandler(final StandInHost host) {
		this.host = host;
	}

	@Override
	public final void handle(HttpExchange ex) throws IOException {
		host.handle(ex);
	}
}
