/*
 * Shows a chapter's images in a three-column grid and deletes the ones the user has selected, one
 * thread at a time. onCreate reads the ChapterInfo extra, clears the shared DiyInfo selection,
 * binds the views and posts one query whose JSON is parsed into mImageInfos. The bottom button
 * walks the selected list. Each DeleteChapterImageThread reports back through noValueFilter, which
 * starts the next deletion or, after the last one, an UploadGroupWorkThread. Its zipUploadSuccess
 * callback closes the dialog, refreshes ChapterImageDetailsActivity if one exists and finishes.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.DeleteChapterImagesAdapter;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.VideoInfo;
import com.norrorix.mv.store.bean.VoiceInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.thread.diy.UploadGroupWorkThread;
import com.norrorix.mv.store.utils.thread.user.DeleteChapterImageThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelateChapterImagesActivity extends Activity implements View.OnClickListener, NoValueFilter, DiyCustomFilter {
	/**
	 * Class name plus creation-time millis, used as the request tag, so requests from each
	 * instance carry a tag of their own.
	 */
	private final String mTAG = DelateChapterImagesActivity.class.getSimpleName() + System.currentTimeMillis();
	private RelativeLayout mBack_View;
	private TextView mBottom_Btn, mTitle_Text;
	private ImageView mLight_View, mReload_Img;
	private RecyclerView mRecycler_View;
	/**
	 * Static handle to the most recently created instance. It is set in getIntentData, read by
	 * other classes through getIntance, and checked by the network callbacks to see that the
	 * screen is still alive.
	 */
	public static DelateChapterImagesActivity mIntance;
	private ChapterInfo mChapterInfo = new ChapterInfo();
	private ArrayList<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	/**
	 * Result returned by the image-list parser; on the first load a negative value counts as
	 * failure.
	 */
	private int mFooterLen;
	/**
	 * mIsLoaded turns true after the first good response, and after that errors no longer bring
	 * back the reload icon. mIsLoadFlags is the guard checked by getDatas and reset in onAfter.
	 */
	private boolean mIsLoadFlags = false, mIsLoaded = false;
	private GridLayoutManager mManager;
	private RecyclerViewAdapter mAdapter;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;

	public static DelateChapterImagesActivity getIntance() {
		return mIntance;
	}

	/**
	 * The chapter is read back in getIntentData with getSerializableExtra, so ChapterInfo must be
	 * Serializable for that cast to succeed.
	 */
	public static void startActivity(Context mContext, ChapterInfo mChapterInfo) {
		Intent mIntent = new Intent(mContext, DelateChapterImagesActivity.class);
		mIntent.putExtra("mChapterInfo", mChapterInfo);
		mContext.startActivity(mIntent);
		Util.openActivity(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header_bottom);
		getIntentData();
		initUI();
		addEventListener();
		// Data is fetched on every creation, including recreation from saved state.
		getDatas();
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

	private void getIntentData() {
		mIntance = this;
		// Clears the shared selection so the bottom button starts from an empty list rather than
		// one left by an earlier screen.
		DiyInfo.clearImageList();
		mChapterInfo = (ChapterInfo) getIntent().getSerializableExtra("mChapterInfo");
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mBottom_Btn = (TextView) findViewById(R.id.bottom_btn);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(mChapterInfo.mTitle);
		mBottom_Btn.setText(R.string.jm_delete_photo_str);
		mLight_View = (ImageView) findViewById(R.id.light_view);
		mLight_View.setVisibility(View.VISIBLE);
		mBottom_Btn.setVisibility(View.VISIBLE);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		ImageView mImageView = (ImageView) findViewById(R.id.load_img);
		// The loading image's drawable must be an AnimationDrawable or this cast throws.
		mAnimationDrawable = (AnimationDrawable) mImageView.getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		mBottom_Btn.setOnClickListener(this);
	}

	/** 获取网络数据 **/
	private void getDatas() {
		if (!mIsLoadFlags) {
			HashMap<String, String> mParams = Util.getMap(this);
			mParams.put("workid", String.valueOf(mChapterInfo.mChapterId));
			// Sends the common parameters from Util.getMap plus the chapter id as workid.
			OkHttpUtils.post().url("http://api.example:8080/travel/json/querygroupuserimgsbyworkid").params(mParams).tag(mTAG).build().execute(new StringCallback() {

				@Override
				public void onBefore(Request request) {
					mLoad_View.setVisibility(View.VISIBLE);
					mReload_Img.setVisibility(View.GONE);
					if (!mAnimationDrawable.isRunning()) {
						mAnimationDrawable.start();
					}
				}

				@Override
				public void onError(Call call, Exception e) {
					// Skips all UI work when no instance exists or it is finishing, since the
					// reply may arrive after the screen closed.
					if (mIntance != null && !mIntance.isFinishing()) {
						if (!mIsLoaded) {
							mReload_Img.setVisibility(View.VISIBLE);
							if (mAnimationDrawable.isRunning()) {
								mAnimationDrawable.stop();
							}
						}
						Util.toastMessage(mIntance, e.toString());
					}
				}

				@Override
				public void onResponse(String mJson) {
					if (mIntance != null && !mIntance.isFinishing()) {
						try {
							JSONObject mJobj = new JSONObject(mJson);
							JSONArray mDataArray = mJobj.getJSONArray("data");
							// Parsed images are appended into mImageInfos, the same list the
							// adapter shows.
							mFooterLen = JsonDataUtil.getIntance().jsonImageList(mIntance, mDataArray, mImageInfos);
							// Only the first load can fail this way. A negative length shows the
							// reload icon and returns before the grid is built; once mIsLoaded is
							// true, every later response reaches showUI.
							if (!mIsLoaded) {
								if (mFooterLen >= 0) {
									mIsLoaded = true;
								} else {
									mReload_Img.setVisibility(View.VISIBLE);
									return;
								}
							}
							showUI();
						} catch (JSONException e) {
							e.printStackTrace();
							if (!mIsLoaded) {
								mReload_Img.setVisibility(View.VISIBLE);
							}
							Util.toastMessage(mIntance, e.toString());
						}
					}
				}

				@Override
				public void onAfter() {
					// Resets the load guard and hides the full-screen loader and its animation.
					mIsLoadFlags = false;
					mLoad_View.setVisibility(View.GONE);
					if (mAnimationDrawable.isRunning()) {
						mAnimationDrawable.stop();
					}
				}
			});
		}
	}

	/** 显示UI控件 **/
	private void showUI() {
		// The adapter and grid are built once; later calls only refresh the same list.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new RecyclerViewAdapter(new DeleteChapterImagesAdapter(DelateChapterImagesActivity.this, mRecycler_View, mImageInfos));
			mManager = new GridLayoutManager(this, 3);
			mRecycler_View.setLayoutManager(mManager);
			mRecycler_View.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.bottom_btn:
				// The selection lives in DiyInfo's shared list; nothing is deleted when it is null
				// or empty.
				if (DiyInfo.getmImageList() != null && DiyInfo.getmImageList().size() > 0) {
					startDeleteImgs();
				} else {
					Util.toastMessage(this, "请先选择照片");
				}
				break;
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.reload_img:
				getDatas();
				break;
			}
		}
	}

	/**
	 * mCurrentIndex points at the image being deleted. mMaxCount is the selected count plus one
	 * step for the final upload, and both drive the dialog percentage.
	 */
	private int mCurrentIndex = 0, mMaxCount;
	private UploadDialog mUploadDialog;

	private void startDeleteImgs() {
		mCurrentIndex = 0;
		mMaxCount = DiyInfo.getmImageList().size() + 1;
		mUploadDialog = new UploadDialog(this);
		mUploadDialog.setMessage(R.string.jm_delete_photo_str);
		mUploadDialog.setProgress(0);
		// Deletion starts at index 0 with this activity as the thread's callback. Each later image
		// is started from noValueFilter.
		new DeleteChapterImageThread(this, this, mUploadDialog, DiyInfo.getmImageList().get(mCurrentIndex)).start();
	}

	@Override
	public void onBackPressed() {
		ImageLoader.getInstance().clearMemoryCache();
		Util.closeActivity(this);
	}

	@Override
	public void noValueFilter() {
		// Reports the share done so far using integer division, then starts the next image or the
		// upload. With 3 images mMaxCount is 4: the calls at index 0 and 1 show 0 and 25 percent
		// and start images 1 and 2. At index 2, which equals mMaxCount - 2, it shows 50 percent
		// and switches to the upload.
		mUploadDialog.setProgress(mCurrentIndex * 100 / mMaxCount);
		if (mCurrentIndex == mMaxCount - 2) {
			UpdateChapterSo();
		} else {
			mCurrentIndex++;
			new DeleteChapterImageThread(this, this, mUploadDialog, DiyInfo.getmImageList().get(mCurrentIndex)).start();
		}
	}

	/** 更新作品so文件 **/
	private void UpdateChapterSo() {
		// Steps past the last image so zipUploadSuccess reports the final share; with 3 images
		// that is 3 * 100 / 4 = 75.
		mCurrentIndex++;
		// The empty string and the value 2 are passed as they stand, and the result comes back to
		// this activity through zipUploadSuccess.
		new UploadGroupWorkThread(mIntance, mUploadDialog, this, "", mChapterInfo.mChapterId, 2).start();
	}

	/** 删除完成 **/
	private void goBackAfterUpload() {
		Util.closeDialog(mUploadDialog);
		Util.toastMessage(this, "删除完成");
		// Clears the selection again so the next visit starts empty, and asks the details screen,
		// if one exists, to reload before this one finishes.
		DiyInfo.clearImageList();
		if (ChapterImageDetailsActivity.getIntance() != null) {
			ChapterImageDetailsActivity.getIntance().reFresh();
		}
		finish();
	}

	/**
	 * Of the DiyCustomFilter callbacks only zipUploadSuccess does anything; the music, video,
	 * image, attachment and voice ones are left empty.
	 */
	@Override
	public void checkMusicExist(int mState, MusicInfo mMiscInfo) {
	}

	@Override
	public void musicUploadSuccess() {
	}

	@Override
	public void checkVideoExist(int mState, VideoInfo mVideoInfo) {
	}

	@Override
	public void videoUploadSuccess() {
	}

	@Override
	public void checkImageExist(int mState, ImageInfo mImageInfo) {
	}

	@Override
	public void imageUploadSuccess() {
	}

	@Override
	public void checkAttachExist(int mState, AttachInfo mAttachInfo) {
	}

	@Override
	public void attachUploadSuccess() {
	}

	@Override
	public void checkVoiceExist(int mState, VoiceInfo mVoiceInfo) {
	}

	@Override
	public void voiceUploadSuccess() {
	}

	@Override
	public void zipUploadSuccess(ChapterInfo mChapterInfo) {
		mUploadDialog.setProgress(mCurrentIndex * 100 / mMaxCount);
		goBackAfterUpload();
	}
}
