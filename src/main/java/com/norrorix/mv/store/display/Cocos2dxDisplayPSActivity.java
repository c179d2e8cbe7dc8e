/*
 * Hosts the Cocos2d-x image-editing scene for one ImageInfo passed in the intent, and exposes
 * itself through a static instance. onCreate hands the image path and intent message to
 * Cocos2dxDisplayUtil, then embeds the GL surface in a ResizeLayout and wires the close and back
 * buttons. mType tracks the flow: it is -1 at first or after the close text, 1 after setBgImagess,
 * and 2 after oneIntFilter. The close text and oneIntFilter both ask Cocos for its result by
 * writing "what" to local storage and calling callCocos. GetCocosMessage reads the result back and
 * posts it to the handler, which either starts another activity or saves the edit and closes the
 * display.
 */
package com.norrorix.mv.store.display;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.MainActivity;
import com.norrorix.mv.store.a.diy.ControlPSActivity;
import com.norrorix.mv.store.a.diy.DiyImageCropActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.display.Cocos2dxDisplayUtil;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.cocos2dx.lib.ResizeLayout;

/**
 * 图片编辑
 */
public class Cocos2dxDisplayPSActivity extends Cocos2dxActivity implements
		OneIntFilter {

	private ResizeLayout mDisplay_View;
	private TextView mClose_Text;
	private ImageView mBack_Img;
	private Cocos2dxVideoHelper mVideoHelper;
	/**
	 * Set in getIntentData. The handler uses it as the Context for intents and JSON updates.
	 */
	public static Cocos2dxDisplayPSActivity mIntance = null;
	private DisplayMetrics dm;
	/**
	 * Edit-flow state. Values 2 and 3 make the handler launch an activity and make onRestart skip
	 * its DiyBackFrom handling.
	 */
	private int mType = -1;
	private ImageInfo mImageInfo;

	public static Cocos2dxDisplayPSActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cocos2dx_picture_ps);
		setKeepScreenOn(true);
		getIntentData();
		init();
	}

	private void getIntentData() {
		// Assigned before anything else so that later calls through getIntance or the handler see
		// this activity.
		mIntance = this;
		mImageInfo = (ImageInfo) getIntent().getSerializableExtra(
				"imageinfo");
		// The full image path (image directory plus file name) is passed both first and last, with
		// the bare file name and the intent's "message" extra in between.
		Cocos2dxDisplayUtil.getIntance().setEditPhotoParams(this,
				DiyInfo.getmImgPath(this) + mImageInfo.mFileName,
				mImageInfo.mFileName, getIntent().getStringExtra("message"),
				DiyInfo.getmImgPath(this) + mImageInfo.mFileName);
		dm = getResources().getDisplayMetrics();
	}

	public void init() {
		mDisplay_View = (ResizeLayout) findViewById(R.id.display_view);
		RelativeLayout.LayoutParams layoutParams =
				 (RelativeLayout.LayoutParams) mDisplay_View.getLayoutParams();
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mDisplay_View.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams paramsSurfaceView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		paramsSurfaceView.addRule(RelativeLayout.CENTER_IN_PARENT);
		// mGLSurfaceView is inherited from Cocos2dxActivity. It fills the ResizeLayout and is
		// centred in it.
		mGLSurfaceView.setLayoutParams(paramsSurfaceView);
		mDisplay_View.addView(mGLSurfaceView);
		if (mVideoHelper == null) {
			mVideoHelper = new Cocos2dxVideoHelper(this, mDisplay_View);
		}
		mClose_Text = (TextView) findViewById(R.id.close_text);
		mClose_Text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mType = -1;
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what",
						"getwidgetmessage");
				Cocos2dxHelper.callCocos();
			}
		});
		mBack_Img = (ImageView) findViewById(R.id.back_img);
		mBack_Img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cocos2dxActivity.closeDisplay();
			}
		});
		// The returned instance is not kept here. onRestart calls getIntance again with the same
		// arguments.
		ControlPSActivity.getIntance(mDisplay_View, this, this, dm);
		// On an emulator the surface asks for an RGBA 8-8-8-8 config with a 16-bit depth buffer
		// and no stencil. This is applied before the renderer is installed.
		if (isAndroidEmulator())
			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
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
	public void setBgImagess() {
		// Ignored once oneIntFilter has set mType to 2. The "IsCropImage" preference defaults to
		// 1, and only other values refresh the Cocos background.
		if (mType != 2) {
			int isCropImage = SharedPreferenceUtil.getIntance()
					.getIntegerData(this, "IsCropImage", 1);
			if (isCropImage != 1) {
				upDateCoCos();
			}
			mType = 1;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The "DiyBackFrom" preference selects what to finish on return: 3 cartoon, 2 widget, 1
		// emotion, and anything else nothing. It is reset to 0 afterwards so the same action is
		// not repeated on the next restart.
		if (mType != 2 && mType != 3) {
			int backFrom = SharedPreferenceUtil.getIntance()
					.getIntegerData(this, "DiyBackFrom", 0);
			if (backFrom == 3) {
				ControlPSActivity.getIntance(mDisplay_View, this, this, dm)
						.flishCartoon();
			} else if (backFrom == 2) {
				ControlPSActivity.getIntance(mDisplay_View, this, this, dm)
						.flishWidget();
			} else if (backFrom == 1) {
				ControlPSActivity.getIntance(mDisplay_View, this, this, dm)
						.flishEmotion();
			}
			SharedPreferenceUtil.getIntance().insertIntegerData(this,
					"DiyBackFrom", 0);
		}
	}

	public void upDateCoCos() {
		Cocos2dxHelper.refreshBgData();
	}

	/**
	 * Created during construction, so messages from GetCocosMessage are handled on the thread that
	 * built the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				// 编辑完成
				ImageInfo mImage = (ImageInfo) msg.obj;
				// mType 2 opens the crop screen and 3 opens MainActivity. Both receive the edited
				// file name and the original ImageInfo.
				if (mType == 2 || mType == 3) {
					Intent intent =null;
					if (mType == 2) {
						intent = new Intent(
								mIntance,
								DiyImageCropActivity.class);
					}
					else{
						intent = new Intent(
								mIntance,
								MainActivity.class);
					}
					intent.putExtra("filename", mImage.mFileName);
					intent.putExtra("imageinfo", mImageInfo);
					startActivity(intent);
				} else {
					// In every other state the edit is saved in place: the DIY JSON is updated
					// with the group and file name, the photo at the current image index is
					// replaced, local data is written, and the display closes.
					JsonDataUtil
							.getIntance()
							.jsonUpdateDiyAfterEdit(Cocos2dxDisplayPSActivity.this,
									mImage.mGroupName, mImage.mFileName);
					JsonDataUtil.getIntance().jsonUpDatePhoto(mIntance,
							DiyInfo.getmImageIndex(mIntance), mImage.mFileName);
					Util.writeSoToLocal(mIntance);
					Cocos2dxActivity.closeDisplay();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reads the edited file name ("photoMD5name") and group name ("message") from Cocos local
	 * storage and posts them as message 1000.
	 */
	public void GetCocosMessage() {
		Message msg = new Message();
		ImageInfo mInstanceInfo = new ImageInfo();
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		mInstanceInfo.mFileName = Cocos2dxLocalStorage
				.getItem("photoMD5name");
		mInstanceInfo.mGroupName = Cocos2dxLocalStorage
				.getItem("message");
		msg.what = 1000;
		msg.obj = mInstanceInfo;
		handler.sendMessage(msg);
	}

	@Override
	public void oneIntFilter(int isReturn) {
		// Setting 2 before asking Cocos for its result makes the handler route to
		// DiyImageCropActivity. It also makes later setBgImagess and onRestart calls do nothing.
		mType = 2;
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("what",
				"getwidgetmessage");
		Cocos2dxHelper.callCocos();
	}
}
