/*
 * Shows a cancellable overlay with one pointer image: a picture pointer for type 0 and a drag
 * pointer for any other type. Its bottom margin comes from MarginBottom, and tapping the image
 * dismisses the dialog. Building it records the matching "picPoint" or "dragPoint" flag as true in
 * DiyData.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;

public class DragPointDialog extends Dialog implements View.OnClickListener{
    
	private Context mContext;
	//指示图片
	private ImageView mDrag_image;
	private float mMarginBottom;
	//图片指示和滑动指示
	private int mType;//0:图片指示,其他:滑动指示
	public DragPointDialog(Context context,int type,float MarginBottom) {
		super(context,R.style.pointdialog);
		mType=type;
		mContext=context;
		mMarginBottom=MarginBottom;
		setCancelable(true);
		setCanceledOnTouchOutside(true); 
		initUI();
	}
	
	//初始化界面
	private void initUI() {
		setContentView(R.layout.layout_drag_point);
		mDrag_image=(ImageView)findViewById(R.id.drag_image);
		mDrag_image.setBackgroundResource(mType == 0 ?R.drawable.ic_picpointer:R.drawable.ic_dragpointer);
		mDrag_image.setOnClickListener(this);
		RelativeLayout.LayoutParams mParams=(RelativeLayout.LayoutParams)mDrag_image.getLayoutParams();
		// The cast drops the fraction, so a margin of 120.7 becomes 120 px.
		mParams.bottomMargin=(int)mMarginBottom;
		mDrag_image.setLayoutParams(mParams);
		// The flag is written while the dialog is built, before show is called, so it is true even
		// if the dialog is never shown.
		DiyData.getIntance().insertBooleanData(mContext, mType == 0 ?"picPoint":"dragPoint", true);
	}
    
	public void dialogDisMiss(){
		// Dismisses only while the dialog is showing, so extra calls do nothing.
		if(mContext!=null&&isShowing()){
			dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if(!Util.isFastDoubleClick()){
		switch (v.getId()) {
		case R.id.drag_image:
			dialogDisMiss();
			break;

		default:
			break;
		}
	 }
	}
}
