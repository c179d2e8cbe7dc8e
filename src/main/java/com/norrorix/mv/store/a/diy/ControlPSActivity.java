/*
 * Builds and drives the bottom toolbar of a picture editor that sits over a Cocos2d-x
 * ResizeLayout. The constructor inflates the bar, pins it to the bottom at full screen width, has
 * CocosAddWidget fill the widget, text-colour, sticker and animation panels, and then labels and
 * wires the buttons. Button clicks switch which panel is visible and highlight the chosen button.
 * The edit and frame buttons also pass an int code to the OneIntFilter. Separately,
 * GetCocosMessages reads a "types" key from Cocos local storage and posts a message to the
 * handler, which applies the matching panel layout through the shared static instance.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.diy.CocosAddWidget;
import com.norrorix.mv.store.utils.filter.OneIntFilter;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.ResizeLayout;

public class ControlPSActivity {

	private ResizeLayout mainLayout;
	private Activity activity;

	private RelativeLayout butomRelativeLayout;
	private LinearLayout operationLayout, hscrolLayout, widgetLayout, textcolorsetLayout, textsetLayout, emoiconLayout, cartoonLayout;

	/**
	 * Lazily created shared instance. GetCocosMessages dereferences it, so getIntance must run
	 * before that call.
	 */
	public static ControlPSActivity intance = null;
	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public static ControlPSActivity getIntance(ResizeLayout mainLayout, Activity activity, OneIntFilter filter, DisplayMetrics dm) {
		if (intance == null) {
			intance = new ControlPSActivity(mainLayout, activity, filter, dm);
		}
		return intance;
	}

	/**
	 * Message codes for handleMessage. runTimerTask maps storage values "2", "1" and "3" to the
	 * first three codes.
	 */
	private static final int SET_TEXT = 1001;// 显示添加文字
	private static final int SET_TIEZHI = 1002;// 显示添加贴纸
	private static final int SET_CARTOON = 1003;// 显示添加动画
	public static final int SET_TEXT_FINISH = 1004;
	/**
	 * A Handler built with no Looper binds to the looper of the thread that constructs this
	 * object, so posted visibility changes run on that thread, not on the poster's.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_TEXT:
				// Text-setting mode: the settings row is shown and the operation row becomes
				// INVISIBLE rather than GONE, so it keeps its space and the bar's height does not
				// jump.
				hscrolLayout.setVisibility(View.VISIBLE);
				widgetLayout.setVisibility(View.VISIBLE);
				emoiconLayout.setVisibility(View.GONE);
				cartoonLayout.setVisibility(View.GONE);
				textsetLayout.setVisibility(View.VISIBLE);
				operationLayout.setVisibility(View.INVISIBLE);
				break;
			case SET_TEXT_FINISH:
				// Reverses SET_TEXT: text settings are hidden (still INVISIBLE, keeping space) and
				// the operation row returns, with the widget panel left open.
				hscrolLayout.setVisibility(View.VISIBLE);
				widgetLayout.setVisibility(View.VISIBLE);
				emoiconLayout.setVisibility(View.GONE);
				cartoonLayout.setVisibility(View.GONE);
				textsetLayout.setVisibility(View.INVISIBLE);
				operationLayout.setVisibility(View.VISIBLE);
				break;
			case SET_TIEZHI:
				hscrolLayout.setVisibility(View.VISIBLE);
				widgetLayout.setVisibility(View.GONE);
				textsetLayout.setVisibility(View.GONE);
				cartoonLayout.setVisibility(View.GONE);
				emoiconLayout.setVisibility(View.VISIBLE);
				operationLayout.setVisibility(View.VISIBLE);
				break;
			case SET_CARTOON:
				hscrolLayout.setVisibility(View.VISIBLE);
				widgetLayout.setVisibility(View.GONE);
				textsetLayout.setVisibility(View.GONE);
				emoiconLayout.setVisibility(View.GONE);
				cartoonLayout.setVisibility(View.VISIBLE);
				operationLayout.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	private DisplayMetrics dm;

	// text 编辑 边框
	private LinearLayout edit_button, frame_button;
	// 文本框 贴图 动画
	private LinearLayout text_box_button, chartlet_button, gif_button;

	/**
	 * Receives 2 from the edit listener and 3 from the frame listener. No other codes are sent
	 * here.
	 */
	private OneIntFilter mFilter;

	/**
	 * Calling this constructor directly does not set intance, so GetCocosMessages only reaches an
	 * instance made through getIntance.
	 */
	public ControlPSActivity(ResizeLayout mainLayout, Activity activity, OneIntFilter filter, DisplayMetrics dm) {
		this.mainLayout = mainLayout;
		this.activity = activity;
		this.mFilter = filter;
		this.dm = dm;

		showControlView();

	}

	public void showControlView() {
		// Inflated with a null root, so the XML root's layout params are dropped and replaced
		// below. Each call adds another bar and rebinds every field to it.
		butomRelativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_editpicture, null);
		mainLayout.addView(butomRelativeLayout);
		// Full screen width from dm, wrap-content height, aligned to the parent's bottom edge.
		RelativeLayout.LayoutParams hscrol_buttom = new RelativeLayout.LayoutParams(dm.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
		hscrol_buttom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		butomRelativeLayout.setLayoutParams(hscrol_buttom);

		operationLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.downline);
		hscrolLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.upline);
		widgetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.widgetLayout);// 显示贴纸文字边框

		textcolorsetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.textcolorsetLayout);
		settextLayout = (RelativeLayout) butomRelativeLayout.findViewById(R.id.settextLayout);// 显示设置字体颜色

		textsetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.textsetLayout);
		emoiconLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.emoiconLayout);
		cartoonLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.cartoonLayout);

		// All four option panels start hidden. The upline and downline rows keep whatever
		// visibility the XML gives them.
		widgetLayout.setVisibility(View.GONE);
		textsetLayout.setVisibility(View.GONE);

		emoiconLayout.setVisibility(View.GONE);
		cartoonLayout.setVisibility(View.GONE);

		// 填充各个控件面板
		CocosAddWidget.getIntance(activity).addWidget(widgetLayout);
		// This is the only call that receives handler, which is the one route shown by which
		// outside code can post to handleMessage. That includes the public SET_TEXT_FINISH.
		CocosAddWidget.getIntance(activity).addTextColor(textcolorsetLayout, settextLayout, "", handler);
		CocosAddWidget.getIntance(activity).addEmoticon(emoiconLayout);
		CocosAddWidget.getIntance(activity).addCartoon(cartoonLayout);
		// 底部操作栏
		addOperation();
	}

	private RelativeLayout settextLayout;

	/**
	 * Each button container holds an ImageView with id image and a TextView with id text. This
	 * sets their icon and label and attaches a click listener.
	 */
	public void addOperation() {
		// 编辑文本

		edit_button = (LinearLayout) butomRelativeLayout.findViewById(R.id.edit_button);
		ImageView mImage = (ImageView) edit_button.findViewById(R.id.image);
		mImage.setBackgroundResource(R.mipmap.ic_ps_edit);
		TextView mText = (TextView) edit_button.findViewById(R.id.text);
		mText.setText("编辑");
		edit_button.setOnClickListener(new EditboxListener());

		// 边框
		frame_button = (LinearLayout) butomRelativeLayout.findViewById(R.id.frame_button);

		mImage = (ImageView) frame_button.findViewById(R.id.image);
		mImage.setBackgroundResource(R.mipmap.ic_ps_frame);
		mText = (TextView) frame_button.findViewById(R.id.text);
		mText.setText("边框");
		// Shares the edit listener, so a tap here also sends 2 to the filter.
		frame_button.setOnClickListener(new EditboxListener());

		// 文本框

		text_box_button = (LinearLayout) butomRelativeLayout.findViewById(R.id.text_box_button);

		mImage = (ImageView) text_box_button.findViewById(R.id.image);
		mImage.setBackgroundResource(R.mipmap.ic_ps_text);
		mText = (TextView) text_box_button.findViewById(R.id.text);
		mText.setText("文本框");
		text_box_button.setOnClickListener(new TextboxListener());

		// 贴图添加
		chartlet_button = (LinearLayout) butomRelativeLayout.findViewById(R.id.chartlet_button);
		mImage = (ImageView) chartlet_button.findViewById(R.id.image);
		mImage.setBackgroundResource(R.mipmap.ic_ps_chartlet);
		mText = (TextView) chartlet_button.findViewById(R.id.text);
		mText.setText("贴图");
		chartlet_button.setOnClickListener(new EmocionListener());

		// 动画添加
		gif_button = (LinearLayout) butomRelativeLayout.findViewById(R.id.gif_button);
		mImage = (ImageView) gif_button.findViewById(R.id.image);
		mImage.setBackgroundResource(R.mipmap.ic_ps_gif);
		mText = (TextView) gif_button.findViewById(R.id.text);
		mText.setText("动画");

		gif_button.setOnClickListener(new CartoonListener());

	}

	/******
	 * 编辑事件
	 */
	class EditboxListener implements View.OnClickListener {

		/**
		 * Hides every option panel, clears all highlights and reports code 2 to the filter.
		 */
		@Override
		public void onClick(View v) {

			hscrolLayout.setVisibility(View.VISIBLE);
			textsetLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.GONE);
			widgetLayout.setVisibility(View.GONE);
			operationLayout.setVisibility(View.VISIBLE);
			buttonSelected(0);
			mFilter.oneIntFilter(2);

		}

	}

	// 边框事件
	class FrameboxListener implements View.OnClickListener {

		/**
		 * Same panel reset as the edit listener, but reports code 3.
		 */
		@Override
		public void onClick(View v) {
			hscrolLayout.setVisibility(View.VISIBLE);
			textsetLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.GONE);
			widgetLayout.setVisibility(View.GONE);
			operationLayout.setVisibility(View.VISIBLE);
			buttonSelected(0);
			mFilter.oneIntFilter(3);
		}

	}

	/*********
	 * 文本框 （字体）
	 * 
	 */
	class TextboxListener implements View.OnClickListener {

		/**
		 * Opens the widget panel and highlights the text-box button. No filter call is made.
		 */
		@Override
		public void onClick(View v) {
			hscrolLayout.setVisibility(View.VISIBLE);
			textsetLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.GONE);
			widgetLayout.setVisibility(View.VISIBLE);
			operationLayout.setVisibility(View.VISIBLE);

			buttonSelected(1);
		}

	}

	/*********
	 * 贴图
	 * 
	 */
	class EmocionListener implements View.OnClickListener {

		/**
		 * Opens the sticker panel and highlights the sticker button.
		 */
		@Override
		public void onClick(View v) {
			hscrolLayout.setVisibility(View.VISIBLE);
			widgetLayout.setVisibility(View.GONE);
			textsetLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.VISIBLE);
			operationLayout.setVisibility(View.VISIBLE);
			buttonSelected(2);

		}

	}

	/*************
	 * 文本框设置
	 * 
	 */
	class TextSetListener implements View.OnClickListener {

		/**
		 * Same visibility set as the SET_TEXT message, but it changes no button highlight.
		 */
		@Override
		public void onClick(View v) {
			hscrolLayout.setVisibility(View.VISIBLE);
			widgetLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.GONE);
			textsetLayout.setVisibility(View.VISIBLE);

			operationLayout.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * 动画
	 * 
	 */
	class CartoonListener implements View.OnClickListener {

		/**
		 * Opens the animation panel and highlights the animation button.
		 */
		@Override
		public void onClick(View v) {
			hscrolLayout.setVisibility(View.VISIBLE);
			widgetLayout.setVisibility(View.GONE);
			textsetLayout.setVisibility(View.GONE);
			emoiconLayout.setVisibility(View.GONE);
			cartoonLayout.setVisibility(View.VISIBLE);
			operationLayout.setVisibility(View.VISIBLE);
			buttonSelected(3);

		}

	}

	/**
	 * 0 resets the text-box, sticker and animation buttons to their plain icon with white text. 1,
	 * 2 and 3 highlight one of them with its "1" icon and color_title_headbg text and reset the
	 * other two. For example, 2 highlights the sticker button while text-box and animation go
	 * white. Any other value changes nothing. The edit and frame buttons are never restyled.
	 */
	private void buttonSelected(int what) {
		switch (what) {
		case 0:// 边框

			ImageView mImage = (ImageView) text_box_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_text);
			TextView mText = (TextView) text_box_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(android.R.color.white));

			mImage = (ImageView) chartlet_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_chartlet);
			mText = (TextView) chartlet_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(android.R.color.white));

			mImage = (ImageView) gif_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_gif);
			mText = (TextView) gif_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(android.R.color.white));
			break;
		case 1:// 文本框

			mImage = (ImageView) text_box_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_text1);
			mText = (TextView) text_box_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(R.color.color_title_headbg));

			mImage = (ImageView) chartlet_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_chartlet);
			mText = (TextView) chartlet_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(android.R.color.white));

			mImage = (ImageView) gif_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_gif);
			mText = (TextView) gif_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(android.R.color.white));

			break;
		case 2:// 贴图

			mImage = (ImageView) text_box_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_text);
			mText = (TextView) text_box_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(android.R.color.white));

			mImage = (ImageView) chartlet_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_chartlet1);
			mText = (TextView) chartlet_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(R.color.color_title_headbg));

			mImage = (ImageView) gif_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_gif);
			mText = (TextView) gif_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(android.R.color.white));

			break;
		case 3:// 动画

			mImage = (ImageView) text_box_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_text);
			mText = (TextView) text_box_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(android.R.color.white));

			mImage = (ImageView) chartlet_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_chartlet);
			mText = (TextView) chartlet_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(android.R.color.white));

			mImage = (ImageView) gif_button.findViewById(R.id.image);
			mImage.setBackgroundResource(R.mipmap.ic_ps_gif1);
			mText = (TextView) gif_button.findViewById(R.id.text);
			mText.setTextColor(activity.getResources().getColor(R.color.color_title_headbg));

			break;
		default:
			break;
		}
	}

	/**
	 * Storage is initialised on every call before it is read. A types value of "2" posts SET_TEXT
	 * with the message text attached, "1" posts SET_TIEZHI and "3" posts SET_CARTOON.
	 */
	public void runTimerTask() {
		Message msg = new Message();
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		String message = Cocos2dxLocalStorage.getItem("message");
		String types = Cocos2dxLocalStorage.getItem("types");
		// Comparing against the literal first means a null types value skips every branch without
		// an exception, and then nothing is posted.
		if ("2".equals(types)) {// 文本框
			msg.what = SET_TEXT;
			msg.obj = message;
			handler.sendMessage(msg);
		} else if ("1".equals(types)) {// 贴纸
			msg.what = SET_TIEZHI;
			handler.sendMessage(msg);
		} else if ("3".equals(types)) {// 动画
			msg.what = SET_CARTOON;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 删除布局中的View，保留第一个view。
	 * 
	 * @param linearLayout
	 */
	private void removeAllView_Except_First(LinearLayout linearLayout) {
		// A null layout, or one with zero or one child, is left as it is.
		if (linearLayout != null) {
			int count = linearLayout.getChildCount();
			if (count > 1) {
				// Children shift down after each removal, so index 1 is removed count - 1 times.
				// For example, with count 4, three removals leave only child 0.
				for (int i = 1; i < count; i++) {
					linearLayout.removeViewAt(1);
				}
			}
		}
	}

	/**
	 * Clears the animation panel back to its first child, then appends a fresh set. Reversing the
	 * order would delete the new items too.
	 */
	public void flishCartoon() {
		removeAllView_Except_First(cartoonLayout);
		CocosAddWidget.getIntance(activity).addCartoon(cartoonLayout);
	}

	/**
	 * Same clear-then-refill sequence for the widget panel.
	 */
	public void flishWidget() {
		removeAllView_Except_First(widgetLayout);
		CocosAddWidget.getIntance(activity).addWidget(widgetLayout);
	}

	/**
	 * Same clear-then-refill sequence for the sticker panel.
	 */
	public void flishEmotion() {
		removeAllView_Except_First(emoiconLayout);
		CocosAddWidget.getIntance(activity).addEmoticon(emoiconLayout);
	}

	// 读取 Cocos 本地存储中的消息并切换面板
	public static void GetCocosMessages() {
		// Static entry point that forwards to the shared instance, so callers need no reference to
		// this object.
		intance.runTimerTask();
	}

}
