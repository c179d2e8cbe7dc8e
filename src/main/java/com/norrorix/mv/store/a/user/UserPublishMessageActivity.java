/*
 * Composes a group message with a title, a body, images and file attachments, uploads the media,
 * and then posts the message form. A send tap checks that the title and body are non-empty,
 * serialises the attachments and images to JSON strings on a background task, and starts
 * QueryDynamicApisThread. Its queryDynamicApis callback stores the API info and starts a chain of
 * callbacks: each image is checked and uploaded if needed, then each attachment, with an index
 * advanced once per item until the last one triggers publishMessage. The static mIntance lets the
 * network callbacks tell whether the screen is still alive. Attachments are restored after
 * recreation from the saved state, while images are copied in from DiyInfo's shared list by
 * getImageInfo.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.thread.QueryDynamicApisThread;
import com.norrorix.mv.store.utils.thread.diy.CheckAttachThread;
import com.norrorix.mv.store.utils.thread.diy.CheckImageThread;
import com.norrorix.mv.store.utils.thread.diy.UploadAttachThread;
import com.norrorix.mv.store.utils.thread.diy.UploadImageThread;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPublishMessageActivity extends Activity implements View.OnClickListener,
        QueryDynamicApisThread.DynamicApisCustomFilter,DiyCustomFilter{
	/**
	 * Set in getIntentData; the HTTP callbacks return early when it is null or finishing, before
	 * they touch the dialog or show toasts.
	 */
	private static UserPublishMessageActivity mIntance;
	private RelativeLayout mBack_View;
	private TextView mOperate_Text;
	private RelativeLayout mOperate_View;
	private TextView mTitle_Text;
	private EditText mTitle_Edit;
	private EditText mContent_Edit;
	private TextView mFirst_Btn;
	private TextView mSecond_Btn;
	private RecyclerView mRecycler_View;
	private RecyclerViewAdapter mAdapter;
	private LinearLayoutManager mManager;
	private LinearLayout mAttach_View;
	private TextView mAttach_Text;
	private View mAttach_Line;
	/**
	 * The timestamp suffix gives each instance its own tag, which is attached to the OkHttp post.
	 */
	private final String mTAG = UserPublishMessageActivity.class.getSimpleName() + System.currentTimeMillis();
	private int mGroupId;
	private int mLoginUid;
	/**
	 * The adapter built in showPhotoUI holds this list object, so getImageInfo clears and refills
	 * it in place instead of replacing it.
	 */
	private ArrayList<ImageInfo> mImaInfos = new ArrayList<ImageInfo>();
	/**
	 * Unlike mImaInfos, this reference can be replaced, by the saved-state restore and by
	 * reFreshAttach.
	 */
	private ArrayList<AttachInfo> mAttachs = new ArrayList<AttachInfo>();
	private String mTitle = "";
	private String mContent = "";
	private String mAttachFile = "";
	private String mImageFile = "";
	private WaitDialog mWaitDialog;
	private DynamicInterInfo mDynamicInfo;
	/**
	 * mImageNum and mAttachNum are the indexes of the item now being checked or uploaded;
	 * mImageMax and mAttachMax are the list sizes captured just before the upload chain starts.
	 */
	private int mImageNum;
	private int mAttachNum;
	private int mAttachMax;
	private int mImageMax;
	/**
	 * Request code that onActivityResult matches to recognise the file-picker result.
	 */
	private final int GETATTACH = 1;// 附件请求码

	public static UserPublishMessageActivity getmIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_publish_message);
		getIntentData();
		initUI();
		addEventListener();
		// 横竖屏切换时恢复附件列表
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable("mAttachs") != null) {
			mAttachs = (ArrayList<AttachInfo>) savedInstanceState
					.getSerializable("mAttachs");
		}
		showPhotoUI();
		showAttachUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both this and the intent extra in onClick need every AttachInfo in the list to be
		// serializable.
		outState.putSerializable("mAttachs", mAttachs);
	}

	/**
	 * 加载时页面曝光率
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(UserPublishMessageActivity.this);
	}

	/**
	 * 退出时页面曝光率
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(UserPublishMessageActivity.this);
		Util.hideSoftInputView2(UserPublishMessageActivity.this);
	}

	/**
	 * 解析收到内容
	 */
	private void getIntentData() {
		mIntance = UserPublishMessageActivity.this;
		mLoginUid = Util.getLoginUserId(mIntance);
		mGroupId = DiyInfo.getmGroupId(mIntance);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		mOperate_View = (RelativeLayout) this.findViewById(R.id.operate_view);
		mOperate_Text = (TextView) this.findViewById(R.id.operate_text);
		mTitle_Text = (TextView) this.findViewById(R.id.title_text);
		mTitle_Edit = (EditText) this.findViewById(R.id.title_edit);
		mContent_Edit = (EditText) this.findViewById(R.id.content_edit);
		mFirst_Btn = (TextView) this.findViewById(R.id.first_btn);
		mSecond_Btn = (TextView) this.findViewById(R.id.second_btn);
		mOperate_View.setVisibility(View.VISIBLE);
		mOperate_Text.setText(R.string.jm_send_str);
		mTitle_Text.setText(R.string.jm_send_group_message_str);
		mFirst_Btn.setText(R.string.jm_insert_picture_str);
		mSecond_Btn.setText(R.string.jm_add_attachment_str);
		mRecycler_View = (RecyclerView) this.findViewById(R.id.recycler_view);
		mAttach_View = (LinearLayout) this.findViewById(R.id.attach_view);
		mAttach_Text = (TextView) this.findViewById(R.id.attach_text);
		mAttach_Line = this.findViewById(R.id.attach_line);
	}

	/**
	 * 添加监听事件
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mFirst_Btn.setOnClickListener(this);
		mSecond_Btn.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mAttach_View.setOnClickListener(this);
	}

	/**
	 * 刷新图片列表
	 */
	private void showPhotoUI() {

		// The first call builds the adapter and a horizontal layout manager; later calls only
		// notify the adapter and unhide the list if it was GONE.
		if (mAdapter != null) {
			if (mRecycler_View.getVisibility() == View.GONE) {
				mRecycler_View.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new RecyclerViewAdapter(new MakeStateMentPhotoAdapter(
					mIntance, mRecycler_View, mImaInfos));
			mRecycler_View.setAdapter(mAdapter);
			mManager = new LinearLayoutManager(mIntance);
			mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			mRecycler_View.setLayoutManager(mManager);
		}

	}

	/**
	 * 刷新附件列表
	 */
	private void showAttachUI() {
		if (mAttachs == null || mAttachs.size() == 0) {
			mAttach_View.setVisibility(View.GONE);
			mAttach_Line.setVisibility(View.GONE);
		} else {
			mAttach_View.setVisibility(View.VISIBLE);
			mAttach_Line.setVisibility(View.VISIBLE);
			// For example, three attachments show "已添加3个附件".
			mAttach_Text.setText("已添加" + mAttachs.size() + "个附件");
		}
	}

	/**
	 * 刷新附件列表
	 */
	public void reFreshAttach(ArrayList<AttachInfo> attachs) {
		// The old list is emptied before the field is pointed at the new one.
		if (null != mAttachs && mAttachs.size() > 0) {
			mAttachs.clear();
		}
		mAttachs = attachs;
		showAttachUI();
	}

	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.attach_view: // 进入附件管理界面
			Intent mAttach = new Intent(UserPublishMessageActivity.this,
					UserAttachActivity.class);
			mAttach.putExtra("mAttachs", mAttachs);
			startActivity(mAttach);
			break;
		case R.id.back_view: // 点击左上角返回按钮
			SharedPreferenceUtil.getIntance()
					.insertIntegerData(mIntance, "PublishMessage", 0);
			onBackPressed();
			break;
		case R.id.first_btn: // 点击"添加图片"
			// The picker is told how many more images fit under the limit of 9: with 2 already
			// chosen, 7 more are allowed.
			DiyInfo.setmImgCanAddNum(9 - mImaInfos.size());
			DiyInfo.setmImgMaxNum(9);
			DiyInfo.setmSwitchType(UserPublishMessageActivity.this, 10);
			Intent intent2 = new Intent(UserPublishMessageActivity.this,
					ImageCategoryActivity.class);
			startActivity(intent2);
			Util.openActivity(UserPublishMessageActivity.this);
			break;
		case R.id.second_btn: // 点击"添加附件"
			// 通过系统交互设置需要的附件
			Intent getAttach = new Intent(Intent.ACTION_GET_CONTENT);
			// Any MIME type is accepted, and CATEGORY_OPENABLE asks only for items that can be
			// opened as a stream, which onActivityResult relies on.
			getAttach.setType("*/*");
			getAttach.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(getAttach, GETATTACH);
			break;
		case R.id.operate_view: // 点击"点击发送"
			checkMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查数据是否可以上传
	 */
	private void checkMessage() {
		mTitle = mTitle_Edit.getText().toString();

		if (Util.isEmptyString(mTitle)) {
			Util.toastMessage(UserPublishMessageActivity.this, "标题不能为空");
		} else {
			// The body is read and checked only after the title passes, so at most one toast
			// appears per tap.
			mContent = mContent_Edit.getText().toString();

			if (Util.isEmptyString(mContent)) {
				Util.toastMessage(UserPublishMessageActivity.this, "内容不能为空");
			} else {
				new AsyncTask<Void, Void, String>() {

					@Override
					protected void onPreExecute() {
						// The dialog is created and given its text here; Util.closeDialog closes
						// it in both HTTP callbacks.
						mWaitDialog = new WaitDialog(
								UserPublishMessageActivity.this);
						mWaitDialog.setCancelable(true);
						mWaitDialog.setMessage("正在准备");
					}

					@Override
					protected String doInBackground(Void... arg0) {
						// The two JSON strings are kept in fields because publishMessage sends
						// them later, after the upload chain finishes.
						mAttachFile = setAttachInfo();
						mImageFile = setImageInfo();
						return mImageFile;
					}

					@Override
					protected void onPostExecute(String result) {
						// These snapshots mark the last index for the check and upload callbacks,
						// which compare against max minus one.
						mImageMax = mImaInfos.size();
						mAttachMax = mAttachs.size();
						uploadChapter();
					}

				}.execute();
			}
		}
	}

	/**
	 * 将附件数据载入json对象
	 */
	private String setAttachInfo() {
		AttachInfo attachInfo;
		JSONArray jsonArray = new JSONArray();
		try {
			// Each attachment becomes an object with mName, mFileName and mFileSize; if a put
			// throws, the loop stops and the items added so far are still returned.
			for (int i = 0; i < mAttachs.size(); i++) {
				attachInfo = mAttachs.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("mName", attachInfo.mName);
				jsonObject.put("mFileName", attachInfo.mFileName);
				jsonObject.put("mFileSize", attachInfo.mFileSize);
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {

		}
		return jsonArray.toString();
	}

	/**
	 * 将图片数据载入json对象
	 */
	private String setImageInfo() {
		ImageInfo attachInfo;
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < mImaInfos.size(); i++) {
				attachInfo = mImaInfos.get(i);
				JSONObject jsonObject = new JSONObject();
				// Each image contributes only its mFileName, under the key "mImg".
				jsonObject.put("mImg", attachInfo.mFileName);
				jsonArray.put(jsonObject);
			}
		} catch (Exception e) {

		}
		return jsonArray.toString();
	}

	/**
	 * 上传内容
	 */
	private void uploadChapter() {
		// The upload chain continues in queryDynamicApis, which this activity implements as the
		// thread's callback.
		new QueryDynamicApisThread(UserPublishMessageActivity.this,
				UserPublishMessageActivity.this, null).start();
	}

	/**
	 * 提交数据
	 */
	private void publishMessage() {
		// The base parameters come from Util.getMap, and the group id, title, body and the two
		// JSON strings are added to them.
		HashMap<String, String> map = Util
				.getMap(UserPublishMessageActivity.mIntance);
		map.put("groupid", String.valueOf(mGroupId));
		map.put("title", mTitle);
		map.put("content", mContent);
		map.put("attachfile", mAttachFile);
		map.put("img", mImageFile);
		OkHttpUtils.post().tag(mTAG).params(map)
				.url("http://it.example:8080/jmtravel/json/addgroupmessage").build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1) {
						if (UserPublishMessageActivity.mIntance == null
								|| UserPublishMessageActivity.mIntance
										.isFinishing()) {
							return;
						}
						Util.closeDialog(mWaitDialog);
						Util.toastMessage(UserPublishMessageActivity.mIntance,
								arg1.toString());
					}

					@Override
					public void onResponse(String arg0) {
						if (UserPublishMessageActivity.mIntance == null
								|| UserPublishMessageActivity.mIntance
										.isFinishing()) {
							return;
						}
						Util.closeDialog(mWaitDialog);

						try {
							JSONObject jsonObject = new JSONObject(arg0);
							int code = jsonObject.getInt("code");
							// Code 0 shows the server's msg and keeps the screen open; any other
							// code stores PublishMessage=1 and closes it. If the JSON cannot be
							// parsed, the error is only printed, but the dialog has already been
							// closed above.
							if (code == 0) {
								Util.toastMessage(
										UserPublishMessageActivity.mIntance,
										jsonObject.getString("msg"));
							} else {
								SharedPreferenceUtil.getIntance()
										.insertIntegerData(
												UserPublishMessageActivity.mIntance,
												"PublishMessage", 1);
								onBackPressed();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获得当前图片列表信息
	 */
	public void getImageInfo() {
		// Rebuilds the list from DiyInfo and refreshes once: at once when the source is empty,
		// otherwise after the last item; with 3 items, the refresh happens at i == 2.
		if(mImaInfos!=null){
			mImaInfos.clear();
		}
		int size = DiyInfo.getmImageList().size();
		if (size == 0) {
			showPhotoUI();
		}
		for (int i = 0; i < size; i++) {
			mImaInfos.add(DiyInfo.getmImageList().get(i));
			if(i==size-1){
				showPhotoUI();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored; only RESULT_OK with the GETATTACH code adds an attachment.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GETATTACH: // 点击"添加附件"
				new AsyncTask<Void, Void, AttachInfo>() {

					@Override
					protected void onPreExecute() {

					}

					@Override
					protected AttachInfo doInBackground(Void... arg0) {
						Uri uri = data.getData();
						String path = uri.getPath();
						// 文件选择器多返回content://地址，其路径不是文件：按显示名把内容复制到缓存目录再当文件用
						if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
							Cursor cursor = getContentResolver().query(uri,
									new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
							cursor.moveToFirst();
							// Only DISPLAY_NAME was requested, so column 0 holds it, and getName
							// keeps its last path segment: "report.pdf" becomes
							// cacheDir/report.pdf.
							path = getCacheDir() + "/" + new File(cursor.getString(0)).getName();
							cursor.close();
							try {
								InputStream in = getContentResolver().openInputStream(uri);
								OutputStream out = new FileOutputStream(path);
								// Copies the content stream in 8192-byte chunks until read returns
								// -1; on IOException the error is printed and the code goes on
								// with the cache path.
								byte[] buffer = new byte[8192];
								int len;
								while ((len = in.read(buffer)) != -1) {
									out.write(buffer, 0, len);
								}
								in.close();
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// For content URIs the size and names below come from the cached copy, not
						// from the original URI.
						File file = new File(path);
						AttachInfo attachInfo = new AttachInfo();
						attachInfo.mFilePath = path;
						attachInfo.mName = UserPublishMessageActivity.this
								.getFileName(path);
						// The stored name is produced by getAttachMd5 from the file, the dynamic
						// path and the extension, and mMd5Path joins that same dynamic path with
						// it.
						attachInfo.mFileName = FileUtil.getIntance()
								.getAttachMd5(
										file,
										PathControlUtil
												.getmDynamicPath(UserPublishMessageActivity.this),
										"",
										UserPublishMessageActivity.this
												.getLastName(path));
						attachInfo.mMd5Path = PathControlUtil
								.getmDynamicPath(UserPublishMessageActivity.this)
								+ attachInfo.mFileName;
						attachInfo.mFileSize = file.length();
						return attachInfo;
					}

					@Override
					protected void onPostExecute(AttachInfo attachInfo) {
						// onPostExecute runs on the main thread, so the list and views are changed
						// here and not in doInBackground.
						mAttachs.add(attachInfo);
						showAttachUI();
					}

				}.execute();
				break;
			}
		}

	}

	/**
	 * 获得要上传的附件的名称
	 */
	public String getFileName(String pathandname) {// /storage/emulated/legacy/Download/abc.zip
		// Returns the text after the last '/', but only when the path contains both a '/' and a
		// '.': "/x/Download/abc.zip" gives "abc.zip", and "/x/README" gives null.
		int start = pathandname.lastIndexOf("/");
		int end = pathandname.lastIndexOf(".");
		if (start != -1 && end != -1) {
			return pathandname.substring(start + 1, pathandname.length());
		} else {
			return null;
		}
	}

	/**
	 * 获取后缀
	 * 
	 * @param path
	 */
	private String getLastName(String path) {
		// The extension keeps its dot: "abc.zip" gives ".zip"; a path with no dot gives null.
		int start = path.lastIndexOf(".");
		if (start != -1) {
			return path.substring(start, path.length());
		} else {
			return null;
		}
	}
	
	/**
	 * 开始上传图片
	 */
	private void startUploadImage(){
		// Images are handled before attachments; with no images, the chain skips straight to the
		// attachment stage.
		if(mImaInfos != null && mImaInfos.size()!=0){// 有图片才进行上传操作
			mImageNum = 0;
			new CheckImageThread(UserPublishMessageActivity.this,
					UserPublishMessageActivity.this, null, mDynamicInfo,
					mImaInfos.get(mImageNum),mLoginUid).start();
		}else{
			startUploadAttach();
		}
	}
	
	/**
	 * 开始上传附件
	 */
	private void startUploadAttach(){
		// With no attachments, the message is posted at once.
		if(mAttachs != null && mAttachs.size()!=0){// 有附件才进行上传操作
			mAttachNum = 0;
			new CheckAttachThread(UserPublishMessageActivity.this,
					UserPublishMessageActivity.this, mDynamicInfo,
					mAttachs.get(mAttachNum), mLoginUid, null).start();
		}else{
			publishMessage();
		}
	}
	

	@Override
	public void onBackPressed() {
		// The shared DiyInfo image list is cleared on every exit, so the next compose screen
		// starts with no images.
		DiyInfo.clearImageList();
		Util.closeActivity(UserPublishMessageActivity.this);
	}
	
	@Override
	public void queryDynamicApis(DynamicInterInfo dynamicInterInfo) {
		// Every check and upload thread below receives this info, so it must be stored before the
		// image stage starts.
		mDynamicInfo = dynamicInterInfo;
		startUploadImage();
	}

	@Override
	public void checkMusicExist(int networkResult, MusicInfo musicInfo) {
		
	}

	@Override
	public void musicUploadSuccess() {
		
	}

	@Override
	public void checkVideoExist(int networkResult, VideoInfo videoInfo) {
		
	}

	@Override
	public void videoUploadSuccess() {
		
	}

	@Override
	public void checkImageExist(int networkResult, ImageInfo imageInfo) {
		// Result 1 means the server already has the image, so it is skipped. With three images the
		// indexes run 0, 1, 2, and at index 2 the chain moves on to attachments; any other result
		// uploads the image, and imageUploadSuccess continues from there.
		if (networkResult == 1) {// 存在 不用上传
			imageInfo.mIsExist = true;
			if (mImageNum == mImageMax - 1) {
				startUploadAttach();
			} else {
				mImageNum++;
				new CheckImageThread(UserPublishMessageActivity.this,
						UserPublishMessageActivity.this, null, mDynamicInfo,
						mImaInfos.get(mImageNum),mLoginUid).start();
			}
		} else {
			imageInfo.mIsExist = false;
			new UploadImageThread(UserPublishMessageActivity.this,
					UserPublishMessageActivity.this, null, mDynamicInfo,
					imageInfo).start();
		}
	}

	@Override
	public void imageUploadSuccess() {
		// Uses the same advance rule as checkImageExist: after the last index the attachment stage
		// starts, otherwise the next image is checked.
		if (mImageNum == mImageMax - 1) {// 刚刚才上传
			startUploadAttach();
		} else {
			mImageNum++;
			new CheckImageThread(UserPublishMessageActivity.this,
					UserPublishMessageActivity.this, null, mDynamicInfo,
					mImaInfos.get(mImageNum),mLoginUid).start();
		}
	}

	@Override
	public void checkVoiceExist(int networkResult, VoiceInfo voiceInfo) {
		
	}

	@Override
	public void voiceUploadSuccess() {
		
	}

	@Override
	public void zipUploadSuccess(ChapterInfo chapterInfo) {
		
	}

	@Override
	public void checkAttachExist(int networkResult, AttachInfo attachInfo) {
		// Result 1 means the server already has the attachment, so it is skipped; any other result
		// uploads it, and attachUploadSuccess continues the chain.
		if (networkResult == 1) {// 服务器有相应的附件
			attachInfo.mIsExist = true;
			if (mAttachNum == mAttachMax - 1) {// 最后一个则直接提交数据
				publishMessage();
			} else {
				mAttachNum++;
				new CheckAttachThread(UserPublishMessageActivity.this,
						UserPublishMessageActivity.this, mDynamicInfo,
						mAttachs.get(mAttachNum), mLoginUid, null).start();
			}
		} else {
			attachInfo.mIsExist = false;
			new UploadAttachThread(UserPublishMessageActivity.this,
					UserPublishMessageActivity.this, null, mDynamicInfo,
					attachInfo,mLoginUid).start();
		}
	}

	@Override
	public void attachUploadSuccess() {
		// Posting starts only after the attachment at mAttachMax - 1, so every attachment has been
		// checked or uploaded before the form is sent.
		if (mAttachNum == mAttachMax - 1) {// 刚刚才上传的是最后一个则直接提交数据
			publishMessage();
		} else {
			mAttachNum++;
			new CheckAttachThread(UserPublishMessageActivity.this,
					UserPublishMessageActivity.this, mDynamicInfo,
					mAttachs.get(mAttachNum), mLoginUid, null).start();
		}
	}

}
