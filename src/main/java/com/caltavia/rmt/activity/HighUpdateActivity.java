/*
 * Lets the user force a firmware update on the device held in CaltaviaApplication.mControlDevice,
 * then waits until that device reports a firmware version at least as high as a number read from
 * an update server. A button click checks the typed URL, encodes it into a force-update command
 * with the shared BLNetworkDataParse, and hands the bytes to ForceUpdateTask. The task sends the
 * command in the background, fetches the server version, and polls the device's version until it
 * catches up or the tries run out. On the UI thread it then shows the outcome, and on success it
 * stores the new firmware string on the device and in the database.
 */
package com.caltavia.rmt.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.V2VersionInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.ErrCodeParseUnit;
import com.caltavia.rmt.udp.ResultCode;
import com.caltavia.rmt.view.MyProgressDialogSmall;
import com.caltavia.rmt.view.OnSingleClickListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @describe 强制升级
 */
public class HighUpdateActivity extends BaseActivity {
	private EditText mUrlEidtText;
	private Button mBtnUpdate;
	/**
	 * Used on the UI thread to build the command bytes and in the background task to build and
	 * parse version queries.
	 */
	private BLNetworkDataParse mBlNetworkDataParse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		setContentView(R.layout.high_update_layout);
		mUrlEidtText = (EditText) findViewById(R.id.urltext_edit);
		mBtnUpdate = (Button) findViewById(R.id.btn_update);
		mBtnUpdate.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The device is read from the application field at click time, not when the screen
				// opened.
				forceUpdate(CaltaviaApplication.mControlDevice);
			}
		});
	}
	
	public boolean isUrl(String url) {
		String regex = "http(s)?://([\\w-]+\\.)+[\\w-]+(/[\\w- ./?%&=]*)?";
		return match(regex, url);
	}
	
	private boolean match(String regex, String text) {
		Pattern pattern = Pattern.compile(regex);
		// matches() must consume the whole string, so a valid URL followed by extra text is
		// rejected.
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}

	/**
	 * @describe 强制升级
	 */
	private void forceUpdate(ManageDevice manageDevice) {
		// Checks run in order and each failure only shows a toast, so nothing is sent; the ".bin"
		// test is case-sensitive, so "FW.BIN" is rejected.
		String url = mUrlEidtText.getText().toString();
		if(TextUtils.isEmpty(url)) {
			CommonUnit.toastShow(HighUpdateActivity.this, "请输入固件url地址");
		}else if(!isUrl(url)) {
			CommonUnit.toastShow(HighUpdateActivity.this, "URL格式错误，请重新输入");
		}else if(!url.endsWith(".bin")) {
			CommonUnit.toastShow(HighUpdateActivity.this, "URL格式错误，请重新输入");
		}else {
			byte[] urlbyte = null;
			try {
				// UTF-8 is a charset every Java platform must support, so the catch below does not
				// run in practice.
				urlbyte =  mUrlEidtText.getText().toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			byte[] forceUpdateBytes = mBlNetworkDataParse.v2SetForceUpdate(urlbyte);
			// Each valid click starts a new task for the clicked device.
			new ForceUpdateTask(manageDevice).execute(forceUpdateBytes);
		}
	}
	
	/**
	 * @describe 强制升级异步任务
	 */
	class ForceUpdateTask extends AsyncTask<byte[], Void, SendDataResultInfo> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		MyProgressDialogSmall myProgressDialog ;
		private ManageDevice manageDevice;

		public ForceUpdateTask(ManageDevice manageDevice) {
			this.manageDevice = manageDevice;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialogSmall.createDialog(HighUpdateActivity.this);
			myProgressDialog.show();
		}
		
		@Override
		protected SendDataResultInfo doInBackground(byte[]... params) {
			// A null or non-SUCCESS reply skips polling and is returned as is, so onPostExecute
			// shows its error.
			SendDataResultInfo forceUpdateReslut = CaltaviaApplication.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), params[0], 2, 5, 3);
			if(forceUpdateReslut != null && forceUpdateReslut.getResultCode() == ResultCode.SUCCESS) {
				// Only fetched after the device accepted the command; if it is null, the task
				// returns null and the network error toast is shown.
				String serverVersion = getServiceVersion();
				if(serverVersion != null) {
					byte[] queryVersion = mBlNetworkDataParse.v2GetDeviceVersionInfo();//获取设备版本
					// i runs from 0 to 10 inclusive, so there are 11 tries, each after a 3 s
					// sleep: about 33 s plus send time before giving up.
					for(int i =0; i<=10;i++) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendDataResultInfo queResultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), queryVersion, 2, 5, 3);
						if(queResultInfo != null && queResultInfo.getResultCode()== ResultCode.SUCCESS) {
							V2VersionInfo v2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(queResultInfo.data);
							if(v2VersionInfo != null) {
								// The string came from String.valueOf of an int, so this parse
								// succeeds; with server "42", a device reporting 41 keeps the loop
								// going and 42 ends it.
								if(v2VersionInfo.localVersion >= Integer.parseInt(serverVersion)) {
									return queResultInfo;
								}
							}
						}
					}
				}
				// Reached when the server version is unknown or every poll failed; the accepted
				// command is then reported as a network error.
				return null;
				
			}
			
			return forceUpdateReslut;
		}
		
		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			// Dismissed first so the dialog closes on every outcome.
			myProgressDialog.dismiss();
			if(result != null){
				// A SUCCESS result can only be the version-query reply, because a successful
				// update command is never returned itself, so result.data is the reply that parsed
				// to version info in the background.
				if (result.resultCode == ResultCode.SUCCESS) {
					CommonUnit.toastShow(HighUpdateActivity.this, R.string.update_success);
					V2VersionInfo mV2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(result.data);//获取设备版本成功时设置版本信息
					// The firmware text goes onto the application's current device and is
					// persisted with createOrUpdate; a SQLException is only logged, leaving the
					// in-memory value ahead of the stored one.
					CaltaviaApplication.mControlDevice.setDeviceFirmware(getString(R.string.format_firmware_version, mV2VersionInfo.localVersion));
					try {
						ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
						manageDeviceDao.createOrUpdate(CaltaviaApplication.mControlDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}else {  //err
					// Other result codes are turned into a message by ErrCodeParseUnit.
					CommonUnit.toastShow(HighUpdateActivity.this, ErrCodeParseUnit.parser(HighUpdateActivity.this, result.getResultCode()));
				}
			}else {
				CommonUnit.toastShow(HighUpdateActivity.this, R.string.err_network);
			}
		}
	}
	
	/**
	 * Called only from doInBackground, since Android forbids network calls on the main thread.
	 * Returns null on a non-200 status, a page that is not a number or any exception.
	 */
	private String getServiceVersion() {
		String strResult = null;
		HttpGet httpRequest = new HttpGet("http://updates.example/soft/version.html");
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// Parsing and re-stringifying normalizes the page, e.g. body " 0042\n" becomes
				// "42"; a non-number throws NumberFormatException, caught below.
				strResult = String.valueOf(Integer.parseInt(EntityUtils.toString(httpResponse.getEntity()).trim()));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call makes its own client, so its connection manager is shut down whatever
			// happened.
			httpclient.getConnectionManager().shutdown();
		}
		return strResult;
	}
}
