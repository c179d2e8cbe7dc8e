/*
 * Shows a non-cancelable dialog where the user enters a chapter title, picks a chapter type from a
 * four-column grid and chooses horizontal or vertical shooting. The grid adapter reports the
 * picked type back through chooseChapterType, which only stores it. Taps on the two orientation
 * options write straight to DiyInfo and restyle both options. Pressing save dismisses the dialog
 * and passes the title and the stored type to the CreateChapterSetNameAndTypeFilter callback. The
 * orientation travels only through DiyInfo.
 */
package com.norrorix.mv.store.dialog.diy;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.SetChapterNameAndTypeAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;

import java.util.ArrayList;
import java.util.Map;

/**
 * 填写章节名称和选择视频类型框
 */
public class SetChapterNameAndTypeDialog implements SetChapterNameAndTypeAdapter.ChooseChapterTypeFilter, View.OnClickListener {

	private Dialog mDialog;

	private Context mContext;

	private CreateChapterSetNameAndTypeFilter mFilter;

	private RecyclerView mRecycler_View;//要显示的控件

	private RecyclerView.LayoutManager mManager;//网格布局管理

	private SetChapterNameAndTypeAdapter mAdapter;

	/**
	 * The constructor replaces this with the caller's list, and the adapter is given that same
	 * list.
	 */
	private ArrayList<Map<String,Object>> mTypes = new ArrayList<Map<String,Object>>();

	private EditText mTitle_EditText;//章节标题输入框

	private Button mSure_Btn;//确定按钮

	private RelativeLayout horizontal_view, vertical_view;//横屏视频拍摄，竖屏视频拍摄

	private TextView mHorizontal_Text, mVertical_Text;//横屏视频，竖屏视频文字

	/**
	 * This stays 0 until the adapter reports a choice, so saving without picking a type passes 0.
	 */
	private int mType;
	public SetChapterNameAndTypeDialog(Context context, CreateChapterSetNameAndTypeFilter filter, ArrayList<Map<String, Object>> list) {
		mContext = context;
		mFilter = filter;
		mDialog = new Dialog(mContext, R.style.dialog);
		mTypes = list;
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		// The width is the screen width minus what Util.dip2px gives for 40. For example, if that
		// returns 120 on a 1080-pixel screen, the dialog is 960 pixels wide.
		params.width = Util.getScreenWidth(mContext) - Util.dip2px(mContext, 40);
		mDialog.getWindow().setAttributes(params);
		initUI();
		addEventListener();
		showUI();
		// Stores 0, the same value the horizontal option writes, so the saved orientation starts
		// as horizontal even if neither option is tapped.
		DiyInfo.setmChapterType(mContext, 0);
	}


	private void initUI(){
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.layout_setchapternameandtype_dialog);
		mRecycler_View = (RecyclerView) window.findViewById(R.id.recycler_view);
		mTitle_EditText = (EditText) window.findViewById(R.id.title_edit);
		mSure_Btn = (Button) window.findViewById(R.id.save_btn);
		horizontal_view = (RelativeLayout) window.findViewById(R.id.horizontal_view);
		vertical_view = (RelativeLayout) window.findViewById(R.id.vertical_view);
		mVertical_Text = (TextView) window.findViewById(R.id.vertical_text);
		mHorizontal_Text = (TextView) window.findViewById(R.id.horizontal_text);
	}

	private void addEventListener(){
		horizontal_view.setOnClickListener(this);
		vertical_view.setOnClickListener(this);
		mSure_Btn.setOnClickListener(this);
	}

	public void closeDialog(){
		mDialog.dismiss();
	}

	private void showUI(){
		// Four columns per row for the type choices.
		mManager = new GridLayoutManager(mContext, 4);
		mAdapter = new SetChapterNameAndTypeAdapter(mContext, this, mTypes);
		mRecycler_View.setLayoutManager(mManager);
		mRecycler_View.setAdapter(mAdapter);
	}

	@Override
	public void chooseChapterType(int type) {
		mType = type;
	}

	@Override
	public void onClick(View v) {

		// Taps that Util.isFastDoubleClick flags are dropped.
		if (!Util.isFastDoubleClick()){

			switch (v.getId()) {

				case R.id.horizontal_view:

					// Horizontal writes 0 and vertical writes 1. Each branch gives its own option
					// the highlighted text color and background and resets the other, so exactly
					// one option looks selected.
					DiyInfo.setmChapterType(mContext, 0);
					mHorizontal_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
					mVertical_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_normal));
					horizontal_view.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffab80);
					vertical_view.setBackgroundResource(R.drawable.bg_corners_10px_solid_default_bg);
					break;

				case R.id.save_btn:

					mDialog.dismiss();
					// The title is passed exactly as typed and may be empty. The dismissal comes
					// first, so the callback runs while the dialog is already closing.
					mFilter.createChapter(mTitle_EditText.getText().toString(), mType);
					break;

				case R.id.vertical_view:

					DiyInfo.setmChapterType(mContext, 1);
					mHorizontal_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_normal));
					mVertical_Text.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
					horizontal_view.setBackgroundResource(R.drawable.bg_corners_10px_solid_default_bg);
					vertical_view.setBackgroundResource(R.drawable.bg_corners_10px_solid_ffab80);
					break;
			}
		}
	}

	public interface CreateChapterSetNameAndTypeFilter{
		void createChapter(String title, int type);
	}
}
