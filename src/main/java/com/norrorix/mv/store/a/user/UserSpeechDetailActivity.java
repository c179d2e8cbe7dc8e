/*
 * Shows one group speech with its author, time, text, images and comment count in a header, and
 * pages its comments into a RecyclerView from a POST endpoint. getData fetches 20 comments at a
 * time. The first load shows a full-screen loader, and later pages come when the list is scrolled
 * to the bottom. Comment writing follows the soft keyboard: a large shrink of the input view's
 * layout fills the editor for the chosen target, and any other change stores the draft and resets
 * the editor. mIsLoadFlags is shared by loading and sending and blocks a new request while one is
 * in flight. Back and delete results are reported to UserSpeechListActivity through its static
 * instance.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.SpeechDetailAdapter;
import com.norrorix.mv.store.adapter.user.UserCommentAdapter;
import com.norrorix.mv.store.bean.SpeechInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.user.LoginDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.user.UpdateGroupTalkThread;
import com.norrorix.mv.store.utils.thread.user.group.DeleteGroupSpeechThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSpeechDetailActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter,
		UserCommentAdapter.OpenWriteCommentFilter, View.OnLayoutChangeListener,NoValueFilter,OneIntOneStringFilter
{

	/**
	 * Set in getIntentData. The network callbacks, the handler and other screens reach this
	 * activity through it, and the callbacks check isFinishing on it before touching the UI.
	 */
	private static UserSpeechDetailActivity mIntance;
	/**
	 * The creation time is appended so each instance tags its OkHttpUtils requests with its own
	 * tag.
	 */
	private final String mTAG = UserSpeechDetailActivity.class.getSimpleName()
			+ System.currentTimeMillis();
	/**
	 * mWidth is the display width for header images (screen width less 20dp). mKeyHeight is the
	 * keyboard-detection threshold. mPosition is this speech's index in the list screen and is
	 * passed back on back or delete.
	 */
	private int mFooterHeight, mWidth, mKeyHeight,mPosition;

	private AnimationDrawable mAnimationDrawable, mFooterAnimationDrawable;

	private LayoutInflater mInflater;
	private View mFooter_View, mHeader_View, mComment_View;
	private ImageView mReload_Img, mUser_Img;
	private TextView mLoadMore_Text, mHeadl_Text, mName_Text, mTime_Text,mRepNum_Text,
			mContent_Text;
	private RelativeLayout mBack_View, mLoad_View, mLoadIng_View,
			mOperate_View;
	private TextView mTitle_Text, mOperata_Text;
	private RecyclerView mRecycler_View;
	private RecyclerViewAdapter mAdapter;
	private EditText mComment_Edit;
	private LinearLayout mUser_View, mImages_View,mRepNum_View;

	/**
	 * These fields describe the comment being written. mCommentId keys its draft in mComments, and
	 * mToUserId and mParentCommentId are sent with the insert request; cleanAllMessage resets them
	 * to -1, the speech author and 0.
	 */
	private int mParentCommentId, mCommentId, mToUserId;
	private int mGroupId;
	/**
	 * Holds unsent drafts per comment id. A draft is saved when the editor is cleared, restored
	 * when the same target is reopened, and removed after a successful send.
	 */
	private SparseArray<String> mComments = new SparseArray<String>();
	private SpeechInfo mSpeechInfo = new SpeechInfo();
	private ArrayList<SpeechInfo> mSpeechInfos = new ArrayList<SpeechInfo>();
	private String mCommentHint = "";
	/**
	 * Passed as the SparseArray.get default so that a missing draft can be told apart from a
	 * stored one.
	 */
	private final String mNoValueFound = "mNoValueFound";
	/**
	 * mIsLoaded stays false until a first page parses with a non-negative result, and it picks
	 * startrow and which spinner shows. mIsLoadFlags is true while a request is pending.
	 * mIsWriteComment is true while the editor is open and changes what the back key does.
	 */
	private boolean mIsLoaded = false, mIsLoadFlags = false, mIsWriteComment = false;
	
	/**
	 * Any message starts UpdateGroupTalkThread for the current speech; onCreate sends one only on
	 * a fresh start.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			new UpdateGroupTalkThread(mIntance, mSpeechInfo).start();
		}
	};

	public static UserSpeechDetailActivity getmIntance()
	{
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter_detail);
		getIntentData();
		initUI();
		addEventListener();
		// On a restore, the update thread is not started again.
		getData();
		if (savedInstanceState == null)
		{
			mHandler.sendEmptyMessage(1);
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
		Util.hideSoftInputView2(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Util.hideSoftInputView2(this);
	}

	/**
	 * Must run before initUI, because showHeadUI reads mSpeechInfo, mInflater and mIntance. The
	 * intent must carry a SpeechInfo under "mSpeechInfo", since mGroupId is read from it at once.
	 */
	private void getIntentData()
	{
	    mIntance = this;
		mWidth = Util.getScreenWidth(mIntance) - Util.dip2px(mIntance, 20);
		mPosition = getIntent().getIntExtra("mPosition", 0);
		mSpeechInfo = (SpeechInfo) getIntent().getSerializableExtra("mSpeechInfo");
		mGroupId = mSpeechInfo.mGroupId;
		mInflater = LayoutInflater.from(this);
		mFooterHeight = Util.dip2px(this, 60);
		// For example, a 1920px-high screen gives a 640px threshold for onLayoutChange.
		mKeyHeight = Util.getScreenHeight(this) / 3;
	}

	private void initUI()
	{
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperata_Text = (TextView) findViewById(R.id.operate_text);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);

		mTitle_Text.setText(R.string.jm_details_str);
		mOperata_Text.setText(R.string.jm_delete_str);

		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		// The header and footer are inflated with no parent and are attached to the RecyclerView
		// later, in showUI.
		mHeader_View = mInflater.inflate(R.layout.head_publish_msg_detail, null);
	    mHeadl_Text = (TextView) mHeader_View.findViewById(R.id.headl_text);
		mName_Text = (TextView) mHeader_View.findViewById(R.id.name_text);
		mTime_Text = (TextView) mHeader_View.findViewById(R.id.time_text);
		mContent_Text = (TextView) mHeader_View.findViewById(R.id.content_text);
		mUser_Img = (ImageView) mHeader_View.findViewById(R.id.user_img);
		mUser_View = (LinearLayout) mHeader_View.findViewById(R.id.user_view);
		mImages_View = (LinearLayout) mHeader_View.findViewById(R.id.images_view);
		mRepNum_Text =(TextView) mHeader_View.findViewById(R.id.repnum_text);
		mRepNum_View =(LinearLayout) mHeader_View.findViewById(R.id.repnum_view);
		mComment_View = (View) findViewById(R.id.input_view);
		mComment_Edit = (EditText) findViewById(R.id.comment_edit);
		    
        
		mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View
				.findViewById(R.id.load_img)).getDrawable();
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img))
				.getDrawable();
		showHeadUI();
	}

	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
		mReload_Img.setOnClickListener(this);
		mUser_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mComment_View.addOnLayoutChangeListener(this);

		// Compares the touch y, measured inside the edit field, with the field's top offset in its
		// parent. When y is smaller on ACTION_UP, the editor state is cleared. Returning false
		// lets the EditText still handle the touch.
		mComment_Edit.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int height = mComment_Edit.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						cleanAllMessage();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Non-empty text is kept as a draft under the current mCommentId before the field is cleared,
	 * so reopening the same target restores it. The target is then reset to a top-level comment to
	 * the speech author.
	 */
	private void cleanAllMessage()
	{
		String content = mComment_Edit.getText().toString();
		if (!Util.isEmptyString(content))
		{
			mComments.put(mCommentId, content);
		}
		mComment_Edit.setText("");
		mComment_Edit.setHint(R.string.jm_comment_str);
		mCommentId = -1;
		mToUserId = mSpeechInfo.mUserId;
		mParentCommentId = 0;
		mIsWriteComment = false;
	}

	/**
	 * Requests 20 comments per page. startrow is 0 on the first load or after a send reset, and
	 * otherwise the current list size: with 40 loaded, it asks from row 40. The flag is set before
	 * posting and cleared in onAfter, so a scroll or a reload tap while a request is pending does
	 * nothing.
	 */
	private void getData()
	{
		if (!mIsLoadFlags)
		{
			mIsLoadFlags = true;
			HashMap<String, String> map = Util.getMap(this);
			map.put("grouptalkid", String.valueOf(mSpeechInfo.mSpeechId));
			map.put("startrow", String.valueOf(mIsLoaded ? mSpeechInfos.size() : 0));
			map.put("querynum", String.valueOf(20));
			OkHttpUtils.post().tag(mTAG).params(map)
					.url("http://api.example:8080/jmtravel/json/querytalkcomments").build()
					.execute(new StringCallback()
					{
						@Override
						public void onBefore(Request request)
						{
							// The first load uses the full-screen loader, and later pages use the
							// footer spinner.
							if (!mIsLoaded)
							{
								mLoad_View.setVisibility(View.VISIBLE);
								mReload_Img.setVisibility(View.GONE);
								if (!mAnimationDrawable.isRunning())
								{
									mAnimationDrawable.start();
								}
							} else
							{
								mLoadMore_Text.setVisibility(View.GONE);
								mLoadIng_View.setVisibility(View.VISIBLE);
								if (!mFooterAnimationDrawable.isRunning())
								{
									mFooterAnimationDrawable.start();
								}
							}
						}

						@Override
						public void onError(Call call, Exception e)
						{
							if (mIntance != null && !mIntance.isFinishing())
							{
								Util.toastMessage(mIntance, e.toString());
							}
						}

						@Override
						public void onResponse(String response)
						{
							if (mIntance != null && !mIntance.isFinishing())
							{
								try
								{
									JSONObject jsonObject = new JSONObject(response);
									int code = jsonObject.getInt("code");
									// A code of 0 is the server's failure reply: its msg is
									// toasted and the list is left unchanged.
									if (code == 0)
									{
										Util.toastMessage(mIntance, jsonObject.getString("msg"));
									} else
									{
										JSONArray jsonArray = jsonObject.getJSONArray("data");
										// The parser appends to mSpeechInfos and returns a value
										// kept in mFooterLen, which is later used by
										// isShowFooterView. On the first load, a negative value
										// shows the reload button and returns before showUI, and
										// mIsLoaded stays false so the retry starts again at row
										// 0.
										mFooterLen = JsonDataUtil.getIntance()
												.jsonGroupTalkComents(mIntance, jsonArray,
														mSpeechInfos);
										if (!mIsLoaded)
										{
											if (mFooterLen < 0)
											{
												mReload_Img.setVisibility(View.VISIBLE);
												return;
											} else
											{
												mIsLoaded = true;
											}
										}
										showUI();
									}
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}

						// Clears the in-flight flag, hides both spinners and restores the
						// load-more text.
						@Override
						public void onAfter()
						{
							mIsLoadFlags = false;
							mLoad_View.setVisibility(View.GONE);
							mLoadMore_Text.setVisibility(View.VISIBLE);
							mLoadIng_View.setVisibility(View.GONE);
							if (mAnimationDrawable.isRunning())
							{
								mAnimationDrawable.stop();
							}
							if (mFooterAnimationDrawable.isRunning())
							{
								mFooterAnimationDrawable.stop();
							}
						}
					});
		}
	}

	/**
	 * Fills the header from mSpeechInfo. The comment-count row is hidden at zero, and the delete
	 * control shows only when the author is the logged-in user.
	 */
	private void showHeadUI()
	{
		ImageLoader.getInstance().displayImage(mSpeechInfo.mAvatarImgPath, mUser_Img);
		mName_Text.setText(mSpeechInfo.mUserName);
		mTime_Text.setText(DateUtil.chuliTime2(mSpeechInfo.mAddtime));
		mContent_Text.setText("  " + mSpeechInfo.mContent);
		if(mSpeechInfo.mCommentNum == 0)
		{
			mRepNum_View.setVisibility(View.GONE);
		}else
		{
			mRepNum_View.setVisibility(View.VISIBLE);
			mRepNum_Text.setText("评论（"+mSpeechInfo.mCommentNum+"）");
		}
		mHeadl_Text.setText(mSpeechInfo.mTitle);
		showImageUI();
		if (mSpeechInfo.mUserId == Util.getLoginUserId(mIntance))
		{
			mOperate_View.setVisibility(View.VISIBLE);
		} else
		{
			mOperate_View.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the image list, adding one view per image. Each view is sized only after its bitmap
	 * arrives, so it keeps the layout's own size until then.
	 */
	private void showImageUI()
	{
		if (mImages_View != null)
		{
			mImages_View.removeAllViews();
		}
		if (mSpeechInfo.mImages != null && mSpeechInfo.mImages.size() > 0)
		{
			for (int i = 0; i < mSpeechInfo.mImages.size(); i++)
			{
				View view = mInflater.inflate(R.layout.item_one_picture, null);
				final ImageView imageView = (ImageView) view.findViewById(R.id.cover_img);
				ImageLoader.getInstance().displayImage(mSpeechInfo.mImages.get(i).mImagePath,
						imageView, new ImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(String arg0, View arg1)
							{
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
							{
								
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap)
							{
								int height = bitmap.getHeight();
								int width = bitmap.getWidth();
								// Scales height to keep the aspect ratio at width mWidth. For
								// example, an 800x600 bitmap with mWidth 1000 gives 1000*600/800 =
								// 750. The multiplication is done before the integer division.
								int heights = mWidth * height / width;
								LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(mWidth, heights);
								imageView.setLayoutParams(mParams);
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1)
							{
							}
						});

				mImages_View.addView(view);
			}
		}
	}

	private int mFooterLen;

	/**
	 * The first call creates the adapter and layout manager and attaches the footer and header.
	 * Later calls only notify the adapter. Footer visibility is reset from mFooterLen on every
	 * call.
	 */
	private void showUI()
	{
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		} else
		{
			mAdapter = new RecyclerViewAdapter(new SpeechDetailAdapter(this, this, this,
					mRecycler_View, mSpeechInfo.mUserId, mSpeechInfos));
			mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
			mRecycler_View.setAdapter(mAdapter);
			RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
			RecyclerViewUtils.addHeaderView(mRecycler_View, mHeader_View);
		}
	}

	/**
	 * While writing, back only hides the keyboard; the resulting layout change then runs
	 * cleanAllMessage, which clears mIsWriteComment.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (mIsWriteComment)
			{
				Util.hideSoftInputView2(this);
			} else
			{
				onBackPressed();
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		// Clicks that come too fast after the previous one are dropped.
		if(!Util.isFastDoubleClick())
		{
			switch (v.getId())
			{
			case R.id.back_view:
				// Only this on-screen back button reports the updated comment count to the list
				// screen; the hardware back key goes straight to onBackPressed.
				if(UserSpeechListActivity.getmIntance()!=null)
				{
					UserSpeechListActivity.getmIntance().reFreshPosition(mPosition,mSpeechInfo.mCommentNum);
				}
				onBackPressed();
				break;
			case R.id.reload_img:
				getData();
				break;
			case R.id.operate_view:
				showDeleteDialog();
				break;
			case R.id.user_view:
				Intent intent = new Intent(mIntance, UserMineHomepagerActivity.class);
				intent.putExtra("userId", mSpeechInfo.mUserId);
				startActivity(intent);
				Util.openActivity(this);
				break;
			}
		}
	}
	
    /**
     * On confirmation, starts DeleteGroupSpeechThread with the group and speech ids; the negative
     * button only closes the dialog.
     */
    private void showDeleteDialog()
	 {
		 final NormalDialog dialog = new NormalDialog(this);
		 dialog.setMessage("确定删除该发言吗？");
		 dialog.setNegativeButton(R.string.jm_wrong_str,new View.OnClickListener() {
			 @Override
			public void onClick(View v)
			{
				dialog.closeDialog();
			}
		 });
		 dialog.setPositiveButton(R.string.jm_sure_str,new View.OnClickListener() {
			 @Override
			public void onClick(View v)
			{
				 new DeleteGroupSpeechThread(mIntance, mIntance, mSpeechInfo.mGroupId, mSpeechInfo.mSpeechId).start();
			}
		 });
	 }
	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Any Enter key event is consumed here and sends the comment instead of inserting a
		// newline.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		{
			sendCommentContent();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Asks for login first. A send is skipped while any load or send is pending. The text is
	 * posted as typed, together with the target fields set by openWriteComment or cleanAllMessage.
	 */
	private void sendCommentContent()
	{
		if (!Util.isAlreadyLogin(this))
		{
			new LoginDialog(this);
		} else if (!mIsLoadFlags)
		{
			HashMap<String, String> map = Util.getMap(this);
			map.put("grouptalkid", String.valueOf(mSpeechInfo.mSpeechId));
			map.put("touserid", String.valueOf(mToUserId));
			map.put("groupid", String.valueOf(mGroupId));
			map.put("parentcommentid", String.valueOf(mParentCommentId));
			map.put("content", mComment_Edit.getText().toString());
			OkHttpUtils.post().url("http://api.example:8080/jmtravel/json/inserttalkcomment")
					.params(map).tag(mTAG).build().execute(new StringCallback()
					{
						@Override
						public void onBefore(Request request)
						{
							mIsLoadFlags = true;
						}

						// Each send builds a new callback, so this flag starts false per request
						// and is set only when the server code is non-zero.
						private boolean mIsSent = false;

						@Override
						public void onError(Call call, Exception e)
						{
							if (mIntance != null && !mIntance.isFinishing())
							{
								Util.toastMessage(mIntance, e.toString());
							}
						}

						@Override
						public void onResponse(String response)
						{
							if (mIntance != null && !mIntance.isFinishing())
							{
								try
								{
									JSONObject jsonObject = new JSONObject(response);
									if (jsonObject.getInt("code") == 0)
									{
										Util.toastMessage(mIntance, jsonObject.getString("msg"));
									} else
									{
										mIsSent = true;
									}
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onAfter()
						{
							// After a successful send the draft for that comment id is dropped.
							// The list is cleared, shown empty, and reloaded from row 0, and the
							// count goes up by one.
							if (mIsSent)
							{
								mComments.delete(mCommentId);
								mComment_Edit.setText("");
							}
							Util.hideSoftInputView2(UserSpeechDetailActivity.this);
							mIsLoadFlags = false;
							if (mIsSent)
							{
								mIsLoaded = false;
								mSpeechInfos.clear();
								changeRepNum(1);
								showUI();
								getData();
							}
						}
					});
		}
	}

	@Override
	public void onBackPressed()
	{
		Util.closeActivity(this);
	}

	/**
	 * Called by the comment adapter with a reply target. It stores the target and schedules the
	 * keyboard; the editor itself is filled when onLayoutChange sees the keyboard open.
	 */
	@Override
	public void openWriteComment(int commentId, int toUserId, int parentCommentId,
			String commentHint)
	{
		this.mCommentId = commentId;
		this.mToUserId = toUserId;
		this.mParentCommentId = parentCommentId;
		this.mCommentHint = commentHint;
		openSoftInput(this);
	}
	
	@Override
	public void closeComment()
	{
		Util.hideSoftInputView2(this);
	}

	/**
	 * Restores the draft for mCommentId, or else empties the field. The hint is the plain comment
	 * prompt for a top-level comment to the author, and otherwise a reply prompt with
	 * mCommentHint.
	 */
	private void openWriteComment()
	{
		if (mComments.get(mCommentId, mNoValueFound).equals(mNoValueFound))
		{
			mComment_Edit.setText("");
		} else
		{
			mComment_Edit.setText(mComments.get(mCommentId, mNoValueFound));
		}
		if (mToUserId == mSpeechInfo.mUserId && mParentCommentId == 0)
		{
			mComment_Edit.setHint(R.string.jm_comment_str);
		} else
		{
			mComment_Edit.setHint("回复 " + mCommentHint + ":");
		}
		mComment_Edit.requestFocus();
		mIsWriteComment = true;
	}

	/**
	 * Toggles the soft keyboard after 300 ms on a Timer thread, which gives the tap time to settle
	 * before the keyboard is shown.
	 */
	public static void openSoftInput(final Activity acitivity)
	{
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) acitivity
						.getSystemService(acitivity.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 300);
	}

	@Override
	public void onScrolledToBottom()
	{
		// Footer visibility, set in showUI from the last page result, decides whether another page
		// is requested.
		if(mFooter_View.getVisibility() == View.VISIBLE)
		{
			getData();
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState)
	{
		if (mIsWriteComment)
		{
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom)
	{
		// a drop larger than a third of the screen means the soft keyboard opened
		if (oldBottom > 0 && bottom > 0)
		{
			if (oldBottom - bottom > mKeyHeight)
			{
				openWriteComment();
			} else
			{
				cleanAllMessage();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with these request codes are forwarded unchanged as an "action.weiboCallback"
		// local broadcast carrying the request code, result code and data.
		if ((requestCode == 1) || (requestCode == 32973)) {
			if (resultCode == RESULT_OK) {
				Intent mIntent = new Intent("action.weiboCallback");
				mIntent.putExtra("requestCode", requestCode);
				mIntent.putExtra("resultCode", resultCode);
				mIntent.putExtra("data", data);
				LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
			}
		}
		
	}

	/**
	 * Called when a comment is removed, so the count goes down by one.
	 */
	@Override
	public void noValueFilter()
	{
		changeRepNum(-1);
	}
	
	/**
	 * Adds res to the comment count and refreshes the header row, hiding it at zero. For example,
	 * 3 with res -1 gives a label showing 2.
	 */
	private void changeRepNum(int res)
	{
		mSpeechInfo.mCommentNum += res;
		if(mSpeechInfo.mCommentNum == 0)
		{
			mRepNum_View.setVisibility(View.GONE);
		}else
		{
			mRepNum_View.setVisibility(View.VISIBLE);
			mRepNum_Text.setText("评论（"+mSpeechInfo.mCommentNum+"）");
		}
	}

	/**
	 * Runs after the speech is deleted: the list screen drops the item at mPosition, and this
	 * screen closes. Both arguments are ignored.
	 */
	@Override
	public void oneIntOneString(int argument1, String argument2)
	{
		if(UserSpeechListActivity.getmIntance()!=null)
		{
			UserSpeechListActivity.getmIntance().deleteRefresh(mPosition);
		}
		onBackPressed();
	}
}
