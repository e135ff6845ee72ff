/*
 * Supplies a shared title bar for screens. onCreate inflates the title layout, and the overridden
 * setContentView places each subclass's layout inside the ViewFlipper body instead of replacing
 * the window. Subclasses must call super.onCreate before setContentView or any title setter,
 * because the views are looked up only there. The return button and the system back key both go
 * through back(), which finishes the screen with a roll-down animation.
 */
package com.caltavia.rmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.view.OnSingleClickListener;

public class TitleActivity extends BaseActivity {
	
	private ViewFlipper mBody;
	private RelativeLayout mTitleLayout;
	private TextView mTitle;
	private Button mReturnButton, mGroupEditReturnBtn;
	private Button mLeftMenuButton;
	private Button mRightMenuButton;
	private Button mSaveButton;
	private Button mApConfigButton;
	private TextView mTemText;
	private Button mRefreshButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls the Activity version directly, because the override below only inflates into
		// mBody, which does not exist until this layout is set.
		super.setContentView(R.layout.title_layout);
		findView();
		setListener();
	}
	
	/**
	 * Attaches the inflated layout as a child of the body, so the title bar stays above every
	 * subclass layout.
	 */
	public void setContentView(int layoutResID) {
		getLayoutInflater().inflate(layoutResID, mBody, true);
	}
	
	private void findView() {
		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		mBody        = (ViewFlipper)findViewById(R.id.body);
		mReturnButton=(Button)findViewById(R.id.btn_return);
		mGroupEditReturnBtn = (Button)findViewById(R.id.btn_group_edit_return);
		mLeftMenuButton = (Button)findViewById(R.id.btn_left_menu);
		mRightMenuButton = (Button)findViewById(R.id.btn_right_menu);
		mSaveButton =(Button) findViewById(R.id.btn_save);
		mApConfigButton = (Button)findViewById(R.id.btn_ap_config);
		mRefreshButton = (Button)findViewById(R.id.btn_refresh);
		mTemText       = (TextView)findViewById(R.id.tem);
		mTitle         = (TextView)findViewById(R.id.title);
	}


	/**
	 * Shows the float's plain string form, so 23.5f displays as "23.5" with no unit.
	 */
	public void setTitleTem(float temUnit){
		mTemText.setVisibility(View.VISIBLE);
		mTemText.setText(String.valueOf(temUnit));
	}
	public void setTitleColor(int color){
		mTitle.setTextColor(color);
	}
	/**
	 * Writes to the custom title TextView and not the window title that Activity.setTitle would
	 * change.
	 */
	public void setTitle(int id) {
		mTitle.setText(id);
	}
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	public void setTitleBackgroundColor(int color) {
		mTitleLayout.setBackgroundColor(color);
	}
	/**
	 * getHeight is 0 until the layout pass has run, so this is only meaningful after the title bar
	 * has been measured.
	 */
	public void saveTitleHeight(){
		Settings.TITLE_HEIGHT = mTitleLayout.getHeight();
	}
	public void setReturnButtonVisible() {
		mReturnButton.setVisibility(View.VISIBLE);
	}
	public void setGroupEditReturnBtnVisible() {
		mGroupEditReturnBtn.setVisibility(View.VISIBLE);
	}
	public void setSaveButtonVisible() {
		mSaveButton.setVisibility(View.VISIBLE);
	}
	public void setApConfigButtonVisible() {
		mApConfigButton.setVisibility(View.VISIBLE);
	}
	public void setRefreshButtonVisible() {
		mRefreshButton.setVisibility(View.VISIBLE);
	}
	public void setApConfigButtonOnclick(android.view.View.OnClickListener onClickListener) {
		mApConfigButton.setOnClickListener(onClickListener);
	}
	public void setRefreshButtonOnclick(android.view.View.OnClickListener onClickListener) {
		mRefreshButton.setOnClickListener(onClickListener);
	}
	public void setLeftMenuButtonOnclick(android.view.View.OnClickListener onClickListener){
		mLeftMenuButton.setOnClickListener(onClickListener);
	}
	public void setRightMenuButtonOnclick(android.view.View.OnClickListener onClickListener){
		mRightMenuButton.setOnClickListener(onClickListener);
	}
	/**
	 * Uses GONE, so the hidden button also gives up its space in the title layout.
	 */
	public void setLeftMenuButtonInvisible(){
		mLeftMenuButton.setVisibility(View.GONE);
	}
	public void setLeftMenuButtonVisible(){
		mLeftMenuButton.setVisibility(View.VISIBLE);
	}
	public void setRightMenuButtonInvisible(){
		mRightMenuButton.setVisibility(View.GONE);
	}
	public void setRightMenuButtonVisible() {
		mRightMenuButton.setVisibility(View.VISIBLE);
	}

	public void setGroupEditReturnBtnInVisible(){
		mGroupEditReturnBtn.setVisibility(View.GONE);
	}
	private void setListener() {
		// The return button shares the same back() path as the system back key.
		mReturnButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				back();
			}
		});
	}
	public void setGroupEditReturnBtnListener(android.view.View.OnClickListener onClickListener){
		mGroupEditReturnBtn.setOnClickListener(onClickListener);
	}
	public void setSaveButtonListener(android.view.View.OnClickListener onClickListener){
		mSaveButton.setOnClickListener(onClickListener);
	}
	/**
	 * A later call to setSaveButtonListener makes the button clickable again, because
	 * setOnClickListener sets it clickable.
	 */
	public void setSaveButtonUnClickable(){
		mSaveButton.setClickable(false);
	}
	public void setSaveButtonClickable(){
		mSaveButton.setClickable(true);
	}
	
	@Override
	public void back() {
		finish();
		// Enter animation 0 leaves the screen underneath still, while this screen leaves with the
		// roll_down animation.
		overridePendingTransition(0, R.anim.roll_down);
	}
	
	@Override
	public void onBackPressed() {
		// Sends the hardware back key through back(), so it also gets the roll-down exit
		// animation.
		back();
	}
}
