/*
 * Requests energy and power readings from networked devices and turns a device's 365 daily records
 * into totals and into week, fortnight and month groups. Single-device queries go through one
 * shared NewModuleNetUnit and answer on a CallBack, some behind a progress dialog built from the
 * stored Context. Year and group queries run AsyncTasks that call
 * CaltaviaApplication.mBlNetworkUnit directly, page by page, and hand back EnergyInfo lists. The
 * slicing methods treat the end of such a list as the most recent days and cut it with day, week
 * and month counts from CommonUnit, so the list must be long enough for every offset they take, as
 * the 365-entry lists built here are. Several running totals are fields that a method resets
 * around its request, so the next call of that method should wait until the previous reply has
 * been handled.
 */
package com.caltavia.rmt.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2CurrentPower;
import cn.com.broadlink.blnetworkdataparse.BLSP2DetailEnergy;
import cn.com.broadlink.blnetworkdataparse.BLSP2EnergyInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2EnergyList;
import cn.com.broadlink.blnetworkdataparse.EfergyEnergyList;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.db.data.EnergyInfo;
import com.caltavia.rmt.db.data.EnergyInfoTwo;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.NewModuleNetUnit;
import com.caltavia.rmt.udp.ResultCode;
import com.caltavia.rmt.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each instance owns its own NewModuleNetUnit and its own total fields, so separate instances do
 * not disturb each other's sums. The parser comes from BLNetworkDataParse.getInstance() and is
 * used both to build request bytes and to parse replies.
 */
public class GetEnergyDataUnit
{
	/**
	 * Set once by the constructor and used only to create the progress dialogs shown by the week,
	 * month, standby and group-year queries.
	 */
	private Context mContext;
	/**
	 * Shared by every single-device query in this instance. A timeout set with setTimeOut stays on
	 * it, so the month and standby queries, which never set one, run with whatever the last
	 * yesterday, week or current-power call set.
	 */
	private NewModuleNetUnit     mNewModuleNetUnit     = new NewModuleNetUnit();
	private BLNetworkDataParse   mBlNetworkDataParse   = BLNetworkDataParse.getInstance();

	/**
	 * Scratch list holding the entries of the most recent week, month or standby reply. All three
	 * handlers overwrite it, so after overlapping calls it reflects whichever reply was handled
	 * last.
	 */
	private ArrayList<BLSP2EnergyInfo> mEnergyInfoList = new ArrayList<BLSP2EnergyInfo>();
	private ArrayList<Float>           mYesterdayDataList = new ArrayList<Float>();
	//昨日
	private float yesterdayEnergy;
	/**
	 * Asks one device for its day of five-minute samples and reports yesterday's energy. Unlike
	 * the week and month queries, success is called on every reply, with 0 when the request failed
	 * or was not a success code, so callers cannot tell a failure from a day with no use.
	 */
	public void getYesterdayEnergyData(final ManageDevice mControlDevice,final CallBack callBack)
	{
		// The timeout stays set on the shared unit after this call, and the month queries that
		// follow inherit it.
		mNewModuleNetUnit.setTimeOut(5, 10);
		mNewModuleNetUnit.sendData(mControlDevice, mBlNetworkDataParse.BLSP2GetDayEnergyBytes(), new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {

			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// The total is zeroed inside the reply handler, not when sending, so each reply
				// starts its sum from 0 even if an earlier call's reply already added to the
				// field.
				yesterdayEnergy = 0;
				if ((resultData != null) && (resultData.resultCode == ResultCode.SUCCESS)) {
					Log.d("query_success", "-----------------------------");
					BLSP2DetailEnergy blsp2DetailEnergy = mBlNetworkDataParse.BLSP2GetDayEnergyResultParse(resultData.data);
							mYesterdayDataList.clear();
					// Each sample is scaled by 1000 twice and weighted by five minutes out of
					// sixty: a sample of 600000 becomes 600000 / 1000 / 1000 = 0.6, times 5 is 3,
					// divided by 60 is 0.05. The day total is the sum over every sample in the
					// parsed array.
					for (int i = 0; i < blsp2DetailEnergy.energy.length; i++) {
						// 每个采样点按5分钟累计为电量
						yesterdayEnergy+=blsp2DetailEnergy.energy[i] / 1000.0f / 1000.0f*5/60;
					}

				}
				Log.i("callback",mControlDevice.getDeviceName()+yesterdayEnergy+" fdsfds");
				// Math.round on the float yields an int and dividing by 1000.0 keeps three
				// decimals: 1.23456 becomes 1234.56, rounds to 1235, and is reported as 1.235. The
				// double is then cast back to float for the callback.
				callBack.success((float) (Math.round(yesterdayEnergy*1000.0f)/1000.0));
			}
		});
	}




	/**
	 * Running total for getWeekEnergyData. It is reset when the request is sent, not when the
	 * reply arrives, so a second call before the first reply zeroes it and both replies then add
	 * into the same field.
	 */
	private float weekEnergy;
	/**
	 * Requests one device's energy list for the given week selector, which goes unchanged into
	 * BLSP2GetWeekEnergyBytes, and reports the summed low and peak energy. On a failed request
	 * callBack is not called at all, so a caller waiting for a value gets nothing.
	 */
	public void getWeekEnergyData(final ManageDevice mControlDevice,int week,final CallBack callBack)
	{
		weekEnergy=0;

		mNewModuleNetUnit.setTimeOut(5, 10);
		mNewModuleNetUnit.sendData(mControlDevice, mBlNetworkDataParse.BLSP2GetWeekEnergyBytes(week), new AsyncTaskCallBack() {
			// Held by the anonymous callback so the dialog shown in onPreExecute is the same one
			// dismissed in onPostExecute; a reply handled without a prior onPreExecute would find
			// it null.
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// Dismissed before the result is checked, so the dialog closes on failure too,
				// even though no callback follows.
				myProgressDialog.dismiss();
				if ((resultData != null) && (resultData.resultCode == ResultCode.SUCCESS)) {
					Log.d("query_success", "-----------------------------");
					BLSP2EnergyList bLSP2EnergyList=mBlNetworkDataParse.BLSP2GetEnergyListResultParse(resultData.data);
					// A null parse result leaves both the scratch list and the total untouched;
					// success is still called with the total, which is 0 unless another reply
					// added to it meanwhile.
					if (bLSP2EnergyList != null) {
						mEnergyInfoList.clear();
						mEnergyInfoList.addAll(bLSP2EnergyList.energyList);
						for (BLSP2EnergyInfo e:mEnergyInfoList
								) {
							// The cast binds to the field before the division, so the division is
							// done in float rather than integer arithmetic: lowEnergy 250000 and
							// peakEnergy 50000 add 2.5 + 0.5 = 3.0 to the week total.
							weekEnergy+=(float) e.lowEnergy/100000+(float) e.peakEnergy/100000;
						}

					}
					callBack.success(weekEnergy);
				}
			}
		});
	}

	/**
	 * Running total for getMonthEnergyData, reset when the request is sent; the same overlap rule
	 * as weekEnergy applies.
	 */
	private float monthEnergy;
	/**
	 * Requests one month of the current calendar year and reports the summed low and peak energy
	 * of the returned entries. No timeout is set here, so the shared unit's last setting applies,
	 * and a failed request calls nothing back.
	 */
	public void getMonthEnergyData(final ManageDevice mControlDevice,int month,final CallBack callBack)
	{
		monthEnergy=0;

		// The year comes from Calendar.getInstance() at call time, so the month argument always
		// refers to the current year; a month from last year cannot be asked for through this
		// method.
		Calendar calendar=Calendar.getInstance();
		byte[] queryMonthDta =  mBlNetworkDataParse.BLSP2GetMonthEnergyBytes(calendar.get(Calendar.YEAR), month);
		mNewModuleNetUnit.sendData(mControlDevice, queryMonthDta, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if ((resultData != null) && (resultData.resultCode == ResultCode.SUCCESS)) {
					Log.d("query_success", "-----------------------------");
					BLSP2EnergyList bLSP2EnergyList=mBlNetworkDataParse.BLSP2GetEnergyListResultParse(resultData.data);
					// Cleared before the null check, unlike the week query, so a null parse leaves
					// the scratch list empty rather than holding an older reply.
					mEnergyInfoList.clear();
					if (bLSP2EnergyList != null) {
						mEnergyInfoList.addAll(bLSP2EnergyList.energyList);
						for (BLSP2EnergyInfo e:mEnergyInfoList
								) {
							// Same scaling as the week total: an entry with lowEnergy 100000 and
							// peakEnergy 300000 adds 1.0 + 3.0 = 4.0.
							monthEnergy+=(float) e.lowEnergy/100000+(float) e.peakEnergy/100000;
						}

					}
					callBack.success(monthEnergy);
				}
			}
		});
	}


	/**
	 * Running total for getMonthStandbyEnergyData, reset when the request is sent.
	 */
	private float monthStandbyEnergy;
	/**
	 * Sends the same month query as getMonthEnergyData but sums only stanbyEnergy, so getting both
	 * figures for one month sends that query twice and shows two dialogs.
	 */
	public void getMonthStandbyEnergyData(final ManageDevice mControlDevice,int month,final CallBack callBack)
	{
		monthStandbyEnergy=0;

		Calendar calendar=Calendar.getInstance();
		byte[] queryMonthDta =  mBlNetworkDataParse.BLSP2GetMonthEnergyBytes(calendar.get(Calendar.YEAR), month);
		mNewModuleNetUnit.sendData(mControlDevice, queryMonthDta, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(mContext);
				myProgressDialog.setMessage(R.string.querying);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if ((resultData != null) && (resultData.resultCode == ResultCode.SUCCESS)) {
					Log.d("query_success", "-----------------------------");
					BLSP2EnergyList bLSP2EnergyList=mBlNetworkDataParse.BLSP2GetEnergyListResultParse(resultData.data);
					mEnergyInfoList.clear();
					if (bLSP2EnergyList != null) {
						mEnergyInfoList.addAll(bLSP2EnergyList.energyList);
						for (BLSP2EnergyInfo e:mEnergyInfoList
								) {
							// Standby energy uses the same divisor of 100000: a stanbyEnergy of
							// 120000 adds 1.2.
							monthStandbyEnergy+=(float) e.stanbyEnergy/100000;
						}

					}
					callBack.success(monthStandbyEnergy);
				}
			}
		});
	}

	//获取单位设备365天的数据
	public interface YearDataCallBack {
		/**
		 * Receives the converted entries only when exactly 365 came back; fail() is called in
		 * every other case, with nothing to say which page went missing.
		 */
		void success(List<EnergyInfo> energyList);
		void fail();
	}

	/**
	 * Internal hook of GetYearListDataTask: onPreExecute runs before the network work and
	 * onPostExecute receives the raw accumulated entries, which can be fewer than 365 when a page
	 * request fails.
	 */
	public interface GetYearDataCallBack {
		void onPostExecute(List<BLSP2EnergyInfo> resultData);
		void onPreExecute();
	}

	private List<EnergyInfo> mYearEnergyInfoList=new ArrayList<EnergyInfo>();




	/**
	 * Fetches a device's year of daily records in a background task and converts them into
	 * EnergyInfo objects tagged with the device's MAC, keeping the order in which the pages were
	 * appended.
	 */
	public void getYearEnergyInfo(final ManageDevice mControlDevice,final YearDataCallBack callBack){
		new GetYearListDataTask(new GetYearDataCallBack() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(List<BLSP2EnergyInfo> resultData) {
				// Exactly 365 entries is the only success case; a shorter list means the page
				// chain stopped at a failed request, and any other count is treated the same way.
				if (resultData!=null&&resultData.size()==365){
					// A fresh list is built for each reply, so every caller receives its own list.
					List<EnergyInfo> mYearEnergyInfoList = new ArrayList<EnergyInfo>();
					for (BLSP2EnergyInfo bl : resultData) {
						EnergyInfo en = new EnergyInfo();
						en.lowEnergy = bl.lowEnergy;
						en.peakEnergy = bl.peakEnergy;
						en.onTime = bl.onTime;
						en.stanbyEnergy = bl.stanbyEnergy;
						en.mac = mControlDevice.getDeviceMac();
						mYearEnergyInfoList.add(en);
					}
					callBack.success(mYearEnergyInfoList);
				}else{
					callBack.fail();
				}
			}
		}).execute(mControlDevice);

	}



	/**
	 * Runs the five page requests on a background thread; on completion it passes its accumulated
	 * list, not the SendDataResultInfo it returned, to the callback.
	 */
	class GetYearListDataTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo>
	{
		private GetYearDataCallBack         mCallBack;

		public GetYearListDataTask(GetYearDataCallBack callBack)
		{
			mCallBack = callBack;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result)
		{
			super.onPostExecute(result);
			if (mCallBack != null)
			{
				// Hands over the list whatever its size; the 365 check in getYearEnergyInfo
				// decides between success and fail.
				mCallBack.onPostExecute(list);
			}
		}
		/**
		 * One list per task instance, and an AsyncTask may be executed only once, so each run
		 * starts from an empty list.
		 */
		private List<BLSP2EnergyInfo> list=new ArrayList<>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mCallBack != null)
			{
				mCallBack.onPreExecute();
			}
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params)
		{
			// Pages 0 to 4 are requested in order, each only after the previous one succeeded, so
			// the list always holds the pages up to the first failure. The device is addressed by
			// MAC, and the three numeric arguments pass straight to the network unit.
			SendDataResultInfo resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(params[0].getDeviceMac(),mBlNetworkDataParse.caltaviaGetEnergyYear(0), 2, 5, 2);
			if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)){
				list.addAll(parseSp2EnergyInfo(resultInfo));
				//第二次请求数据
				resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(params[0].getDeviceMac(),mBlNetworkDataParse.caltaviaGetEnergyYear(1), 2, 5, 2);
				if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)){
					list.addAll(parseSp2EnergyInfo(resultInfo));
					//第三次请求数据
					resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(params[0].getDeviceMac(),mBlNetworkDataParse.caltaviaGetEnergyYear(2), 2, 5, 2);
					if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)){
						list.addAll(parseSp2EnergyInfo(resultInfo));
						//第四次请求数据
						resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(params[0].getDeviceMac(),mBlNetworkDataParse.caltaviaGetEnergyYear(3), 2, 5, 2);
						if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)){
							list.addAll(parseSp2EnergyInfo(resultInfo));
							//第五次请求数据
							resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(params[0].getDeviceMac(),mBlNetworkDataParse.caltaviaGetEnergyYear(4), 2, 5, 2);
							if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)){
								list.addAll(parseSp2EnergyInfo(resultInfo));
								Log.v("listlistlist",list.size()+""
								);
								// After the fifth page the result is set to null; onPostExecute
								// ignores the returned value, so this does not change what the
								// callback receives.
								resultInfo = null;
							}
						}
					}
				}
			}

		return resultInfo;
		}

	}
	/**
	 * Parses one page reply with caltaviaEnergyListParse and returns its energyList; callers
	 * append it to their running list, so page order decides day order in the final year list.
	 */
	private List<BLSP2EnergyInfo> parseSp2EnergyInfo(SendDataResultInfo resultInfo)
	{
		EfergyEnergyList bLSP2EnergyList = mBlNetworkDataParse.caltaviaEnergyListParse(resultInfo.data);
		return bLSP2EnergyList.energyList;
	}
	/**
	 * Sums low plus peak energy over the final entries that fall in the current week by
	 * CommonUnit.getWeekByDate(): a weekDay w of 2 or more takes w - 1 entries, 0 takes 6, and 1
	 * takes none.
	 */
	public float getThisWeekTotalEnergy(List<EnergyInfo> yearEnergyInfoList)
	{
		List<EnergyInfo> mThisWeekEnergyInfoList = new ArrayList<EnergyInfo>();
		int weekDay = CommonUnit.getWeekByDate();
		int size;

		float weekTotalEnergy = 0;
		size = yearEnergyInfoList.size();
		// With weekDay 1 the current week holds no entries, so 0 is returned without reading the
		// list.
		if (weekDay == 1)
		{
			return weekTotalEnergy;
		}

		if (weekDay == 0)
		{
			// Walks indices size-1 down to size-6: with 365 entries that is 364 to 359, six
			// entries.
			for (int i = size - 1; i >= size - 6; i--)
			{
				mThisWeekEnergyInfoList.add(yearEnergyInfoList.get(i));
			}
		}
		else
		{
			// weekDay 4 with 365 entries visits 364, 363 and 362, stopping at 361, so three
			// entries are summed.
			for (int i = size - 1; i > size - weekDay; i--)
			{
				mThisWeekEnergyInfoList.add(yearEnergyInfoList.get(i));
			}
		}

		// Each entry adds (lowEnergy + peakEnergy) / 100000 as floats: 300000 low and 200000 peak
		// add 3.0 + 2.0 = 5.0.
		for (int i = 0; i < mThisWeekEnergyInfoList.size(); i++)
		{
			float low =  (float) mThisWeekEnergyInfoList.get(i).lowEnergy / 100000  ;
			float peak =   (float) mThisWeekEnergyInfoList.get(i).peakEnergy / 100000 ;

			weekTotalEnergy += (low+peak);
		}

		return weekTotalEnergy;
	}

	/**
	 * Sums the seven entries just before those getThisWeekTotalEnergy takes, so for every weekDay
	 * the two windows are adjacent and do not overlap.
	 */
	public float getLastWeekTotalEnergy(List<EnergyInfo> yearEnergyInfoList)
	{
		List<EnergyInfo> mLastWeekEnergyInfoList = new ArrayList<EnergyInfo>();
		int weekDay = CommonUnit.getWeekByDate();
		int size = yearEnergyInfoList.size();

		float weekTotalEnergy = 0;
		if (weekDay == 1)
		{
			// weekDay 1: the current week is empty, so the previous week is the final seven
			// entries, 358 to 364 with 365 entries.
			for (int i = size - 1; i >= size - 7; i--)
			{
				mLastWeekEnergyInfoList.add(yearEnergyInfoList.get(i));
			}
			for (int i = 0; i < mLastWeekEnergyInfoList.size(); i++)
			{
				float low =  (float) mLastWeekEnergyInfoList.get(i).lowEnergy / 100000  ;
				float peak =   (float) mLastWeekEnergyInfoList.get(i).peakEnergy / 100000 ;

				weekTotalEnergy += (low+peak);
			}
			return weekTotalEnergy;
		}

		if (weekDay == 0)
		{
			// weekDay 0: the current week used the last six entries, 359 to 364, so the previous
			// week is 352 to 358.
			for (int i = size - 7; i >= size - 7 - 6; i--)
			{
				mLastWeekEnergyInfoList.add(yearEnergyInfoList.get(i));
			}
		}
		else
		{
			// Otherwise the window ends at size - weekDay: weekDay 4 with 365 entries takes 361
			// down to 355, just before the current week's 362 to 364.
			for (int i = size - weekDay; i >= size - weekDay - 6; i--)
			{
				mLastWeekEnergyInfoList.add(yearEnergyInfoList.get(i));
			}
		}

		for (int i = 0; i < mLastWeekEnergyInfoList.size(); i++)
		{
			float low =  (float) mLastWeekEnergyInfoList.get(i).lowEnergy / 100000  ;
			float peak =   (float) mLastWeekEnergyInfoList.get(i).peakEnergy / 100000 ;
			weekTotalEnergy += (low+peak);
		}

		return weekTotalEnergy;
	}

	/**
	 * Sums the final getThisMonthClearDays() entries: a count of 10 over 365 entries covers 355 to
	 * 364, and a count of 0 gives 0. A count above the list size makes the loop call get with a
	 * negative index, which List.get rejects with an exception.
	 */
	public float getThisMonthTotalEnergy(List<EnergyInfo> yearEnergyInfoList)
	{
		List<EnergyInfo> mThisMonthEnergyInfoList = new ArrayList<EnergyInfo>();
		int monthDay = CommonUnit.getThisMonthClearDays();
		int size;

		float monthTotalEnergy = 0;
		size = yearEnergyInfoList.size();

		for (int i = size - 1; i > size - 1 - monthDay; i--)
		{
			mThisMonthEnergyInfoList.add(yearEnergyInfoList.get(i));
		}

		for (int i = 0; i < mThisMonthEnergyInfoList.size(); i++)
		{
			float low =  (float) mThisMonthEnergyInfoList.get(i).lowEnergy / 100000  ;
			float peak =   (float) mThisMonthEnergyInfoList.get(i).peakEnergy / 100000 ;

			monthTotalEnergy += (low+peak);
		}

		return monthTotalEnergy;
	}



	/**
	 * Sums the final getThisYearDay() entries, for example 40 days over 365 entries covers 325 to
	 * 364; the count must not exceed the list size, for the same reason as the month total.
	 */
	public float getThisYearTotalEnergy(List<EnergyInfo> yearEnergyInfoList)
	{
		List<EnergyInfo> mThisYearEnergyInfoList = new ArrayList<EnergyInfo>();
		int yearDay = CommonUnit.getThisYearDay();
		int size;

		float yearTotalEnergy = 0;
		size = yearEnergyInfoList.size();

		for (int i = size - 1; i > size - 1 - yearDay; i--)
		{
			mThisYearEnergyInfoList.add(yearEnergyInfoList.get(i));
		}

		for (int i = 0; i < mThisYearEnergyInfoList.size(); i++)
		{
			float low =  (float) mThisYearEnergyInfoList.get(i).lowEnergy / 100000 ;
			float peak =   (float) mThisYearEnergyInfoList.get(i).peakEnergy / 100000 ;
			yearTotalEnergy += (low+peak);
		}

		return yearTotalEnergy;
	}



	/**
	 * Sums the entries before the current year's, indices 0 to size - yearDay - 1. With 365
	 * entries and day 40 that is 325 entries, so this total and getThisYearTotalEnergy together
	 * cover each entry exactly once.
	 */
	public float getLastYearTotalEnergy(List<EnergyInfo> yearEnergyInfoList)
	{
		List<EnergyInfo> mLastYearEnergyInfoList = new ArrayList<EnergyInfo>();
		int yearDay = CommonUnit.getThisYearDay();
		int size;

		float yearTotalEnergy = 0;
		size = yearEnergyInfoList.size();

		// A day count equal to or above the list size skips the loop and the total is 0.
		for (int i = 0; i < size - yearDay; i++)
		{
			mLastYearEnergyInfoList.add(yearEnergyInfoList.get(i));
		}

		for (int i = 0; i < mLastYearEnergyInfoList.size(); i++)
		{
			float low =  (float) mLastYearEnergyInfoList.get(i).lowEnergy / 100000 ;
			float peak =   (float) mLastYearEnergyInfoList.get(i).peakEnergy / 100000 ;
			yearTotalEnergy += (low+peak);
		}

		return yearTotalEnergy;
	}

	/** @fn          getLastYearDailyEnergyFromYearData(List<EnergyInfo> yearEnergyInfoList)
	 *  @brief       获取年度数据中今年1月1号之前的功耗数据
	 *
	 *  @param [in]  yearEnergyInfoList 一年的功耗数据（为每日总和）
	 */
	public List<EnergyInfo> getLastYearDailyEnergyFromYearData(List<EnergyInfo> yearEnergyInfoList)
	{
		List<EnergyInfo> lastYearEnergyInfoList = new ArrayList<EnergyInfo>();
		int currentYearDay = CommonUnit.getThisYearDay();
		// Cuts at the same index as getLastYearTotalEnergy, so the returned entries are exactly
		// those that total sums; a day count of at least the list size returns an empty list.
		for(int i = 0; i < yearEnergyInfoList.size() - currentYearDay; i ++)
		{
			lastYearEnergyInfoList.add(yearEnergyInfoList.get(i));
		}
		return lastYearEnergyInfoList;
	}


	/** @fn          getThisYearDailyEnergyFromYearData(List<EnergyInfo> yearEnergyInfoList)
	 *  @brief       获取年度数据中今年的功耗数据
	 *
	 *  @param [in]  yearEnergyInfoList 一年的功耗数据（为每日总和）
	 */
	public List<EnergyInfo> getThisYearDailyEnergyFromYearData(List<EnergyInfo> yearEnergyInfoList)
	{
		List<EnergyInfo> thisYearEnergyInfoList = new ArrayList<EnergyInfo>();
		int currentYearDay = CommonUnit.getThisYearDay();
		// Starts at size - currentYearDay, the same cut as the previous helper, so the two lists
		// split the input without gap or overlap: 365 entries and day 40 return indices 325 to 364
		// in order.
		for (int i = yearEnergyInfoList.size() - currentYearDay; i < yearEnergyInfoList.size(); i++)
		{
			thisYearEnergyInfoList.add(yearEnergyInfoList.get(i));
		}
		return thisYearEnergyInfoList;
	}



	/** @fn          getWeekAllListThisYear()
	 *  @brief       获取今年的（1月一号所在周到今天）按周为单位划分的功耗列表
	 *
	 *  @param [in]  thisYearEnergyInfoList 今年功耗数据列表
	 */
	public List<List<EnergyInfo>> getWeekAllListThisYear(List<EnergyInfo> thisYearEnergyInfoList)
	{
		List<List<EnergyInfo>> weekAllListThisYear = new ArrayList<>();
		List<EnergyInfo> firstWeekThisYear = new ArrayList<>();
		List<EnergyInfo> everyWeekThisYear;
		int i;
		//计算全年的第一周（1月一号所在周的功耗列表）
		int currentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		// Only used to decide whether the entries after the first chunk are grouped at all.
		int currentWeek = CommonUnit.getWeek(new Date(System.currentTimeMillis()));
		int firstWeekDayThisYear = CommonUnit.getWeekDayByDate(currentYear ,1, 1);
		// The first chunk holds 7 - firstWeekDayThisYear entries. A value of 3 takes indices 0..3,
		// and a value of 0 takes a full 7; early in January the list may hold fewer, and the chunk
		// then holds them all.
		for(i = 0; i < 7 - firstWeekDayThisYear && i < thisYearEnergyInfoList.size(); i ++)
		{
			firstWeekThisYear.add(thisYearEnergyInfoList.get(i));
		}
		// The first chunk is added unconditionally, so the result is never empty, though that
		// chunk can be.
		weekAllListThisYear.add(firstWeekThisYear);

		//计算全年的第二周到当前周的功耗列表
		if(currentWeek > 1)
		{
			// Runs only when CommonUnit.getWeek reports a week after the first; otherwise every
			// entry past the first chunk is left out. The rest is cut into sevens from index 7 -
			// firstWeekDayThisYear with a shorter final chunk: a first-day value of 3 and 20
			// entries give 0-3, 4-10, 11-17 and 18-19.
			everyWeekThisYear = new ArrayList<>();
			for(i = 7 - firstWeekDayThisYear; i < thisYearEnergyInfoList.size(); i ++)
			{
				everyWeekThisYear.add(thisYearEnergyInfoList.get(i));
				// A full chunk is closed by the modulo test before the end check, so a list ending
				// exactly on a week boundary gets no extra empty chunk.
				if(everyWeekThisYear.size() % 7 == 0)
				{
					weekAllListThisYear.add(everyWeekThisYear);
					everyWeekThisYear = new ArrayList<>();
				}
				else if(i == thisYearEnergyInfoList.size() - 1)
				{
					weekAllListThisYear.add(everyWeekThisYear);
				}
			}
		}

		return weekAllListThisYear;
	}



	/** @fn          getWeekAllListLastYear()
	 *  @brief       获取去年的（到12月31号所在周）按周为单位划分的功耗列表
	 *
	 *  @param [in]  lastYearEnergyInfoList 去年功耗数据列表
	 */
	public  List<List<EnergyInfo>> getWeekAllListLastYear(List<EnergyInfo> lastYearEnergyInfoList)
	{
		List<List<EnergyInfo>> weekAllListLastYear = new ArrayList<>();
		List<EnergyInfo> lastWeekLastYear = new ArrayList<>();
		List<EnergyInfo> everyWeekLastYear;
		int i;
        //计算去年最后一周（12月31号所在周）功耗列表
		int currentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		// Weekday value of 31 December of the previous year, which sets how many entries the final
		// chunk holds.
		int lastWeekDayLastYear = CommonUnit.getWeekDayByDate(currentYear - 1 , 12, 31) ;
		// The last chunk holds lastWeekDayLastYear + 1 entries. A value of 2 takes the last 3
		// entries; late in December the list may hold fewer, and the chunk then holds them all.
		for(i = Math.max(0, lastYearEnergyInfoList.size() - lastWeekDayLastYear - 1); i < lastYearEnergyInfoList.size(); i ++)
		{
			lastWeekLastYear.add(lastYearEnergyInfoList.get(i));
		}
		// Added unconditionally and first; older weeks are inserted ahead of it, so it ends up
		// last.
		weekAllListLastYear.add(lastWeekLastYear);

		//计算去年最后一周之前每一周的功耗列表
		if(lastYearEnergyInfoList.size() > lastWeekDayLastYear + 1)
		{
			// Walks backward from the entry just before the final chunk, inserting each entry and
			// each closed chunk at the front, so the result runs oldest first: a value of 2 with
			// 20 entries gives 0-2, 3-9, 10-16 and 17-19.
			everyWeekLastYear = new ArrayList<>();
			for(i = lastYearEnergyInfoList.size() - lastWeekDayLastYear - 2; i >= 0; i --)
			{

				everyWeekLastYear.add(0, lastYearEnergyInfoList.get(i));
				if(everyWeekLastYear.size() % 7 == 0)
				{
					weekAllListLastYear.add(0, everyWeekLastYear);
					everyWeekLastYear =  new ArrayList<>();
				}
				else if(i == 0)
				{
					// The oldest, possibly short chunk is added on reaching index 0, unless it had
					// just closed at seven entries.
					weekAllListLastYear.add(0, everyWeekLastYear);

				}
			}
		}

		return weekAllListLastYear;
	}


	/** @fn          getWeekAllListThisAndLastYear()
	 *  @brief       获取年度数据中按周为单位划分的功耗数据列表
	 *
	 *  @param [in]  yearEnergyInfoList 一年的功耗数据列表
	 */
    public List<List<EnergyInfo>> getWeekAllListThisAndLastYear(List<EnergyInfo> yearEnergyInfoList)
	{
		// Groups the whole year list into weeks using the same windows as the week totals: the
		// current week's entries last, then sevens going backward, with any remainder as a short
		// first chunk.
		List<List<EnergyInfo>> weekAllListThisAndLastYear = new ArrayList<>();
		List<EnergyInfo> thisWeekThisYear = new ArrayList<>();;
		List<EnergyInfo> everyWeekThisAndLastYear;
		int i;
        //获取今年今周的 功耗列表
		int currentWeekDay = CommonUnit.getWeekByDate();
		// With weekDay d other than 0 the current week is size-d+1 to the end, d-1 entries; d = 1
		// yields none and no chunk is added. With d = 0 it is the last six entries.
		if(currentWeekDay != 0)
		{
			for (i = yearEnergyInfoList.size() - currentWeekDay + 1; i < yearEnergyInfoList.size(); i ++)
			{
				thisWeekThisYear.add(yearEnergyInfoList.get(i));
			}
			if(thisWeekThisYear.size() != 0)
			{
				weekAllListThisAndLastYear.add(thisWeekThisYear);
			}
		}
		else
		{
			for (i = yearEnergyInfoList.size() - 6; i < yearEnergyInfoList.size(); i ++)
			{
				thisWeekThisYear.add(yearEnergyInfoList.get(i));
			}
			if(thisWeekThisYear.size() != 0)
			{
				weekAllListThisAndLastYear.add(thisWeekThisYear);
			}
		}


		everyWeekThisAndLastYear = new ArrayList<>();
        //获取上周及之前每一周的功耗列表
		if(currentWeekDay != 0)
		{
			everyWeekThisAndLastYear = new ArrayList<>();
			// Older weeks start at size - d, just below the current week. d = 4 with 365 entries
			// leaves 362 entries: 51 chunks of seven plus a first chunk of five, indices 0 to 4.
			for (i = yearEnergyInfoList.size() - currentWeekDay; i >= 0; i--)
			{
				everyWeekThisAndLastYear.add(0, yearEnergyInfoList.get(i));
				if (everyWeekThisAndLastYear.size() % 7 == 0) {
					weekAllListThisAndLastYear.add(0, everyWeekThisAndLastYear);
					everyWeekThisAndLastYear = new ArrayList<>();
				} else if (i == 0) {
					weekAllListThisAndLastYear.add(0, everyWeekThisAndLastYear);
				}
			}
		}
		else
		{
			everyWeekThisAndLastYear = new ArrayList<>();
			// weekDay 0 starts at size - 7, right below the six-entry current week; 359 older
			// entries give 51 sevens and a first chunk of two.
			for (i = yearEnergyInfoList.size() - 7; i >= 0; i--)
			{
				everyWeekThisAndLastYear.add(0, yearEnergyInfoList.get(i));
				if (everyWeekThisAndLastYear.size() % 7 == 0) {
					weekAllListThisAndLastYear.add(0, everyWeekThisAndLastYear);
					everyWeekThisAndLastYear = new ArrayList<>();
				} else if (i == 0) {
					weekAllListThisAndLastYear.add(0, everyWeekThisAndLastYear);
				}
			}
		}

		return weekAllListThisAndLastYear;
	}


	/**
	 * Same backward walk as the weekly grouping but in fortnights: the newest chunk joins the
	 * current week to the seven entries before it, and older entries go into chunks of fourteen,
	 * oldest first.
	 */
	public List<List<EnergyInfo>> getWeekTwoAllListThisAndLastYear(List<EnergyInfo> yearEnergyInfoList)
	{
		List<List<EnergyInfo>> weekAllListThisAndLastYear = new ArrayList<>();
		List<EnergyInfo> thisWeekThisYear = new ArrayList<>();;
		List<EnergyInfo> everyWeekThisAndLastYear;
		int i;
		//获取最后两周的 功耗列表
		int currentWeekDay = CommonUnit.getWeekByDate();
		if(currentWeekDay != 0)
		{
			for (i = yearEnergyInfoList.size() - currentWeekDay + 1; i < yearEnergyInfoList.size(); i ++)
			{
				thisWeekThisYear.add(yearEnergyInfoList.get(i));
			}

			// Prepending the seven entries size-d down to size-d-6 keeps the chunk in ascending
			// order: d = 4 with 365 entries gives 355 to 364, ten entries, and d = 1 gives only
			// the previous seven.
			for(i = yearEnergyInfoList.size() - currentWeekDay; i > yearEnergyInfoList.size() - currentWeekDay - 7; i --)
			{
				thisWeekThisYear.add(0,yearEnergyInfoList.get(i));
			}

			weekAllListThisAndLastYear.add(thisWeekThisYear);
		}
		else
		{
			// weekDay 0: the six-entry current week plus the seven before it, the final 13
			// entries, 352 to 364 with 365 entries.
			for (i = yearEnergyInfoList.size() - 13; i < yearEnergyInfoList.size(); i ++)
			{
				thisWeekThisYear.add(yearEnergyInfoList.get(i));
			}
			if(thisWeekThisYear.size() != 0)
			{
				weekAllListThisAndLastYear.add(thisWeekThisYear);
			}
		}


		everyWeekThisAndLastYear = new ArrayList<>();
		//获取最后两周之前每两周的功耗列表
		if(currentWeekDay != 0)
		{
			everyWeekThisAndLastYear = new ArrayList<>();
			// Older fortnights start right below the newest chunk: d = 4 with 365 entries leaves
			// 355 entries, 25 chunks of fourteen and a first chunk of five.
			for (i = yearEnergyInfoList.size() - currentWeekDay - 7; i >= 0; i--)
			{
				everyWeekThisAndLastYear.add(0, yearEnergyInfoList.get(i));
				if (everyWeekThisAndLastYear.size() % 14 == 0) {
					weekAllListThisAndLastYear.add(0, everyWeekThisAndLastYear);
					everyWeekThisAndLastYear = new ArrayList<>();
				} else if (i == 0) {
					weekAllListThisAndLastYear.add(0, everyWeekThisAndLastYear);
				}
			}
		}
		else
		{
			everyWeekThisAndLastYear = new ArrayList<>();
			// weekDay 0 leaves 352 older entries, 25 chunks of fourteen and a first chunk of two.
			for (i = yearEnergyInfoList.size() - 14; i >= 0; i--)
			{
				everyWeekThisAndLastYear.add(0, yearEnergyInfoList.get(i));
				if (everyWeekThisAndLastYear.size() % 14 == 0) {
					weekAllListThisAndLastYear.add(0, everyWeekThisAndLastYear);
					everyWeekThisAndLastYear = new ArrayList<>();
				} else if (i == 0) {
					weekAllListThisAndLastYear.add(0, everyWeekThisAndLastYear);
				}
			}
		}

		return weekAllListThisAndLastYear;
	}

	/**
	 * Turns each week chunk into one EnergyInfoTwo in the same order, so the last element is the
	 * current week whenever it has entries. Energy fields are divided by 100000 as in the totals;
	 * onTime is summed without scaling.
	 */
	public List<EnergyInfoTwo> getWeeklyEnergyList(List<EnergyInfo> yearEnergyInfoList)
	{
		List<List<EnergyInfo>> weekAllListThisAndLastYear = new ArrayList<>();
		List<EnergyInfo> evergyWeekThisAndLastYear=new ArrayList<>();
		List<EnergyInfoTwo> allWeekThisAndLastYear=new ArrayList<>();
		weekAllListThisAndLastYear.addAll(getWeekAllListThisAndLastYear(yearEnergyInfoList));
		for (int i=0; i<weekAllListThisAndLastYear.size();i++)
		{
			// The scratch list is refilled for every chunk and the sums go into a new
			// EnergyInfoTwo, so no week's totals carry into the next.
			evergyWeekThisAndLastYear.clear();
			evergyWeekThisAndLastYear.addAll(weekAllListThisAndLastYear.get(i));
			EnergyInfoTwo energy=new EnergyInfoTwo();
			for (int j=0; j<evergyWeekThisAndLastYear.size();j++)
			{
				energy.peakEnergy += evergyWeekThisAndLastYear.get(j).peakEnergy/100000f;
				energy.lowEnergy += evergyWeekThisAndLastYear.get(j).lowEnergy /100000f;
				energy.onTime += evergyWeekThisAndLastYear.get(j).onTime;
				energy.stanbyEnergy += evergyWeekThisAndLastYear.get(j).stanbyEnergy/100000f;
			}

			allWeekThisAndLastYear.add(energy);
		}
		return allWeekThisAndLastYear;
	}

	/** @fn          getMonthAllListThisAndLastYear()
	 *  @brief       获取年度数据中每一月的功耗数据列表
	 *
	 *  @param [in]  yearEnergyInfoList 一年的功耗数据列表
	 */
	public List<List<EnergyInfo>> getMonthAllListThisAndLastYear(List<EnergyInfo> yearEnergyInfoList)
	{
		// Splits the list into calendar months ending with the current one: the current month's
		// elapsed days last, eleven full months before it, and whatever is left at the front as a
		// partial month, giving up to thirteen chunks oldest first.
		List<List<EnergyInfo>> monthAllListThisAndLastYear = new ArrayList<>();
		List<EnergyInfo> thisMonthThisYear = new ArrayList<>();
		List<EnergyInfo> everyMonth = new ArrayList<>();
		//获取今年月份、 这个月已经过了天数,
		int i, currentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		int currentMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
		int currentMonthDay = CommonUnit.getThisMonthClearDays();
		// 计算本月（即本月已经过的天数） 的功耗列表
		int b;
		int size = yearEnergyInfoList.size();
		// The current month is the final currentMonthDay entries; it is added only when non-empty,
		// so with a count of 0 the last chunk is the previous month.
		for(i = size - currentMonthDay; i < size; i ++)
		{
			thisMonthThisYear.add(yearEnergyInfoList.get(i));
		}

		if(thisMonthThisYear.isEmpty() == false)
		{
			monthAllListThisAndLastYear.add(thisMonthThisYear);
		}


		//获取上个月及之前每一月的功耗列表
		everyMonth = new ArrayList<>();
		// Each case lists the eleven preceding months' lengths newest first. b is the index of the
		// newest entry not yet grouped; each loop takes b down to b - n + 1 into a chunk inserted
		// at the front, then moves b down by n.
		switch (currentMonth)
		{
			case 1:
				b = size - currentMonthDay - 1;

				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i--)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				// In January the February being grouped belongs to the previous year, so the leap
				// test uses currentYear - 1. The test is the Gregorian rule: divisible by 400, or
				// by 4 but not by 100, with && binding before ||.
				if ((((currentYear-1) % 400) == 0) || (((currentYear-1) % 4) == 0) && (((currentYear-1) % 100) != 0) ) {
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}
				// The remainder loop takes every entry left, down to index 0. If the eleven months
				// use up the list exactly, b is -1 and an empty chunk is still added; the fixed
				// loops need b to stay at 0 or above, or get receives a negative index.
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;

			case 2:
				b = size - currentMonthDay - 1;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				// No leap test in February: the previous year's February is only reached as the
				// front remainder, which takes whatever is left.
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;

			case 3:

				everyMonth = new ArrayList<>();
				// b starts just below the current month. In March of a non-leap year with 10 days
				// elapsed and 365 entries, b is 354; the eleven months take 334 entries down to
				// index 21, and the front chunk holds the remaining 21.
				b = size - currentMonthDay - 1;
				// From March onward the preceding February is in the current year, so the leap
				// test uses currentYear itself.
				if((currentYear % 400) == 0 || (currentYear % 4) == 0 && (currentYear % 100) != 0 )
				{
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i--)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;


			case 4:
				b = size - currentMonthDay - 1;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				if ((currentYear % 400) == 0 || (currentYear % 4) == 0 && (currentYear % 100) != 0 )
				{
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;


			case 5:
				b = size - currentMonthDay - 1;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				if ((currentYear % 400) == 0 || (currentYear % 4) == 0 && (currentYear % 100) != 0 )
				{
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;

			case 6:
				b = size - currentMonthDay - 1;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				if ((currentYear % 400) == 0 || (currentYear % 4) == 0 && (currentYear % 100) != 0 )
				{
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;

			case 7:
				b = size - currentMonthDay - 1;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				if ((currentYear % 400) == 0 || (currentYear % 4) == 0 && (currentYear % 100) != 0 )
				{
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;


			case 8:
				b = size - currentMonthDay - 1;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				if ((currentYear % 400) == 0 || (currentYear % 4) == 0 && (currentYear % 100) != 0 )
				{
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;

			case 9:
				b = size - currentMonthDay - 1;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				if ((currentYear % 400) == 0 || (currentYear % 4) == 0 && (currentYear % 100) != 0 )
				{
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;

			case 10:
				b = size - currentMonthDay - 1;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				if ((currentYear % 400) == 0 || (currentYear % 4) == 0 && (currentYear % 100) != 0 )
				{
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;

			case 11:
				b = size - currentMonthDay - 1;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				if ((currentYear % 400) == 0 || (currentYear % 4) == 0 && (currentYear % 100) != 0 )
				{
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;

			case 12:
				b = size - currentMonthDay - 1;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				for(i = b; i > b - 30; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 30;
				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;
				if ((currentYear % 400) == 0 || (currentYear % 4) == 0 && (currentYear % 100) != 0 )
				{
					for (i = b; i > b - 29; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 29;
				}else{
					for (i = b; i > b - 28; i--) {
						everyMonth.add(0, yearEnergyInfoList.get(i));
					}
					monthAllListThisAndLastYear.add(0, everyMonth);
					everyMonth = new ArrayList<>();
					b -= 28;
				}

				for(i = b; i > b - 31; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				b -= 31;

				for(i = b; i >= 0; i --)
				{
					everyMonth.add(0, yearEnergyInfoList.get(i));
				}
				monthAllListThisAndLastYear.add(0, everyMonth);

				everyMonth = new ArrayList<>();
				break;

			// A month outside 1 to 12 leaves only the current-month chunk in the result.
			default:
				break;
		}

		return monthAllListThisAndLastYear;
	}

	/**
	 * Sums each month chunk into one EnergyInfoTwo the same way getWeeklyEnergyList does, giving
	 * up to thirteen values, oldest first, with the current month last when it has entries.
	 */
	public List<EnergyInfoTwo> getMonthlyEnergyList(List<EnergyInfo> yearEnergyInfoList)
	{
		List<List<EnergyInfo>> monthAllListThisAndLastYear = new ArrayList<>();
		monthAllListThisAndLastYear.addAll(getMonthAllListThisAndLastYear(yearEnergyInfoList));
		List<EnergyInfo> evergyMonthThisAndLastYear=new ArrayList<>();
		List<EnergyInfoTwo> allMonthThisAndLastYear=new ArrayList<>();
		for (int i=0; i<monthAllListThisAndLastYear.size();i++)
		{
			evergyMonthThisAndLastYear.clear();
			evergyMonthThisAndLastYear.addAll(monthAllListThisAndLastYear.get(i));
			EnergyInfoTwo energy=new EnergyInfoTwo();
			for (int j=0; j<evergyMonthThisAndLastYear.size();j++)
			{
				energy.peakEnergy += evergyMonthThisAndLastYear.get(j).peakEnergy/100000f;
				energy.lowEnergy += evergyMonthThisAndLastYear.get(j).lowEnergy /100000f;
				energy.onTime += evergyMonthThisAndLastYear.get(j).onTime;
				energy.stanbyEnergy += evergyMonthThisAndLastYear.get(j).stanbyEnergy/100000f;
			}

			allMonthThisAndLastYear.add(energy);
		}
		return allMonthThisAndLastYear;
	}

	/**
	 * Rebuilds the monthly list and returns its last element's low plus peak energy. With a day
	 * count of 0 no current-month chunk exists and the last element would be the previous month,
	 * so 0 is returned instead.
	 */
	public float getThisMonthEnergyInfo(List<EnergyInfo> yearEnergyInfoList) {
		List<EnergyInfoTwo> monthlyThisAndLastYear = new ArrayList<>();
		monthlyThisAndLastYear.addAll(getMonthlyEnergyList(yearEnergyInfoList));
		int monthDay = CommonUnit.getThisMonthClearDays();
		float f = 0f;
		if (monthDay == 0) {
			return f;
		}
		EnergyInfoTwo energyInfo = monthlyThisAndLastYear.get(monthlyThisAndLastYear.size() - 1 );
			f= energyInfo.lowEnergy + energyInfo.peakEnergy;
		return f;
	}

	/**
	 * Picks the previous month from the same rebuilt list: the last element when the current-month
	 * chunk was left out for a count of 0, otherwise the second to last. Calling this and
	 * getThisMonthEnergyInfo groups the year twice.
	 */
	public float getLastMonthEnergyInfo( List<EnergyInfo> yearEnergyInfoList) {
		List<EnergyInfoTwo> monthlyThisAndLastYear = new ArrayList<>();
		monthlyThisAndLastYear.addAll(getMonthlyEnergyList(yearEnergyInfoList));
		float f = 0f;
		int monthDay = CommonUnit.getThisMonthClearDays();
		if (monthDay == 0) {
			EnergyInfoTwo	energyInfo = monthlyThisAndLastYear.get(monthlyThisAndLastYear.size()- 1);
				f = energyInfo.lowEnergy + energyInfo.peakEnergy ;
		} else {
			EnergyInfoTwo energyInfo = monthlyThisAndLastYear.get(monthlyThisAndLastYear.size() - 2 );
				f = energyInfo.lowEnergy + energyInfo.peakEnergy;
		}
		return f;
	}

	/**
	 * The context is kept for the progress dialogs that the week, month, standby and group-year
	 * queries show.
	 */
	public GetEnergyDataUnit(Context context)
	{
		mContext = context;
	}

	/**
	 * Reads one device's present power and reports it divided by 1000, for example 1500 as 1.5;
	 * when the request fails callBack is not called.
	 */
	public void getCurrentPower(final ManageDevice mControlDevice,final CallBack callBack) {
		mNewModuleNetUnit.setTimeOut(5, 10);
		mNewModuleNetUnit.sendData(mControlDevice, mBlNetworkDataParse.BLSP2GetCurrentPowerBytes(), new AsyncTaskCallBack() {


			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				if ((resultData != null) && (resultData.resultCode == ResultCode.SUCCESS)) {
					BLSP2CurrentPower blsp2CurrentPower = mBlNetworkDataParse.BLSP2GetCurrentPowerResultParse(resultData.data);
					// Stored in the shared power field before being reported, so the field holds
					// the last single-device reading.
					power = blsp2CurrentPower.power / 1000.0f;
					callBack.success(power);
				}
			}
		});
	}

	/**
	 * Runs a background task that adds up the present power of every device in the list and
	 * reports the total once.
	 */
	public void getGroupCurrentPower(List<ManageDevice> deviceList, final CallBack callBack) {
		new getGroupCurrentPowerTask(callBack).execute(deviceList);
	}

	/**
	 * Written only by getCurrentPower's reply handler.
	 */
	private float power;

	/**
	 * Shared by the yesterday, week, month, standby, current-power and group queries; every value
	 * passed is a float total already scaled.
	 */
	public interface CallBack {
		void success(float power);

	}

	/**
	 * Signals completion only; the year lists are read back from each device, where the task
	 * stored them.
	 */
	public interface GroupYearInfoCallBack {
		void onPostExecute();
	}

	/**
	 * Fetches a year of records for every listed device in one background task and calls back when
	 * all are done.
	 */
	public void getGroupYearEnergyInfo(List<ManageDevice> deviceList, final GroupYearInfoCallBack callBack) {
		new getGroupYearEnergyInfoTask(callBack).execute(deviceList);
	}


	/**
	 * Visits the devices in turn and stores a 365-entry list on every one, so later slicing gets
	 * the full length even for devices that did not answer.
	 */
	class getGroupYearEnergyInfoTask extends AsyncTask<List<ManageDevice>, Void, SendDataResultInfo> {

		private GroupYearInfoCallBack callBack;

		public getGroupYearEnergyInfoTask(GroupYearInfoCallBack callBack) {
			this.callBack = callBack;

		}

		private  MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.querying);
			myProgressDialog.show();

		}

		/**
		 * Reused across devices and cleared at the top of each pass, so one device's pages never
		 * mix with another's.
		 */
		private List<BLSP2EnergyInfo> list=new ArrayList<>();
		@Override
		protected SendDataResultInfo doInBackground(List<ManageDevice>... params) {
			SendDataResultInfo  resultInfo = null;
			for (ManageDevice mControlDevice : params[0]) {
				// 每个设备单独统计365天的数据
				list.clear();

				// Unlike GetYearListDataTask, all five pages are requested even after one fails; a
				// failed page is simply missing, which leaves the count short of 365.
				resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(mControlDevice.getDeviceMac(),mBlNetworkDataParse.caltaviaGetEnergyYear(0), 2, 6, 2);
				if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)){
					list.addAll(parseSp2EnergyInfo(resultInfo));
				}
				resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(mControlDevice.getDeviceMac(),mBlNetworkDataParse.caltaviaGetEnergyYear(1), 2, 6, 2);
				if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)){
					list.addAll(parseSp2EnergyInfo(resultInfo));
				}
				resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(mControlDevice.getDeviceMac(),mBlNetworkDataParse.caltaviaGetEnergyYear(2), 2, 6, 2);
				if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)){
					list.addAll(parseSp2EnergyInfo(resultInfo));
				}
				resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(mControlDevice.getDeviceMac(),mBlNetworkDataParse.caltaviaGetEnergyYear(3), 2, 6, 2);
				if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)){
					list.addAll(parseSp2EnergyInfo(resultInfo));
				}
				resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(mControlDevice.getDeviceMac(),mBlNetworkDataParse.caltaviaGetEnergyYear(4), 2, 6, 2);
				if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)){
					list.addAll(parseSp2EnergyInfo(resultInfo));
				}
				// Exactly 365 entries are copied with the device's MAC; any other count gives the
				// device 365 new EnergyInfo objects carrying only the MAC, with their energy
				// fields as EnergyInfo's constructor leaves them.
				if (list!=null&&list.size()==365){
					List<EnergyInfo> mYearEnergyInfoList = new ArrayList<EnergyInfo>();
					for (BLSP2EnergyInfo bl : list) {
						EnergyInfo en = new EnergyInfo();
						en.lowEnergy = bl.lowEnergy;
						en.peakEnergy = bl.peakEnergy;
						en.onTime = bl.onTime;
						en.stanbyEnergy = bl.stanbyEnergy;
						en.mac = mControlDevice.getDeviceMac();
						mYearEnergyInfoList.add(en);
					}
					mControlDevice.setmYearEnergyInfoList(mYearEnergyInfoList);
				}else {

					List<EnergyInfo> mYearEnergyInfoList = new ArrayList<EnergyInfo>();
					for (int i =0;i<365;i++) {
						EnergyInfo energy = new EnergyInfo();
						energy.mac = mControlDevice.getDeviceMac();
						mYearEnergyInfoList.add(energy);
					}
					mControlDevice.setmYearEnergyInfoList(mYearEnergyInfoList);

                }
			}
			// The value returned is the reply to the last device's last page, and onPostExecute
			// only passes it to super.
			return resultInfo;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			// AsyncTask runs this after doInBackground has returned, so every device's list is
			// already set when the callback fires.
			myProgressDialog.dismiss();
			callBack.onPostExecute();
		}
	}

	/**
	 * Queries each device's present power one after another on a background thread and reports the
	 * summed kilowatt-scale total on the main thread.
	 */
	class getGroupCurrentPowerTask extends AsyncTask<List<ManageDevice>, Void, Float> {

		private CallBack callBack;

		public getGroupCurrentPowerTask(CallBack callBack) {
			this.callBack = callBack;

		}

		@Override
		protected Float doInBackground(List<ManageDevice>... params) {
			float power = 0;// the task's own total: a single plug's reply sets the field meanwhile
			for (ManageDevice mControlDevice : params[0]) {
				// A device whose request fails or returns another result code adds nothing, so the
				// total covers only devices that answered.
				SendDataResultInfo resultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(mControlDevice.getDeviceMac(),mBlNetworkDataParse.BLSP2GetCurrentPowerBytes(), 1, 3, 2);
				if ((null != resultInfo) && (ResultCode.SUCCESS == resultInfo.resultCode)) {
					BLSP2CurrentPower blsp2CurrentPower = mBlNetworkDataParse.BLSP2GetCurrentPowerResultParse(resultInfo.data);
					// Two devices reporting 1200 and 800 give 1.2 + 0.8 = 2.0.
					power += (blsp2CurrentPower.power / 1000.0f);
				}
			}
			return power;
		}

		@Override
		protected void onPostExecute(Float result) {
			super.onPostExecute(result);
			callBack.success(result);

		}
	}


	/**
	 * Sums yesterday's energy over all devices with the same five-minute conversion as
	 * getYesterdayEnergyData; devices whose request fails add nothing.
	 */
	class getGroupYesterdayEnergyDataTask extends AsyncTask<List<ManageDevice>, Void, Float> {

		private CallBack callBack;

		public getGroupYesterdayEnergyDataTask(CallBack callBack) {
			this.callBack = callBack;

		}

		@Override
		protected Float doInBackground(List<ManageDevice>... params) {

			for (ManageDevice mControlDevice : params[0]) {
				SendDataResultInfo resultData = CaltaviaApplication.mBlNetworkUnit.sendData(mControlDevice.getDeviceMac(),mBlNetworkDataParse.BLSP2GetDayEnergyBytes(), 1, 3, 2);
				if ((resultData != null) && (resultData.resultCode == ResultCode.SUCCESS)) {
					BLSP2DetailEnergy blsp2DetailEnergy = mBlNetworkDataParse.BLSP2GetDayEnergyResultParse(resultData.data);
					mYesterdayDataList.clear();
					for (int i = 0; i < blsp2DetailEnergy.energy.length; i++) {
						// Adds into the field rather than a local, so the field must be zeroed
						// before the task starts; getGroupYesterdayEnergyData does that.
						groupYesterdayEnergy += blsp2DetailEnergy.energy[i] / 1000.0f / 1000.0f*5/60;
					}

				}
			}
			return groupYesterdayEnergy;
		}

		@Override
		protected void onPostExecute(Float result) {
			super.onPostExecute(result);
			// Rounds the group total to three decimals the same way as the single-device query:
			// 2.34567 is reported as 2.346.
			callBack.success((float) (Math.round(result*1000.0f)/1000.0));

		}
	}


	/**
	 * Running total for the group yesterday task, shared with that task's background thread.
	 */
	private float groupYesterdayEnergy;
	/**
	 * Zeroes the total before execute, so the background sum starts from 0; a second call while a
	 * task is still running resets the field that task is adding to.
	 */
	public void getGroupYesterdayEnergyData(List<ManageDevice> deviceList,final CallBack callBack) {
		groupYesterdayEnergy = 0;
		new getGroupYesterdayEnergyDataTask(callBack).execute(deviceList);
	}

}
