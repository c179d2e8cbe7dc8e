/*
 * Shows downloadable background images grouped by category. A dictionary request fills a JSON
 * array of categories, and initViewPager turns each entry into a tab label and a BgIntnetFragment
 * page in a ViewPager. Tabs and pages are linked through parallel lists indexed by position:
 * tapping a tab selects its page, and the page-change callbacks slide an underline under the
 * current tab with zero-length TranslateAnimations, tracking its x offset in mBeginPosition and
 * mEndPosition. The category array and the selected index are saved across recreation, so the
 * pages can be rebuilt without another request.
 */
package com.norrorix.mv.store.a.diy.bgphoto;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BgIntnetSActivity extends FragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    /**
     * Tag for this screen's HTTP requests; the timestamp suffix makes it differ per instance, so
     * onDestroy cancels only this instance's calls.
     */
    private final String TAG = BgIntnetSActivity.class.getSimpleName()
            + System.currentTimeMillis();
    private RelativeLayout mBack_View;
    private LinearLayout mTab_View;
    private HorizontalScrollView mHorizontalScrollView;
    private ViewPager mViewPager;
    private View mUnderline_View;
    private View mPx_View;
    private LinearLayout mBottom_View;
    private Button mNext_ButtonF;
    private BgIntnetFragment mbgIntnetFragment;
    /**
     * Parallel lists filled in the same order by initViewPager: page i, the tab label for page i,
     * and the underline width for that label.
     */
    private ArrayList<BgIntnetFragment> mViewList = new ArrayList<>();
    private ArrayList<TextView> mTextViewList = new ArrayList<>();
    private ArrayList<Integer> mWidthList = new ArrayList<>();
    /**
     * Index of the selected page; it drives the underline position and is saved in
     * onSaveInstanceState.
     */
    private int mCurrentIndex;
    /**
     * Underline x offset in pixels where the next drag step starts; it is updated after each
     * scroll step.
     */
    private int mBeginPosition;
    /**
     * Underline x offset where the last animation ended; onPageSelected animates from here.
     */
    private int mEndPosition;
    /**
     * True once the pager is settling, so onPageScrolled stops moving the underline until the next
     * drag.
     */
    private boolean mIsEnd;
    /**
     * Width in pixels of each tab label: the screen width divided by the number of visible tabs.
     */
    private int mItemWidth;
    /**
     * Number of tabs that share the screen width, at most 4.
     */
    private int mNormalCount = 4;
    private int mScreenWidth;
    private RelativeLayout mLoad_View;
    private ImageView mReload_Btn;
    private int mTemplateId = -1;
    private TranslateAnimation mAnimation;
    private AnimationDrawable mAnimationDrawable;
    private String mDictURL;
    private String mTypeURL;
    private int mType;
    private JSONArray mJsonArray;
    private RelativeLayout operate_view;
    /**
     * Set in initUI and cleared in onDestroy, so getIntance returns null once this screen is gone.
     */
    public static BgIntnetSActivity mIntance;// 静态变量

    public static BgIntnetSActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videotemplate);
        initUI();
        getIntentData();
        addEventListener();
        // A fresh start fetches the categories; after recreation, onRestoreInstanceState rebuilds
        // from the saved JSON instead.
        if (savedInstanceState == null) {
            getData();
        }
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
        // Cancels in-flight requests tagged with TAG, so their callbacks do not touch the views of
        // a destroyed activity.
        OkHttpUtils.getInstance().cancelTag(TAG);
        mIntance = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty array is saved; onRestoreInstanceState treats a missing string as a
        // reason to fetch again.
        if (mJsonArray != null && mJsonArray.length() > 0) {
            outState.putString("jsonString", mJsonArray.toString());
        }
        outState.putInt("mCurrentIndex", mCurrentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            String jsonString = savedInstanceState.getString("jsonString");
            if (jsonString != null && jsonString.length() > 0) {
                // The saved index is applied only when the array is restored, because
                // initViewPager uses it to place the underline and pick the first page.
                mCurrentIndex = savedInstanceState.getInt("mCurrentIndex");
                mJsonArray = new JSONArray(jsonString);
                initViewPager();
            } else {
                getData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the category-list endpoint and the per-category endpoint that is handed to each page,
     * and hides the next button.
     */
    private void getIntentData() {
        mDictURL = "http://www.server.example:8080/app_Server/JMApi/ChapterBkImgAction_getBkImgDicts";
        mTypeURL = "http://www.server.example:8080/app_Server/JMApi/ChapterBkImgAction_getBkImgsByType?";
        mNext_ButtonF.setVisibility(View.GONE);
    }

    private void initUI() {
        mIntance = this;
        mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.jm_intnet_photo);
        operate_view = (RelativeLayout) findViewById(R.id.operate_view);
        operate_view.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.operate_text)).setText(R.string.jm_accomplish_str);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        mTab_View = (LinearLayout) findViewById(R.id.tab_view);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mUnderline_View = findViewById(R.id.underline_view);
        mPx_View = findViewById(R.id.px_view);
        mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
        mNext_ButtonF = (Button) findViewById(R.id.next_buttonF);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
                .getDrawable();
        mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mReload_Btn.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        mBottom_View.setOnClickListener(this);
        operate_view.setOnClickListener(this);
    }

    /**
     * Requests the category list. onBefore starts the loading animation and hides the content, and
     * onAfter stops the animation. onError or a failed response shows the reload button, and
     * clicking it calls this method again.
     */
    private void getData() {
        OkHttpUtils.get().url(mDictURL).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onBefore(Request request) {
                mLoad_View.setVisibility(View.VISIBLE);
                mReload_Btn.setVisibility(View.GONE);
                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
                mHorizontalScrollView.setVisibility(View.GONE);
                mPx_View.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                mBottom_View.setVisibility(View.GONE);
            }

            @Override
            public void onAfter() {
                mLoad_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (BgIntnetSActivity.this != null && !BgIntnetSActivity.this.isFinishing()) {
                    mReload_Btn.setVisibility(View.VISIBLE);
                    Util.toastMessage(BgIntnetSActivity.this, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String result) {
                try {
                    if (BgIntnetSActivity.this != null && !BgIntnetSActivity.this.isFinishing()) {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 0 is treated as a server-side failure; any other code shows
                        // the content and builds the pages from the data array.
                        if (jsonObject.getInt("code") == 0) {
                            mReload_Btn.setVisibility(View.VISIBLE);
                            Util.toastMessage(BgIntnetSActivity.this,
                                    R.string.jm_server_busy_str);
                        } else {
                            mHorizontalScrollView.setVisibility(View.VISIBLE);
                            mViewPager.setVisibility(View.VISIBLE);
                            mBottom_View.setVisibility(View.VISIBLE);
                            mPx_View.setVisibility(View.VISIBLE);
                            mJsonArray = jsonObject.getJSONArray("data");
                            initViewPager();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key leaves the content hidden and offers reload.
                    e.printStackTrace();
                    mReload_Btn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initViewPager() {
        // An empty array builds no tabs; returning here also prevents dividing by a zero tab count
        // below.
        if (mJsonArray.length() == 0) {
            return;
        }
        mNormalCount = mJsonArray.length() <= 4 ? mJsonArray.length() : 4;
        // Example: a 1080 px screen with 6 categories gives mNormalCount 4 and mItemWidth 1080 / 4
        // = 270.
        mItemWidth = (int) (mScreenWidth / mNormalCount + 0.5f);
        for (int i = 0; i < mJsonArray.length(); i++) {
            // Copied into a final local so each tab's click listener selects its own page.
            final int position = i;
            try {
                JSONObject resObject = mJsonArray.getJSONObject(i);
                mbgIntnetFragment = new BgIntnetFragment();
                Bundle bundle = new Bundle();
                // Each page receives its category type, its index and the per-category URL as
                // fragment arguments.
                bundle.putInt("type", resObject.getInt("type"));
                bundle.putInt("viewindex", i);
                bundle.putString("url", mTypeURL);
                mbgIntnetFragment.setArguments(bundle);

                // All JSON fields except name are read before any view is added. Name is read
                // before any list entry, so a bad entry adds nothing and the parallel lists stay
                // aligned.
                View view = LayoutInflater.from(this).inflate(R.layout.layout_video_text, null);
                TextView tv = (TextView) view.findViewById(R.id.tv);
                tv.getLayoutParams().width = mItemWidth;
                String name = resObject.getString("name");
                tv.setText(name);
                tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(position);
                    }
                });

                mTab_View.addView(view);
                mTextViewList.add(tv);
                // The underline width is estimated from the label length at 15 sp per character,
                // converted to pixels; for example, a 4-character name converts 60 sp.
                mWidthList.add(Util.sp2px(this, name.length() * 15f));
                mViewList.add(mbgIntnetFragment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The underline is placed before the adapter is set; setCurrentItem then shows the
        // restored or default page.
        setUnderlinePosition(mCurrentIndex);
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(mCurrentIndex);
    }

    /**
     * 设置下标线的位置
     * 
     * @param position
     */
    private void setUnderlinePosition(int position) {
        // Highlights the tab text; onPageSelected resets every tab to black before calling this.
        mTextViewList.get(position).setTextColor(
                this.getResources().getColor(R.color.headbg));
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
        lp.width = mWidthList.get(position);
        // Centres the underline under a tab through its left margin. Example: a 270 px tab and a
        // 180 px underline give a 45 px margin. Movement between tabs comes from the translate
        // animation, not from this margin.
        lp.leftMargin = (mItemWidth - lp.width) / 2;
        mUnderline_View.setLayoutParams(lp);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mTextViewList.size(); i++) {
            mTextViewList.get(i).setTextColor(Color.BLACK);
        }

        setUnderlinePosition(position);
        // Moves from where the last drag left the underline to the selected tab's offset, position
        // * mItemWidth; zero duration with fillAfter holds it there.
        mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * position, 0, 0);
        mBeginPosition = mItemWidth * position;
        mCurrentIndex = position;
        mAnimation.setFillAfter(true);
        mAnimation.setDuration(0);
        mUnderline_View.startAnimation(mAnimation);
        // Scrolls the tab strip so the tab before the selected one sits at the left edge, which
        // keeps a neighbour visible.
        mHorizontalScrollView.smoothScrollTo((mCurrentIndex - 1) * mItemWidth, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!mIsEnd) {
            // Dragging toward the next page, the offset grows from the current tab by the swipe
            // fraction. Example: index 1, width 270 and offset 0.5 give 270 + 135 = 405.
            if (mCurrentIndex == position) {
                mEndPosition = mItemWidth * mCurrentIndex
                        + (int) (mItemWidth * positionOffset);
            }
            // Dragging toward the previous page, position is one below the current index, so the
            // underline moves back by the remaining fraction. Example: index 1 and offset 0.75
            // give 270 - (int)(270 * 0.25) = 270 - 67 = 203.
            if (mCurrentIndex == position + 1) {
                mEndPosition = mItemWidth * mCurrentIndex
                        - (int) (mItemWidth * (1 - positionOffset));
            }
            mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
            mAnimation.setFillAfter(true);
            mAnimation.setDuration(0);
            mUnderline_View.startAnimation(mAnimation);
            mHorizontalScrollView.invalidate();
            // The next step animates from here, so each callback moves the underline only by the
            // change since the last one.
            mBeginPosition = mEndPosition;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A new drag re-enables underline tracking in onPageScrolled.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mIsEnd = false;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            // Once the pager is settling it finishes the move on its own, so tracking stops and
            // the start offset is reset to the current tab.
            mIsEnd = true;
            mBeginPosition = mCurrentIndex * mItemWidth;

            // When the pager settles back onto the page that is already selected, the underline
            // snaps from the drag position to that tab's offset.
            if (mViewPager.getCurrentItem() == mCurrentIndex) {
                mUnderline_View.clearAnimation();
                mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex
                        * mItemWidth, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(1);
                mUnderline_View.startAnimation(mAnimation);
                mHorizontalScrollView.invalidate();
                mEndPosition = mCurrentIndex * mItemWidth;
            }
        }
    }

    /**
     * Serves the fragments built in initViewPager by position; the count is the number of
     * categories that parsed.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mViewList.get(position);
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks in quick succession are ignored, so a double tap does not start two reloads or
        // finish twice.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.reload_btn:
                getData();
                break;
            // The done button only closes the screen, the same as back.
            case R.id.operate_view:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // Applies the slide-out transition right after finishing.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
