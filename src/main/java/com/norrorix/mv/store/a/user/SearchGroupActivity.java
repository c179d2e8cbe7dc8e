/*
 * Searches groups by group ID, group name or school name and lists the results in a paged
 * RecyclerView with a load-more footer. Pressing Enter starts a new search. Scrolling to the
 * bottom while the footer is visible fetches the next 20 rows. getDate sends each request, and its
 * callbacks share state through mIsLoadFlags, which blocks overlapping requests, and mIsLoaded,
 * which tells the first page apart from later pages. The query type and text are frozen in
 * mLaterType and mLaterText at the first page, so later pages repeat the same query. The result
 * list and flags survive recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.thread.user.ReverseConcernThread;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.norrorix.mv.store.view.popup.UserSearchPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：搜索更多群列表
 */
public class SearchGroupActivity extends Activity implements View.OnClickListener,
        RecyclerScrollListener.ScrollCustomFilter, ReverseConcernThread.ReverseConcernCustomFilter,
        UserSearchPopupWindow.PopupWindowFilter {

    /**
     * Appending the current time makes the tag unique to this instance, so onDestroy cancels only
     * this screen's requests.
     */
    private final String mTAG = SearchGroupActivity.class.getSimpleName() + System.currentTimeMillis();

    private LayoutInflater mInflater;

    private LinearLayoutManager mManager;
    private RecyclerView mRecycler_View;
    private RecyclerViewAdapter mAdapter;

    // 标题
    private RelativeLayout mCancel_View;

    // 标题头
    private LinearLayout mTitle_Head;
    private LinearLayout mSelectType_View;
    private TextView mSelect_Text;
    private EditText mSearch_Edit;

    /**
     * Shared with the inner adapter, which reads it directly. The JSON helper appends parsed
     * groups to it, and a new Enter search clears it.
     */
    private ArrayList<GroupInfo> mGroupInfos = new ArrayList<GroupInfo>();

    private Point mPointChapter = new Point(0, 0);

    // 底部加载
    private View mFooter_View;

    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;
    private AnimationDrawable mFooterAnimationDrawable;

    // 加载数据动画
    private RelativeLayout mLoad_View;
    private ImageView mLoad_Img;
    private ImageView mReload_Img;
    private AnimationDrawable mAnimationDrawable;

    /**
     * mIsLoaded becomes true only after a first page parses with a non-negative result. After
     * that, startrow is the list size and the footer spinner is used instead of the full-screen
     * loader.
     */
    private boolean mIsLoaded = false;
    /**
     * Set when a request is sent and cleared in onAfter. While it is true, getDate does nothing.
     */
    private boolean mIsLoadFlags = false;
    /**
     * Toggled by startAnim each time the popup opens and on controlAnimation.
     */
    private boolean mIsIn = false;
    /**
     * True only after a successful first page. onBefore and onError reset it, and
     * onRestoreInstanceState uses it to choose between restoring the list and requesting again.
     */
    private boolean mIsOk = false;

    private int mWidth;

    /**
     * Holds the value returned by jsonQueryGroups. A negative value on the first page is treated
     * as a failed load, and the value also decides whether the footer is shown.
     */
    private int mFooterLen;
    private int mFooterHeight;

    private UserSearchPopupWindow mPopupWindow;

    private final int ID_TYPE = 1;
    private final int NAME_TYEP = 2;
    private final int SCHOOL_TYPE = 3;
    /**
     * mNowType is the type picked in the popup. mLaterType and mLaterText are the type and text
     * captured when a first page is requested, so paging keeps the original query even if the user
     * changes either one.
     */
    private int mNowType = ID_TYPE;
    private int mLaterType;
    private String mLaterText = "";

    /**
     * getIntentDate must run before initUI because initUI inflates the footer with mInflater. No
     * request is sent here; a search starts on Enter, or on restore when no successful page was
     * saved.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_group_more);

        getIntentDate();
        initUI();
        addEventListener();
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
        // Cancels any request still tagged for this instance. The callbacks also return early once
        // the activity is finishing.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mGroupInfos", mGroupInfos);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putBoolean("isOk", mIsOk);
        outState.putBoolean("isLoadFlags", mIsLoadFlags);

        outState.putInt("footerLen", mFooterLen);
        outState.putInt("nowType", mNowType);
        outState.putInt("laterType", mLaterType);
        outState.putString("laterText", mLaterText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsOk = savedInstanceState.getBoolean("isOk");
        // Only a state saved after a successful first page is restored and redrawn. Otherwise
        // getDate runs with mIsLoaded false and requests row 0 using whatever text the search
        // field currently holds.
        if (mIsOk) {
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            mIsLoadFlags = savedInstanceState.getBoolean("isLoadFlags");

            mGroupInfos = (ArrayList<GroupInfo>) savedInstanceState.getSerializable("mGroupInfos");
            mFooterLen = savedInstanceState.getInt("footerLen");
            mNowType = savedInstanceState.getInt("nowType");
            mLaterType = savedInstanceState.getInt("laterType");
            mLaterText = savedInstanceState.getString("laterText", "");
            showUI();
        } else {
            getDate();
        }
    }

    /**
     * 获取Intent传递数据
     */
    private void getIntentDate() {
        // Does not read the Intent. It prepares the inflater, the screen width (used for the
        // popup) and the footer height.
        mInflater = LayoutInflater.from(this);
        mWidth = Util.getScreenWidth(this);

        // 获取底部加载布局的高度
        mFooterHeight = Util.dip2px(this, 60);

        mPointChapter.set(Util.dip2px(this, 70), Util.dip2px(this, 70));
    }

    /**
     * 初始化UI部分
     */
    private void initUI() {
        mCancel_View = (RelativeLayout) findViewById(R.id.cancel_view);
        mTitle_Head = (LinearLayout) findViewById(R.id.title_head);
        mSelectType_View = (LinearLayout) findViewById(R.id.selecttype_view);
        mSelect_Text = (TextView) findViewById(R.id.select_text);
        mSearch_Edit = (EditText) findViewById(R.id.search_edit);
        mSelect_Text.setText(R.string.jm_group_id_s_str);

        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mRecycler_View.setBackgroundColor(Color.WHITE);

        // 底部加载
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView footerImageView = (ImageView) mFooter_View.findViewById(R.id.load_img);
        // Casts the image's drawable to AnimationDrawable. onBefore and onAfter start and stop it
        // around load-more requests.
        mFooterAnimationDrawable = (AnimationDrawable) footerImageView.getDrawable();

        // 加载图
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mLoad_Img = (ImageView) mLoad_View.findViewById(R.id.load_img);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        mAnimationDrawable = (AnimationDrawable) mLoad_Img.getDrawable();
    }

    /**
     * 初始化UI监听事件
     */
    private void addEventListener() {
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        mCancel_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
        mSelectType_View.setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Acts only on the key-up of Enter, so one press starts one search. The key-down still
        // goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            // 键盘回车键
            if (mSearch_Edit.getText().toString().trim().equals("")) {
                Util.toastMessage(this, "请输入内容！");
            } else {
                // 搜索
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // Resetting mIsLoaded makes getDate request row 0 and re-capture the type and
                // text. The list is cleared and the adapter refreshed first, so old results
                // disappear before the new ones arrive.
                mIsLoaded = false;
                mLaterType = mNowType;
                mGroupInfos.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                getDate();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * 请求数据
     */
    private void getDate() {
        // Ignores the call while a request is in flight, for example on repeated scroll-to-bottom
        // events.
        if (!mIsLoadFlags) {
            mIsLoadFlags = true;
            HashMap<String, String> map = Util.getMap(this);
            // The first page starts at row 0; later pages start at the current count. For example,
            // after 20 results the next request sends startrow=20 and querynum=20.
            map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mGroupInfos.size()));
            map.put("querynum", String.valueOf(20));

            if (!mIsLoaded) {
                mLaterType = mNowType;
                mLaterText = mSearch_Edit.getText().toString().trim();
            }
            String url;
            // The ID type goes to the group-ID lookup with a groupid parameter. Name and school
            // searches both go to the keyword search, with the text sent as keyword.
            if (mLaterType == ID_TYPE) {
                url = "http://api.example:8080/jmtravel/json/querygroupbygroupid";
                map.put("groupid", mLaterText);
            } else {
                url = "http://api.example:8080/jmtravel/json/searchgroups";
                map.put("keyword", mLaterText);
            }

            OkHttpUtils
                    .post()
                    .url(url)
                    .params(map)
                    .tag(mTAG)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            // For the first page, shows the full-screen loader and hides the
                            // reload button. For later pages, swaps the footer text for its
                            // spinner.
                            mIsOk = false;
                            if (!mIsLoaded) {
                                mLoad_View.setVisibility(View.VISIBLE);
                                mReload_Img.setVisibility(View.GONE);
                                if (!mAnimationDrawable.isRunning()) {
                                    mAnimationDrawable.start();
                                }
                            } else {
                                mLoadMore_Text.setVisibility(View.GONE);
                                mLoadIng_View.setVisibility(View.VISIBLE);
                                if (!mFooterAnimationDrawable.isRunning()) {
                                    mFooterAnimationDrawable.start();
                                }
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (SearchGroupActivity.this == null || SearchGroupActivity.this.isFinishing()) {
                                return;
                            }
                            try {
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                                // The helper appends the parsed groups to mGroupInfos and returns
                                // the value used for the footer.
                                mFooterLen = JsonDataUtil.getIntance().jsonQueryGroups(SearchGroupActivity.this, jsonArray,
                                        mGroupInfos);

                                if (!mIsLoaded) {
                                    // A negative result on the first page shows the reload button
                                    // and skips showUI. mIsLoaded stays false, so a reload tap
                                    // requests row 0 again.
                                    if (mFooterLen < 0) {
                                        mReload_Img.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    mIsLoaded = true;
                                    mIsOk = true;
                                }

                                // Reached after a successful first page and after every later
                                // page, including one that added no rows.
                                showUI();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a parse error, the reload button appears only for the first
                                // page. The error text is shown as a toast in both cases.
                                if (!mIsLoaded) {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                                Util.toastMessage(SearchGroupActivity.this, e.toString());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            mIsOk = false;

                            if (SearchGroupActivity.this == null || SearchGroupActivity.this.isFinishing()) {
                                return;
                            }

                            // Only a failed first page offers reload. A failed later page keeps
                            // the existing list, and scrolling again can retry it.
                            if (!mIsLoaded) {
                                mReload_Img.setVisibility(View.VISIBLE);
                                if (mAnimationDrawable.isRunning()) {
                                // 停止
                                    mAnimationDrawable.stop();
                                }
                            }

                            Util.toastMessage(SearchGroupActivity.this, e.toString());
                        }

                        // 请求完成时执行
                        @Override
                        public void onAfter() {
                            // Clearing the in-flight flag here is what lets the next getDate
                            // proceed. Both loaders are hidden and the footer text comes back
                            // whatever the outcome.
                            mIsLoadFlags = false;
                            mLoad_View.setVisibility(View.GONE);
                            mLoadMore_Text.setVisibility(View.VISIBLE);
                            mLoadIng_View.setVisibility(View.GONE);
                            if (mAnimationDrawable.isRunning()) {
                            // 停止
                                mAnimationDrawable.stop();
                            }
                            if (mFooterAnimationDrawable.isRunning()) {
                                mFooterAnimationDrawable.stop();
                            }
                        }
                    });
        }
    }

    /**
     * 加载UI
     */
    private void showUI() {
        // Footer visibility comes from mFooterLen and the footer height. Because
        // onScrolledToBottom loads only while the footer is visible, this decides whether paging
        // continues.
        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);

        // The first call creates the layout manager, wraps SearchGroupAdapter in
        // RecyclerViewAdapter and adds the footer once. Later calls only refresh.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mManager = new LinearLayoutManager(this);
            mRecycler_View.setLayoutManager(mManager);

            mAdapter = new RecyclerViewAdapter(new SearchGroupAdapter(this));
            mRecycler_View.setAdapter(mAdapter);
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that Util.isFastDoubleClick flags are dropped.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.cancel_view:
                onBackPressed();
                break;
            case R.id.reload_img:
                getDate();
                break;
            // Toggles the type popup. Each opening builds a new popup with this activity as its
            // listener, so the id_view, name_view and school_view clicks below arrive in this
            // method.
            case R.id.selecttype_view:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    startAnim();
                    mPopupWindow = new UserSearchPopupWindow(this, this, this, mWidth);
                    mPopupWindow.showAsDropDown(mTitle_Head);
                }
                break;
            case R.id.id_view:
                selectFromPopupWindow(ID_TYPE);
                break;
            case R.id.name_view:
                selectFromPopupWindow(NAME_TYEP);
                break;
            case R.id.school_view:
                selectFromPopupWindow(SCHOOL_TYPE);
                break;
            default:
                break;
        }
    }

    // 选择搜索类型
    private void selectFromPopupWindow(int type) {
        // Changes only mNowType. The search text is cleared, and the hint, input type and label
        // change, with digits-only input for the ID type. A list already shown keeps paging with
        // mLaterType until Enter is pressed again.
        mNowType = type;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        switch (type) {
            case ID_TYPE:
                mSearch_Edit.setText("");
                mSearch_Edit.setHint(R.string.jm_write_group_number_str);
                mSearch_Edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                mSelect_Text.setText(R.string.jm_group_id_s_str);
                break;
            case NAME_TYEP:
                mSearch_Edit.setText("");
                mSearch_Edit.setHint(R.string.jm_write_group_name_str);
                mSearch_Edit.setInputType(InputType.TYPE_CLASS_TEXT);
                mSelect_Text.setText(R.string.jm_group_name_str);
                break;
            case SCHOOL_TYPE:
                mSearch_Edit.setText("");
                mSearch_Edit.setHint(R.string.jm_write_school_name_str);
                mSearch_Edit.setInputType(InputType.TYPE_CLASS_TEXT);
                mSelect_Text.setText(R.string.jm_school_name2_str);
                break;
            default:
                break;
        }
    }

    /**
     * 切换弹窗动画状态
     */
    private void startAnim() {
        // Only flips mIsIn.
        mIsIn = !mIsIn;
    }

    @Override
    public void onBackPressed() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // 返回
        Util.closeActivity(this);
    }

    @Override
    public void onScrolledToBottom() {
        // A visible footer is taken to mean more rows may exist.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDate();
        }
    }

    @Override
    public void reverseConcernSuccess() {
        // Redraws the rows after the concern callback. The position argument of
        // cancelConcernSuccess is not used.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void cancelConcernSuccess(int position) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void controlAnimation() {
        startAnim();
    }

    /**
     * Reads the outer mGroupInfos directly, so any change to the list needs notifyDataSetChanged
     * on the wrapping adapter.
     */
    public class SearchGroupAdapter extends RecyclerView.Adapter<SearchGroupAdapter.MyViewHolder> {

        private Context mContext;
        private LayoutInflater mInflaters;
        /**
         * A target size for cover loading, filled by each cover's measure callback. It is shared
         * by all rows and is 0,0 until the first measure.
         */
        private Point mPoint = new Point();

        private DisplayImageOptions mCoverOptions;

        public SearchGroupAdapter(Context context) {
            mContext = context;
            mInflaters = LayoutInflater.from(mContext);
            mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_group_before_loading, false, false,
                    true, ImageScaleType.IN_SAMPLE_INT, 0);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(mInflaters.inflate(R.layout.item_group_list, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            GroupInfo groupInfo = mGroupInfos.get(position);

            holder.mMember_Text.setText("共 " + groupInfo.mActivePerson + " 人");
            holder.mName_Text.setText(groupInfo.mGroupName + "（" + groupInfo.mGroupId + "）");
            // A value of 1 shows the school name and the school icon. Other groups clear the text,
            // because the row may be recycled from a school group.
            if (groupInfo.mIsAlumnaGroup == 1) {
                holder.mTime_Text.setText(groupInfo.mSchoolName);
                holder.mGroupType_Img.setImageResource(R.mipmap.ic_group_type_school);
            } else {
                holder.mTime_Text.setText("");
                holder.mGroupType_Img.setImageResource(R.mipmap.ic_group_type_normal);
            }
            holder.mRight_Img.setVisibility(View.GONE);

            loadImages(holder, groupInfo.mCoverImgPath);

            // Only the last row shows the total. For example, with 35 results row 34 reads "查找结果共
            // 35 个" and the other rows hide the count.
            if (position == mGroupInfos.size() - 1) {
                holder.mCount_Text.setVisibility(View.VISIBLE);
                holder.mCount_Text.setText("查找结果共 " + mGroupInfos.size() + " 个");
            } else {
                holder.mCount_Text.setVisibility(View.GONE);
            }

            // A new listener per bind captures the group for that position.
            holder.mItem_View.setOnClickListener(new MyOnClickListener(groupInfo));
        }

        @Override
        public int getItemCount() {
            return mGroupInfos.size();
        }

        private class MyOnClickListener implements View.OnClickListener {
            private GroupInfo mGroupInfo;

            public MyOnClickListener(GroupInfo groupInfo) {
                mGroupInfo = groupInfo;
            }

            @Override
            public void onClick(View v) {
                if(Util.isFastDoubleClick()){
                    return;
                }

                // Only item_view is handled. It opens UserjoinGroupInfoMationActivity with the
                // GroupInfo as the "mGroupInfo" extra.
                switch (v.getId()) {
                    case R.id.item_view:
                        Intent intentGroup = new Intent(mContext, UserjoinGroupInfoMationActivity.class);
                        intentGroup.putExtra("mGroupInfo", mGroupInfo);
                        mContext.startActivity(intentGroup);
                        break;
                }
            }

        }

        // 加载封面图片
        private void loadImages(MyViewHolder vh, String imagePath) {
            // Tagging the cover with its path lets the async callback find the view through
            // findViewWithTag. If the row has since been rebound to another path, the lookup does
            // not match it and the old image is not applied.
            vh.mCover_Img.setTag(imagePath);
            Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mCoverOptions,
                    new NativeImageLoader.NativeImageCallBack() {
                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {
                            ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);
                            if (bitmap != null && imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });

            // 获取到缓存图片则直接显示图片，否则显示默认加载图片
            if (bitmap != null) {
                vh.mCover_Img.setImageBitmap(bitmap);
            } else {
                vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_group_before_loading));
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout mItem_View;
            public MyImageView mCover_Img;
            public TextView mName_Text;
            public TextView mTime_Text;
            public TextView mMember_Text;
            public TextView mCount_Text;
            public ImageView mRight_Img;
            public ImageView mGroupType_Img;

            public MyViewHolder(View itemView) {
                super(itemView);

                mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
                mCover_Img = (MyImageView) itemView.findViewById(R.id.cover_img);
                mName_Text = (TextView) itemView.findViewById(R.id.name_text);
                mTime_Text = (TextView) itemView.findViewById(R.id.time_text);
                mMember_Text = (TextView) itemView.findViewById(R.id.member_text);
                mCount_Text = (TextView) itemView.findViewById(R.id.count_text);
                mRight_Img = (ImageView) itemView.findViewById(R.id.right_img);
                mGroupType_Img = (ImageView) itemView.findViewById(R.id.grouptype_img);

                // Each measure overwrites the shared mPoint with this cover's size.
                mCover_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                    @Override
                    public void onMeasureSize(int width, int height) {
                        mPoint.set(width, height);
                    }
                });
            }
        }
    }

}
