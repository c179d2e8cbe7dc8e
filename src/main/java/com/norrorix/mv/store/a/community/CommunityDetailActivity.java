/*
 * Shows one community theme: a header with cover image, title, description, post and member counts
 * and a follow toggle, above a two-tab pager of post lists. onCreate first reads the theme id and
 * title from the launching intent, then binds views and listeners. On a fresh start it fetches the
 * header data over HTTP, parses it into info and calls showTopUI, which renders the header and
 * builds both fragments and the pager adapter. On recreation, onRestoreInstanceState reuses the
 * saved info and scroll position if a load had succeeded, and fetches again otherwise. Follow
 * changes come back through concernSuccess, which updates info, the member count and the main
 * community screen's follow counter.
 */
package com.norrorix.mv.store.a.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.community.CommunityDetailTopInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.community.ChooseFriendDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.fragment.community.CommunityDetailFragment;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.community.AddOrCancelComCocernThread;
import com.norrorix.mv.store.utils.community.CommunityJSONHelper;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.view.StickyNavLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning for the non-static mHandler below, which posts back into this activity
 * from the cache-clearing thread.
 */
@SuppressLint("HandlerLeak")
public class CommunityDetailActivity extends FragmentActivity implements
        OnClickListener,OnPageChangeListener,ConcernCustomFilter {
    /**
     * Tag set on the header request in getData so onDestroy can cancel it by tag; the timestamp is
     * taken once at class initialisation, so every instance shares the same value.
     */
    public static final String TAG = CommunityDetailActivity.class
            .getSimpleName() + System.currentTimeMillis();
    /**
     * Number of tabs; the screen width is divided by it to size and place the underline, so a 1080
     * px wide screen gives 540 px per tab.
     */
    private final int TABSIZE = 2;
    /**
     * Index of the last selected tab; onPageSelected reads it to choose the underline's direction
     * and to reset the old title's colour, then overwrites it.
     */
    private int current_index = 0;
    private DisplayImageOptions options;
    private int m_width;

    // 获取从点击进来传入的主题ID,默认为0
    private int themeid;
    // 获取该社区主题名称
    private String themetitle;
    /**
     * Logged-in user id read from preferences, 0 when none is stored; sent as login_uid with the
     * header request and kept across recreation.
     */
    private int loginuid;
    private TextView title_text;
    // 所有活动/精华文本
    private TextView allTextView, creamTextView;
    // 社区主题名称，介绍
    private TextView titleTextView, introTextView;
    // 社区头像，关注文本，发表文章，成员
    private ImageView headImageView;
    private TextView concernTextView, publishcountTextView,presoncountTextView;
    // 成员布局，关注布局
    private LinearLayout personLayout, concernLayout;
    // 跳进介绍布局
    private RelativeLayout nextLayout;
    private Button next_buttonF;
    // 下划线
    private View underlineView;
    // 动画效果
    private TranslateAnimation animation;
    // 让viewPager跟TabHost对应起来
    private ViewPager viewPager;
    /**
     * Both tabs use the same fragment class; creamFragment differs only by a type argument of 1.
     */
    private CommunityDetailFragment allFragment, creamFragment;
    /**
     * Pages backing MyAdapter, appended by addFragment in tab order: all, then cream.
     */
    private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
    //主界面导航栏
    private RelativeLayout back_view;
    // 加载失败ImageView
    private ImageView reload_btn;
    //加载动画
    private RelativeLayout load_view;
    private AnimationDrawable animationDrawable;
    /**
     * Parsed header data; null until a fetch succeeds or a saved copy is restored, and read by
     * showTopUI, concernSuccess and the intro screen.
     */
    private CommunityDetailTopInfo info;
    private StickyNavLayout stickyNavLayout;
    /**
     * Set once a response with a nonzero code has been parsed; saved so a recreated activity knows
     * whether the saved info can be used.
     */
    private boolean mIsLoad;
    private WaitDialog waitDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_detail);
        getIntentData();
        initUI();
        addEventListener();
        // Only a fresh start loads here; on recreation onRestoreInstanceState decides between
        // reusing saved data and fetching again.
        if (savedInstanceState == null){
            loginuid = DiyData.getIntance(). getIntegerData(this, "loginUid", 0);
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
        // Drops bitmaps held in the image loader's memory cache and cancels requests carrying TAG,
        // so a late response does not reach a destroyed activity.
        ImageLoader.getInstance().clearMemoryCache();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    /**
     * themeid falls back to 0 and themetitle to null when the launching intent lacks these extras.
     */
    void getIntentData(){
        themeid = getIntent().getIntExtra("themeid", 0);
        themetitle = getIntent().getStringExtra("themetitle");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // info is written even when null; it is read back only when mIsLoad is true. scrollTop is
        // the sticky layout's scroll offset, reapplied on restore.
        super.onSaveInstanceState(outState);
        outState.putSerializable("info",info);
        outState.putString("themetitle",themetitle);
        outState.putInt("themeid",themeid);
        outState.putInt("scrollTop",stickyNavLayout.getFinalY());
        outState.putInt("loginuid", loginuid);
        outState.putBoolean("mIsLoad", mIsLoad);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // mIsLoad and loginuid are restored first because the branch below depends on mIsLoad and
        // getData sends loginuid.
        mIsLoad = savedInstanceState.getBoolean("mIsLoad");
        loginuid = savedInstanceState.getInt("loginuid");
        // A previous successful load is redrawn from the bundle without a network call; otherwise
        // the header is fetched again.
        if (mIsLoad){
            info = (CommunityDetailTopInfo) savedInstanceState.getSerializable("info");
            themeid = savedInstanceState.getInt("themeid");
            themetitle = savedInstanceState.getString("themetitle");
            loginuid = savedInstanceState.getInt("loginuid");
            stickyNavLayout.setFinalY(savedInstanceState.getInt("scrollTop"));
            showTopUI();
        }else {
            getData();
        }
    }

    /**
     * Requests the theme header with a fixed aid, the theme id and the login uid as query
     * parameters; the callbacks swap between the loading animation, the retry image and the
     * content.
     */
    private void getData(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("aid", "600710");
        map.put("query_id", themeid+"");
        map.put("login_uid", loginuid+"");
        OkHttpUtils.get()
                .url("http://www.community.example:8080/jmcomicv2/v20/appclient/data_infos.json")
                .tag(TAG)
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        next_buttonF.setVisibility(View.GONE);
                        stickyNavLayout.setVisibility(View.INVISIBLE);
                        load_view.setVisibility(View.VISIBLE);
                        reload_btn.setVisibility(View.GONE);
                        animationDrawable.start();
                    }

                    @Override
                    public void onAfter() {
                        load_view.setVisibility(View.GONE);
                        if (animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The callback can arrive after the user has left, so only a live activity
                        // shows the retry image and the network toast.
                        if (CommunityDetailActivity.this != null && !CommunityDetailActivity.this.isFinishing()) {
                            reload_btn.setVisibility(View.VISIBLE);
                            Util.toastMessage(CommunityDetailActivity.this,R.string.jm_net_is_not_connect_str);
                        }
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            if (CommunityDetailActivity.this != null && !CommunityDetailActivity.this.isFinishing()) {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                // A code of 0 counts as a server failure: the retry image and a
                                // busy toast are shown and nothing is parsed. Any other code marks
                                // the load done and renders the parsed header.
                                if (code == 0) {
                                    reload_btn.setVisibility(View.VISIBLE);
                                    Util.toastMessage(CommunityDetailActivity.this,R.string.jm_server_busy_str);
                                } else {
                                    mIsLoad = true;
                                    info = CommunityJSONHelper.getIntance().showDetailTopJson(jsonObject);
                                    showTopUI();
                                }
                            }
                        } catch (JSONException e) {
                            reload_btn.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Renders info into the header, then creates both tab fragments and a new adapter, starting on
     * tab 0 with its underline placed and title highlighted; info must be non-null when this runs.
     */
    private void showTopUI(){
        next_buttonF.setVisibility(View.VISIBLE);
        stickyNavLayout.setVisibility(View.VISIBLE);
        // ImageLoader加载头像
        try {
            ImageLoader.getInstance().displayImage(info.themecoverimg,
                    headImageView, options);
        } catch (Exception e) {
            headImageView.setBackgroundResource(R.drawable.circleimage);
        }
        titleTextView.setText(info.themetitle);
        // An empty title or description hides its view rather than leaving a blank line.
        if (info.themetitle.length() == 0) {
            titleTextView.setVisibility(View.GONE);
        }
        introTextView.setText(info.themedescription);
        if (info.themedescription.length() == 0) {
            introTextView.setVisibility(View.GONE);
        }
        publishcountTextView
                .setText("话题  " + info.themearticlenum);
        presoncountTextView
                .setText("成员  " + info.themememnum);
        // concernstatus 0 means not followed, so the label offers to follow; any other value
        // offers to unfollow.
        concernTextView
                .setText(info.concernstatus == 0 ? R.string.jm_addconcern_str : R.string.jm_cancelconcern_str);
        setUnderlinePosition(0);
        allTextView.setTextColor(getResources().getColor(R.color.barheadbg));
        addFragment();
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
    }

    /**
     * 页面布局
     */
    private void initUI() {
        // Image options use the circle drawable as the placeholder for the header image.
        options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        //获取屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        m_width = dm.widthPixels;
        // 头部导航栏
        back_view = (RelativeLayout)findViewById(R.id.back_view);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(themetitle);
        headImageView = (ImageView) findViewById(R.id.headImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        introTextView = (TextView) findViewById(R.id.introTextView);
        publishcountTextView = (TextView) findViewById(R.id.publishcountTextView);
        presoncountTextView = (TextView)findViewById(R.id.presoncountTextView);
        nextLayout = (RelativeLayout) findViewById(R.id.nextlayout);
        personLayout = (LinearLayout) findViewById(R.id.personlayout);
        concernLayout = (LinearLayout) findViewById(R.id.concernlayout);
        concernTextView = (TextView) findViewById(R.id.concernTextView);
        allTextView = (TextView) findViewById(R.id.allTextView);
        creamTextView = (TextView) findViewById(R.id.creamTextView);
        viewPager = (ViewPager) findViewById(R.id.stiviewPaper);
        underlineView = findViewById(R.id.underlineView);
        //加载失败时重新加载
        load_view = (RelativeLayout) findViewById(R.id.load_view);
        reload_btn = (ImageView) findViewById(R.id.reload_btn);
        //获取加载动画资源
        animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
        next_buttonF = (Button)findViewById(R.id.next_buttonF);
        stickyNavLayout = (StickyNavLayout)findViewById(R.id.stickNavLayout);
        stickyNavLayout.init(45,50);
    }

    /**
     * Each fragment gets the theme id, and only the second also gets type 1. This activity is
     * registered here as the page listener, so underline updates follow page changes.
     */
    void addFragment() {
        allFragment = new CommunityDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("themeid", themeid);
        allFragment.setArguments(bundle);
        creamFragment = new CommunityDetailFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 1);
        bundle1.putInt("themeid", themeid);
        creamFragment.setArguments(bundle1);
        viewList.add(allFragment);
        viewList.add(creamFragment);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * 底下tabHost
     */
    void setUnderlinePosition(int position) {
        LayoutParams lp = (LayoutParams) underlineView.getLayoutParams();
        lp.width = m_width / TABSIZE;
        lp.leftMargin = m_width / TABSIZE * position;
        underlineView.setLayoutParams(lp);
    }

    private void addEventListener() {
        back_view.setOnClickListener(this);
        reload_btn.setOnClickListener(this);
        headImageView.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        concernLayout.setOnClickListener(this);
        // Tapping a tab title only changes the page; onPageSelected then moves the underline and
        // recolours the titles.
        allTextView.setOnClickListener(new TabTextOnclickImpl(0));
        creamTextView.setOnClickListener(new TabTextOnclickImpl(1));
        next_buttonF.setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Slides the underline from the previous tab to the new one over 130 ms: on a 1080 px screen,
     * going from tab 0 to tab 1 translates it from 0 to 540 px. setFillAfter keeps it drawn at the
     * end position, because its layout margin stays at tab 0.
     */
    @Override
    public void onPageSelected(int index) {
        int one = m_width / TABSIZE;
        switch (index) {
            case 0:
                if (current_index == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                }
                break;
            case 1:
                if (current_index == 0) {
                    animation = new TranslateAnimation(0, one, 0, 0);
                }
                break;
        }
        // The old title is reset to black before the new one is highlighted, and current_index
        // changes only after both, so the old index is still available here.
        TextView[] titles = new TextView[]{allTextView, creamTextView};
        titles[current_index].setTextColor(Color.BLACK);
        titles[index].setTextColor(getResources().getColor(R.color.barheadbg));
        //记录滚动前的状态
        current_index = index;
        animation.setFillAfter(true);
        animation.setDuration(130);
        underlineView.startAnimation(animation);
    }

    /**
     * Serves the fragments from viewList by position; the page count is the list's size.
     */
    public class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return viewList.get(position);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }
    }

    /**
     * Click listener for one tab title, holding the page index to select.
     */
    private class TabTextOnclickImpl implements OnClickListener {
        private int index;

        public TabTextOnclickImpl(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void concernSuccess(int type,int postion) {
        if (type == 2041){
            concernTextView.setText(getResources().getString(
                    R.string.jm_cancelconcern_str));
            info.concernstatus = 1;
            info.themememnum = info.themememnum + 1;
            if (CommunityMainActivity.getIntance() != null){
                CommunityMainActivity.getIntance().mConcernNum = CommunityMainActivity.getIntance().mConcernNum + 1;
                CommunityMainActivity.getIntance().mConcernCount_Text.setText(CommunityMainActivity.getIntance().mConcernNum+"");
            }
        }else{
            concernTextView.setText(getResources().getString(
                    R.string.jm_addconcern_str));
            info.concernstatus = 0;
            info.themememnum = info.themememnum - 1;
            if (CommunityMainActivity.getIntance() != null){
                CommunityMainActivity.getIntance().mConcernNum = CommunityMainActivity.getIntance().mConcernNum - 1;
                CommunityMainActivity.getIntance().mConcernCount_Text.setText(CommunityMainActivity.getIntance().mConcernNum+"");
            }

        }

        presoncountTextView
                .setText("成员  " + info.themememnum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.next_buttonF:
                // Before the post screen opens, a background thread deletes temporary recording
                // files, clears the chosen-friend and photo tables and resets the isadjust flag.
                // It then signals mHandler, which opens PostBarActivity on the main thread.
                waitDialog = new WaitDialog(this);
                waitDialog.setMessage(R.string.jm_clear_cache_dialog_str);
                waitDialog.setCancelable(false);
                new Thread(){
                    public void run() {
                        FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/");
                        // 数据库重置
                        ChooseFriendDao.getInstan(CommunityDetailActivity.this)
                                .deleteChooseFriend();
                        PhotoDao.getInstan(CommunityDetailActivity.this).deletePhotos();
                        DiyData.getIntance().insertBooleanData(CommunityDetailActivity.this, "isadjust", false);
                        mHandler.sendEmptyMessage(1);
                    };
                }.start();
                break;
            case R.id.headImageView:
            // The header image and the intro row both open the intro screen, passing info, which
            // that screen reads without a null check.
            case R.id.nextlayout:
                Intent intent = new Intent(this,
                        CommunityDetailIntroActivity.class);
                intent.putExtra("info", info);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            case R.id.concernlayout:
            {
                // 添加关注
                if (info.concernstatus == 0){
                    if (!UpdateUserInfoDialog.getIntance().checkInfo(this)){
                        UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
                        return;
                    }
                    new AddOrCancelComCocernThread(this,this,2041,themeid , 1).addComConcern();

                }else{
                    // 取关注
                    final NormalDialog dialog = new NormalDialog(this);
                    dialog.setTitle(R.string.jm_prompt_tips_str);
                    dialog.setMessage(R.string.jm_cancel_concern_message_community_str);
                    dialog.setPositiveButton(R.string.jm_sure_str, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            new AddOrCancelComCocernThread(CommunityDetailActivity.this,CommunityDetailActivity.this,2042,themeid , 2).addComConcern();
                        }
                    });
                    dialog.setNegativeButton(R.string.jm_cancel_str, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
                break;
            case R.id.personlayout:
                Intent intent2 = new Intent(this, MemberActivity.class);
                intent2.putExtra("themeid", themeid);
                startActivity(intent2);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Tapping the retry image repeats the whole header request.
            case R.id.reload_btn:
                //重新刷新
                getData();
                break;
            default:
                break;
        }
    }
    /**
     * Finishes with a right-slide transition, the reverse of the left-slide used when this screen
     * opens others.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    /**
     * Created on the main thread, so handleMessage runs there whatever message arrives. It
     * dismisses and clears the wait dialog, then opens PostBarActivity with the theme id and
     * title.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(waitDialog != null){
                waitDialog.dismiss();
                waitDialog = null;
            }
            Intent intent9 = new Intent(CommunityDetailActivity.this, PostBarActivity.class);
            intent9.putExtra("themeid", themeid);
            intent9.putExtra("themetitle", themetitle);
            startActivity(intent9);
            overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
        }
    };

}
