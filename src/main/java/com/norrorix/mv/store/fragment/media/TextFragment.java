/*
 * Lists the editable text entries of the current template and lets the user clear them all.
 * getData compares the stored "templateid" with the template from TemplateDao. On a match it reads
 * the entries from SightDao. Otherwise it starts GetParentThread with a wait dialog, which reports
 * back through getTextEditSuccess or getTextEditFail. Clearing runs on a worker thread after
 * confirmation and posts message 1 to mHandler, which refreshes the list on the main thread.
 */
package com.norrorix.mv.store.fragment.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.TextEditingAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.db.diy.SightDao;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.mv.store.utils.diy.textedit.GetParentThread;

import java.util.ArrayList;

public class TextFragment extends Fragment implements View.OnClickListener, TextEditCustomFilter {

	public static TextFragment getIntance() {
		return mIntance;
	}

	/**
	 * Set in initUI and cleared in onDestroy.
	 */
	public static TextFragment mIntance;
	private RecyclerView mRecycler_View;
	private TextEditingAdapter mAdapter;
	public ArrayList<ChildSoInfo> mTextList = new ArrayList<ChildSoInfo>();
	public Comic mComic;
	/**
	 * -1 is also the default read from DiyData when no id is stored.
	 */
	private int mTemplateId = -1;
	private TextView mClear_Text;
	private LinearLayout mLayout;
	private ImageView mReload_Btn;
	private WaitDialog mWaitDialog;
	private View mView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}

	private void initUI() {
		mIntance = this;
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_textediting, null);
		((RelativeLayout) mView.findViewById(R.id.title_head)).setVisibility(View.GONE);
		((LinearLayout) mView.findViewById(R.id.bottom_view)).setVisibility(View.GONE);
		mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
		mClear_Text = (TextView) mView.findViewById(R.id.clear_text);
		mLayout = (LinearLayout) mView.findViewById(R.id.layout);
		mReload_Btn = (ImageView) mView.findViewById(R.id.reload_btn);
		addEventListener();
	}

	private void getData() {
		mLayout.setVisibility(View.GONE);
		mReload_Btn.setVisibility(View.GONE);
		mTextList.clear();
		mTemplateId = DiyData.getIntance().getIntegerData(getActivity(), "templateid", -1);
		mComic = TemplateDao.getInstan(getActivity()).getTemplate();
		// A matching id means SightDao already holds entries for this template; otherwise they are
		// produced by GetParentThread.
		if (mTemplateId != mComic.templateid) {
			// A tplclass of 0 only shows a toast; nothing loads and the reload button stays
			// hidden.
			if (mComic.tplclass == 0) {
				Util.toastMessage(getActivity(), "该模板不具有修改文字功能");
			} else {
				mWaitDialog = new WaitDialog(getActivity());
				mWaitDialog.setMessage(R.string.jm_get_words_dialog_str);
				mWaitDialog.setCancelable(false);
				// The wait dialog cannot be cancelled by the user; getTextEditFail dismisses it.
				new GetParentThread(getActivity(), this, "/mnt/sdcard/mvstore/mcomics/recorder/temp/", mWaitDialog).start();
			}
		} else {
			mTextList = SightDao.getInstan(getActivity()).getChildLists();
			showUI();
		}
	}

	private void showUI() {
		// Each call creates a new layout manager and adapter over the current mTextList.
		if (getActivity() != null && !getActivity().isFinishing()) {
			mLayout.setVisibility(View.VISIBLE);
			mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
			mAdapter = new TextEditingAdapter(getActivity(), mTextList);
			mRecycler_View.setAdapter(mAdapter);
		}
	}

	private void addEventListener() {
		mClear_Text.setOnClickListener(this);
		mReload_Btn.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view while the activity is missing or finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (mView == null) {
				initUI();
				if (savedInstanceState == null) {
					if (mTextList.size() == 0) {
						getData();
					}
				} else {
					// After recreation the entries come from SightDao rather than the bundle.
					mTextList = SightDao.getInstan(getActivity()).getChildLists();
					showUI();
				}
			} else {
				ViewGroup parent = (ViewGroup) mView.getParent();
				if (parent != null) {
					parent.removeView(mView);
				}
			}
			return mView;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Ignores rapid repeated taps and hides the keyboard before acting.
		if (!Util.isFastDoubleClick()) {
			CommonHelper.getIntance().hideSoftInputView(getActivity());
			switch (v.getId()) {
			case R.id.clear_text:
				clear();
				break;
			case R.id.reload_btn:
				getData();
				break;
			default:
				break;
			}
		}
	}

	private void clear() {
		final NormalDialog dialog = new NormalDialog(getActivity());
		dialog.setTitle(R.string.jm_prompt_tips_str);
		dialog.setMessage(R.string.jm_clear_message_str);
		dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mWaitDialog = new WaitDialog(getActivity());
				mWaitDialog.setMessage(R.string.jm_clear_words_dialog_str);
				mWaitDialog.setCancelable(false);
				// The database clear and the reset of the in-memory list run off the main thread;
				// the view refresh is posted through mHandler instead.
				new Thread() {
					public void run() {
						SightDao.getInstan(getActivity()).clearChildText();
						DiyData.getIntance().insertBooleanData(getActivity(), "istextedit", true);
						for (int i = 0; i < mTextList.size(); i++) {
							// Emptying each in-memory entry lets the adapter show blanks without
							// querying again.
							mTextList.get(i).childtext = "";
						}
						mHandler.sendEmptyMessage(1);
					};
				}.start();
			}
		});
		dialog.setNegativeButton(R.string.jm_canenter_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment; message
	 * 1 marks the end of clear.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				Util.toastMessage(getActivity(), "清空成功");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void getTextEditSuccess(Comic comic) {
		// Reloads the entries from SightDao and shows them.
		mTextList = SightDao.getInstan(getActivity()).getChildLists();
		showUI();
	}

	@Override
	public void getTextEditFail() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		// Showing the reload button lets the user run getData again.
		mReload_Btn.setVisibility(View.VISIBLE);
	}
}
