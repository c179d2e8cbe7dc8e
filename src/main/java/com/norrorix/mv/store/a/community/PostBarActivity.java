/*
 * Screen for writing a new post in a theme: it takes a title and body text, offers an emoji panel
 * tied to the body box, inserts friend mentions and shows a three-slot photo grid, then publishes.
 * Publishing runs as a chain. checkForm validates the form. post prepares image files and names on
 * a background thread. The handler then requests upload addresses, and getInterFaceSuccess starts
 * currentUpload, which checks and uploads each image in turn before sending the post. The steps
 * share fields such as filepaths, currentIndex, imgurl and checkimgurl, so each step relies on the
 * one before having set them.
 */
package com.norrorix.mv.store.a.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.community.CommunityAddPhotoAdapter;
import com.norrorix.mv.store.adapter.community.FaceVPAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.db.community.ChooseFriendDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.upload.DiyCustomFilter;
import com.norrorix.mv.store.upload.ImageUploadThread;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.CheckImageThread;
import com.norrorix.mv.store.utils.commom.GetInterfaceThread;
import com.norrorix.mv.store.utils.community.EmojiHelper;
import com.norrorix.mv.store.utils.community.PostThread;
import com.norrorix.mv.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.mv.store.utils.customfilter.PostCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发表新帖
 */

public class PostBarActivity extends Activity implements View.OnTouchListener, View.OnClickListener, PostCustomFilter, InterFaceCustomFilter, DiyCustomFilter {
	private ImageView addphoto_image, addface_image, addat_image;
	private RelativeLayout back_view;
	private TextView title_text, operate_text;
	private RelativeLayout operate_view;
	private DisplayMetrics dm;
	private int width = 0, height = 0;
	private EmojiHelper emojiHelper;
	public LinearLayout mDotsLayout, chatfacelayout;
	public ViewPager mViewPager;
	private List<View> views = new ArrayList<View>();
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null while no instance is live
	 * and callers must check for that.
	 */
	public static PostBarActivity mIntance;
	private GridView gridView;
	private EditText title_edit, content_edit;
	private int themeid;
	private int columns = 6;
	private int rows = 3;
	private CommunityAddPhotoAdapter adapter;
	private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
	private List<String> staticFacesList;
	private WaitDialog waitDialog;
	private int loginuid;
	/**
	 * Index into filepaths of the image now being checked or uploaded; post resets it to 0 and
	 * each finished image advances it by one.
	 */
	private int currentIndex;
	/**
	 * 是否继续获取AT的列表
	 */
	private boolean flag = true;
	/**
	 * The title and content come from the form, themearimgs is the comma-joined list of image
	 * names, and the two reply fields hold mention ids and names; PostThread sends all of them.
	 */
	private String themetitle = "", themeartitle = "", themearcontent = "", themearimgs = "", themereplyatuids = "", themereplyatnames = "";

	/**
	 * Upload and existence-check addresses, cleared at the start of each post and filled in by
	 * getInterFaceSuccess.
	 */
	private String imgurl = "";
	private String checkimgurl = "";
	
	/**
	 * Image names split from themearimgs; when it is empty, currentUpload goes straight to sending
	 * the post.
	 */
	private String[] filepaths = new String[]{};

	public static PostBarActivity getIntance() {
		return mIntance;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postbar);
		getIntentData();
		initUI();
		addEventListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the mention lookup in the content watcher once the screen is back in front.
		flag = true;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops the content watcher from calling ChooseFriendDao while the screen is not in front.
		flag = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}

	private void getIntentData() {
		themeid = getIntent().getIntExtra("themeid", 0);
		// getStringExtra returns null when the extra is absent; the title is only passed on to the
		// detail screen after posting.
		themetitle = getIntent().getStringExtra("themetitle");
		loginuid = DiyData.getIntance().getIntegerData(this, "loginUid", 0);
	}

	private void initUI() {
		mIntance = this;
		DiyHelper.getIntance().initMkdir();

		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_posttheme_str);

		dm = getResources().getDisplayMetrics();
		// Three thumbnails share the screen width less 40dp; at 1080px and density 3 that is (1080
		// - 120) / 3 = 320px per cell.
		width = (int) (dm.widthPixels - (40 * dm.density)) / 3;
		// 60dp plus three 28dp rows; at density 3 this is 180 + 252 = 432px, used as the height of
		// both the photo grid and the emoji panel.
		height = (int) ((int) (60 * dm.density) + (28 * dm.density * 3));

		emojiHelper = EmojiHelper.getIntance();

		title_edit = (EditText) findViewById(R.id.title_edit);
		content_edit = (EditText) findViewById(R.id.content_edit);

		addphoto_image = (ImageView) findViewById(R.id.addphoto_image);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.getLayoutParams().height = height;
		// Both panels start hidden. onClick shows one at a time, and touching either text box
		// hides both.
		gridView.setVisibility(View.GONE);

		chatfacelayout = (LinearLayout) findViewById(R.id.chatfacelayout);
		chatfacelayout.setVisibility(View.GONE);
		chatfacelayout.getLayoutParams().height = height;
		addface_image = (ImageView) findViewById(R.id.addface_image);
		mViewPager = (ViewPager) findViewById(R.id.face_viewPager);
		mViewPager.setOnPageChangeListener(new PageChange());
		mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
		InitViewPager();

		addat_image = (ImageView) findViewById(R.id.addat_image);

		operate_view = (RelativeLayout) findViewById(R.id.operate_view);
		operate_view.setVisibility(View.VISIBLE);
		operate_text = (TextView) findViewById(R.id.operate_text);
		operate_text.setText(R.string.jm_publish_str);
	}

	private void addEventListener() {
		title_edit.setOnTouchListener(this);
		content_edit.setOnTouchListener(this);

		addphoto_image.setOnClickListener(this);
		addface_image.setOnClickListener(this);
		addat_image.setOnClickListener(this);

		back_view.setOnClickListener(this);

		content_edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
				// Runs after every edit; text containing " @", such as after onEvent inserts a
				// mention, passes the whole content to ChooseFriendDao.
				if (flag && s.toString().contains(" @")) {
					ChooseFriendDao.getInstan(PostBarActivity.this).choose(s.toString());
				}
			}
		});

		operate_view.setOnClickListener(this);
	}


	private class PageChange implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Leaves exactly one dot selected; this relies on InitViewPager adding one dot per page,
		 * otherwise getChildAt(index) could return null.
		 */
		public void onPageSelected(int index) {
			for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
				mDotsLayout.getChildAt(i).setSelected(false);
			}
			mDotsLayout.getChildAt(index).setSelected(true);
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

	// 初始化表情面板内容
	private void InitViewPager() {
		staticFacesList = emojiHelper.initStaticFaces(this);
		int pagerCount = emojiHelper.getPagerCount(staticFacesList, columns, rows);
		// Each page gets a face grid of 6 columns by 3 rows and a matching 7dp dot with a 7dp left
		// margin, so pages and dots share indexes.
		for (int i = 0; i < pagerCount; i++) {
			views.add(emojiHelper.viewPagerItem(this, i, staticFacesList, columns, rows, content_edit));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (7 * dm.density), (int) (7 * dm.density));
			params.setMargins((int) (7 * dm.density), 0, 0, 0);
			mDotsLayout.addView(emojiHelper.dotsItem(this, i), params);
		}
		FaceVPAdapter mVpAdapter = new FaceVPAdapter(views);
		mViewPager.setAdapter(mVpAdapter);
		// Marks the first page's dot, which needs at least one page to exist.
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	// 初始化图片网格
	public void showPhotoUI() {
		photoList.clear();
		// Reloads from PhotoDao on every call, so the grid shows the stored photos rather than
		// earlier in-memory entries.
		photoList = PhotoDao.getInstan(this).getPhotoList();
		//自动填充，保证为3张
		int size = photoList.size();
		// Pads with empty PhotoInfo entries to at least three cells: one stored photo gets two
		// blanks, and three or more get none.
		for (int i = 0; i < 3 - size; i++) {
			photoList.add(new PhotoInfo());
		}

		adapter = new CommunityAddPhotoAdapter(this, gridView, photoList, width);
		gridView.setAdapter(adapter);
	}

	public void onEvent(String fusername) {
		// The leading " @" and trailing space set the mention apart from nearby text, and the " @"
		// also matches the content watcher's check.
		String uiname = " @" + fusername + " ";
		insert(uiname);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.title_edit:
			case R.id.content_edit:
				// Lets the parent intercept the gesture. Returning false below still lets the
				// EditText handle the touch for focus and cursor.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						chatfacelayout.setVisibility(View.GONE);
						gridView.setVisibility(View.GONE);
						break;
				}
				break;
		}

		return false;
	}

	/**
	 * 表单检查
	 *
	 * @param title
	 * @param content
	 */
	private void checkForm(String title, String content) {
		// Checks run in this order: profile, empty title, empty content, then a title over 8
		// characters after trimming. Only when all pass are the fields stored and post started.
		if (!UpdateUserInfoDialog.getIntance().checkInfo(PostBarActivity.this)) {
			UpdateUserInfoDialog.getIntance().takeToUpdateInfo(PostBarActivity.this);
		} else if (title.length() == 0) {
			Util.toastMessage(PostBarActivity.this, "请填写标题");
		} else if (content.length() == 0) {
			Util.toastMessage(PostBarActivity.this, "请填写内容");
		} else if (title.length() > 8) {
			Util.toastMessage(this, "标题最多填写8位");
		} else {
			themeartitle = title;
			themearcontent = content;
			post();
		}
	}

	// 获取输入框内光标所在位置并插入文本
	private void insert(CharSequence text) {
		// Any selection is removed first. For example, with "bc" selected in "abcd" the text
		// becomes "ad" with the cursor at 1, and the new text goes there.
		int iCursorStart = Selection.getSelectionStart(content_edit.getText());
		int iCursorEnd = Selection.getSelectionEnd(content_edit.getText());
		if (iCursorStart != iCursorEnd) {
			content_edit.getText().replace(iCursorStart, iCursorEnd, "");
		}
		int iCursor = Selection.getSelectionEnd(content_edit.getText());
		content_edit.getText().insert(iCursor, text);
	}

	public void postSuccess() {
		// The main community screen's article count is bumped only if an instance of that screen
		// exists.
		if (CommunityMainActivity.getIntance() != null) {
			CommunityMainActivity.getIntance().mArticleNum += 1;
			CommunityMainActivity.getIntance().mPublishCount_Text.setText(CommunityMainActivity.getIntance().mArticleNum + "");
		}
		// 打开该主题贴吧的详情界
		Intent intent = new Intent(PostBarActivity.this, CommunityDetailActivity.class);
		intent.putExtra("themeid", themeid);
		intent.putExtra("themetitle", themetitle);
		// CLEAR_TOP brings an existing detail screen forward by closing the activities above it in
		// the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void imageUploadSuccess() {
		// Moves on after an image upload; currentUpload then checks the next image or sends the
		// post.
		currentIndex++;
		currentUpload();
	}

	public void bgImageUplaodSuccesss() {
	}

	public void checkImageExist(int exist, String md5filename, boolean isbgImage) {
		// A value of 1 skips the upload and advances. Any other value uploads md5filename to
		// imgurl and waits for imageUploadSuccess to advance.
		if (exist == 1) {
			currentIndex += 1;
			currentUpload();
		} else {
			new ImageUploadThread(this, PostBarActivity.this, loginuid, md5filename, false, null, waitDialog).start(imgurl);
		}
	}

	void post() {
		// The dialog is handed to every thread in the chain; because it is not cancelable, the
		// back key cannot dismiss it mid-chain.
		waitDialog = new WaitDialog(PostBarActivity.this);
		waitDialog.setMessage(R.string.jm_post_theme_dialog_str);
		waitDialog.setCancelable(false);

		new Thread() {
			public void run() {
				//先拷贝压缩图片
                FileHelper.getIntance().copy("/mnt/sdcard/9man/mcomics/recorder/temp/scale/", "/mnt/sdcard/9man/mcomics/recorder/temp/images1/");
                //删除临时压缩目录及文件
                FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/scale/");
                // Runs after the scaled copies have moved into images1 and the temp scale folder
                // was deleted; copy must come before that delete.
                PhotoDao.getInstan(PostBarActivity.this).updateRotatenums();
                
				StringBuffer imgsb = new StringBuffer();
				// 存放图片名称
				for (int i = 0; i < photoList.size(); i++) {
					PhotoInfo info = photoList.get(i);
					// A scaled photo is repointed at its copy in images1 and saved, so its stored
					// record matches the file that will be uploaded.
					if (info.mIsScale) {
						//先删除临时压缩目录及文件，然后路径逻辑删除，压缩状态逻辑删除
						FileHelper.getIntance().deleteTemp(info.mSecondPath);
						info.mIsScale = false;
						info.mSecondPath = "/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + info.mFileName;
						info.mScalePath = "";
	                    info.mRotateNum = 0;
	                    
						PhotoDao.getInstan(PostBarActivity.this).updatePhoto(info);
					}
					// Blank padding entries have no path and are skipped. Names get a trailing
					// comma, so "a.jpg,b.jpg," splits into two entries because split drops
					// trailing empty strings.
					if (info.mSecondPath.length() > 0) {
						imgsb.append(info.mFileName + ",");
					}
				}

				checkimgurl = "";
				imgurl = "";
				
				currentIndex = 0;
				
				themearimgs = imgsb.toString();
				
				if(themearimgs.length() != 0){
					filepaths = themearimgs.split(",");
				}

				HashMap<String, String> map = ChooseFriendDao.getInstan(PostBarActivity.this).getUidsAndNames();
				themereplyatuids = map.get("uids");
				themereplyatnames = map.get("names");

				// Hands off to mHandler so the interface request starts on the main thread, which
				// then reads the fields written above.
				mHandler.sendEmptyMessage(1);
			}

		}.start();
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there; the
	 * message contents are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			new GetInterfaceThread(PostBarActivity.this, PostBarActivity.this, waitDialog).start();
		}

	};

	private void currentUpload(){
		// Once the index passes the last name, the post itself is sent with the collected fields.
		if (filepaths.length > 0 && currentIndex < filepaths.length) {
			String filename = filepaths[currentIndex];
			File file = new File("/mnt/sdcard/9man/mcomics/recorder/temp/images1/" + filename);
			// File.length returns 0 for a missing or empty file, and such an image is skipped as
			// if it were already on the server.
			if (file.length() > 0) {
				new CheckImageThread(PostBarActivity.this, PostBarActivity.this, filename, loginuid, false, null, waitDialog).start(checkimgurl);
			} else {
				checkImageExist(1, "", false);
			}
		} else {
			new PostThread(PostBarActivity.this, PostBarActivity.this, themeartitle, themearcontent, themeid, themearimgs, themereplyatuids, themereplyatnames, waitDialog).start();
		}
	}

	public void getInterFaceSuccess(String zipurl, String imgurl, String mp3url,
									String headurl, String checkimgurl, String checkmusicurl,
									String checkvideourl, String videourl) {
		// Only the image upload and image check addresses are kept; the parameters shadow the
		// fields, hence this.
		this.imgurl = imgurl;
		this.checkimgurl = checkimgurl;
		currentUpload();
	}

	/**
	 * Empty implementations of the shared upload callbacks, since this screen only sends images.
	 */
	public void checkMusicExist(int exist) {
	}

	public void musicUploadSuccess() {
	}

	public void checkVideoExist(int exist, VideoInfo mVideoInfo) {
	}

	public void videoUploadSuccess() {
	}

	public void zipUploadSuccess(Comic comic) {
	}

	public void onClick(View v) {
		// The soft keyboard is hidden before any click is handled.
		CommonHelper.getIntance().hideSoftInputView(PostBarActivity.this);
		switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				// Double-tap guard, so one press starts only one validation and posting chain.
				if (!Util.isFastDoubleClick()) {
					String title = title_edit.getText().toString().trim();
					String content = content_edit.getText().toString().trim();
					checkForm(title, content);
				}
				break;
			case R.id.addphoto_image:
				// The grid is rebuilt when it is missing or has fewer than three cells; otherwise
				// the existing adapter is kept.
				if (gridView == null || gridView.getChildCount() < 3 || adapter == null || adapter.getCount() < 3) {
					showPhotoUI();
				}
				gridView.setVisibility(View.VISIBLE);
				chatfacelayout.setVisibility(View.GONE);
				break;
			case R.id.addface_image:
				gridView.setVisibility(View.GONE);
				chatfacelayout.setVisibility(View.VISIBLE);
				break;
			case R.id.addat_image:
				startActivity(new Intent(PostBarActivity.this, CommunityChooseFriendActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
		}
	}

	public void onBackPressed() {
		// Closes with a right-slide transition, the reverse of the left-slide used to open other
		// screens from here.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
