/*
 * Edits one group of a DIY chapter. It loads the group's scenes off the main thread and shows them
 * in a RecyclerView through GroupAdapter, and it routes taps to group switching, chapter creation,
 * voice recording, preview and adding picture, picture-text or text scenes. Chapter state is kept
 * in the static DiyInfo rather than in the activity. onCreate reads the entry mode, builds the
 * views, wires listeners and then loads data, unless the activity is being recreated. Back presses
 * and the back view both open a dialog that saves, discards or rolls back the chapter files
 * depending on mWhichInto.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.GroupAdapter;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.db.ChapterDao;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.diy.DiyGroupMainDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.thread.display.CheckVersionThread;
import com.norrorix.mv.store.utils.thread.diy.RandomGetTemplateThread;
import com.norrorix.mv.store.view.popup.GroupPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RandomGetTemplateFilter so that the text-scene thread started in onClick can hand its
 * template back through afterGetTemplate.
 */
public class GroupMainActivity extends Activity implements View.OnClickListener,RandomGetTemplateThread.RandomGetTemplateFilter{
	private RecyclerView mRecycler_View;
	private LinearLayout mAddVoice_View,mPreView_View,mAdd_Sence_View,mTitle_View;
	private RelativeLayout mBack_View,mLoad_View,mOperate_View,mBottom_View;
	private GroupAdapter mAdapter;
	private TextView mTitle_Text,mOperate_Text;
	private ImageView mPushDown_Img;
	/**
	 * Holds the labels for the group popup: one label per group, followed by a trailing add-group
	 * label.
	 */
	private ArrayList<String> mStringList = new ArrayList<String>();
	private AnimationDrawable mAnimationDrawable;
	private int mScreenWidth;
	private GroupPopupWindow mPopupWindow;
	private ChapterInfo mChapterInfo;
	/**
	 * Y offset for the group popup: the status bar height plus 45 times the density, which is cast
	 * to an int first; with density 3 and a 72px status bar this gives 72 + 135 = 207.
	 */
	private int mScrollY;
	/**
	 * Entry mode, read from the "whichinto" preference with a default of 3; the value 2 switches
	 * the back dialog to cancel-edit wording and behaviour.
	 */
	public int mWhichInto = 3;
	private DiyGroupMainDialog mMainDialog;
	/**
	 * Set in getIntentData and cleared in onDestroy, so getIntance returns null once this screen
	 * is destroyed.
	 */
	public static GroupMainActivity mIntance;
	public static GroupMainActivity getIntance(){
		return mIntance;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setContentView(R.layout.activity_group_main);
		getIntentData();
		initUI();
		addEventListener();
		// When the activity is recreated, loading is left to onRestoreInstanceState, which first
		// rereads the chapter JSON.
		if(savedInstanceState == null){
			getDatas();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Util.writeSoToLocal(this);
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
	
	@Override
	protected void onRestart() {
		// Redraws the list on return from the scene and template activities so their edits show
		// up.
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
		super.onRestart();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the chapter JSON under "chapterJson", but onRestoreInstanceState rebuilds the
		// chapter from the file at DiyInfo.getSoPath, not from this entry.
		outState.putString("chapterJson", DiyInfo.getmChapterJson().toString());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			// If the file does not parse, the error is only logged and getDatas is skipped, so the
			// list is not loaded.
			DiyInfo.setmChapterJson(new JSONObject(FileUtil.getIntance().readFile(DiyInfo.getSoPath(this))));
			getDatas();
		} catch (JSONException e) {
			Log.i("ZYK", e.toString());
		}
	}
	
	private void getIntentData(){
		mIntance = this;
		// Adds this screen to DiyInfo's activity list, which both back-dialog exits clear.
		DiyInfo.addmActivity(this);
		mWhichInto = SharedPreferenceUtil.getIntance().getIntegerData(this, "whichinto",3);
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		mScreenWidth = display.widthPixels;// 获取屏幕宽度
		mScrollY = Util.getStatusHeight(this) + (int)display.density * 45;
	}
	
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_View = (LinearLayout) findViewById(R.id.title_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mPushDown_Img = (ImageView) findViewById(R.id.pushdown_img);
		mPushDown_Img.setVisibility(View.VISIBLE);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_View.setVisibility(View.VISIBLE);
		mOperate_Text.setText(R.string.jm_create_str);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mBottom_View = (RelativeLayout) findViewById(R.id.bottom_view);
		mAddVoice_View = (LinearLayout) findViewById(R.id.addvoice_view);
		mPreView_View = (LinearLayout) findViewById(R.id.preview_view);
		mAdd_Sence_View = (LinearLayout) findViewById(R.id.add_sence_view);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		ImageView mLoad_Img = (ImageView) findViewById(R.id.load_img);
		// load_img must hold an AnimationDrawable, or this cast throws.
		mAnimationDrawable = (AnimationDrawable) mLoad_Img.getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mTitle_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mAddVoice_View.setOnClickListener(this);
		mPreView_View.setOnClickListener(this);
		mAdd_Sence_View.setOnClickListener(this);
	}
		
	private void getDatas() {
		new AsyncTask<Void,Void,JSONArray>(){
			@Override
			protected void onPreExecute() {
				// While loading, the list and bottom bar are hidden behind the running loading
				// animation.
				mRecycler_View.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				mBottom_View.setVisibility(View.GONE);
				if(!mAnimationDrawable.isRunning()){
					mAnimationDrawable.start();
				}
			}
			@Override
			protected JSONArray doInBackground(Void... params) {
				// Runs on the background thread, where it rebuilds mStringList and reads string
				// resources.
				getGroupCounts();
				// Clamps the stored scene index: with 3 scenes the last valid index is 2, so a
				// stored 4 is reset to 0; otherwise the same value is written back.
				if(DiyInfo.getmSceneIndex(GroupMainActivity.this)> JsonDataUtil.getIntance().jsonGetSenceCount(GroupMainActivity.this) - 1){
					DiyInfo.setmSceneIndex(GroupMainActivity.this, 0);
				}else{
					DiyInfo.setmSceneIndex(GroupMainActivity.this, DiyInfo.getmSceneIndex(GroupMainActivity.this));
				}
				// The returned scene array is not used by onPostExecute; showUI builds a new
				// adapter instead.
				return JsonDataUtil.getIntance().jsonGetSenceArray(DiyInfo.getmGroupIndex(GroupMainActivity.this));
			}
			protected void onPostExecute(JSONArray JsonSenceArray) {
				mRecycler_View.setVisibility(View.VISIBLE);
				mLoad_View.setVisibility(View.GONE);
				mBottom_View.setVisibility(View.VISIBLE);
				if(mAnimationDrawable.isRunning()){
					mAnimationDrawable.stop();
				}
				showUI();
			};
		}.execute();
	}
	/**
	 * 更新适配器
	 */
	public void refreshRecyclerView(){
		// Drops the old adapter before reloading; showUI then creates and attaches a fresh one.
		if(mAdapter != null){
			mAdapter = null;
		}
		getDatas();
	}
	/**
	 * 获取组数
	 */
	private void getGroupCounts(){
		if(mStringList != null && mStringList.size() > 0){
			mStringList.clear();
		}
		int groupSize = 0;
		if(DiyInfo.getmChapterJson() != null){
			groupSize = JsonDataUtil.getIntance().jsonGetGroupNum(DiyInfo.getmChapterJson());
		}
		// For example, 2 groups give [group label 1, group label 2, add-group label]. With no
		// chapter JSON, only the add-group label is added.
		for(int i=1;i<=groupSize;i++){
			mStringList.add(getResources().getString(R.string.jm_group_str)+i);
		}
		mStringList.add(getResources().getString(R.string.jm_add_group_str));
	}
	
	private void showUI() {
		// Group indexes are zero-based, so the title shows index + 1.
		mTitle_Text.setText("组"+(DiyInfo.getmGroupIndex(this)+1));
		mAdapter = new GroupAdapter(this,mRecycler_View);
		mRecycler_View.setAdapter(mAdapter);
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
	}
	
	@Override
	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick reports as too quick are ignored.
		if (!Util.isFastDoubleClick()) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.title_view:
				mPopupWindow = new GroupPopupWindow(this, mStringList, mScreenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The popup spans the screen width and is placed at x 0 and y mScrollY, just below
				// the header.
				mPopupWindow.showAtLocation((View) findViewById(R.id.title_head), Gravity.NO_GRAVITY, 0, mScrollY);
				break;
			case R.id.operate_view:
				intent.setClass(this, DiyChapterCreateActivity.class);
				startActivity(intent);
				Util.openActivity(this);
				break;
			//录制声音
			case R.id.addvoice_view:
				intent.setClass(this, VoiceRecordActivity.class);
				startActivity(intent);
				Util.openActivity(this);
				break;
			// 预览
			case R.id.preview_view:
				mChapterInfo = Util.prepareChapterInfo(this, 1, 1);
				CheckVersionThread mCheckVersionThread = new CheckVersionThread(this, mChapterInfo, 2);
				mCheckVersionThread.start();
				break;
			// 增加新场景
			case R.id.add_sence_view:
				// The dialog is given this activity as its click listener, so its buttons arrive
				// back here as the add_picture_btn, add_picttext_btn and add_text_btn cases.
				mMainDialog = new DiyGroupMainDialog(this, this);
				break;
			//增加图片
			case R.id.add_picture_btn:
				// These button cases depend on mMainDialog having been created by an earlier
				// add_sence_view tap.
				mMainDialog.closeDialog();
				intent.setClass(this, ImageCategoryActivity.class);
				DiyInfo.setmSwitchType(this,14);
				startActivity(intent);
				Util.openActivity(this);
				break;
			//增加图文
			case R.id.add_picttext_btn:
				mMainDialog.closeDialog();
				DiyInfo.setmSwitchType(this,7);
				// A picture-text scene is set to accept and hold at most 5 images.
				DiyInfo.setmImgCanAddNum(5);
				DiyInfo.setmImgMaxNum(5);
				intent.setClass(this, ImageCategoryActivity.class);
				startActivity(intent);
				Util.openActivity(this);
				break;
			//增加文字
			case R.id.add_text_btn:
				mMainDialog.closeDialog();
				// The thread hands its chosen template back through afterGetTemplate, since this
				// activity is passed as the filter.
				RandomGetTemplateThread mRandomGetTemplateThread = new RandomGetTemplateThread(this, this,null,null, 3, 0, 0);
				mRandomGetTemplateThread.start();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		default:
			break;
		}
		// After the back key is routed to the dialog, false is still returned for every key.
		return false;
	}
	
	private void backListener(){
		final NormalDialog dialog = new NormalDialog(this);
		// In mode 2 the dialog offers to discard the edit; in the other modes it offers to save a
		// draft.
		if(mWhichInto == 2){
			dialog.setMessage(R.string.jm_canceledit_str);
		}else{
			dialog.setMessage(R.string.jm_addtodraft_str);
		}
		dialog.setPositiveButton(mWhichInto == 2 ? R.string.jm_sure_str : R.string.jm_save_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				if(mWhichInto == 2){
					// Mode 2 confirm deletes the chapter file, dropping the edits.
					File file = new File(DiyInfo.getSoPath(GroupMainActivity.this));
					if(file.exists()){
						file.delete();
					}
				}else{
					try {
						// Saving stamps the chapter with the current time, writes it to the So
						// file and inserts it into ChapterDao, then deletes the S1 file.
						DiyInfo.getmChapterJson().put( "time",Util.getTimeNow(GroupMainActivity.this));
					} catch (JSONException e) {
						Log.i("ZYK", e.toString());
					}
					File file = new File(DiyInfo.getSoPath(GroupMainActivity.this));
					FileUtil.getIntance().writeFile(file, DiyInfo.getmChapterJson().toString());
					ChapterDao.getInstan(GroupMainActivity.this).insertChapter(DiyInfo.getmChapterJson(),0);
					File file2 = new File(DiyInfo.getS1Path(GroupMainActivity.this));
					if(file2.exists()){
						file2.delete();
					}
				}
				// Both confirm branches then clear the DiyInfo activity list and messages and
				// close this screen.
				DiyInfo.clearmActivityList();
				DiyInfo.clearAllMessage(GroupMainActivity.this);
				Util.closeActivity(GroupMainActivity.this);
			}
		});
		dialog.setNegativeButton(mWhichInto == 2 ? R.string.jm_continueedit_str : R.string.jm_cancel_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				// In mode 2 this button only closes the dialog, so editing continues.
				if(mWhichInto != 2){
					File file2 = new File(DiyInfo.getS1Path(GroupMainActivity.this));
					// If an S1 file exists, its JSON replaces the So file and the S1 file is
					// removed. Otherwise the chapter's whole directory is deleted.
					if(file2.exists()){
						String s1Json = FileUtil.getIntance().readFile(DiyInfo.getS1Path(GroupMainActivity.this));
						File file = new File(DiyInfo.getSoPath(GroupMainActivity.this));
						if(file.exists()){
							file.delete();
						}
						FileUtil.getIntance().writeFile(DiyInfo.getSoPath(GroupMainActivity.this), s1Json);
						file2.delete();
					}else{
						FileUtil.getIntance().deleteFile(DiyInfo.getmAllPath_Dir(GroupMainActivity.this));
					}
					DiyInfo.clearmActivityList();
					DiyInfo.clearAllMessage(GroupMainActivity.this);
					Util.closeActivity(GroupMainActivity.this);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		backListener();
	}
	@Override
	public void afterGetTemplate(TemplateInfo categoryInfo) {
		// Builds a scene from the template and appends it to the chapter, then opens the text
		// editor with fromtype 1 and the template.
		JSONObject jsonObject = JsonDataUtil.getIntance().jsonCreateSenceObject(categoryInfo);
		JsonDataUtil.getIntance().jsonAddSence(this, jsonObject);
		Intent intent = new Intent(this,TextEditOneActivity.class);
		intent.putExtra("fromtype", 1);
		intent.putExtra("template", categoryInfo);
		startActivity(intent);
		Util.openActivity(this);
	}	
}
