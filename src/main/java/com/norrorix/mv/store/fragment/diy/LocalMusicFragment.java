/*
 * Lists the device's music in a RecyclerView once the fragment is both prepared and visible.
 * initUI binds the views, the loading animation and the current user. getDatas fetches the list in
 * an AsyncTask while showing that animation, and showUI then wraps the list in a MusicAdapter.
 * onSaveInstanceState stores the list and both flags, so a recreated fragment that had finished
 * loading rebuilds the adapter from the saved list instead of querying again. A static filter set
 * through setFilter is handed to every adapter that showUI builds.
 */
package com.norrorix.mv.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MusicAdapter;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ChooseOnlineMusicfilter;
import com.norrorix.mv.store.utils.diy.MusicUtil;
import com.norrorix.mv.store.view.BaseFragment;

import java.util.ArrayList;

public class LocalMusicFragment extends BaseFragment
{
    private View mView;
    private RecyclerView mRecycler_View;
    private RelativeLayout mLoad_View;

    private MusicAdapter mAdapter;

    private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
    /**
     * Static, so a filter set on one instance is shared by all instances; it only takes effect
     * when showUI builds a new adapter.
     */
    private static ChooseOnlineMusicfilter mFilter;

    private boolean mIsPrepared = false;
    /**
     * Set only when a background load completes; together with mIsPrepared it decides whether a
     * restored fragment reuses the saved list.
     */
    private boolean mIsLoaded = false;

    private AnimationDrawable mAnimationDrawable;
    private UserInfo muserinfo;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved whole so a restore can skip the background query.
        outState.putSerializable("musicList", mMusicList);
        outState.putBoolean("isPrepared", mIsPrepared);
        outState.putBoolean("isLoaded", mIsLoaded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (mView == null)
        {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header,null);
        }else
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
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // initUI has to run before either load path, since getDatas and showUI use the views and
        // the animation it looks up.
        initUI();

        if (savedInstanceState == null) {

            mIsPrepared = true;
            lazyLoad();
        }else {
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            // When both flags are true a load had already finished, so the saved list is shown
            // directly. Otherwise the load is retried through lazyLoad, which still waits for
            // mIsPrepared and visibility.
            if (mIsPrepared && mIsLoaded){
                mMusicList = (ArrayList<MusicInfo>) savedInstanceState.getSerializable("musicList");
                showUI();

            }else {
                lazyLoad();
            }
        }
    }

    private void initUI()
    {
        muserinfo = UserDao.getInstan(getActivity()).getUserByUserId(Util.getLoginUserId(getActivity()));

        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);

        ImageView load_img = (ImageView) mView.findViewById(R.id.load_img);
        // The cast requires R.id.load_img to hold an AnimationDrawable, or it throws
        // ClassCastException.
        mAnimationDrawable = (AnimationDrawable) load_img.getDrawable();
    }

    @Override
    protected void lazyLoad()
    {
        if (getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        if (!mIsPrepared || !mIsVisible)
        {
            return;
        }

        // An empty list triggers a fetch; a fetch that comes back empty leaves the size at 0, so
        // the next lazyLoad fetches again. A non-empty list only appears after showUI has built
        // mAdapter, so the refresh branch always has an adapter.
        if (mMusicList.size() == 0)
        {
            getDatas();
        }else
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getDatas()
    {
        new AsyncTask<Void,Void,ArrayList<MusicInfo>>()
        {
            @Override
            protected void onPreExecute()
            {
                mLoad_View.setVisibility(View.VISIBLE);

                // The animation is started only when it is not already running and stopped only
                // when it is running.
                if (!mAnimationDrawable.isRunning())
                {
                    mAnimationDrawable.start();
                }
            }

            @Override
            protected ArrayList<MusicInfo> doInBackground(Void... params)
            {
                // Only the query runs off the main thread; every view change happens in
                // onPreExecute and onPostExecute, which run on the main thread.
                return MusicUtil.getIntance().getMusics(getActivity());
            }

            @Override
            protected void onPostExecute(ArrayList<MusicInfo> result)
            {
                // The result replaces the list reference, so showUI builds a fresh adapter around
                // it rather than updating the old one.
                mMusicList = result;

                mIsLoaded = true;

                mLoad_View.setVisibility(View.GONE);

                if (mAnimationDrawable.isRunning())
                {
                    mAnimationDrawable.stop();
                }

                showUI();
            }
        }.execute();
    }

    private void showUI()
    {
        // 宿主界面不控制播放器时（旧的音乐界面），由适配器自己试听
        mAdapter = new MusicAdapter(getActivity(),mRecycler_View,getActivity() instanceof MusicAdapter.ControlMediaPlayerFilter
                ? (MusicAdapter.ControlMediaPlayerFilter) getActivity() : null,mMusicList,2);

        // mFilter is still null if setFilter was never called, and it is passed to the adapter as
        // it is.
        mAdapter.setFilter(mFilter);
        mAdapter.setLocalOrOnline(1);

        mRecycler_View.setAdapter(mAdapter);

        mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Because mFilter is static, this reaches adapters built later by any instance but not
     * adapters that already exist.
     */
    public void setFilter(ChooseOnlineMusicfilter filter)
    {
        mFilter = filter;
    }
}
