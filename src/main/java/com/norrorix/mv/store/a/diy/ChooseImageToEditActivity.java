/*
 * Loads the image slots of the current DIY template, shows them in a two-column grid so one can be
 * picked for editing, and hands the rebuilt scene back to the editor that opened this screen. On
 * creation a background task reads the chapter JSON and the scene name. If the scene file exists
 * locally, its "datas" array is parsed into mImageInfos. Otherwise a DownTemplateSoThread is
 * started with this activity as its AfterDownloadTemplateFilter. A second task then fills each
 * slot's file name from the photo list, and showUI builds or refreshes the grid. View changes are
 * routed through mHandler messages 1 to 5.
 */
package com.norrorix.mv.store.a.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.DiyChooseImageToEditAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.thread.download.DownTemplateSoThread;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseImageToEditActivity extends Activity implements View.OnClickListener,
		DiyChooseImageToEditAdapter.GoToEditImageFilter, DownTemplateSoThread.AfterDownloadTemplateFilter {
	private ArrayList<ImageInfo> mImageInfos = new ArrayList<>();
	private DiyChooseImageToEditAdapter mAdapter;
	private RecyclerView mRecycler_View;
	private GridLayoutManager mManager;
	private RelativeLayout mBack_View;
	/**
	 * mSenceName builds the scene file path under the text category directory; mMD5 is the file
	 * name stored by reFresh and written into one slot by message 4.
	 */
	private String mSenceName = "", mMD5 = "";
	private WaitDialog mWaitDialog;
	private TextView mTitle_Text;
	/**
	 * mFromType picks which editor goToEditor reloads; mPosition is the slot index that message 4
	 * updates.
	 */
	private int mFromType, mPosition;
	/**
	 * Set in getIntentData, and also used as the Context when message 5 reads SharedPreferences.
	 */
	public static ChooseImageToEditActivity mInstance;

	public static ChooseImageToEditActivity getInstance() {
		return mInstance;
	}

	// 创建activity时调用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_normal_recyclerview_with_header);

		getIntentData();
		initUI();
		addEventListener();

		getDatas();
	}

	// 可见时调用
	protected void onResume() {
		super.onResume();

		// On every resume, checks whether a single-slot refresh was flagged while another screen
		// was in front.
		mHandler.sendEmptyMessage(5);

		MobclickAgent.onResume(this);
	}

	// 不可见时调用
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	// 横竖屏切换时保存数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mFromType is kept in SharedPreferences under "ChooseImageToEditType" rather than in
		// outState, and onRestoreInstanceState reads it back with 0 as the default.
		SharedPreferenceUtil.getIntance().insertIntegerData(this, "ChooseImageToEditType", mFromType);

	}

	// 横竖屏切换时恢复数据
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mFromType = SharedPreferenceUtil.getIntance().getIntegerData(this, "ChooseImageToEditType", 0);
	}

	private void getIntentData() {
		mInstance = this;
		Intent intent = getIntent();
		mFromType = intent.getIntExtra("mFromType", 0);
	}

	@SuppressLint("StaticFieldLeak")
	private void getDatas() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {

				if (mWaitDialog == null) {
					mWaitDialog = new WaitDialog(ChooseImageToEditActivity.this);
					mWaitDialog.setMessage(R.string.jm_please_wait_str);
					mWaitDialog.setCancelable(false);
				}

				// Runs on the UI thread before doInBackground; a parse failure is only printed,
				// and the chapter JSON is not replaced.
				try {
					DiyInfo.setmChapterJson(new JSONObject(FileUtil.getIntance().readFile(DiyInfo
							.getSoPath(ChooseImageToEditActivity.this))));
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				mSenceName = JsonDataUtil.getIntance().jsonGetSenceName(ChooseImageToEditActivity.this);
				// With a null or blank scene name nothing is parsed, so getData and showUI are
				// never reached.
				if (mSenceName != null && mSenceName.trim().length() > 0) {
					File mFile = new File(PathControlUtil.getmTextCategory_Dir(ChooseImageToEditActivity.this)
							+ mSenceName);

					// A missing scene file is downloaded, with this activity passed as the
					// callback target; an existing file is parsed at once, still on the background
					// thread.
					if (!mFile.exists()) {
						new DownTemplateSoThread(ChooseImageToEditActivity.this, ChooseImageToEditActivity.this,
								mSenceName).start();
					} else {
						afterDownloadTemplate();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute();
	}

	private void initUI() {
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);

		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_single_picture_edit);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
	}

	@SuppressLint("StaticFieldLeak")
	private void getData() {
		new AsyncTask<Void, Void, ArrayList<String>>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				ArrayList<String> mList = new ArrayList<>();
				// Slots are paired with photos by index, so with three slots and photos [a, b, c],
				// slot 0 gets a, slot 1 gets b and slot 2 gets c.
				JsonDataUtil.getIntance().jsonGetAllPhoto(ChooseImageToEditActivity.this, mList);
				if (mImageInfos != null) {
					for (int i = 0; i < mImageInfos.size(); i++) {
						mImageInfos.get(i).mFileName = mList.get(i);
					}
				}
				return mList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				showUI();
			}
		}.execute();
	}

	private void showUI() {
		Util.closeDialog(mWaitDialog);

		// An empty result hides the grid through message 2 instead of building an adapter.
		if (mImageInfos == null || mImageInfos.size() == 0) {

			mHandler.sendEmptyMessage(2);

		} else {

			// The adapter and layout manager are created only on the first non-empty result; later
			// calls just notify the existing adapter.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new DiyChooseImageToEditAdapter(ChooseImageToEditActivity.this, ChooseImageToEditActivity
						.this, mRecycler_View, mImageInfos);
				mManager = new GridLayoutManager(ChooseImageToEditActivity.this, 2);
				mRecycler_View.setLayoutManager(mManager);
				mRecycler_View.setAdapter(mAdapter);
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // 显示列表

					mRecycler_View.setVisibility(View.VISIBLE);
					break;
				case 2: // 隐藏列表

					mRecycler_View.setVisibility(View.GONE);
					break;
				case 3: // 返回编辑界面

					goToEditor();
					break;
				case 4: // 更新列表

					// The bounds check skips a stale index; for example, position 3 with three
					// slots is ignored.
					if (mImageInfos != null && mPosition < mImageInfos.size()) {
						mImageInfos.get(mPosition).mFileName = mMD5;
						mAdapter.notifyDataSetChanged();
					}
					break;
				case 5: // 判断是否需要更新

					// The flag is reset to false before message 4 is posted, so each flag set
					// causes exactly one slot update.
					if (SharedPreferenceUtil.getIntance().getBooleanData(mInstance,
							"ChooseImageToEditActivity", false)) {
						SharedPreferenceUtil.getIntance().insertBooleanData(mInstance,
								"ChooseImageToEditActivity", false);
						mHandler.sendEmptyMessage(4);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		// Ignores taps that Util.isFastDoubleClick reports as a repeat.
		if (Util.isFastDoubleClick()) {
			return;
		}

		switch (view.getId()) {
			case R.id.back_view: // 返回

				// Back goes through message 3 to goToEditor instead of finishing directly, so the
				// screen stays open when the template cannot be edited.
				mHandler.sendEmptyMessage(3);

				break;
		}
	}

	@Override
	public void goToEditImage(int position) {

		// position indexes mImageInfos directly; the crop screen receives the same index back as
		// the "position" extra.
		ImageInfo info = mImageInfos.get(position);
		Intent intent = new Intent(ChooseImageToEditActivity.this, DiyImageCropActivity.class);
		intent.putExtra("filename", info.mFileName);
		intent.putExtra("imageinfo", info);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public void afterDownloadTemplate() {
		try {
			JSONObject mSenceObject = new JSONObject(FileUtil.getIntance().readFile(PathControlUtil
					.getmTextCategory_Dir(ChooseImageToEditActivity.this) + mSenceName));
			JSONArray mReplaceJsonArray = mSenceObject.getJSONArray("datas");
			mImageInfos = JsonDataUtil.getIntance().jsonImageClipping(ChooseImageToEditActivity.this,
					mReplaceJsonArray);
			getData();
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	private void goToEditor() {
		TemplateInfo mTemplateInfo = JsonDataUtil.getIntance().jsonRecoverCategoryInfo(ChooseImageToEditActivity.this);
		if (!mTemplateInfo.mCanEdit) { // 不能编辑

			// 提示Toast
			Util.toastMessage(ChooseImageToEditActivity.this, R.string.jm_can_not_edit_str);
		} else { // 能编辑

			DiyInfo.setmSenceJson(JsonDataUtil.getIntance().jsonCreateSenceObject(mTemplateInfo));
			// 0 reloads TextEditTwoActivity with getDatas(1), 1 reloads ImageEditActivity, and any
			// other value reloads nothing but still finishes.
			switch (mFromType) {
				case 0:

					if (TextEditTwoActivity.getIntance() != null) {
						TextEditTwoActivity.getIntance().getDatas(1);
					}
					break;
				case 1:

					if (ImageEditActivity.getIntance() != null) {
						ImageEditActivity.getIntance().getDatas();
					}
					break;
				default:
					break;
			}

			// 关闭当前Activity
			finish();
		}
	}

	/**
	 * Only stores the values; they reach the list when message 4 runs, which happens after message
	 * 5 finds the "ChooseImageToEditActivity" flag set on resume.
	 */
	public void reFresh(int position, String MD5) {
		mPosition = position;
		mMD5 = MD5;
	}
}
