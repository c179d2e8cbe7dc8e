/*
 * Lets the user type a keyword and pick a gender filter and a marital-status filter, then opens
 * SocialMainShowActivity with them as extras. Each filter group acts like a radio group: a click
 * stores a code string in sextext or emstatus. The matching init method then hides every check
 * image and shows the one for that code. The keyboard search action and the search button build
 * the same intent with type 6. The filters, keyword and last scroll offset survive recreation
 * through the saved-state bundle.
 */
package com.norrorix.mv.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

/***
 * 搜索用户的界面
 */
public class SearchUserActivity extends Activity implements View.OnClickListener {
	/**
	 * Gender code: empty means all, "1" shows male_image and "2" shows female_image.
	 */
	private String sextext = "";// 性别
	/**
	 * Marital code: empty means all; "4", "2" and "1" select the singlefriend, single and married
	 * rows.
	 */
	private String emstatus = "";// 婚姻状态

	private RelativeLayout back_view;
	private EditText search_edit;
	private LinearLayout search_view;
	private RelativeLayout male_view, female_view, sexall_view;
	private ImageView male_image, female_image, sexall_image;
	private RelativeLayout singlefriend_view, single_view, married_view,
			emstatusall_view;
	private ImageView singlefriend_image, single_image, married_image,
			emstatusall_image;
	private String search_word = "";// 搜索的关键字
	private ScrollView scrollView;
	/**
	 * Last vertical scroll offset seen during a touch move, saved so a recreated activity can
	 * scroll back to it.
	 */
	private int scrollTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchuser);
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

    private void initUI() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		search_edit = (EditText) findViewById(R.id.search_edit);
		// Makes the keyboard offer a search action, which the editor listener treats as submit.
		search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search_view = (LinearLayout) findViewById(R.id.search_view);
		male_view = (RelativeLayout) findViewById(R.id.male_view);
		female_view = (RelativeLayout) findViewById(R.id.female_view);
		sexall_view = (RelativeLayout) findViewById(R.id.sexall_view);
		singlefriend_view = (RelativeLayout) findViewById(R.id.singlefriend_view);
		single_view = (RelativeLayout) findViewById(R.id.single_view);
		married_view = (RelativeLayout) findViewById(R.id.married_view);
		emstatusall_view = (RelativeLayout) findViewById(R.id.emstatusall_view);

		male_image = (ImageView) findViewById(R.id.male_image);
		female_image = (ImageView) findViewById(R.id.female_image);
		sexall_image = (ImageView) findViewById(R.id.sexall_image);
		singlefriend_image = (ImageView) findViewById(R.id.singlefriend_image);
		single_image = (ImageView) findViewById(R.id.single_image);
		married_image = (ImageView) findViewById(R.id.married_image);
		emstatusall_image = (ImageView) findViewById(R.id.emstatusall_image);
		//刷新性别和婚姻状态
		initSexData();
		initEmstatus();
	}

	/**
	 * Hides all three check images, then shows one. Null or empty shows the all image, "1" shows
	 * male and "2" shows female; any other value leaves all hidden.
	 */
	private void initSexData() {
		male_image.setVisibility(View.GONE);
		female_image.setVisibility(View.GONE);
		sexall_image.setVisibility(View.GONE);
		if (sextext == null || sextext.length() == 0) {
			sexall_image.setVisibility(View.VISIBLE);
		} else if (sextext.equals("1")) {
			male_image.setVisibility(View.VISIBLE);
		} else if (sextext.equals("2")) {
			female_image.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same pattern for marital status: null or empty shows the all image, "4", "2" and "1" show
	 * their rows, and other values show none.
	 */
	private void initEmstatus() {
		singlefriend_image.setVisibility(View.GONE);
		single_image.setVisibility(View.GONE);
		married_image.setVisibility(View.GONE);
		emstatusall_image.setVisibility(View.GONE);

		if (emstatus == null || emstatus.length() == 0) {
			emstatusall_image.setVisibility(View.VISIBLE);
		} else if (emstatus.equals("4")) {
			singlefriend_image.setVisibility(View.VISIBLE);
		} else if (emstatus.equals("2")) {
			single_image.setVisibility(View.VISIBLE);
		} else if (emstatus.equals("1")) {
			married_image.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("sextext", sextext);
		outState.putString("emstatus", emstatus);
		outState.putString("search_word", search_word);
		outState.putInt("scrollTop", scrollTop);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sextext = savedInstanceState.getString("sextext");
		emstatus = savedInstanceState.getString("emstatus");
		search_word = savedInstanceState.getString("search_word");
		search_edit.setText(search_word);
		// 设置scrollview滑动的位置
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, savedInstanceState.getInt("scrollTop"));
			}
		}, 200);

		initSexData();
		initEmstatus();
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		search_view.setOnClickListener(this);
		// Returning false lets the ScrollView still handle the touch; only ACTION_MOVE updates
		// scrollTop.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					scrollTop = v.getScrollY();// 记录触屏滑动的距离
					break;
				}
				return false;
			}
		});

		male_view.setOnClickListener(this);
		female_view.setOnClickListener(this);
		sexall_view.setOnClickListener(this);
		singlefriend_view.setOnClickListener(this);
		single_view.setOnClickListener(this);
		married_view.setOnClickListener(this);
		emstatusall_view.setOnClickListener(this);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// IME_NULL covers the Enter key of a hardware keyboard; returning true consumes
				// the action, so the editor does nothing else with it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH|| actionId == EditorInfo.IME_NULL) {
					// 在这里写搜索的操作，一般写一个跳转到搜素结果界面
					search_word = search_edit.getText().toString();
					Intent onsearchIntent = new Intent();
					onsearchIntent.putExtra("male", sextext);
					// These extras and keys match the search_view branch of onClick.
					onsearchIntent.putExtra("type", 6);
					onsearchIntent.putExtra("curActivityName", search_word);
					onsearchIntent.putExtra("emstatus", emstatus);
					onsearchIntent.setClass(SearchUserActivity.this,SocialMainShowActivity.class);
					startActivity(onsearchIntent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back and search clicks are guarded against quick repeats; filter rows are not guarded
		// and only update local state and the check images.
		Intent onclickIntent = new Intent();
		switch (v.getId()) {
		case R.id.back_view:// 返回键
			if (!Util.isFastDoubleClick()) {
				// 按系统的返回一样
				onBackPressed();
			}
			break;
		case R.id.search_view:// 搜索图片
			if (!Util.isFastDoubleClick()) {
				search_word = search_edit.getText().toString();
				onclickIntent.setClass(this, SocialMainShowActivity.class);
				onclickIntent.putExtra("male", sextext);
				onclickIntent.putExtra("type", 6);
				onclickIntent.putExtra("curActivityName", search_word);
				onclickIntent.putExtra("emstatus", emstatus);
				startActivity(onclickIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.male_view:
		case R.id.female_view:
		case R.id.sexall_view:
			// Example: tapping female_view sets "2", and sexall_view, matching neither test, sets
			// empty, meaning no gender filter.
			sextext = v.getId() == R.id.male_view ? "1" : v.getId() == R.id.female_view ? "2" : "";
			initSexData();// 刷新性别的选中状态
			break;
		case R.id.singlefriend_view:
		case R.id.single_view:
		case R.id.married_view:
		case R.id.emstatusall_view:
			// Chained test: singlefriend gives "4", single gives "2", married gives "1", and
			// emstatusall falls through to empty, meaning no filter.
			emstatus = v.getId() == R.id.singlefriend_view ? "4" : v.getId() == R.id.single_view ? "2": v.getId() == R.id.married_view ? "1" : "";
			initEmstatus();// 刷新婚姻状态的选中状态
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
