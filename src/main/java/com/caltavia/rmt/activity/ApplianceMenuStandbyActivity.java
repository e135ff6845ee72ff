/*
 * Learns an appliance's standby power by polling the plug's current power once a second for ten
 * seconds and averaging the readings, then shows how much money, energy or CO2 standby has wasted
 * (from the yearly standby energy) or auto-save has saved (from the device's saved counter).
 * Control runs from onCreate or onNewIntent into initData, which queries the device mode, then
 * either shows the learning layout or fetches yearly data and draws the info page. Mode changes
 * from the save, enable, clear-dialog and first-learn paths go through setAutoStandbyEnabled,
 * which replaces the stored mode only when the device accepts it and then redraws. The scan fields
 * are shared between the timer thread and the request callbacks, and the screen enables and
 * disables DeviceInfoActivity controls through its static methods.
 */
package com.caltavia.rmt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2CurrentPower;
import cn.com.broadlink.blnetworkdataparse.EfergyStandbyMode;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.GetEnergyDataUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.db.data.EnergyInfo;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.ErrCodeParseUnit;
import com.caltavia.rmt.udp.NewModuleNetUnit;
import com.caltavia.rmt.udp.ResultCode;
import com.caltavia.rmt.view.CustomDialog;
import com.caltavia.rmt.view.MyProgressDialog;
import com.caltavia.rmt.view.NumericWheelAdapter;
import com.caltavia.rmt.view.OnWheelChangedListener;
import com.caltavia.rmt.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设备待机说明界面
 */
public class ApplianceMenuStandbyActivity extends BaseActivity {
	/**
	 * Static, so each new instance's findView overwrites it, and other classes can reach it
	 * without a reference to this screen.
	 */
	public static LinearLayout standbyInfoLayout;
	private MyProgressDialog mProgressDialog;

	private LinearLayout learnPowerLayout;
	/**
	 * Static like standbyInfoLayout; the screen swaps it with the info layout when the delay
	 * editor opens and closes.
	 */
	public static LinearLayout editStandbyTimerLayout;
	
	private ImageView mScanView;
	private ImageView mScanViewDown;
	
	/**
	 * Mode last read from, or accepted by, the device; initData re-queries only while this is
	 * still null, so a loaded mode is reused on a new intent.
	 */
	private EfergyStandbyMode mCaltaviaStandbyMode;
	
	/**
	 * Unit index from the intent: 0 money, 1 energy, 2 CO2; any other value leaves the amount
	 * texts as they were.
	 */
	private int standbyUnitsRadioSelected;
	/**
	 * Hour and minute to send; initDelayTimer seeds them from the device mode, and the wheel
	 * listeners overwrite them as the user scrolls.
	 */
	private int newStandbyHourValue;
	private int newStandbyMinValue;
	/**
	 * Yearly standby energy summed in getAllStandbyEnergy, each raw record divided by 100000, and
	 * shown with the kWh label.
	 */
	private float totalStandbyEnergy;
	
	private WheelView standbyHourWheel;
	private WheelView standbyMinWheel;
	private NewModuleNetUnit mNewModuleNetUnit;
	private BLNetworkDataParse mBlNetworkDataParse;
	private SettingUnit mSettingUnit;
	
	private Animation mScanAnim;
	private Animation mScanAnimDown;
	
	private Timer mScanTimer;
	
	private LinearLayout setTimeLayout;
	private TextView setTimeSep;
	private LinearLayout enableToStartTextLayout;
	private TextView eliminatingText;
	private TextView delayHourValue;
	private TextView delayHourText;
	private TextView delayMinValue;
	private TextView delayMinText;
	
	private TextView learnStandbyPowerText;
	private TextView learnInfoText;
	private Button learnBtn;
	private TextView standbyPowerValue;
	private LinearLayout learnStandbyPowerAgain;
	
	private Button btnSaveStandbyTimer;
	
	private TextView wastedOrSavedInfoText;
	private TextView currencyText;
	private TextView wastedOrSavedValue;
	private TextView wastedOrSavedValueBit;
	private Button enableBtn;
	private TextView enableValueText;
	private LinearLayout setTimerLayout;
	
	// 每年的总耗电量
	private List<EnergyInfo> yearlyEnergyInfoList;
	
	/**
	 * Fetches the yearly records that getAllStandbyEnergy sums into totalStandbyEnergy.
	 */
	private GetEnergyDataUnit mGetEnergyDataUnit;
	
	/**
	 * Mirrors autosave == 1 of the shown mode; it picks the direction of the enable toggle and
	 * gates the delay editor.
	 */
	private boolean mAutoSaveEnable;
	
	/**
	 * Scan start time; the timer task ends the scan once ten seconds have passed since this value.
	 */
	private long mStartScanTime;
	
	/**
	 * Running sum of the power samples and the samples themselves; getPower divides the first by
	 * the count of the second.
	 */
	private float mTotalPower;
	private ArrayList<Float> mGetPowerList;
	/**
	 * True only between starting the timer and stopScanTimer, so replies that arrive after the
	 * scan ends are dropped.
	 */
	private boolean mInScanPower;
	
	/**
	 * Multipliers for the money and CO2 figures; the defaults set in onCreate are replaced at once
	 * by the stored settings.
	 */
	private float electricity;
	private float carbonRatio;
	
	private String currency;
	
	/**
	 * Created on the main thread, so runnables posted to it from the timer thread run on the UI
	 * thread.
	 */
	private Handler handler;
	/**
	 * Selects the relearn branch when a scan ends: compare with the stored power instead of
	 * creating a new default mode.
	 */
	private boolean isLearnStandbyPowerAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appliance_menu_standby_layout);
		
		isLearnStandbyPowerAgain = false;
		
		mAutoSaveEnable = false;
		mGetPowerList = new ArrayList<Float>();
		yearlyEnergyInfoList = new ArrayList<EnergyInfo>();
		mInScanPower = false;
		electricity = 0.8f;
		carbonRatio = 0.5f;
		handler = new Handler();
		
		mProgressDialog = MyProgressDialog.createNoContentDialog(ApplianceMenuStandbyActivity.this);
		mProgressDialog.setCancelable(false);
		
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUnit();
		
		mGetEnergyDataUnit = new GetEnergyDataUnit(this);
		
		mSettingUnit = new SettingUnit(this);
		// These settings override the defaults set above.
		electricity = mSettingUnit.getTariffRate();
		carbonRatio = mSettingUnit.getCarbonRatio();
		currency = mSettingUnit.getCurrencyValue();
		
		// Views must be found before the animations, listeners and wheels are set up, and all of
		// them before initData may redraw the layouts.
		findView();
		loadAnim();
		setListener();
		
		initWheelView();
		
		initData(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent re-reads only the unit choice; if a mode is already loaded, the page is
		// redrawn without another device query.
		initData(intent);
	}
	
	private void initData(Intent intent) {
		// A missing extra gives 0, the money view.
		standbyUnitsRadioSelected = intent.getIntExtra("INTENT_STANDBY_UNITS_SELECTED", 0);
		
		if (mCaltaviaStandbyMode == null) {
			queryAutoSaveValue();
		} else {
			setStandbyInfoLayoutVisible(mCaltaviaStandbyMode);
		}
	}
	
	private void findView() {
		learnPowerLayout = (LinearLayout) findViewById(R.id.learn_power_layout);
		learnStandbyPowerText = (TextView) findViewById(R.id.learn_standby_power_text);
		learnInfoText = (TextView) findViewById(R.id.learn_info_text);
		learnBtn = (Button) findViewById(R.id.learn_button);
		mScanView = (ImageView) findViewById(R.id.scan_flash_view);
		mScanViewDown = (ImageView) findViewById(R.id.scan_flash_view_down);
		standbyInfoLayout = (LinearLayout) findViewById(R.id.standby_info_layout);
		setTimeLayout = (LinearLayout) findViewById(R.id.set_time_layout);
		setTimeSep = (TextView) findViewById(R.id.set_time_sep);
		
		wastedOrSavedInfoText = (TextView) findViewById(R.id.wasted_or_saved_info);
		currencyText = (TextView) findViewById(R.id.currency_text);
		wastedOrSavedValue = (TextView) findViewById(R.id.wasted_or_saved_value);
		wastedOrSavedValueBit = (TextView) findViewById(R.id.wasted_or_saved_value_bit);
		enableToStartTextLayout = (LinearLayout) findViewById(R.id.enable_to_start_text_layout);
		eliminatingText = (TextView) findViewById(R.id.eliminating_text);
		enableValueText = (TextView) findViewById(R.id.enable_value_text);
		enableBtn = (Button) findViewById(R.id.enable_button);
		delayHourValue = (TextView) findViewById(R.id.delay_hours_value);
		delayHourText = (TextView) findViewById(R.id.delay_hours_text);
		delayMinValue = (TextView) findViewById(R.id.delay_mins_value);
		delayMinText = (TextView) findViewById(R.id.delay_mins_text);
		setTimerLayout = (LinearLayout) findViewById(R.id.set_timer_layout);
		
		learnStandbyPowerAgain = (LinearLayout) findViewById(R.id.learn_power_again_layout); 
		standbyPowerValue = (TextView) findViewById(R.id.standby_power_value);
		editStandbyTimerLayout = (LinearLayout) findViewById(R.id.edit_standby_timer_layout);
		standbyHourWheel = (WheelView) findViewById(R.id.standby_time_wheel_hour);
		standbyMinWheel = (WheelView) findViewById(R.id.standby_time_wheel_min);
		btnSaveStandbyTimer = (Button) findViewById(R.id.btn_save_standby_timer);
	}
	
	private void initWheelView() {
		// Cyclic wheels wrap, so scrolling past 23 hours or 59 minutes returns to 0.
		standbyHourWheel.setCyclic(true);
		standbyMinWheel.setCyclic(true);
		
		standbyHourWheel.setLabel(getString(R.string.hours));
		standbyMinWheel.setLabel(getString(R.string.mins));
		
		// Both adapters start at 0; initDelayTimer relies on this when it passes the hour and
		// minute straight to setCurrentItem as item indexes.
		NumericWheelAdapter hourNumericWheelAdapter = new NumericWheelAdapter(0, 23, "%02d");
		NumericWheelAdapter minNumericWheelAdapter = new NumericWheelAdapter(0, 59, "%02d");
		
		standbyHourWheel.setAdapter(hourNumericWheelAdapter);
		standbyMinWheel.setAdapter(minNumericWheelAdapter);
	}
	
	private void setListener() {
		standbyHourWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newStandbyHourValue = newValue;
			}
		});
		
		standbyMinWheel.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newStandbyMinValue = newValue;
			}
		});
		
		// 保存设厕修改的备用设置时间
		btnSaveStandbyTimer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a loaded mode the save does nothing; otherwise it keeps auto-save and
				// power and sends only the wheel delay, with clear and save at 0.
				if (mCaltaviaStandbyMode != null) {
					EfergyStandbyMode newCaltaviaStandbyMode = new EfergyStandbyMode();
					newCaltaviaStandbyMode.hour = newStandbyHourValue;
					newCaltaviaStandbyMode.min = newStandbyMinValue;
					newCaltaviaStandbyMode.autosave = mCaltaviaStandbyMode.autosave;
					newCaltaviaStandbyMode.power = mCaltaviaStandbyMode.power;
					newCaltaviaStandbyMode.clear = 0;
					newCaltaviaStandbyMode.save = 0;
					setAutoStandbyEnabled(newCaltaviaStandbyMode);
				}
			}
		});
		
		learnStandbyPowerAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag makes the end of the next scan compare the new average with the stored
				// power rather than create a fresh mode.
				isLearnStandbyPowerAgain = true;
				learnBtn.setText(R.string.relearn);
				setLearningLayoutVisible();
			}
		});
		
		// 扫描设备状态
		learnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				learnBtn.setBackgroundResource(R.drawable.standby_learnbutton_2);
				learnStandbyPowerText.setText(R.string.learning);
				learnInfoText.setText(R.string.learning_info);
				
				// Zeroing the sum and clearing the samples here means the average covers only this
				// scan's replies.
				mTotalPower = 0;
				
				// These controls stay disabled until resetLearnLayout or
				// setStandbyInfoLayoutVisible enables them again.
				DeviceInfoActivity.setNowHistoryTimerLayoutUnEnable();
				
				mGetPowerList.clear();
				
				mScanView.startAnimation(mScanAnim);
				mScanViewDown.startAnimation(mScanAnimDown);
				
				// A tap while a scan runs still clears the samples and restarts the animations,
				// but keeps the running timer and its original start time.
				if (mScanTimer == null) {
					mStartScanTime = System.currentTimeMillis();
					mInScanPower = true;
					
					mScanTimer = new Timer();
					// The task runs at once and then every 1000 ms on the timer's own thread, so
					// it sends about ten requests, at 0 to 9 seconds; replies arrive
					// asynchronously.
					mScanTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// Example: on the tick where 10000 ms or more have passed, the
							// condition fails and the scan ends, even if some replies are still
							// pending.
							if (System.currentTimeMillis() - mStartScanTime < 10 * 1000) {
								startScanPower();
							} else {
								// 查询完毕
								stopScanTimer();
								
								// 再次学习待机功率数据
								if (isLearnStandbyPowerAgain) {
									// This path reads mCaltaviaStandbyMode.power, so it relies on a
									// mode having been loaded or saved before relearning was
									// started.
									final int standbyPower = getPower();
									// Three outcomes: a nonzero average that differs from the
									// stored power asks whether to clear the saved total, zero
									// resets the layout with a warning, and an equal value just
									// redraws the info page.
									if (standbyPower != 0 && standbyPower != mCaltaviaStandbyMode.power) {
										runOnUiThread(new Runnable() {
											public void run() {
												showClearDialog();
											}
										});
									} else if (standbyPower == 0) {
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												resetLearnLayout();
												Toast.makeText(ApplianceMenuStandbyActivity.this, R.string.standby_power_zero, Toast.LENGTH_LONG).show();
											}
										});
									} else {
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												setStandbyInfoLayoutVisible(mCaltaviaStandbyMode);
											}
										});
									}
								}
								// 首次学习待机功率数据
								else {
									// getPower truncates to whole watts, so an average below 1 W,
									// such as samples of 0.4 and 0.5 averaging 0.45, counts as
									// zero here.
									if (getPower() == 0) {
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												resetLearnLayout();
												Toast.makeText(ApplianceMenuStandbyActivity.this, R.string.standby_power_zero, Toast.LENGTH_LONG).show();
											}
										});
									} else {
										// 延迟后获取年度数据并保存待机设置
										final Timer switchOnPlugTimer = new Timer();
										// The yearly data is fetched 2000 ms after the scan ends,
										// on the UI thread through runOnUiThread.
										switchOnPlugTimer.schedule(new TimerTask() {
											
											@Override
											public void run() {
												// The task runs once; cancelling lets the timer's thread end.
												switchOnPlugTimer.cancel();
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														// 获取年度数据，然后处理备用功能曲线数据
														getAllStandbyEnergy(new CallBack() {
															
															@Override
															public void success(float totalStandbyEnergy) {
																// Stored so initWastedView can show the wasted
																// amount once the new mode is accepted.
																ApplianceMenuStandbyActivity.this.totalStandbyEnergy = totalStandbyEnergy;
																EfergyStandbyMode newCaltaviaStandbyMode = new EfergyStandbyMode();
																// A first learn sends a 0 h 10 min delay with
																// auto-save off and the learned average as power.
																newCaltaviaStandbyMode.hour = 0;
																newCaltaviaStandbyMode.min = 10;
																newCaltaviaStandbyMode.autosave = 0;
																newCaltaviaStandbyMode.power = getPower();
																newCaltaviaStandbyMode.clear = 0;
																newCaltaviaStandbyMode.save = 0;
																setAutoStandbyEnabled(newCaltaviaStandbyMode);
															}
														});
													}
												});
											}
										}, 2000);
									}
								}
							}
						}
					}, 0, 1000);
				}
			}
		});
		
		// 开启或关闭自动保存
		enableBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The average of the last scan; it is used only when no mode is loaded.
				final int standbyPower = getPower();
				// The toggle sends the opposite of the current auto-save state, together with the
				// wheel values, so unsaved wheel changes are sent too; power comes from the stored
				// mode when one is loaded.
				if (!mAutoSaveEnable) {
					// 打开自动保存功能
					EfergyStandbyMode newCaltaviaStandbyMode = new EfergyStandbyMode();
					if (mCaltaviaStandbyMode != null) {
						newCaltaviaStandbyMode.hour = newStandbyHourValue;
						newCaltaviaStandbyMode.min = newStandbyMinValue;
						newCaltaviaStandbyMode.autosave = 1;
						newCaltaviaStandbyMode.power = mCaltaviaStandbyMode.power;
						newCaltaviaStandbyMode.clear = 0;
						newCaltaviaStandbyMode.save = 0;
					} else {
						newCaltaviaStandbyMode.hour = newStandbyHourValue;
						newCaltaviaStandbyMode.min = newStandbyMinValue;
						newCaltaviaStandbyMode.autosave = 1;
						newCaltaviaStandbyMode.power = standbyPower;
						newCaltaviaStandbyMode.clear = 0;
						newCaltaviaStandbyMode.save = 0;
					}
					setAutoStandbyEnabled(newCaltaviaStandbyMode);
				} else {
					// 关闭自动保存功能
					EfergyStandbyMode newCaltaviaStandbyMode = new EfergyStandbyMode();
					if (mCaltaviaStandbyMode != null) {
						newCaltaviaStandbyMode.hour = newStandbyHourValue;
						newCaltaviaStandbyMode.min = newStandbyMinValue;
						newCaltaviaStandbyMode.autosave = 0;
						newCaltaviaStandbyMode.power = mCaltaviaStandbyMode.power;
						newCaltaviaStandbyMode.clear = 0;
						newCaltaviaStandbyMode.save = 0;
					} else {
						newCaltaviaStandbyMode.hour = newStandbyHourValue;
						newCaltaviaStandbyMode.min = newStandbyMinValue;
						newCaltaviaStandbyMode.autosave = 0;
						newCaltaviaStandbyMode.power = standbyPower;
						newCaltaviaStandbyMode.clear = 0;
						newCaltaviaStandbyMode.save = 0;
					}
					setAutoStandbyEnabled(newCaltaviaStandbyMode);
				}
			}
		});
		
		setTimerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delay editor opens only while auto-save is on; DeviceInfoActivity's buttons
				// are switched so its standby return button can close the editor.
				if (mAutoSaveEnable) {
					DeviceInfoActivity.setStandbyBtnReturnVisible();
					DeviceInfoActivity.setTitleBtnReturnInvisible();
					editStandbyTimerLayout.setVisibility(View.VISIBLE);
					standbyInfoLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Called from inside the timer task, so cancelling stops further runs; clearing mInScanPower
	 * makes late replies be ignored, and nulling the timer lets the next tap start a new scan.
	 */
	private void stopScanTimer() {
		mScanTimer.cancel();
		mScanTimer = null;
		mInScanPower = false;
	}
	
	/**
	 * A scan still running when the screen closes is cancelled, so its task does not go on
	 * against the closed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Read into a local because the timer thread may set the field to null at any moment.
		Timer scanTimer = mScanTimer;
		if (scanTimer != null) {
			scanTimer.cancel();
		}
	}
	
	/**
	 * Restores the learn button and texts after a zero result and enables DeviceInfoActivity's
	 * controls again.
	 */
	private void resetLearnLayout() {
		DeviceInfoActivity.setNowHistoryTimerLayoutEnable();
		learnBtn.setText(R.string.learn);
		learnBtn.setBackgroundResource(R.drawable.standby_learnbutton);
		learnStandbyPowerText.setText(R.string.learn_standby_power);
		learnInfoText.setText(R.string.learn_standby_power_info);
	}
	
	/**
	 * Average of the scan samples, truncated to int; for example a total of 12.6 over 3 samples
	 * gives 4.2, returned as 4.
	 */
	private int getPower() {
		int average = 0;
		try {
			// With no samples the float division gives NaN, and casting NaN to int yields 0, so an
			// empty scan also returns 0.
			average = (int) (mTotalPower / mGetPowerList.size());
		} catch (Exception e) {
			average = 0;
		}
		return average;
	}
	
	/**
	 * Both answers resend the stored hour, minute and auto-save with the newly learned power; only
	 * the clear flag differs.
	 */
	private void showClearDialog() {
		CustomDialog.setDialogCenterScreen();
		final CustomDialog customDialog = CustomDialog.createDialog(ApplianceMenuStandbyActivity.this);
		customDialog.setMessage(R.string.reset_standby_message);
		
		// Captured once, when the dialog is built, so both buttons send the same average.
		final int standbyPower = getPower();
		customDialog.setLeftButtonTextAndClick(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	customDialog.dismiss();
            	
            	if (mCaltaviaStandbyMode != null) {
            		EfergyStandbyMode newCaltaviaStandbyMode = new EfergyStandbyMode();
            		newCaltaviaStandbyMode.hour = mCaltaviaStandbyMode.hour;
            		newCaltaviaStandbyMode.min = mCaltaviaStandbyMode.min;
            		newCaltaviaStandbyMode.autosave = mCaltaviaStandbyMode.autosave;
            		
            		newCaltaviaStandbyMode.power = standbyPower;
            		
                	// Clear set to 1 asks the device to reset its saved total along with the new
                	// power.
                	newCaltaviaStandbyMode.clear = 1;
                	newCaltaviaStandbyMode.save = 0;
                	
                	setAutoStandbyEnabled(newCaltaviaStandbyMode);
            	}
            }
        });
		
		// No keeps the saved total (clear 0) but still replaces the power with the new average.
		customDialog.setRightButtonTextAndClick(R.string.no, new View.OnClickListener() {
            public void onClick(View v) {
            	customDialog.dismiss();
            	if (mCaltaviaStandbyMode != null) {
            		EfergyStandbyMode newCaltaviaStandbyMode = new EfergyStandbyMode();
            		newCaltaviaStandbyMode.hour = mCaltaviaStandbyMode.hour;
            		newCaltaviaStandbyMode.min = mCaltaviaStandbyMode.min;
            		newCaltaviaStandbyMode.autosave = mCaltaviaStandbyMode.autosave;
            		
            		newCaltaviaStandbyMode.power = standbyPower;
            		
            		newCaltaviaStandbyMode.clear = 0;
            		newCaltaviaStandbyMode.save = 0;
            		
            		setAutoStandbyEnabled(newCaltaviaStandbyMode);
            	}
            }

        });
		customDialog.show();
	}
	
	/**
	 * Sends one current-power request; each successful reply adds one sample and updates the
	 * running average shown on the learn button.
	 */
	private void startScanPower() {
		byte[] data = mBlNetworkDataParse.BLSP2GetCurrentPowerBytes();
		mNewModuleNetUnit.sendData(CaltaviaApplication.mControlDevice, data, new AsyncTaskCallBack() {
			
			@Override
			public void onPreExecute() {
			}
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// A missing reply or an error code adds no sample, so the average covers only the
				// replies that succeeded.
				if (resultData != null) {
					if (resultData.resultCode == ResultCode.SUCCESS) {
						BLSP2CurrentPower result = mBlNetworkDataParse.BLSP2GetCurrentPowerResultParse(resultData.data);
						// Locks on the sample list because the timer thread clears it and reads it
						// through getPower.
						synchronized (mGetPowerList) {
							// The raw reading is divided by 1000; for example 4500 becomes 4.5.
							float power = ((float) result.power) / 1000;
							if (mInScanPower) {
								mTotalPower += power;
								mGetPowerList.add(power);
								
								// Averages above 1000 W are shown in kW with three decimals; smaller
								// ones as whole watts.
								if (mTotalPower / mGetPowerList.size() > 1000) {
									learnBtn.setText(CommonUnit.formatFloatDec3(mTotalPower / mGetPowerList.size() / 1000) + " kW");
								} else {
									// Example: samples of 600 and 700 give an average of 650,
									// shown as 650 Watts; samples of 1500 and 900 average 1200 and
									// take the kW branch instead.
									learnBtn.setText((int)(mTotalPower / mGetPowerList.size()) + " Watts");
								}	
							}
						}
					}
				}
			}
		});
	}
	
	// 初始化动画
	private void loadAnim() {
		// The two views get separate Animation objects loaded from the same resource, so each
		// listener shows and hides only its own view.
		mScanAnim = AnimationUtils.loadAnimation(ApplianceMenuStandbyActivity.this, R.anim.scan_power_anim);
		mScanAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mScanView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				mScanView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mScanView.setVisibility(View.INVISIBLE);
			}
		});
		
		mScanAnimDown = AnimationUtils.loadAnimation(ApplianceMenuStandbyActivity.this, R.anim.scan_power_anim);
		mScanAnimDown.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mScanViewDown.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				mScanViewDown.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mScanViewDown.setVisibility(View.INVISIBLE);
			}
		});
	} 
	
	// 查询备用相关设置
	private void queryAutoSaveValue() {
		// Asks the plug for its stored standby mode; a progress dialog covers the request.
		byte[] data = mBlNetworkDataParse.BLSP2GetStandbyPowerBytes();
		// The same timeout settings are used for the mode write in setAutoStandbyEnabled.
		mNewModuleNetUnit.setTimeOut(3, 6);
		mNewModuleNetUnit.sendData(CaltaviaApplication.mControlDevice, data, new AsyncTaskCallBack() {
			private MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {

				myProgressDialog = MyProgressDialog
						.createDialog(ApplianceMenuStandbyActivity.this);
				myProgressDialog.show();
				
				
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// Dismissed before any branch, so the dialog closes on errors as well.
				myProgressDialog.dismiss();
				if (resultData != null) {
					if (resultData.resultCode == ResultCode.SUCCESS) {
						// Assigned even when parsing returns null; the field then stays null and
						// the next initData queries again.
						mCaltaviaStandbyMode = mBlNetworkDataParse.caltaviaSetStandbyModeParse(resultData.data);
						// A nonzero power means learning was done earlier, so the yearly data is
						// fetched first and the info page is drawn only after it arrives.
						if (mCaltaviaStandbyMode != null && mCaltaviaStandbyMode.power != 0) {
							// 获取年度数据，然后处理备用功能曲线数据
							getAllStandbyEnergy(new CallBack() {
								
								@Override
								public void success(float totalStandbyEnergy) {
									ApplianceMenuStandbyActivity.this.totalStandbyEnergy = totalStandbyEnergy;
									setStandbyInfoLayoutVisible(mCaltaviaStandbyMode);
								}
							});
						} else {
							setLearningLayoutVisible();
						}
					} else {
						// Error codes are turned into a message by ErrCodeParseUnit, and a missing
						// reply shows the network error; in both cases no layout is changed.
						CommonUnit.toastShow(ApplianceMenuStandbyActivity.this, ErrCodeParseUnit.parser(ApplianceMenuStandbyActivity.this, resultData.resultCode));
					}
				} else {
					CommonUnit.toastShow(ApplianceMenuStandbyActivity.this, R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * Shows only the learning layout and hides DeviceInfoActivity's right menu while the user
	 * learns the power.
	 */
	private void setLearningLayoutVisible() {
		learnPowerLayout.setVisibility(View.VISIBLE);
		DeviceInfoActivity.setStandbyBtnReturnInVisible();
		DeviceInfoActivity.setTitleBtnReturnVisible();
		DeviceInfoActivity.setRightMenuBtnInvisible();
		standbyInfoLayout.setVisibility(View.GONE);
		editStandbyTimerLayout.setVisibility(View.GONE);
		
		learnStandbyPowerText.setText(R.string.learn_standby_power);
		learnInfoText.setText(R.string.learn_standby_power_info);
	}
	
	/**
	 * Shows the info page; the set-time row and its separator appear only while auto-save is on,
	 * and the DeviceInfoActivity controls disabled during learning are enabled again.
	 */
	private void setStandbyInfoLayoutVisible(final EfergyStandbyMode standbyMode) {
		standbyInfoLayout.setVisibility(View.VISIBLE);
		if (standbyMode.autosave == 0) {
			setTimeLayout.setVisibility(View.GONE);
			setTimeSep.setVisibility(View.GONE);
		} else {
			setTimeLayout.setVisibility(View.VISIBLE);
			setTimeSep.setVisibility(View.VISIBLE);
		}
		learnPowerLayout.setVisibility(View.GONE);
		editStandbyTimerLayout.setVisibility(View.GONE);
		
		DeviceInfoActivity.setStandbyBtnReturnInVisible();
		DeviceInfoActivity.setTitleBtnReturnVisible();
		DeviceInfoActivity.setRightMenuBtnVisible();
		DeviceInfoActivity.setNowHistoryTimerLayoutEnable();
		
		initStandbyInfoPage(standbyMode);
	}
	
	/**
	 * Chooses the view from the mode: power 0 returns to learning, autosave 1 shows the saved
	 * figures, and any other autosave value shows the wasted figures.
	 */
	private void initStandbyInfoPage(EfergyStandbyMode standbyMode) {
		// 没有数据的时候显示本地测试的功率
		if (standbyMode == null) {
			mAutoSaveEnable = false;
			showWastedView();
			
			if (standbyUnitsRadioSelected == 0) {
				wastedOrSavedInfoText.setText(String.format(getString(R.string.wasted), getString(R.string.money)));
				wastedOrSavedValue.setText(CommonUnit.formatStringDec2(totalStandbyEnergy * electricity));
				showCostView();
			} else if (standbyUnitsRadioSelected == 1){
				wastedOrSavedInfoText.setText(String.format(getString(R.string.wasted), getString(R.string.energy)));
				wastedOrSavedValue.setText(CommonUnit.formatStringDec2(totalStandbyEnergy));
				showEnergyOrCarbonView();
				wastedOrSavedValueBit.setText(R.string.kw_h);
			} else if (standbyUnitsRadioSelected == 2) {
				wastedOrSavedInfoText.setText(String.format(getString(R.string.wasted), getString(R.string.co2)));
				wastedOrSavedValue.setText(CommonUnit.formatStringDec2(totalStandbyEnergy * carbonRatio));
				showEnergyOrCarbonView();
				wastedOrSavedValueBit.setText(R.string.kilogram);
			}
			
			standbyPowerValue.setText(String.valueOf(getPower()));
		} else if (standbyMode.power == 0) {
			setLearningLayoutVisible();
		} else if (standbyMode.autosave == 1) {
			mAutoSaveEnable = true;
			showSavedView();
			initDelayTimer(standbyMode);
			initSavedView();
			standbyPowerValue.setText(String.valueOf(standbyMode.power));
		} else {
			mAutoSaveEnable = false;
			showWastedView();
			initDelayTimer(standbyMode);
			initWastedView();
			standbyPowerValue.setText(String.valueOf(standbyMode.power));
		}	
	}
	
	private void setDelayHourLayoutVisible() {
		delayHourValue.setVisibility(View.VISIBLE);
        delayHourText.setVisibility(View.VISIBLE);
	}
	
	private void setDelayHourLayoutInvisible() {
		delayHourValue.setVisibility(View.GONE);
		delayHourText.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the delay with singular or plural labels and seeds the wheels and pending values, so
	 * saving without scrolling resends the current delay.
	 */
	private void initDelayTimer(EfergyStandbyMode standbyMode) {
		// 显示延迟时间
		if (standbyMode.hour > 1) {
			setDelayHourLayoutVisible();
			delayHourValue.setText(String.valueOf(standbyMode.hour));
			delayHourText.setText(R.string.hours);
		} else if (standbyMode.hour == 1) {
			setDelayHourLayoutVisible();
			delayHourValue.setText(String.valueOf(standbyMode.hour));
			delayHourText.setText(R.string.hour);
		} else {
			setDelayHourLayoutInvisible();
		}
		// A negative minute leaves the previous minute text in place; 0 and 1 both take the
		// singular label.
		if (standbyMode.min >= 0) {
			if (standbyMode.min > 1) {
				delayMinValue.setText(String.valueOf(standbyMode.min));
				delayMinText.setText(R.string.mins);
			} else {
				delayMinValue.setText(String.valueOf(standbyMode.min));
				delayMinText.setText(R.string.min);
			}
		}
		
		// The wheels are moved after the pending values are set, so a change listener fired by
		// setCurrentItem writes the same values.
		newStandbyHourValue = standbyMode.hour;
		newStandbyMinValue = standbyMode.min;
		
		standbyHourWheel.setCurrentItem(newStandbyHourValue);
		standbyMinWheel.setCurrentItem(newStandbyMinValue);
	}
	
	/**
	 * Converts the device's save counter by dividing by 100000, then multiplies by the tariff for
	 * money or by the carbon ratio for CO2; for example 250000 gives 2.5 kWh, 2.0 at a tariff of
	 * 0.8 and 1.25 kg at a ratio of 0.5.
	 */
	private void initSavedView() {
		// 显示选中的总能耗
		if (standbyUnitsRadioSelected == 0) {
			wastedOrSavedInfoText.setText(String.format(getString(R.string.saved), getString(R.string.money)));
			eliminatingText.setText(String.format(getString(R.string.eliminating_standby_saves), getString(R.string.money)));
			wastedOrSavedValue.setText(CommonUnit.formatStringDec2(mCaltaviaStandbyMode.save / 100000f * electricity));
			showCostView();
		} else if (standbyUnitsRadioSelected == 1){
			wastedOrSavedInfoText.setText(String.format(getString(R.string.saved), getString(R.string.energy)));
			eliminatingText.setText(String.format(getString(R.string.eliminating_standby_saves), getString(R.string.energy)));
			wastedOrSavedValue.setText(CommonUnit.formatStringDec2(mCaltaviaStandbyMode.save / 100000f));
			showEnergyOrCarbonView();
			wastedOrSavedValueBit.setText(R.string.kw_h);
		} else if (standbyUnitsRadioSelected == 2) {
			wastedOrSavedInfoText.setText(String.format(getString(R.string.saved), getString(R.string.co2)));
			eliminatingText.setText(String.format(getString(R.string.eliminating_standby_saves), getString(R.string.co2)));
			wastedOrSavedValue.setText(CommonUnit.formatStringDec2(mCaltaviaStandbyMode.save / 100000f * carbonRatio));
			showEnergyOrCarbonView();
			wastedOrSavedValueBit.setText(R.string.kilogram);
		}
	}
	
	/**
	 * Same three units as initSavedView, but from the yearly standby total; for example 3.0 kWh at
	 * a tariff of 0.8 gives 2.4 before formatting.
	 */
	private void initWastedView() {
		// 显示选中的总能耗
		if (standbyUnitsRadioSelected == 0) {
			wastedOrSavedInfoText.setText(String.format(getString(R.string.wasted), getString(R.string.money)));
			wastedOrSavedValue.setText(CommonUnit.formatStringDec2(totalStandbyEnergy * electricity));
			showCostView();
		} else if (standbyUnitsRadioSelected == 1){
			wastedOrSavedInfoText.setText(String.format(getString(R.string.wasted), getString(R.string.energy)));
			wastedOrSavedValue.setText(CommonUnit.formatStringDec2(totalStandbyEnergy));
			showEnergyOrCarbonView();
			wastedOrSavedValueBit.setText(R.string.kw_h);
		} else if (standbyUnitsRadioSelected == 2) {
			wastedOrSavedInfoText.setText(String.format(getString(R.string.wasted), getString(R.string.co2)));
			wastedOrSavedValue.setText(CommonUnit.formatStringDec2(totalStandbyEnergy * carbonRatio));
			showEnergyOrCarbonView();
			wastedOrSavedValueBit.setText(R.string.kilogram);
		}
	}
	
	/**
	 * Money shows the currency text in front of the amount and hides the unit suffix;
	 * showEnergyOrCarbonView does the reverse.
	 */
	private void showCostView() {
		currencyText.setText(currency);
		currencyText.setVisibility(View.VISIBLE);
		
		wastedOrSavedValueBit.setVisibility(View.GONE);
	}
	
	private void showEnergyOrCarbonView() {
		currencyText.setVisibility(View.GONE);
		wastedOrSavedValueBit.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Wasted styling: red amount, gray "disabled" label, disabled slider, and the enable hint
	 * instead of the eliminating text.
	 */
	private void showWastedView() {
		enableToStartTextLayout.setVisibility(View.VISIBLE);
		eliminatingText.setVisibility(View.GONE);
		enableValueText.setText(getString(R.string.disabled));
		enableValueText.setTextColor(getResources().getColor(R.color.text_gray_color));
		enableBtn.setBackgroundResource(R.drawable.standby_disabled_slider);
		wastedOrSavedInfoText.setTextColor(Color.RED);
		wastedOrSavedValue.setTextColor(Color.RED);
	}
	
	/**
	 * Saved styling: green amount and label, enabled slider, and the eliminating text instead of
	 * the enable hint.
	 */
	private void showSavedView() {
		enableToStartTextLayout.setVisibility(View.GONE);
		eliminatingText.setVisibility(View.VISIBLE);
		enableValueText.setText(getString(R.string.enabled));
		enableValueText.setTextColor(getResources().getColor(R.color.green_title));
		enableBtn.setBackgroundResource(R.drawable.standby_enabled_slider);
		wastedOrSavedInfoText.setTextColor(getResources().getColor(R.color.green_title));
		wastedOrSavedValue.setTextColor(getResources().getColor(R.color.green_title));
	}
	
	private void setAutoStandbyEnabled(final EfergyStandbyMode standbyMode) {
		// Every mode change goes through here, and the screen is redrawn only from the device's
		// reply.
		byte[] data = mBlNetworkDataParse.caltaviaSetStandbyMode(standbyMode);
		mNewModuleNetUnit.setTimeOut(3, 6);
		mNewModuleNetUnit.sendData(CaltaviaApplication.mControlDevice, data, new AsyncTaskCallBack() {
			
			private MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {

				myProgressDialog = MyProgressDialog
						.createDialog(ApplianceMenuStandbyActivity.this);
				myProgressDialog.show();
				
				
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// Dismissed before any branch, so the dialog closes on errors as well.
				myProgressDialog.dismiss();
				if (resultData != null) {
					if (resultData.resultCode == ResultCode.SUCCESS) {
						CommonUnit.toastShow(ApplianceMenuStandbyActivity.this, R.string.save_success);
						// The stored mode is replaced only after the device accepts it; on an
						// error code or no reply, the previous mode stays current. The plug answers
						// with its mode, whose saved total is kept (0 after a clear).
						ApplianceMenuStandbyActivity.this.mCaltaviaStandbyMode = mBlNetworkDataParse.caltaviaSetStandbyModeParse(resultData.data);
						setStandbyInfoLayoutVisible(ApplianceMenuStandbyActivity.this.mCaltaviaStandbyMode);
					} else {
						CommonUnit.toastShow(ApplianceMenuStandbyActivity.this, ErrCodeParseUnit.parser(ApplianceMenuStandbyActivity.this, resultData.resultCode));
					}
				} else {
					CommonUnit.toastShow(ApplianceMenuStandbyActivity.this, R.string.err_network);
				}
			}
		});
	}
	
	// 获取年度数据并累计待机耗电量
	private void getAllStandbyEnergy(final CallBack callBack) {
		// Cleared before each request so that repeated fetches do not add the same records twice
		// to the sum.
		yearlyEnergyInfoList.clear();
		mGetEnergyDataUnit.getYearEnergyInfo(
				CaltaviaApplication.mControlDevice,
				new GetEnergyDataUnit.YearDataCallBack() {

					@Override
					public void success(List<EnergyInfo> yearlyEnergyInfoList) {
						// The records are copied into the field, and the total is rebuilt from
						// that list alone.
						ApplianceMenuStandbyActivity.this.yearlyEnergyInfoList
								.addAll(yearlyEnergyInfoList);
						
						// Each raw standby value is divided by 100000; for example records of
						// 120000 and 80000 sum to 2.0.
						float totalStandbyEnergy = 0;
						for (EnergyInfo info : ApplianceMenuStandbyActivity.this.yearlyEnergyInfoList) {
							totalStandbyEnergy += info.stanbyEnergy / 100000f;
						}
						
						callBack.success(totalStandbyEnergy);
					}

					@Override
					public void fail() {
						// On failure only a toast appears; the caller's callback is not run, so
						// the layout and stored mode stay as they were.
						Toast.makeText(ApplianceMenuStandbyActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * Receives the summed yearly standby energy; it has no failure method, because
	 * getAllStandbyEnergy handles failure itself with a toast.
	 */
	public interface CallBack {
		public void success(float totalStandbyEnergy);
	}
}
