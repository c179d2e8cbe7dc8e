/*
 * Shows an advert-entry screen whose rows are built in code from a JSON reply, one tappable item
 * view per array entry. getData puts the screen into its loading state and starts MyThread, which
 * posts message 1 to handler. handler runs on the main thread and leaves the loading state; it
 * then either offers the reload button, toasts the reply's msg, or reveals the scroll view and
 * fills it through resolveJSON. The vertical scroll offset is tracked while dragging, saved with
 * the instance state and reapplied after restore. The header's operate view opens
 * CaseAndInComeActivity in its case mode.
 */
package com.norrorix.mv.store.a.advert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:广告入口界面
 */
public class AdEntryActivity extends Activity implements View.OnClickListener {

	private RelativeLayout back_view;
	private TextView title_text;
	private ScrollView scrollView;
	/**
	 * Last vertical offset of scrollView seen during a drag; written by the touch listener and
	 * read only when the instance state is saved.
	 */
	private int scrollTop;
	private RelativeLayout operate_view;
	private LinearLayout topcaseLayout;
	private RelativeLayout load_view;
	private AnimationDrawable animationDrawable;
	private ImageView reload_btn;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adentry);
		initUI();
		addEventListener();
		// Loading starts on every creation, including after recreation, since the item views added
		// in code are not restored; the saved scroll offset is reapplied as well.
		getData();

	}

	/**
	 * Enters the loading state. The content is made INVISIBLE rather than GONE, so it keeps its
	 * layout. Any earlier reload button is hidden, so it cannot be tapped again while this load
	 * runs.
	 */
	void getData() {
		scrollView.setVisibility(View.INVISIBLE);
		load_view.setVisibility(View.VISIBLE);
		reload_btn.setVisibility(View.GONE);
		animationDrawable.start();
		new MyThread().start();
	}

	/**
	 * Rebuilds the rows from scratch, so a reload never appends duplicates. Only the index of each
	 * entry reaches its row; for example, a three-entry array yields rows whose listeners hold
	 * positions 0, 1 and 2.
	 */
	private void resolveJSON(JSONArray array) {

		topcaseLayout.removeAllViews();
		for (int i = 0; i < array.length(); i++) {
			addCaseView(i);
		}
	}

	private void addCaseView(int i) {
		View convertView = LayoutInflater.from(this).inflate(R.layout.layout_case_item, null);
		LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.itemlayout);
		
		topcaseLayout.addView(convertView);
		// The click listener sits on the inner itemlayout, not on the inflated root, and carries
		// the row's array index.
		itemLayout.setOnClickListener(new ItemOnClickListenerImpl(i));
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("scrollTop", scrollTop);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The scroll is posted to the view's queue so it runs after layout; a scrollTo made before
		// the content is measured is clamped by ScrollView.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, savedInstanceState.getInt("scrollTop"));

			}
		});
	}

	private void initUI() {
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.check_ad);
		
		operate_view = (RelativeLayout) findViewById(R.id.operate_view);
		operate_view.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.operate_text)).setText(R.string.morecases);	
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		topcaseLayout = (LinearLayout) findViewById(R.id.topcaselayout);
		load_view = (RelativeLayout) findViewById(R.id.load_view);
		// The loading image's drawable must be an AnimationDrawable for this cast to succeed.
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
	}
	

	private void addEventListener() {
		back_view.setOnClickListener(this);
		scrollView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE updates the offset, so the value is the position at the last
				// finger movement. Returning false leaves the event to ScrollView, so scrolling
				// still works.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					scrollTop = v.getScrollY();
					break;
				}
				return false;
			}
		});
		operate_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		// Returns before the switch when Util.isFastDoubleClick() reports true, so such a tap does
		// nothing.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.reload_btn:
			getData();
			break;
		case R.id.operate_view:
			Intent intent = new Intent();
			intent.setClass(this, CaseAndInComeActivity.class);
			// A type of 1 makes CaseAndInComeActivity pick its cases title instead of the
			// data-details title used for type 0.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		}
	}

	class ItemOnClickListenerImpl implements android.view.View.OnClickListener {
		private int position;

		public ItemOnClickListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views even though the message comes from MyThread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Every reply, good or bad, ends the loading state first; the branches below then
				// decide what replaces it.
				load_view.setVisibility(View.GONE);
				reload_btn.setVisibility(View.GONE);
				animationDrawable.stop();
				String json = (String) msg.obj;
				// A null body means no reply arrived, so the reload button comes back and a tap on
				// it calls getData again.
				if (json == null) {
					reload_btn.setVisibility(View.VISIBLE);
					Util.toastMessage(AdEntryActivity.this, "网络未连接或信号差");
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(json);
					// A code of 0 is treated as a failure: the server's msg is shown and the
					// content stays hidden, with no reload button.
					if (jsonObject.getInt("code") == 0) {
						Util.toastMessage(AdEntryActivity.this, jsonObject.getString("msg"));
						return;
					}
					scrollView.setVisibility(View.VISIBLE);
					resolveJSON(jsonObject.getJSONArray("datas"));

				} catch (JSONException e) {
					// A malformed reply or a missing key is only logged; the spinner has already
					// stopped by this point.
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	};

	class MyThread extends Thread {
		public void run() {
			// Message.obtain reuses a pooled message, and sendMessage hands it to handler's queue
			// on the main thread.
			Message message = Message.obtain();
			message.what = 1;
			handler.sendMessage(message);
			super.run();
		}

	};

}
