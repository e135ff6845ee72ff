/*
 * Builds a settings screen of collapsible sections for tariff rate, carbon ratio, language and
 * notifications, plus actions for data import and export, help pages and a left navigation menu.
 * onCreate reads the stored values from SettingUnit into fields, then findView binds widgets,
 * setListener wires handlers and init fills the widgets. That order matters because init and the
 * handlers use the bound widgets. Edits go straight back to SettingUnit as the user types or
 * picks, and dispatchTouchEvent closes the inline editors and refreshes their labels when a touch
 * lands outside them. Picking a language changes the resources locale and relaunches the app's
 * launch activity, while export zips data on a background task and then starts an HTTP service.
 */
package com.caltavia.rmt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.datashare.PutInDataUnit;
import com.caltavia.rmt.datashare.PutOutDataUnit;
import com.caltavia.rmt.view.MySettingsProgressDialog;

import java.util.Locale;

public class SettingsActivity extends TitleActivity {
	private LinearLayout leftMenuLayout, leftMenuAppliancesLayout,
			leftMenuGroupsLayout, leftMenuCompareLayout,
			leftMenuSettingsLayout;
	private TextView upTextView;
	private RelativeLayout tariffRateLayout, currencyLayout,
			costKwhLayout, carbonRatioLayout, whatIsCarbonLayout,
			co2KwhLayout, languageLayout, notificationsLayout,
			importDataLayout, exportDataLayout, faqsLayout,
			launchTourLayout, supportLayout;
	private RadioGroup languageRadioGroup, notificationsRadioGroup;
	private ImageView tariffRateImg, carbonRatioImg, whatIsCarbonImgArrow,
			languageImg, notificationsImg, leftMenuSettingsImg;
	private TextView tariffRateText, carbonRatioText, languageTextView,
			notificationsTextView, currencyValue, costKwhTextView,
			co2KwhTextView, costKwhEditBtn, co2KwhEditBtn, leftMenuSettingsText;
	private TextView whatIsCarbonDescription;
	private EditText costKwhEditText, co2KwhEditText;
	private RadioButton englishRadio, deustchRadio, espanolRadio,
			franceRadio, italianoRadio, portugueseRadio, greekRadio,
			chinaCNRadio, chinaTWRadio, israelRadio, onRadio, offRadio;

	/**
	 * These hold the stored settings as read once in onCreate, and init displays them. Later edits
	 * go only to settingUnit and never update these fields, so dispatchTouchEvent reads
	 * settingUnit again rather than trusting them.
	 */
	private String currency;
	private float electricity;
	private float carbonRatio;
	private boolean notificationsValue;
	private String languageValue;

	/**
	 * All three helpers are built in onCreate with this activity as context. mPutInDataUnit
	 * searches for a device on import, mPutOutDataUnit zips data and runs the HTTP service on
	 * export, and settingUnit reads and writes the persisted settings.
	 */
	private PutInDataUnit mPutInDataUnit;
	private PutOutDataUnit mPutOutDataUnit;
	private SettingUnit settingUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		setRightMenuButtonInvisible();
		setTitle(R.string.left_menu_settings);
		setTitleBackgroundColor(getResources().getColor(R.color.green_setting));

		mPutOutDataUnit = new PutOutDataUnit(this);
		mPutInDataUnit = new PutInDataUnit(this);
		settingUnit = new SettingUnit(this);

		// init calls equals on languageValue, so getLanguageValue must not return null here or
		// init throws.
		currency = settingUnit.getCurrencyValue();
		electricity = settingUnit.getTariffRate();
		carbonRatio = settingUnit.getCarbonRatio();
		notificationsValue = settingUnit.getNotificationsValue();
		languageValue = settingUnit.getLanguageValue();
		// findView must run first, because setListener and init dereference the widget fields it
		// sets and would throw NullPointerException on unbound ones.
		findView();
		setListener();
		init();
	}

	/**
	 * The kWh label uses the stored tariff string rather than the float, so the rate shows exactly
	 * as it was typed. For example, currency "$" and a stored string "0,25" give "$0,25/kWh".
	 */
	private void init() {
		currencyValue.setText(String.format(getString(R.string.currency),
				currency));
		costKwhTextView.setText(currency + settingUnit.getTariffRateString()
				+ "/kWh");
		// An editor's text is copied from the float only if that editor is already visible at this
		// point. For example, electricity 0.25f becomes "0.25".
		if (costKwhEditText.getVisibility() == View.VISIBLE) {
			costKwhEditText.setText(String.valueOf(electricity));
		}
		// The float is shown directly with the kilogram string in between. For example, 0.5f with
		// a kilogram string of "kg" gives "0.5kg.CO2/kWh".
		co2KwhTextView.setText(carbonRatio + getString(R.string.kilogram)
				+ ".CO2/kWh");
		if (co2KwhEditText.getVisibility() == View.VISIBLE) {
			co2KwhEditText.setText(String.valueOf(carbonRatio));
		}
		// setListener has already attached the notifications OnCheckedChangeListener, so this
		// check fires it and writes the same value back to settingUnit.
		if (notificationsValue) {
			notificationsRadioGroup.check(onRadio.getId());
		} else {
			notificationsRadioGroup.check(offRadio.getId());
		}
		// RadioGroup.check does not fire the per-button click listeners, so restoring the
		// selection here never calls setLanguage and never relaunches. A code with no match leaves
		// no language button checked. "zh_TW" is compared as a whole string, the same string the
		// chinaTWRadio handler stores.
		if (languageValue.equals("en")) {
			languageRadioGroup.check(englishRadio.getId());
		} else if (languageValue.equals("de")) {
			languageRadioGroup.check(deustchRadio.getId());
		} else if (languageValue.equals("es")) {
			languageRadioGroup.check(espanolRadio.getId());
		} else if (languageValue.equals("fr")) {
			languageRadioGroup.check(franceRadio.getId());
		} else if (languageValue.equals("it")) {
			languageRadioGroup.check(italianoRadio.getId());
		} else if (languageValue.equals("pt")) {
			languageRadioGroup.check(portugueseRadio.getId());
		} else if (languageValue.equals("el")) {
			languageRadioGroup.check(greekRadio.getId());
		} else if (languageValue.equals("zh")) {
			languageRadioGroup.check(chinaCNRadio.getId());
		} else if (languageValue.equals("zh_TW")) {
			languageRadioGroup.check(chinaTWRadio.getId());
		} else if (languageValue.equals("iw")) {
			languageRadioGroup.check(israelRadio.getId());
		}
	}

	/**
	 * This runs on every window focus change, both gaining and losing focus, and each time it
	 * calls only saveTitleHeight from the parent.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		saveTitleHeight();
	}

	/**
	 * Each cast must match the view type in settings_layout. A wrong type throws
	 * ClassCastException here, and a missing id leaves the field null until setListener or init
	 * uses it.
	 */
	private void findView() {
		upTextView = (TextView) findViewById(R.id.settings_up_textview);
		tariffRateLayout = (RelativeLayout) findViewById(R.id.tariff_rate);
		tariffRateText = (TextView) findViewById(R.id.tariff_rate_text);
		tariffRateImg = (ImageView) findViewById(R.id.tariff_rate_arrow);
		currencyLayout = (RelativeLayout) findViewById(R.id.currency_layout);
		currencyValue = (TextView) findViewById(R.id.currency_text_value);
		costKwhLayout = (RelativeLayout) findViewById(R.id.cost_kwh_layout);
		costKwhTextView = (TextView) findViewById(R.id.cost_kwh_text_view);
		costKwhEditText = (EditText) findViewById(R.id.cost_kwh_edit_text);
		costKwhEditBtn = (TextView) findViewById(R.id.cost_kwh_edit_btn);
		carbonRatioLayout = (RelativeLayout) findViewById(R.id.carbon_ratio);
		carbonRatioText = (TextView) findViewById(R.id.carbon_ratio_text);
		carbonRatioImg = (ImageView) findViewById(R.id.carbon_ratio_arrow);
		whatIsCarbonLayout = (RelativeLayout) findViewById(R.id.what_is_carbon_layout);
		whatIsCarbonImgArrow = (ImageView) findViewById(R.id.what_is_carbon_arrow);
		whatIsCarbonDescription = (TextView) findViewById(R.id.what_is_carbon_description_text);
		co2KwhLayout = (RelativeLayout) findViewById(R.id.co2_kwh_layout);
		co2KwhTextView = (TextView) findViewById(R.id.co2_kwh_text_view);
		co2KwhEditText = (EditText) findViewById(R.id.co2_kwh_edit_text);
		co2KwhEditBtn = (TextView) findViewById(R.id.co2_kwh_edit_btn);
		languageLayout = (RelativeLayout) findViewById(R.id.language);
		languageTextView = (TextView) findViewById(R.id.language_text);
		languageImg = (ImageView) findViewById(R.id.language_arrow);
		languageRadioGroup = (RadioGroup) findViewById(R.id.language_radio_group);
		englishRadio = (RadioButton) findViewById(R.id.english_radio);
		deustchRadio = (RadioButton) findViewById(R.id.deustch_radio);
		espanolRadio = (RadioButton) findViewById(R.id.espanol_radio);
		franceRadio = (RadioButton) findViewById(R.id.france_radio);
		italianoRadio = (RadioButton) findViewById(R.id.italiano_radio);
		portugueseRadio = (RadioButton) findViewById(R.id.portuguese_radio);
		greekRadio = (RadioButton) findViewById(R.id.greek_radio);
		chinaCNRadio = (RadioButton) findViewById(R.id.chinese_simple_radio);
		chinaTWRadio = (RadioButton) findViewById(R.id.chinese_complicated_radio);
		israelRadio = (RadioButton) findViewById(R.id.israel_radio);

		notificationsLayout = (RelativeLayout) findViewById(R.id.notifications);
		notificationsTextView = (TextView) findViewById(R.id.notifications_text);
		notificationsImg = (ImageView) findViewById(R.id.notifications_arrow);
		notificationsRadioGroup = (RadioGroup) findViewById(R.id.notifications_radio_group);
		onRadio = (RadioButton) findViewById(R.id.on_radio);
		offRadio = (RadioButton) findViewById(R.id.off_radio);

		importDataLayout = (RelativeLayout) findViewById(R.id.import_data);
		exportDataLayout = (RelativeLayout) findViewById(R.id.export_data);
		faqsLayout = (RelativeLayout) findViewById(R.id.faqs);
		launchTourLayout = (RelativeLayout) findViewById(R.id.launch_tour);
		supportLayout = (RelativeLayout) findViewById(R.id.support);

		// The left menu widgets live in the same layout. leftMenuLayout is shown and hidden as a
		// whole by the left menu button, by its entries and by upTextView.
		leftMenuLayout = (LinearLayout) findViewById(R.id.left_menu_layout);
		leftMenuAppliancesLayout = (LinearLayout) findViewById(R.id.left_menu_appliances_layout);
		leftMenuGroupsLayout = (LinearLayout) findViewById(R.id.left_menu_groups_layout);
		leftMenuCompareLayout = (LinearLayout) findViewById(R.id.left_menu_compare_layout);
		leftMenuSettingsLayout = (LinearLayout) findViewById(R.id.left_menu_settings_layout);
		leftMenuSettingsImg = (ImageView) findViewById(R.id.left_menu_settings_img);
		leftMenuSettingsText = (TextView) findViewById(R.id.left_menu_settings_text);
	}

	/**
	 * The tariff, carbon and language headers act as an accordion: opening one collapses the
	 * bodies of the other two and resets their arrows. Every header greys the titles of the other
	 * three. The notifications header collapses no other section, and none of the other three
	 * closes the notifications group.
	 */
	private void setListener() {
		tariffRateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The other titles are greyed first. This title turns green only when the section
				// opens and keeps its current colour when it closes.
				carbonRatioText.setTextColor(getResources().getColor(
						R.color.text_gray_color));
				languageTextView.setTextColor(getResources().getColor(
						R.color.text_gray_color));
				notificationsTextView.setTextColor(getResources().getColor(
						R.color.text_gray_color));

				// The currency row's visibility stands for the whole section state, so the
				// currency and cost rows are always toggled together.
				if (currencyLayout.getVisibility() == View.VISIBLE) {
					tariffRateImg
							.setBackgroundResource(R.drawable.settings_arrow_down);
					currencyLayout.setVisibility(View.GONE);
					costKwhLayout.setVisibility(View.GONE);
				} else {
					tariffRateText.setTextColor(getResources().getColor(
							R.color.green_setting));
					tariffRateImg
							.setBackgroundResource(R.drawable.settings_arrow_up);
					currencyLayout.setVisibility(View.VISIBLE);
					costKwhLayout.setVisibility(View.VISIBLE);
				}
				// Whichever branch ran, the carbon section (including its description) and the
				// language list are collapsed.
				carbonRatioImg
						.setBackgroundResource(R.drawable.settings_arrow_down);
				whatIsCarbonLayout.setVisibility(View.GONE);
				whatIsCarbonDescription.setVisibility(View.GONE);
				co2KwhLayout.setVisibility(View.GONE);
				languageImg
						.setBackgroundResource(R.drawable.settings_arrow_down);
				languageRadioGroup.setVisibility(View.GONE);
			}
		});
		// The single-choice list opens with nothing preselected (-1). Each tap saves at once by
		// updating the currency label, the kWh label and settingUnit, so OK only closes the dialog
		// and dismissing after a tap keeps the choice.
		currencyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingsActivity.this);
				builder.setTitle(R.string.select_currency);
				builder.setSingleChoiceItems(R.array.currency_array, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// which indexes currency_array, the same array the dialog lists,
								// so it is always in range. This local hides the currency field,
								// and the field keeps its onCreate value.
								String currency = getResources()
										.getStringArray(R.array.currency_array)[which];
								currencyValue
										.setText(String.format(
												getString(R.string.currency),
												currency));
								// The label is rebuilt from the stored rate string. For example, a
								// new currency "$" with a stored "0.25" gives "$0.25/kWh".
								costKwhTextView.setText(currency + settingUnit.getTariffRateString()
										+ "/kWh");
								settingUnit.putCurrencyValue(currency);
							}
						});
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				Dialog dialog = builder.create();
				dialog.show();
			}
		});

		// The label is swapped for the editor and the soft keyboard is requested. The editor's
		// text is not refreshed here, so it shows whatever it last held. dispatchTouchEvent
		// reverses this swap.
		costKwhEditBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				costKwhTextView.setVisibility(View.GONE);
				costKwhEditText.setVisibility(View.VISIBLE);
				costKwhEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) costKwhEditText
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(costKwhEditText, 0);
			}
		});
		costKwhEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// This saves on every change. The pattern accepts digits with an optional single dot
			// or comma followed by more digits: "0,25" saves 0.25f with string "0,25", and "12"
			// saves 12.0f. Any other text, including an empty field or "0." before the next digit,
			// saves 1.0f and "1.0", so the stored rate falls back while the user is still typing.
			// A digit string too large for a float parses to Infinity.
			public void afterTextChanged(Editable editable) {
				String str = editable.toString();
				if (str.matches("^[0-9]+([\\.\\,][0-9]+)?$")) {
					String s;
					if (str.contains(",")) {
						// Float.parseFloat rejects a comma decimal, so the comma becomes a dot
						// only for parsing, while the raw text is still stored for display.
						s = str.replace(",", ".");
					} else {
						s = str;
					}
					settingUnit.putTariffRate(Float.parseFloat(s));
					settingUnit.putTariffRateString(str);
				} else {
					settingUnit.putTariffRate(1.0f);
					settingUnit.putTariffRateString("1.0");
				}
			}
		});
		// This follows the same accordion pattern as the tariff header, keyed on
		// whatIsCarbonLayout. Opening resets the explainer arrow to down, and every close path
		// (here, tariff and language) hides the description, so the arrow and the description stay
		// in step.
		carbonRatioLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tariffRateText.setTextColor(getResources().getColor(
						R.color.text_gray_color));
				languageTextView.setTextColor(getResources().getColor(
						R.color.text_gray_color));
				notificationsTextView.setTextColor(getResources().getColor(
						R.color.text_gray_color));

				if (whatIsCarbonLayout.getVisibility() == View.VISIBLE) {
					carbonRatioImg
							.setBackgroundResource(R.drawable.settings_arrow_down);
					whatIsCarbonLayout.setVisibility(View.GONE);
					whatIsCarbonDescription.setVisibility(View.GONE);
					co2KwhLayout.setVisibility(View.GONE);
				} else {
					carbonRatioText.setTextColor(getResources().getColor(
							R.color.green_setting));
					carbonRatioImg
							.setBackgroundResource(R.drawable.settings_arrow_up);
					whatIsCarbonLayout.setVisibility(View.VISIBLE);
					whatIsCarbonImgArrow
							.setBackgroundResource(R.drawable.settings_arrow_down);
					co2KwhLayout.setVisibility(View.VISIBLE);
				}
				tariffRateImg
						.setBackgroundResource(R.drawable.settings_arrow_down);
				currencyLayout.setVisibility(View.GONE);
				costKwhLayout.setVisibility(View.GONE);

				languageImg
						.setBackgroundResource(R.drawable.settings_arrow_down);
				languageRadioGroup.setVisibility(View.GONE);
			}
		});

		// Only the description and its arrow inside the open carbon section are toggled here.
		whatIsCarbonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (whatIsCarbonDescription.getVisibility() == View.VISIBLE) {
					whatIsCarbonDescription.setVisibility(View.GONE);
					whatIsCarbonImgArrow
							.setBackgroundResource(R.drawable.settings_arrow_down);
				} else {
					whatIsCarbonDescription.setVisibility(View.VISIBLE);
					whatIsCarbonImgArrow
							.setBackgroundResource(R.drawable.settings_arrow_up);
				}
			}
		});

		// This mirrors the cost edit button: it swaps the label for the editor, requests the
		// keyboard and leaves the editor's old text in place.
		co2KwhEditBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				co2KwhTextView.setVisibility(View.GONE);
				co2KwhEditText.setVisibility(View.VISIBLE);
				co2KwhEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) co2KwhEditText
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(co2KwhEditText, 0);
			}
		});
		co2KwhEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			// Unlike the tariff editor, only a dot is accepted as the decimal separator, and only
			// the float is stored. "0,4" or empty text saves 0.5f. The label is rebuilt later from
			// getCarbonRatio, so "0.40" would show as "0.4".
			public void afterTextChanged(Editable editable) {
				String str = editable.toString();
				if (str.matches("^[0-9]+(\\.[0-9]+)?$")) {
					settingUnit.putCarbonRatio(Float.parseFloat(str));
				} else {
					settingUnit.putCarbonRatio(0.5f);
				}
			}
		});

		// Toggles the language list, collapsing the tariff and carbon sections but not the
		// notifications group.
		languageLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tariffRateText.setTextColor(getResources().getColor(
						R.color.text_gray_color));
				carbonRatioText.setTextColor(getResources().getColor(
						R.color.text_gray_color));
				notificationsTextView.setTextColor(getResources().getColor(
						R.color.text_gray_color));

				if (languageRadioGroup.getVisibility() == View.VISIBLE) {
					languageImg
							.setBackgroundResource(R.drawable.settings_arrow_down);
					languageRadioGroup.setVisibility(View.GONE);
				} else {
					languageTextView.setTextColor(getResources().getColor(
							R.color.green_setting));
					languageImg
							.setBackgroundResource(R.drawable.settings_arrow_up);
					languageRadioGroup.setVisibility(View.VISIBLE);
				}
				tariffRateImg
						.setBackgroundResource(R.drawable.settings_arrow_down);
				currencyLayout.setVisibility(View.GONE);
				costKwhLayout.setVisibility(View.GONE);
				carbonRatioImg
						.setBackgroundResource(R.drawable.settings_arrow_down);
				whatIsCarbonLayout.setVisibility(View.GONE);
				whatIsCarbonDescription.setVisibility(View.GONE);
				co2KwhLayout.setVisibility(View.GONE);
			}
		});

		// Each language button saves its code and then calls setLanguage, which relaunches the
		// app. A RadioButton in a group is checked before its click listener runs, so the guard
		// passes on every click, and clicking the already checked button still saves and
		// relaunches.
		englishRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (englishRadio.isChecked()) {
					settingUnit.putLanguageValue("en");
					setLanguage("en");
				}
			}
		});
		deustchRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deustchRadio.isChecked()) {
					settingUnit.putLanguageValue("de");
					setLanguage("de");
				}
			}
		});
		espanolRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (espanolRadio.isChecked()) {
					settingUnit.putLanguageValue("es");
					setLanguage("es");
				}
			}
		});
		franceRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (franceRadio.isChecked()) {
					settingUnit.putLanguageValue("fr");
					setLanguage("fr");

				}
			}
		});
		italianoRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (italianoRadio.isChecked()) {
					settingUnit.putLanguageValue("it");
					setLanguage("it");
				}
			}
		});
		portugueseRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (portugueseRadio.isChecked()) {
					settingUnit.putLanguageValue("pt");
					setLanguage("pt");
				}
			}
		});
		greekRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (greekRadio.isChecked()) {
					settingUnit.putLanguageValue("el");
					setLanguage("el");
				}
			}
		});
		// Besides the language, this button also overwrites the tariff rate, its display string
		// and the currency with fixed values, replacing whatever the user had set. The other
		// language buttons leave those settings alone.
		israelRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (israelRadio.isChecked()) {
					settingUnit.putLanguageValue("iw");
					setLanguage("iw");
					settingUnit.putTariffRate(0.5735f);
					settingUnit.putTariffRateString("0.5735");
					settingUnit.putCurrencyValue("\u20aa");
				}
			}
		});
		chinaCNRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chinaCNRadio.isChecked()) {
					settingUnit.putLanguageValue("zh");
					setLanguage("zh");
				}
			}
		});
		// These are setLanguage's steps inline but with Locale.TRADITIONAL_CHINESE. new
		// Locale("zh_TW") would take the whole string as the language code instead of language zh
		// with country TW.
		chinaTWRadio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chinaTWRadio.isChecked()) {
					settingUnit.putLanguageValue("zh_TW");
					DisplayMetrics dm = getResources().getDisplayMetrics();
					Configuration conf = getResources()
							.getConfiguration();
					conf.locale = Locale.TRADITIONAL_CHINESE;
					getResources().updateConfiguration(conf, dm);
					mApplication.clearActivityList();
					Intent i = getApplicationContext().getPackageManager()
							.getLaunchIntentForPackage(getPackageName());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
			}
		});

		// Toggles only its own radio group; it still greys the other three titles but leaves their
		// sections as they are.
		notificationsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tariffRateText.setTextColor(getResources().getColor(
						R.color.text_gray_color));
				carbonRatioText.setTextColor(getResources().getColor(
						R.color.text_gray_color));
				languageTextView.setTextColor(getResources().getColor(
						R.color.text_gray_color));

				if (notificationsRadioGroup.getVisibility() == View.VISIBLE) {
					notificationsImg
							.setBackgroundResource(R.drawable.settings_arrow_down);
					notificationsRadioGroup.setVisibility(View.GONE);
				} else {
					notificationsTextView.setTextColor(getResources().getColor(
							R.color.green_setting));
					notificationsImg
							.setBackgroundResource(R.drawable.settings_arrow_up);
					notificationsRadioGroup.setVisibility(View.VISIBLE);
				}
			}
		});

		// Only the two known ids are persisted, and any other id, such as -1 after the group is
		// cleared, is ignored.
		notificationsRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == onRadio.getId()) {
							settingUnit.putNotificationsValue(true);
						} else if (checkedId == offRadio.getId()) {
							settingUnit.putNotificationsValue(false);
						}
					}
				});

		// Import and export both depend on CommonUnit.isWifiConnect. Without Wi-Fi, a toast is
		// shown and nothing else happens.
		importDataLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUnit.isWifiConnect(SettingsActivity.this)) {
					mPutInDataUnit.searchDevice();
				} else {
					CommonUnit.toastShow(SettingsActivity.this,
							R.string.err_network_ont_wifi);
				}
			}
		});

		exportDataLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonUnit.isWifiConnect(SettingsActivity.this)) {
					// A new task is created on each click, because an AsyncTask instance can be
					// executed only once.
					new ZipPackTask().execute();
				} else {
					CommonUnit.toastShow(SettingsActivity.this,
							R.string.err_network_ont_wifi);
				}
			}
		});

		faqsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(SettingsActivity.this, FAQActivity.class);
				startActivity(i);
			}
		});
		launchTourLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address is handed to any app that handles ACTION_VIEW. If no such app is
				// installed, startActivity throws ActivityNotFoundException.
				Uri uri = Uri.parse("http://tour.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		supportLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(SettingsActivity.this, SupportActivity.class);
				startActivity(i);
			}
		});

		// Each menu entry hides the menu and its overlay, starts the target screen and finishes
		// this one, so Back does not return to settings. overridePendingTransition follows finish
		// to set the animation for this switch.
		leftMenuAppliancesLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent i = new Intent();
				i.setClass(SettingsActivity.this, DeviceListActivity.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.roll_right, R.anim.roll_out);
			}
		});

		leftMenuGroupsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent i = new Intent();
				i.setClass(SettingsActivity.this, GroupsListActivity.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.roll_right, R.anim.roll_out);
			}
		});
		leftMenuCompareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent i = new Intent();
				i.setClass(SettingsActivity.this, CompareActivity.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.roll_right, R.anim.roll_out);
			}
		});
		// Settings is the current screen, so this entry only closes the menu.
		leftMenuSettingsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
			}
		});
		// Opening the menu also gives it the settings background, marks the settings entry as
		// selected and shows upTextView, whose click handler below closes the menu again.
		setLeftMenuButtonOnclick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (leftMenuLayout.getVisibility() == View.VISIBLE) {
					leftMenuLayout.setVisibility(View.GONE);
					setUpTextViewInvisible();
				} else {
					leftMenuLayout.setVisibility(View.VISIBLE);
					leftMenuLayout
							.setBackgroundResource(R.drawable.layout_shape_right_green_setting);
					leftMenuSettingsImg
							.setBackgroundResource(R.drawable.left_menu_settings_selected);
					leftMenuSettingsText.setTextColor(getResources().getColor(
							R.color.green_setting));
					setUpTextViewVisible();
				}
			}
		});
		upTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
			}
		});
	}

	/**
	 * Shows the clickable overlay that closes the left menu when tapped.
	 */
	private void setUpTextViewVisible() {
		upTextView.setVisibility(View.VISIBLE);
		upTextView.setClickable(true);
	}

	/**
	 * Only visibility is reset, and the clickable flag set by setUpTextViewVisible stays. A GONE
	 * view receives no touches, so the flag has no effect meanwhile.
	 */
	private void setUpTextViewInvisible() {
		upTextView.setVisibility(View.GONE);
	}

	/**
	 * Zips data off the UI thread behind a progress dialog, then starts the HTTP service and shows
	 * a non-cancelable dialog whose only button stops it. The cancel flag is set by the progress
	 * dialog's cancel callback and read in onPostExecute, both on the UI thread. Cancelling
	 * therefore does not stop the zipping and only skips starting the service.
	 */
	class ZipPackTask extends AsyncTask<Void, Void, Void> {
		MySettingsProgressDialog myProgressDialog;
		boolean cancel = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MySettingsProgressDialog
					.createDialog(SettingsActivity.this);
			myProgressDialog.setMessage(R.string.data_compressing);
			myProgressDialog.show();
			myProgressDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel = true;
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This runs on a worker thread and checks neither cancel nor isCancelled, so
			// creatZipFile always runs to its end.
			mPutOutDataUnit.creatZipFile();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			if (!cancel) {
				mPutOutDataUnit.startHttpService();
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						SettingsActivity.this);
				// getWifiSSID already adds a leading space, so the title reads as the wifi label,
				// a space, then the network name.
				dialog.setTitle(getString(R.string.wifi) + getWifiSSID());
				dialog.setMessage(R.string.put_out_dataing);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mPutOutDataUnit.stopHttpService();
							}
						}).show();
			}
		}

	}

	/**
	 * On current Android versions, WifiInfo.getSSID returns a UTF-8 name wrapped in double quotes,
	 * so the title can show those quotes.
	 */
	private String getWifiSSID() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return " " + info.getSSID().toString();
	}

	/**
	 * Sets the given code as the locale of the app resources and restarts from the launch
	 * activity, after mApplication.clearActivityList. The locale is updated before the relaunch so
	 * that the activities started afterwards use it. FLAG_ACTIVITY_CLEAR_TOP finishes any
	 * activities above an existing instance of the launch activity.
	 */
	private void setLanguage(String language) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Configuration conf = getResources()
				.getConfiguration();
		conf.locale = new Locale(language);
		getResources().updateConfiguration(conf, dm);
		mApplication.clearActivityList();
		Intent i = getApplicationContext().getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	
	/**
	 * This runs before any view gets the touch. A touch outside both editors and both edit buttons
	 * closes the keyboard, moves focus to tariffRateText, hides both editors and rebuilds both
	 * labels from settingUnit. The edit buttons are excluded so that tapping one does not close
	 * the editor it is opening. The event always goes on to super, so the touched view still
	 * receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (isTouchOutOfView(costKwhEditText, ev)
				&& isTouchOutOfView(costKwhEditBtn, ev)
				&& isTouchOutOfView(co2KwhEditText, ev)
				&& isTouchOutOfView(co2KwhEditBtn, ev)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// When no view has focus, nothing happens, and the labels are refreshed only while
			// some view holds focus.
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Focus moves to the title text so that the editor loses it. The title must be
				// focusable in touch mode, or requestFocus has no effect while the screen is in
				// touch mode.
				if (costKwhEditText.isFocused()) {
					tariffRateText.setFocusable(true);
					tariffRateText.setFocusableInTouchMode(true);
					tariffRateText.requestFocus();
					tariffRateText.requestFocusFromTouch();
				}
				if (co2KwhEditText.isFocused()) {
					tariffRateText.setFocusable(true);
					tariffRateText.setFocusableInTouchMode(true);
					tariffRateText.requestFocus();
					tariffRateText.requestFocusFromTouch();
				}
				// Both editors are hidden and both labels shown, including the pair that was not
				// being edited.
				if (costKwhEditText.getVisibility() == View.VISIBLE) {
					costKwhEditText.setVisibility(View.GONE);
				}
				if (co2KwhEditText.getVisibility() == View.VISIBLE) {
					co2KwhEditText.setVisibility(View.GONE);
				}
				costKwhTextView.setVisibility(View.VISIBLE);
				co2KwhTextView.setVisibility(View.VISIBLE);
				
				// The labels are rebuilt from settingUnit, not from the onCreate fields. For
				// example, "$" with "0,25" gives "$0,25/kWh", and 0.5f gives "0.5 kg.CO2/kWh". The
				// carbon label here uses a literal " kg" where init uses R.string.kilogram.
				costKwhTextView.setText(settingUnit.getCurrencyValue()+settingUnit.getTariffRateString()+"/kWh");
				co2KwhTextView.setText(String.valueOf(settingUnit.getCarbonRatio())+" kg.CO2/kWh");
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Edges count as inside. Example: a view at (100, 400) in the window, sized 200x50, holds x 100..300
	 * and y 400..450, so a touch at (150, 420) returns false and (150, 460) returns true.
	 */
	private boolean isTouchOutOfView(View view, MotionEvent event) {
		// getLocationInWindow gives window coordinates, and the event reaching an activity's
		// dispatchTouchEvent is also relative to the window, so both sides are compared in the
		// same space.
		int[] location = new int[2];
		view.getLocationInWindow(location);
		if (event.getX() < location[0]
				|| event.getX() > location[0] + view.getWidth()
				|| event.getY() < location[1]
				|| event.getY() > location[1] + view.getHeight()) {
			return true;
		} else {
			return false;
		}
	}
	
	
}
