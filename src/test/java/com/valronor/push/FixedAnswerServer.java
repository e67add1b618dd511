/*
 * Port 0 lets the system choose a free port, which url reads back. code and answer are volatile so
 * a test can change them between requests, which are handled on the server's threads.
 */
package com.valronor.push;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A test server on 127.0.0.1 that answers every request with the code and body set, keeping the bodies it got. */
public class FixedAnswerServer {

	public volatile int code = 200;
	public volatile String answer = "";
	public final List<String> bodies = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public FixedAnswerServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request body is read in full before answering and kept in a copy-on-write list
			// that the test reads at the same time.
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] body = answer.getBytes("UTF-8");
			// An empty answer gives length 0, which HttpServer treats as chunked; the stream is
			// then closed without writing any bytes.
			exchange.sendResponseHeaders(code, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}
}
