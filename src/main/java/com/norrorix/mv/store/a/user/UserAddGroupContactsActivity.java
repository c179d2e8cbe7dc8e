/*
 * Collects a new contact's details for one group and posts them to the server as a group member.
 * The group arrives in the launching Intent as "mGroupInfo". A background lookup by group id then
 * calls back into oneGroupFilter, which decides whether the identity row is shown. Tapping the
 * operate button runs checkArgument, which sends the form as a tagged OkHttp post. On success, a
 * one-second delayed thread messages mHandler, which sets the "UserContacts" preference flag and
 * finishes the activity.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.GroupInfo;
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
 * Serves as its own click listener and as the OneGroupInfoFilter that receives the group found by
 * SearchGroupByNumberThread.
 */
public class UserAddGroupContactsActivity extends Activity implements View.OnClickListener,OneGroupInfoFilter {

    private int mScreenWidth;
    private RelativeLayout mBack_View, mOperate_View;
    private TextView mTitle_Text, mOperate_Text, mIdentity_Text;
    private EditText mName_Edit, mPhone_Edit, mQq_Edit, mWx_Edit,
            mEmail_Edit;
    private LinearLayout mIdentity_View;
    private View mIdentity_Line;
    private StringListPopupwindow mString_Pop;

    /**
     * Appending the current time makes the tag differ between instances, so onDestroy cancels only
     * this screen's requests.
     */
    private final String mTAG = UserAddGroupContactsActivity.class
            .getSimpleName() + System.currentTimeMillis();
    /**
     * The intent extra replaces this default in getIntentData, so the lookup below uses the id of
     * the group that was passed in.
     */
    private GroupInfo mGroupInfo = new GroupInfo();
    /**
     * Built on the thread that constructs the activity, so handleMessage runs there; the message's
     * what value (2) is never read, and any message sets the flag and closes the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SharedPreferenceUtil.getIntance().insertBooleanData(UserAddGroupContactsActivity.this, "UserContacts", true);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_contacts);
        // getIntentData must run before the group lookup, which reads mGroupInfo.mGroupId, and
        // initUI must run before oneGroupFilter touches the identity views.
        getIntentData();
        initUI();
        addEventListener();
        //根据群组id来查询群组信息
        new SearchGroupByNumberThread(this,this,mGroupInfo.mGroupId).start();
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
        // Cancels any unfinished insert post tagged with mTAG, so its callbacks are not delivered
        // to this destroyed screen.
        OkHttpUtils.getInstance().cancelTag(mTAG);
        // 关闭键盘
        Util.hideSoftInputView(this);
    }

    // 获取Intent传递的数据
    private void getIntentData() {
        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("mGroupInfo");
        mScreenWidth = Util.getScreenWidth(this);
    }

    // 初始化ui
    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);

        mOperate_Text = (TextView) findViewById(R.id.operate_text);

        mOperate_View.setVisibility(View.VISIBLE);
        mTitle_Text.setText(R.string.jm_add_other_people_str);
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

    // 添加监听事件
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mIdentity_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
    }

    // 显示界面
    private void showUI(){
        // Visibility follows mIsAlumnaGroup of the intent's group; for class groups the identity
        // text starts at entry 1 of R.array.identity.
        if (mGroupInfo.mIsAlumnaGroup == 0) {// 非班级群
            mIdentity_View.setVisibility(View.GONE);
        } else {
            mIdentity_View.setVisibility(View.VISIBLE);
            mIdentity_Text.setText(getResources().getStringArray(R.array.identity)[1]);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are ignored, and the keyboard is hidden before any action runs.
        if (!Util.isFastDoubleClick()) {
            // 关闭键盘
            Util.hideSoftInputView(UserAddGroupContactsActivity.this);
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.identity_view:
                    // A new popup is built only when none is showing, so a second tap on the row
                    // cannot stack popups; it spans the screen width and receives mIdentity_Text.
                    if (mString_Pop == null || !mString_Pop.isShowing()) {
                        mString_Pop = new StringListPopupwindow(
                                UserAddGroupContactsActivity.this,
                                getResources().getStringArray(R.array.identity),
                                mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT,
                                mIdentity_Text);
                        mString_Pop.showAtLocation(
                                (View) findViewById(R.id.head_view),
                                Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                    }
                    break;
                case R.id.operate_view:
                    checkArgument();
                    break;
            }
        }
    }

    // 检查参数是否合法
    private void checkArgument() {
        // Only name and phone are required; QQ, WeChat and email are sent as whatever text they
        // hold, empty strings included.
        if (Util.isEmptyString(mName_Edit.getText().toString())) {
            Util.toastMessage(UserAddGroupContactsActivity.this,
                    R.string.jm_set_user_name_str);
        } else if (Util.isEmptyString(mPhone_Edit.getText().toString())) {
            Util.toastMessage(UserAddGroupContactsActivity.this,
                    R.string.jm_set_phone_number_str);
        } else {
            HashMap<String, String> map = Util.getMap(UserAddGroupContactsActivity
                    .this);
            map.put("name", mName_Edit.getText().toString());
            map.put("mobile", mPhone_Edit.getText().toString());
            map.put("qqaccount", mQq_Edit.getText().toString());
            map.put("weixinaccount", mWx_Edit.getText().toString());
            map.put("email", mEmail_Edit.getText().toString());
            // The identity is sent as the index of the text shown in mIdentity_Text within
            // R.array.identity, so a class group left at its default sends the position
            // Util.getPosition gives for entry 1.
            map.put("identity", String.valueOf(Util.getPosition(
                    UserAddGroupContactsActivity.this,
                    getResources().getStringArray(R.array.identity),
                    mIdentity_Text.getText().toString())));
            map.put("groupid", String.valueOf(mGroupInfo.mGroupId));
            // userid, isactive and ismanager are always sent as 0 for a contact added from this
            // screen.
            map.put("userid", String.valueOf(0));
            map.put("isactive", String.valueOf(0));
            map.put("ismanager", String.valueOf(0));
            OkHttpUtils
                    .post()
                    .url("http://server.example:8080/jmtravel/json/insertgroupmember1")
                    .params(map)
                    .tag(mTAG)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onAfter() {

                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Util.toastMessage(
                                    UserAddGroupContactsActivity.this, e.toString());
                        }

                        @Override
                        public void onResponse(String response) {
                            // Drops the response if the activity is already finishing, so no toast
                            // or delayed finish follows a close.
                            if (UserAddGroupContactsActivity.this == null
                                    || UserAddGroupContactsActivity.this
                                    .isFinishing()) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // A code of 0 shows the server's msg and stops; any other code
                                // falls through to the success path.
                                if (code == 0) {
                                    Util.toastMessage(UserAddGroupContactsActivity.this, jsonObject.getString("msg"));
                                    return;
                                }
                            } catch (JSONException e) {
                                // A parse failure shows the exception text and then still
                                // continues to the success toast and delayed close below.
                                Util.toastMessage(
                                        UserAddGroupContactsActivity.this,
                                        e.toString());
                            }
                            Util.toastMessage(
                                    UserAddGroupContactsActivity.this,
                                    R.string.jm_add_success_write);
                            // The one-second sleep leaves the success toast on screen before
                            // mHandler finishes the activity.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        mHandler.sendEmptyMessage(2);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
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
        // Hides the divider line based on the looked-up group, then showUI sets the row's
        // visibility from mGroupInfo, so the final row state follows the intent's group.
        if (groupInfo.mIsAlumnaGroup == 0) {// 非班级群
            mIdentity_View.setVisibility(View.GONE);
            mIdentity_Line.setVisibility(View.GONE);
        }
        showUI();
    }
}
