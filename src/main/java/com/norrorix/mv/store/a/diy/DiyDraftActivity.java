/*
 * Lists saved chapter drafts from ChapterDao in a vertical list and lets the user clear them all
 * after confirming. Loading runs on the main thread in onCreate and fills the list only when the
 * DAO returns rows. Clearing runs in a background task that deletes the draft rows and each
 * draft's file at mChapterPath, then empties the shared list. The adapter is then refreshed, and
 * because it holds that same list object, it then shows nothing.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.DiyDraftAdapter;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.db.ChapterDao;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DiyDraftActivity extends Activity implements OnClickListener {
	private RelativeLayout mBack_View, mOperate_View;
	private TextView mTitle_Text, mOperate_Text;
	// 中间
	private RecyclerView mRecycler_View;
	/**
	 * The list the adapter is given; clear() empties this same object so notifyDataSetChanged
	 * shows an empty list.
	 */
	private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();
	private DiyDraftAdapter mAdapter;
	private WaitDialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_normal_recyclerview_with_header);
		initUI();
		addEventListener();
		getDraftData();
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
	protected void onRestart() {
		super.onRestart();
	}

	private void getDraftData() {
		// The old list is emptied before the DAO result replaces it. A null or empty result skips
		// showUI, leaving the list without an adapter.
		if (mChapterList != null && mChapterList.size() > 0) {
			mChapterList.clear();
		}
		mChapterList = ChapterDao.getInstan(this).getAllChapter();
		if (mChapterList != null && mChapterList.size() > 0) {
			showUI();
		}
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_user_draftbox_str);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_clear_all_str);
		mOperate_View.setVisibility(View.VISIBLE);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}

	private void showUI() {
		// The existing adapter is notified but is then replaced by a new one anyway.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new DiyDraftAdapter(this, mRecycler_View, mChapterList);
		mRecycler_View.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		// Taps that Util.isFastDoubleClick treats as too quick are dropped, so the clear dialog
		// cannot open twice.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				clearAllChapter();
				break;
			default:
				break;
			}
		}
	}

	private void clearAllChapter() {
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setMessage(R.string.jm_is_clearall_draft_str);
		dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
				clear();
			}
		});
		dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
	}

	private void clear() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// The wait dialog is created only once and reused on later clears.
				if (mWaitDialog == null) {
					mWaitDialog = new WaitDialog(DiyDraftActivity.this);
					mWaitDialog.setMessage("正在删除...");
					mWaitDialog.setCancelable(false);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Database rows go first, then the file at each draft's mChapterPath, then the
				// list is emptied; all three steps run in the background.
				ChapterDao.getInstan(DiyDraftActivity.this).deleteAllDrafts();
				for (int i = 0; i < mChapterList.size(); i++) {
					FileUtil.getIntance().deleteFile(mChapterList.get(i).mChapterPath);
				}
				mChapterList.clear();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Util.closeDialog(mWaitDialog);
				// With no drafts at load time there is no adapter, so there is nothing to refresh.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}
