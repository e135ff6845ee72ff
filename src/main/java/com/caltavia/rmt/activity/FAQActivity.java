/*
 * Shows a FAQ screen of seven entries that open and close like an accordion. onCreate sets up the
 * inherited title bar, then findView binds every entry's views, then setListener attaches one
 * click handler per entry. Each handler flips its own entry between open and closed and then
 * closes the other six, so at most one answer is shown at a time. Whether an entry is open is
 * never stored in a field: the answer view's visibility is the only record of it. Entries 3 to 7
 * also scroll the page so the tapped row's top is used as the scroll offset.
 */
package com.caltavia.rmt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltavia.rmt.R;

public class FAQActivity extends TitleActivity{

	/**
	 * The views with the same number across these four groups make up one entry: the row that
	 * takes taps, its question text, its arrow icon and its answer text.
	 */
	private TextView faq1Title, faq2Title, faq3Title, faq4Title, faq5Title, faq6Title,
						faq7Title;
	private TextView faq1Answer, faq2Answer, faq3Answer, faq4Answer, faq5Answer, faq6Answer,
						faq7Answer;
	private ImageView faq1Arrow, faq2Arrow, faq3Arrow, faq4Arrow, faq5Arrow,
						faq6Arrow, faq7Arrow;
	private LinearLayout faq1Layout, faq2Layout, faq3Layout, faq4Layout,
						faq5Layout, faq6Layout, faq7Layout;
	/**
	 * Scrolled by the handlers of entries 3 to 7 only; the handlers of entries 1 and 2 do not
	 * touch it.
	 */
	private ScrollView faqScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before findView, because findViewById only finds views in the inflated layout
		// and would otherwise return null.
		setContentView(R.layout.faq_layout);

		setTitle(R.string.faqs);
		setTitleBackgroundColor(getResources().getColor(R.color.green_setting));
		setReturnButtonVisible();
		setLeftMenuButtonInvisible();
		setRightMenuButtonInvisible();

		// findView must come before setListener, which calls methods on faq1Layout and the other
		// fields and would throw a NullPointerException if they were still unset.
		findView();
		setListener();
	}

	private void findView(){
		faqScrollView = (ScrollView) findViewById(R.id.faq_scrollview);
		//1
		faq1Layout = (LinearLayout) findViewById(R.id.faq_1_layout);
		faq1Title = (TextView) findViewById(R.id.faq_1_title);
		faq1Arrow = (ImageView) findViewById(R.id.faq_1_arrow);
		faq1Answer = (TextView) findViewById(R.id.faq_1_answer);
		//2
		faq2Layout = (LinearLayout) findViewById(R.id.faq_2_layout);
		faq2Title = (TextView) findViewById(R.id.faq_2_title);
		faq2Arrow = (ImageView) findViewById(R.id.faq_2_arrow);
		faq2Answer = (TextView) findViewById(R.id.faq_2_answer);
		//3
		faq3Layout = (LinearLayout) findViewById(R.id.faq_3_layout);
		faq3Title = (TextView) findViewById(R.id.faq_3_title);
		faq3Arrow = (ImageView) findViewById(R.id.faq_3_arrow);
		faq3Answer = (TextView) findViewById(R.id.faq_3_answer);
		//4
		faq4Layout = (LinearLayout) findViewById(R.id.faq_4_layout);
		faq4Title = (TextView) findViewById(R.id.faq_4_title);
		faq4Arrow = (ImageView) findViewById(R.id.faq_4_arrow);
		faq4Answer = (TextView) findViewById(R.id.faq_4_answer);
		//5
		faq5Layout = (LinearLayout) findViewById(R.id.faq_5_layout);
		faq5Title = (TextView) findViewById(R.id.faq_5_title);
		faq5Arrow = (ImageView) findViewById(R.id.faq_5_arrow);
		faq5Answer = (TextView) findViewById(R.id.faq_5_answer);
		//6
		faq6Layout = (LinearLayout) findViewById(R.id.faq_6_layout);
		faq6Title = (TextView) findViewById(R.id.faq_6_title);
		faq6Arrow = (ImageView) findViewById(R.id.faq_6_arrow);
		faq6Answer = (TextView) findViewById(R.id.faq_6_answer);
		//7
		faq7Layout = (LinearLayout) findViewById(R.id.faq_7_layout);
		faq7Title = (TextView) findViewById(R.id.faq_7_title);
		faq7Arrow = (ImageView) findViewById(R.id.faq_7_arrow);
		faq7Answer = (TextView) findViewById(R.id.faq_7_answer);
	}

	private void setListener() {
		// The listener sits on the whole row layout, so a tap anywhere on the row toggles the
		// entry, not only a tap on the title or arrow.
		faq1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles this entry. If the answer is VISIBLE it closes; if it is GONE it opens.
				if(faq1Answer.getVisibility() == View.VISIBLE){
					setAnswerViewInVisible(faq1Title, faq1Arrow, faq1Answer);
				}else{
					setAnswerViewVisible(faq1Title, faq1Arrow, faq1Answer);
				}
				// Closes every other entry and skips this one, so the toggle above is not undone.
				// For example, with entry 2 open, tapping entry 1 opens entry 1 and closes entry
				// 2. Closing an entry that is already closed just sets the same color, arrow and
				// visibility again.
				setAnswerViewInVisible(faq2Title, faq2Arrow, faq2Answer);
				setAnswerViewInVisible(faq3Title, faq3Arrow, faq3Answer);
				setAnswerViewInVisible(faq4Title, faq4Arrow, faq4Answer);
				setAnswerViewInVisible(faq5Title, faq5Arrow, faq5Answer);
				setAnswerViewInVisible(faq6Title, faq6Arrow, faq6Answer);
				setAnswerViewInVisible(faq7Title, faq7Arrow, faq7Answer);
			}
		});

		faq2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(faq2Answer.getVisibility() == View.VISIBLE){
					setAnswerViewInVisible(faq2Title, faq2Arrow, faq2Answer);
				}else{
					setAnswerViewVisible(faq2Title, faq2Arrow, faq2Answer);
				}
				setAnswerViewInVisible(faq1Title, faq1Arrow, faq1Answer);
				setAnswerViewInVisible(faq3Title, faq3Arrow, faq3Answer);
				setAnswerViewInVisible(faq4Title, faq4Arrow, faq4Answer);
				setAnswerViewInVisible(faq5Title, faq5Arrow, faq5Answer);
				setAnswerViewInVisible(faq6Title, faq6Arrow, faq6Answer);
				setAnswerViewInVisible(faq7Title, faq7Arrow, faq7Answer);
			}
		});

		faq3Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getTop() is the row's offset inside its parent. It is read before any answer
				// above collapses, so it is the row's position in the layout as it stood at the
				// moment of the tap.
				faqScrollView.smoothScrollTo(0, faq3Layout.getTop());
				if(faq3Answer.getVisibility() == View.VISIBLE){
					setAnswerViewInVisible(faq3Title, faq3Arrow, faq3Answer);
				}else{
					setAnswerViewVisible(faq3Title, faq3Arrow, faq3Answer);
				}
				setAnswerViewInVisible(faq1Title, faq1Arrow, faq1Answer);
				setAnswerViewInVisible(faq2Title, faq2Arrow, faq2Answer);
				setAnswerViewInVisible(faq4Title, faq4Arrow, faq4Answer);
				setAnswerViewInVisible(faq5Title, faq5Arrow, faq5Answer);
				setAnswerViewInVisible(faq6Title, faq6Arrow, faq6Answer);
				setAnswerViewInVisible(faq7Title, faq7Arrow, faq7Answer);
			}
		});

		faq4Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faqScrollView.smoothScrollTo(0, faq4Layout.getTop());
				if(faq4Answer.getVisibility() == View.VISIBLE){
					setAnswerViewInVisible(faq4Title, faq4Arrow, faq4Answer);
				}else{
					setAnswerViewVisible(faq4Title, faq4Arrow, faq4Answer);
				}
				setAnswerViewInVisible(faq1Title, faq1Arrow, faq1Answer);
				setAnswerViewInVisible(faq2Title, faq2Arrow, faq2Answer);
				setAnswerViewInVisible(faq3Title, faq3Arrow, faq3Answer);
				setAnswerViewInVisible(faq5Title, faq5Arrow, faq5Answer);
				setAnswerViewInVisible(faq6Title, faq6Arrow, faq6Answer);
				setAnswerViewInVisible(faq7Title, faq7Arrow, faq7Answer);
			}
		});

		faq5Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faqScrollView.smoothScrollTo(0, faq5Layout.getTop());
				if(faq5Answer.getVisibility() == View.VISIBLE){
					setAnswerViewInVisible(faq5Title, faq5Arrow, faq5Answer);
				}else{
					setAnswerViewVisible(faq5Title, faq5Arrow, faq5Answer);
				}
				setAnswerViewInVisible(faq1Title, faq1Arrow, faq1Answer);
				setAnswerViewInVisible(faq2Title, faq2Arrow, faq2Answer);
				setAnswerViewInVisible(faq3Title, faq3Arrow, faq3Answer);
				setAnswerViewInVisible(faq4Title, faq4Arrow, faq4Answer);
				setAnswerViewInVisible(faq6Title, faq6Arrow, faq6Answer);
				setAnswerViewInVisible(faq7Title, faq7Arrow, faq7Answer);
			}
		});

		faq6Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faqScrollView.smoothScrollTo(0, faq6Layout.getTop());
				if(faq6Answer.getVisibility() == View.VISIBLE){
					setAnswerViewInVisible(faq6Title, faq6Arrow, faq6Answer);
				}else{
					setAnswerViewVisible(faq6Title, faq6Arrow, faq6Answer);
				}
				setAnswerViewInVisible(faq1Title, faq1Arrow, faq1Answer);
				setAnswerViewInVisible(faq2Title, faq2Arrow, faq2Answer);
				setAnswerViewInVisible(faq3Title, faq3Arrow, faq3Answer);
				setAnswerViewInVisible(faq4Title, faq4Arrow, faq4Answer);
				setAnswerViewInVisible(faq5Title, faq5Arrow, faq5Answer);
				setAnswerViewInVisible(faq7Title, faq7Arrow, faq7Answer);
			}
		});

		faq7Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faqScrollView.smoothScrollTo(0, faq7Layout.getTop());
				if(faq7Answer.getVisibility() == View.VISIBLE){
					setAnswerViewInVisible(faq7Title, faq7Arrow, faq7Answer);
				}else{
					setAnswerViewVisible(faq7Title, faq7Arrow, faq7Answer);
				}
				setAnswerViewInVisible(faq1Title, faq1Arrow, faq1Answer);
				setAnswerViewInVisible(faq2Title, faq2Arrow, faq2Answer);
				setAnswerViewInVisible(faq3Title, faq3Arrow, faq3Answer);
				setAnswerViewInVisible(faq4Title, faq4Arrow, faq4Answer);
				setAnswerViewInVisible(faq5Title, faq5Arrow, faq5Answer);
				setAnswerViewInVisible(faq6Title, faq6Arrow, faq6Answer);
			}
		});
	}

	/**
	 * Gives an entry its open look: title in the setting green, up arrow, answer shown. Every
	 * handler calls this only for its own entry.
	 */
	private void setAnswerViewVisible(TextView title, ImageView arrow, TextView answer){
		title.setTextColor(getResources().getColor(R.color.green_setting));
		arrow.setBackgroundResource(R.drawable.settings_arrow_up);
		answer.setVisibility(View.VISIBLE);
	}

	/**
	 * Gives an entry its closed look: gray title, down arrow, and the answer set to GONE. GONE
	 * takes the answer out of the layout, so the rows below move up instead of leaving a blank
	 * gap.
	 */
	private void setAnswerViewInVisible(TextView title, ImageView arrow, TextView answer){
		title.setTextColor(getResources().getColor(R.color.text_gray_color));
		arrow.setBackgroundResource(R.drawable.settings_arrow_down);
		answer.setVisibility(View.GONE);
	}
}
