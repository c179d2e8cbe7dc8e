/*
 * Searches lyrics for a keyword and lets the user page through the matches and pick one. onCreate
 * reads the keyword from the launching intent, wires the views, and starts a search only on a
 * fresh start. A successful response rebuilds two index-aligned lists: `list` holds the raw lyric
 * text and `viewList` holds one LrcFragment per result. showViewPager then hands both to a
 * ViewPager adapter. The arrows, the page counter and the confirm button all work from the pager's
 * current item. Requests carry TAG so that onDestroy can cancel them.
 */
package com.norrorix.mv.store.a.lrc;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.fragment.lrc.LrcFragment;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LrcResultActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private RelativeLayout back_view;
	private ImageView left_image;
	private ImageView right_image;
	private TextView currentposition_text;
	private TextView size_text;

	private RelativeLayout loadhead_view;
	private RelativeLayout load_view;
	private AnimationDrawable animationDrawable;
	private ImageView reload_btn;
	private ViewPager viewPager;
	private Button next_buttonF;
	/**
	 * Raw lyric text for each result, at the same index as its fragment in viewList. The confirm
	 * button and the right-arrow bound both depend on the two lists having the same order and
	 * length.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Fragments served by MyAdapter. This list is cleared and refilled only when a response brings
	 * a non-empty datas array, so an empty search leaves the previous entries in place.
	 */
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
	
	private LinearLayout search_view;
	private EditText search_edit;
	private LinearLayout tip_view;
	private RelativeLayout top_view;
	/**
	 * Holds only the last fragment built in the parse loop; the pager reads its fragments from
	 * viewList.
	 */
	private LrcFragment lrcFragment;

	private String searchword = "";
	/**
	 * Because this is static, it is computed once when the class loads and shared by every
	 * instance. onDestroy cancels all requests that carry it.
	 */
	public static final String TAG = LrcResultActivity.class.getSimpleName()
			+ System.currentTimeMillis();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lrcresult);
		initUI();
		addEventListener();

		// On recreation from saved state no request is made. Since list and viewList start out
		// empty, no pager adapter is set in that case.
		if (savedInstanceState == null) {
			getData();
		}
	}

	/**
	 * Switches to the loading layout before posting the keyword: the header shows, the pager
	 * header, tip and confirm button hide, and the spinner runs. Called from onCreate, the reload
	 * button, the search view and the keyboard search action.
	 */
	private void getData() {
		loadhead_view.setVisibility(View.VISIBLE);
		top_view.setVisibility(View.GONE);
		tip_view.setVisibility(View.GONE);
		next_buttonF.setVisibility(View.GONE);
		load_view.setVisibility(View.VISIBLE);
		animationDrawable.start();
		reload_btn.setVisibility(View.GONE);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "9997");
		map.put("keywords", searchword);
		map.put("querynum", String.valueOf(20));
		OkHttpUtils.post()
				.url("http://api.example:8080/jmcomicv2/v20/appclient/generalmanage.json")// 地址
				.tag(TAG)
				.params(map)// 参数
				.build()// 构建
				.execute(new StringCallback() {
					@Override
					public void onAfter() {
						load_view.setVisibility(View.GONE);
						animationDrawable.stop();
					}

					@Override
					public void onError(Call call, Exception e) {
						if (LrcResultActivity.this != null
								&& !LrcResultActivity.this.isFinishing()) {
							Util.toastMessage(LrcResultActivity.this, R.string.jm_net_is_not_connect_str);
							// Only the reload button comes back here; loadhead_view stays visible
							// and the pager views stay hidden until a later search succeeds.
							reload_btn.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onResponse(String response) {
						try {
							if (LrcResultActivity.this != null
									&& !LrcResultActivity.this.isFinishing()) {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								// A code of 0 is treated as a refusal and its msg is shown; any
								// other code is read as success and datas is parsed.
								if (code == 0) {
									Util.toastMessage(LrcResultActivity.this,
											jsonObject.getString("msg"));
								} else {
									JSONArray jsonArray = jsonObject
											.getJSONArray("datas");
									if (jsonArray.length() != 0) {
										// Both lists are cleared together before refilling so they
										// stay the same length. For example, 3 entries give pages
										// 0 to 2 and the size text "共3条".
										viewList.clear();
										list.clear();
										for (int i = 0; i < jsonArray.length(); i++) {
											String lrccontent = jsonArray.getJSONObject(i)
													.getString("lrccontent");
											lrcFragment = new LrcFragment();
											Bundle bundle = new Bundle();
											bundle.putString("lrccontent", lrccontent);
											lrcFragment.setArguments(bundle);
											viewList.add(lrcFragment);
											list.add(lrccontent);
										}
										showViewPager();
									} else {
										// With an empty result only a toast appears, and the views
										// hidden by getData stay hidden.
										Util.toastMessage(LrcResultActivity.this,"暂未查询到此歌词");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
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
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	private void initUI() {
		// initUI calls trim() on this value, so the launcher is expected to supply the
		// "searchword" extra.
		searchword = getIntent().getStringExtra("searchword");
		back_view = (RelativeLayout) this.findViewById(R.id.back_view);
		loadhead_view = (RelativeLayout) this.findViewById(R.id.loadhead_view);
		load_view = (RelativeLayout) this.findViewById(R.id.load_view);
		animationDrawable = (AnimationDrawable) ((ImageView) this
				.findViewById(R.id.loadImage)).getDrawable();
		reload_btn = (ImageView) this.findViewById(R.id.reload_btn);

		search_edit = (EditText) this.findViewById(R.id.search_edit);
		search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search_edit.setText(searchword);
		// Places the cursor at the trimmed length; for example, "love " (5 chars) puts it at 4.
		search_edit.setSelection(searchword.trim().length());
		search_edit.setHint(R.string.jm_enter_songname_str);
		search_view = (LinearLayout) this.findViewById(R.id.search_view);
		top_view = (RelativeLayout)this.findViewById(R.id.top_view);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		left_image = (ImageView) findViewById(R.id.left_image);
		right_image = (ImageView) findViewById(R.id.right_image);

		tip_view = (LinearLayout) findViewById(R.id.tip_view);
		currentposition_text = (TextView) findViewById(R.id.currentposition_text);
		size_text = (TextView) findViewById(R.id.size_text);
	}

	private void showViewPager() {
		loadhead_view.setVisibility(View.GONE);
		top_view.setVisibility(View.VISIBLE);
		tip_view.setVisibility(View.VISIBLE);
		next_buttonF.setVisibility(View.VISIBLE);
		// A new adapter is built on every successful search. Together with getItemId, this makes
		// the pager show the fragments of the current result set.
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		// The counter is 1-based; onPageSelected keeps it at index + 1.
		currentposition_text.setText("1");
		size_text.setText("共" + list.size() + "条");
	}

	/**
	 * *
	 * 
	 * 
	 * @Description：点击事件监听
	 */
	private void addEventListener() {
		back_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		search_view.setOnClickListener(this);
		next_buttonF.setOnClickListener(this);
		left_image.setOnClickListener(this);
		right_image.setOnClickListener(this);
		// Page changes reach onPageSelected, which keeps the counter text current.
		viewPager.setOnPageChangeListener(this);
		/* 软键盘搜索键监听 */
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL is also accepted, so a plain enter key searches too. Unlike the
				// search_view click, this path sends an empty keyword without a check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					searchword = search_edit.getText().toString().trim();
					getData();
					return true;
				}
				return false;
			}
		});
	}

	/* VIEWPAGER */

	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return viewList.get(position);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter finds its fragments by item id. Using the identity hash of each
			// fragment object gives a new result set new ids, so the new fragments are attached
			// instead of the ones kept from an earlier search.
			return System.identityHashCode(viewList.get(position));
		}
	}

	public void onPageScrollStateChanged(int position) {
		
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/* onSelect */
	public void onPageSelected(int index) {
		// The index is 0-based, so the first page shows "1".
		currentposition_text.setText(String.valueOf(index + 1));
	}

	/* 点击事件监听 */
	@Override
	public void onClick(View v) {
		/* 快速点击 */
		if (Util.isFastDoubleClick()) {
			// Rapid repeat clicks are dropped before any action runs.
			return;
		}
		// The soft keyboard is hidden for every accepted click, before the switch dispatches it.
		CommonHelper.getIntance().hideSoftInputView(this);
		switch (v.getId()) {

		case R.id.back_view:
			onBackPressed();
			break;

		case R.id.reload_btn:
			/* 获取数据 */
			getData();
			break;

		case R.id.search_view:
			/* 获取数据 */
			searchword = search_edit.getText().toString().trim();
			// Empty or whitespace-only input shows the hint as a toast instead of searching.
			if (searchword.length() != 0) {
				getData();
			} else {
				Util.toastMessage(LrcResultActivity.this, R.string.jm_enter_songname_str);
			}
			break;

		case R.id.next_buttonF:
			// The lyric at the pager's current item is handed over only if that instance exists;
			// the screen closes either way.
			if (AddLrcActivity.getIntance() != null) {
				AddLrcActivity.getIntance().setLrc(
						list.get(viewPager.getCurrentItem()).toString());
			}
			onBackPressed();
			break;

		case R.id.left_image:
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			} else {
				Util.toastMessage(LrcResultActivity.this,"已经是第一页");
			}
			break;

		case R.id.right_image:
			// The last index is list.size() - 1; with 3 results the arrow stops at index 2.
			if (viewPager.getCurrentItem() != list.size() - 1) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			} else {
				Util.toastMessage(LrcResultActivity.this, "已经是最后一页");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Finishes with a slide-out transition; the back_view click also goes through here.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
