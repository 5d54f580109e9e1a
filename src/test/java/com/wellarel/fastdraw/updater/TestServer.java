package com.wellarel.fastdraw.updater;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A local HTTP server for the tests that answers HEAD and GET, also in proxy form, from a map of
 * paths to contents; any other path is 404.
 */
public class TestServer implements AutoCloseable {

	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer server;

	public TestServer() throws IOException {
		this(null);
	}

	/** A server that answers with the given handler instead, where it is not null. */
	public TestServer(HttpHandler handler) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler != null ? handler : exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			boolean head = exchange.getRequestMethod().equals("HEAD");
			exchange.sendResponseHeaders(body == null ? 404 : 200, head || body == null ? -1 : body.length);
			if (body != null && !head) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public String host() {
		return server.getAddress().getHostString();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
