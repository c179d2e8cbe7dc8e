/*
 * A screen for building a chapter out of groups. A background task reads the group array from
 * JsonDataUtil and shows it in a three-column grid, under a header that holds the add-group image.
 * Bottom buttons open the music, sort and preview steps, and the top bar goes back or on to
 * upload. The chapter JSON held in DiyInfo is written into the saved-state bundle and read back on
 * recreation before the groups are reloaded. onResume shows the chosen background music, and a
 * static instance stays reachable from onCreate until onDestroy.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.DiyChapterCreateAdapter;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.display.CheckVersionThread;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyChapterCreateActivity extends Activity implements OnClickListener {
	/**
	 * Set in getIntentDate during onCreate and cleared in onDestroy, so it is null whenever no
	 * instance is alive.
	 */
	private static DiyChapterCreateActivity mIntance;
	private WaitDialog mWaitDialog;
	// 顶部
	private RelativeLayout mBack_View, mOperate_View;
	private TextView mTitle_Text, mOperate_Text;
	// 底部
	private LinearLayout mMusic_View, mSort_View, mPreview_View;
	// 中间
	private RecyclerView mRecycler_View;
	private LayoutInflater mInflater;
	private GridLayoutManager mManager;
	private ImageView mAddgroup_Img, mLight_View, mMusicDelete_Img;
	/**
	 * Groups shown in the grid; starts empty and is replaced as a whole by each load.
	 */
	private JSONArray mGroupList = new JSONArray();
	private RecyclerViewAdapter mAdapter;
	private View mHeader_View, mMusicLight_View, mMsiclight2_View;
	private LinearLayout mMusics_View;
	private TextView mMusicName_Text;

	private ChapterInfo mChapterInfo;

	/**
	 * Returns the live instance, or null after onDestroy has run.
	 */
	public static DiyChapterCreateActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_chapter_create);
		// Must run before initUI, which inflates the header with the mInflater set here.
		getIntentDate();
		initUI();
		addEventListener();
		// On a fresh start the groups load here; on recreation loading is left to
		// onRestoreInstanceState, which first puts back the chapter JSON.
		if (savedInstanceState == null)
			getDates();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are saved, but only chapterJson is read back in onRestoreInstanceState.
		outState.putString("chapterJson", DiyInfo.getmChapterJson().toString());
		outState.putInt("switchType", DiyInfo.getmSwitchType(this));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			// The chapter JSON is put back before getDates is called. If parsing fails, the
			// exception is only printed and no load starts, so the grid stays without an adapter.
			DiyInfo.setmChapterJson(new JSONObject(savedInstanceState.getString("chapterJson")));
			getDates();
		} catch (JSONException e) {
			System.out.println("GroupMainActivity.onCreate()  exception" + e.toString());
		}
	}

	/**
	 * 从背景音乐界面回来后 会走这个方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String musicName = JsonDataUtil.getIntance().jsonGetBackGroundMusicName(this);
		// A null or blank name means no music is chosen: the placeholder light shows and the music
		// row with its two highlight views hides. Otherwise the name is wrapped in 《》, so "Rain"
		// is shown as 《Rain》.
		if (musicName == null || musicName.trim().equals("")) {
			mLight_View.setVisibility(View.VISIBLE);
			mMusicLight_View.setVisibility(View.GONE);
			mMsiclight2_View.setVisibility(View.GONE);
			mMusics_View.setVisibility(View.GONE);
		} else {
			mLight_View.setVisibility(View.GONE);
			mMusicLight_View.setVisibility(View.VISIBLE);
			mMsiclight2_View.setVisibility(View.VISIBLE);
			mMusics_View.setVisibility(View.VISIBLE);
			mMusicName_Text.setText("《" + musicName + "》");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so getIntance does not hand out a destroyed activity.
		mIntance = null;
	}

	private void getIntentDate() {
		// Adds this activity to DiyInfo's list and publishes the static instance.
		DiyInfo.addmActivity(this);
		mIntance = this;
		mInflater = LayoutInflater.from(this);
	}

	private void getDates() {
		// Reads the group array off the main thread, then on the main thread swaps in the result,
		// closes the wait dialog and rebuilds the grid.
		new AsyncTask<Void, Void, JSONArray>() {
			@Override
			protected void onPreExecute() {
				mWaitDialog = new WaitDialog(DiyChapterCreateActivity.this);
				mWaitDialog.setMessage(R.string.jm_upload_groupmessage_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			protected JSONArray doInBackground(Void... params) {
				JSONArray grouplist = new JSONArray();
				grouplist = JsonDataUtil.getIntance().jsonGetGroupArray();
				return grouplist;
			}

			@Override
			protected void onPostExecute(JSONArray result) {
				mGroupList = null;
				mGroupList = result;
				Util.closeDialog(mWaitDialog);
				// showUI builds a new adapter on every call, so a reload after sorting replaces
				// the whole grid.
				showUI();
			}
		}.execute();
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_create_str);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_next_str);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		// LinearLayout view
		mMusic_View = (LinearLayout) findViewById(R.id.music_view);
		mSort_View = (LinearLayout) findViewById(R.id.sort_view);
		mPreview_View = (LinearLayout) findViewById(R.id.preview_view);
		// Header
		mHeader_View = mInflater.inflate(R.layout.layout_chapter_create_add, null);
		mAddgroup_Img = (ImageView) mHeader_View.findViewById(R.id.addgroup_img);
		// LinearLayout view
		mMusics_View = (LinearLayout) findViewById(R.id.musics_view);
		// View
		mMusicLight_View = findViewById(R.id.musiclight_view);
		mMsiclight2_View = findViewById(R.id.musiclight2_view);
		mLight_View = (ImageView) findViewById(R.id.light_view);
		mMusicName_Text = (TextView) findViewById(R.id.musicname_text);
		mMusicDelete_Img = (ImageView) findViewById(R.id.musicdelete_img);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mAddgroup_Img.setOnClickListener(this);
		mMusic_View.setOnClickListener(this);
		mSort_View.setOnClickListener(this);
		mPreview_View.setOnClickListener(this);
		mMusicDelete_Img.setOnClickListener(this);
	}

	private void showUI() {
		if (mAdapter != null) {
			mAdapter = null;
		}
		// The draft adapter wraps the current mGroupList and is itself wrapped in
		// RecyclerViewAdapter, which addHeaderView then gives the header to.
		mAdapter = new RecyclerViewAdapter(new DiyChapterCreateAdapter(this, mGroupList, mRecycler_View));
		// Three columns per row.
		mManager = new GridLayoutManager(this, 3);
		mRecycler_View.setAdapter(mAdapter);
		mRecycler_View.setLayoutManager(mManager);
		RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.operate_view:
			startActivitys(new Intent(this, DiyUploadActivity.class));
			break;
		case R.id.addgroup_img:
			// Switch type 2 is stored in DiyInfo before the image category picker opens;
			// onSaveInstanceState saves this value too.
			DiyInfo.setmSwitchType(this, 2);
			startActivitys(new Intent(this, ImageCategoryActivity.class));
			break;
		case R.id.music_view:
			startActivitys(new Intent(this, BackGroundMusicActivity.class));
			break;
		case R.id.sort_view:
			// Request code 1 matches onActivityResult, which reloads the groups only when the sort
			// screen returns RESULT_OK. The transition call is made by hand because startActivitys
			// cannot start for a result.
			startActivityForResult(new Intent(this, DiyGroupEditActivity.class), 1);
			Util.openActivity(this);
			break;
		case R.id.preview_view:
			// Builds the chapter with arguments 1 and 0, then hands it with 2 to a
			// CheckVersionThread that runs on its own thread.
			mChapterInfo = Util.prepareChapterInfo(this, 1, 0);
			new CheckVersionThread(this, mChapterInfo, 2).start();
			break;
		case R.id.musicdelete_img:
			isDeleteMusic();
			break;
		default:
			break;
		}
	}

	/**
	 * Each plain forward navigation starts the screen and then calls Util.openActivity.
	 */
	private void startActivitys(Intent itent) {
		startActivity(itent);
		Util.openActivity(this);
	}

	private void isDeleteMusic() {
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setMessage(R.string.jm_is_delete_music_str);
		dialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				mMusicLight_View.setVisibility(View.GONE);
				mMsiclight2_View.setVisibility(View.GONE);
				mMusics_View.setVisibility(View.GONE);
				mLight_View.setVisibility(View.VISIBLE);
				// Hides the music row, shows the placeholder, then clears the stored music with
				// three empty strings. The next onResume therefore reads a blank name and keeps
				// the same state.
				JsonDataUtil.getIntance().jsonUpdateMusic(DiyChapterCreateActivity.this, "", "", "");
			}
		});
		dialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			getDates();
		}
	}

	@Override
	public void onBackPressed() {
		// Both the top back button and the system back key close through Util.closeActivity
		// instead of the default finish.
		Util.closeActivity(this);
	}
}
