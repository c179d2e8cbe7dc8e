/*
 * Builds an expandable list of photo groups for picking a chapter cover, filling it one group at a
 * time. getDatas dispatches on mCurrentIndex. The local gallery is read in an AsyncTask, and the
 * space and group albums are fetched over HTTP. Each completion stores its list in mMaps under the
 * matching mParentList name, advances the index and calls getDatas again. After the last album, a
 * first-time chapter also fetches cover types at index -1 before the loader hides and showUI binds
 * the adapter; a title and type chosen in the dialog return through createChapter, which fetches a
 * title template and hands off to downloadCategory to save, parse and record the new chapter in
 * DiyInfo.
 */
package com.norrorix.mv.store.a.diy;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.DiyCategoryAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.diy.SetChapterNameAndTypeDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.diy.ImageUtil;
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

/**
 * DIY图片文件封面选择
 *
 */
public class DiyImageCategoryActivity extends FragmentActivity implements
		View.OnClickListener,SetChapterNameAndTypeDialog.CreateChapterSetNameAndTypeFilter{
	
	/**
	 * Group names, one per load index; its length is mMaxCount + 1, and it gives both the keys of
	 * mMaps and the adapter's group order.
	 */
	private String[] mParentList;
	/**
	 * Request tag unique to this instance, combining the class name with the creation time in
	 * milliseconds; every OkHttp call here uses it.
	 */
	private String mTAG=DiyImageCategoryActivity.class.getSimpleName()+System.currentTimeMillis();
	private ExpandableListView mExList_View;
	// 加载
	private RelativeLayout mLoad_View;
	/**
	 * Shown when an album request fails or returns an error code, and hidden again when the next
	 * request starts.
	 */
	private ImageView mReload_Img;
	private AnimationDrawable mAnimationDrawable;
	//<===================Bean===============>
	private ArrayList<GroupPhotoInfo> mPhotoInfos=new ArrayList<GroupPhotoInfo>();
	/**
	 * Maps a group name to its photo list; a remote group whose request failed gets no entry.
	 */
	private HashMap<String, ArrayList<GroupPhotoInfo>> mMaps=new HashMap<String, ArrayList<GroupPhotoInfo>>();
	/**
	 * Filled by jsonGetAllTextCategory from the cover type response and handed to the dialog.
	 */
	private ArrayList<Map<String, Object>> mTypes = new ArrayList<Map<String, Object>>();// 类型集合
	/**
	 * Title template entries from createChapter; only index 0 is downloaded, and the list is
	 * cleared after a download ends.
	 */
	private ArrayList<TemplateInfo> mCategoryInfos = new ArrayList<TemplateInfo>();
	/**
	 * Built only when the cover type response yields at least one type, so it can still be null
	 * when onBackPressed passes it to closeDialog.
	 */
	private SetChapterNameAndTypeDialog mDialog;
	/**
	 * Opened on the first local load and reused by later ones.
	 */
	private Cursor mCursor=null;
	//<=====================基本数据=============>
	private int mMaxCount,mCurrentIndex;
	/**
	 * mFromType 0 is album mode; any other value is group mode.
	 */
	private int mGroupId,mFromType;
	/**
	 * mFooterLen holds the parse result of the last album response, where a negative value marks a
	 * failed parse; mLastCount is the local cursor's row count, or 0 when no cursor came back.
	 */
	private int mFooterLen,mLastCount;
	/**
	 * Set only when the cover type step runs, so Back knows a new chapter's directory and DiyInfo
	 * state must be discarded.
	 */
	private boolean mIsFirstC=false;
	/**
	 * Static handle set in getIntentData and cleared in onDestroy; the cover type response reads
	 * DiyInfo through it.
	 */
	public static DiyImageCategoryActivity mIntance;
	// header Back
	private TextView mTitle_Text;
	private RelativeLayout mBack_View;
	private DiyCategoryAdapter mAdapter;
	
	public static DiyImageCategoryActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_imagecategory);
		getIntentData();
		initUI();
		addEventListener();
		// The load chain starts on every create, including recreation from saved state.
		mCurrentIndex=0;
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance=null;
		// Frees cached bitmaps once the screen is gone.
		NativeImageLoader.getInstance().trimMemCache();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 *获取Intent传递过来
	 */
	private void getIntentData() {
		// Published first so getIntance works for the rest of setup.
		mIntance=this;
		mGroupId=getIntent().getIntExtra("mGroupId", 0);
		//0：相册模式：无群分离 1：群模式
		mFromType=DiyInfo.getmChapterFrom(this);
		if (mFromType==0) {
			mMaxCount=1;
			mParentList=new String[]{"本地相册","空间相册"};
		}else {
			mMaxCount=2;
			mParentList=new String[]{"本地相册","空间相册","群相册"};
		}
		// A first-time chapter gets a chapter number from the draft count and has its directory
		// created before any loading starts.
		if (DiyInfo.getmIsFirstCreate(this)) {
			DiyInfo.setmChapter(this, Util.getDraftNum(this));
			DiyInfo.setmAllPath_DirCreate(this, 3,0, DiyInfo.getmChapter(this));
		}
		DiyInfo.setmAllImageCount(3, JsonDataUtil.getIntance().jsonGetAllImagesCount(this));
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		mTitle_Text = (TextView) this.findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_photo_str);
		
		mExList_View = (ExpandableListView)this.findViewById(R.id.exlist_view);
		
		mLoad_View = (RelativeLayout)this.findViewById(R.id.load_view);
		mReload_Img = (ImageView)this.findViewById(R.id.reload_img);
		ImageView load_img=(ImageView)this.findViewById(R.id.load_img);
		// The loading image's drawable is cast to AnimationDrawable, so the layout must give it
		// one.
		mAnimationDrawable=(AnimationDrawable) load_img.getDrawable();
	}
	
	/**
	 * 添加事件监听
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void getDatas() {
		// Every album request asks for rows from 0 with a cap of 10000, so no paging happens; the
		// group id is added only for index 2.
		HashMap<String, String> map = Util.getMap(this);
		map.put("startrow", String.valueOf(0));
		map.put("querynum", String.valueOf(10000));
		// Index -1 is reached only after all albums load for a first-time chapter; an index
		// outside -1 to 2 matches no case and ends the chain.
		switch (mCurrentIndex) {
		case -1:
			mIsFirstC=true;
			getChapterType();
			break;
		case 0:
			getForLocal();
			break;
		case 1:
			// 空间相册
			getForHttp(map,"http://service.example:8080/app/json/queryuserimgtypes");
			break;
		case 2:// 群
			map.put("groupid", String.valueOf(mGroupId));
			getForHttp(map,"http://service.example:8080/app/json/querygroupuserimgtypes");
			break;
		}
	}
	
	/**
	 * Reads the device gallery off the main thread; unlike the HTTP path, its completion stores
	 * the result and advances with no checks.
	 */
	private void getForLocal(){
		new AsyncTask<Void,Void,ArrayList<GroupPhotoInfo>>(){
			@Override
			protected void onPreExecute() {
				mPhotoInfos.clear();
				//加载
				mLoad_View.setVisibility(View.VISIBLE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
			}
			@Override
			protected ArrayList<GroupPhotoInfo> doInBackground(Void... params) {
				if (mCursor==null) {
					mCursor = ImageUtil.getIntance().getCursor(DiyImageCategoryActivity.this,"");
				}
				mLastCount=mCursor==null?0:mCursor.getCount();
				System.out.println("DiyImageCategoryActivity.getForLocal()"+mLastCount);
				return ImageUtil.getIntance().getImagesNew(DiyImageCategoryActivity.this,mCursor);
			}
			@Override
			protected void onPostExecute(ArrayList<GroupPhotoInfo> result) {
				// Runs on the main thread, so the recursive getDatas starts the next step from
				// there.
				mMaps.put(mParentList[mCurrentIndex], result);
				mCurrentIndex++;
				getDatas();
			}
		}.execute();
	}
	
	/**
	 * Loads one remote album into mMaps, and its onAfter drives the rest of the chain.
	 */
	private void getForHttp(HashMap<String, String> map,String url){
		OkHttpUtils
		.post()
		.url(url)
		.params(map)
		.tag(mTAG)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				// 加载
				mLoad_View.setVisibility(View.VISIBLE);
				// 重新加载
				mReload_Img.setVisibility(View.GONE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
			}
			@Override
			public void onResponse(String response) {
				if (DiyImageCategoryActivity.this != null && !isFinishing()) {
					try {
						JSONObject jsonObject=new JSONObject(response);
						int code=jsonObject.getInt("code");
						// A code of 0 marks a server-side failure: its message is shown, the
						// reload image appears and the group is left out of mMaps.
						if (code==0) {
							// 重新加载
							mReload_Img.setVisibility(View.VISIBLE);
							Util.toastMessage(DiyImageCategoryActivity.this,jsonObject.getString("msg"));
						}else {
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							// mPhotoInfos is a reused buffer, cleared before each parse.
							mPhotoInfos.clear();
							mFooterLen = JsonDataUtil.getIntance().jsonQueryGroupPhotos(DiyImageCategoryActivity.this,jsonArray,mPhotoInfos);
							if (mFooterLen < 0) {
								// 重新加载
								mReload_Img.setVisibility(View.VISIBLE);	
							}else {
								// 每个分组保存独立的列表，避免后续请求清空之前的数据
								mMaps.put(mParentList[mCurrentIndex],new ArrayList<GroupPhotoInfo>(mPhotoInfos));
							}
						}
					}catch (Exception e) {
						System.out.println("DiyImageCateg "+e.toString());
					}
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				if (DiyImageCategoryActivity.this != null && !isFinishing()) {
					Util.toastMessage(DiyImageCategoryActivity.this,e.toString());
					// 重新加载
					mReload_Img.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onAfter() {
				// The index moves on in onAfter rather than onResponse, so a bad response does not
				// stall the chain. Example: in group mode (mMaxCount 2) the index goes from 1 to 2
				// here. At 2 the chain either jumps to -1 for a new chapter or hides the loader
				// and shows the list.
				if (mCurrentIndex < mMaxCount) {
					mCurrentIndex ++;
					getDatas();
				}else {
					if (DiyInfo.getmIsFirstCreate(DiyImageCategoryActivity.this)) {
						mCurrentIndex=-1;
						getDatas();
					}else {
						if (mAnimationDrawable.isRunning()) {
							mAnimationDrawable.stop();
						}
						// 加载提示
						mLoad_View.setVisibility(View.GONE);
						showUI();
					}
				}
			}
		});
	}

	/**
	 * 获取各种类型的封面包信息
	 */
	private void getChapterType() {
		// Fetches the cover type list for the dialog; this step's onAfter ends the load chain
		// whatever the response held.
		HashMap<String, String> map = Util.getMap(this);
		OkHttpUtils
		.post()
		.url("http://service.example:8080/app/json/querytemplatedicts")
		.params(map)
		.tag(mTAG)
		.build()
		.execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onResponse(String response) {
				// The type list is skipped when DiyInfo's switch type is 9.
				if (DiyInfo.getmSwitchType(DiyImageCategoryActivity.getIntance()) != 9) {
					try {
						JSONObject jsonObject=new JSONObject(response);
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						int count = JsonDataUtil.getIntance().jsonGetAllTextCategory(DiyImageCategoryActivity.this,
								jsonArray, mTypes);//设置各种类型文字标题个数
						// With zero types no dialog is built.
						if (count > 0) {
							mDialog = new SetChapterNameAndTypeDialog(DiyImageCategoryActivity.this,
									DiyImageCategoryActivity.this,mTypes);
						}
					}catch (JSONException e) {
						System.out.println("DiyImageCategoryActivity "+e.toString());
					}
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				System.out.println("DiyImageCategoryActivity. "+e.toString());
			}

			@Override
			public void onAfter() {
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}
				// 加载提示
				mLoad_View.setVisibility(View.GONE);
				showUI();
			}
		});
	}
	
	/**
	 * 显示UI
	 */
	private void showUI() {
		// The first call binds a new adapter over mMaps and mParentList; later calls only ask it
		// to redraw.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}else {
			mAdapter = new DiyCategoryAdapter(this,mExList_View,mMaps,mParentList);
			mExList_View.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Taps that come too soon after the previous one are ignored.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Util.closeDialog(mDialog);
		DiyInfo.clearImageList();
		// For a chapter started on this screen, leaving deletes its directory and clears DiyInfo's
		// saved messages and activity list, so no half-made draft remains.
		if (mIsFirstC) {
			FileUtil.getIntance().deleteFile(DiyInfo.getmAllPath_Dir(this));
			DiyInfo.clearAllMessage(this);
			DiyInfo.clearmActivityList();
		}
		Util.closeActivity(this);
	}
	
	@Override
	public void createChapter(final String title, final int chapterType) {
		Map<String,String> map=Util.getMap(this);
		map.put("hvflag", String.valueOf(DiyInfo.getmChapterType(this)));
		map.put("templatedictid", String.valueOf(chapterType));
		OkHttpUtils
		.post()
		.url("http://service.example:8080/app/json/queryrandtitletemplate")
		.params(map)
		.tag(mTAG)
		.build()
	    .execute(new StringCallback() {
			@Override
			public void onBefore(Request request) {}
			@Override
			public void onAfter() {
				// downloadCategory runs after the request whatever its result; if nothing was
				// parsed, the list is empty and it gives up at once.
				downloadCategory(title, chapterType);
			}
			@Override
			public void onError(Call call, Exception e) {
				if (DiyImageCategoryActivity.this != null && !isFinishing()) {
					Util.toastMessage(DiyImageCategoryActivity.this,e.toString());
				}
			}
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject=new JSONObject(result);
					JSONArray jsonData = jsonObject.getJSONArray("data");
					JsonDataUtil.getIntance().jsonGetTitleCategory(DiyImageCategoryActivity.this,
							jsonData, title, mCategoryInfos);
				}catch (JSONException e) {
					System.out.println("DiyImageCategoryActivity "+e.toString());
				}
			}
		});
	}
	
	/**
	 * Compares canonical paths so ".." segments and links resolve before the prefix test. The
	 * added separator stops a sibling path such as /data/cat2/x from matching the base /data/cat.
	 * Any IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 下载封面包
	 */
	private void downloadCategory(final String title,final int chapterType){
		// Downloads the first template entry's file into the text category directory, parses its
		// "datas" array into that entry, and on success stores the new chapter JSON in DiyInfo.
		new AsyncTask<Void, Void, Void>(){
			// Set when there is no entry or when the download or parse throws; read on the main
			// thread in onPostExecute.
			private boolean mFailed=false;
			@Override
			protected void onPreExecute() {
				
			}
			@Override
			protected Void doInBackground(Void... arg0) {
				if (mCategoryInfos.isEmpty()) {
					mFailed=true;
					return null;
				}
				String urlDownload=mCategoryInfos.get(0).mFilePathSo;
				String dirName=PathControlUtil.getmTextCategory_Dir(DiyImageCategoryActivity.this);
				File f=new File(dirName);
				if (!f.exists()) {
					// mkdir creates only the last directory level, so its parent must already
					// exist.
					f.mkdir();
				}
				String newFileName=dirName+mCategoryInfos.get(0).mFilename;
				File file=new File(newFileName);
				// The file name is joined to the directory path, so the resolved path must stay
				// inside that directory before anything is deleted or written.
				if (!isInsideDir(f, file)) {
					System.out.println("DiyTemplateActivity  downloadCategory invalid file name");
					return null;
				}
				// An earlier copy is deleted so the download starts from an empty file.
				if (file.exists()) {
					file.delete();
				}
				try {
					URL url = new URL(urlDownload);
					URLConnection con = url.openConnection();
					InputStream is;
					is = con.getInputStream();
					byte[] bs = new byte[1024];
					int len;
					OutputStream os = new FileOutputStream(newFileName);
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					is.close();
					// Reads the saved file back and trims it before parsing.
					JSONObject jsonObject = new JSONObject(
							FileUtil.getIntance().readFile(file).trim());
					JSONArray jsonArray = jsonObject.getJSONArray("datas");
					JsonDataUtil.getIntance().jsonCategoryNum(DiyImageCategoryActivity.this, jsonArray, mCategoryInfos.get(0),title);
				}catch (Exception e) {
					mFailed=true;
					System.out.println("DiyTemplateActivity  downloadCategory"+e.toString());
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				// On failure the entries are dropped and DiyInfo is left unchanged.
				if (mFailed) {
					mCategoryInfos.clear();
					return;
				}
				//封面包So
				JSONObject jsonSo=JsonDataUtil.getIntance().jsonCreateSoObject(DiyInfo.getmChapterType(DiyImageCategoryActivity.this), title, chapterType, 0, 0, "", "");
				// The chapter JSON is built from the template entries plus the so object made from
				// the chapter type, title and chosen type.
				DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1, mCategoryInfos, null, jsonSo));
				// Editing restarts at group 0 and scene 0, and the chapter stops being
				// first-create, so a later visit skips the cover type step.
				DiyInfo.setmGroupIndex(DiyImageCategoryActivity.this, 0);
				DiyInfo.setmSceneIndex(DiyImageCategoryActivity.this, 0);
				DiyInfo.setmIsFirstCreate(DiyImageCategoryActivity.this, false);
				DiyInfo.setmSwitchType(DiyImageCategoryActivity.this, 6);
				mCategoryInfos.clear();
			}
		}.execute();
	}
}
