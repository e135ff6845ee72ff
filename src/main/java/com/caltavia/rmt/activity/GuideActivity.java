/*
 * Runs a six-page swipeable introduction with a row of page dots below it. onCreate inflates the
 * pages into guideViewList and sizes the dot array to match. It then binds the views, builds the
 * dots, and only then attaches the adapter and the page listener. GuideAdapter serves the pages
 * from that list. GuidePageChangeListener moves the highlight between dots. The get-started button
 * opens AddDeviceActivity or DeviceListActivity, depending on AppStartUnit, and closes this
 * screen.
 */
package com.caltavia.rmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.AppStartUnit;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
	private ViewPager mGuideView;
	private List<View> guideViewList;
	private GuideAdapter mGuideAdapter;
	public Button mGetStartedButton;
	private AppStartUnit mAppStartUnit;
	private ImageView[] pageImageViews;
	private ViewGroup guidePagelayout;

	public static final String PAGE = "page_num";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);

		guideViewList = new ArrayList<View>();
		// Pages are inflated without a parent. They are attached to the pager later, in
		// instantiateItem.
		View guide1 = getLayoutInflater().inflate(R.layout.guide_layout1, null);
		View guide2 = getLayoutInflater().inflate(R.layout.guide_layout2, null);
		View guide3 = getLayoutInflater().inflate(R.layout.guide_layout3, null);
		View guide4 = getLayoutInflater().inflate(R.layout.guide_layout4, null);
		View guide5 = getLayoutInflater().inflate(R.layout.guide_layout5, null);
		View guide6 = getLayoutInflater().inflate(R.layout.guide_layout6, null);
		guideViewList.add(guide1);
		guideViewList.add(guide2);
		guideViewList.add(guide3);
		guideViewList.add(guide4);
		guideViewList.add(guide5);
		guideViewList.add(guide6);
		
		// Must follow the adds above: the array length is taken from the list, which gives six
		// dots, one per page.
		pageImageViews = new ImageView[guideViewList.size()];
		
		// initPageLayout needs guidePagelayout, which findView sets. The page listener is attached
		// only after the dots exist, because it indexes pageImageViews.
		findView();
		setListener();
		initPageLayout();

		mGuideAdapter = new GuideAdapter();
		mGuideView.setAdapter(mGuideAdapter);
		mGuideView.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private void findView() {
		mGuideView = (ViewPager) findViewById(R.id.guide_image);
		guidePagelayout = (ViewGroup) findViewById(R.id.guide_page_layout);
		mGetStartedButton = (Button) findViewById(R.id.get_started);
	}

	private void setListener() {
		mGetStartedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAppStartUnit = new AppStartUnit(GuideActivity.this);
				Intent intent = new Intent();
				// When loadFirst() returns true, putLoadFirst() is called before routing to
				// AddDeviceActivity; otherwise the user goes to DeviceListActivity.
				if(mAppStartUnit.loadFirst()){
					mAppStartUnit.putLoadFirst();
					intent.setClass(GuideActivity.this, AddDeviceActivity.class);
				}else{
					intent.setClass(GuideActivity.this, DeviceListActivity.class);
				}
				startActivity(intent);
				// Finishing removes the guide from the back stack, so pressing Back on the next
				// screen does not return here.
				finish();
			}
		});
	}
	
	/**
	 * Builds one 20×20 dot per page, sized in pixels. Dot 0 starts highlighted to match the
	 * pager's first page.
	 */
	private void initPageLayout(){
		for(int i = 0; i < pageImageViews.length; i++){
			ImageView imageView;
			imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
			imageView.setLayoutParams(layoutParams);
			pageImageViews[i] = imageView;
			if(i == 0){
				pageImageViews[i].setBackgroundResource(R.drawable.point_selected);
			}else{
				pageImageViews[i].setBackgroundResource(R.drawable.point_unselected);
			}
			guidePagelayout.addView(pageImageViews[i]);
		}
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guideViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough to match a view to its key.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(guideViewList.get(position));
		}

		/**
		 * The page views are taken from guideViewList and never recreated. Adding one here and
		 * removing it in destroyItem by the same position reuses the same view object each time.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(guideViewList.get(position));
			return guideViewList.get(position);
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int page) {
			// Highlights the dot at the selected index and unhighlights every other one. For
			// example, selecting page 2 highlights dot 2 and clears dots 0, 1, 3, 4 and 5.
			for(int i = 0; i < pageImageViews.length; i++){
				pageImageViews[page].setBackgroundResource(R.drawable.point_selected);
				if(page != i){
					pageImageViews[i].setBackgroundResource(R.drawable.point_unselected);
				}
			}
		}
	}
}
