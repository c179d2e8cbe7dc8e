/*
 * Shows the per-child texts of the current template in an editable list and writes them back to
 * the template's .so files. A fresh open loads the list from SightDao and clears the "istextedit"
 * flag in DiyData, and clearing all texts sets that flag. Leaving with back (type 1) or continuing
 * through the bottom view (type 2) goes through updateText. That method writes only when the flag
 * is set, on a worker thread that reports back to mHandler. The handler then resets the flag and
 * either finishes or starts CheckLocalVersionThread.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.norrorix.mv.store.utils.display.CheckLocalVersionThread;
import com.norrorix.mv.store.utils.diy.textedit.TextEditHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class TextEditingActivity extends Activity implements View.OnClickListener
{
	private TextEditingAdapter mAdapter;

	/**
	 * The clear and update worker threads read this same list object, and the adapter wraps it;
	 * restoring state replaces it with the deserialized copy.
	 */
	private ArrayList<ChildSoInfo> mChildList = new ArrayList<>();

	private RelativeLayout mBack_View;
	private RecyclerView mRecycler_View;
	private TextView mClear_Text;
	private LinearLayout mBottom_View;

	private WaitDialog mWaitDialog;

	private Comic mComic;

	/**
	 * Message 1 comes from the clear thread. Message 2 comes from the update thread and carries
	 * the updateText type in arg1.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				if (mAdapter != null)
				{
					mAdapter.notifyDataSetChanged();
				}
				if (mWaitDialog != null)
				{
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				Util.toastMessage(TextEditingActivity.this, "清空成功");
				break;
			case 2:
				// The texts are now in the files, so the flag goes back to false and a later
				// updateText skips the write.
				DiyData.getIntance().insertBooleanData(TextEditingActivity.this, "istextedit", false);
				int type = msg.arg1;

				if (mWaitDialog != null)
				{
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				// Mirrors the unchanged branch of updateText: type 1 leaves the screen, any other
				// type continues with CheckLocalVersionThread in mode 2.
				if (type == 1)
				{
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else
				{
					new CheckLocalVersionThread(TextEditingActivity.this, mComic, 2).start();
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textediting);

		getIntentData();
		initUI();
		addEventListener();

		if (savedInstanceState == null)
		{
			// A fresh open starts as unchanged, until something sets the flag to true. The restored
			// list may hold edits, so recreation keeps the flag.
			DiyData.getIntance().insertBooleanData(this, "istextedit", false);
			mChildList = SightDao.getInstan(this).getChildLists();
			showUI();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// ArrayList is Serializable, but writing it out succeeds only if every ChildSoInfo element
		// is serializable too.
		outState.putSerializable("mChildList", mChildList);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate skips loading when state was saved, so this restored list is the only data the
		// adapter gets after recreation.
		mChildList = (ArrayList<ChildSoInfo>) savedInstanceState.getSerializable("mChildList");
		showUI();
	}

	private void getIntentData()
	{
		// The template supplies soCount for updateText and is passed on to
		// CheckLocalVersionThread.
		mComic = TemplateDao.getInstan(this).getTemplate();
	}

	private void initUI()
	{
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

		TextView title_Text = (TextView) findViewById(R.id.title_text);
		title_Text.setText(R.string.jm_textedit_str);

		mClear_Text = (TextView) findViewById(R.id.clear_text);

		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
	}

	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		mClear_Text.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
	}

	private void showUI()
	{
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
		// The adapter holds the list it is given, so later in-place edits to that list appear
		// after notifyDataSetChanged.
		mAdapter = new TextEditingAdapter(this, mChildList);
		mRecycler_View.setAdapter(mAdapter);
	}

	/**
	 * super is not called, so the activity closes only through updateText or the handler once any
	 * pending write is done.
	 */
	public void onBackPressed()
	{
		updateText(1);
	}

	public void onClick(View v)
	{
		if (Util.isFastDoubleClick())
		{
			return;
		}
		switch (v.getId())
		{
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.clear_text:
			CommonHelper.getIntance().hideSoftInputView(this);
			final NormalDialog dialog = new NormalDialog(this);
			dialog.setTitle(R.string.jm_prompt_tips_str);
			dialog.setMessage(R.string.jm_clear_message_str);
			dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					mWaitDialog = new WaitDialog(TextEditingActivity.this);
					mWaitDialog.setMessage(R.string.jm_clear_words_dialog_str);
					mWaitDialog.setCancelable(false);
					new Thread()
					{
						public void run()
						{
							// Sets the flag after clearing the database, so leaving later writes
							// the blank texts into the files.
							SightDao.getInstan(TextEditingActivity.this).clearChildText();
							DiyData.getIntance().insertBooleanData(TextEditingActivity.this, "istextedit", true);
							for (int i = 0; i < mChildList.size(); i++)
							{
								mChildList.get(i).childtext = "";
							}
							mHandler.sendEmptyMessage(1);
						}
					}.start();
				}
			});
			dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			break;
		case R.id.bottom_view:
			updateText(2);
			break;
		}
	}

	/**
	 * type 1 means back out of the screen, type 2 means go on to the next step.
	 */
	private void updateText(final int type)
	{
		boolean flag = DiyData.getIntance().getBoolean(this, "istextedit", false);
		if (!flag)
		{
			if (type == 1)
			{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else
			{
				new CheckLocalVersionThread(this, mComic, 2).start();
			}
			return;
		}
		mWaitDialog = new WaitDialog(TextEditingActivity.this);
		mWaitDialog.setMessage(R.string.jm_handle_words_dialog_str);
		mWaitDialog.setCancelable(false);
		new Thread()
		{

			public void run()
			{
				int count = 0;
				// Files are numbered from 1: soCount 3 visits s1.so, s2.so and s3.so. The value
				// each call returns is fed into the next call as count.
				for (int i = 1; i <= mComic.soCount; i++)
				{
					File file = new File("/mnt/sdcard/9man/mcomics/recorder/temp/s" + i + ".so");

					count = TextEditHelper.getIntance().updateChildText(TextEditingActivity.this, file, mChildList, count);
				}
				Message message = Message.obtain();
				message.what = 2;
				message.arg1 = type;
				mHandler.sendMessage(message);
				super.run();
			}
		}.start();
	}
}
