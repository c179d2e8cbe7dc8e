/*
 * Lets the user set up a new advert by picking a delivery mode from an AdverPopupWindow, entering
 * a daily limit, choosing an area and going on to FodderActivity. The three popup entries call
 * back into this activity's onClick and drive one shared state. That state is the mode label, the
 * daily-limit field's enabled flag, background and text, and the delivery-count label.
 * TextWatcherImpl copies a typed limit into the delivery count; it relies on the field being
 * disabled whenever a mode fills it with a word. The live instance is published through the static
 * intance while the screen exists, and setAddress writes a chosen area into its label.
 */
package com.norrorix.mv.store.a.advert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.adver.AdverPopupWindow;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description:新建广告界面
 */
public class AdvertiserActivity extends Activity implements View.OnClickListener {

	private RelativeLayout back_view;
	private TextView title_text;
	private ScrollView scrollView;
	private RelativeLayout operate_view;

	/**
	 * Set in initUI and cleared in onDestroy, so it is null whenever no instance is alive; readers
	 * must check for null.
	 */
	public static AdvertiserActivity intance;
	private TextView balCountTextView;
	private TextView rechargeTextView;
	private TextView formTextView;
	private LinearLayout formLayout;
	private EditText daliylimitEditText;
	private LinearLayout addressLayout;
	private TextView addressTextView;
	private TextView deliveryCountTextView;
	private Button next_buttonF;
	private AdverPopupWindow popupWindow;
	private LinearLayout detailLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertiser);
		initUI();
		addEventListener();
	}

	private void initUI() {
		intance = this;
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.advertiser);

		balCountTextView = (TextView) findViewById(R.id.balCountTextView);
		rechargeTextView = (TextView) findViewById(R.id.rechargeTextView);
		formTextView = (TextView) findViewById(R.id.formTextView);
		formLayout = (LinearLayout) findViewById(R.id.formlayout);
		daliylimitEditText = (EditText) findViewById(R.id.daliylimitEditText);
		// Number input keeps typed text to digits, which is what lets afterTextChanged parse it
		// with Double.valueOf.
		daliylimitEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		addressLayout = (LinearLayout) findViewById(R.id.addresslayout);
		addressTextView = (TextView) findViewById(R.id.addressTextView);
		detailLayout = (LinearLayout) findViewById(R.id.detaillayout);
		deliveryCountTextView = (TextView) findViewById(R.id.deliveryCountTextView);
		// Delivery shows as unlimited until a mode is picked.
		deliveryCountTextView.setText(R.string.unlimited);
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		operate_view = (RelativeLayout) findViewById(R.id.operate_view);
		operate_view.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.operate_text)).setText(R.string.cases);
	}

	/**
	 * Public so that code holding the instance can push a chosen area; it only replaces the
	 * label's text.
	 */
	public void setAddress(String area) {
		addressTextView.setText(area);
	}

	private void addEventListener() {
		back_view.setOnClickListener(this);
		formLayout.setOnClickListener(this);
		rechargeTextView.setOnClickListener(this);
		daliylimitEditText.addTextChangedListener(new TextWatcherImpl());
		daliylimitEditText.setOnFocusChangeListener(new OnFocusChangeListenerImpl());
		scrollView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Any touch on the scroll view drops focus from the limit field, which fires
				// OnFocusChangeListenerImpl. Returning false lets the scroll itself proceed.
				daliylimitEditText.clearFocus();
				return false;
			}
		});
		next_buttonF.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		operate_view.setOnClickListener(this);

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
		intance = null;
	}

	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.formlayout:
			// The popup width is 130 dp converted to pixels; for example, 260 px at a density of
			// 2.0.
			int mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
			// A new popup is built on every tap of the form row, replacing the one held in the
			// field.
			popupWindow = new AdverPopupWindow(this, mWidth, LayoutParams.WRAP_CONTENT);

			int loc[] = new int[2];
			formLayout.getLocationInWindow(loc);
			// NO_GRAVITY makes the offsets absolute. The popup is placed at formLayout's window
			// position, with y shifted by the height the popup reports.
			popupWindow.showAtLocation(formLayout, Gravity.NO_GRAVITY, loc[0], loc[1] - popupWindow.getHeight());
			// The three entries get this activity as their listener, so their taps arrive in this
			// same switch under their own ids.
			popupWindow.setAutomaticButton(this);
			popupWindow.setManualButton(this);
			popupWindow.setStopButton(this);
			break;
		case R.id.automaticTextView:
			popupWindow.cancel();
			// The field is disabled before its text is set, so afterTextChanged returns early
			// instead of trying to parse the word as a number.
			daliylimitEditText.setEnabled(false);
			daliylimitEditText.setBackgroundResource(R.drawable.community_edit_efefef);
			formTextView.setText(R.string.automatic_delivery);
			daliylimitEditText.setText(R.string.unlimited);
			deliveryCountTextView.setText(R.string.unlimited);
			break;
		case R.id.manualTextView:
			popupWindow.cancel();
			// Clearing the text first and enabling second keeps the watcher quiet, since empty
			// text is skipped. The old delivery count stays shown until a digit is typed.
			daliylimitEditText.setText("");
			daliylimitEditText.setEnabled(true);
			daliylimitEditText.setBackgroundResource(R.drawable.community_edit);
			formTextView.setText(R.string.manual_delivery);
			break;
		case R.id.stopTextView:
			popupWindow.cancel();
			// Same order as the automatic case: disable the field first, then write the word into
			// it.
			daliylimitEditText.setEnabled(false);
			daliylimitEditText.setBackgroundResource(R.drawable.community_edit_efefef);
			daliylimitEditText.setText(R.string.stop_delivery);
			formTextView.setText(R.string.stop_delivery);
			deliveryCountTextView.setText(R.string.stop_delivery);
			break;
		case R.id.addresslayout:
			Intent intent = new Intent();
			intent.setClass(AdvertiserActivity.this, AreaActivity.class);
			// The current label is sent as chooseAddress, and request code 1 tags the result for
			// this screen.
			intent.putExtra("chooseAddress", addressTextView.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.next_buttonF:
			Intent nextIntent = new Intent(this, FodderActivity.class);
			startActivity(nextIntent);
			break;
		case R.id.rechargeTextView:
			Intent rightIntent = new Intent(this, RechargeActivity.class);
			startActivity(rightIntent);
			break;
		case R.id.operate_view:
			Intent operateIntent = new Intent(this, AdEntryActivity.class);
			startActivity(operateIntent);
			break;
		}

	}

	public class OnFocusChangeListenerImpl implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				String type = formTextView.getText().toString();
				if (type.equals(getResources().getString(R.string.manual_delivery))) {
					String content = daliylimitEditText.getText().toString();
					if (content.length() == 0) {

					}
				}

			}
		}
	}

	public class TextWatcherImpl implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Only typed text is a number: empty text, and the words the locked field shows in
			// automatic or stopped delivery, are skipped.
			if (editable.length() == 0 || !daliylimitEditText.isEnabled()) {
				return;
			}
			// Typed digits become a double, so an entry of 25 shows as 25.0 in the delivery count.
			double num = Double.valueOf(editable.toString());
			deliveryCountTextView.setText(String.valueOf(num));
		}
	}
}
