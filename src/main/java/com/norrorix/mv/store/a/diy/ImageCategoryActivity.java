/*
 * Hosts an image-picking screen for the DIY editor inside a fragment container. Its switch type,
 * read from DiyInfo, decides how shared draft and image state is prepared before the fragment is
 * added. When a first chapter is being created, it fetches template categories and builds a
 * name-and-type dialog. The dialog's createChapter callback then fetches a template list. It
 * downloads the first template's JSON file in the background and stores the resulting chapter JSON
 * and indexes back into DiyInfo.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.diy.SetChapterNameAndTypeDialog;
import com.norrorix.mv.store.fragment.diy.ImageCategoryFragment;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageCategoryActivity extends FragmentActivity implements
		View.OnClickListener, SetChapterNameAndTypeDialog.CreateChapterSetNameAndTypeFilter {

	/**
	 * Used both as the fragment tag, so the fragment can be found again after restore, and as the
	 * tag on every network request.
	 */
	private String mTAG = ImageCategoryActivity.class.getSimpleName();
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private ImageCategoryFragment mPhotoCategoryFragment;
	/**
	 * Static handle set in getIntentData and cleared in onDestroy; downloadCategory reads it to
	 * resolve the template directory.
	 */
	public static ImageCategoryActivity mIntance;
	private int mSwitchType;
	/**
	 * Filled by jsonGetAllTextCategory and handed to the dialog as its list of chapter types.
	 */
	private ArrayList<Map<String, Object>> mTypes = new ArrayList<Map<String, Object>>();
	private SetChapterNameAndTypeDialog mDialog;
	/**
	 * Filled by the template response in createChapter and consumed by downloadCategory, which
	 * uses only element 0 and clears the list when it finishes.
	 */
	private ArrayList<TemplateInfo> mCategoryInfos;
	private String mFilePath = null;
	/**
	 * Defaults to -1 when the intent carries no "position" extra; passed to the fragment
	 * unchanged.
	 */
	private int mPosition;
	// 首次新建章节标志位
	private boolean mIsFirstC = false;
	private boolean mIsFromFast = false;
	private boolean mIsFromChoose = false;
	private boolean mIsNewChapter = false;

	public static ImageCategoryActivity getIntance() {
		return mIntance;
	}

	public ImageCategoryActivity() {
		mCategoryInfos = new ArrayList<TemplateInfo>();
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_fragment_with_header);
		// Must run before setTabSelection, because it reads mFilePath and mPosition into the
		// fragment's arguments and sets the mode flags checked below.
		getIntentData();
		initUI();
		addEventListener();

		// On recreation the fragment already exists, and onRestoreInstanceState re-attaches it
		// instead.
		if (savedInstanceState == null) {
			// 申请相机权限
			if (checkSelfPermission("android.permission.CAMERA") != 0) {
				requestPermissions(new String[] { "android.permission.CAMERA" }, 1);
			}
			setTabSelection();

			// The category request runs only for switch type 3, and only while DiyInfo still marks
			// this as the first chapter.
			if (mIsNewChapter) {
				if (DiyInfo.getmIsFirstCreate(this)) {
					mIsFirstC = true;
					// 需要显示选择模板对话框
					getChapterType();
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void getChapterType() {
		HashMap<String, String> map = Util.getMap(this);

		OkHttpUtils.post()
				.url("http://api.example:8080/mvstore/json/querytemplatedicts")
				.params(map).tag(mTAG).build()
				.execute(new StringCallback() {

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Log.i("dbg" + getClass().getSimpleName(),
									"onResponse: ");
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// The dialog is built only when at least one category was parsed into
							// mTypes; otherwise mDialog stays null.
							if (JsonDataUtil.getIntance().jsonGetAllTextCategory(
									ImageCategoryActivity.this, jsonArray,
									mTypes) > 0) {
								mDialog = new SetChapterNameAndTypeDialog(
										ImageCategoryActivity.this,
										ImageCategoryActivity.this, mTypes);
							}
						} catch (JSONException e) {
							Log.i("DBG", e.toString());
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						Log.i("DBG", e.toString());
					}
				});
	}

	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
		// Releases cached images loaded while picking, since this screen is the one that filled
		// the cache.
		NativeImageLoader.getInstance().trimMemCache();
	}

	// 拍照返回（请求码10）交给相册列表刷新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mPhotoCategoryFragment != null) {
			// Forwarded for every request code; the null check covers results that arrive before
			// the fragment has been created.
			mPhotoCategoryFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Looks the fragment up by mTAG so that setTabSelection shows the restored instance rather
		// than adding a second one.
		mPhotoCategoryFragment = (ImageCategoryFragment) getSupportFragmentManager()
				.findFragmentByTag(mTAG);
		setTabSelection();
	}

	/**
	 * 获取Intent中的值
	 */
	private void getIntentData() {
		// Mode flags: 9, 3 and 12 set mIsFromFast, mIsNewChapter and mIsFromChoose; the other
		// values are only tested further down.
		mSwitchType = DiyInfo.getmSwitchType(this);
		mIsFromFast = mSwitchType == 9;
		mIsNewChapter = mSwitchType == 3;
		mIsFromChoose = mSwitchType == 12;
		
		mIntance = this;

		Intent intent = getIntent();
		mFilePath = intent.getStringExtra("filePath");
		mPosition = intent.getIntExtra("position", -1);

		if (!mIsFromChoose) {
			if (mIsNewChapter || mIsFromFast) {
				int mContinueType = SharedPreferenceUtil.getIntance()
						.getIntegerData(this,
								"MAKEFASTCONTINUE_TYPE", 1);
				// A stored continue type of 2 returns early. That skips draft-chapter setup and
				// also the image-count reset below, so existing state is kept. The stored value
				// defaults to 1 when it was never saved.
				if (mContinueType == 2) {
					return;
				}
				int mAllDraft = Util.getDraftNum(this);
				// The current draft count becomes the chapter number, and the chapter's
				// directories are then created under it, with the image count reset to 0.
				DiyInfo.setmChapter(this, mAllDraft);// 获取草稿箱章节
				DiyInfo.setmAllPath_DirCreate(this, 3,
						0, DiyInfo.getmChapter(this));
				DiyInfo.setmAllImageCount(3, 0);
			}

			try {
				// For types 9, 10, 11, 13 and 15 the image count and list are left as they are;
				// every other type recounts from JSON, falling back to 0 if the count throws.
				if (!mIsFromFast && mSwitchType != 11 && mSwitchType != 10 && mSwitchType != 13 && mSwitchType!=15) {
					try {
						DiyInfo.setmAllImageCount(
						3,
						JsonDataUtil.getIntance().jsonGetAllImagesCount(
								this));
					} catch (Exception e) {
						DiyInfo.setmAllImageCount(3, 0);
					}
					DiyInfo.clearImageList();
				}
			} catch (Exception e) {
				Util.toastMessage(mIntance, this.getClass().getSimpleName()
						+ "getIntentData" + e.toString());
			}
		} else {
			// Switch type 12 skips all draft setup and only empties the shared image list.
			DiyInfo.clearImageList();
		}

	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_photo_str);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
	}

	private void setTabSelection() {
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		// Adds the fragment once with its arguments and afterwards only shows it;
		// commitAllowingStateLoss avoids an exception if this runs after state has been saved.
		if (mPhotoCategoryFragment == null) {
			mPhotoCategoryFragment = new ImageCategoryFragment();
			Bundle bundle = new Bundle();
			bundle.putString("filePath", mFilePath);
			bundle.putInt("position", mPosition);
			mPhotoCategoryFragment.setArguments(bundle);
			transaction.add(R.id.content_view, mPhotoCategoryFragment, mTAG);
		} else {
			transaction.show(mPhotoCategoryFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as repeated are ignored.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;

			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			  // Dismisses the chapter dialog, if any, before leaving.
			  Util.closeDialog(mDialog);
			  onBackPressed();
		}
		return false;
	}

	// "返回"按钮监听
	public void onBackPressed() {
		// Types 10 and 11 keep the selected image list when leaving; all other types discard it.
		if (mSwitchType != 10 && mSwitchType != 11) {
			DiyInfo.clearImageList();
		}
		// 如果进入到模板页面退出首次创建章节的话
		if (mIsFirstC) {
			FileUtil.getIntance().deleteFile(DiyInfo.getmAllPath_Dir(this));
			DiyInfo.clearAllMessage(this);
			DiyInfo.clearmActivityList();
		}

		Util.closeActivity(this);
	}

	@Override
	public void createChapter(final String title, final int chapterType) {
		Map<String, String> map = Util.getMap(this);
		// Sends the stored chapter type as hvflag and the type picked in the dialog as
		// templatedictid.
		map.put("hvflag", String.valueOf(DiyInfo.getmChapterType(this)));
		map.put("templatedictid", String.valueOf(chapterType));

		OkHttpUtils.post()
				.url("http://api.example:8080/mvstore/json/queryrandtitletemplate")
				.params(map).tag(mTAG).build()
				.execute(new StringCallback() {

					public void onBefore(Request request) {

					}

					@Override
					public void onAfter() {
						// The download starts only when the response actually added templates to
						// mCategoryInfos.
						if (!mCategoryInfos.isEmpty()) {
							downloadCategory(title, chapterType);
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (ImageCategoryActivity.this != null
								&& !ImageCategoryActivity.this.isFinishing()) {
							Util.toastMessage(ImageCategoryActivity.this,
									e.toString());
						}
					}

					@Override
					public void onResponse(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONArray jsonData = jsonObject.getJSONArray("data");
							JsonDataUtil.getIntance().jsonGetTitleCategory(
									ImageCategoryActivity.this, jsonData,
									title, mCategoryInfos);
						} catch (JSONException e) {
							Log.i("DBG", e.toString());
						}
					}
				});

	}

	private void downloadCategory(final String title, final int chapterType) {
		new AsyncTask<Void, Void, Void>() {
			private boolean mOk = false;

			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
				// Only the first template is fetched: its mFilePathSo URL is saved as mFilename
				// inside the text-category directory, replacing any old copy.
				String urlDownload = mCategoryInfos.get(0).mFilePathSo;
				String dirName = PathControlUtil
						.getmTextCategory_Dir(ImageCategoryActivity.mIntance);
				File f = new File(dirName);
				if (!f.exists()) {
					f.mkdirs();
				}
				String newFileName = dirName + mCategoryInfos.get(0).mFilename;
				File file = new File(newFileName);
				// Names that resolve outside the directory end the task with mOk still false, so
				// onPostExecute clears the list and creates no chapter.
				if (!isInsideDir(f, file)) {
					Log.i("downloadCategory", "invalid file name: "
							+ mCategoryInfos.get(0).mFilename);
					return null;
				}
				if (file.exists()) {
					file.delete();
				}
					URL url = new URL(urlDownload);

					URLConnection con = url.openConnection();
					InputStream is = con.getInputStream();
					byte[] bs = new byte[1024];
					int len;
					OutputStream os = new FileOutputStream(newFileName);
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					is.close();

					// The downloaded file is read back as JSON, and its "datas" array is applied
					// to the first template together with the chapter title.
					JSONObject jsonObject = new JSONObject(FileUtil
							.getIntance().readFile(file).trim());
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					JsonDataUtil.getIntance().jsonCategoryNum(
							ImageCategoryActivity.this, jsonArray,
							mCategoryInfos.get(0), title);
					mOk = true;
				} catch (Exception e) {
					Log.i("downloadCategory", e.toString());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Any failure in the background step leaves mOk false, and the templates are
				// discarded without changing DiyInfo.
				if (!mOk) {
					mCategoryInfos.clear();
					return;
				}
				// Builds a chapter JSON with one group from the templates. It then resets the
				// group and scene indexes to 0, clears the first-create flag and switches DiyInfo
				// to type 6.
				JSONObject jsonSo = JsonDataUtil.getIntance()
						.jsonCreateSoObject(
								DiyInfo.getmChapterType(ImageCategoryActivity.this),
								title, chapterType, 0, 0, "", "");
				DiyInfo.setmChapterJson(JsonDataUtil.getIntance()
						.jsonCreateGroupObject(1, mCategoryInfos, null, jsonSo));
				DiyInfo.setmGroupIndex(ImageCategoryActivity.this, 0);
				DiyInfo.setmSceneIndex(ImageCategoryActivity.this, 0);
				DiyInfo.setmIsFirstCreate(ImageCategoryActivity.this, false);
				DiyInfo.setmSwitchType(ImageCategoryActivity.this, 6);
				mCategoryInfos.clear();
			}

		}.execute();
	}

	/**
	 * Compares canonical paths, which resolve ".." and links. For dir "/d/x" the prefix becomes
	 * "/d/x/", so "/d/x/../y.json" (canonical "/d/y.json") and "/d/xa/f" both fail. Returns false
	 * if either path cannot be resolved.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
}
