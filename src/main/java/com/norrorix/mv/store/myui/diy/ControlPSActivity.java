/*
 * Builds and drives a bottom editing toolbar placed over a Cocos ResizeLayout. An inflated panel
 * holds an operation bar of four tab labels above a scroll area with widget, text, sticker and
 * cartoon panels, and each switch shows one panel and hides the others. Tab clicks switch panels
 * directly. runTimerTask instead reads a "types" key from Cocos2dx local storage and posts a
 * message, so the handler makes the switch on its own thread. The flish methods clear and refill
 * one panel through CocosAddWidget, and a single static instance lets GetCocosMessages reach the
 * toolbar once getIntance has built it.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.diy.CocosAddWidget;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.ResizeLayout;

public class ControlPSActivity{
	/**
	 * Screen metrics that turn the bar and tab sizes into pixels.
	 */
	private DisplayMetrics dm;
	/**
	 * Set to 1 when the cartoon tab is opened and raised by one on each flishCartoon call.
	 */
	private int isFirst = 1;
	/**
	 * Message codes for the handler. runTimerTask maps the stored types "2", "1" and "3" to these
	 * three codes.
	 */
	private static final int SET_TEXT=1001;
	private static final int SET_TIEZHI=1002;
	private static final int SET_CARTOON=1003;
	private ResizeLayout mainLayout;
	private Activity activity;
	private RelativeLayout butomRelativeLayout,settextLayout;
	private LinearLayout operationLayout,hscrolLayout,widgetLayout,cartoonLayout,emoiconLayout,textsetLayout,textcolorsetLayout;
	public static ControlPSActivity intance;
	
	/**
	 * Only the first call creates the instance. Later calls ignore their arguments and return the
	 * object bound to that activity and layout, until DisplayPSActivity.onDestroy clears intance.
	 */
	public static ControlPSActivity getIntance(ResizeLayout mainLayout, Activity activity, DisplayMetrics dm){
 		if(intance == null){
 			intance = new ControlPSActivity(mainLayout, activity, dm);
 		}
 		return intance;
 	}
	/**
	 * Building the UI here adds views to mainLayout, so the constructor must run on the thread
	 * that owns that view tree.
	 */
	public ControlPSActivity(ResizeLayout mainLayout, Activity activity, DisplayMetrics dm) {
		
		this.mainLayout = mainLayout;
		this.activity = activity;
		this.dm = dm;
		showControlView();
	}
	
	public void showControlView(){
		
		butomRelativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_editpicture, null);
		
		mainLayout.addView(butomRelativeLayout);
		// The bar spans the full screen width and is 100 dp tall. For example, at density 2.0 it
		// is 200 px high.
		RelativeLayout.LayoutParams hscrol_buttom = new RelativeLayout.LayoutParams(dm.widthPixels, (int) (100 * dm.density));
		hscrol_buttom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		butomRelativeLayout.setLayoutParams(hscrol_buttom);
		operationLayout =  (LinearLayout)butomRelativeLayout.findViewById(R.id.downline);
		hscrolLayout =  (LinearLayout)butomRelativeLayout.findViewById(R.id.upline);
		widgetLayout =  (LinearLayout)butomRelativeLayout.findViewById(R.id.widgetLayout);
		textcolorsetLayout = (LinearLayout)butomRelativeLayout.findViewById(R.id.textcolorsetLayout); 
		settextLayout = (RelativeLayout)butomRelativeLayout.findViewById(R.id.settextLayout); 
		textsetLayout =  (LinearLayout)butomRelativeLayout.findViewById(R.id.textsetLayout);
		emoiconLayout =  (LinearLayout)butomRelativeLayout.findViewById(R.id.emoiconLayout);
		cartoonLayout =  (LinearLayout)butomRelativeLayout.findViewById(R.id.cartoonLayout);
		// Only the widget panel stays as inflated. The text, sticker and cartoon panels start
		// hidden until a tab or message shows them.
		textsetLayout.setVisibility(View.GONE);
		emoiconLayout.setVisibility(View.GONE);
		cartoonLayout.setVisibility(View.GONE);
		CocosAddWidget.getIntance(activity).addWidget(widgetLayout);			
		CocosAddWidget.getIntance(activity).addTextColor(textcolorsetLayout,settextLayout, "", null);
		CocosAddWidget.getIntance(activity).addEmoticon(emoiconLayout);
		addOperation();
	}
	
	 public void addOperation(){	
		 // Each label gets a quarter of the screen width and a 30 dp height. On a 1080 px wide
		 // screen each is 270 px, so the four labels added to the bar fill the row.
		 LinearLayout.LayoutParams fbtnLps = new LinearLayout.LayoutParams(dm.widthPixels / 4, (int) (30 * dm.density));
		 operationLayout.removeAllViews();// The layout's five empty slots are a/diy/ControlPSActivity's; this bar holds only the four below.
		 TextView  textSet0 = new TextView(activity);
	     textSet0.setId(15);
	     textSet0.setText("取消");
	     textSet0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	     textSet0.setTextColor(Color.GREEN);
	     textSet0.setLayoutParams(fbtnLps);
	     textSet0.setGravity(Gravity.CENTER);
		 
	     TextView  textSet = new TextView(activity);
	     textSet.setId(11);
	     textSet.setText("文字");
	     textSet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	     textSet.setTextColor(Color.RED);
	     textSet.setLayoutParams(fbtnLps);
	     textSet.setGravity(Gravity.CENTER);
	     operationLayout.addView(textSet);
	     textSet.setOnClickListener(new TextSetListener());
	     
	     TextView  textbox = new TextView(activity);
	     textbox.setId(12);
	     textbox.setText("文本框");
	     textbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	     textbox.setTextColor(Color.RED);
	     textbox.setLayoutParams(fbtnLps);
	     textbox.setGravity(Gravity.CENTER);
	     operationLayout.addView(textbox);
	     textbox.setOnClickListener(new TextboxListener());
	     
	     TextView  emoicon = new TextView(activity);
	     emoicon.setId(13);
	     emoicon.setText("贴纸");
	     emoicon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	     emoicon.setTextColor(Color.RED);
	     emoicon.setLayoutParams(fbtnLps);
	     emoicon.setGravity(Gravity.CENTER);
	     operationLayout.addView(emoicon);
	     emoicon.setOnClickListener(new EmocionListener());
	     
	     TextView  textSet3 = new TextView(activity);
	     textSet3.setId(14);
	     textSet3.setText("动画");
	     textSet3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	     textSet3.setTextColor(Color.RED);
	     textSet3.setLayoutParams(fbtnLps);
	     textSet3.setGravity(Gravity.CENTER);
	     operationLayout.addView(textSet3);
	     textSet3.setOnClickListener(new CartoonListener());
		 
		 
	 }
	 /**
	  * The local storage is initialised with database "jsb.sqlite" and table "data" before
	  * reading. Any "types" value other than "1", "2" or "3", null included, sends no message and
	  * leaves the panels as they are.
	  */
	 public void runTimerTask(){
		 Message msg = new Message();
		 Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		 String message = Cocos2dxLocalStorage.getItem("message");
		 String types = Cocos2dxLocalStorage.getItem("types");
		 System.out.println("; types = " + types + "message = " + message);
		 if("2".equals(types)){
			 msg.what = SET_TEXT;
			 // The message text rides along in obj, but the handler only switches on what.
			 msg.obj = message;
			 handler.sendMessage(msg);
		 }else if("1".equals(types)){
			 msg.what = SET_TIEZHI;
			 handler.sendMessage(msg);
		 }else if("3".equals(types)){
			 msg.what = SET_CARTOON;
			 handler.sendMessage(msg);
		 }
	}
	 /**
	  * Created with the no-argument Handler constructor, it is bound to the looper of the thread
	  * that builds this object. Its visibility changes run there whichever thread calls
	  * runTimerTask.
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
	 * Each tab listener shows the scroll area and exactly one panel. These four listeners and the
	 * handler cases carry the same switches and must be changed together.
	 */
	class TextSetListener implements View.OnClickListener{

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
	 * The text-box tab shows the widget panel.
	 */
	class TextboxListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			hscrolLayout.setVisibility(View.VISIBLE);
            textsetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            widgetLayout.setVisibility(View.VISIBLE);
			
		}
		
	}
	class EmocionListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			hscrolLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.VISIBLE);
			
		}
		
	}
	class CartoonListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// The panel keeps its first child (the more button) and drops the rest, so the re-added
			// cartoon items do not pile up beside the old ones.
			if(cartoonLayout!=null&&cartoonLayout.getChildCount()!=0){
				cartoonLayout.removeViews(1, cartoonLayout.getChildCount() - 1);
			}
			// Restarts the counter that flishCartoon raises before the panel is refilled.
			isFirst = 1;
			CocosAddWidget.getIntance(activity).addCartoon(cartoonLayout);
			hscrolLayout.setVisibility(View.VISIBLE);
			cartoonLayout.setVisibility(View.VISIBLE);
            textsetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            widgetLayout.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Refills the cartoon panel without changing any visibility and counts the refill. For
	 * example, after a cartoon tab click and then two calls, isFirst is 3.
	 */
	public void flishCartoon(){
		// An empty panel skips removal, because start index 1 would lie past its end.
		if(cartoonLayout!=null&&cartoonLayout.getChildCount()!=0){
			cartoonLayout.removeViews(1, cartoonLayout.getChildCount() - 1);
		}
		isFirst = isFirst +1;
		CocosAddWidget.getIntance(activity).addCartoon(cartoonLayout);
	}
	
	public void flishWidget(){
		// The panel is cleared before refilling, all but its first child (the more button), so
		// repeated calls never duplicate items.
		if(widgetLayout!=null&&widgetLayout.getChildCount()!=0){
			widgetLayout.removeViews(1, widgetLayout.getChildCount() - 1);
		}
		CocosAddWidget.getIntance(activity).addWidget(widgetLayout);
	}
	
	/**
	 * Clears all but the first sticker view and refills the sticker panel, in the same way as
	 * flishWidget.
	 */
	public void flishEmotion(){
		if(emoiconLayout!=null&&emoiconLayout.getChildCount()!=0){
			emoiconLayout.removeViews(1, emoiconLayout.getChildCount() - 1);
		}
		CocosAddWidget.getIntance(activity).addEmoticon(emoiconLayout);
	}
	/**
	 * The static entry uses intance directly, so it throws a NullPointerException if called while
	 * intance is null.
	 */
	public static void GetCocosMessages(){
		intance.runTimerTask();
	}
	
}
