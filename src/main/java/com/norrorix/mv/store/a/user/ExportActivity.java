/*
 * Shows whether a chapter can be exported to an MP4 and lets the user pay coins to start that
 * export. onCreate reads the chapter id and the logged-in user, builds the views and listeners,
 * then asks the server for export status, export cost and current wealth. The reply fills the
 * shared mExportInfo and mUserInfo, which showUI turns into the avatar, the balance and the button
 * text. A tap on the bottom bar then acts on exportreadystatus: with status 0 and enough coins it
 * starts an ExportThread, whose exportSuccess callback deducts the cost locally and moves the
 * status to 1. Export state and scroll offset survive recreation through the saved-state bundle
 * instead of a new query.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.download.DownloadActivity;
import com.norrorix.mv.store.a.vip.VipRechargeActivity;
import com.norrorix.mv.store.bean.ExportInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.ExportThread;
import com.norrorix.mv.store.utils.customfilter.ExportCustomFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportActivity extends Activity implements OnClickListener,ExportCustomFilter {
	/**
	 * Requests are tagged with this value so onDestroy can cancel the pending status query; it is
	 * fixed once per class load, so every instance in the process shares it.
	 */
	public final static String TAG = ExportActivity.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * mScrollTop is the last vertical scroll offset seen while dragging, and it is saved across
	 * recreation.
	 */
	private int mChapterId,mLoginUid,mScrollTop;
	private TextView mTitle_Text,mWealth_Text,mDaily_Text;
	private Button mRecharge_Btn,mNext_ButtonF;

	private LinearLayout mBottom_View;
	private RelativeLayout mBack_View,mLoad_View;
	private ScrollView mScrollView;
	private ImageView mReload_btn,mUser_Image;

	/**
	 * Holds the export status and coin cost; its initial values stand until a server reply or a
	 * restored bundle replaces them.
	 */
	private ExportInfo mExportInfo = new ExportInfo();
	private UserInfo mUserInfo = new UserInfo();
	private AnimationDrawable mAnimationDrawable;
	private DisplayImageOptions mUserOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);

		getIntentData();
		initUI();
		addEventListener();
		// After recreation the saved export state comes back in onRestoreInstanceState, so the
		// server is asked only on a fresh start.
		if(savedInstanceState == null)
		{
			getData();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);

		// Rereads the user row on every resume so a wealth value saved to the database while
		// another screen was in front shows here; with a uid of 0 the lookup is skipped.
		if(mLoginUid != 0)
		{
			mUserInfo = UserDao.getInstan(this).getUserByUserId(mLoginUid);
			mWealth_Text.setText("我拥有" + mUserInfo.mWealth + "魔币");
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
		// Cancels requests carrying TAG so a late status reply does not reach the callbacks of a
		// finished screen.
		OkHttpUtils.getInstance().cancelTag(TAG);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only export state and scroll offset are saved; mUserInfo is read from the database again
		// in getIntentData when the activity is recreated.
		outState.putSerializable("mExportInfo", mExportInfo);
		outState.putInt("mScrollTop", mScrollTop);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mExportInfo = (ExportInfo) savedInstanceState.getSerializable("mExportInfo");
		showUI();

		// The scroll is applied after a 200 ms delay so the restored content has been laid out and
		// has height to scroll into; scrolling at once could be clamped to 0.
		mScrollView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mScrollView.scrollTo(0,savedInstanceState.getInt("mScrollTop"));
			}
		},200);
	}

	private void getIntentData()
	{
		mChapterId = this.getIntent().getIntExtra("chapterid",0);
		// The login uid and its stored user row come from local storage rather than the intent;
		// the chapter id defaults to 0 when the extra is missing.
		mLoginUid = Util.getLoginUserId(this);
		mUserInfo = UserDao.getInstan(this).getUserByUserId(mLoginUid);
		mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage,
				true,true,false,ImageScaleType.IN_SAMPLE_INT,0);
	}

	private void initUI()
	{
		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		mTitle_Text = (TextView) this.findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_exportvedio_str);

		mScrollView = (ScrollView) this.findViewById(R.id.scrollView);
		mUser_Image = (ImageView) this.findViewById(R.id.userImageView);
		mWealth_Text = (TextView) this.findViewById(R.id.wealthTextView);
		mRecharge_Btn = (Button) this.findViewById(R.id.rechargeBtn);
		mDaily_Text = (TextView) this.findViewById(R.id.dailyTextView);
		mBottom_View = (LinearLayout) this.findViewById(R.id.bottom_view);
		mNext_ButtonF = (Button) this.findViewById(R.id.next_buttonF);

		mLoad_View = (RelativeLayout) this.findViewById(R.id.load_view);
		mReload_btn = (ImageView) this.findViewById(R.id.reload_btn);
		ImageView imgLoad = (ImageView) this.findViewById(R.id.loadImage);
		// The loading image is a frame animation that the request callbacks start and stop.
		mAnimationDrawable = (AnimationDrawable) imgLoad.getDrawable();
	}

	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		mRecharge_Btn.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
		mDaily_Text.setOnClickListener(this);

		// Records the offset only on ACTION_MOVE, so a fling that keeps scrolling after the finger
		// lifts is not captured; returning false leaves normal scrolling to the ScrollView.
		mScrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch (View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_MOVE:
						mScrollTop = v.getScrollY();
						break;
				}
				return false;
			}
		});
		mReload_btn.setOnClickListener(this);
	}

	/**
	 * Queries export status for this uid and chapter. onBefore hides the content and shows the
	 * spinner, onAfter hides the spinner, onError shows the reload button, and onResponse shows
	 * the content only when the code is not 0.
	 */
	private void getData()
	{
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("loginuid",String.valueOf(mLoginUid));
		map.put("chapterid",String.valueOf(mChapterId));

		OkHttpUtils.get().url("http://server.example:8080/app_Server/JMApi/ChapterExportQueryAction_queryChapterExportStatus")
				.tag(TAG)
				.params(map)
				.build()
				.execute(new StringCallback()
				{
					@Override
					public void onBefore(Request request)
					{
						mScrollView.setVisibility(View.GONE);
						mBottom_View.setVisibility(View.GONE);
						mLoad_View.setVisibility(View.VISIBLE);
						mAnimationDrawable.start();
						mReload_btn.setVisibility(View.GONE);
					}

					@Override
					public void onAfter()
					{
						mLoad_View.setVisibility(View.GONE);
						mAnimationDrawable.stop();
					}

					@Override
					public void onError(Call call,Exception e)
					{
						if(ExportActivity.this == null || ExportActivity.this.isFinishing())
							return;

						mReload_btn.setVisibility(View.VISIBLE);
						Util.toastMessage(ExportActivity.this,R.string.jm_net_is_not_connect_str);
					}

					public void onResponse(String result)
					{
						try
						{
							if(ExportActivity.this == null || ExportActivity.this.isFinishing())
								return;

							JSONObject jsonObject = new JSONObject(result);

							// A code of 0 is treated as failure: its msg is toasted, and the
							// scroll and bottom views stay hidden from onBefore with no reload
							// button shown.
							if(jsonObject.getInt("code") == 0)
							{
								Util.toastMessage(ExportActivity.this,jsonObject.getString("msg"));
							}
							else
							{
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// An empty data array keeps the previous export values and wealth
								// but still reveals the content.
								if(jsonArray.length() > 0)
								{
									JSONObject resObject = jsonArray.getJSONObject(0);
									mExportInfo.exportreadystatus = resObject.getInt("exportreadystatus");
									mExportInfo.spendnum = resObject.getInt("spendnum");
									mUserInfo.mWealth = resObject.getInt("wealth");
									// The server's wealth overwrites the local balance and is
									// written back, so later reads through UserDao see the same
									// figure.
									UserDao.getInstan(ExportActivity.this).updateWealthByUserId(mUserInfo);
								}

								mScrollView.setVisibility(View.VISIBLE);
								mBottom_View.setVisibility(View.VISIBLE);
								showUI();
							}
						}
						catch(JSONException e)
						{
							// A malformed reply is only logged, so the content views stay hidden
							// as onBefore left them.
							e.printStackTrace();
						}
					}
				});
	}

	private void showUI()
	{
		// An empty avatar path, or one ending in '/' with no file name after it, falls back to a
		// bundled drawable addressed by its numeric resource id.
		if(mUserInfo.mAvatarImage.endsWith("/") || mUserInfo.mAvatarImage.length()<=0)
		{
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"),
					mUser_Image,mUserOptions);
		}
		else
		{
			ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage,mUser_Image,mUserOptions);
		}
		mWealth_Text.setText("我拥有" + mUserInfo.mWealth + "魔币");

		// Status 0 offers export, 1 says the server is processing, 2 offers download, and 3
		// reports a failed export with coins returned; any other value leaves the button text
		// unchanged.
		if(mExportInfo.exportreadystatus == 0)
		{
			mNext_ButtonF.setText("导出MP4文件");
		}
		else if(mExportInfo.exportreadystatus == 1)
		{
			mNext_ButtonF.setText("官方正在处理中");
		}
		else if(mExportInfo.exportreadystatus == 2)
		{
			mNext_ButtonF.setText("下载MP4文件");
		}
		else if(mExportInfo.exportreadystatus == 3)
		{
			mNext_ButtonF.setText("导出失败,魔币已退回,请重新制作导出");
		}
	}

	/**
	 * Low-balance prompt: confirming dismisses it and opens the recharge screen, while cancelling
	 * only dismisses it.
	 */
	private void showDialogInsufficientCoin()
	{
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setTitle(R.string.jm_prompt_tips_str);
		dialog.setMessage(R.string.jm_export_message_str);
		dialog.setPositiveButton(R.string.jm_sure_str,new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
				startActivity(new Intent(ExportActivity.this,VipRechargeActivity.class));
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		dialog.setNegativeButton(R.string.jm_cancel_str,new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Taps that Util.isFastDoubleClick flags are ignored for every button on this screen.
		if(!Util.isFastDoubleClick())
		{
			switch(v.getId())
			{
				case R.id.back_view:
					onBackPressed();
					break;
				case R.id.bottom_view:
					// Example: wealth 50 with spendnum 30 starts the export, while wealth 20 opens
					// the low-balance prompt; statuses 1 and 3 make the bar do nothing.
					if(mExportInfo.exportreadystatus == 0)
					{
						if(mUserInfo.mWealth >= mExportInfo.spendnum)
						{
							// The activity is passed both as the context and as the
							// ExportCustomFilter that receives exportSuccess.
							new ExportThread(this,this,mChapterId).start();
						}
						else
						{
							showDialogInsufficientCoin();
						}
					}
					else if(mExportInfo.exportreadystatus == 2)
					{
						startActivity(new Intent(this,DownloadActivity.class));
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
					break;
				case R.id.rechargeBtn:
					startActivity(new Intent(this,VipRechargeActivity.class));
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					break;
				case R.id.dailyTextView:
					startActivity(new Intent(this,DaliyTaskActivity.class));
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					break;
				case R.id.reload_btn:
					getData();
					break;
			}
		}
	}

	/**
	 * Updates state locally instead of querying again: with wealth 50 and cost 30 the stored
	 * balance becomes 20, the status becomes 1, and the button and balance label are refreshed to
	 * match.
	 */
	@Override
	public void exportSuccess()
	{
		mUserInfo.mWealth -= mExportInfo.spendnum;
		UserDao.getInstan(this).updateWealthByUserId(mUserInfo);
		mExportInfo.exportreadystatus = 1;
		mNext_ButtonF.setText("官方正在处理中");
		mWealth_Text.setText("我拥有" + mUserInfo.mWealth + "魔币");
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
}
