/*
 * Builds a photo-editing control panel at the bottom of a ResizeLayout. The constructor inflates
 * the panel and fills its sub-panels through CocosAddWidget, then adds a row of four text buttons.
 * Each button's listener makes the shared upper row visible and shows exactly one of four panels:
 * text settings, text box widgets, stickers or animations. runTimerTask reads a type code and
 * message from Cocos2dx local storage and posts it to a Handler, which switches panels the same
 * way. The flish methods clear one panel and ask CocosAddWidget to refill it.
 */
package com.norrorix.mv.store.myui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.diy.CocosAddWidget;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.ResizeLayout;

/**
 * 控制照片编辑的视图
 */
public class ControlPSActivity {
	
	/**
	 * Handler message codes; runTimerTask maps stored types "2", "1" and "3" to these three in
	 * that order.
	 */
	private static final int SET_TEXT = 1001;
	private static final int SET_TIEZHI = 1002;
	private static final int SET_CARTOON = 1003;
	
	private LinearLayout widgetLayout;
	private RelativeLayout butomRelativeLayout;
	private DisplayMetrics dm;
	private LinearLayout operationLayout;
	private LinearLayout hscrolLayout;
	private LinearLayout textcolorsetLayout;
	private LinearLayout settextLayout;
	private LinearLayout textsetLayout;
	private LinearLayout emoiconLayout;
	private LinearLayout cartoonLayout;
	private ResizeLayout mainLayout;
	private Activity activity;
	
	/**
	 * Counter passed to addCartoon. CartoonListener resets it to 1 and each flishCartoon call adds
	 * one, so after two refreshes it is 3.
	 */
	private int isFirst =1 ;
	
	/**
	 * Holds the last instance built by getIntance; GetCocosMessages reaches the panel through it
	 * statically.
	 */
	public static ControlPSActivity intance;
	
	/**
	 * The panel is built and attached immediately, so each new instance adds another bottom panel
	 * to mainLayout.
	 */
	public ControlPSActivity(ResizeLayout mainLayout, Activity a, DisplayMetrics dmm) {
		this.mainLayout = mainLayout;
		activity = a;
		dm = dmm;
		showControlView();
	}
	
	/**
	 * Later calls with the same layout and activity return the existing instance; a different
	 * layout or activity gets a new instance.
	 */
	public static ControlPSActivity getIntance(ResizeLayout mainLayout, Activity a, DisplayMetrics dm){
		
		// Uses reference comparison, so only the very same layout and activity objects reuse the
		// instance.
		if (intance == null || intance.activity != a || intance.mainLayout != mainLayout) {
			intance = new ControlPSActivity(mainLayout, a, dm);
		}
		return intance;
	}
	
	/*
	 * 显示控制视图
	 */
	public void showControlView(){
		
		butomRelativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_editpicture, null);
		mainLayout.addView(butomRelativeLayout);
		
		// Full screen width, and 100 dp high converted with density, e.g. 250 px at density 2.5.
		RelativeLayout.LayoutParams hscrol_buttom = new RelativeLayout.LayoutParams(dm.widthPixels, (int) (dm.density * 100 ));
		hscrol_buttom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		butomRelativeLayout.setLayoutParams(hscrol_buttom);
		
		operationLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.downline);
		hscrolLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.upline);
		widgetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.widgetLayout);
		textcolorsetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.textcolorsetLayout);
		settextLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.settextLayout);
		textsetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.textsetLayout);
		emoiconLayout= (LinearLayout) butomRelativeLayout.findViewById(R.id.emoiconLayout);
		cartoonLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.cartoonLayout);
			
		// Of the four switchable panels, widgetLayout is the one left visible at first.
		textsetLayout.setVisibility(View.GONE);
		emoiconLayout.setVisibility(View.GONE);
		cartoonLayout.setVisibility(View.GONE);
			
	
		// The widget, text-color and sticker panels are filled once here; the cartoon panel stays
		// empty until the animation tab is clicked.
		CocosAddWidget.getIntance(activity).addWidget(widgetLayout, 10001);
		CocosAddWidget.getIntance(activity).addTextColor(textcolorsetLayout, settextLayout, "",10002);
		CocosAddWidget.getIntance(activity).addEmoticon(emoiconLayout, 10001);
		
		addOperation();
	}
	
	public void addOperation(){
		//添加操作的按钮
			
		LayoutParams fbtnLps = new LayoutParams(dm.widthPixels / 4, (int) (dm.density *30));

		TextView textSet0 = new TextView(activity);
		textSet0.setId(15);
		textSet0.setText("取消");
		textSet0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textSet0.setTextColor(Color.GREEN);
		textSet0.setLayoutParams(fbtnLps);
		textSet0.setGravity(Gravity.CENTER);
		
		TextView textSet = new TextView(activity);
		textSet.setId(11);
		textSet.setText("文字");
		textSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textSet.setTextColor(Color.RED);
		textSet.setLayoutParams(fbtnLps);
		textSet.setGravity(Gravity.CENTER);
		// Buttons go into the row in order text, text box, sticker, animation, with ids 11 to 14.
		operationLayout.addView(textSet);
		textSet.setOnClickListener(new TextSetListener());
		
		TextView textbox = new TextView(activity);
		textbox.setId(12);
		textbox.setText("文本框");
		textbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textbox.setTextColor(Color.RED);
		textbox.setLayoutParams(fbtnLps);
		textbox.setGravity(Gravity.CENTER);
		operationLayout.addView(textbox);
		textbox.setOnClickListener(new TextboxListener());
		
		TextView emoicon = new TextView(activity);
		emoicon.setId(13);
		emoicon.setText("贴纸");
		emoicon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		emoicon.setTextColor(Color.RED);
		emoicon.setLayoutParams(fbtnLps);
		emoicon.setGravity(Gravity.CENTER);
		operationLayout.addView(emoicon);
			
		emoicon.setOnClickListener(new EmocionListener());
		TextView textSet3 = new TextView(activity);
		textSet3.setId(14);
		textSet3.setText("动画");
		textSet3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textSet3.setTextColor(Color.RED);
		textSet3.setLayoutParams(fbtnLps);
		textSet3.setGravity(Gravity.CENTER);
		operationLayout.addView(textSet3);
		
		textSet3.setOnClickListener(new CartoonListener());
		
	}
	
	class EmocionListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			
		// Same visibility set as the SET_TIEZHI case in the handler.
		hscrolLayout.setVisibility(View.VISIBLE);
		widgetLayout.setVisibility(View.GONE);
		textsetLayout.setVisibility(View.GONE);
		cartoonLayout.setVisibility(View.GONE);
		emoiconLayout.setVisibility(View.VISIBLE);
		}
	
	}
	
	class TextboxListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			
		hscrolLayout.setVisibility(View.VISIBLE);
		textsetLayout.setVisibility(View.GONE);
		emoiconLayout.setVisibility(View.GONE);
		cartoonLayout.setVisibility(View.GONE);
		widgetLayout.setVisibility(View.VISIBLE);
		}
	
	}
	
	class CartoonListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
		
			// Unlike the other tabs, the cartoon panel is cleared and rebuilt on every click,
			// starting again with counter value 1.
			if (cartoonLayout != null) {
				if (cartoonLayout.getChildCount() != 0) {
					cartoonLayout.removeAllViews();
				}
			}
			isFirst = 1;
			CocosAddWidget.getIntance(activity).addCartoon(cartoonLayout, isFirst, 10001);
			
		hscrolLayout.setVisibility(View.VISIBLE);
		widgetLayout.setVisibility(View.GONE);
		textsetLayout.setVisibility(View.GONE);
		
		emoiconLayout.setVisibility(View.GONE);
		cartoonLayout.setVisibility(View.VISIBLE);
		}
	
	}
	
	class TextSetListener implements OnClickListener{

		@Override
		public void onClick(View arg0) {
			
		hscrolLayout.setVisibility(View.VISIBLE);
		widgetLayout.setVisibility(View.GONE);
		emoiconLayout.setVisibility(View.GONE);
		cartoonLayout.setVisibility(View.GONE);
		textsetLayout.setVisibility(View.VISIBLE);
			
		}
	
	}
	
	/**
	 * Reads the values Cocos stored under "message" and "types" in the "data" table of jsb.sqlite,
	 * initialising storage on each call. Types other than "1", "2" or "3" send nothing; only the
	 * text case attaches the message as msg.obj.
	 */
	public void runTimerTask() {
			
		Message msg = new Message();
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		String message = Cocos2dxLocalStorage.getItem("message");
		String types = Cocos2dxLocalStorage.getItem("types");
		System.out.println("; types = " + types + "message = " + message);
		
		if (types.equals("2")) {
			msg.what = SET_TEXT;
			msg.obj = message;
			handler.sendMessage(msg);
		}else if(types.equals("1")){
			msg.what = SET_TIEZHI;
			handler.sendMessage(msg);
		}else if(types.equals("3")){
			msg.what = SET_CARTOON;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created as a field initializer, so it exists before the constructor runs and binds to the
	 * looper of the thread that creates this object. View changes therefore run on that thread
	 * even when runTimerTask is called from another.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_TEXT:
				hscrolLayout.setVisibility(View.VISIBLE);
				widgetLayout.setVisibility(View.GONE);
				emoiconLayout.setVisibility(View.GONE);
				cartoonLayout.setVisibility(View.GONE);
				textsetLayout.setVisibility(View.VISIBLE);
				break;
			case SET_TIEZHI:
				hscrolLayout.setVisibility(View.VISIBLE);
				widgetLayout.setVisibility(View.GONE);
				textsetLayout.setVisibility(View.GONE);
				cartoonLayout.setVisibility(View.GONE);
				emoiconLayout.setVisibility(View.VISIBLE);
				break;
			case SET_CARTOON:
				
				hscrolLayout.setVisibility(View.VISIBLE);
				widgetLayout.setVisibility(View.GONE);
				textsetLayout.setVisibility(View.GONE);
				emoiconLayout.setVisibility(View.GONE);
				cartoonLayout.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}	
		}
	};
	
	/**
	 * Reloads the cartoon panel with the next counter value without changing which panel is
	 * visible.
	 */
	public void flishCartoon(){
		
		if (cartoonLayout != null) {
			if (cartoonLayout.getChildCount() != 0) {
				cartoonLayout.removeAllViews();
			}
		}
		
		isFirst += 1;
		
		CocosAddWidget.getIntance(activity).addCartoon(cartoonLayout, isFirst, 10001);
	}
	
	/**
	 * Rebuilds the widget panel's contents; visibility is left as it is.
	 */
	public void flishWidget(){
		
		if (widgetLayout != null) {
			if (widgetLayout.getChildCount() != 0) {
				widgetLayout.removeAllViews();
			}
		}
		
		CocosAddWidget.getIntance(activity).addWidget(widgetLayout, 10001);
	}
	
	public void flishEmotion(){
		
		if (emoiconLayout != null) {
			if (emoiconLayout.getChildCount() != 0) {
				emoiconLayout.removeAllViews();
			}
		}
			
		CocosAddWidget.getIntance(activity).addEmoticon(emoiconLayout, 10001);
	}
	
	public static void GetCocosMessages(){
		
		// Depends on getIntance having been called first, since it forwards to the latest
		// instance.
		intance.runTimerTask();
	}
	
	
}
