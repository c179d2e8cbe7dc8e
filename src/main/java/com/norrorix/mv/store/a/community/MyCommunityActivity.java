/*
 * Hosts two pages of the same fragment type in a ViewPager, the second given a type argument of 1,
 * with two tab labels and an underline that slides under the selected tab. The underline is half
 * the screen wide and is moved by TranslateAnimation objects with fill-after, so its layout
 * position stays at the first tab and only the drawn offset changes. The intent's type picks the
 * starting page and highlights its label; afterwards tab taps and swipes both pass through
 * onPageSelected, which recolors the labels and animates the underline.
 */
package com.norrorix.mv.store.a.community;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.fragment.community.ArticleAndReplyFragment;
import com.norrorix.mv.store.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyCommunityActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
	private RelativeLayout back_view;
	private TextView title_text;

	private TextView subjectTextView, replyTextView;
	private View underlineView;
	/**
	 * one is the width of a single tab in pixels; type is the intent value choosing the first
	 * page.
	 */
	private int one, type;
	private DisplayMetrics display;

	private TranslateAnimation animation;
	private ViewPager viewPager;
	
	private  ArticleAndReplyFragment subjectFragment,replayFragment;

	private final int TABSIZE = 2;
	int m_width = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycommunity);
		initUI();
		addEventListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override  
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
	}

	private void initUI() {
		type = getIntent().getIntExtra("type", 0);
		display = getResources().getDisplayMetrics();
		m_width = display.widthPixels;
		// Each tab gets an equal share, e.g. 1080 pixels wide gives 540.
		one = m_width /TABSIZE;

		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);		
		title_text.setText(R.string.jm_mysubject_str);
		subjectTextView = (TextView) findViewById(R.id.mysubjectTextView);
		replyTextView = (TextView) findViewById(R.id.myreplyTextView);
		underlineView = (View) findViewById(R.id.underlineView);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		addFragment();
		
		// Type 1 opens the first page; any other value, including the default 0, opens the second.
		if(type == 1){
			setUnderlinePosition();
			subjectTextView.setTextColor(getResources().getColor(R.color.barheadbg));
			viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
			viewPager.setCurrentItem(0);
		}else{
			setUnderlinePosition();
			replyTextView.setTextColor(getResources().getColor(R.color.barheadbg));
			viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
			viewPager.setCurrentItem(1);
		}
	}

	private void addEventListener() {
		subjectTextView.setOnClickListener(new TabTextOnclickImpl(0));
		replyTextView.setOnClickListener(new TabTextOnclickImpl(1));
		back_view.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
	}
	
	private void addFragment() {
		subjectFragment = new ArticleAndReplyFragment();
		// Both pages use the same fragment class, so only the argument tells the second page
		// apart; the first gets no arguments.
		replayFragment = new ArticleAndReplyFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 1);
		replayFragment.setArguments(bundle);
		viewList.add(subjectFragment);
		viewList.add(replayFragment);
	}

	private void setUnderlinePosition() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) underlineView.getLayoutParams();
		lp.width = one;
		underlineView.setLayoutParams(lp);
		// Only type 2 starts the underline under the second tab, drawn there at once by a
		// zero-length animation with fill-after.
		if(type == 2){
			animation = new TranslateAnimation(0, one, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(0);
			underlineView.startAnimation(animation);
		}
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageSelected(int index) {
		switch (index) {
		case 0:
			// Animations run relative to the layout position, so 0 always means the first tab and
			// one the second, whichever tab the underline was on.
			animation = new TranslateAnimation(one, 0, 0, 0);
			subjectTextView.setTextColor(getResources().getColor(R.color.barheadbg));
			replyTextView.setTextColor(Color.BLACK);
			break;

		case 1:
			animation = new TranslateAnimation(0, one, 0, 0);
			replyTextView.setTextColor(getResources().getColor(R.color.barheadbg));
			subjectTextView.setTextColor(Color.BLACK);
			break;
		}
		animation.setFillAfter(true);
		// Fill-after keeps the underline at the end point once the 130 ms slide finishes.
		animation.setDuration(130L);
		underlineView.startAnimation(animation);
	}


	private class TabTextOnclickImpl implements View.OnClickListener{	
		private int index;

		public TabTextOnclickImpl(int index) {
			this.index = index;
		}

		public void onClick(View v) {
			// Changing the page fires onPageSelected, which handles the colors and the underline.
			viewPager.setCurrentItem(index);			
		}		
	}

	public void onClick(View v) {
		if(!Util.isFastDoubleClick()){
			switch(v.getId()){
			case R.id.back_view:
				onBackPressed();
				break;
			}
		}
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Serves the fragments from viewList in order; adding a page there also needs its tab label
	 * and another TABSIZE value for the widths.
	 */
	public class MyAdapter extends FragmentPagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			return viewList.get(position);
		}

		public int getCount() {
			return viewList.size();
		}	
	}
}
