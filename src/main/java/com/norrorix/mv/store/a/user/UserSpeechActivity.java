/*
 * Lets the user compose a group post with a title, content and up to nine pictures, then upload
 * it. Pictures are chosen in ImageCategoryActivity and handed back through DiyInfo's shared image
 * list, which getImageInfo copies into mImageInfos. Publishing runs in a fixed order: checkMessage
 * validates the text and builds the image JSON, uploadChapter queries the dynamic APIs, and
 * queryDynamicApis starts a per-image chain. In that chain, images are handled one at a time,
 * indexed by mImageNum: each is checked with CheckImageThread, uploaded with UploadImageThread if
 * it is missing, and once the last image finishes, publishMessage posts the form. The wait dialog
 * opened in checkMessage is closed only by publishMessage's callbacks.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageCategoryActivity;
import com.norrorix.mv.store.adapter.user.MakeStateMentPhotoAdapter;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.DynamicInterInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.VideoInfo;
import com.norrorix.mv.store.bean.VoiceInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.thread.QueryDynamicApisThread;
import com.norrorix.mv.store.utils.thread.diy.CheckImageThread;
import com.norrorix.mv.store.utils.thread.diy.UploadImageThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：发表对话
 *
 */
public class UserSpeechActivity extends Activity implements View.OnClickListener,QueryDynamicApisThread.DynamicApisCustomFilter,DiyCustomFilter{
	private static UserSpeechActivity mIntance;
	private RelativeLayout mBack_View, mOperate_View ;
	private TextView mTitle_Text,mOperate_Text,mBottom_Btn;
	private EditText mTitle_Edit,mContent_Edit;
	private RecyclerView mRecycler_View;
	private LinearLayoutManager mManager;
	private WaitDialog mWaitDialog;
	private DynamicInterInfo mDynamicInfo;
	/**
	 * The class name plus the creation time makes the request tag distinct for each instance
	 * created at a different millisecond.
	 */
	private final String mTAG = UserSpeechActivity.class.getSimpleName()+System.currentTimeMillis();
	private ArrayList<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();
	private RecyclerViewAdapter mAdapter;
	/**
	 * mImageNum is the index of the image now being checked or uploaded; mImageMax is the image
	 * count captured just before the upload chain starts.
	 */
	private int mLoginUid,mGroupId,mImageMax,mImageNum;
	private String mContent = "",mTitle = "",mImageFile = "";
	public static UserSpeechActivity getIntance(){
		return mIntance;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_make_statement);
		getIntentData();
		initUI();
		addEventListener();
		// On a fresh start the empty list adapter is created here; after a state restore it is
		// left for a later showUI call to create.
		if(savedInstanceState == null){
			showUI();
		}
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
		// Hides the soft keyboard whenever the screen leaves the foreground.
		Util.hideSoftInputView2(this);
	}
	
	private void getIntentData() {
		mIntance = this;
		// The user id and group id are read once here and sent unchanged with the final post.
		mLoginUid = Util.getLoginUserId(mIntance);
		mGroupId = DiyInfo.getmGroupId(mIntance);
	}
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_View =(RelativeLayout)findViewById(R.id.operate_view);
		mOperate_Text = (TextView)findViewById(R.id.operate_text);
		mOperate_View.setVisibility(View.VISIBLE);
		mTitle_Text.setText(R.string.jm_edit_content_str);
		mOperate_Text.setText(R.string.jm_speech_str);
		mBottom_Btn = (TextView) findViewById(R.id.bottom_btn);
		mTitle_Edit = (EditText) findViewById(R.id.title_edit);
		mContent_Edit = (EditText)findViewById(R.id.content_edit);
		mRecycler_View = (RecyclerView)findViewById(R.id.recycler_view);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mBottom_Btn.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				checkMessage();
				break;	
			case R.id.bottom_btn://添加插图
				// Tells the picker how many slots are left out of nine, e.g. 3 already chosen
				// leaves 6.
				DiyInfo.setmImgCanAddNum(9 - mImageInfos.size());
				DiyInfo.setmImgMaxNum(9);
				DiyInfo.setmSwitchType(this, 11);
				Intent intent = new Intent(this,ImageCategoryActivity.class);
				startActivity(intent);
				Util.openActivity(this);
				break;	
			}
		}
	}
	private void checkMessage() {
		// The title is checked first, and the content is only read once the title is non-empty;
		// both must pass before the background preparation starts.
		mTitle = mTitle_Edit.getText().toString();
		if(Util.isEmptyString(mTitle)){
			Util.toastMessage(this, "标题不能为空");
		}else{
			mContent = mContent_Edit.getText().toString();
			if(Util.isEmptyString(mContent)){
				Util.toastMessage(this, "内容不能为空");
			}else{
				new AsyncTask<Void,Void,String>(){
					protected void onPreExecute() {
						mWaitDialog = new WaitDialog(UserSpeechActivity.this);
						mWaitDialog.setCancelable(true);
						mWaitDialog.setMessage("正在准备");
					};
					
					@Override
					protected String doInBackground(Void... params) {
						// The image JSON is built off the UI thread and kept in mImageFile, which
						// becomes the "img" form field.
						mImageFile = setImageInfo();
						return mImageFile;
					}
					
					@Override
					protected void onPostExecute(String result) {
						// This snapshot is what checkImageExist and imageUploadSuccess compare
						// mImageNum against to detect the last image.
						mImageMax = mImageInfos.size();
						uploadChapter();
					}
					
				}.execute();
				
			}
		}
		
	}
	private String setImageInfo() {
		// Builds one object per image holding its file name, e.g. two images give
		// [{"mImg":"a.jpg"},{"mImg":"b.jpg"}], and no images give "[]".
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;
 		try {
 			 ImageInfo attachInfo;
			 for(int i = 0;i < mImageInfos.size();i++){
				attachInfo = mImageInfos.get(i);
				jsonObject = new JSONObject();
				jsonObject.put("mImg", attachInfo.mFileName);
				jsonArray.put(jsonObject);
			 }
		} catch (Exception e) {
		}
		return jsonArray.toString();
	}
	private void uploadChapter() {
		// The result comes back through queryDynamicApis, which then starts the image uploads.
		new QueryDynamicApisThread(this, this, null).start();
		
	}

	private void showUI() {
		// Later calls reuse the existing adapter, which wraps the same mImageInfos list, so making
		// the list visible and notifying it is enough to show the new images.
		if(mAdapter != null){
			if(mRecycler_View.getVisibility() == View.GONE){
				mRecycler_View.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		}else{
			mAdapter = new RecyclerViewAdapter(
					new MakeStateMentPhotoAdapter(mIntance,mRecycler_View,mImageInfos));
			// The first call wraps MakeStateMentPhotoAdapter in a RecyclerViewAdapter and lays the
			// images out horizontally.
			mRecycler_View.setAdapter(mAdapter);
			mManager = new LinearLayoutManager(mIntance);
			mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mRecycler_View.setLayoutManager(mManager);
		}
	}
	/**
	 * Replaces mImageInfos with the contents of DiyInfo's shared list and refreshes exactly once:
	 * immediately if the list is empty, otherwise after the last item is copied.
	 */
	public void getImageInfo() {
		if(mImageInfos != null){
			mImageInfos.clear();
		}
		int size = DiyInfo.getmImageList().size();
		if(size == 0){
			showUI();
		}
		for(int i = 0;i < size;i++){
			mImageInfos.add(DiyInfo.getmImageList().get(i));
			if(i == size - 1){
				showUI();
			}
		}
	}
	private void publishMessage() {
		HashMap<String, String> map = Util.getMap(mIntance);
		map.put("groupid", String.valueOf(mGroupId));
		map.put("userid", String.valueOf(mLoginUid));
		map.put("title", mTitle);
		map.put("content", mContent);
		map.put("img", mImageFile);
		OkHttpUtils.post().tag(mTAG).params(map)
		.url("http://it.appsite.example:8080/travel/json/insertgrouptalk").build().execute(
				new StringCallback() {
					@Override
					public void onResponse(String response) {
						// The response can arrive after the screen has closed, so the static
						// instance is checked before the dialog or any toast is touched.
						if (mIntance == null || mIntance.isFinishing()) {
							return;
						}
						Util.closeDialog(mWaitDialog);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							// A code of 0 shows the server's msg and keeps the screen open; any
							// other code stores 1 under "SpeechMessage" in preferences and closes
							// the screen.
							if (code == 0) {
								Util.toastMessage(mIntance,jsonObject.getString("msg"));
							} else {
								SharedPreferenceUtil.getIntance().insertIntegerData(mIntance, "SpeechMessage", 1);
								onBackPressed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (mIntance == null || mIntance.isFinishing()) {
							return;
						}
						Util.closeDialog(mWaitDialog);
						Util.toastMessage(mIntance,e.toString());
					}
				});
	}
	private void startUploadImage() {
		// With no images the upload chain is skipped and the post is sent directly; otherwise the
		// chain starts at index 0.
		if(mImageInfos == null || mImageInfos.size() == 0){
			publishMessage();
		}else{
			mImageNum = 0;
			new CheckImageThread(this,this,null, mDynamicInfo,mImageInfos.get(mImageNum),mLoginUid).start();
		}
	}
	//=================================================接口实现 start========================================================
	@Override
	public void queryDynamicApis(DynamicInterInfo dynamicInfo) {
		// The API info is stored first because every check and upload thread in the chain is built
		// with it.
		mDynamicInfo = dynamicInfo;
		startUploadImage();
	}
	@Override
	public void checkMusicExist(int exist, MusicInfo mMusicInfo) {
	}
	@Override
	public void musicUploadSuccess() {
	}
	@Override
	public void checkVideoExist(int exist, VideoInfo videoInfo) {
	}
	@Override
	public void videoUploadSuccess() {
	}
	@Override
	public void checkImageExist(int exist, ImageInfo imageInfo) {
		// When exist is 1 the image is marked as present and the chain moves on. Any other value
		// starts an upload, and the chain continues from imageUploadSuccess. For example, with 3
		// images the post is sent after index 2 completes.
		if(exist == 1){
			imageInfo.mIsExist = true;
			if(mImageNum == mImageMax - 1){
				publishMessage();
			}else{
				mImageNum++;
				new CheckImageThread(this,this,null, mDynamicInfo,mImageInfos.get(mImageNum),mLoginUid).start();
			}
		}else{
			imageInfo.mIsExist = false;
			new UploadImageThread(this,this,null,mDynamicInfo,imageInfo).start();
		}
	}


	@Override
	public void imageUploadSuccess() {
		// An upload finishing advances the chain exactly as an already-present image does.
		if(mImageNum == mImageMax - 1){
			publishMessage();
		}else{
			mImageNum++;
			new CheckImageThread(this,this,null, mDynamicInfo,mImageInfos.get(mImageNum),mLoginUid).start();
		}
	}
	@Override
	public void checkAttachExist(int exist, AttachInfo attachInfo) {
		
	}
	@Override
	public void attachUploadSuccess() {
		
	}
	@Override
	public void checkVoiceExist(int exist, VoiceInfo voiceInfo) {
		
	}
	@Override
	public void voiceUploadSuccess() {
		
	}

	@Override
	public void zipUploadSuccess(ChapterInfo chapterInfo) {
	}
	
	//=================================================接口实现 end========================================================

	@Override
	public void onBackPressed() {
		// Clears the shared picker list so the next compose screen starts with no images.
		DiyInfo.clearImageList();
		Util.closeActivity(this);
	}
}
