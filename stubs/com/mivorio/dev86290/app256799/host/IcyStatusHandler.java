// Part of the stand-in host (see StandInHost); used only by tests and the start example.
package com.mivorio.dev86290.app256799.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/** Answers the stand-in station's status line (its /7.html route). */
final class IcyStatusHandler implements HttpHandler {
	final IcyStation station;

	IcyStatusHandler(final IcyStation station) {
		this.station = station;
	}

	@Override
	public final void handle(HttpExchange ex) throws IOException {
		station.status(ex);
	}
}
