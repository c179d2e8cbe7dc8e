/*
 * Lists the logged-in user's messages read from InfoDao and keeps that list and its scroll
 * position across recreation. A static reference, set in initUI and cleared in onDestroy, lets
 * other code reach the live screen and call notifyData. onResume also reloads when the shared
 * 'hasnewmsg' flag in DiyData is set, clearing the flag first. Scroll callbacks record the first
 * visible row and its top offset, and onRestoreInstanceState reapplies them after rebuilding the
 * adapter. Back checks the running tasks before finishing.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.NotificationAdapter;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.db.InfoDao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainMessageActivity extends Activity implements OnClickListener,OnScrollListener
{
	private RelativeLayout mBack_View;
	private ListView mListView;

	private int mLoginUid,mScrollPos,mScrollTop;
	private ArrayList<MessageInfo> mMessageList = new ArrayList<MessageInfo>();

	private NotificationAdapter mAdapter;
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null whenever no screen
	 * exists.
	 */
	public static MainMessageActivity mIntance;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainmessage);

		initUI();
		addEventListener();

		// On recreation the uid and the list come from the bundle in onRestoreInstanceState
		// instead of the database.
		if(savedInstanceState == null)
		{
			mLoginUid = Util.getLoginUserId(this);
			notifyData();
		}
	}

	public static MainMessageActivity getIntance()
	{
		return mIntance;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);

		// The flag is cleared before the reload so the same news does not trigger another reload
		// on the next resume.
		if(DiyData.getIntance().getBoolean(this,"hasnewmsg",false))
		{
			DiyData.getIntance().insertBooleanData(this,"hasnewmsg",false);
			notifyData();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Empties ImageLoader's in-memory cache when the screen goes away.
		ImageLoader.getInstance().clearMemoryCache();
		mIntance = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("mLoginUid",mLoginUid);
		// The whole message list is saved, so a restore needs no database read.
		outState.putSerializable("mMessageList",mMessageList);

		outState.putInt("mScrollPos",mScrollPos);
		outState.putInt("mScrollTop",mScrollTop);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mLoginUid = savedInstanceState.getInt("mLoginUid");
		mMessageList = (ArrayList<MessageInfo>) savedInstanceState.getSerializable("mMessageList");

		mScrollPos = savedInstanceState.getInt("mScrollPos");
		mScrollTop = savedInstanceState.getInt("mScrollTop");
		showUI();

		// Reapplies the first visible row and its pixel offset after the adapter has been rebuilt.
		mListView.setSelectionFromTop(mScrollPos,mScrollTop);
	}

	private void initUI()
	{
		mIntance = this;

		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		((TextView) this.findViewById(R.id.title_text)).setText(R.string.jm_my_msg_str);
		mListView = (ListView) this.findViewById(R.id.listView);
		mListView.setDividerHeight(0);
	}

	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		mListView.setOnScrollListener(this);
	}

	/**
	 * Replaces the list with a fresh query result and builds a new adapter over it; an empty
	 * result still gets an adapter after the toast.
	 */
	public void notifyData()
	{
		// The old list is emptied before it is replaced, so an adapter still holding it sees no
		// rows.
		mMessageList.clear();
		mMessageList = InfoDao.getInstan(this).getMainMsgList(this,mLoginUid);

		if(mMessageList.size() == 0)
		{
			Util.toastMessage(this,"暂无消息");
		}

		showUI();
	}

	private void showUI()
	{
		mAdapter = new NotificationAdapter(this,mMessageList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount)
	{

	}

	@Override
	public void onScrollStateChanged(AbsListView view,int scrollState)
	{
		// mScrollTop is taken on every scroll-state change from the first child's top, or 0 when
		// no child is attached, while mScrollPos updates only when scrolling stops. Example: idle
		// with row 5 first and 12 px of it hidden gives pos 5 and top -12.
		if(mMessageList.size() != 0)
		{
			View v = mListView.getChildAt(0);
			mScrollTop = (v == null) ? 0 : v.getTop();
		}

		switch(scrollState)
		{
			case OnScrollListener.SCROLL_STATE_IDLE:
				// 当不滚动时
				mScrollPos = mListView.getFirstVisiblePosition();
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		if(!Util.isFastDoubleClick())
		{
			switch(v.getId())
			{
				case R.id.back_view:
					this.finish();
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					break;
			}
		}
	}

	/**
	 * 获取当前app运行的Activity列表
	 */
	private List<RunningTaskInfo> GetCurrentActivity()
	{
		// getRunningTasks(100) supplies up to 100 tasks, and getRunningTasks(1) supplies the
		// foreground task, whose top activity decides the package that is compared.
		ActivityManager mAm = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

		//所有人已开启的任务
		List<RunningTaskInfo> taskList = mAm.getRunningTasks(100);

		//所有本应用已开启的任务
		List<RunningTaskInfo> taskInfos = new ArrayList<RunningTaskInfo>();

		//获取手机正在运动的最顶端任务
		ComponentName cn = (mAm.getRunningTasks(1).get(0)).topActivity;

		//或最顶端任务的包名
		String packageName = cn.getPackageName();

		// Keeps only tasks whose base and top activities are both in the foreground package, and
		// only when that package is this app's own; otherwise the list comes back empty.
		for(RunningTaskInfo rti : taskList)
		{
			if(packageName == null || !packageName.equals("com.norrorix.mv.store"))
			{
				continue;
			}
			if(rti.baseActivity.getPackageName().equals(packageName) &&
					rti.topActivity.getPackageName().equals(packageName))
			{
				RunningTaskInfo info = new RunningTaskInfo();
				info = rti;
				taskInfos.add(info);
			}
		}
		return taskInfos;
	}

	@Override
	public void onBackPressed()
	{
		List<ActivityManager.RunningTaskInfo> taskInfos = new ArrayList<ActivityManager.RunningTaskInfo>();
		taskInfos = GetCurrentActivity();
		// With exactly one task of this app, the top and base class names are compared; both of
		// those branches and the multi-task case end the activity the same way, with the
		// right-slide animation.
		if(taskInfos.size() == 1)
		{
			String topactivity = taskInfos.get(0).topActivity.getClassName();
			String baseactivity = taskInfos.get(0).baseActivity.getClassName();

			if(topactivity != null && baseactivity.equals(topactivity))
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);

			}
			else
			{
				//子类退出当前页，回到到父类
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		}
		else
		{
			//子类退出当前页，回到到父类
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	}
}
