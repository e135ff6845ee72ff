/*
 * Lets the user pick a wireless network from a list reported over the phone's current Wi-Fi
 * connection, then sends that network's SSID, password and encryption type through
 * BroadLinkConfig. On creation the screen opens the system Wi-Fi settings. A connectivity receiver
 * then calls scanConfigWifi once Wi-Fi is connected to a network whose SSID contains a fixed
 * marker string, provided mInConfiging is false. Scan results fill mConfigWifiList, which
 * WifiAdapter shows. Tapping a row fills a popup and stores the row in mWlanInfo. Its confirm
 * button builds mConfigWiFiInfo and calls startConfig, which saves the password per SSID and sends
 * the settings.
 */
package com.caltavia.rmt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.broadlinkconfig.APScanResult;
import cn.com.broadlink.broadlinkconfig.BroadLinkAPScanResultListener;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfigResultListener;
import cn.com.broadlink.broadlinkconfig.WlanInfo;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.mavelconfigunit.ConfigWiFiInfo;
import com.caltavia.rmt.mavelconfigunit.WiFiUnit;
import com.caltavia.rmt.view.MyProgressDialog;
import com.caltavia.rmt.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class WifiExpertConfigActivity extends TitleActivity {
    /**
     * Backing list shared by reference with WifiAdapter; scan results replace its contents in
     * place, so the adapter picks them up after notifyDataSetChanged.
     */
    private List<WlanInfo> mConfigWifiList = new ArrayList<WlanInfo>();
    private ListView mListView;
    private BroadLinkConfig mBroadLinkConfig;
    private MyProgressDialog mMyProgressDialog;
    private SharedPreferences mWiFiHelperPreferences;
    /**
     * Row chosen in the list; the popup's confirm button reads it and its cancel button clears it
     * to null.
     */
    private WlanInfo mWlanInfo;
    /**
     * Built by the confirm button and read by startConfig, which does nothing while this is null.
     */
    private ConfigWiFiInfo mConfigWiFiInfo;
    private WifiAdapter mWifiAdapter;
    /**
     * Set when a scan or a config send starts and cleared in its callback; while it is true the
     * connectivity receiver does not start a scan, though the refresh button still can.
     */
    private boolean mInConfiging = false;
    private WifiManager mWifiManager;
    private WiFiUnit mWiFiUnit;
    private PopupWindow popAlert;
    private EditText mWifiName;
    private EditText mPassWord;
    private LinearLayout mPasswordLayout;
    private TextView upTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_expert_layout);
        setLeftMenuButtonInvisible();
        setRightMenuButtonInvisible();
        setReturnButtonVisible();
        setRefreshButtonVisible();
        setTitle(R.string.ap_connect);
        setTitleBackgroundColor(getResources().getColor(R.color.green_setting));

        // Private preferences file mapping each SSID to the last password sent for it; startConfig
        // writes it and a list click reads it to prefill the popup.
        mWiFiHelperPreferences = getSharedPreferences("shared_wifi", Context.MODE_PRIVATE);
        mBroadLinkConfig = new BroadLinkConfig(this);
        mWiFiUnit = new WiFiUnit(this);
        mWifiManager = mWiFiUnit.getWifiManager();
        mMyProgressDialog = MyProgressDialog.createDialog(this);
        mMyProgressDialog.setMessage(getString(R.string.configing));

        findView();
        setListener();
        initMenu();
        // The adapter is handed the same list object, so later clear and addAll on mConfigWifiList
        // show up in the list view.
        mWifiAdapter = new WifiAdapter(mConfigWifiList);
        mListView.setAdapter(mWifiAdapter);
        // Registered once here and unregistered in onDestroy.
        registerBroadcastReceiver();

        // Opens the system Wi-Fi settings straight away; no scan runs until the receiver sees a
        // matching connection or the user presses refresh.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void findView() {
        mListView = (ListView) findViewById(R.id.wifi_list);
        upTextView = (TextView) findViewById(R.id.ap_config_up_textview);
    }
    
    /**
     * 显示弹出菜单
     */
    private void initMenu() {
        // The popup layout is inflated once and reused for every row click; its fields are kept in
        // members so onItemClick can fill them before each show.
        View mAlertLayout = getLayoutInflater().inflate(
                R.layout.ap_config_dialog_layout, null);
        //确定登录按钮
        Button yesButton = (Button) mAlertLayout.findViewById(R.id.yes);
        //取消按钮
        Button cacelButton = (Button) mAlertLayout.findViewById(R.id.cancel);
        //显示密码按钮
        CheckBox checkBox = (CheckBox) mAlertLayout
                .findViewById(R.id.pass_show);
        mWifiName = (EditText) mAlertLayout.findViewById(R.id.ap_wifi_name);
        mPassWord = (EditText) mAlertLayout.findViewById(R.id.ap_wifi_password);
        mPasswordLayout = (LinearLayout) mAlertLayout.findViewById(R.id.pass_layout);

        //取消按钮
        cacelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popAlert.dismiss();
                upTextView.setVisibility(View.GONE);
                // Dropping the selection means the confirm button can only act on a row chosen
                // after this point.
                mWlanInfo = null;
            }
        });
        
        //确定登录
        yesButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mConfigWiFiInfo = new ConfigWiFiInfo();
                mConfigWiFiInfo.setSSID(mWlanInfo.ssid);
                mConfigWiFiInfo.setEncryptionType(mWlanInfo.security);
                // The password field is read only when its row is visible, which onItemClick
                // arranges for nonzero security; an open network sends an empty string.
                if (mPasswordLayout.getVisibility()==View.VISIBLE) {
                    mConfigWiFiInfo.setPassword(mPassWord.getText().toString());
                } else {
                    mConfigWiFiInfo.setPassword("");
                }
                // The popup is closed before startConfig so the progress dialog is not hidden
                // behind it.
                popAlert.dismiss();
                upTextView.setVisibility(View.GONE);
                startConfig();
            }
        });

        //明暗文按钮
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type moves the cursor, so both branches put it back at the
                // end of the text.
                if (isChecked) {
                    mPassWord.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPassWord.setSelection(mPassWord.getText().length());
                } else {
                    mPassWord.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPassWord.setSelection(mPassWord.getText().length());
                }
            }
        });
        // Full-screen and focusable so the text fields receive keyboard input; touches outside the
        // popup do not dismiss it.
        popAlert = new PopupWindow(mAlertLayout, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        popAlert.setFocusable(true);
        popAlert.setTouchable(true);
        popAlert.setOutsideTouchable(false);
        popAlert.setAnimationStyle(R.style.AnimationPreview);

    }

    private void setListener() {
        setRefreshButtonOnclick(new OnClickListener() {
            public void onClick(View v) {
                scanConfigWifi();
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // getItem returns the WlanInfo at this position from mConfigWifiList.
                mWlanInfo = (WlanInfo) parent.getAdapter().getItem(position);
                mWifiName.setText(mWlanInfo.ssid);
                // Prefills the password saved for this SSID by an earlier startConfig; with no
                // saved entry the default is null and the field is left empty.
                mPassWord.setText(mWiFiHelperPreferences.getString(mWlanInfo.ssid, null));
                // Security code 0 is treated as an open network: the password row is hidden, and
                // the confirm button then sends an empty password.
                if (mWlanInfo.security!=0) {
                    mPasswordLayout.setVisibility(View.VISIBLE);
                }else{
                    mPasswordLayout.setVisibility(View.GONE);
                }
                upTextView.setVisibility(View.VISIBLE);
                popShow();
            }
        });
    }


    private void popShow() {
        // Anchored to the page's root view, at the bottom and centred horizontally.
        popAlert.showAtLocation((View) findViewById(R.id.ap_config_page),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void startConfig() {
        if (mConfigWiFiInfo != null) {
            // The password is saved before anything is sent, so it is kept whether the config
            // succeeds or fails.
            mMyProgressDialog.show();
            Editor editor = mWiFiHelperPreferences.edit();
            editor.putString(mConfigWiFiInfo.getSSID(), mConfigWiFiInfo.getPassword());
            editor.commit();
            mInConfiging = true;
            byte[] ssId = null;
            byte[] password = null;
            try {
                // Both strings are encoded as GB2312 bytes; if that charset were unsupported the
                // catch only logs, and the arrays passed on stay null.
                ssId = mConfigWiFiInfo.getSSID().getBytes("gb2312");
                password = mConfigWiFiInfo.getPassword().getBytes("gb2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
        
            }

            // Sends the encoded SSID, password and the chosen row's security code; the other
            // arguments are fixed values.
            mBroadLinkConfig.BroadLinkAPConfig(ssId, // SSID
                    password, // password
                    mConfigWiFiInfo.getEncryptionType(), // encryptionType
                    0,
                    null,
                    null,
                    null,
                    null,
                    null,
                    2,
                    3);

            // Every result clears mInConfiging and the dialog; each toast is posted with
            // runOnUiThread. Result 0 opens DeviceListActivity and finishes this screen, result 1
            // shows a failure toast, and any other value shows nothing.
            mBroadLinkConfig.setSmartConfgiCallbackListener(new BroadLinkConfigResultListener() {
                public void configResultCallBack(int result) {
                    mInConfiging = false;
                    mMyProgressDialog.dismiss();
                    switch (result) {
                    case 0:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(WifiExpertConfigActivity.this, R.string.configSuc,
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.setClass(WifiExpertConfigActivity.this, DeviceListActivity.class);
                                startActivity(intent);
                                WifiExpertConfigActivity.this.finish();
                            }
                        });
                        break;
                    case 1:
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(WifiExpertConfigActivity.this,
                                        R.string.config_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                }
            });
        }
    }

    private WifiBroadcastReceiver mWifiBroadcastReceiver;

    // 注册广播
    public void registerBroadcastReceiver() {
        // The null check keeps a second call from registering another receiver for the same
        // broadcasts.
        if (mWifiBroadcastReceiver == null) {
            mWifiBroadcastReceiver = new WifiBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(mWifiBroadcastReceiver, intentFilter);
        }
    }

    // 注销广播
    public void unregisterReceiver() {
        // An overload of the Activity method that takes no argument; it unregisters only when
        // registerBroadcastReceiver has run.
        if (mWifiBroadcastReceiver != null) {
            WifiExpertConfigActivity.this.unregisterReceiver(mWifiBroadcastReceiver);
        }
    }

    class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every connectivity broadcast. A scan starts only when Wi-Fi is connected,
            // mInConfiging is false and the current SSID contains the marker. For example, a
            // change to mobile data while Wi-Fi stays on a matching network still triggers a scan.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            Log.i("--------------mInConfiging--------------", mInConfiging + "");
            Log.i("--------------LinkSSID------------------", mWifiManager.getConnectionInfo().getSSID()+"");
            if (!mInConfiging && wifiNetInfo.isConnected()) {
                if (mWifiManager.getConnectionInfo()!=null&&mWifiManager.getConnectionInfo()
                        .getSSID().contains("CaltaviaProv")) {
                    scanConfigWifi();
                }
            }
        }
    }

    /**
     * Requests the nearby access point list and registers a callback that replaces the list
     * contents. A null result, or a result with a null wlanList, leaves the previous rows on
     * screen.
     */
    private void scanConfigWifi() {

        // Scans only while the phone is on a network whose SSID contains "CaltaviaProv". The refresh
        // button calls this directly, so it does not check mInConfiging.
        if (CommonUnit.checkNetwork(this)
                && mWifiManager.getConnectionInfo().getSSID()
                        .contains("CaltaviaProv")) {
            Log.i(">>>>>>>>>>>>>>start_scan_aplist", "APScanResultListener");
            mMyProgressDialog.setMessage(getString(R.string.get_wifi_list));
            mMyProgressDialog.show();
            // Blocks receiver-triggered scans until the scan callback runs.
            mInConfiging = true;
            mBroadLinkConfig.getNearbyAPList(10, 2);
            mBroadLinkConfig.setAPScanResultListener(new BroadLinkAPScanResultListener() {
                public void apScanResultCallback(final APScanResult aPScanResult) {
                    Log.i("<<<<<<<<<<<<<<<<<<<<APScanResultListener",
                            "Callback" + aPScanResult);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mMyProgressDialog.dismiss();
                            if (aPScanResult != null && aPScanResult.wlanList != null) {
                                // Clearing and refilling the same list, rather than assigning a
                                // new one, keeps the adapter pointing at the data it shows.
                                mConfigWifiList.clear();
                                mConfigWifiList.addAll(aPScanResult.wlanList);
                                mWifiAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Cleared on the callback's own thread, so it can be false before the posted
                    // list update has run.
                    mInConfiging = false;
                }
            });
        }
    }


    /**
     * Adapter over the list passed to its constructor; item ids are simply positions.
     */
    class WifiAdapter extends BaseAdapter {
        private List<WlanInfo> wifiList;

        public WifiAdapter(List<WlanInfo> list) {
            wifiList = list;
        }

        public int getCount() {
            return wifiList.size();
        }

        public WlanInfo getItem(int position) {
            return wifiList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView,
                final ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when there is no recycled view; recycled views carry their
            // ViewHolder in the tag, so findViewById is not repeated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.wifi_item_layout, null);
                viewHolder.wifiName = (TextView) convertView.findViewById(R.id.wifi_name);
                viewHolder.wifiSecurityType = (TextView) convertView
                        .findViewById(R.id.wifi_cecurity_type);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.wifiName.setText(wifiList.get(position).ssid);
            // WiFiUnit.getSecurityName turns the numeric security code into text, which is
            // inserted into the format_security string.
            viewHolder.wifiSecurityType.setText(getString(
                    R.string.format_security,
                    mWiFiUnit.getSecurityName(wifiList.get(position).security)));
            // calculateSignalLevel with 3 levels returns 0, 1 or 2; the stored rssi is negated
            // first, so a stored 60 is passed as -60.
            viewHolder.icon.setBackgroundResource(getWifiSignalLevelIcon(WifiManager
                    .calculateSignalLevel(-wifiList.get(position).rssi, 3)));
            return convertView;
        }

        class ViewHolder {
            TextView wifiName;
            TextView wifiSecurityType;
            ImageView icon;
        }

        /**
         * Level 2 maps to connect_ap_3 and level 1 to connect_ap_2; level 0, and any other value,
         * maps to connect_ap_1.
         */
        private int getWifiSignalLevelIcon(int level) {
            if (level == 2) {
                return R.drawable.connect_ap_3;
            } else if (level == 1) {
                return R.drawable.connect_ap_2;
            } else {
                return R.drawable.connect_ap_1;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the connectivity receiver so broadcasts stop reaching this activity after it
        // is destroyed.
        unregisterReceiver();
    }
}
