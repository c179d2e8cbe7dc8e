/*
 * Lets the user pick one of three slots (index 0, 1 or 2) for a video in the current scene, then
 * opens VideoChooseActivity. On creation it reads the current scene number from the "DiyMV" store
 * and writes FROM_TYPE 1 under "VIDEO". It then binds the slot views and sets each slot's icon by
 * whether VideoHighHelper already lists that index for the scene. Tapping a slot stores its index
 * as BF_IN_AF, shows a warning dialog, and on confirm moves to the chooser.
 */
package com.norrorix.mv.store.a.video.high;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.video.VideoHighHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class VideoInBfAfActivity extends Activity implements
		OnClickListener {

	/**
	 * Scene number from the stored "nowscenename" value, 0 when nothing is stored; it picks the
	 * list VideoHighHelper returns and decides whether slot 0 is shown.
	 */
	private int mSceneName;

	private RelativeLayout mBack_View;
	private ImageView mBefore_Image;
	private ImageView mIn_Image;
	private ImageView mAfter_Image;
	private LinearLayout mBefore_View;
	private LinearLayout mIn_View;
	private LinearLayout mAfter_View;

	/**
	 * Points at the live screen from initUI until onDestroy, and is null otherwise.
	 */
	public static VideoInBfAfActivity mIntance;

	public static VideoInBfAfActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_video2);
		getIntentData();
		initUI();
		addEventListener();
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
		mIntance = null;
	}

	private void getIntentData() {
		// parseInt throws NumberFormatException if the stored text is not a whole number.
		mSceneName = Integer.parseInt(FileStorageXML.readXmlFile(this, "DiyMV",
				"nowscenename", "0"));
		FileStorageXML.saveXmlFile(this, "VIDEO", "FROM_TYPE", 1);
	}

	private void initUI() {
		mIntance = this;
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mBefore_View = (LinearLayout) findViewById(R.id.before_view);
		mIn_View = (LinearLayout) findViewById(R.id.in_view);
		mAfter_View = (LinearLayout) findViewById(R.id.after_view);

		mBefore_Image = (ImageView) findViewById(R.id.before_image);
		mIn_Image = (ImageView) findViewById(R.id.in_image);
		mAfter_Image = (ImageView) findViewById(R.id.after_image);

		// Any scene other than 1 hides slot 0, so only slots 1 and 2 can be tapped there.
		if(mSceneName != 1){
			mBefore_View.setVisibility(View.GONE);
		}
		flushBitmap();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mBefore_View.setOnClickListener(this);
		mIn_View.setOnClickListener(this);
		mAfter_View.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.before_view:
			case R.id.in_view:
			case R.id.after_view:
				final NormalDialog mNormalDialog = new NormalDialog(this);
				// The index is stored before the dialog opens, so it keeps the tapped slot even
				// when the user cancels.
				saveVideolocation(v.getId());
				mNormalDialog.setMessage(R.string.video_warning);
				mNormalDialog.setTitle(R.string.warning);
				mNormalDialog.setPositiveButton(R.string.jm_sure_str,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mNormalDialog.dismiss();
								if (!Util.isFastDoubleClick()) {
									saveVideolocation(v.getId());
									startActivity(new Intent(
											VideoInBfAfActivity.this, VideoChooseActivity.class));
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}
							}
						});
				mNormalDialog.setNegativeButton(R.string.jm_cancel_str,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								mNormalDialog.dismiss();
							}
						});
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps a slot view id to index 0, 1 or 2 under VIDEO/BF_IN_AF, the key the recorder reads to
	 * set its time limit; any other id leaves the stored value unchanged.
	 */
	private void saveVideolocation(int layoutID) {
		switch (layoutID) {
		case R.id.before_view:
			FileStorageXML.saveXmlFile(this, "VIDEO", "BF_IN_AF", 0);
			break;
		case R.id.in_view:
			FileStorageXML.saveXmlFile(this, "VIDEO", "BF_IN_AF", 1);
			break;
		case R.id.after_view:
			FileStorageXML.saveXmlFile(this, "VIDEO", "BF_IN_AF", 2);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新图片
	 */
	private void flushBitmap() {
		// Example: if getAddedVideo returns [1, 2], slot 0 gets before_add while slots 1 and 2 get
		// their _plus icons.
		if (videoHasAdd(0)) {
			mBefore_Image.setImageResource(R.drawable.before_plus);
		} else {
			mBefore_Image.setImageResource(R.drawable.before_add);
		}

		if (videoHasAdd(1)) {
			mIn_Image.setImageResource(R.drawable.in_plus);
		} else {
			mIn_Image.setImageResource(R.drawable.in_add);
		}

		if (videoHasAdd(2)) {
			mAfter_Image.setImageResource(R.drawable.after_plus);
		} else {
			mAfter_Image.setImageResource(R.drawable.after_add);
		}
	}

	/**
	 * Does a linear scan of the scene's added-index list, fetching the list again on each call,
	 * and treats a null list as nothing added.
	 */
	private boolean videoHasAdd(int location) {
		ArrayList<Integer> list = VideoHighHelper.getInstant().getAddedVideo(
				mSceneName);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (location == list.get(i)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
