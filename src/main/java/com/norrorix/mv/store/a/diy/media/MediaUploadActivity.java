/*
 * Runs the publish screen for a finished DIY video: the user enters a title and intro, picks a
 * cover, tags and an open option, and the app then packs the scene files into a zip and hands them
 * to UploadHelper. onCreate reads preferences and the intent, builds the views and, for video
 * types above 1, fetches tags from the server. A bottom-view click validates the input through
 * handleNextBtton and then starts CheckSoFileThread, which posts message 2. The handler then
 * starts either CopyThread or GetParentThread, and getTextEditSuccess later starts CopyThread as
 * well. CopyThread runs initData and posts message 3, and an empty result string triggers the
 * upload. mComic, mServer_Path, mZipList, mPhotoList, mVideoList and mMusicMd5 are written on
 * these background threads and read back on the main thread.
 */
package com.norrorix.mv.store.a.diy.media;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.MainActivity;
import com.norrorix.mv.store.a.diy.CoverPhotoChooseActivity;
import com.norrorix.mv.store.adapter.diy.media.MediaTagAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.TagInfo;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.cache.ClearSharedPreferences;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.db.diy.SavelabelDao;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.textedit.GetParentThread;
import com.norrorix.mv.store.utils.diy.textedit.TextEditHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.utils.upload.UploadHelper;
import com.norrorix.mv.store.view.JMGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploadActivity extends Activity implements
		View.OnClickListener, TextEditCustomFilter {
	/**
	 * Static, so it is computed once when the class is initialized and every instance in the
	 * process shares it; it tags the tag request so onDestroy can cancel it.
	 */
	public static final String TAG = MediaUploadActivity.class.getSimpleName()
			+ System.currentTimeMillis();
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null before the screen is
	 * created and after it is destroyed.
	 */
	public static MediaUploadActivity mIntance;
	protected WaitDialog mWaitDialog;
	private EditText mTitle_Edit, mSharecontent_Edit;// 视频标题
	private ImageView mCover_Image;// 封面存放控件
	private ImageView mReload_Btn;// 重新加载按钮
	private RelativeLayout mLoad_View, mBack_View;// 加载视图,返回按钮
	private ScrollView mScrollView;// 滚动视图
	private JMGridView mGridView;// 标签

	protected ArrayList<TagInfo> mTagList = new ArrayList<TagInfo>();
	protected ArrayList<VideoInfo> mVideoList = new ArrayList<VideoInfo>();
	private AnimationDrawable mAnimationDrawable;

	/**
	 * mScrollTop is updated on each ACTION_MOVE touch and saved in onSaveInstanceState.
	 */
	protected int mVideoType, mScrollTop, mLoginUid;// 视频类型

	protected ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	/**
	 * Paths of the files packed into diy0.zip; initData clears and rebuilds it on every run.
	 */
	protected ArrayList<String> mZipList = new ArrayList<String>();
	/**
	 * Filled by splitting the comma-separated "recorderImages" preference, then passed to each
	 * updateImagePath call.
	 */
	protected String[] mPrrs = {};
	protected MusicInfo mMusicInfo = new MusicInfo();

	/**
	 * mServer_Path is empty until CheckSoFileThread sets it from createDir, so every path in
	 * initData depends on that thread having run first.
	 */
	protected String mServer_Path = "", mMusicMd5 = "";
	/**
	 * Becomes true only when initData finishes the zip; while it is true, a bottom click uploads
	 * the existing lists directly instead of repacking.
	 */
	protected boolean mIsPrepared = false;
	protected Button mNext_buttonF;
	/**
	 * Read from preferences with -1 as the default; CheckSoFileThread compares it with
	 * mComic.templateid.
	 */
	protected int mTemplateId = -1;
	private LinearLayout mOpen_View, mDeopen_View, mBottom_View;
	private ImageView mDelete_Image, mOpen_Image, mDeopen_Image;
	private Comic mComic;

	public static MediaUploadActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mediaupload);
		this.getIntentData();
		this.initUI();
		this.addEventListener();
		// Tags are fetched only on a fresh start; on recreation onRestoreInstanceState restores
		// the list instead, and type 1 never fetches tags.
		if (savedInstanceState == null) {
			if (mVideoType > 1) {
				getData();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reread on every resume so that a cover picked in CoverPhotoChooseActivity appears as
		// soon as the user returns here.
		String diy_covername = DiyData.getIntance().getStringData(
				MediaUploadActivity.this, "diy_covername", "");
		if (diy_covername.length() != 0) {
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(diy_covername), mCover_Image);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still carrying TAG when the screen goes away.
		com.norrorix.mv.store.utils.okhttp.OkHttpUtils.getInstance().cancelTag(TAG);
		mIntance = null;
	}

	private void getIntentData() {
		mTemplateId = DiyData.getIntance().getIntegerData(this, "templateid",
				-1);
		mLoginUid = DiyData.getIntance().getIntegerData(this, "loginUid", 0);
		mVideoType = this.getIntent().getIntExtra("videotype", 0);
	}

	private void initUI() {
		mIntance = this;
		this.mScrollView = (ScrollView) this.findViewById(R.id.scrollView);
		// 获取控件对象
		this.mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		((TextView) this.findViewById(R.id.title_text))
				.setText(R.string.jm_upload_publish_str);
		this.mTitle_Edit = (EditText) this.findViewById(R.id.title_edit);
		this.mSharecontent_Edit = (EditText) this
				.findViewById(R.id.sharecontent_edit);
		// Type 1 hides the intro field, and handleNextBtton likewise requires an intro only for
		// types above 1.
		this.mSharecontent_Edit.setVisibility(mVideoType == 1 ? View.GONE
				: View.VISIBLE);
		// 保存标题(上一次使用的)
		this.mTitle_Edit.setText(DiyData.getIntance().getStringData(
				MediaUploadActivity.this, "diy_title", ""));
		// Puts the cursor at the end of the restored title.
		this.mTitle_Edit.setSelection(this.mTitle_Edit.getText().toString()
				.trim().length());
		this.mSharecontent_Edit.setText(DiyData.getIntance().getStringData(
				MediaUploadActivity.this, "diy_intro", ""));
		this.mDelete_Image = (ImageView) this.findViewById(R.id.delete_image);
		this.mCover_Image = (ImageView) this.findViewById(R.id.cover_image);
		this.mLoad_View = (RelativeLayout) this.findViewById(R.id.load_view);
		this.mAnimationDrawable = (AnimationDrawable) ((ImageView) this
				.findViewById(R.id.loadImage)).getDrawable();
		this.mReload_Btn = (ImageView) this.findViewById(R.id.reload_btn);
		this.mOpen_View = (LinearLayout) this.findViewById(R.id.open_view);
		this.mDeopen_View = (LinearLayout) this.findViewById(R.id.deopen_view);
		this.mOpen_Image = (ImageView) this.findViewById(R.id.open_image);
		this.mDeopen_Image = (ImageView) this.findViewById(R.id.deopen_image);
		// A stored 0 selects the open option and 1 selects the other; onClick writes the same
		// mapping.
		if (DiyData.getIntance().getIntegerData(MediaUploadActivity.this,
				"isopen", 0) == 0) {
			this.mOpen_Image.setImageResource(R.drawable.music_button_selected);
			this.mDeopen_Image.setImageResource(R.drawable.music_button_normal);
		} else {
			this.mOpen_Image.setImageResource(R.drawable.music_button_normal);
			this.mDeopen_Image
					.setImageResource(R.drawable.music_button_selected);
		}
		this.mNext_buttonF = (Button) this.findViewById(R.id.next_buttonF);
		this.mBottom_View= (LinearLayout) this.findViewById(R.id.bottom_view);
		// After a successful upload the button shows a remake label, and a bottom-view click then
		// goes back instead of uploading again.
		boolean isuploadsuccess = DiyData.getIntance().getBoolean(
				MediaUploadActivity.this, "isuploadsuccess", false);
		if (isuploadsuccess) {
			this.mNext_buttonF
					.setText(mVideoType == 1 ? R.string.jm_remake_show_str
							: R.string.jm_remake_album_str);
		} else {
			this.mNext_buttonF
					.setText(mVideoType == 1 ? R.string.jm_upload_show_str
							: R.string.jm_upload_album_str);
		}
		// Inflated without a parent and then added to tag_view.
		this.mGridView = (JMGridView) getLayoutInflater().inflate(
				R.layout.tag_gridview, null);
		LinearLayout tag_view = (LinearLayout) findViewById(R.id.tag_view);
		tag_view.addView(mGridView);
	}

	/**
	 * Hides the content and runs the loading animation while the tags are fetched; onAfter hides
	 * the loader whatever the outcome.
	 */
	private void getData() {
		this.mScrollView.setVisibility(View.GONE);
		this.mLoad_View.setVisibility(View.VISIBLE);
		this.mReload_Btn.setVisibility(View.GONE);
		this.mAnimationDrawable.start();

		OkHttpUtils.get()
				.url("http://api.example:8080/Server/Api/TagQueryAction_getTags")
				.tag(TAG)
				.build()
				.execute(
						new StringCallback() {
							@Override
							public void onAfter() {
								mLoad_View.setVisibility(View.GONE);
								mAnimationDrawable.stop();
							}

							@Override
							public void onError(Call call, Exception e) {
								if (MediaUploadActivity.this != null
										&& !isFinishing()) {
									Util.toastMessage(
											MediaUploadActivity.this,
											R.string.jm_net_is_not_connect_str);
									// The reload button calls getData again.
									MediaUploadActivity.this.mReload_Btn
											.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onResponse(String result) {
								try {
									if (MediaUploadActivity.this != null
											&& !isFinishing()) {
										JSONObject jsonObject = new JSONObject(
												result);
										// Code 0 means the server is busy; any other code is
										// parsed into mTagList by showSerialInfo and then
										// displayed.
										int code = jsonObject.getInt("code");
										if (code == 0) {
											Util.toastMessage(
													MediaUploadActivity.this,
													R.string.jm_server_busy_str);
											MediaUploadActivity.this.mReload_Btn
													.setVisibility(View.VISIBLE);
										} else {
											DiyHelper.getIntance()
													.showSerialInfo(
															jsonObject,
															mTagList);
											showUI();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
	}

	/**
	 * Builds a new adapter over the current mTagList on every call, so a restored list replaces
	 * the old one.
	 */
	private void showUI() {
		this.mScrollView.setVisibility(View.VISIBLE);
		this.mGridView.setAdapter(new MediaTagAdapter(this, mTagList));
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		this.mDelete_Image.setOnClickListener(this);
		this.mCover_Image.setOnClickListener(this);
		this.mOpen_View.setOnClickListener(this);
		this.mDeopen_View.setOnClickListener(this);
		// Only records the scroll position; returning false leaves scrolling itself to the
		// ScrollView.
		this.mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					mScrollTop = v.getScrollY();
					break;
				}
				return false;
			}
		});
		this.mBottom_View.setOnClickListener(this);
		this.mReload_Btn.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Storing the list with putSerializable requires TagInfo to be Serializable.
		outState.putSerializable("mTagList", mTagList);
		outState.putInt("mScrollTop", mScrollTop);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mTagList = (ArrayList<TagInfo>) savedInstanceState
				.getSerializable("mTagList");
		// The scroll is posted with a 200 ms delay, so it runs after this callback returns and
		// after showUI has set the adapter.
		mScrollView.postDelayed(new Runnable() {
			public void run() {
				mScrollView.scrollTo(0,
						savedInstanceState.getInt("mScrollTop"));
			}
		}, 200);
		this.showUI();
	}

	// 处理下一步
	public boolean handleNextBtton() {
		boolean isChecked = false;
		if (!UpdateUserInfoDialog.getIntance().checkInfo(this)) {
			UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
		} else {
			// mComic must be loaded here, because CheckSoFileThread, initData and the upload call
			// all read it.
			mComic = TemplateDao.getInstan(this).getTemplate();
			// 取标题
			final String title = mTitle_Edit.getText().toString().trim();
			final String sharecontent = mSharecontent_Edit.getText().toString()
					.trim();
			if (title.length() == 0) {
				Util.toastMessage(this, R.string.jm_enter_title_str);
			} else {
				DiyData.getIntance().insertStringData(this, "diy_title", title);
				if (mVideoType > 1) {
					if (sharecontent.length() == 0) {
						Util.toastMessage(this, R.string.jm_enter_intro_str);
						return isChecked;
					}
					DiyData.getIntance().insertStringData(this, "diy_intro",
							sharecontent);
				} else {
					// For types 1 and below there is no intro field, so the template title is
					// stored as the intro.
					DiyData.getIntance().insertStringData(this, "diy_intro",
							mComic.title);
				}

				String diy_covername = DiyData.getIntance().getStringData(this,
						"diy_covername", "");
				if (diy_covername.length() == 0) {
					Util.toastMessage(this, R.string.jm_choose_cover_str);
				} else if (SavelabelDao.getInstan(this).getSaveLabelCount() == 0
						&& mVideoType > 1) {
					Util.toastMessage(this, R.string.jm_choose_tags_str);
				} else {
					isChecked = true;
				}
			}
		}
		return isChecked;
	}

	/**
	 * 初始化数据
	 */
	private String initData() {
		mMusicMd5 = "";
		this.mZipList.clear();
		String s0path = (new StringBuilder()).append(mServer_Path).append("s0.so")
				.toString();
		File s0file = new File(s0path);
		// When mSoType is 1 each scene file is first copied from the recorder temp folder;
		// otherwise the file already at the destination is used as is.
		if (mComic.mSoType == 1) {
			FileHelper.getIntance().copyFile(
					"/mnt/sdcard/9man/mcomics/recorder/temp/s0.so", s0path);
		}
		// length() is 0 both for a missing file and for an empty one, so either case fails.
		if (s0file.length() == 0) {
			return "s0.so is not exist";
		}
		this.mZipList.add(s0path);
		int mTextK = 0;
		String recorderImages = DiyData.getIntance().getStringData(this,
				"recorderImages", "");
		if (recorderImages.length() > 0) {
			mPrrs = recorderImages.split(",");
		}
		try {
			JSONObject jsonobject = null;
			JSONArray newDatas = null;
			JSONArray datas = null;
			int ncount = 0, flag = 0, isgoing = 0;
			// For type 1 with a recorded video shorter than the template, only enough scenes to
			// cover the video time are kept. With times "3,4,5", soCount 3 and videotime 6, step 1
			// sums 3 and step 2 sums 7 ≥ 6, so flag is 2 and isgoing is 1.
			if (mVideoType == 1 && mComic.templateCategory == 1
					&& mComic.videotime < mComic.templateTimes) {
				String[] templateTimesArrs = mComic.templateTimesArrs
						.split(",");
				for (int i = 1; i <= mComic.soCount; i++) {
					ncount += Integer.valueOf(templateTimesArrs[i - 1]);
					if (ncount >= mComic.videotime) {
						flag = i;
						isgoing = mComic.soCount - flag;
						break;
					}
				}
			}
			// Only in the trimmed case is s0.so parsed and its "datas" array set aside to be
			// rebuilt.
			if (isgoing > 0) {
				jsonobject = new JSONObject(FileHelper.getIntance()
						.readFile(s0file));
				datas = jsonobject.getJSONArray("datas");
				jsonobject.remove("datas");
				newDatas = new JSONArray();
			}
			for (int i = 1; i <= mComic.soCount; i++) {
				String endsopath = (new StringBuilder()).append(mServer_Path)
						.append("s").append(i).append(".so").toString();
				boolean needDeal = false;
				// When trimming, scenes after flag are skipped; when isgoing is 0, every scene is
				// processed.
				if (isgoing > 0 && i <= flag) {
					needDeal = true;
				}
				if (needDeal || isgoing == 0) {
					if (needDeal) {
						// Entry i-1 of the new array takes entry i of the old array.
						newDatas.put(i - 1, datas.getJSONObject(i));
					}
					if (mComic.mSoType == 1) {
						FileHelper.getIntance()
								.copyFile(
										(new StringBuilder())
												.append("/mnt/sdcard/9man/mcomics/recorder/temp/")
												.append("s").append(i)
												.append(".so").toString(),
										endsopath);
					}
					File so = new File(endsopath);
					if (so.length() == 0) {
						return (new StringBuilder()).append("s").append(i)
								.append(".so is not exist").toString();
					} else {
						if (mComic.mSoType == 1) {
							// mTextK is passed into each updateImagePath call and replaced by its
							// return, so the value carries from one scene file to the next in
							// order.
							mTextK=TextEditHelper.getIntance().updateImagePath(this, so, mTextK,mPrrs);
						}
					}
					this.mZipList.add(endsopath);
				}
			}
			// s0.so is rewritten so that its "datas" holds only the kept scenes.
			if (isgoing > 0) {
				jsonobject.put("datas", newDatas);
				FileHelper.getIntance().write(jsonobject.toString(), s0file);
			}
		} catch (JSONException e) {
			return e.toString();
		}
		// A failed video step aborts before the cover, diy.so and music files are added.
		boolean handleVideo = handleVideo();
		if (!handleVideo) {
			return "handle video error";
		}
		String diy_covername = DiyData.getIntance().getStringData(this,
				"diy_covername", "");
		if (diy_covername.length() != 0) {
			String comicimage_bh = (new StringBuilder()).append(mServer_Path)
					.append("comicimg_bh").toString();
			FileHelper.getIntance().copyFile(diy_covername, comicimage_bh);
			// A zero length after the copy is taken as a failed copy.
			if (new File(comicimage_bh).length() == 0) {
				return "create cover_photo error";
			} else {
				this.mZipList.add(comicimage_bh);
			}
		}

		String diysopath = (new StringBuilder()).append(mServer_Path)
				.append("diy.so").toString();
		// diy.so is optional and is added only if the copy left a non-empty file.
		FileHelper.getIntance().copyFile("/mnt/sdcard/9man/mcomics/recorder/temp/diy.so",diysopath);
		if (new File(diysopath).length() > 0) {
			this.mZipList.add(diysopath);
		}
		mMusicInfo = MusicDao.getInstan(this).getMusicInfo();
		// Local music (0) is copied into the music folder and the returned name is kept; for
		// online music (1) the name is taken by stripping the folder from its path. The copy's
		// third argument depends on whether the path contains "_".
		if (mMusicInfo.ishasmusic == 1) {
			if (mMusicInfo.islocaloronline == 0) {
				mMusicMd5 = PhotoFileCopyUtils.getIntance().fileCopy(
						mMusicInfo.secondpath,
						"/mnt/sdcard/9man/mcomics/musicfiles/",
						mMusicInfo.secondpath.contains("_") ? 6 : 4);
			} else if (mMusicInfo.islocaloronline == 1) {
				mMusicMd5 = mMusicInfo.secondpath.replace(
						"/mnt/sdcard/9man/mcomics/musicfiles/", "");
			}
			// Any other islocaloronline value leaves mMusicMd5 empty and fails here.
			if (mMusicMd5 == null || mMusicMd5.length() == 0) {
				return "musicMD5 is null";
			}
			String musicsopath = (new StringBuilder()).append(mServer_Path)
					.append("modifysoundarray.so").toString();
			DiyHelper.getIntance().writeMusicSoFile(musicsopath,
					"musicfiles/" + mMusicMd5);
			if (new File(musicsopath).length() > 0) {
				this.mZipList.add(musicsopath);
			}
		}
		try {
			String zippath = (new StringBuilder()).append(mServer_Path)
					.append("diy0.zip").toString();
			// Any previous zip is removed first; each entry is then added using its parent folder
			// and file name.
			FileHelper.getIntance().deleteTemp(zippath);
			ZipOutputStream outzip = new ZipOutputStream(new FileOutputStream(
					zippath));
			for (int i = 0; i < mZipList.size(); i++) {
				File zipfile = new File(mZipList.get(i));
				DiyHelper
						.getIntance()
						.ZipFiles(
								(new StringBuilder())
										.append(zipfile.getParent())
										.append(File.separator).toString(),
								zipfile.getName(), outzip);
			}
			outzip.finish();
			outzip.close();
		} catch (Exception e) {
			return e.toString();
		}
		// Set only after every step has succeeded.
		this.mIsPrepared = true;
		return "";
	}

	// 图像编辑成功的回调方法
	@Override
	public void getTextEditSuccess(Comic comic) {
		mComic = comic;
		mWaitDialog = new WaitDialog(MediaUploadActivity.this);
		mWaitDialog.setMessage(R.string.jm_pack_zip_dialog_str);
		mWaitDialog.setCancelable(false);
		new CopyThread().start();
	}

	// 图像编辑失败的回调方法
	@Override
	public void getTextEditFail() {
		// Only closes the dialog; no message is shown.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	/**
	 * Moves initData off the main thread and posts its result string as message 3 to the handler.
	 */
	private class CopyThread extends Thread {
		@Override
		public void run() {
			Message message = Message.obtain();
			message.what = 3;
			message.obj = initData();
			handler.sendMessage(message);
			super.run();
		}
	}

	/**
	 * For each stored video of the current type, copies the file into the videos folder and writes
	 * its details into scene file s<mScenePosition>.so. The new path and mTransCode 3 are then
	 * saved to the database. It stops and returns false at the first failure.
	 */
	public boolean handleVideo() {
		boolean flag = true;
		this.mVideoList.clear();
		this.mVideoList = VideoDao.getInstan(this).getViodesByType(mVideoType);
		String scenePath = mServer_Path;
		// Type 2 scene files are read from the temp style folder instead of mServer_Path.
		if (mVideoType == 2) {
			scenePath = "/mnt/sdcard/9man/mcomics/recorder/temp/style/";
		}
		for (int i = 0; i < this.mVideoList.size(); i++) {
			VideoInfo videoInfo = this.mVideoList.get(i);
			videoInfo.mVideoFileName = PhotoFileCopyUtils.getIntance()
					.fileCopy(videoInfo.mVideoPath,
							"/mnt/sdcard/9man/mcomics/videos/", 7);
			String path = scenePath + "s" + videoInfo.mScenePosition + ".so";
			boolean writeFlag = TextEditHelper.getIntance().updateVideoFile(
					path, videoInfo);
			// Both a non-empty copied name and a successful write are required.
			if (videoInfo.mVideoFileName.length() > 0 && writeFlag) {
				videoInfo.mVideoPath = "/mnt/sdcard/9man/mcomics/videos/"
						+ videoInfo.mVideoFileName;
				videoInfo.mTransCode = 3;
				VideoDao.getInstan(this).updateVideoByType(videoInfo);
				this.mVideoList.set(i, videoInfo);
			} else {
				flag = false;
				break;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// Quick repeated clicks are dropped.
		if (!Util.isFastDoubleClick()) {
			CommonHelper.getIntance().hideSoftInputView(MediaUploadActivity.this);
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.bottom_view:
				boolean isuploadsuccess = DiyData.getIntance().getBoolean(
						MediaUploadActivity.this, "isuploadsuccess", false);
				if (!isuploadsuccess) {
					boolean next = handleNextBtton();
					if (next) {
						this.mWaitDialog = new WaitDialog(
								MediaUploadActivity.this);
						this.mWaitDialog
								.setMessage(R.string.jm_check_template_info_dialog_str);
						this.mWaitDialog.setCancelable(false);
						// Once prepared, the lists built by the last successful run are uploaded
						// as they are.
						if (!this.mIsPrepared) {
							new CheckSoFileThread().start();
						} else {
							new UploadHelper(this.mPhotoList, this.mVideoList,
									this.mNext_buttonF, this.mWaitDialog)
									.getInterface(MediaUploadActivity.this,
											this.mMusicInfo, this.mMusicMd5,
											this.mLoginUid, this.mTemplateId,
											this.mComic.indexno, this.mVideoType);
						}
					}
				} else {
					onBackPressed();
				}
				break;
			case R.id.delete_image:
				this.mTitle_Edit.setText("");
				break;
			case R.id.cover_image:
				// Clearing this makes the next upload rebuild the zip with the new cover; the
				// chooser opens only if at least one photo exists.
				this.mIsPrepared = false;
				if (PhotoDao.getInstan(this).getPhotoCount() != 0) {
					Intent intent = new Intent(MediaUploadActivity.this,
							CoverPhotoChooseActivity.class);
					intent.putExtra("videotype", mVideoType);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
				break;
			case R.id.open_view:
				this.mOpen_Image.setImageResource(R.drawable.music_button_selected);
				this.mDeopen_Image.setImageResource(R.drawable.music_button_normal);
				DiyData.getIntance().insertIntegerData(MediaUploadActivity.this,
						"isopen", 0);
				break;
			case R.id.deopen_view:
				this.mOpen_Image.setImageResource(R.drawable.music_button_normal);
				this.mDeopen_Image.setImageResource(R.drawable.music_button_selected);
				DiyData.getIntance().insertIntegerData(MediaUploadActivity.this,
						"isopen", 1);
				break;
			case R.id.reload_btn:
				getData();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		boolean isuploadsuccess = DiyData.getIntance().getBoolean(
				MediaUploadActivity.this, "isuploadsuccess", false);
		if (isuploadsuccess) {
			UserDao.getInstan(MediaUploadActivity.this).updateMVCount(1,
					mLoginUid);
			if (mVideoType == 3) {
				Intent intent = new Intent(MediaUploadActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				new ClearSharedPreferences().cleanActivity();
				Cocos2dxActivity.closeDisplay();
			}
		}else{
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}

	/**
	 * Reloads the upload photo list, recreates and clears the working folder, and sets arg to 0
	 * only when the template ids match and temp s0..sN are all non-empty; otherwise arg is 1.
	 */
	private class CheckSoFileThread extends Thread {
		@Override
		public void run() {
			int arg = 0;
			mPhotoList.clear();
			mPhotoList = PhotoDao.getInstan(MediaUploadActivity.this)
					.getUploadPhotoList(MediaUploadActivity.this, mLoginUid, 1);
			mServer_Path = DiyHelper.getIntance().createDir(mLoginUid,
					mTemplateId, mComic.indexno);
			// The fresh working folder is passed to deleteTemp before anything is written into it.
			FileHelper.getIntance().deleteTemp(mServer_Path);
			if (mTemplateId != mComic.templateid) {
				arg = 1;
			} else {
				if (new File("/mnt/sdcard/9man/mcomics/recorder/temp/s0.so")
						.length() == 0) {
					arg = 1;
				} else {
					// A template with no scene count is treated as incomplete.
					if (mComic.soCount != 0) {
						for (int i = 1; i <= mComic.soCount; i++) {
							File so = new File("/mnt/sdcard/9man/mcomics/recorder/temp/s" + i + ".so");
							if (so.length() == 0) {
								arg = 1;
								break;
							}
						}
					} else {
						arg = 1;
					}
				}
			}
			Message message = Message.obtain();
			message.arg1 = arg;
			message.what = 2;
			handler.sendMessage(message);
			super.run();
		}
	}

	/**
	 * Built on the main thread with the activity, so it handles messages there. Message 2 either
	 * packs directly or starts GetParentThread, depending on arg1; message 3 uploads when the
	 * result is empty and otherwise closes the dialog and shows the error text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (msg.arg1 == 0) {
					new CopyThread().start();
				} else {
					new GetParentThread(MediaUploadActivity.this,
							MediaUploadActivity.this, mServer_Path, mWaitDialog)
							.start();
				}
				break;
			case 3:
				String result = (String) msg.obj;
				if (result.length() == 0) {
					new UploadHelper(mPhotoList, mVideoList, mNext_buttonF,
							mWaitDialog).getInterface(MediaUploadActivity.this,
							mMusicInfo, mMusicMd5, mLoginUid, mTemplateId,
							mComic.indexno, mVideoType);
				} else {
					if (mWaitDialog != null) {
						mWaitDialog.dismiss();
						mWaitDialog = null;
					}
					Util.toastMessage(MediaUploadActivity.this, result);
				}
				break;
			}
		}
	};
}
