/*
 * Stand-in for the maker's update servers, for runs and tests on this machine only. It serves the
 * files of one folder over HTTP by URL path, whatever the host name: <folder>/soft/sp2.html answers
 * http://firmware.example/soft/sp2.html. The app's host names are pointed at this machine with
 * -Djdk.net.hosts.file=<file>; the URLs use port 80.
 * Run: java com.caltavia.rmt.stub.UpdateServer <folder> [port]
 */
package com.caltavia.rmt.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
	private static HttpServer sServer;

	public static void main(String[] args) throws IOException {
		start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}

	public static synchronized void start(String folder, int port) throws IOException {
		final File root = new File(folder);
		sServer = HttpServer.create(new InetSocketAddress(port), 0);
		sServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = new File(root, path);
				if (path.contains("..") || !file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length());
					Files.copy(file.toPath(), exchange.getResponseBody());
				}
				exchange.close();
			}
		});
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}
}
