/*
 * Shows a paged list of chapter download entries in a RecyclerView, fetched by POST from a JSON
 * endpoint 20 rows at a time, and updates rows in place as download progress arrives through its
 * public methods. onActivityCreated reads the arguments, wires the views and either starts fresh
 * or restores the list and flags saved by onSaveInstanceState, then calls lazyLoad, which requests
 * data only once the fragment is prepared and visible. getDatas blocks overlapping requests with
 * mIsLoadFlags; its callback fills mChapterList through JsonDataUtil and showUI refreshes the
 * adapter and footer. Scrolling to the bottom with the footer visible fetches the next page, and
 * the reload image retries a failed first load.
 */
package com.norrorix.mv.store.fragment.user;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.UserDownloadAdapter;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.Mp4Info;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll filter so RecyclerScrollListener can report reaching the bottom, and the
 * click listener for the reload image.
 */
public class UserDownloadFragment extends BaseFragment implements View.OnClickListener,
        RecyclerScrollListener.ScrollCustomFilter
{
    /**
     * mFromType and mOwn come from the fragment arguments; mFromType is also compared with each
     * Mp4Info so progress updates meant for other lists are ignored.
     */
    private int mFromType,mOwn,mLoginUid;
    /**
     * mFooterLen is the value JsonDataUtil returned for the last page and, with mFooterHeight in
     * pixels, decides through Util.isShowFooterView whether the load-more footer shows; it is
     * saved across recreation.
     */
    private int mFooterLen,mFooterHeight;
    private RecyclerView mRecycler_View;
    private View mFooter_View;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoading_View;
    private RelativeLayout mLoad_View;
    private ImageView mReload_Img;
    /**
     * The timestamp makes the request tag differ per instance, so requests of two instances of
     * this fragment carry separate tags.
     */
    private final String mTAG = UserDownloadFragment.class.getSimpleName() +System.currentTimeMillis();
    private AnimationDrawable mFooterAnimationDrawable,mAnimationDrawable;
    private ArrayList<ChapterInfo> mChapterList = new ArrayList<>();
    private Bundle mSavedInstanceState;
    private View mView;
    private RecyclerViewAdapter mAdapter;
    /**
     * mIsPrepared means the views are ready, mIsLoaded that the first page was parsed and further
     * requests fetch later pages, mIsLoadFlags that a request is in flight; mIsFirst is only saved
     * and restored here.
     */
    private boolean mIsPrepared=false,mIsLoaded=false,mIsLoadFlags=false,mIsFirst=true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused; when the view is created again it is detached from
        // its old parent first, because a view that still has a parent cannot be added to a new
        // container.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    // fragment旋转的时候保存一下状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is stored as a Serializable, so ChapterInfo must be serializable for saving to
        // succeed.
        outState.putSerializable("chapterList",mChapterList);
        outState.putBoolean("isPrepared",mIsPrepared);
        outState.putBoolean("isLoaded",mIsLoaded);
        outState.putBoolean("isFirst",mIsFirst);
        outState.putInt("footerLen",mFooterLen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化控件
        getIntentData();
        initUI();
        addEventListener();
        // Kept so lazyLoad can tell a restored fragment from a fresh one; lazyLoad clears it after
        // using it once.
        mSavedInstanceState=savedInstanceState;
        // On a fresh start only mIsPrepared is set; on restore the flags and list come from the
        // bundle, and mIsPrepared takes the saved value.
        if(mSavedInstanceState==null)
        {
            mIsPrepared=true;
        }else
        {
            mIsPrepared=savedInstanceState.getBoolean("isPrepared");
            mIsLoaded=savedInstanceState.getBoolean("isLoaded");
            mIsFirst=savedInstanceState.getBoolean("isFirst");
            // Replaces the list instance, which is why the adapter is built afterwards in showUI
            // around the current mChapterList.
            mChapterList= (ArrayList<ChapterInfo>) savedInstanceState.getSerializable("chapterList");
            mFooterLen=savedInstanceState.getInt("footerLen");
        }
        // mIsVisible, checked in lazyLoad, is inherited from BaseFragment, so loading also waits
        // until the fragment is visible.
        lazyLoad();
    }

    /**
     *Intent跳转过来传输的数据
     */
    private void getIntentData()
    {
        // The arguments must carry fromType and own; with no arguments the bundle is null and the
        // next line throws.
        Bundle bundle=this.getArguments();
        mFromType=bundle.getInt("fromType");
        mOwn=bundle.getInt("own");
        mLoginUid= Util.getLoginUserId(getActivity());
        // Footer height of 60dp converted to pixels for Util.isShowFooterView.
        mFooterHeight = Util.dip2px(getActivity(),60.0F);
    }

    /**
     * 初始化控件
     */
    private void initUI() {
        // 获取控件的实例
        mRecycler_View=(RecyclerView)mView.findViewById(R.id.recycler_view);
        // The footer is inflated once and kept, so a repeated initUI reuses it instead of
        // inflating another.
        if (mFooter_View == null) {
            mFooter_View=LayoutInflater.from(getActivity()).inflate(R.layout.layout_load_more,null);
        }
        mLoadMore_Text=(TextView)mFooter_View.findViewById(R.id.loadmore_text);
        mLoading_View=(RelativeLayout)mFooter_View.findViewById(R.id.loading_view);
        ImageView load_Img = (ImageView) mFooter_View.findViewById(R.id.load_img);
        // Both loading images must hold an AnimationDrawable or these casts throw; the request
        // callbacks start and stop the animations.
        mFooterAnimationDrawable = (AnimationDrawable) load_Img.getDrawable();
        mLoad_View=(RelativeLayout)mView.findViewById(R.id.load_view);
        mReload_Img=(ImageView)mView.findViewById(R.id.reload_img);
        ImageView load_Img2 = (ImageView) mView.findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) load_Img2.getDrawable();
    }

    /**
     * 添加事件
     */
    private void addEventListener()
    {
        // The listener calls back onScrolledToBottom, which drives paging.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
        mReload_Img.setOnClickListener(this);
    }

    @Override
    protected void lazyLoad() {
        // Skips all work when there is no activity or it is finishing, since the UI and Util calls
        // need a context.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (mIsPrepared && mIsVisible) {
                // Before the first page, build the adapter and footer and request page one; after
                // a restore with data already loaded, rebuild the UI from the restored list
                // without a new request.
                if (!mIsLoaded) {// 切换到此处的时候，才执行相关请求
                    showUI();
                    getDatas();
                } else if (mSavedInstanceState != null && mIsLoaded) {
                    // 如果不为空，说明该Fragment之前被系统给回收了，并且也是之前已经加载过的Fragment
                    mSavedInstanceState = null;
                    showUI();
                    // The background color is set only when there is at least one item, as
                    // onResponse does after the first load.
                    if(mChapterList.size()>0)
                    {
                        mRecycler_View.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_tab_item_under_bg));
                    }
                }
            }
        }
    }

    /**
     * 请求数据
     */
    private void getDatas() {
        // One request at a time: the flag is set here and cleared in onAfter, so scroll or reload
        // calls made meanwhile are dropped.
        if(!mIsLoadFlags)
        {
            mIsLoadFlags=true;
            HashMap<String, String> map = new HashMap<>();
            map.put("own",String.valueOf(mOwn));
            // Paging offset is 0 for the first page, else the current list size; after two pages
            // of 20 rows startrow is 40 and querynum asks for the next 20.
            map.put("startrow",!mIsLoaded?String.valueOf(0): String.valueOf(mChapterList.size()));
            map.put("querynum", String.valueOf(20));
            map.put("loginuserid", String.valueOf(mLoginUid));
            map.put("platform", "Android_MV - 1.0");
            map.put("version", "1");
            OkHttpUtils
                    .post()
                    .url("http://api.example:8080/jmtravel/json/queryexports")
                    .params(map)
                    .tag(mTAG)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore (Request request){
                            // The first load shows the full-screen loading view and hides reload;
                            // later pages show the spinner in the footer in place of its text.
                            if (!mIsLoaded) {
                                mLoad_View.setVisibility(View.VISIBLE);
                                mReload_Img.setVisibility(View.GONE);
                                if (!mAnimationDrawable.isRunning()) {
                                    mAnimationDrawable.start();
                                }
                            } else {
                                mLoadMore_Text.setVisibility(View.GONE);
                                mLoading_View.setVisibility(View.VISIBLE);
                                if (!mFooterAnimationDrawable.isRunning()) {
                                    mFooterAnimationDrawable.start();
                                }
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Runs after both success and error, clearing the in-flight flag and
                            // hiding both loading indicators.
                            mIsLoadFlags=false;
                            mLoad_View.setVisibility(View.GONE);
                            mLoadMore_Text.setVisibility(View.VISIBLE);
                            mLoading_View.setVisibility(View.GONE);
                            if (mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.stop();
                            }
                            if (mFooterAnimationDrawable.isRunning()) {
                                mFooterAnimationDrawable.stop();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            // The reload image appears only if the first page never loaded; for
                            // later pages the error is just toasted and the next scroll to bottom
                            // can retry.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                if(!mIsLoaded)
                                {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                                Util.toastMessage(getActivity(), e.toString());
                            }
                        }

                        @Override
                        public void onResponse(String result) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.getInt("code");
                                    // A code of 0 toasts the server's msg and, before the first
                                    // load, shows the reload image.
                                    if (code == 0) {
                                        if(!mIsLoaded)
                                        {
                                            mReload_Img.setVisibility(View.VISIBLE);
                                        }
                                        Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                                    }
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // JsonDataUtil adds the parsed entries to mChapterList and its
                                    // return value becomes mFooterLen, which drives footer
                                    // visibility in showUI.
                                    mFooterLen = JsonDataUtil.getIntance().jsonDownloadDatas(getActivity(),jsonArray, mChapterList,mFromType);
                                    if(!mIsLoaded)
                                    {
                                        // A negative result on the first page leaves mIsLoaded
                                        // false and skips showUI, so the next request again starts
                                        // at row 0.
                                        if(mFooterLen<0)   return;
                                        mIsLoaded = true;
                                        if(mChapterList.size()>0)
                                        {
                                            mRecycler_View.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_tab_item_under_bg));
                                        }
                                    }
                                    showUI();
                                } catch (JSONException e) {
                                    // A missing field or malformed body lands here and gets the
                                    // same reload and toast handling as a network error.
                                    if(!mIsLoaded)
                                    {
                                        mReload_Img.setVisibility(View.VISIBLE);
                                    }
                                    Util.toastMessage(getActivity(), e.toString());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 显示UI界面
     */
    private void showUI()
    {
        // Footer visibility is recomputed on every refresh; onScrolledToBottom depends on it,
        // fetching more only while the footer is visible.
        Util.isShowFooterView(mFooter_View,mFooterLen,mFooterHeight);
        // The adapter wraps UserDownloadAdapter over mChapterList, so later changes to that list
        // need only notifyDataSetChanged; the footer is added once, when the adapter is created.
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        } else
        {
            mAdapter = new RecyclerViewAdapter(new UserDownloadAdapter(getActivity(),mChapterList));
            mRecycler_View.setAdapter(mAdapter);
            mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
            RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
        }
    }

    /**
     * 给View赋值
     *
     * @param mp4Info Mp4Info
     */
    public void changeProgress(Mp4Info mp4Info)
    {
        // Rows are found by the download URL used as their view tag, so only rows currently
        // attached to the RecyclerView are updated.
        View itemView = mRecycler_View.findViewWithTag(mp4Info.mDownloadUrl);
        // Only progress for this fragment's type and with download status 1 is applied.
        if (itemView != null && mFromType == mp4Info.mFromType && mp4Info.mDownloadStatus == 1) {
            // While incomplete, the progress bar and texts are set directly on the row without a
            // rebind; once the completed size equals the file size the whole list is rebound
            // instead.
            if (mp4Info.mCompleteSize != mp4Info.mFileSize) {
                ProgressBar progressBar=(ProgressBar)itemView.findViewById(R.id.progress_bar);
                progressBar.setProgress(mp4Info.mProValue);
                TextView progressText=(TextView)itemView.findViewById(R.id.progress_text);
                progressText.setText(Util.getDownloadText(mp4Info.mCompleteSize,mp4Info.mFileSize));
                TextView percentText=(TextView)itemView.findViewById(R.id.percent_text);
                percentText.setText(mp4Info.mProValue+"%");
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * 下载出错需要删除的
     *
     * @param mp4Info Mp4Info
     * @param position position in the chapter list
     */
    public void updateProgress(Mp4Info mp4Info, int position) {
        // Needs an attached row with the URL tag and a matching type; position must be a valid
        // index into mChapterList or get throws.
        View itemView = mRecycler_View.findViewWithTag(mp4Info.mDownloadUrl);
        if (itemView != null && mFromType == mp4Info.mFromType)
        {
            // Resets the entry's completed size and status to 0 in the data, then rebinds so the
            // row shows it.
            mChapterList.get(position).mMp4Info.mCompleteSize=0L;
            mChapterList.get(position).mMp4Info.mStatus=0;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrolledToBottom() {
      // Footer visibility serves as the has-more flag set by showUI; getDatas still drops the call
      // while a request is pending.
      if(mFooter_View.getVisibility()==View.VISIBLE)
      {
          getDatas();
      }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are filtered by Util.isFastDoubleClick before reload sends a request.
        if(!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.reload_img:
                    getDatas();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scroll state changes need no handling; only the bottom callback is used.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
}
