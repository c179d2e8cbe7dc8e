/*
 * Screen where the user adds or edits the lyrics of one song, found by the chapter id passed in
 * the intent. On a fresh start it makes two chained OkHttp requests: first for a root URL, then
 * for the song's .lrc file under it, and the result fills a scrollable editor. If there are no
 * lyrics, a hint is shown instead that pastes from the clipboard. The user can search for lyrics
 * in the app or on Baidu, clear them, or submit them via AddLrcThread, which calls back through
 * AddLrcCustomFilter. Adjusting timing goes through CheckLrcEditThread and LrcEditCustomFilter;
 * mComic.lrceditstatus decides whether adjusting is allowed and which success toast appears.
 */
package com.norrorix.mv.store.a.lrc;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.WebUrlActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.myui.NormalDialogTo;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddLrcThread;
import com.norrorix.mv.store.utils.commom.CheckLrcEditThread;
import com.norrorix.mv.store.utils.customfilter.AddLrcCustomFilter;
import com.norrorix.mv.store.utils.customfilter.LrcEditCustomFilter;
import com.norrorix.mv.store.utils.display.CheckLocalVersionThread;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.FileNotFoundException;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加歌词
 *
 */
public class AddLrcActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, AddLrcCustomFilter, LrcEditCustomFilter {

	/**
	 * Static handle to the most recently created instance, set in initUI, so other screens can
	 * reach this one (for example to call setLrc).
	 */
	public static AddLrcActivity mIntance;
	/**
	 * Request tag shared by both HTTP calls; being static, it is fixed once when the class loads,
	 * so every instance uses the same value.
	 */
	private static final String TAG = AddLrcActivity.class.getSimpleName()
			+ System.currentTimeMillis();
	private RelativeLayout mBack_View, mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	private LinearLayout mSearch_View, mSearchContent_View, mOperate_View,
			mHelp_View, mAdjust_View, mClear_View, mBottom_View;
	private EditText mSearchContent_Edit, mLrc_Edit;
	private Button mNative_Btn, mBaidu_Btn;
	private TextView mHint_Text;
	private ScrollView mScrollView;
	private ImageView mReload_Btn;
	/**
	 * Replaced in getIntentData by the database lookup and on restore by the saved copy;
	 * songfilename and lrceditstatus are the fields this screen reads.
	 */
	private Comic mComic = new Comic();
	private int mChapterId;
	private String mSearchWord = "";
	/**
	 * Last vertical scroll position of mScrollView, recorded during touch moves and saved so the
	 * same spot can be scrolled back to after recreation.
	 */
	private int mScrollTop;

	public static AddLrcActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addlrc);
		getIntentData();
		initUI();
		addEventListener();
		// Fetches only on a fresh start, because a restored instance gets its text from the saved
		// state instead. A song with an empty file name is skipped, since the .lrc URL is built
		// from that name.
		if (savedInstanceState == null && mComic.songfilename.length() != 0)
			getData();
	}

	// 友盟统计------------------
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mComic", mComic);
		outState.putString("mSearchWord", mSearchWord);
		outState.putBoolean("flag", mSearchContent_View.getVisibility() == View.VISIBLE);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putString("mLrcText", mLrc_Edit.getText().toString());
		// The order matters: call super, then write the comic, search word, search-bar visibility,
		// scroll offset and the current editor text.
		DownloadHelper.getIntance().setVedioData(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(this);
		mComic = (Comic) savedInstanceState.getSerializable("mComic");
		mSearchWord = savedInstanceState.getString("mSearchWord");
		mSearchContent_Edit.setText(mSearchWord);
		mSearchContent_View.setVisibility(savedInstanceState
				.getBoolean("flag") ? View.VISIBLE : View.GONE);
		String lrc = savedInstanceState.getString("mLrcText");
		String adjustLrc = DiyData.getIntance().getStringData(this,
				"adjustLrc", "");
		DiyData.getIntance().insertStringData(this, "adjustLrc", "");
		if (adjustLrc.length() == 0)
			adjustLrc = lrc;
		setLrc(adjustLrc);
		mScrollTop = savedInstanceState.getInt("mScrollTop");
		// The scroll waits 200 ms, giving the ScrollView time to lay out the new text; scrolling
		// at once could be clamped to the old, shorter content.
		mScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, mScrollTop);
			}
		}, 200);
	}

	// 获取intent 传过来的值
	private void getIntentData() {
		// With no "chapterid" extra the id is 0, and that 0 is also what gets passed to
		// AddLrcThread on submit.
		mChapterId = getIntent().getIntExtra("chapterid", 0);
		mComic = HomeComicDao.getInstan(this).getSimpleComicInfoByChapterId(
				this, mChapterId);
	}

	// 初始化ui
	private void initUI() {
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.jm_addlrc_str);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		ImageView ima = (ImageView) findViewById(R.id.loadImage);
		// Assumes the loading image's drawable is an AnimationDrawable; it is started and stopped
		// around each request.
		mAnimationDrawable = (AnimationDrawable) ima.getDrawable();
		mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
		mSearch_View = (LinearLayout) findViewById(R.id.search_view);
		mSearchContent_View = (LinearLayout) findViewById(R.id.searchcontent_view);
		mOperate_View = (LinearLayout) findViewById(R.id.operate_view);
		mSearchContent_Edit = (EditText) findViewById(R.id.searchcontent_edit);
		mNative_Btn = (Button) findViewById(R.id.native_btn);
		mBaidu_Btn = (Button) findViewById(R.id.baidu_btn);
		mHint_Text = (TextView) findViewById(R.id.hint_text);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mLrc_Edit = (EditText) findViewById(R.id.lrc_edit);
		mHelp_View = (LinearLayout) findViewById(R.id.help_view);
		mAdjust_View = (LinearLayout) findViewById(R.id.adjust_view);
		mClear_View = (LinearLayout) findViewById(R.id.clear_view);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
	}

	// 添加事件监听
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mSearch_View.setOnClickListener(this);
		mNative_Btn.setOnClickListener(this);
		mBaidu_Btn.setOnClickListener(this);
		mHelp_View.setOnClickListener(this);
		mAdjust_View.setOnClickListener(this);
		mClear_View.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
		mHint_Text.setOnClickListener(this);
		mLrc_Edit.setOnTouchListener(this);
		mScrollView.setOnTouchListener(this);
		mReload_Btn.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.scrollView:
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mScrollTop = v.getScrollY();
				break;
			}
			break;
		case R.id.lrc_edit:
			// Passing false lets the enclosing ScrollView keep intercepting, so a drag that begins
			// on the editor still scrolls the page.
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		// Returning false leaves the event unconsumed, so normal scrolling and text editing go on
		// after the position is recorded.
		return false;
	}

	/**
	 * Help text shown in the dialog. It explains the [mm:ss.xx] line format and the [offset:ms]
	 * tag that readOffset later parses.
	 */
	String getText() {
		return "详细帮助:\n"
				+ "1:lrc歌词一行的格式是[时间]歌词内容,如 [00:32.50]一次偶然的组合,"
				+ "表示在32.5秒时播放歌词'一次偶然的组合'\n"
				+ "2:当歌词和歌曲不同步时，请在歌词最前面"
				+ "加[offset:偏移毫秒数]进行调整，如歌词晚出现1秒,则[offset:1000],"
				+ "如果歌词早出现1.5秒,则[offset:-1500]。\n"
				+ "3:歌词样例\n[ti:只想一生把你陪 ]\n[ar:曹雷]\n[al:在线热搜（华语）系列5]\n[offset:0]\n"
				+ "[00:01.29]只想一生把你陪\n[00:05.10]作词:天使\n[05:10.57]";
	}

	/**
	 * First step of loading. onBefore hides all content and shows the spinner. A successful reply
	 * passes data[0].musicroot to getLrc, while an empty data array leaves the spinner up. Errors
	 * and bad JSON show the reload button, which calls this method again.
	 */
	private void getData() {
		OkHttpUtils
				.get()
				.url("http://media.example:8080/app_Server/JMApi/AudioRootAction_getRoot")
				.tag(TAG)
				.build()
				.execute(
						new StringCallback() {
							@Override
							public void onBefore(Request request) {
								mSearch_View.setVisibility(View.GONE);
								mOperate_View.setVisibility(View.GONE);
								mHint_Text.setVisibility(View.GONE);
								mScrollView.setVisibility(View.GONE);
								mBottom_View.setVisibility(View.GONE);
								mLoad_View.setVisibility(View.VISIBLE);
								mReload_Btn.setVisibility(View.GONE);
								mAnimationDrawable.start();
							}

							@Override
							public void onError(Call call, Exception e) {
								if (AddLrcActivity.this == null
										|| isFinishing())
									return;
								Util.toastMessage(AddLrcActivity.this, e.toString());
								mLoad_View.setVisibility(View.GONE);
								mReload_Btn.setVisibility(View.VISIBLE);
								mAnimationDrawable.stop();
							}

							@Override
							public void onResponse(String result) {
								if (AddLrcActivity.this == null
										|| isFinishing())
									return;
								try {
									JSONObject resObject = new JSONObject(
											result);
									JSONArray jsonArray = resObject
											.getJSONArray("data");
									if (jsonArray.length() > 0) {
										resObject = jsonArray.getJSONObject(0);
										getLrc(resObject
												.getString("musicroot"));
									}
								} catch (JSONException e) {
									Util.toastMessage(AddLrcActivity.this, e.toString());
									mReload_Btn.setVisibility(View.VISIBLE);
								}
							}
						});
	}

	// 获取歌词
	private void getLrc(String musicroot) {
		String[] songfilenames = mComic.songfilename.split("\\.");
		String url = musicroot + songfilenames[0] + ".lrc";
		OkHttpUtils.get().url(url).tag(TAG).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						if (AddLrcActivity.this == null
								|| isFinishing())
							return;
						// These two exception types are treated as "no lyrics yet" and not as
						// failures, so the empty-editor hint appears instead of the reload button.
						if (e instanceof RuntimeException
								|| e instanceof FileNotFoundException)
							onResponse("");
						else {
							Util.toastMessage(AddLrcActivity.this, e.toString());
							mReload_Btn.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onResponse(String result) {
						if (AddLrcActivity.this == null
								|| isFinishing())
							return;
						try {
							// The controls are shown before parsing, so they appear whether or not
							// lyrics came back.
							mSearch_View.setVisibility(View.VISIBLE);
							mOperate_View.setVisibility(View.VISIBLE);
							mBottom_View.setVisibility(View.VISIBLE);
							// A body that parses as a JSON object is a server reply, not lyric
							// text, so the editor is cleared. Only text that fails JSON parsing is
							// taken as lyrics.
							new JSONObject(result);
							setLrc("");
						} catch (JSONException e) {
							setLrc(result);
							// Text containing a "[00:" timestamp counts as existing lyrics, which
							// enables the adjust action and makes the next submit report a
							// modification.
							if (result.contains("[00:"))
								mComic.lrceditstatus = 1;
						}
					}

					@Override
					public void onAfter() {
						mLoad_View.setVisibility(View.GONE);
						mAnimationDrawable.stop();
					}
				});
	}

	public void setLrc(String lrc) {
		// An empty string swaps the editor for the clickable paste hint. Any other text is
		// trimmed, and the cursor is placed at its end.
		if (lrc.length() == 0) {
			mScrollView.setVisibility(View.GONE);
			mHint_Text.setVisibility(View.VISIBLE);
			mLrc_Edit.setText("");
		} else {
			mScrollView.setVisibility(View.VISIBLE);
			mHint_Text.setVisibility(View.GONE);
			mLrc_Edit.setText(lrc.trim());
			mLrc_Edit.setSelection(lrc.trim().length());
		}
	}

	@Override
	public void addLrcSuccess() {
		// The toast is chosen from the status before it is set, so the first successful submit
		// says added and later ones say modified.
		Util.toastMessage(AddLrcActivity.this, mComic.lrceditstatus == 0 ? "添加成功"
				: "修改成功");
		mComic.lrceditstatus = 1;
	}

	@Override
	public void lrcCanEdit() {
		// Stores the lyric's offset in seconds as a string, for example "-1.5" for [offset:-1500],
		// and clears "adjustLrc" before starting the thread in mode 4.
		DiyData.getIntance().insertStringData(
				this,
				"adjustNum",
				readOffset(mLrc_Edit.getText().toString()) + "");
		DiyData.getIntance().insertStringData(this, "adjustLrc", "");
		new CheckLocalVersionThread(AddLrcActivity.this, mComic, 4).start();
	}

	// 读取歌词中的[offset:毫秒数]，换算成秒
	private double readOffset(String lrc) {
		double d = 0, offest;
		if (lrc.contains("[offset:")) {
			// 8 is the length of "[offset:". The end is the first "]" after the tag, so
			// "[offset:-1500]" yields "-1500", which becomes -1.5 seconds.
			int start = lrc.indexOf("[offset:") + 8;
			int end = lrc.indexOf("]", lrc.indexOf("[offset:"));
			// With no closing bracket, indexOf returns -1, which is below start, so the offset
			// stays 0.
			if (end >= start) {
				try {
					offest = Double.valueOf(lrc.substring(start, end));
					d = offest / 1000;
				} catch (NumberFormatException e) {
					// 偏移量格式有误时按0处理
				}
			}
		}
		return d;
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Taps that come too soon after the last one are dropped, and the keyboard is hidden
		// before any action.
		if (Util.isFastDoubleClick())
			return;
		CommonHelper.getIntance().hideSoftInputView(AddLrcActivity.this);
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.search_view: // 显示/隐藏搜索栏
			mSearchContent_View
					.setVisibility(mSearchContent_View.getVisibility() == View.GONE ? View.VISIBLE
							: View.GONE);
			break;
		case R.id.native_btn: // 站内搜索歌词
			mSearchWord = mSearchContent_Edit.getText().toString().trim();
			if (mSearchWord.length() == 0) {
				Util.toastMessage(AddLrcActivity.this, "请先填写歌曲名");
				break;
			}
			Intent intent = new Intent(AddLrcActivity.this,
					LrcResultActivity.class);
			intent.putExtra("searchword", mSearchWord);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.baidu_btn: // 百度搜索
			// Unlike the in-app search, this word is not trimmed. "lrc" is appended straight after
			// it in the query, so "abc" searches for "abclrc".
			mSearchWord = mSearchContent_Edit.getText().toString();
			if (mSearchWord.length() == 0) {
				Util.toastMessage(AddLrcActivity.this, "请先填写歌曲名");
				break;
			}
			intent = new Intent(AddLrcActivity.this, WebUrlActivity.class);
			intent.putExtra("url",
					"http://www.baidu.com/s?rsv_bp=0&rsv_sug2=0&ie=utf-8&word="
							+ mSearchWord + "lrc");

			intent.putExtra("curActivityName",
					getResources().getString(R.string.jm_addlrc_str));

			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.help_view: // 帮助
			final NormalDialogTo dialog = new NormalDialogTo(AddLrcActivity.this);
			dialog.setTitle(R.string.jm_my_help_str);
			dialog.setMessage(getText());
			dialog.setNegativeButton(R.string.jm_sure_str,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			break;
		case R.id.adjust_view: // 歌词调节
			// Adjusting needs lyrics known to exist, either found on load or submitted here;
			// otherwise a toast is shown and nothing starts.
			if (mComic.lrceditstatus == 0) {
				Util.toastMessage(AddLrcActivity.this, "此歌曲未添加歌词,不能进行调节");
				return;
			}
			new CheckLrcEditThread(AddLrcActivity.this, AddLrcActivity.this,
					mComic.songfilename).start();
			break;
		case R.id.clear_view: // 清空歌词
			setLrc("");
			break;
		case R.id.hint_text: // 从剪切板粘贴歌词
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			String text = "";
			try {
				// getText can return null when the clipboard is empty. The exception from toString
				// is swallowed, which leaves text empty and triggers the toast below.
				text = cmb.getText().toString();
			} catch (Exception e) {
			}
			if (text.length() == 0) {
				Util.toastMessage(AddLrcActivity.this, "剪切板暂无数据或内容不是文字");
				break;
			}
			setLrc(text);
			break;
		case R.id.bottom_view: // 提交歌词
			String lrc = mLrc_Edit.getText().toString();
			if (lrc.length() == 0) {
				Util.toastMessage(AddLrcActivity.this, "请先添加歌词");
				break;
			}
			// Submission requires at least one "[00:" timestamp, the same check used on load to
			// decide that lyrics exist.
			if (!lrc.contains("[00:")) {
				Util.toastMessage(AddLrcActivity.this, "歌词格式有误,请参考'帮助'");
				break;
			}
			// Success is reported back through addLrcSuccess, which updates lrceditstatus.
			new AddLrcThread(this, this, lrc, mChapterId).start();
			break;
		case R.id.reload_btn:
			getData();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes with the slide-right animation, the reverse of the slide-left used when opening
		// the search screens.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
