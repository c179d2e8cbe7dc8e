/*
 * Shows the images of one directory in a grid with sticky headers, loaded on an AsyncTask through
 * ImageUtil using the dirPath and filePath arguments. After loading, sortList gives each distinct
 * mAddTime its own section number, in order of first appearance, and marks alternate images inside
 * each section. showUI then attaches ImageShowAdapter. The hosting ImageShowActivity receives
 * mHandler in onAttach and can send what=1 to refresh the grid. The adapter reports the picked
 * image through chooseImage, which stores it in the public mImageInfo, and the grid's scroll state
 * is saved and restored together with the list.
 */
package com.norrorix.mv.store.fragment.diy;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageShowActivity;
import com.norrorix.mv.store.adapter.diy.ImageShowAdapter;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.diy.ImageUtil;
import com.norrorix.mv.store.utils.filter.ImageChooseCustomFilter;
import com.norrorix.mv.store.utils.filter.TwoIntFilter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class ImageShowFragment extends Fragment implements ImageChooseCustomFilter {

    // UI控件

    private StickyGridHeadersGridView mGrid_View;
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;


    //本地全局变量

    private int[] mSectionCount;
    /**
     * Set in onAttach; the host must be an ImageShowActivity or the cast throws
     * ClassCastException.
     */
    private ImageShowActivity mActivity;
    private ImageShowAdapter nAdapter;
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
    /**
     * Maps each add-time value to its section number; mSection holds the next number to hand out,
     * starting at 1.
     */
    private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
    public ImageInfo mImageInfo = null;
    private String mDirPath = "";
    /**
     * Passed both to the ImageUtil query and to the adapter.
     */
    private String mFilePath = null;
    private boolean mIsLoaded = false;
    private int mSection = 1;
    private View mView;

    // 查看大图的Handler
    private Handler mHandler = new Handler() {
        // Only what=1 is handled: it refreshes the adapter if one exists. Any other message is
        // ignored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (nAdapter != null)
                        nAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            // Inflated against the container without attaching it, and reused with its old parent
            // removed on later calls.
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_image_show, container, false);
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
        // Stores the grid's own scroll state so that it can be reapplied after a restore.
        if (mGrid_View != null) {
            outState.putParcelable("keepPos", mGrid_View.onSaveInstanceState());
        }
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
            if (mIsLoaded) {
                mImageList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");
                // The adapter is set before the saved grid state is reapplied, so the restored
                // position refers to the loaded items.
                showUI();
                Parcelable p = savedInstanceState
                        .getParcelable("keepPos");

                if (p != null) {
                    mGrid_View.onRestoreInstanceState(p);
                }
            } else {
                getDatas();
            }

        }
    }

    /**
     * 简述: 获取传递过来的数据
     */
    private void getIntentData() {
        Bundle bundle = getArguments();
        // Requires an arguments bundle; either path may be null, and each is passed through as it
        // is.
        mDirPath = bundle.getString("dirPath");
        mFilePath = bundle.getString("filePath");
    }

    /**
     * 简述: 初始化UI
     */
    private void initUI() {

        mGrid_View = (StickyGridHeadersGridView) mView.findViewById(R.id.grid_view);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
    }

    /**
     * 简述: 添加事件触发
     */
    private void addEventListener() {
        // Pauses Universal Image Loader while the grid is scrolled or flung.
        mGrid_View.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * 简述: 请求本地数据
     */
    private void getDatas() {
        new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {

            @Override
            protected void onPreExecute() {
                mGrid_View.setVisibility(View.GONE);
                mLoad_View.setVisibility(View.VISIBLE);
                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
            }

            @Override
            protected ArrayList<ImageInfo> doInBackground(Void... params) {
                return ImageUtil.getIntance().getImagesByDirPath(getActivity(),
                        mDirPath, mFilePath);
            }

            @Override
            protected void onPostExecute(ArrayList<ImageInfo> result) {
                mImageList = result;
                mIsLoaded = true;
                mGrid_View.setVisibility(View.VISIBLE);
                mLoad_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
                // Sections and positions are assigned before showUI, so the adapter is created
                // with items that already carry them.
                sortList();
                showUI();
            }

        }.execute();
    }

    /**
     * 简述: 对数据进行排序
     */
    private void sortList() {
        ListIterator<ImageInfo> iterator = mImageList.listIterator();
        while (iterator.hasNext()) {
            ImageInfo info = iterator.next();
            String ym = info.mAddTime;
            // Example: add times A, A, B give sections 1, 1, 2, and mSection ends at 3.
            if (!mSectionMap.containsKey(ym)) {
                info.mSection = mSection;
                mSectionMap.put(ym, mSection);
                mSection++;
            } else {
                info.mSection = mSectionMap.get(ym);
            }
        }
        // With an empty list no section is assigned, mSection stays 1, and the counting pass is
        // skipped.
        if (mSection >= 2) {
            int newSection = 1;
            int counter = 0;
            // The array holds one entry for each section except the last: three sections give
            // length 2.
            mSectionCount = new int[mSection - 2];
            // The counting pass expects images of the same section to be adjacent. Inside a
            // section every even count sets mPosition 1, so with A, A, A, B, B the second and
            // fifth items are marked and the stored count for section 1 is 3.
            for (int i = 0; i < mImageList.size(); i++) {
                if (newSection == mImageList.get(i).mSection) {
                    if (++counter % 2 == 0) {
                        mImageList.get(i).mPosition = 1;
                    }
                } else {
                    mSectionCount[newSection - 1] = counter;
                    counter = 1;
                    newSection++;
                }
            }
        }
    }

    /**
     * 简述: 显示UI
     */
    private void showUI() {
        // The fragment serves as the image-choice callback, and the host activity must also
        // implement TwoIntFilter.
        nAdapter = new ImageShowAdapter(getActivity(), this,
                (TwoIntFilter) getActivity(), mGrid_View, mImageList, mFilePath);
        mGrid_View.setAdapter(nAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (ImageShowActivity) context;
        // Gives the activity this fragment's handler, so that it can ask the grid to refresh.
        mActivity.setHandler(mHandler);
    }

    @Override
    public void chooseImage(ImageInfo info) {
        mImageInfo = info;
    }
}
