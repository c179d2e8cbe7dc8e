/*
 * Shows a cancellable hint dialog. Tapping the tip area closes it, and tapping the check image
 * flips a stored "covercheck" flag in DiyData and swaps the icon to match the new value.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.DiyData;

public class CoverEditDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private LinearLayout mTip_View;
    private ImageView mCheck_Image;
    
	public CoverEditDialog(Context context) {
		
		super(context,R.style.pointdialog);
		mContext=context;
		setCancelable(true);
		setCanceledOnTouchOutside(true); 
		initUI();
		addEventListener();
	}
	
	//初始化界面
	private void initUI() {
		setContentView(R.layout.dialog_hint);
		mTip_View=(LinearLayout)findViewById(R.id.tip_view);
		mCheck_Image=(ImageView)findViewById(R.id.check_image);
	}


	//为控件添加监听事件
	private void addEventListener() {
		mTip_View.setOnClickListener(this);
		mCheck_Image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击界面关闭对话框
		case R.id.tip_view:
			if(isShowing())
			   dismiss();
			break;
        //点击选择是否勾选
		case R.id.check_image:
			// The stored flag, not the icon on screen, decides the toggle. For example, a stored
			// false shows the selected icon and writes true, and the next tap goes back.
			boolean isCheck = DiyData.getIntance().getBoolean(mContext, "covercheck", false);
			if(!isCheck){
				mCheck_Image.setImageResource(R.drawable.ic_cover_check_selected);
			}else{
				mCheck_Image.setImageResource(R.drawable.ic_cover_check_normal);
			}
			DiyData.getIntance().insertBooleanData(mContext, "covercheck", !isCheck ? true:false); 
			break;

		}
	}
}
