/*
 * Shows a grid of DiyHighSpectacleSoInfo entries, read synchronously from a local model directory
 * named by the "name" extra, with a title chosen by the "type" extra. Both a click on back_view
 * and the back key finish with a slide-out animation.
 */
package com.norrorix.mv.store.a.diy.diyhigh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.diyhigh.DiyHighBGChooseTwoAdapter;
import com.norrorix.mv.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;

import java.util.ArrayList;

public class DiyHighBGChooseTwoActivity extends Activity implements View.OnClickListener {
	public static DiyHighBGChooseTwoActivity instant;

	private GridView scene_gridView;
	private RelativeLayout back_view;
	private TextView title_text;
	private DiyHighBGChooseTwoAdapter adapter;
	private ArrayList<DiyHighSpectacleSoInfo> list = new ArrayList<DiyHighSpectacleSoInfo>();
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_show);
		instant = this;
		init();
		getData();
	}
	
	/** 初始化视图 **/
	private void init() {
		scene_gridView = (GridView) findViewById(R.id.gridView);
		title_text = (TextView) findViewById(R.id.title_text);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		LinearLayout bottom_view = (LinearLayout) findViewById(R.id.bottom_view);
		bottom_view.setVisibility(View.GONE);
		// type is read here, before getData runs, because getData passes it to the adapter.
		type = getIntent().getIntExtra("type", 0);
		if(type == 1100){
			title_text.setText("背景选择");
		}else{
			title_text.setText("当前背景样式");
		}
		back_view.setOnClickListener(this);
	}
	
	private void getData(){
		String name = getIntent().getStringExtra("name");
		// The name is appended to a fixed directory path; a missing extra makes the last path
		// segment the text "null".
		list = StartDiyHighActivityUtils.getInstant().getSpectacleSo("/mnt/sdcard/9man/mcomics/model/" + name);
		adapter = new DiyHighBGChooseTwoAdapter(list, instant, type);
		scene_gridView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		// Only back_view has this listener, so any click here means go back.
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
