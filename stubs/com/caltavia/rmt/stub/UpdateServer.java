/*
 * Stand-in for the maker's update servers, for runs and tests on this machine only. It serves the
 * files of one folder over HTTP by URL path, whatever the host name: <folder>/soft/sp2.html answers
 * http://firmware.example/soft/sp2.html. The app's host names are pointed at this machine with
 * -Djdk.net.hosts.file=<file>; the URLs use port 80.
 * It also answers the device server's clock request (CheckSerDataUnit) on UDP port 0x4000 with this
 * machine's local time plus the system property rmt.clock.offset (ms, default 0).
 * Run: java com.caltavia.rmt.stub.UpdateServer <folder> [port]
 */
package com.caltavia.rmt.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;

public class UpdateServer {
	private static HttpServer sServer;
	private static DatagramSocket sClock;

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
		final DatagramSocket clock = new DatagramSocket(0x4000);
		sClock = clock;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				while (!clock.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						clock.receive(packet);
						answerClock(clock, packet);
					} catch (IOException e) {
					}
				}
			}
		}).start();
	}

	/**
	 * A request is a 48-byte header with type 0x12 0x00 at byte 38. The answer is the same header with
	 * type 0x13 and status 0, then year (2 bytes, low first), second, minute, hour, weekday, day, month.
	 */
	private static void answerClock(DatagramSocket clock, DatagramPacket packet) throws IOException {
		byte[] data = packet.getData();
		if (packet.getLength() < 48 || data[38] != 0x12 || data[39] != 0) {
			return;
		}
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis() + Long.getLong("rmt.clock.offset", 0));
		byte[] answer = new byte[56];
		System.arraycopy(data, 0, answer, 0, 48);
		answer[34] = 0;
		answer[35] = 0;
		answer[38] = 0x13;
		int year = now.get(Calendar.YEAR);
		int[] time = {year & 0xFF, year >> 8, now.get(Calendar.SECOND), now.get(Calendar.MINUTE), now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.DAY_OF_WEEK) - 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1};
		for (int i = 0; i < time.length; i++) {
			answer[48 + i] = (byte) time[i];
		}
		clock.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
			sClock.close();
		}
	}
}
