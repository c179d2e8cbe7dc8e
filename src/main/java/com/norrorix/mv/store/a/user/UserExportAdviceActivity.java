/*
 * Shows the form for re-applying to export a chapter. It loads the list of advice reasons from the
 * server into a recycler list, takes a reason through the adapter's selectAdvice callback, and
 * reads the typed advice text. It then passes the text, reason, chapter and list position to
 * ApplyExportAgainThread. onCreate must read the intent before initUI, because initUI reads
 * mChaperInfo. The request callbacks touch views that initUI looks up. Every request is tagged
 * with mTAG so that onDestroy can cancel the ones still pending.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.UserExportAdviceAdapter;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.ScrollLinearLayoutManager;
import com.norrorix.mv.store.utils.thread.user.ApplyExportAgainThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserExportAdviceActivity extends Activity implements View.OnClickListener,View.OnTouchListener,UserExportAdviceAdapter.SelectCustomFilter{
	
	/**
	 * The time suffix gives each instance its own tag, unless two are created in the same
	 * millisecond, so cancelTag in onDestroy drops only this screen's requests.
	 */
	private final String			mTAG = UserExportAdviceActivity.class.getSimpleName() + System.currentTimeMillis();
	private RelativeLayout			mBack_View,mLoad_View;
	private TextView				mTitle_Text,mName_Text;
	private EditText				mContent_Edit;
	private ScrollView              mScroll_View;
	private Button					mSure_Btn;
	private RecyclerView			mRecycler_View;
	
	private ArrayList<String>mStringList = new ArrayList<>();
	/**
	 * Stays null until the adapter reports a choice through selectAdvice, and the sure button
	 * refuses to submit while it is null.
	 */
	private String mReason=null;
	
	private ChapterInfo mChaperInfo;
	/**
	 * mPosition defaults to 0 when the intent has no "mPosition" extra and is only handed on to
	 * ApplyExportAgainThread.
	 */
	private int                   	mPosition,mLoginUid;
	
	private AnimationDrawable        mAnimationDrawable;
	private ImageView mReload_Img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_export_advice);
		getIntentData();
		initUI();
		addEventListener();
		getDatas();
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
	protected void onDestroy() {
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
	/**
	 * 接收Intent过来的数据
	 */
	private void getIntentData() {
		mChaperInfo = (ChapterInfo) getIntent().getSerializableExtra("chapterInfo");
		mPosition = getIntent().getIntExtra("mPosition", 0);
		mLoginUid = Util.getLoginUserId(this);
	}
	/**
	 * 初始化UI
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_reexport_str);
		mSure_Btn = (Button) findViewById(R.id.sure_btn);
	     mScroll_View = (ScrollView) findViewById(R.id.scroll_view);
		mName_Text = (TextView) findViewById(R.id.name_text);
		String name = (mLoginUid == mChaperInfo.mUserId ? getString(R.string.jm_mine_str) : (mChaperInfo.mUserInfo.mName + getString(R.string.jm_de_str)))+getString(R.string.jm_album_str);
		mName_Text.setText(name +"—《"+mChaperInfo.mTitle+"》");
		mContent_Edit = (EditText) findViewById(R.id.content_edit);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mLoad_View =(RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		// Assumes the load_img drawable is an AnimationDrawable; the callbacks start and stop it
		// around each request.
		mAnimationDrawable = (AnimationDrawable) ((ImageView)findViewById(R.id.load_img)).getDrawable();
	}
	/**
	 * 添加事件监听
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mSure_Btn.setOnClickListener(this);
		mContent_Edit.setOnTouchListener(this);
		mReload_Img.setOnClickListener(this);
	}
	private void getDatas(){
		HashMap<String, String> map = new HashMap<>();
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");

		// Any earlier run of this request, including reloads from the reload button, shares the
		// same tag.
		OkHttpUtils
				.post()
				.url("http://api.example:8080/jmtravel/json/queryexportadvicereasons")
				.params(map)
				.tag(mTAG)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onBefore(Request request) {
						mScroll_View.setVisibility(View.GONE);
						mLoad_View.setVisibility(View.VISIBLE);
						mReload_Img.setVisibility(View.GONE);
						if (!mAnimationDrawable.isRunning()) {
							mAnimationDrawable.start();
						}
					}
					@Override
					public void onAfter() {
						mLoad_View.setVisibility(View.GONE);
						if (mAnimationDrawable.isRunning()) {
							mAnimationDrawable.stop();
						}
					}
					@Override
					public void onError(Call call, Exception e) {
						if(UserExportAdviceActivity.this==null
                                || UserExportAdviceActivity.this.isFinishing()){
                            return;
                        }
						// The reload button is the retry path; its click calls getDatas again.
						mReload_Img.setVisibility(View.VISIBLE);
						Util.toastMessage(UserExportAdviceActivity.this, e.toString());
					}

					@Override
					public void onResponse(String result) {
						if(UserExportAdviceActivity.this==null
                                || UserExportAdviceActivity.this.isFinishing()){
                            return;
                        }
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A "code" of 0 is treated as failure: the server's "msg" is shown and
							// the reload button appears.
							if (jsonObject.getInt("code")==0) {
								mReload_Img.setVisibility(View.VISIBLE);
								Util.toastMessage(UserExportAdviceActivity.this,jsonObject.getString("msg"));
								return;
							}
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// JsonDataUtil parses the array into mStringList, and a negative
							// return means the data could not be used, so the form stays hidden.
							int len = JsonDataUtil.getIntance().JsonExportAdviceData(UserExportAdviceActivity.this, jsonArray, mStringList);
							if(len<0){
								mReload_Img.setVisibility(View.VISIBLE);
								return;
							}
							mScroll_View.setVisibility(View.VISIBLE);
							showUI();
						} catch (JSONException e) {
							mReload_Img.setVisibility(View.VISIBLE);
							Util.toastMessage(UserExportAdviceActivity.this,e.toString());
						}
					}
				});
	}
	/**
	 * 显示UI
	 */
	private void showUI() {
		// The adapter receives this activity as its SelectCustomFilter, so a tap on a reason ends
		// up in selectAdvice.
		mRecycler_View.setAdapter(new UserExportAdviceAdapter(UserExportAdviceActivity.this,this,mStringList));
		mRecycler_View.setLayoutManager(new ScrollLinearLayoutManager(this,LinearLayoutManager.VERTICAL, false));
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.content_edit:
			// Lets the parent of the edit box intercept touches again. Returning false leaves the
			// event to the EditText's own handling.
			v.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		return false;
	}
	@Override
	public void selectAdvice(String reason) {
		mReason = reason;
	}
	@Override
	public void onClick(View v) {
		// Util.isFastDoubleClick drops rapid repeated taps, so a double tap cannot start two
		// export threads.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.reload_img:
				getDatas();
				break;
			case R.id.sure_btn:
				// Checks run in order: empty advice text first, then a missing reason. Each shows
				// its own dialog and stops before the keyboard is hidden or the thread starts.
				String str = mContent_Edit.getText().toString();
				if(Util.isEmptyString(str)){
					Util.toastDialogMessage(this, R.string.jm_check_advice_content_is_null_str);
					return;
				}
				if(mReason==null){
					Util.toastDialogMessage(this, R.string.jm_check_advice_reason_is_null_str);
					return;
				}
				Util.hideSoftInputView(this);
				//再次申请导出
				new ApplyExportAgainThread(this,str,mReason,mChaperInfo,mPosition).start();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}
