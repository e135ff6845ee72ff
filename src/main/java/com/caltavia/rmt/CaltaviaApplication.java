/*
 * Sets up process-wide state when the app starts: screen metrics, storage folders on external
 * storage or in the app's files directory, and a crash handler that closes registered activities
 * and exits. Public static fields hold the device list, the control device and the BroadLink
 * network unit where other classes can reach them. initBLNetWork must run before scan callbacks
 * arrive; each matching callback goes to checkCreateOrUpdateScanDevice, which matches the scanned
 * device by MAC against the database row and the in-memory list. updateApk runs UpdateTask, which
 * downloads an APK with a progress notification, keeps it only when its package name and
 * signatures match the installed app, then opens the installer and exits.
 */
package com.caltavia.rmt;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.ScanDevice;
import cn.com.broadlink.blnetworkunit.ScanDeviceListener;

import com.caltavia.rmt.activity.DeviceListActivity;
import com.caltavia.rmt.common.AppStartUnit;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.data.DeviceType;
import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.http.ApkAccessor;
import com.caltavia.rmt.http.DownloadAccessor;
import com.caltavia.rmt.http.DownloadParameter;
import com.caltavia.rmt.udp.OrderUnit;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class CaltaviaApplication extends Application
{

	/**
	 * In-memory copy of the device rows; checkCreateOrUpdateScanDevice updates entries here and
	 * appends newly stored devices.
	 */
	public static List<ManageDevice> allDeviceList = new ArrayList<ManageDevice>();
	public static ManageDevice mControlDevice;
	/**
	 * Null until the first initBLNetWork call creates it.
	 */
	public  static BLNetworkUnit  mBlNetworkUnit;
	public static List<ManageDevice> mGroupDeviceList = new ArrayList<ManageDevice>();
	/**
	 * Copied, with mLongitude, into each new device row built from a scan.
	 */
	private static double mLatitude;
	private static double mLongitude;
	public  static int mDiffDay;
	public static long mTimeDiff = 0L;
	/**
	 * Gates the update log in checkCreateOrUpdateScanDevice; separate from BuildConfig.DEBUG.
	 */
	public static boolean DEBUG = false;
	public static boolean INFO = false;

	/**
	 * Activities that clearActivityList finishes; the crash handler and finish both go through
	 * that method.
	 */
	public  List<Activity> mActivityList = new ArrayList<Activity>();
	/**
	 * Non-null while a download runs, so updateApk refuses to start a second one; onPostExecute
	 * and stopUpdate set it back to null.
	 */
	public UpdateTask mUpdateTask;
	
    private SettingUnit  mSettingUnit;
    
    public AppStartUnit  mAppStartUnit;

	@Override
	public void onCreate()
	{
		super.onCreate();
		mAppStartUnit = new AppStartUnit(this);
        // Must be set before any initLanguage call, which reads the stored language from it.
        mSettingUnit = new SettingUnit(this);
		// Fills the Settings paths that finish (cache delete) and UpdateTask (temp path) use
		// later.
		start();
		
		//设置捕获UI线程的异常
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException( Thread thread, Throwable throwable)
			{
				// The closing and exit work runs on a new thread, while the handler itself only
				// logs and returns.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Registered activities are closed first; the process exits either way, so a
						// crash with no activity left does not leave it running frozen. The
						// exception is logged, and the previous default handler is not called.
						if(mActivityList.size() > 0)
						{
							finish();
						}
						System.exit(0);
					}
				}).start();
				Log.e(CaltaviaApplication.class.getName(), throwable.getMessage(), throwable);
			}
		});
	}
	
	
	public void initLanguage()
	{
		// Codes are compared exactly, so a value outside this chain leaves the current locale
		// untouched.
		if( mSettingUnit.getLanguageValue().equals( "en" ) )
		{
			setLanguage( "en" );
		}
		else if( mSettingUnit.getLanguageValue().equals( "de" ) )
		{
			setLanguage( "de" );
		}
		else if( mSettingUnit.getLanguageValue().equals( "es" ) )
		{
			setLanguage( "es" );
		}
		else if( mSettingUnit.getLanguageValue().equals( "it" ) )
		{
			setLanguage( "it" );
		}
		else if( mSettingUnit.getLanguageValue().equals( "fr" ) )
		{
			setLanguage( "fr" );
		}
		else if( mSettingUnit.getLanguageValue().equals( "pt" ) )
		{
			setLanguage( "pt" );
		}
		else if( mSettingUnit.getLanguageValue().equals( "el" ) )  //Greek
		{
			setLanguage( "el" );
		}
		else if( mSettingUnit.getLanguageValue().equals( "zh" ) )
		{
			setLanguage( "zh" );
		}
		else if( mSettingUnit.getLanguageValue().equals( "zh_TW" ) ) //Chinese traditional
		{
			// A "zh_TW" string passed to new Locale would become the whole language code, so the
			// built-in traditional Chinese locale, which carries the region, is used instead.
			Locale locale = Locale.TRADITIONAL_CHINESE;
			Locale.setDefault(locale);
			Resources resources = getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			Configuration conf = resources.getConfiguration();
			conf.locale = locale;
			getBaseContext().getResources().updateConfiguration(conf, dm);
		}
		else if( mSettingUnit.getLanguageValue().equals( "iw" ) ) //hebrew
		{
			setLanguage( "iw" );
		}
		
	}
	
	
	public void start()
	{
		// Pixel sizes are read once here and not refreshed later by this class.
		Settings.P_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		Settings.P_WIDTH = getResources().getDisplayMetrics().widthPixels;
		Settings.STATUS_HEIGHT = getStatusBarHeight();
		String storage = "caltavia/ego";
		// With storage mounted, BASE_PATH becomes the external storage root plus "/caltavia/ego";
		// otherwise the same suffix under the internal files directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Settings.BASE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + storage;
		}
		else
		{
			Settings.BASE_PATH = getFilesDir().getPath() + File.separator + storage;
		}
		Settings.TEMP_PATH = Settings.BASE_PATH + "/temp";
		Settings.CACHE_PATH = Settings.BASE_PATH + "/cache";
		Settings.SHARED_PATH = Settings.BASE_PATH + File.separator + "SharedData";
		Settings.DEVICE_ICON_PATH = Settings.SHARED_PATH + File.separator + "DeviceIcon";
		Settings.GROUP_ICON_PATH = Settings.SHARED_PATH + File.separator + "GroupIcon";
		// The mkdirs results are ignored, so a folder that already exists is not an error.
		new File(Settings.BASE_PATH).mkdirs();
		new File(Settings.TEMP_PATH).mkdirs();
		new File(Settings.CACHE_PATH).mkdirs();
		new File(Settings.SHARED_PATH).mkdirs();
		new File(Settings.DEVICE_ICON_PATH).mkdirs();
		// mkdirs makes ".nomedia" a directory; on the next line it also creates GROUP_ICON_PATH as
		// its parent.
		new File(Settings.DEVICE_ICON_PATH, ".nomedia").mkdirs();
		new File(Settings.GROUP_ICON_PATH, ".nomedia").mkdirs();
	}

	/**
	 * Finishes every registered activity, then empties the list so a later call does not finish
	 * them again.
	 */
	public void clearActivityList()
	{
		for ( int i = 0; i < mActivityList.size(); i++ )
		{
			Activity activity = mActivityList.get( i );
			activity.finish();
		}
		mActivityList.clear();
	}

	/**
	 * Runs from the crash handler and after a downloaded update is handed to the installer; also
	 * deletes the cache folder.
	 */
	public void finish()
	{
		clearActivityList();
		FileUtils.deleteFile( new File( Settings.CACHE_PATH ) );
		System.gc();
	}

	/**
	 * 获取状态栏高度
	 */
	private int getStatusBarHeight()
	{
		// Reads the status bar dimension id from an internal resource class by reflection; any
		// failure is swallowed and the height stays 0.
		int statusBarHeight = 0;
		try
		{
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			Field field = clazz.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(object).toString());
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		catch (Exception e)
		{
		}
		return statusBarHeight;
	}

	private String getIMEI()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
     /**
      * Creates the network unit only on the first call, but sets a new scan listener on every
      * call, replacing the previous one.
      */
     public  void initBLNetWork()
     {
    	 /* 实例化 并初始化网络 */
      	if(mBlNetworkUnit==null)
      	{
      	mBlNetworkUnit = BLNetworkUnit.getInstanceBlNetworkUnit(
 				CaltaviaApplication.this, "device-m.example",
 				0x4000, "device-b.example",
 				0x0714, "device-tcp.example",
 				0x0050);
      	}
 		
 		// 添加一个设备信息 ScanDevice 监听
 		mBlNetworkUnit.setScanDeviceListener( new ScanDeviceListener()
 		{			
 			@Override
 			public void deviceInfoCallBack(ScanDevice scanDevice)
 			{
 				// Only non-null results of the CALTAVIA_SP2 type reach the database code; other
 				// types are dropped.
 				if(scanDevice!=null && scanDevice.deviceType == DeviceType.CALTAVIA_SP2)
 				{
 					checkCreateOrUpdateScanDevice(scanDevice);
 				}
 			}
 		});
     }
     
     
   /**
    * Synchronized on the application, so concurrent scan callbacks change the database and
    * allDeviceList one at a time. A known MAC updates the stored fields when any differ; an
    * unknown MAC is stored only when the device is unlocked.
    */
   public synchronized void  checkCreateOrUpdateScanDevice(ScanDevice scanDevice)
   {
 	  
 	  ManageDeviceDao deviceDao;
	try
	{
		deviceDao = new ManageDeviceDao(
				OpenHelperManager.getHelper(
						CaltaviaApplication.this,
						DatabaseHelper.class));
		
		// Rows are matched by MAC alone.
		ManageDevice  device = deviceDao.getDeviceByMac(scanDevice.mac);
		if( device != null)
		{
			String  deviceName=null;
			String location =null;
			// A name like "Lamp/Kitchen" splits into name "Lamp" and location "Kitchen", and "Lamp/"
			// into "Lamp" and an empty location. Without a slash the whole name is used, trimmed
			// here, and location becomes a single space.
			if (scanDevice.deviceName.contains("/")) {
				deviceName = scanDevice.deviceName.split("/", -1)[0];
				location = scanDevice.deviceName.split("/", -1)[1];
			} else {
				deviceName = scanDevice.deviceName.trim();
				location = " ";
			}
			// Any single difference triggers the update, and the public key is compared by content
			// through checkByteArrayEqual.
			if ( !device.getDeviceName().equals(deviceName) 
					|| !device.getLocation().equals(location)
					|| device.getDeviceLock() != scanDevice.lock
					|| device.getDevicePassword() != scanDevice.password
					|| !CommonUnit.checkByteArrayEqual(device.getPublicKey(), scanDevice.publicKey)
					||  device.getTerminalId() != scanDevice.id) 
			{
				if (DEBUG) {
					Log.d("updata_device",
							"device:" + device.getDeviceMac());
				}
				// A locked device keeps the stored password and only the lock flag is set; an
				// unlocked one also copies the scanned password.
				if (scanDevice.lock == OrderUnit.DEVICE_LOCK_ON) {
					device.setDeviceLock(OrderUnit.DEVICE_LOCK_ON);
				} else {
					device.setDevicePassword(scanDevice.password);
					device.setDeviceLock(OrderUnit.DEVICE_LOCK_OFF);
				}
				device.setDeviceName(deviceName);
				device.setLocation(location);
				device.setPublicKey(scanDevice.publicKey);
				device.setTerminalId(scanDevice.id);
				deviceDao.createOrUpdate(device);

				// Only the first entry with the same MAC is changed; break stops the loop there.
				for (int i = 0; i < allDeviceList.size(); i++) {
					ManageDevice  listDevice = allDeviceList.get(i);
					if (listDevice.getDeviceMac().equals(scanDevice.mac)) 
					{
						if (scanDevice.lock == OrderUnit.DEVICE_LOCK_ON) {
							listDevice.setDeviceLock(OrderUnit.DEVICE_LOCK_ON);
						} else {
							listDevice.setDevicePassword(scanDevice.password);
							listDevice.setDeviceLock(OrderUnit.DEVICE_LOCK_OFF);
						}
						listDevice.setDeviceName(deviceName);
						listDevice.setLocation(location);
						listDevice.setPublicKey(scanDevice.publicKey);
						listDevice.setTerminalId(scanDevice.id);
						break;
					}
				}
			}
		} else {
			// An unknown device reporting the locked state is ignored and not stored.
			if (scanDevice.lock != OrderUnit.DEVICE_LOCK_ON) {
				device = new ManageDevice();
				device.setDeviceMac(scanDevice.mac);
				
				String  deviceName=null;
				String location =null;
				
				if (scanDevice.deviceName.contains("/")) {
					deviceName = scanDevice.deviceName.split("/", -1)[0];
					location = scanDevice.deviceName.split("/", -1)[1];
				} else {
					// The name is not trimmed here, unlike the update branch: "Lamp " is stored as
					// is, and the next scan trims it to "Lamp", finds it differs and updates the
					// row.
					deviceName = scanDevice.deviceName;
					location = " ";
				}
				device.setDeviceName(deviceName);
				device.setLocation(location);
				device.setDevicePassword(scanDevice.password);
				device.setDeviceType(scanDevice.deviceType);
				device.setDeviceLock(scanDevice.lock);
				device.setPublicKey(scanDevice.publicKey);
				device.setTerminalId(scanDevice.id);
				device.setSubDevice(scanDevice.subDevice);
				// If createOrUpdate throws, the device is neither added to allDeviceList nor to
				// the network unit.
				try {
					device.setLatitude(mLatitude);
					device.setLongitude(mLongitude);
					deviceDao.createOrUpdate(device);
					allDeviceList.add(device);
					mBlNetworkUnit.addDevice(scanDevice);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	} catch (SQLException e1)
	{
		e1.printStackTrace();
	}
	finally
	{
		// balances the getHelper above, once per callback
		OpenHelperManager.releaseHelper();
	}
   }
   
   
   //根据API设置APP语言
	private void setLanguage(String language) {
		// Builds a locale from the language code alone, with no region.
		Locale locale = new Locale(  language); 
		Locale.setDefault(locale);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration conf = resources.getConfiguration();
		conf.locale = locale;
		getBaseContext().getResources().updateConfiguration(conf, dm);
	}

	/**
	 * The URL becomes params[0] in doInBackground; a call while a task exists does nothing.
	 */
	public void updateApk(String url)
	{
		if (mUpdateTask == null)
		{
			mUpdateTask = new UpdateTask();
			mUpdateTask.execute(url);
		}
	}

	/**
	 * Clears the field so the next updateApk starts afresh; stop halts the accessor and removes
	 * the notification rather than cancelling the AsyncTask.
	 */
	public void stopUpdate()
	{
		if (mUpdateTask != null)
		{
			mUpdateTask.stop();
			mUpdateTask = null;
		}
	}

	/**
	 * Uses notification id 1 throughout, so every progress update replaces the same notification.
	 */
	public class UpdateTask extends AsyncTask<String, Integer, File>
	{
		private ApkAccessor mApkAccessor;
		private Notification mNotification;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		public Notification getNotification()
		{
			return mNotification;
		}

		@Override
		protected void onPreExecute()
		{
			// FLAG_NO_CLEAR keeps the notification from being dismissed until the task cancels it.
			mNotification = new Notification(R.drawable.caltavia, getString(R.string.update_title, 0), System.currentTimeMillis());
			mNotification.flags = Notification.FLAG_NO_CLEAR;
			mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
			mNotification.contentView.setTextViewText(R.id.notify_text, getString(R.string.update_content, 0));
			mNotification.contentView.setProgressBar(R.id.notify_pb, 100, 0, false);
			Intent notificationIntent = new Intent(CaltaviaApplication.this, DeviceListActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Tapping the notification opens DeviceListActivity in a new task.
			mNotification.contentIntent = PendingIntent.getActivity(CaltaviaApplication.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotificationManager.notify(1, mNotification);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// values[0] is a percentage from 0 to 100, matching the bar maximum.
			mNotification.contentView.setTextViewText(R.id.notify_text, getString(R.string.update_content, values[0]));
			mNotification.contentView.setProgressBar(R.id.notify_pb, 100, values[0], false);
			mNotificationManager.notify(1, mNotification);
		}

		@Override
		protected void onPostExecute(File result)
		{
			// On null the notification is removed and the task cleared; on a file the installer is
			// opened, activities are finished and the process exits.
			mNotificationManager.cancel(1);
			mUpdateTask = null;
			if (result != null)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				System.exit(0);
			}
		}

		@Override
		protected File doInBackground(String... params)
		{
			DownloadParameter downloadParam = new DownloadParameter();
			// The accessor receives a temporary and a final path; the signature check below reads
			// the final "update.apk".
			downloadParam.setTempFilePath(Settings.TEMP_PATH + File.separator + "update.apk.tmp");
			downloadParam.setSaveFilePath(Settings.TEMP_PATH + File.separator + "update.apk");

			mApkAccessor = new ApkAccessor(CaltaviaApplication.this);
			mApkAccessor.setOnProgressListener(new DownloadAccessor.OnProgressListener()
			{
				@Override
				public void onProgress(long completeSize, long size)
				{
					// Multiplying in long before dividing keeps precision: 1,500,000 of 3,000,000
					// bytes gives 150,000,000 / 3,000,000 = 50.
					publishProgress((int) (completeSize * 100 / size));
				}
			}, 2000);
			// A null or false result both count as a failed download.
			Boolean result = mApkAccessor.execute(params[0], downloadParam);
			// Sent even on failure, so the bar reaches 100 just before onPostExecute removes it.
			publishProgress(100);
			if (result == null || !result)
			{
				return null;
			}
			File apk = new File(Settings.TEMP_PATH, "update.apk");
			if (!isSignedAsThisApp(apk))
			{
				// A rejected file is deleted so it does not stay in the temp folder.
				apk.delete();
				return null;
			}
			return apk;
		}

		/**
		 * Passes only when the archive parses, carries signatures, has this app's package name,
		 * and its signature set equals the installed one.
		 */
		private boolean isSignedAsThisApp(File apk)
		{
			try
			{
				PackageManager pm = getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
				if (archive == null || archive.signatures == null || archive.signatures.length == 0
						|| !getPackageName().equals(archive.packageName))
				{
					return false;
				}
				PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				if (installed.signatures == null || installed.signatures.length == 0)
				{
					return false;
				}
				// Sets ignore order but not extra entries: installed {A} against archive {A, B}
				// gives false.
				return new HashSet<Signature>(Arrays.asList(installed.signatures))
						.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
			}
			catch (PackageManager.NameNotFoundException e)
			{
				return false;
			}
		}

		public void stop()
		{
			// Before doInBackground creates the accessor, only the notification is removed.
			if (mApkAccessor != null)
				mApkAccessor.stop();
			mNotificationManager.cancel(1);
		}

	}

}
