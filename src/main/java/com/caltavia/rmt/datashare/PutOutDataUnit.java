/*
 * Exports in two steps. creatZipFile builds TEMP_PATH/SharedData.zip from the json files and
 * icons. startHttpService then opens a TCP server socket and a UDP socket on the same port, with
 * one thread each, until stopHttpService closes them. The UDP thread echoes the search word so an
 * importer learns this phone's address; the TCP thread answers each connection with the zip as it
 * is on disk at that moment, so the zip must exist before the first request.
 */
package com.caltavia.rmt.datashare;

import android.content.Context;

import com.caltavia.rmt.common.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Export side of data sharing: creatZipFile packs the SharedData folder (json files and icons) into
 * one zip, and the service hands that zip over HTTP to the PutInDataUnit of another phone on the
 * same wifi, which finds this phone with a UDP search word sent to the same port.
 */
public class PutOutDataUnit {
	/** TCP port of the HTTP service and UDP port of the search answer. */
	public static final int PORT = 8180;
	/**
	 * Echoed back unchanged; compared as a String on both sides.
	 */
	public static final String SEARCH = "SharedDataSearch";
	/**
	 * Used in TEMP_PATH here and in CACHE_PATH on the importer.
	 */
	public static final String ZIP_NAME = "SharedData.zip";
	private Context mContext;
	/**
	 * Set by startHttpService and set back to null by stopHttpService.
	 */
	private ServerSocket mServerSocket;
	private DatagramSocket mDatagramSocket;

	public PutOutDataUnit(Context context) {
		mContext = context;
	}

	/**
	 * Writes the json files into SHARED_PATH and zips that folder under the root entry "SharedData/",
	 * so the importer unpacks it into CACHE_PATH/SharedData where JsonAndDBUnit reads.
	 */
	public void creatZipFile() {
		// The json files must be in SHARED_PATH before zipping; the database helper is closed once
		// they are written.
		new JsonAndDBUnit(mContext).creatAllJsonFile();
		JsonAndDBUnit.closeDataBaseHelper();
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
					Settings.TEMP_PATH + File.separator + ZIP_NAME));
			addToZip(zos, new File(Settings.SHARED_PATH), "SharedData");
			// Closing writes the zip's central directory, without which the importer cannot read
			// it.
			zos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addToZip(ZipOutputStream zos, File file, String name) throws IOException {
		if (file.isDirectory()) {
			// The trailing slash is what ZipEntry.isDirectory checks on the importer side.
			zos.putNextEntry(new ZipEntry(name + "/"));
			zos.closeEntry();
			for (File child : file.listFiles()) {
				// E.g. a file x in a subfolder sub becomes the entry "SharedData/sub/x".
				addToZip(zos, child, name + "/" + child.getName());
			}
		} else {
			zos.putNextEntry(new ZipEntry(name));
			FileInputStream fis = new FileInputStream(file);
			// copy leaves zos open so later entries can follow.
			copy(fis, zos);
			fis.close();
			zos.closeEntry();
		}
	}

	/**
	 * Package-private so PutInDataUnit uses the same loop; it never closes either stream.
	 */
	static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
	}

	/**
	 * Opens both sockets and answers on two threads until stopHttpService closes them.
	 */
	public void startHttpService() {
		try {
			// TCP and UDP have separate port spaces, so both can bind 8180. If the second bind
			// fails, stopHttpService closes the first.
			mServerSocket = new ServerSocket(PORT);
			mDatagramSocket = new DatagramSocket(PORT);
		} catch (IOException e) {
			e.printStackTrace();
			stopHttpService();
			return;
		}
		// The threads get their own references, so nulling the fields later does not touch them;
		// closing the sockets still ends their loops.
		final ServerSocket serverSocket = mServerSocket;
		final DatagramSocket datagramSocket = mDatagramSocket;
		new Thread(new Runnable() {
			@Override
			public void run() {
				answerSearch(datagramSocket);
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				serveZip(serverSocket);
			}
		}).start();
	}

	public void stopHttpService() {
		// Closing a socket ends the blocked receive or accept, and with it the thread.
		if (mServerSocket != null) {
			try {
				mServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mServerSocket = null;
		}
		if (mDatagramSocket != null) {
			mDatagramSocket.close();
			mDatagramSocket = null;
		}
	}

	/**
	 * Sends the search word back to whoever sent it, so the searcher learns this phone's address.
	 */
	private void answerSearch(DatagramSocket socket) {
		// One buffer reused for every packet; the reply sends back the bytes just received.
		byte[] buffer = new byte[64];
		try {
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				// getLength limits the comparison to this datagram, since the buffer keeps bytes
				// from longer earlier ones.
				if (SEARCH.equals(new String(buffer, 0, packet.getLength()))) {
					// Sent to the sender's address and port, where findDevice is waiting.
					socket.send(new DatagramPacket(buffer, packet.getLength(),
							packet.getSocketAddress()));
				}
			}
		} catch (IOException e) {
			// socket closed by stopHttpService
		}
	}

	/**
	 * Answers every request, whatever its path, with the zip.
	 */
	private void serveZip(ServerSocket serverSocket) {
		while (true) {
			Socket client;
			try {
				// One client at a time: the next accept waits until this response is written.
				client = serverSocket.accept();
			} catch (IOException e) {
				return;// socket closed by stopHttpService
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						client.getInputStream()));
				String line;
				// skips the request line and the headers, up to the empty line
				while ((line = reader.readLine()) != null && line.length() > 0) {
				}
				// Read at each request, so a new creatZipFile takes effect without a restart;
				// Content-Length is the file's current size.
				File zip = new File(Settings.TEMP_PATH, ZIP_NAME);
				OutputStream os = client.getOutputStream();
				// HTTP/1.0 with Content-Length, followed by closing the connection, marks where
				// the body ends.
				os.write(("HTTP/1.0 200 OK\r\nContent-Type: application/zip\r\nContent-Length: "
						+ zip.length() + "\r\n\r\n").getBytes());
				FileInputStream fis = new FileInputStream(zip);
				copy(fis, os);
				fis.close();
				os.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// One response per connection.
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
