/*
 * Runs the import as one AsyncTask. On the worker thread it sends the search word over UDP and
 * takes the address of the first reply. It then fetches the zip over HTTP into CACHE_PATH, deletes
 * the old SharedData folder, unpacks, and calls JsonAndDBUnit.resetDB. On the UI thread it shows
 * each step in one dialog and, on success, resets the application data and closes the database
 * helper. Each failing step returns a message id instead of 0.
 */
package com.caltavia.rmt.datashare;

import android.content.Context;
import android.os.AsyncTask;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.view.MySettingsProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Import side of data sharing: finds a phone whose PutOutDataUnit is serving, downloads its zip,
 * unpacks it into CACHE_PATH/SharedData and replaces the devices, groups and icons with it.
 */
public class PutInDataUnit {
	/**
	 * System property naming the address the search word is sent to; without it the search is
	 * broadcast on the local network, e.g. -Dcaltavia.share.host=localhost finds an exporter on
	 * this machine.
	 */
	public static final String SHARE_HOST = "caltavia.share.host";
	/**
	 * Used for the dialog and the toasts, so it must be able to show a dialog.
	 */
	private Context mContext;

	public PutInDataUnit(Context context) {
		mContext = context;
	}

	/**
	 * Runs in the background behind a progress dialog; shows no_share_device when no phone answers
	 * and err_get_data_fial when the download or unpacking fails.
	 */
	public void searchDevice() {
		// AsyncTask.execute must run on the UI thread; each call starts a new task.
		new SearchTask().execute();
	}

	/**
	 * Returns the address of the first phone that answers the search within 3 s.
	 */
	private InetAddress findDevice() throws IOException {
		DatagramSocket socket = new DatagramSocket();
		try {
			// Required to send to the broadcast address.
			socket.setBroadcast(true);
			// After 3 s receive throws SocketTimeoutException, which doInBackground turns into
			// no_share_device.
			socket.setSoTimeout(3000);
			// Default charset on both sides, and the word is plain ASCII, so the exporter's
			// comparison matches.
			byte[] search = PutOutDataUnit.SEARCH.getBytes();
			socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(System
					.getProperty(SHARE_HOST, "255.255.255.255")), PutOutDataUnit.PORT));
			// Only the sender's address is used; any datagram arriving on this socket counts as an
			// answer.
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			socket.receive(packet);
			return packet.getAddress();
		} finally {
			// Closed on timeout as well as on success.
			socket.close();
		}
	}

	private void download(URL url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// 5 s to connect, 10 s of silence allowed between reads.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			// Any status other than 200 becomes an IOException, so nothing is written to the file.
			if (conn.getResponseCode() != 200) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// Creates CACHE_PATH if it is missing.
			file.getParentFile().mkdirs();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			PutOutDataUnit.copy(is, fos);
			fos.close();
			is.close();
		} finally {
			conn.disconnect();
		}
	}

	private void unZip(File zip, File dir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Entry names are paths relative to dir, so the exporter's "SharedData/..."
				// entries land in CACHE_PATH/SharedData.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// The parent is created here because a file entry can come before its folder
					// entry.
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					// copy reads zis only to the end of the current entry, so the loop can move on
					// to the next one.
					PutOutDataUnit.copy(zis, fos);
					fos.close();
				}
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * Result 0 means imported; otherwise it is the message to show.
	 */
	class SearchTask extends AsyncTask<Void, Integer, Integer> {
		MySettingsProgressDialog myProgressDialog;
		/**
		 * Created only after a successful unpack, and used in onPostExecute only when the result
		 * is 0.
		 */
		JsonAndDBUnit mJsonAndDBUnit;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MySettingsProgressDialog.createDialog(mContext);
			// Each step replaces this message through onProgressUpdate.
			myProgressDialog.setMessage(R.string.serach_share_device);
			myProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			InetAddress address;
			try {
				address = findDevice();
			} catch (IOException e) {
				return R.string.no_share_device;
			}
			try {
				publishProgress(R.string.down_data);
				// Overwritten by each import.
				File zip = new File(Settings.CACHE_PATH, PutOutDataUnit.ZIP_NAME);
				// The exporter answers any path with the zip, so the path only has to be
				// well-formed.
				download(new URL("http", address.getHostAddress(), PutOutDataUnit.PORT, "/"
						+ PutOutDataUnit.ZIP_NAME), zip);
				publishProgress(R.string.parse_data);
				// icons of an earlier import must not be carried over
				FileUtils.deleteFile(new File(Settings.CACHE_PATH, "SharedData"));
				// Unpacks into CACHE_PATH rather than into SharedData, because the entry names
				// already start with "SharedData/".
				unZip(zip, new File(Settings.CACHE_PATH));
			} catch (IOException e) {
				e.printStackTrace();
				return R.string.err_get_data_fial;
			}
			mJsonAndDBUnit = new JsonAndDBUnit(mContext);
			// Runs on the worker thread, so the database writes stay off the UI thread.
			mJsonAndDBUnit.resetDB();
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is a string resource id.
			myProgressDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (result == 0) {
				// on the UI thread, as it replaces the device list the screens show
				mJsonAndDBUnit.resetApplactionData();
				// Closed only after the reset, which still needs the helper.
				JsonAndDBUnit.closeDataBaseHelper();
			} else {
				// The Integer result unboxes to the resource-id overload.
				CommonUnit.toastShow(mContext, result);
			}
		}
	}
}
