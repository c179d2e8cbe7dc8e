/*
 * Shows the members of one group as an alphabetically indexed contact list, with a search box, a
 * letter side bar and a drawer for quick picking. Loading runs in two chained requests: the first,
 * with mThreadType 0, fetches the current user's membership to learn whether they manage the
 * group. Handler message 1 then bumps mThreadType and fetches the member list into the shared
 * mUserInfos. Both list adapters read that same list and are refreshed by showUI. Handler message
 * 2 restarts the whole chain from step 0.
 */
package com.norrorix.mv.store.a.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.ContactsAdapter;
import com.norrorix.mv.store.adapter.user.ContactsSearchAdapter;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.a_z.CharacterParser;
import com.norrorix.mv.store.utils.a_z.PinyinComparator;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.view.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, drawer events, search text changes and two adapter callbacks, so the
 * activity is passed as the listener wherever one is needed.
 */
@SuppressLint("DefaultLocale")
public class UserContactsActivity extends Activity implements View.OnClickListener, DrawerLayout.DrawerListener,
        TextWatcher, OneIntFilter, OneIntOneStringFilter {

    /**
     * The class name plus a timestamp gives each instance its own tag for its HTTP requests.
     */
    private final String mTAG = UserContactsActivity.class.getSimpleName()
            + System.currentTimeMillis();

    /**
     * Holds the most recently created instance; it is assigned in getIntentData.
     */
    public static UserContactsActivity mInstance;

    public static UserContactsActivity getInstance() {
        return mInstance;
    }

    private TextView mTitle_Text;
    private RelativeLayout mBack_View, mAdd_View, mEnd_View;
    private LinearLayout mQuickly_View;

    private LinearLayoutManager mManager, mManager1;
    private DrawerLayout mDrawer_Layout;
    private ContactsSearchAdapter mAdapter2;
    private RecyclerViewAdapter mAdapter;

    private RecyclerView mRecycler_View, mRecycler_View2;

    private EditText mClearEditText;
    private SideBar mChoose_Bar;
    private TextView mChoose_Text;

    /**
     * Shared by both adapters, so clearing, removing or sorting it in place changes what both
     * lists show.
     */
    private ArrayList<UserInfo> mUserInfos = new ArrayList<>();
    /**
     * After step 0 this holds the first returned record, or a placeholder whose creator and
     * manager flags are 0.
     */
    private UserInfo mUserInfo = new UserInfo();
    private GroupInfo mGroupInfo = new GroupInfo();

    /**
     * 0 means the role query, and any other value means the member-list query; handler message 1
     * increments it and message 2 resets it.
     */
    private int mThreadType;
    /**
     * The value jsonQueryMembers returned for the latest member-list response.
     */
    private int mFooterLen;
    /**
     * Becomes true once a member-list response returns a positive count; until then, a zero count
     * skips sorting.
     */
    private boolean mIsLoaded = false;
    /**
     * Set while a member-list request is in flight so getData ignores repeat calls; onAfter clears
     * it.
     */
    private boolean mIsLoadFlags = false;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        getIntentData();
        initUI();
        addEventListener();
        // With saved state, loading is left to onRestoreInstanceState, which posts message 2.
        if (savedInstanceState == null) {
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A true flag stored under "UserContacts" forces one full reload, and writing false first
        // makes sure it is consumed only once.
        if (SharedPreferenceUtil.getIntance().getBooleanData(this, "UserContacts", false)) {
            SharedPreferenceUtil.getIntance().insertBooleanData(this, "UserContacts", false);
            mHandler.sendEmptyMessage(2);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the group is read back on restore; the member list is always fetched again.
        outState.putSerializable("mGroupInfo", mGroupInfo);
        outState.putSerializable("mUserInfos", "mUserInfos");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mGroupInfo = (GroupInfo) savedInstanceState.getSerializable("mGroupInfo");
        // Message 2 clears the list and starts again from the role query.
        mHandler.sendEmptyMessage(2);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void getIntentData() {
        mInstance = this;
        // The caller must pass the group as the "mGroupInfo" extra, because getData reads its
        // mGroupId.
        mGroupInfo = (GroupInfo) getIntent().getSerializableExtra("mGroupInfo");
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // Every load starts with the role query.
        mThreadType = 0;
    }

    private void initUI() {
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text.setText(R.string.jm_contacts_str);

        mAdd_View = (RelativeLayout) findViewById(R.id.add_view);
        mEnd_View = (RelativeLayout) findViewById(R.id.end_view);

        mQuickly_View = (LinearLayout) findViewById(R.id.quickly_view);

        mAdd_View.setVisibility(View.VISIBLE);

        mDrawer_Layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mRecycler_View2 = (RecyclerView) findViewById(R.id.recycler_view2);
        mClearEditText = (EditText) findViewById(R.id.search_edit);

        mChoose_Bar = (SideBar) findViewById(R.id.choose_bar);
        mChoose_Text = (TextView) findViewById(R.id.choose_text);
        // The side bar shows the touched letter in this text view.
        mChoose_Bar.setTextView(mChoose_Text);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mAdd_View.setOnClickListener(this);
        mQuickly_View.setOnClickListener(this);
        mRecycler_View2.setOnClickListener(this);

        mDrawer_Layout.setDrawerListener(this);
        mChoose_Bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the first character of the touched letter to a row in the search list; -1
                // (no adapter yet or no match) leaves the list where it is.
                int position = mAdapter2 == null ? -1 : mAdapter2.getPositionForSection(s
                        .charAt(0));
                if (position != -1 && mManager != null) {
                    mManager.scrollToPosition(position);
                }
            }
        });
        mClearEditText.addTextChangedListener(this);
    }

    private void getData() {
        // While a member-list request is in flight the call does nothing, so at most one such
        // request runs at a time.
        if (!mIsLoadFlags) {
            String url;
            HashMap<String, String> map = Util.getMap(this);
            // Step 0 sends the logged-in user's id to learn their role in the group.
            if (mThreadType == 0) {
                url = "http://api.example:8080/jmtravel/json/querygroupmemberbyuserid";
                map.put("userid", String.valueOf(Util.getLoginUserId(mInstance)));
            } else {
                // Asks for up to 1000 members from offset 0 in one page.
                url = "http://api.example:8080/jmtravel/json/querygroupcontactmembers";
                map.put("startow", String.valueOf(0));
                map.put("querynum", String.valueOf(1000));
                mIsLoadFlags = true;
            }
            // Both requests are scoped to the group that was passed in.
            map.put("groupid", String.valueOf(mGroupInfo.mGroupId));
            OkHttpUtils.post().url(url).tag(mTAG).params(map).build()
                    .execute(new StringCallback() {

                        @Override
                        public void onResponse(String jsonData) {
                            if (UserContactsActivity.this != null && !isFinishing()) {
                                try {
                                    JSONObject jsonObj = new JSONObject(jsonData);
                                    int type = jsonObj.getInt("code");
                                    // Code 0 with a message is shown as a toast only for the
                                    // member list; in step 0 every response goes on to read
                                    // "data".
                                    if (type == 0 && mThreadType != 0) {
                                        Util.toastMessage(UserContactsActivity.this,
                                                jsonObj.getString("msg"));
                                    } else {
                                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                                        if (mThreadType == 0) {
                                            JsonDataUtil.getIntance().jsonQueryMembers(mInstance,
                                                    jsonArray, mUserInfos);
                                            // An empty result is treated as a plain member, so the
                                            // add button will be hidden.
                                            if (mUserInfos.size() == 0) {
                                                mUserInfo.mIsCreate = 0;
                                                mUserInfo.mIsManager = 0;
                                            } else {
                                                mUserInfo = mUserInfos.get(0);
                                            }
                                            // Whatever the role outcome, message 1 moves on to
                                            // loading the member list.
                                            mHandler.sendEmptyMessage(1);
                                        } else {
                                            // Parses the members into mUserInfos, which message 1
                                            // cleared before this request.
                                            mFooterLen = JsonDataUtil.getIntance().jsonQueryMembers(UserContactsActivity.this,
                                                    jsonArray, mUserInfos);
                                            // Before the first non-empty load, a zero count
                                            // returns early and skips letter tagging and sorting.
                                            if (!mIsLoaded) {
                                                if (mFooterLen > 0) {
                                                    mIsLoaded = true;
                                                } else {
                                                    return;
                                                }
                                            }
                                            filledData();
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed role reply, such as one without "data", falls
                                    // back to non-manager so the member list still loads.
                                    if (mThreadType == 0) {
                                        mUserInfo.mIsCreate = 0;
                                        mUserInfo.mIsManager = 0;
                                        mHandler.sendEmptyMessage(1);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Util.toastMessage(UserContactsActivity.this,
                                    e.toString());
                            // 查身份失败时同样按非管理员处理，成员名单照样载入
                            if (mThreadType == 0) {
                                mUserInfo.mIsCreate = 0;
                                mUserInfo.mIsManager = 0;
                                mHandler.sendEmptyMessage(1);
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Only the member-list step ends by refreshing the UI, since step 0
                            // hands off through message 1.
                            if (mThreadType != 0) {
                                mIsLoadFlags = false;
                                showUI();
                            }
                        }
                    });
        }
    }

    private void filledData() {
        // Tags every member with an index letter and then sorts the whole list in place.
        if (mUserInfos != null && mUserInfos.size() > 0) {
            for (int i = 0; i < mUserInfos.size(); i++) {
                UserInfo userInfo = mUserInfos.get(i);
                String pinyin = characterParser
                        .getSelling(userInfo.mName);
                // The first character of the spelling, in upper case, picks the letter: a spelling
                // starting "zhang" gives "Z", and one starting with a digit gives "#".
                String sortString = pinyin
                        .substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    userInfo.mUpperCase = sortString
                            .toUpperCase();
                } else {
                    userInfo.mUpperCase = "#";
                }
            }
            // The order comes from PinyinComparator, so both lists show members in that order.
            Collections.sort(mUserInfos, pinyinComparator);
        }
    }

    private void showUI() {
        // Existing adapters are only notified; they already point at mUserInfos.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mAdapter2 != null) {
            mAdapter2.notifyDataSetChanged();
        } else {
            // On the first call, each list gets its own layout manager: mManager1 for the main
            // list and mManager for the search list.
            mManager = new LinearLayoutManager(this);
            mManager1 = new LinearLayoutManager(this);
            // The manager flag is read only here, when the adapters are first built; later reloads
            // only notify.
            mAdapter = new RecyclerViewAdapter(new ContactsAdapter(this, this, mRecycler_View, mUserInfos, mGroupInfo, (mUserInfo.mIsManager == 1)));
            mRecycler_View.setLayoutManager(mManager1);
            mRecycler_View.setAdapter(mAdapter);

            mAdapter2 = new ContactsSearchAdapter(this, this, mRecycler_View, mUserInfos);
            mRecycler_View2.setLayoutManager(mManager);
            mRecycler_View2.setAdapter(mAdapter2);
        }
    }

    private void filterData(String filterStr) {
        ArrayList<UserInfo> mNewUserInfo = new ArrayList<>();
        // Empty search text reuses mUserInfos itself, so the sort below reorders the shared list
        // in place.
        if (TextUtils.isEmpty(filterStr)) {
            mNewUserInfo = mUserInfos;
        } else {
            mNewUserInfo.clear();
            for (UserInfo userInfo : mUserInfos) {
                String name = userInfo.mName;
                // A member matches when the text appears anywhere in the name or starts the name's
                // spelling, so "li" matches a spelling "lihua"; both checks are case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name)
                        .startsWith(filterStr.toString())) {
                    mNewUserInfo.add(userInfo);
                }
            }
        }
        // Results are sorted the same way as the full list before the search adapter gets them.
        Collections.sort(mNewUserInfo, pinyinComparator);
        if (mAdapter2 != null) {
            mAdapter2.updateListView(mNewUserInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too quickly after the previous one are dropped, so a double tap cannot
        // open the add screen twice.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.add_view:
                    // Passes the same group on to the screen that adds contacts to it.
                    Intent activity = new Intent(this, UserAddGroupContactsActivity.class);
                    activity.putExtra("mGroupInfo", mGroupInfo);
                    startActivity(activity);
                    Util.openActivity(this);
                    break;
                case R.id.quickly_view:
                    selectShowEndView();
                    break;
            }
        }
    }

    /**
     * 显示、和关闭 快速选人
     */
    private void selectShowEndView() {
        // Toggles the quick-pick drawer based on whether its panel is visible right now.
        if (mEnd_View.getVisibility() == View.VISIBLE) {
            mDrawer_Layout.closeDrawer(mEnd_View);
        } else {
            mDrawer_Layout.openDrawer(mEnd_View);
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Closing the drawer also hides the soft keyboard.
        Util.hideSoftInputView(this);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters on each change, so the search list follows every keystroke.
        filterData(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Runs on the thread that created the activity, so it can touch views after network callbacks
     * post to it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.recycler_view2:
                    mChoose_Text.setVisibility(View.INVISIBLE);
                    break;
                // Shows the add button only to managers, then starts the member-list step on an
                // emptied list.
                case 1:
                    mAdd_View.setVisibility((mUserInfo.mIsManager == 1) ? View.VISIBLE : View.GONE);
                    mUserInfos.clear();
                    // Moves from step 0 to the member-list step; getData reads this value to pick
                    // the request.
                    ++mThreadType;
                    getData();
                    break;
                // Full reset: empty list, role step again, and the first-load rule back in force.
                case 2:
                    if (mUserInfos != null) {
                        mUserInfos.clear();
                    }
                    mThreadType = 0;
                    mIsLoaded = false;
                    getData();
                    break;
            }
        }
    };

    @Override
    public void oneIntFilter(int position) {
        mDrawer_Layout.closeDrawer(mEnd_View);
        // Closes the drawer, then scrolls the main list to the chosen row; indexes outside the
        // list are ignored.
        if (position < mUserInfos.size() && position >= 0) {
            mManager1.scrollToPosition(position);
        }
    }

    @Override
    public void oneIntOneString(int argument, String arg1) {
        // Removes the member at the given index and refreshes both lists; indexes outside the list
        // are ignored.
        if (argument < mUserInfos.size() && argument >= 0) {
            mUserInfos.remove(argument);
            showUI();
        }
    }
}
