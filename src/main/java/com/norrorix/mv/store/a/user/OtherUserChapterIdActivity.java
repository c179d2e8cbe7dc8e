/*
 * Shows another user's profile page. On first creation it fetches the profile with the login and
 * target user ids, parses it through UserInfoJson, fills the header in showUserUI and builds a
 * one-page ViewPager holding a MainFragment for that user's chapters. onResume reloads the
 * UserInfo from UserDao by id and redraws, so the header is drawn from the local record whenever
 * the page comes back. Across recreation, mIsLoad and the StickyNavLayout scroll offset go into
 * the Bundle, and a loaded page is rebuilt from UserDao instead of being fetched again. Follow and
 * unfollow run on AddOrCancelConcernThread, which reports back through concernSuccess.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.ChapterDetailActivity;
import com.norrorix.mv.store.a.UserListActivity;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.fragment.MainFragment;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.view.StickyNavLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * 其他用户主页界面
 */
public class OtherUserChapterIdActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, ConcernCustomFilter {

    /**
     * The creation time makes the tag differ per instance, so the cancelTag call in onDestroy
     * drops only this page's requests.
     */
    private final String TAG = OtherUserChapterIdActivity.class.getSimpleName() + System.currentTimeMillis();

    private RelativeLayout mBack_View, mLoad_View, mAddConcern_View, mSendEmail_View, mAddress_View;

    private LinearLayout mConcern_View, mFan_View, mBottom_View;

    private ImageView mUser_Image, mMale_Image, mReload_Btn, mAddConcern_Btn;

    private TextView mTitle_Text, mUsername_Text, mVipLevel_Text, mVipYear_Text, mAddress_Text;

    private Button mConcern_Btn, mFan_Btn, mMv_Btn;

    private AnimationDrawable mAnimationDrawable;

    public WaitDialog mWaitDialog;

    public DisplayImageOptions mUserOptions;

    private StickyNavLayout mStickyNavLayout;

    private MainFragment mMvFragment;

    private ViewPager mViewPager;

    /**
     * mOtherUserId is the profile being shown; when it equals mLoginUid the page is the user's own
     * and the bottom bar stays hidden.
     */
    public int mOtherUserId, mLoginUid;

    /**
     * Set true only after a successful profile response, and saved across recreation to choose
     * between rebuilding from UserDao and fetching again.
     */
    private boolean mIsLoad;

    /**
     * Pages read by MyAdapter by position; addFragment appends the single MainFragment.
     */
    private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();

    /**
     * Starts empty and is replaced by the UserDao lookup or by the parsed server response.
     */
    private UserInfo mUserInfo = new UserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otheruser_chapterid);
        getIntentData();
        initUI();
        addEventListener();
        // With a saved state, onRestoreInstanceState decides whether to fetch, so fetching here as
        // well would send the request twice.
        if (savedInstanceState == null) {
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onResume also runs right after onCreate, so the header is first drawn from the local
        // record while the request is still running.
        mUserInfo = UserDao.getInstan(this).getUserByUserId(mOtherUserId);
        showUserUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the isVedioNeedDownload call in onRestoreInstanceState.
        DownloadHelper.getIntance().setVedioData(this);
        // The scroll offset is saved so a restored page can reopen at the same position.
        outState.putInt("scrollTop", mStickyNavLayout.getFinalY());
        outState.putBoolean("mIsLoad", mIsLoad);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        DownloadHelper.getIntance().isVedioNeedDownload(this);
        mIsLoad = savedInstanceState.getBoolean("mIsLoad");
        // A loaded page rebuilds the header and pager from UserDao and restores the scroll; an
        // unloaded one repeats the request.
        if (mIsLoad) {
            mUserInfo = UserDao.getInstan(this).getUserByUserId(mOtherUserId);
            showUserUI();
            addViewPager();
            mStickyNavLayout.setFinalY(savedInstanceState.getInt("scrollTop"));
        } else {
            getData();
        }

    }

    private void getIntentData() {
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        // A missing extra yields 0.
        mOtherUserId = getIntent().getIntExtra("otheruserid", 0);
        mLoginUid = Util.getLoginUserId(this);
    }

    private void initUI() {
        mUsername_Text = (TextView) findViewById(R.id.username_text);
        mVipLevel_Text = (TextView) findViewById(R.id.viplevel_text);
        mVipYear_Text = (TextView) findViewById(R.id.vipyear_text);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_userinfo_str);
        mViewPager = (ViewPager) findViewById(R.id.stiviewPaper);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
        mReload_Btn = (ImageView) findViewById(R.id.reload_btn);
        mUser_Image = (ImageView) findViewById(R.id.user_image);
        mAddress_Text = (TextView) findViewById(R.id.address_text);
        mMale_Image = (ImageView) findViewById(R.id.male_image);
        mStickyNavLayout = (StickyNavLayout) findViewById(R.id.stickNavLayout);
        mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
        mAddress_View = (RelativeLayout) findViewById(R.id.address_view);
        mConcern_Btn = (Button) findViewById(R.id.concern_btn);
        mFan_Btn = (Button) findViewById(R.id.fan_btn);
        mMv_Btn = (Button) findViewById(R.id.mv_btn);
        mFan_View = (LinearLayout) findViewById(R.id.fan_view);
        mConcern_View = (LinearLayout) findViewById(R.id.concern_view);
        mSendEmail_View = (RelativeLayout) findViewById(R.id.sendemail_view);
        mAddConcern_View = (RelativeLayout) findViewById(R.id.addconcern_view);
        mAddConcern_Btn = (ImageView) findViewById(R.id.addconcern_btn);
        // For the user's own profile the bottom bar is hidden and the second init value drops from
        // 50 to 0.
        if (mLoginUid == mOtherUserId) {
            mStickyNavLayout.init(45, 0);
            mBottom_View.setVisibility(View.GONE);
        } else {
            mStickyNavLayout.init(45, 50);
            mBottom_View.setVisibility(View.VISIBLE);
        }
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        mFan_View.setOnClickListener(this);
        mConcern_View.setOnClickListener(this);
        mUser_Image.setOnClickListener(this);
        mSendEmail_View.setOnClickListener(this);
        mAddConcern_View.setOnClickListener(this);
        mReload_Btn.setOnClickListener(this);
    }

    /**
     * Sends loginuid and uid under TAG. onBefore swaps the content for the loading animation; an
     * error, a code of 0 or an unparsable body shows the reload button and a toast; any other code
     * marks the page loaded, parses, draws the header and adds the pager.
     */
    private void getData() {

        HashMap<String, String> map = new HashMap<>();
        map.put("loginuid", String.valueOf(mLoginUid));
        map.put("uid", String.valueOf(mOtherUserId));
        OkHttpUtils.get().url("http://www.mvstore.example:8080/com_norrorix_Server/JMApi/UserQueryAction_getUserInfo").tag(TAG).params(map).build().execute(new StringCallback() {


            @Override
            public void onBefore(Request request) {
                // Content stays hidden until success; onResponse shows StickyNavLayout again and
                // addViewPager restores the bottom bar.
                mStickyNavLayout.setVisibility(View.GONE);
                mBottom_View.setVisibility(View.GONE);
                mLoad_View.setVisibility(View.VISIBLE);
                mReload_Btn.setVisibility(View.GONE);
                mAnimationDrawable.start();
            }

            @Override
            public void onAfter() {
                // Only the loading view is cleared here; whether the reload button or the content
                // shows is left to the other callbacks.
                mAnimationDrawable.stop();
                mLoad_View.setVisibility(View.GONE);
            }


            @Override
            public void onError(Call call, Exception e) {
                if (OtherUserChapterIdActivity.this != null && !OtherUserChapterIdActivity.this.isFinishing()) {
                    mReload_Btn.setVisibility(View.VISIBLE);
                    Util.toastMessage(OtherUserChapterIdActivity.this, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String result) {

                try {
                    if (null != OtherUserChapterIdActivity.this && !OtherUserChapterIdActivity.this.isFinishing()) {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 0 is treated as a server failure; every other code counts as
                        // success.
                        if (jsonObject.getInt("code") == 0) {
                            mReload_Btn.setVisibility(View.VISIBLE);
                            Util.toastMessage(OtherUserChapterIdActivity.this, R.string.jm_server_busy_str);
                        } else {
                            mIsLoad = true;
                            mReload_Btn.setVisibility(View.GONE);
                            mStickyNavLayout.setVisibility(View.VISIBLE);
                            mUserInfo = UserInfoJson.getIntance().showJSON(OtherUserChapterIdActivity.this, jsonObject, 1);
                            showUserUI();
                            addViewPager();
                        }
                    }
                } catch (Exception e) {
                    // A JSON parse error is handled like a code of 0: reload button plus
                    // server-busy toast.
                    if (!OtherUserChapterIdActivity.this.isFinishing()) {
                        mReload_Btn.setVisibility(View.VISIBLE);
                        Util.toastMessage(OtherUserChapterIdActivity.this, R.string.jm_server_busy_str);
                    }
                }
            }
        });


    }

    private void showUserUI() {
        // The avatar URL is used only when non-empty and not ending in "/"; otherwise a bundled
        // drawable is shown through the DRAWABLE scheme.
        if (!mUserInfo.mAvatarImage.endsWith("/") && mUserInfo.mAvatarImage.length() > 0) {
            ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage, mUser_Image, mUserOptions);
        } else {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), mUser_Image, mUserOptions);
        }
        mUsername_Text.setText(mUserInfo.mName);

        // The level is mTotalTime / 12 + 1, so 5 gives VIP 1, 12 gives VIP 2 and 25 gives VIP 3;
        // at 0 or below the text keeps its layout value.
        if (mUserInfo.mTotalTime > 0) {
            mVipLevel_Text.setText("VIP " + String.valueOf((mUserInfo.mTotalTime / 12) + 1));
        }
        // The year badge needs mTotalTime of at least 12.
        mVipYear_Text.setVisibility(mUserInfo.mTotalTime >= 12 ? View.VISIBLE : View.GONE);
        mAddress_Text.setVisibility(mUserInfo.mAddress.length() <= 0 ? View.GONE : View.VISIBLE);
        mAddress_Text.setText(mUserInfo.mAddress);
        // Values 1 and 2 choose the icon and -1 hides it; any other value leaves the view as laid
        // out.
        if (mUserInfo.male == 1) {
            mMale_Image.setImageResource(R.drawable.males);
        } else if (mUserInfo.male == 2) {
            mMale_Image.setImageResource(R.drawable.fmales);
        } else if (mUserInfo.male == -1) {
            mMale_Image.setVisibility(View.GONE);
        }

        // The whole address row goes only when gender and address are both absent.
        if (mUserInfo.male == -1 && mUserInfo.mAddress.length() == 0) {
            mAddress_View.setVisibility(View.GONE);
        }

        mConcern_Btn.setText(Util.editCount(mUserInfo.mConcernCount));
        mFan_Btn.setText(Util.editCount(mUserInfo.mFansCount));
        mMv_Btn.setText(Util.editCount(mUserInfo.chapterscount));
        // Status 0 shows the add icon; any other value shows the followed icon.
        mAddConcern_Btn.setImageResource(mUserInfo.mConcernStatus == 0 ? R.drawable.newaddconcern : R.drawable.newhasconcern);


    }

    /**
     * Runs after a successful fetch or on restore of a loaded page.
     */
    private void addViewPager() {
        mBottom_View.setVisibility(mLoginUid == mOtherUserId ? View.GONE : View.VISIBLE);
        addFragment();
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(0);
    }

    /**
     * 加载碎片
     */
    private void addFragment() {
        // After recreation the FragmentManager already holds the restored MainFragment, so index 0
        // is reused to avoid a duplicate; if the list is null, empty or holds another type there,
        // the catch builds a new one.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        try {
            mMvFragment = (MainFragment) fragments.get(0);
        } catch (Exception e) {
            mMvFragment = new MainFragment();
            Bundle bundle = new Bundle();
            // markid, otheruserid and url are the arguments MainFragment reads to load this user's
            // chapters.
            bundle.putInt("markid", 4);
            bundle.putInt("otheruserid", mOtherUserId);
            bundle.putString("url", "http://www.mvstore.example:8080/com_norrorix_Server/JMApi/ChapterQueryAction_userChapters");
            mMvFragment.setArguments(bundle);
        }
        mViewList.add(mMvFragment);
    }

    /**
     * 适配器
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount follows mViewList, so the pager has exactly as many pages as addFragment
            // added.
            return mViewList.get(position);
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {

    }

    @Override
    public void concernSuccess(int type, int position) {
        // Type 1 is a follow and any other type an unfollow: 10 fans become 11 or 9, and the
        // status becomes 1 or 0.
        mUserInfo.mFansCount = type == 1 ? mUserInfo.mFansCount + 1 : mUserInfo.mFansCount - 1;
        mUserInfo.mConcernStatus = type == 1 ? 1 : 0;
        mAddConcern_Btn.setImageResource(type == 1 ? R.drawable.newhasconcern : R.drawable.newaddconcern);
        // The new status is also written to HomeComicDao under the other user's id.
        HomeComicDao.getInstan(this).updateConcernStatus(mOtherUserId, mUserInfo.mConcernStatus);
        mFan_Btn.setText(String.valueOf(mUserInfo.mFansCount));
        // 开着的作品详情连同“我的”关注数一起更新，没开时这里计数
        if (null != ChapterDetailActivity.getIntance()) {
            ChapterDetailActivity.getIntance().concernSuccess(type, position);
        } else {
            UserDao.getInstan(this).updateFollowCount(type, mLoginUid);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too soon after the previous one are dropped.
        if (Util.isFastDoubleClick()) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.user_image:
                intent = new Intent(this, UserInfoDetailActivity.class);
                intent.putExtra("otheruserid", mOtherUserId);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.fan_view:
                intent = new Intent(this, UserListActivity.class);
                intent.putExtra("otheruserid", mOtherUserId);
                intent.putExtra("type", 1);
                intent.putExtra("title", getResources().getString(R.string.jm_fans_str));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.concern_view:
                intent = new Intent(this, UserListActivity.class);
                intent.putExtra("otheruserid", mOtherUserId);
                intent.putExtra("type", 2);
                intent.putExtra("title", getResources().getString(R.string.jm_concerns_str));
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.sendemail_view:
                intent = new Intent(this, MsgActivity.class);
                intent.putExtra("fuid", mOtherUserId);
                intent.putExtra("fusername", mUserInfo.mName);
                intent.putExtra("favatarimgurl", mUserInfo.mAvatarImage);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.addconcern_view:
                // Following needs checkInfo to pass, or the user is sent to update their info
                // first; unfollowing asks for confirmation in a NormalDialog.
                if (mUserInfo.mConcernStatus == 0) {
                    if (!UpdateUserInfoDialog.getIntance().checkInfo(this)) {
                        UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
                    } else {
                        // The fourth argument is 1 here and 2 in the unfollow below; the outcome
                        // comes back through concernSuccess.
                        new AddOrCancelConcernThread(this, this, 0, 1, mOtherUserId).start();
                    }
                } else {
                    final NormalDialog normalDialog = new NormalDialog(this);
                    normalDialog.setTitle(R.string.jm_prompt_tips_str);
                    normalDialog.setMessage(R.string.jm_cancel_concern_message_preson_str);
                    normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            normalDialog.dismiss();
                            new AddOrCancelConcernThread(OtherUserChapterIdActivity.this, OtherUserChapterIdActivity.this, 0, 2, mOtherUserId).start();
                        }
                    });
                    normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            normalDialog.dismiss();
                        }
                    });
                }
                break;
            case R.id.reload_btn:
                // Retries the same profile request; onBefore hides the reload button again.
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes before setting the right-slide exit animation.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


}
