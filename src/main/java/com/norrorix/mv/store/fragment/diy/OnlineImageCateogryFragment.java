/*
 * Shows background-image categories as a row of tabs over a ViewPager, with one
 * OnlineImageFragment per category keyed by its "bgimgdictid". lazyLoad fetches the category list
 * once, when the fragment is prepared and visible. initViewPager turns the resulting JSON array
 * into tabs, pages and the pager adapter. The array, the prepared and loaded flags and the current
 * index go into the saved state, so after recreation the tabs can be rebuilt from the stored JSON
 * without a new request. Tapping a tab moves the pager, and each page change recolours the tabs.
 */
package com.norrorix.mv.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineImageCateogryFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Fixed per instance from the class name and the creation time; every request in getDatas
     * carries it.
     */
    private final String mTAG = OnlineImageCateogryFragment.class.getSimpleName() + System.currentTimeMillis();

    private int mScreenWidth;

    private View mView;

    private HorizontalScrollView mScroll_View;
    private LinearLayout mTab_View;
    private ViewPager mView_Pager;

    /**
     * A page and its tab label are added in the same loop iteration, so index i in mTextViews is
     * the label of page i in mViewList.
     */
    private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();
    private ArrayList<TextView> mTextViews = new ArrayList<TextView>();

    private OnlineImageFragment mOnlineFragment;

    private LayoutInflater mInflater;

    private RelativeLayout mLoad_View;

    private AnimationDrawable mAnimationDrawable;

    private ImageView mReload_Img;

    /**
     * Null until a response arrives or saved state is restored. Once it is non-null, even as an
     * empty array, lazyLoad no longer fetches.
     */
    private JSONArray mJsonArray = null;

    private boolean mIsPrepared = false;

    private boolean mIsLoaded = false;

    private boolean mIsLoadFlags = false;

    /**
     * Number of tabs that divide the screen width, at most 8; recomputed in initViewPager.
     */
    private int mNormalCount = 8;
    
    private int mCurrentIndex;

    private int mItemWidth;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The array is stored as text only when it has entries. An empty result is not stored, so
        // the restore path falls back to lazyLoad.
        if (mJsonArray != null && mJsonArray.length() >0)
            outState.putString("jsonString", mJsonArray.toString());
        outState.putBoolean("isPrepared", mIsPrepared);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("currentIndex", mCurrentIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view survives view recreation. A reused view is detached from its old
        // parent first, because a View can have only one parent.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_online_background_image_cateogry, null);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();

        initUI();

        // A fresh start marks the fragment prepared and may fetch. A restore rebuilds from the
        // saved JSON only when it was prepared, loaded and non-empty; otherwise lazyLoad decides
        // using the restored flags.
        if (savedInstanceState == null){
            mIsPrepared = true;
            lazyLoad();
        }else {
            try {
                String jsonString = savedInstanceState.getString("jsonString");
                // If the saved string cannot be parsed, the empty catch leaves the fragment with
                // no tabs and no request.
                mJsonArray = jsonString != null ? new JSONArray(jsonString) : null;
                mIsPrepared = savedInstanceState.getBoolean("isPrepared");
                mIsLoaded = savedInstanceState.getBoolean("isLoaded");
                if (mIsPrepared && mIsLoaded && mJsonArray != null && mJsonArray.length() >0){
                    mCurrentIndex = savedInstanceState.getInt("currentIndex");
                    initViewPager();
                }else {
                    lazyLoad();
                }
            } catch (JSONException e) {}
        }

    }

    /**
     * 获取传递的数据
     */
    private void getIntentData() {
        // Screen width in pixels, divided among the visible tabs in initViewPager.
        mScreenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

        mInflater = LayoutInflater.from(getActivity());
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        mScroll_View = (HorizontalScrollView) mView.findViewById(R.id.scroll_view);
        mTab_View = (LinearLayout) mView.findViewById(R.id.tab_view);
        mView_Pager = (ViewPager) mView.findViewById(R.id.view_pager);

        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        ImageView loading_Img = (ImageView) mView.findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) loading_Img.getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
    }

    @Override
    protected void lazyLoad() {
        // lazyLoad also runs from onActivityCreated, so it first checks the activity. It then
        // returns when the fragment is not prepared, not visible or already holding data.
        if (getActivity() == null || getActivity().isFinishing()){
            return;
        }
        
        if (!mIsPrepared || !mIsVisible || mJsonArray != null){
            return;
        }

        getDatas();
    }

    /**
     * 获取数据
     */
    private void getDatas() {

        // mIsLoadFlags stops a second call from sending another request before onAfter clears it.
        if (!mIsLoadFlags) {
            mIsLoadFlags = true;

            HashMap<String, String> map = Util.getMap(getActivity());
            OkHttpUtils
                    .post()
                    .url("http://api.example:8080/jmtravel/json/querybgimgdicts")
                    .params(map)
                    .tag(mTAG)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request) {
                            mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Img.setVisibility(View.GONE);
                            if (!mAnimationDrawable.isRunning())
                                mAnimationDrawable.start();

                        }

                        @Override
                        public void onAfter() {
                            mIsLoadFlags = false;
                            mLoad_View.setVisibility(View.GONE);
                            if (mAnimationDrawable.isRunning()) {
                                mAnimationDrawable.stop();
                            }

                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                mReload_Img.setVisibility(View.VISIBLE);
                                Util.toastMessage(getActivity(), e.toString());
                            }
                        }

                        @Override
                        public void onResponse(String s) {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);

                                    int code = jsonObject.getInt("code");
                                    // A code of 0 shows the server message and the reload icon,
                                    // yet the "data" array is still read and the pager built from
                                    // it. A missing "data" throws into the catch, which toasts the
                                    // error and shows the reload icon.
                                    if (code == 0) {
                                        Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                                        mReload_Img.setVisibility(View.VISIBLE);
                                    }
                                    mJsonArray = jsonObject.getJSONArray("data");
                                    initViewPager();
                                } catch (JSONException e) {
                                    Util.toastMessage(getActivity(), e.toString());
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // An empty array leaves the tab strip and pager in their current visibility and shows the
        // reload icon instead; mIsLoaded is set either way.
        if (mJsonArray.length() > 0){
            mScroll_View.setVisibility(View.VISIBLE);

            mView_Pager.setVisibility(View.VISIBLE);
        }else {
            mReload_Img.setVisibility(View.VISIBLE);
        }
        mIsLoaded = true;

        // At most 8 tabs share the screen width; more tabs scroll
        mNormalCount = mJsonArray.length() <= 8 ? mJsonArray.length() : 8;
        // Example: a 1080-pixel screen with 12 categories gives mNormalCount 8 and tabs 1080 / 8 =
        // 135 px wide. That is 1620 px in all, so the strip scrolls. With no categories the width
        // is 0 and the division is skipped.
        mItemWidth = mNormalCount > 0 ? (int) (mScreenWidth/mNormalCount+ 0.5F) : 0;
        for (int i = 0; i < mJsonArray.length(); i++) {

            // Copied into a final local so each click listener moves the pager to its own tab's
            // page.
            final int position = i;

            try {
                JSONObject jsonObject = mJsonArray.getJSONObject(i);

                mOnlineFragment = new OnlineImageFragment();
                Bundle bundle = new Bundle();
                // An element without "bgimgdictid" or "name" throws here or at setText, before
                // either list is changed, so it adds neither a tab nor a page.
                bundle.putString("imgDictId", jsonObject.getString("bgimgdictid"));
                mOnlineFragment.setArguments(bundle);

                View view = mInflater.inflate(R.layout.item_online_background_image_category_tv, null);
                final TextView tv = (TextView) view.findViewById(R.id.name_text);
                tv.setText(jsonObject.getString("name"));
                tv.getLayoutParams().width = mItemWidth;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mView_Pager.setCurrentItem(position);
                    }
                });
                // The last tab hides its divider, and the first tab starts highlighted.
                if (i == mJsonArray.length() - 1){
                    view.findViewById(R.id.splitline_view).setVisibility(View.INVISIBLE);
                }
                if (i == 0){
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_check_on));
                }
                mTextViews.add(tv);
                mTab_View.addView(view);

                mViewList.add(mOnlineFragment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The pages use the child fragment manager because they live inside this fragment. The
        // pager then jumps to mCurrentIndex, which a restore may have set.
        mView_Pager.setAdapter(new FragmentAdapter(mViewList, getChildFragmentManager()));
        mView_Pager.setCurrentItem(mCurrentIndex);
        mView_Pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Recolours every label: the selected position gets the checked colour and all others the
        // normal one, relying on label i matching page i.
        for (int i = 0; i < mTextViews.size(); i++){
            if (i == position){
                mTextViews.get(i).setTextColor(ContextCompat.getColor(getContext(), R.color.color_check_on));
            }else {
                mTextViews.get(i).setTextColor(ContextCompat.getColor(getContext(), R.color.color_tv_normal));
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
