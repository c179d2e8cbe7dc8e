/*
 * Shows a hint dialog sized from the screen width, with a check image that toggles a stored flag
 * and two areas that close it. The constructor applies the style and cancel rules and reads the
 * display metrics, then init() sets the layout, sizes and listeners. onClick reads and writes the
 * "uploadcheck1" boolean through DiyData.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.DiyData;

public class HintDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private DisplayMetrics dm;
	private LinearLayout biglayout,headLayout;
	private ImageView checkImageView,imageView1;
	public HintDialog(Context context) {
		super(context,R.style.pointdialog);
		this.context = context;
		setCancelable(true);
		// The back button closes the dialog, but touches outside it do not.
		setCanceledOnTouchOutside(false);
		dm = context.getResources().getDisplayMetrics();
		init();
	}

	private void init() {
	setContentView(R.layout.dialog_hint);
	headLayout = (LinearLayout)findViewById(R.id.liner1);
	biglayout = (LinearLayout)findViewById(R.id.biglayout);
	// The big layout becomes a square as wide as the screen.
	FrameLayout.LayoutParams biglayer = new FrameLayout.LayoutParams(dm.widthPixels, dm.widthPixels);
	biglayout.setLayoutParams(biglayer);
	headLayout.setOnClickListener(this);
	checkImageView = (ImageView)findViewById(R.id.checkImageView);
	imageView1 = (ImageView)findViewById(R.id.imageView1);
	// Integer division runs first, so a 1080-pixel width gives 1080/5*4 = 864 pixels for each side
	// of the image.
	LinearLayout.LayoutParams layer = new LinearLayout.LayoutParams(dm.widthPixels/5*4, dm.widthPixels/5*4);
	imageView1.setLayoutParams(layer);
	checkImageView.setOnClickListener(this);
	imageView1.setOnClickListener(this);
	}
	
	public void dialogDisMiss(){
		if(this.isShowing()){
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkImageView:
			boolean flag = DiyData.getIntance().getBoolean(context, "uploadcheck1", false);
			// Flips the stored value and shows the matching drawable. The drawable changes only
			// here, on a click.
			if(flag){
				checkImageView.setBackgroundDrawable((context.getResources().getDrawable(R.drawable.upload_check_normal)));
				DiyData.getIntance().insertBooleanData(context, "uploadcheck1", false);
			}else{
				checkImageView.setBackgroundDrawable((context.getResources().getDrawable(R.drawable.upload_check_checked)));
				DiyData.getIntance().insertBooleanData(context, "uploadcheck1", true);
			}
			break;
		case R.id.imageView1:
			dialogDisMiss();
			break;
		case R.id.liner1:
			dialogDisMiss();
			break;

		default:
			break;
		}
		
	}
}
