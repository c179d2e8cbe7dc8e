/*
 * Searches works by keyword and lists them in pages of 20. Pressing Enter clears the list and
 * posts a first-page request; scrolling to the visible footer requests the next page, starting at
 * the current list size. JsonDataUtil appends each response to mChapterList, and showUI either
 * builds the RecyclerView with its footer or refreshes it. Four flags coordinate the requests:
 * mIsLoaded for the first page, mIsLoadFlags for a request in flight, mIsOk for reusable data, and
 * mFooterLen for footer visibility. The list, these flags and the scroll position are saved across
 * recreation, and a Handler drops an entry whose position was stored in shared preferences under a
 * delete key.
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
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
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
 * This activity is handed to RecyclerScrollListener as its ScrollCustomFilter, and implements that
 * interface's onScrolledToBottom and onScrollStateChanged below.
 */
public class UserSearchThreeActivity extends Activity implements View.OnClickListener,
        RecyclerScrollListener.ScrollCustomFilter {

    /**
     * The creation time makes the tag unique to this instance, so cancelTag in onDestroy cancels
     * only this screen's requests.
     */
    private final String mTAG = UserSearchThreeActivity.class.getSimpleName() + System.currentTimeMillis();

    private LayoutInflater mInflater;
    private RecyclerView mRecycler_View;
    private RecyclerViewAdapter mAdapter;
    private LinearLayoutManager mManager;

    private View mFooter_View;
    private AnimationDrawable mFooterAnimationDrawable;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;

    private TextView mRandom_Text;
    private RelativeLayout mLoad_View, mCancel_View;
    private ImageView mLoad_Img, mReload_Img;
    private AnimationDrawable mAnimationDrawable;
    private EditText mSearch_Edit;

    private ArrayList<ChapterInfo> mChapterList = new ArrayList<>();
    /**
     * The target size, in pixels, for loading cover images; getIntentDate sets it to 70dp square.
     */
    private Point mPointChapter = new Point(0, 0);

    /**
     * Holds the value returned by JsonDataUtil for the last response. It is passed with
     * mFooterHeight to Util.isShowFooterView, and a negative value on the first page counts as a
     * failed load.
     */
    private int mFooterLen;
    private int mFooterHeight;
    /**
     * Records whether the first page has succeeded. It decides startrow (0 or the list size) and
     * whether the full-screen loader or the footer loader is shown.
     */
    private boolean mIsLoaded = false;
    /**
     * True while a request is in flight: getDate sets it and onAfter clears it, so overlapping
     * requests are never sent.
     */
    private boolean mIsLoadFlags = false;
    /**
     * Set true only after a successful first page, and cleared by onBefore and onError.
     * onRestoreInstanceState uses it to choose between reusing the saved list and fetching again.
     */
    private boolean mIsOk = false;
    private int mNowType = 1;  // 搜索内容的类型

    /**
     * The first visible item position, taken whenever the scroll state changes; -1 means none
     * recorded. showUI scrolls there when it creates the adapter.
     */
    private int mCurrentIdex = -1;

    /**
     * Handles any message in the same way, since msg.what is never read. A stored
     * "isDeleteChapter" value of -1 means nothing to delete. For example, a value of 3 with 10
     * items removes item 3, refreshes the list and resets the key to -1.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int position = SharedPreferenceUtil.getIntance().getIntegerData(UserSearchThreeActivity.this, "isDeleteChapter", -1);
            // An out-of-range position is ignored, so a stale key cannot throw.
            if (position != -1 && mChapterList.size() > position) {

                // 删除指定位置作品
                mChapterList.remove(position);

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    // The key is reset only once an adapter exists to show the removal. Otherwise
                    // it stays set, and the next message retries.
                    SharedPreferenceUtil.getIntance().insertIntegerData(UserSearchThreeActivity.this, "isDeleteChapter", -1);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_search_chapter);

        // Sizes and the inflater are prepared first, because initUI inflates the footer with
        // mInflater.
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

        // Cancels any pending search, so no callback for this instance runs after it is destroyed.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    // 销毁时 - 保存数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the whole list, which relies on each ChapterInfo being serializable.
        outState.putSerializable("chapterList", mChapterList);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putBoolean("isOk", mIsOk);
        outState.putBoolean("isLoadFlags", mIsLoadFlags);

        outState.putInt("footerLen", mFooterLen);
        outState.putInt("nowType", mNowType);

        // 这里防止保存下标超过阈值崩溃的处理
        outState.putInt("currentIdex", mCurrentIdex > mChapterList.size() ? mChapterList.size() : mCurrentIdex);
    }

    // 恢复时 - 获得数据
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // When the saved data is usable, the list and flags are rebuilt from the bundle, the UI is
        // recreated and the deletion check runs. Otherwise getDate fetches the first page again,
        // using the keyword the EditText has restored from its own saved state.
        mIsOk = savedInstanceState.getBoolean("isOk");
        if (mIsOk) { // 数据可用(取以前保存的数据)

            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            mIsLoadFlags = savedInstanceState.getBoolean("isLoadFlags");
            mFooterLen = savedInstanceState.getInt("footerLen");
            mChapterList = (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");
            mNowType = savedInstanceState.getInt("nowType");
            mCurrentIdex = savedInstanceState.getInt("currentIdex");

            showUI();
            mHandler.sendEmptyMessage(2);

        } else { // 数据不可用(重新获取)
            getDate();
        }
    }

    // App重新调用
    @Override
    protected void onRestart() {
        super.onRestart();

        // Each time the activity comes back from being stopped, it re-checks the delete key.
        mHandler.sendEmptyMessage(2);
    }

    /**
     * 初始化页面所需的数据
     */
    private void getIntentDate() {

        mInflater = LayoutInflater.from(this);
        // Converts 60dp to pixels; this is the footer height handed to Util.isShowFooterView.
        mFooterHeight = Util.dip2px(this, 60);

        mPointChapter.set(Util.dip2px(this, 70), Util.dip2px(this, 70));
    }

    /**
     * 初始化UI
     */
    private void initUI() {

        // 不显示这个标题文本
        mRandom_Text = (TextView) findViewById(R.id.random_text);
        mRandom_Text.setVisibility(View.GONE);

        mCancel_View = (RelativeLayout) findViewById(R.id.cancel_view);

        mSearch_Edit = (EditText) findViewById(R.id.search_edit);
        mSearch_Edit.setHint("搜索作品");

        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mRecycler_View.setBackgroundColor(Color.WHITE);

        // Inflated without a parent; showUI attaches it as the list footer through
        // RecyclerViewUtils once the adapter exists.
        mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView footerLoad_Img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        // The cast requires the footer's loading image to be an AnimationDrawable; the same holds
        // for mLoad_Img below.
        mFooterAnimationDrawable = (AnimationDrawable) footerLoad_Img.getDrawable();

        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mLoad_Img = (ImageView) mLoad_View.findViewById(R.id.load_img);
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
        mAnimationDrawable = (AnimationDrawable) mLoad_Img.getDrawable();
    }

    /**
     * 添加事件监听器
     */
    private void addEventListener() {

        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));

        mCancel_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the key-up of Enter is intercepted, and it is consumed (true). The key-down and
        // every other key go through the normal dispatch.
        boolean isDispatch = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

            // A blank or whitespace-only keyword shows a toast and sends no request.
            if (mSearch_Edit.getText().toString().trim().equals("")) {
                Util.toastMessage(this, "请输入内容！");
            } else {
                // 软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    // 隐藏软键盘
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

                // A new search starts from row 0 with the full-screen loader. The old results are
                // cleared and the adapter refreshed first, so they vanish at once. getDate still
                // sends nothing while another request is in flight.
                mIsLoaded = false; // 重新请求处理

                mChapterList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }

                getDate();
            }
        } else {
            isDispatch = super.dispatchKeyEvent(event);
        }

        return isDispatch;
    }

    /**
     * 按下返回键时关闭页面
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is routed to onBackPressed; the method returns false for every key.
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
     * 获取数据
     */
    private void getDate() {
        // Returns without sending anything while a request is already in flight.
        if (!mIsLoadFlags) {
            mIsLoadFlags = true;

            HashMap<String, String> params = Util.getMap(this);
            // Paging: the first page asks from row 0. After 20 items have arrived, the next
            // request asks from row 20 for another 20.
            params.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mChapterList.size()));
            params.put("querynum", String.valueOf(20));
            params.put("keyword", mSearch_Edit.getText().toString().trim());

            // 搜索作品
            OkHttpUtils.post().url("http://app.example:8080/travel/json/searchworks").params(params).tag(mTAG).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    // Before sending, data is marked as not reusable. The first page shows the
                    // full-screen loader and hides the reload button, while later pages swap the
                    // footer text for its spinning loader.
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
                    // Ignores the response once the activity is finishing.
                    if (UserSearchThreeActivity.this != null && !UserSearchThreeActivity.this.isFinishing()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray dataArray = jsonObject.getJSONArray("data");

                            // Parses the data array into mChapterList and keeps the returned
                            // value, which decides the footer's visibility.
                            mFooterLen = JsonDataUtil.getIntance().jsonChapterDatas(UserSearchThreeActivity.this,
                                    dataArray, mChapterList);

                            // Only the first page can fail here: a negative value shows the reload
                            // button and skips showUI. Success marks the screen loaded and its
                            // data reusable.
                            if (!mIsLoaded) {
                                // 加载不成功, 显示重新加载
                                if (mFooterLen < 0) {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                    return;
                                }
                                mIsLoaded = true;
                                mIsOk = true;
                            }

                            showUI();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (!mIsLoaded) {
                                // A parse failure shows the reload button only when nothing has
                                // loaded yet; for a later page the list stays as it is and only
                                // the toast appears.
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                            Util.toastMessage(UserSearchThreeActivity.this, e.toString());
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // The reload button appears only for a failed first page; for a later page,
                    // the toast is the only sign.
                    mIsOk = false;
                    if (UserSearchThreeActivity.this != null && !UserSearchThreeActivity.this.isFinishing()) {

                        if (!mIsLoaded) {
                            mReload_Img.setVisibility(View.VISIBLE);
                            if (mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.stop();
                            }
                        }
                        Util.toastMessage(UserSearchThreeActivity.this, e.toString());
                    }
                }

                @Override
                public void onAfter() {
                    // Runs after either outcome: it frees the guard for the next request and hides
                    // and stops both loaders.
                    mIsLoadFlags = false;

                    mLoad_View.setVisibility(View.GONE);

                    mLoadMore_Text.setVisibility(View.VISIBLE);
                    mLoadIng_View.setVisibility(View.GONE);
                    if (mAnimationDrawable.isRunning()) {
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
     * Always updates footer visibility first. The adapter, layout manager and footer are created
     * only on the first call, which is why the footer is added exactly once; later calls just
     * refresh the list.
     */
    private void showUI() {

        Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);

        if (mAdapter != null) { // 数据刷新
            mAdapter.notifyDataSetChanged();
        } else {

            mManager = new LinearLayoutManager(this);
            mAdapter = new RecyclerViewAdapter(new UserSearchThreeAdapter(this));

            // Restores the position saved before recreation; -1 means start at the top.
            if (mCurrentIdex != -1) { // 跳转到之前的浏览位置
                mManager.scrollToPosition(mCurrentIdex);
            }
            mRecycler_View.setLayoutManager(mManager);
            mRecycler_View.setAdapter(mAdapter);

            // 添加底部
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    @Override
    public void onClick(View v) {

        if (Util.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.cancel_view: // 返回
                onBackPressed();
                break;
            case R.id.reload_img:
                // Retries with the current flags, so after a failed first page it asks again from
                // row 0.
                getDate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // 软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            // 隐藏软键盘
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        Util.closeActivity(this);
    }

    /// overrides- ScrollCustomFilter
    @Override
    public void onScrolledToBottom() {
        // More data is requested only while the footer is visible. Together with the in-flight
        // guard in getDate, this prevents duplicate page requests.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDate();
        }
    }

    /**
     * 滑动停止的时候 当前最上面的item position
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Any LinearLayoutManager subclass qualifies; other layout managers leave mCurrentIdex
        // unchanged.
        if (layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager gridManager = (LinearLayoutManager) layoutManager;
            mCurrentIdex =  gridManager.findFirstVisibleItemPosition();
        }
    }

    /// adapters
    public class UserSearchThreeAdapter extends RecyclerView.Adapter<UserSearchThreeAdapter.MyViewHolder> {

        /**
         * As an inner class, the adapter reads the activity's mChapterList, mPointChapter and
         * mRecycler_View directly, so its count and bindings always follow the current list.
         */
        private Context mContext;
        private LayoutInflater mInflater;

        // 图片载入的配置
        private DisplayImageOptions mCoverOptions;

        public UserSearchThreeAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
            // The display options are built once per adapter, with the loading placeholder and
            // IN_SAMPLE_INT scaling.
            this.mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading,
                    true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(mInflater.inflate(R.layout.item_search_chapter, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            ChapterInfo chapterInfo = mChapterList.get(position);

            // 图片处理
            loadChapterImages(holder, chapterInfo.mCoverImage);

            holder.mTitle_Text.setText("   " + chapterInfo.mTitle);
            holder.mWatchCount_Text.setText(String.valueOf(chapterInfo.mWatchsCount));
            // Each ChapterInfo must carry a non-null mUserInfo for this line to work.
            holder.mPlace_Text.setText(chapterInfo.mUserInfo.mName);
            holder.mLikeCount_Text.setText(String.valueOf(chapterInfo.mSupportsCount));

            // 设置点击事件
            holder.mChapterItem_View.setOnClickListener(new ChapterOnClickListener(chapterInfo, position));
            holder.mTitle_Text.setOnClickListener(new ChapterOnClickListener(chapterInfo, position));
            holder.mCover_Img.setOnClickListener(new ChapterOnClickListener(chapterInfo, position));
        }

        private void loadChapterImages(MyViewHolder vh, String imagePath) {
            // Tagging the view with its path lets the async callback find it later. If the holder
            // has since been recycled for another path, findViewWithTag no longer returns it, so a
            // late bitmap does not land on the wrong row.
            vh.mCover_Img.setTag(imagePath);

            // A non-null result is shown at once; otherwise the placeholder stays until the
            // callback delivers the bitmap.
            Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPointChapter, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {

                @Override
                public void onImageLoader(Bitmap bitmap, String path) {

                    ImageView thumbnail_Img = (ImageView) mRecycler_View.findViewWithTag(path);
                    if (bitmap != null && thumbnail_Img != null) {
                        thumbnail_Img.setImageBitmap(bitmap);
                    }
                }
            });

            if (bitmap != null) {
                vh.mCover_Img.setImageBitmap(bitmap);
            } else {
                vh.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
            }
        }

        @Override
        public int getItemCount() {
            return mChapterList.size();
        }

        private class ChapterOnClickListener implements View.OnClickListener {

            private ChapterInfo chapterInfo;
            private int mPosition;  // 在列表中的position

            public ChapterOnClickListener(ChapterInfo chapterInfo, int position) {
                this.chapterInfo = chapterInfo;
                mPosition = position;
            }

            @Override
            public void onClick(View v) {

                if (Util.isFastDoubleClick()) {
                    return;
                }

                switch (v.getId()) {

                    // 作品条目处理
                    case R.id.chapteritem_view:
                    case R.id.title_text:
                    case R.id.cover_img:

                        // Opens the detail screen with the work id and its list position as
                        // extras.
                        Intent intent = new Intent(mContext, UserChapterDetailActivity.class);
                        intent.putExtra("chapterId", chapterInfo.mChapterId);
                        intent.putExtra("mPosition", mPosition);
                        mContext.startActivity(intent);
                        Util.openActivity(mContext);
                        break;

                }
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout mChapterItem_View;
            public ImageView mCover_Img;
            public TextView mTitle_Text;
            public TextView mWatchCount_Text;
            public TextView mPlace_Text;
            public TextView mLikeCount_Text;

            public MyViewHolder(View itemView) {
                super(itemView);

                // Looks up the row's views once per holder, so binding does not search the tree
                // again.
                mChapterItem_View = (LinearLayout) itemView.findViewById(R.id.chapteritem_view);
                mCover_Img = (ImageView) itemView.findViewById(R.id.cover_img);
                mTitle_Text = (TextView) itemView.findViewById(R.id.title_text);
                mWatchCount_Text = (TextView) itemView.findViewById(R.id.watchcount_text);
                mPlace_Text = (TextView) itemView.findViewById(R.id.place_text);
                mLikeCount_Text = (TextView) itemView.findViewById(R.id.likecount_text);
            }
        }
    }


}
