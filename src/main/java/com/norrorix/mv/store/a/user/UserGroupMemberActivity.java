/*
 * Shows the members of one group and works out whether the signed-in user may manage it. Loading
 * runs in two steps: a request with mThreadType 0 fetches the user's own membership record, and
 * the handler's message 1 then switches mThreadType to 1 and fetches the member list, which showUI
 * renders with a member-count footer. The list, the user record, the load flags and the scroll
 * index are shared by the callbacks, the handler and the state-saving methods. A shared-preference
 * flag, "GroupMemberReFresh", set elsewhere, forces a full reload from step 0 when the screen
 * returns.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.GroupMemberAdapter;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGroupMemberActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter{
    /**
     * Set in getIntentData; the network callbacks check it for null or finishing before touching
     * views, and it is the context for the preference calls.
     */
    private static UserGroupMemberActivity mIntance;
    /**
     * The class name plus the creation time, so each instance tags its requests with its own
     * value.
     */
    private final String mTAG = UserGroupMemberActivity.class.getSimpleName() + System.currentTimeMillis();
    private LayoutInflater mInflater;
    // 成员列表
    private ArrayList<UserInfo> mUserList = new ArrayList<>();
    /**
     * The user's own membership record from step 0; its mIsManager and mIsCreate flags are passed
     * to the list adapter.
     */
    private UserInfo mUserInfo = new UserInfo();
    private GroupInfo mGroupInfo = new GroupInfo();
    // 数据加载类型
    private int mThreadType;
    // 记录界面数据加载完成状态
    private boolean mIsLoaded = false;
    /**
     * True while a member-list request is running, so getData ignores repeat calls; it is only set
     * for mThreadType other than 0 and is cleared in onAfter.
     */
    private boolean mIsLoadFlags = false;
    // 底部记载提示符状态
    private AnimationDrawable mAnimationDrawable;
    private RelativeLayout mLoad_View;
    /**
     * Return value of jsonQueryMembers for the member list; a negative value on the first load is
     * treated as a failure.
     */
    private int mFooterLen;
    // 群组ID
    private int mGroupId;
    // 适配器实例
    private RecyclerViewAdapter mAdapter;
    /**
     * Role constants for mIsManager, which holds MEMBER until message 1 is handled.
     */
    private final int MANAGER = 0;
    private final int MEMBER = 1;
    private int mIsManager = MEMBER;
    private LinearLayoutManager mManager;
    // UI对象初始化
    private RelativeLayout mBack_View;
    private RecyclerView mRecycler_View;
    private ImageView mLight_View;
    private TextView mBottom_Btn;
    private TextView mTitle_Text;
    private ImageView mReload_Img;
    private View mFooter_View;
    private TextView mNumber_Text;
    public static UserGroupMemberActivity getIntance() {
        return mIntance;
    }
    /**
     * First visible list position, recorded on scroll and restored through the saved state; -1
     * means no position to restore.
     */
    private int mCurrentIndex = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header_bottom);
        getIntentData();
        initUI();
        addEventListener();
        // On re-creation the data comes back through onRestoreInstanceState, so no request is sent
        // here.
        if( savedInstanceState == null) {
            getData();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 友盟统计
        // The flag is cleared before the reload so that it triggers only one reload.
        if(SharedPreferenceUtil.getIntance().getBooleanData(mIntance,"GroupMemberReFresh",false)){
            SharedPreferenceUtil.getIntance().insertBooleanData(mIntance,"GroupMemberReFresh",false);
            mHandler.sendEmptyMessage(3);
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded",mIsLoaded);
        outState.putSerializable("mUserInfo",mUserInfo);
        outState.putSerializable("mUserList",mUserList);
        // Clamps the index to the list size, e.g. index 12 with 10 members is saved as 10; -1 is
        // saved unchanged.
        outState.putInt("mCurrentIndex", mCurrentIndex > mUserList.size()?mUserList.size() : mCurrentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle saved) {
        super.onRestoreInstanceState(saved);
        // Runs before onResume, so a pending refresh flag is consumed here and onResume then sees
        // it as false.
        if(SharedPreferenceUtil.getIntance().getBooleanData(mIntance,"GroupMemberReFresh",false)){
            SharedPreferenceUtil.getIntance().insertBooleanData(mIntance,"GroupMemberReFresh",false);
            mHandler.sendEmptyMessage(3);
        }else {
            mIsLoaded = saved.getBoolean("mIsLoaded");
            mCurrentIndex = saved.getInt("mCurrentIndex");
            mUserInfo = (UserInfo) saved.getSerializable("mUserInfo");
            mUserList = (ArrayList<UserInfo>) saved.getSerializable("mUserList");
            // Message 2 redraws the restored list without a request; message 3 reloads from step 0
            // if the first load had not finished.
            mHandler.sendEmptyMessage(mIsLoaded ? 2 : 3);
        }
    }
    /**
     * 获得上级页面传递过来的值
     */
    private void getIntentData() {
        mIntance = UserGroupMemberActivity.this;
        mThreadType = 0; // 默认加载远程端数据
        mInflater = LayoutInflater.from(mIntance);
        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("mGroupInfo");
        // Defaults to 0 when the caller passes no "groupId".
        mGroupId = getIntent().getIntExtra("groupId",0);
    }

    /**
     * 对象初始化
     */
    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mBottom_Btn = (TextView) findViewById(R.id.bottom_btn);
        mLight_View = (ImageView) findViewById(R.id.light_view);
        mTitle_Text.setText(R.string.jm_group_member_str);
        mBottom_Btn.setText(R.string.jm_agree_manager_str);
        // The footer is inflated here but only attached in the first showUI call.
        mFooter_View = mInflater.inflate(R.layout.footer_group_member, null);
        mNumber_Text = (TextView) mFooter_View.findViewById(R.id.number_text);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        // The loading image's drawable is cast to AnimationDrawable, so the load_img layout must
        // provide an animation list.
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
    }

    /**
     * 事件监听器
     */
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        mBottom_Btn.setOnClickListener(this);
        // Scroll events come back to onScrollStateChanged and onScrolledToBottom.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    /**
     * 加载网络数据
     */
    private void getData() {
        if (!mIsLoadFlags) {
            HashMap<String, String> map = Util.getMap(UserGroupMemberActivity.this);
            map.put("groupid", String.valueOf(mGroupId));
            String url;
            // Step 0 sends the user id to get that user's own record; any other value requests the
            // member list.
            if (mThreadType == 0) {
                url = "http://api.example:8080/jmtravel/json/querygroupmemberbyuserid";
                map.put("userid", String.valueOf(Util.getLoginUserId(mIntance)));
            } else {
                url = "http://api.example:8080/jmtravel/json/querygroupmembers";
                // After the first load, the offset is the current list size, e.g. 25 members gives
                // startow 25; message 1 clears the list before this request, so a reload always
                // starts at 0.
                map.put("startow", String.valueOf(mIsLoaded ? mUserList.size() : 0));
                map.put("querynum", String.valueOf(1000));
                mIsLoadFlags = true;
            }
            OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    // The spinner is shown only for the member list, and only until the first load
                    // succeeds.
                    if (mThreadType != 0) {
                        if (!mIsLoaded) {
                            mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Img.setVisibility(View.GONE);
                            if (!mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.start();
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // The activity may have finished while the request was running.
                    if (mIntance == null || mIntance.isFinishing()) return;
                    Util.toastDialogMessage(mIntance, e.toString());
                    if (!mIsLoaded) {
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (mIntance == null || mIntance.isFinishing()) return;
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // A code of 0 is reported as an error only for the member list; in step 0
                        // it falls through, and if "data" is then absent the JSONException branch
                        // treats the user as an ordinary member.
                        if (code == 0 && mThreadType != 0) {// 加载失败
                            Util.toastMessage(mIntance, jsonObject.getString("msg"));
                        } else { // 加载成功
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (mThreadType == 0) {
                                // Step 0 parses into the shared list only to pick out the user's
                                // record; message 1 clears the list again.
                                mUserList.clear();
                                JsonDataUtil.getIntance().jsonQueryMembers(mIntance, jsonArray, mUserList);
                                // With no record, both flags are set to 0, so message 1 picks
                                // MEMBER.
                                if(mUserList.size()<=0){
                                    mUserInfo.mIsCreate = 0;
                                    mUserInfo.mIsManager = 0;
                                }else{
                                    mUserInfo = mUserList.get(0);
                                }
                                mHandler.sendEmptyMessage(1);
                            } else {
                                // Member rows are appended to the existing list.
                                mFooterLen = JsonDataUtil.getIntance().jsonQueryMembers(mIntance, jsonArray, mUserList);
                                if (!mIsLoaded) {
                                    // On a failed first load the reload image is shown and showUI
                                    // is skipped.
                                    if (mFooterLen < 0) {
                                        mReload_Img.setVisibility(View.VISIBLE);
                                        return;
                                    }else{
                                        mIsLoaded = true;
                                    }
                                }
                                showUI();
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure in step 0 still moves on to the member list, with the
                        // user treated as having no role.
                        if (mThreadType == 0) {
                            mUserInfo.mIsCreate = 0;
                            mUserInfo.mIsManager = 0;
                            mHandler.sendEmptyMessage(1);
                        }else{
                            Util.toastMessage(mIntance, e.toString());
                        }
                    }
                }

                @Override
                public void onAfter() {
                    // Resets the guard and hides the spinner only for member-list requests, the
                    // only kind that set them.
                    if (mThreadType != 0) {
                        mIsLoadFlags = false;
                        mLoad_View.setVisibility(View.GONE);
                        if (mAnimationDrawable.isRunning()) {
                            mAnimationDrawable.stop();
                        }
                    }
                }
            });
        }
    }
    /**
     * 处理页面显示和特效
     */
    Handler mHandler = new Handler() {
        // Message 1 runs step 1 of the load, message 2 only redraws, and message 3 restarts from
        // step 0.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The manager flag or the creator flag gives MANAGER, e.g. mIsManager 0 and
                    // mIsCreate 1 give MANAGER; otherwise MEMBER.
                    mIsManager = mUserInfo.mIsManager ==1 ? MANAGER :(mUserInfo.mIsCreate ==1?MANAGER:MEMBER);
                    mLight_View.setVisibility(View.GONE);
                    mBottom_Btn.setVisibility(View.GONE);
                    mUserList.clear();
                    // Goes from 0 to 1, so the next getData fetches the member list.
                    mThreadType++;
                    getData();
                    break;
                case 2:
                    showUI();
                    break;
                case 3:
                    mThreadType = 0;
                    getData();
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * The first call builds the adapter and footer; later calls only refresh the rows and the
     * member count.
     */
    private void showUI() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mNumber_Text.setText("共 " + mUserList.size() + " 位成员");
        } else {
            mManager = new LinearLayoutManager(this);
            // The adapter gets mUserList and the role flags from the user record; the list is then
            // changed in place and refreshed with notifyDataSetChanged.
            mAdapter = new RecyclerViewAdapter(new GroupMemberAdapter(this, mRecycler_View, mUserList, mUserInfo.mIsManager, mUserInfo.mIsCreate, mGroupInfo));
            mRecycler_View.setAdapter(mAdapter);
            // The position is given to the layout manager before it is attached, and it is applied
            // on the next layout.
            if (mCurrentIndex != -1) mManager.scrollToPosition(mCurrentIndex);
            mRecycler_View.setLayoutManager(mManager);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
            mNumber_Text.setText("共 " + mUserList.size() + " 位成员");
        }
    }


    @Override
    public void onClick(View v) {
        // A quick second tap is ignored.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_img:
                // Retries with the current mThreadType, so a failed member-list load retries only
                // that step.
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    @Override
    public void onScrolledToBottom() {

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager gridManager = (LinearLayoutManager) layoutManager;
            // Saves the first visible row whenever the scroll state changes, for
            // onSaveInstanceState.
            mCurrentIndex = gridManager.findFirstVisibleItemPosition();
        }
    }
}
