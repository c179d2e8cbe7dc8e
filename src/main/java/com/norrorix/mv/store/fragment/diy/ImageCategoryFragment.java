/*
 * Lists local images in a vertical RecyclerView, with the images built by ImageUtil from a cursor.
 * getDatas uses an AsyncTask: the cursor is opened in the background, its row count is kept in
 * mLastCount, and the result replaces mImageList before showUI attaches a new adapter. When a
 * result with request code 10 arrives, a new cursor is queried and the list reloads only if it has
 * more rows than before. Saved state keeps the list and the count, so a restore skips the query.
 */
package com.norrorix.mv.store.fragment.diy;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.ImageCategoryAdapter;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.diy.ImageUtil;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;

import java.util.ArrayList;

public class ImageCategoryFragment extends Fragment {

    // UI控件

    private RecyclerView mRecycler_View;
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;


    //本地全局变量

    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    private boolean mIsLoaded = false;
    /**
     * Opened on first use in doInBackground and reused by later loads; onActivityResult replaces
     * it.
     */
    private Cursor mCursor = null;
    /**
     * Row count at the last load, used to detect newly added images.
     */
    private int mLastCount;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reuses the existing view and detaches it from its old parent, because a View can have
        // only one parent.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.activity_normal_recyclerview_without_header, null);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("imageList", mImageList);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("lastCount", mLastCount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        if (savedInstanceState == null) {
            getDatas();
        } else {
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            // A restored, already loaded list is shown directly; otherwise the images are queried
            // again.
            if (mIsLoaded) {
                mImageList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");
                mLastCount = savedInstanceState.getInt("lastCount");
                showUI();
            } else {
                getDatas();
            }

        }
    }

    /**
     * 简述: 获取传递过来的数据
     */
    private void getIntentData() {

    }

    /**
     * 简述: 初始化UI
     */
    private void initUI() {

        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();

    }

    /**
     * 简述: 添加事件触发
     */
    private void addEventListener() {
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener());
    }

    /**
     * 简述: 请求数据
     */
    private void getDatas() {
        new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {

            @Override
            protected void onPreExecute() {
                // Clears the old list and swaps the grid for the loading overlay before the
                // background query starts.
                mImageList.clear();
                mRecycler_View.setVisibility(View.GONE);
                mLoad_View.setVisibility(View.VISIBLE);
                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
            }

            @Override
            protected ArrayList<ImageInfo> doInBackground(Void... params) {
                // A cursor set by onActivityResult is reused here, so that reload does not query a
                // second time.
                if(mCursor==null) {
                    mCursor = ImageUtil.getIntance().getCursor(getActivity(), "");
                }
                // A null cursor counts as 0 rows.
                mLastCount = mCursor==null?0:mCursor.getCount();
                return ImageUtil.getIntance().getImages(getActivity(),
                        mCursor);
            }

            @Override
            protected void onPostExecute(ArrayList<ImageInfo> result) {
                // The result replaces the list reference, so showUI has to build a new adapter
                // around it.
                mImageList = result;
                mIsLoaded = true;
                mRecycler_View.setVisibility(View.VISIBLE);
                mLoad_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
                showUI();
            }

        }.execute();
    }

    /**
     * 简述: 显示UI
     */
    private void showUI() {
        // Attaches a new adapter and a new LinearLayoutManager on every call.
        mRecycler_View.setAdapter(new ImageCategoryAdapter(getActivity(), mRecycler_View, mImageList));
        mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // The old cursor is closed before the new query. If the new one has more rows than
                // mLastCount (for example 6 against 5), getDatas reuses it; otherwise it is
                // closed.
                if (mCursor != null) {
                    mCursor.close();
                }
                mCursor = ImageUtil.getIntance().getCursor(getActivity(), "");
                if (mCursor!=null && mCursor.getCount() > mLastCount) {
                    getDatas();
                } else if (mCursor != null) {
                    mCursor.close();
                }
                break;
        }
    }

}
