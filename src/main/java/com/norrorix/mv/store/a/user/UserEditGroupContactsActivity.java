/*
 * Lets the user edit one group member's contact details and submit them. onCreate reads the member
 * and group from the intent extras, builds the views, then starts SearchGroupByNumberThread with
 * this activity as its OneGroupInfoFilter, so oneGroupFilter fills the fields only once the group
 * lookup answers. The operate button validates name and phone and posts every field under mTAG.
 * onDestroy cancels that request through the same tag. After a success, mHandler sets the
 * "UserContacts" preference flag and closes the page one second later.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneGroupInfoFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.thread.user.group.SearchGroupByNumberThread;
import com.norrorix.mv.store.view.popup.StringListPopupwindow;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改联系人信息
 */
public class UserEditGroupContactsActivity extends Activity implements View.OnClickListener,OneGroupInfoFilter {

	/**
	 * The class name plus the creation time gives each instance its own tag, so cancelTag in
	 * onDestroy cancels only this screen's pending requests.
	 */
	private final String mTAG = UserEditGroupContactsActivity.class
			.getSimpleName() + System.currentTimeMillis();

	private EditText mEmail_Edit, mPhone_Edit, mName_Edit, mWx_Edit, mQq_Edit;
	private TextView mIdentity_Text,mTitle_Text,mOperate_Text;
	private LinearLayout mIdentity_View;
	private RelativeLayout mBack_View,mOperate_View;
	private StringListPopupwindow mString_Pop;

	private UserInfo mUserInfo = new UserInfo();
	private GroupInfo mGroupInfo = new GroupInfo();
	private int mScreenWidth;
	/**
	 * Any message finishes the screen: the value 2 sent from the success path is never read. The
	 * preference flag is written before finish so it is already set when the page closes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 通知主页面刷新数据
			SharedPreferenceUtil.getIntance().insertBooleanData(
					UserEditGroupContactsActivity.this, "UserContacts", true);
			finish();
		};
	};
	private View mIdentity_Line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_edit_contacts);
		getIntentData();
		initUI();
		addEventListener();
		// The fields stay empty until this lookup calls back into oneGroupFilter. mUserInfo must
		// already be set by getIntentData, or mGroupId cannot be read here.
		new SearchGroupByNumberThread(UserEditGroupContactsActivity.this, this, mUserInfo.mGroupId).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPause(this);
	}

    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(mTAG);
        Util.hideSoftInputView(this);
    };

	private void getIntentData() {
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("mGroupInfo");
		mScreenWidth = Util.getScreenWidth(UserEditGroupContactsActivity.this);
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		
		mOperate_View.setVisibility(View.VISIBLE);
		mTitle_Text.setText(R.string.jm_amend_personal_message_str);
		mOperate_Text.setText(R.string.jm_sure_str);
		
		mIdentity_Text = (TextView) findViewById(R.id.identity_text);

		mIdentity_View = (LinearLayout) findViewById(R.id.identity_view);

		mName_Edit = (EditText) findViewById(R.id.name_edit);
		mPhone_Edit = (EditText) findViewById(R.id.phone_edit);
		mWx_Edit = (EditText) findViewById(R.id.wx_edit);
		mQq_Edit = (EditText) findViewById(R.id.qq_edit);
		mEmail_Edit = (EditText) findViewById(R.id.email_edit);
		mIdentity_Line = findViewById(R.id.identity_line);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);

		mIdentity_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
	}
	
	private void showUI() {
		mName_Edit.setText(mUserInfo.mName);
		mPhone_Edit.setText(mUserInfo.mPhone);
		mWx_Edit.setText(mUserInfo.mWeChat);
		mQq_Edit.setText(mUserInfo.mQq);
		mEmail_Edit.setText(mUserInfo.mEmail);
		
		// This visibility comes from the GroupInfo passed in the intent, not from the group the
		// lookup returned. When this method runs from oneGroupFilter, it can show the row again
		// after the callback hid it. mUserInfo.mIdentity is used directly as an index into the
		// identity string array.
		if (mGroupInfo.mIsAlumnaGroup == 0) {
			mIdentity_View.setVisibility(View.GONE);
		}else {
			mIdentity_View.setVisibility(View.VISIBLE);
			mIdentity_Text.setText(getResources().getStringArray(R.array.identity)[mUserInfo.mIdentity]);
		}
	}

	@Override
	public void onClick(View v) {
		// Quick repeated taps are ignored. The keyboard is hidden before any action so that the
		// popup or the next screen is not covered by it.
		if (!Util.isFastDoubleClick()) {
			Util.hideSoftInputView(this);
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.identity_view:
				// A new popup is built only when none exists or the last one is closed, so
				// repeated taps do not stack popups. The popup is given mIdentity_Text, the same
				// view whose text later becomes the submitted identity.
				if (mString_Pop == null || !mString_Pop.isShowing()) {
					mString_Pop = new StringListPopupwindow(this,
							getResources().getStringArray(R.array.identity),
							mScreenWidth, LayoutParams.WRAP_CONTENT,
							mIdentity_Text);
					mString_Pop.showAtLocation(
							(View) findViewById(R.id.head_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				}
				break;
			case R.id.operate_view:
				checkArgument();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 检查参数是否合法，合法后，提交修改后的数据
	 */
	private void checkArgument() {
		// Only name and phone are required. WeChat, QQ and email are sent even when empty.
		if (Util.isEmptyString(mName_Edit.getText().toString())) {
			Util.toastMessage(this, R.string.jm_set_user_name_str);
		} else if (Util.isEmptyString(mPhone_Edit.getText().toString())) {
			Util.toastMessage(this, R.string.jm_set_phone_number_str);
		} else {
			HashMap<String, String> map = Util.getMap(this);
			map.put("name", mName_Edit.getText().toString());
			map.put("mobile", mPhone_Edit.getText().toString());
			map.put("qqaccount", mQq_Edit.getText().toString());
			map.put("weixinaccount", mWx_Edit.getText().toString());
			map.put("email", mEmail_Edit.getText().toString());

			// Identity is sent as the position that Util.getPosition finds for the label now shown
			// in mIdentity_Text within the identity array, not as mUserInfo.mIdentity.
			map.put("identity", String.valueOf(Util.getPosition(this,
					getResources().getStringArray(R.array.identity),
					mIdentity_Text.getText().toString())));
			map.put("groupid", String.valueOf(mUserInfo.mGroupId));
			map.put("userid", String.valueOf(mUserInfo.mUserId));
			map.put("isactive", String.valueOf(mUserInfo.mIsActive));
			map.put("groupmemberid", String.valueOf(mUserInfo.mMemberId));
			map.put("ismanager", String.valueOf(mUserInfo.mIsManager));
			map.put("iscreate", String.valueOf(mUserInfo.mIsCreate));
			OkHttpUtils
					.post()
					.url(mUserInfo.mUserId == 0 ? "http://api.example:8080/jmtravel/json/updategroupmember1"
							: "http://api.example:8080/jmtravel/json/updategroupmember").params(map)
					.tag(mTAG).build().execute(new StringCallback() {

						@Override
						public void onResponse(String response) {
							// The isFinishing check stops a late response from showing toasts or
							// starting the close timer on a page that is already closing.
							if (UserEditGroupContactsActivity.this != null
									&& !UserEditGroupContactsActivity.this
											.isFinishing()) {
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									int code = jsonObject.getInt("code");
									// A code of 0 means the server refused the change, and its
									// "msg" is shown. Any other code is treated as success.
									if (code == 0) {
										Util.toastMessage(
												UserEditGroupContactsActivity.this,
												jsonObject.getString("msg"));
									} else {
										Util.toastMessage(
												UserEditGroupContactsActivity.this,
												R.string.jm_replace_success_write);
										// Sleeping one second off the main thread keeps the
										// success toast visible briefly before mHandler closes the
										// page.
										new Thread(){
                                            public void run() {
                                                try {
                                                    sleep(1000);
                                                    mHandler.sendEmptyMessage(2);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
										}.start();
									}
								} catch (JSONException e) {
									Util.toastMessage(
											UserEditGroupContactsActivity.this,
											e.toString());
								}
							}
						}

						@Override
						public void onError(Call call, Exception e) {
							Util.toastMessage(
									UserEditGroupContactsActivity.this,
									e.toString());
						}

						@Override
						public void onAfter() {

						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}

	@Override
	public void oneGroupFilter(GroupInfo groupInfo) {
		// Hides both the identity row and its divider line when the fetched group has
		// mIsAlumnaGroup == 0. showUI then fills the fields and reapplies the row's visibility
		// from the intent's mGroupInfo.
		if (groupInfo.mIsAlumnaGroup == 0) {
			mIdentity_View.setVisibility(View.GONE);
			mIdentity_Line.setVisibility(View.GONE);
		}
		showUI();
	}
	
}
