/*
 * Pages through the online background-music list from the server into a RecyclerView, 20 tracks
 * per request. getDatas posts startrow and querynum. In onBefore it shows either the full-page
 * loader (first load) or the footer spinner (later pages), and onAfter always resets both. The
 * first successful page sets mIsLoaded and builds the adapter through showUI; later pages append
 * to mMusicList and only notify. Loading starts from lazyLoad once views are ready and the
 * fragment is visible. Further pages are requested on reaching the bottom while the footer shows.
 * The list, flags and footer count survive recreation through the saved state.
 */
package com.norrorix.mv.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MusicAdapter;
import com.norrorix.mv.store.bean.MusicInfo;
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

/*在线背景音乐*/
public class OnlineMusicFragment extends BaseFragment implements RecyclerScrollListener.ScrollCustomFilter
{
    /**
     * The time suffix makes the tag distinct per fragment instance, so cancelTag in onDestroy
     * cancels only this fragment's requests.
     */
    private final String mTAG = OnlineMusicFragment.class.getSimpleName() + System.currentTimeMillis();

    private View mView;
    private RecyclerView mRecycler_View;
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mReload_Img;

    private View mFooter_View;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;
    private AnimationDrawable mFooterAnimationDrawable;

    private RecyclerViewAdapter mAdapter;
    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

    /**
     * The count returned by JsonDataUtil for the last page, passed to Util.isShowFooterView. A
     * negative value on the first load is treated as failure.
     */
    private int mFooterLen;
    private int mFooterHeight;

    /**
     * mIsPrepared means the views are set up (set in onActivityCreated), mIsLoaded means a first
     * page has been shown, and mIsLoadFlags means a request is in flight.
     */
    private boolean mIsPrepared = false;
    private boolean mIsLoaded = false;
    private boolean mIsLoadFlags = false;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across onCreateView calls. When reused, it is first removed
        // from its old parent, since a view can have only one parent.
        if (mView == null)
        {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
        }
        else
        {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null)
            {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys are read back in onActivityCreated, and the MusicInfo elements go into the
        // Bundle with the list.
        outState.putSerializable("musicList", mMusicList);
        outState.putBoolean("isPrepared", mIsPrepared);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("footerLen", mFooterLen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        initUI();

        // Registered before any data arrives, so onScrolledToBottom can fire once the list fills.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));

        if (savedInstanceState == null)
        {
            mIsPrepared = true;
            lazyLoad();
        }
        else
        {
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            // Restores the list only when a first page had been shown; otherwise loading starts
            // over through lazyLoad.
            if (mIsPrepared && mIsLoaded)
            {
                mMusicList = (ArrayList<MusicInfo>) savedInstanceState.getSerializable("musicList");
                mFooterLen = savedInstanceState.getInt("footerLen");
                showUI();
                // Re-applies the footer visibility from the restored footer count.
                Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
            }
            else
            {
                lazyLoad();
            }
        }
    }

    private void initUI()
    {
        // A 60 dp footer height in pixels, used with mFooterLen to decide whether the footer
        // shows.
        mFooterHeight = Util.dip2px(getActivity(), 60);

        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
        mReload_Img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retries after a failure; since mIsLoaded is still false, this repeats the first
                // page with startrow 0.
                getDatas();
            }
        });

        mFooter_View = LayoutInflater.from(getActivity()).inflate(R.layout.layout_load_more, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
    }

    @Override
    protected void lazyLoad()
    {
        // Does nothing until the views are ready and the fragment is visible (mIsVisible comes
        // from BaseFragment), so a hidden fragment does not load.
        if (getActivity() == null || getActivity().isFinishing() || !mIsPrepared || !mIsVisible)
        {
            return;
        }

        // Fetches only when the list is empty; a list kept from earlier just refreshes the
        // adapter.
        if (mMusicList.size() == 0)
        {
            getDatas();
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getDatas()
    {
        // Drops the call while a request is in flight, so a scroll to the bottom during loading
        // cannot send a second request for the same startrow.
        if (mIsLoadFlags)
        {
            return;
        }
        mIsLoadFlags = true;

        HashMap<String, String> map = Util.getMap(getActivity());
        // The offset into the server list: 0 for the first page, then the count already held, e.g.
        // 20 after one full page and 40 after two.
        map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mMusicList.size()));
        map.put("querynum", String.valueOf(20));

        OkHttpUtils
                .post()
                .url("http://api.example:8080/jmtravel/json/querymusics")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onBefore(Request request)
                    {
                        if (!mIsLoaded)
                        {
                            // The first load uses the full-page loader and hides the retry image;
                            // later pages use the footer spinner instead.
                            mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Img.setVisibility(View.GONE);
                            if (!mAnimationDrawable.isRunning())
                            {
                                mAnimationDrawable.start();
                            }
                        }
                        else
                        {
                            mLoadMore_Text.setVisibility(View.INVISIBLE);
                            mLoadIng_View.setVisibility(View.VISIBLE);
                            if (!mFooterAnimationDrawable.isRunning())
                            {
                                mFooterAnimationDrawable.start();
                            }
                        }
                    }

                    @Override
                    public void onAfter()
                    {
                        // Runs after success or failure and clears the in-flight flag, so the next
                        // scroll or retry can request again. Both loaders are reset, whichever one
                        // was shown.
                        mIsLoadFlags = false;
                        mLoad_View.setVisibility(View.GONE);
                        mLoadMore_Text.setVisibility(View.VISIBLE);
                        mLoadIng_View.setVisibility(View.INVISIBLE);
                        if (mAnimationDrawable.isRunning())
                        {
                            mAnimationDrawable.stop();
                        }
                        if (mFooterAnimationDrawable.isRunning())
                        {
                            mFooterAnimationDrawable.stop();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e)
                    {
                        // The reply can arrive after the activity is gone or finishing; in that
                        // case the views are left untouched.
                        if (getActivity() == null || getActivity().isFinishing())
                        {
                            return;
                        }
                        // The retry image matters only before anything is shown; a failed later
                        // page just shows a toast.
                        if (!mIsLoaded)
                        {
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(getActivity(), R.string.jm_net_is_not_connect_str);
                    }

                    @Override
                    public void onResponse(String result)
                    {
                        if (getActivity() == null || getActivity().isFinishing())
                        {
                            return;
                        }
                        try
                        {
                            JSONObject jsonObject = new JSONObject(result);
                            // A code of 0 is handled as a server failure: a toast, plus the retry
                            // image before the first page.
                            if (jsonObject.getInt("code") == 0)
                            {
                                if (!mIsLoaded)
                                {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                                Util.toastMessage(getActivity(), R.string.jm_server_busy_str);
                                return;
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Parses the array, appends the tracks into mMusicList and returns the
                            // footer count.
                            mFooterLen = JsonDataUtil.getIntance().jsonOnlineMusicDatas(getActivity(), jsonArray, mMusicList);
                            if (!mIsLoaded)
                            {
                                // A negative result on the first load leaves mIsLoaded false and
                                // shows retry, so the next attempt starts again at row 0.
                                if (mFooterLen < 0)
                                {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                    return;
                                }
                                mIsLoaded = true;
                                showUI();
                            }
                            else
                            {
                                // Later pages were appended to the same list the adapter holds, so
                                // notifying is enough.
                                mAdapter.notifyDataSetChanged();
                            }
                            Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
                        }
                        catch (JSONException e)
                        {
                            // Malformed JSON gets the same retry handling as other failures, with
                            // the exception text shown as the toast.
                            if (!mIsLoaded)
                            {
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                            Util.toastMessage(getActivity(), e.toString());
                        }
                    }
                });
    }

    /**
     * Builds the adapter over mMusicList itself, so later appends appear after
     * notifyDataSetChanged. The host activity is passed as the player control only when it
     * implements ControlMediaPlayerFilter; otherwise null is passed.
     */
    private void showUI()
    {
        // 在线音乐为类型1：播放地址为前缀加文件名，选中后直接写入文件名
        mAdapter = new RecyclerViewAdapter(new MusicAdapter(getActivity(), mRecycler_View,
                getActivity() instanceof MusicAdapter.ControlMediaPlayerFilter
                ? (MusicAdapter.ControlMediaPlayerFilter) getActivity() : null, mMusicList, 1));
        mRecycler_View.setAdapter(mAdapter);
        mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
    }

    @Override
    public void onScrolledToBottom()
    {
        // Requests the next page only while the footer is visible, so hiding the footer stops
        // further paging.
        if (mFooter_View.getVisibility() == View.VISIBLE)
        {
            getDatas();
        }
    }
}
