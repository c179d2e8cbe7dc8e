/*
 * Previews background music from two pager tabs, online on page 0 and local on page 1, through one
 * shared MediaPlayer. Fragments request playback through controlPlayer, which runs each request on
 * its own thread. A synchronized stop bumps a generation counter, so a thread that was overtaken
 * while preparing discards its player. Tab changes, going back and destruction all stop playback,
 * and the tab underline tracks the pager through the three page-change callbacks.
 */
package com.norrorix.mv.store.a.diy;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MusicAdapter;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.fragment.diy.LocalMusicFragment;
import com.norrorix.mv.store.fragment.diy.OnlineMusicFragment;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ChooseOnlineMusicfilter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景音乐界面
 */

public class BackGroundMusicActivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener, MusicAdapter.ControlMediaPlayerFilter,ChooseOnlineMusicfilter  {
    /**
     * Public static handle to the live instance, assigned during onCreate and set to null in
     * onDestroy.
     */
    public static BackGroundMusicActivity mIntance;
    private TextView mTitle_Text;
    private RelativeLayout mBack_View;
    private TextView mFirst_Text;
    private TextView mSecond_Text;
    private ViewPager mView_Pager;
    private View mUnderLine_View;
    private TranslateAnimation mAnimation;
    private int mCurrentIndex,mBeginPosition,mEndPosition,mItemWidth;
    private LocalMusicFragment mLocalFragment;
    private OnlineMusicFragment mOnlineFragment;
    private ArrayList<android.support.v4.app.Fragment> mViewList = new ArrayList<android.support.v4.app.Fragment>();
    private final int mFragmentSize=2;
    /**
     * Name and list position of the track in mPlayer; together they decide whether a tap stops a
     * track instead of starting it. They reset to empty and -1 on completion or toggle-off.
     */
    public String mMusicName="";
    /**
     * mMusicIsOn turns true as soon as a play request starts, and mMusicIsOk only after the new
     * player has started. Both fall back to false on stop, completion, failure or when the request
     * is overtaken.
     */
    public boolean mMusicIsOn=false;
    public boolean mMusicIsOk=false,mIsEnd =false;
    private MediaPlayer mPlayer;
    /**
     * Bumped by every stopMusicPlayer call. A play thread compares it with the value it saw before
     * preparing to learn whether a stop happened meanwhile.
     */
    private int mPlayGeneration;
    private UserInfo mUserinfo;
    /**
     * Static, so it outlives this instance; set by showonlinemusic and read in onRestart.
     */
    private static boolean isFromlocalmusic=false;

    public static BackGroundMusicActivity getIntance(){
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_tab_with_header);
        getIntentData();
        initUI();
        addEventListener();
        if (savedInstanceState == null) {
            initViewPager();
        }
    }
    /**
     * -1 means no track is selected.
     */
    private int mMusicPosition = -1;

    private void getIntentData() {
        mIntance = this;
        mItemWidth = Util.getScreenWidth(this)/mFragmentSize;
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
        mIntance = null;
        // Clears the previously chosen music name in DiyInfo and releases any player with the
        // screen.
        DiyInfo.setmMusicName_Before("");
        stopMusicPlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only when the flag is set is the user record reloaded. The pager stays put only if total
        // time is positive and the membership has not expired; otherwise it returns to the online
        // tab.
        if(isFromlocalmusic){
            mUserinfo  = UserDao.getInstan(this).getUserByUserId(Util.getLoginUserId(this));
            if(mUserinfo.mTotalTime>0 && !Util.isVipOver(this,mUserinfo.mDeadLine)){//vip没过期
            }else{
                mView_Pager.setCurrentItem(0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", mCurrentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentIndex = savedInstanceState.getInt("currentIndex");
        initViewPager();
    }

    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView)findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_add_background_music_str);

        mFirst_Text = (TextView)findViewById(R.id.first_text);
        mFirst_Text.setText(R.string.jm_online_background_music_str);

        mSecond_Text = (TextView)findViewById(R.id.second_text);
        mSecond_Text.setText(R.string.jm_local_background_music_str);

        mView_Pager = (ViewPager)findViewById(R.id.view_pager);
        mUnderLine_View = findViewById(R.id.underline_view);
        setUnderlinePosition();//底部的图片的位置
    }
    @SuppressWarnings({ "unchecked", "deprecation" })
    private void setUnderlinePosition() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mUnderLine_View.getLayoutParams();
        lp.width = Util.dip2px(this, 52);
        lp.leftMargin = (mItemWidth - lp.width)/2;
        mUnderLine_View.setLayoutParams(lp);
    }
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mFirst_Text.setOnClickListener(this);
        mSecond_Text.setOnClickListener(this);
        mView_Pager.addOnPageChangeListener(this);
    }

    private void initViewPager() {
        mFirst_Text.setBackgroundColor(ContextCompat.getColor(this, R.color.color_tab_text_bg));
        addFragment();
        mView_Pager.setAdapter(new FragmentAdapter(mViewList, getSupportFragmentManager()));
        mView_Pager.setCurrentItem(mCurrentIndex);//默认定在第一页
    }

    /**
     * Restored fragments are found by type rather than by position, because page 0 holds the
     * online fragment. When findFragment throws, a new one is built, and the local fragment gets
     * this activity as its playback filter in both branches.
     */
    private void addFragment() {
        List<Fragment> fragmentList=getSupportFragmentManager().getFragments();
        try{
            mLocalFragment=findFragment(fragmentList, LocalMusicFragment.class);
            mLocalFragment.setFilter(this);
        }catch(Exception e){
            mLocalFragment = new LocalMusicFragment();
            mLocalFragment.setFilter(this);
        }
        try{
            mOnlineFragment=findFragment(fragmentList, OnlineMusicFragment.class);
        }catch(Exception e){
            mOnlineFragment = new OnlineMusicFragment();
        }
        mViewList.add(mOnlineFragment);
        mViewList.add(mLocalFragment);

    }

    /**
     * Returns the first fragment of the given type. It throws IllegalStateException when none
     * matches, and a null list throws from the loop; either way addFragment falls back to a new
     * instance.
     */
    private static <T extends Fragment> T findFragment(List<Fragment> fragmentList, Class<T> type) {
        for (Fragment fragment : fragmentList) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new IllegalStateException();
    }

    @Override
    public void onPageScrolled(int index, float positionOffset,int positionOffsetPixels) {
        if(mIsEnd==false){
            if(mCurrentIndex == index){
                mEndPosition = mItemWidth *mCurrentIndex +(int)(mItemWidth *positionOffset);
            }
            if(mCurrentIndex == index +1){
                mEndPosition = mItemWidth *mCurrentIndex -(int)(mItemWidth *(1-positionOffset));
            }
            mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition,0,0);
            mAnimation.setFillAfter(true);
            mAnimation.setDuration(0);
            mUnderLine_View.startAnimation(mAnimation);
            mBeginPosition = mEndPosition;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {//手势滑动
            mIsEnd = false;
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {//界面切换
            mIsEnd = true;
            mBeginPosition = mCurrentIndex * mItemWidth;
            if (mView_Pager.getCurrentItem() == mCurrentIndex) {//未滑动
                mUnderLine_View.clearAnimation();
                mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth,0,0);
                mAnimation.setFillAfter(true);// True:图片停在动画结束位置
                mAnimation.setDuration(1);
                mUnderLine_View.startAnimation(mAnimation);
                mEndPosition = mCurrentIndex * mItemWidth;
            }
        }
    }

    @Override
    public void onPageSelected(int index) {
        mAnimation = new TranslateAnimation(mEndPosition,mItemWidth* index,0,0);
        mBeginPosition = mItemWidth*index;
        mCurrentIndex = index;
        mAnimation.setFillAfter(true);// True:图片停在动画结束位置
        mAnimation.setDuration(0);
        mUnderLine_View.startAnimation(mAnimation);
        // Stops the current preview, and through the generation bump also cancels any track still
        // preparing.
        stopMusicPlayer();
        DiyInfo.deletemAnimationDrawable();
        mFirst_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        mSecond_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_normal));
        if(index==0){//显示底部滑动图片，字体变色,停止播放音乐
            mFirst_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
        }else{
            mSecond_Text.setTextColor(ContextCompat.getColor(this, R.color.color_check_on));
        }
    }

    @Override
    public void onClick(View v) {
        if(Util.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.first_text:
                // Set before paging; onPageSelected sets it again if the page actually changes.
                mCurrentIndex = 0;
                mView_Pager.setCurrentItem(mCurrentIndex);
                break;
            case R.id.second_text:
                mCurrentIndex = 1;
                mView_Pager.setCurrentItem(mCurrentIndex);
                break;
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.operate_view:
                stopMusicPlayer();
                mCurrentIndex = 0;
                mView_Pager.setCurrentItem(mCurrentIndex);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        stopMusicPlayer();
        Util.closeActivity(this);
        Util.hideSoftInputView(this);
    }

    @Override
    public void controlPlayer(int type,final MusicInfo musicInfo, int musicPosition) {
        MyThread thread=new MyThread(type,musicInfo,musicPosition);
        thread.start();

    }

    /**
     * Carries one play request: the source type, the track and its list position.
     */
    public class MyThread extends Thread {
        private int type;
        private MusicInfo musicInfo;
        private int musicPosition;

        public MyThread(int type,MusicInfo musicInfo,int musicPosition){
            this.type=type;
            this.musicInfo=musicInfo;
            this.musicPosition=musicPosition;
        }
    @Override
    public void run() {
        mMusicIsOn = true;
        mMusicIsOk = false;
        // Tapping the track that is currently playing toggles it off and clears the current-track
        // fields.
        if (isCurrentTrackPlaying(musicInfo.mSongName, musicPosition)) {//当前播放的音乐
            mMusicPosition = -1;
            mMusicName = "";
            stopMusicPlayer();
            mMusicIsOn = false;
            mMusicIsOk = false;
        } else {
            final int generation;
            // Stopping the old player and reading the counter happen in one locked step, so any
            // later stop shows up as a changed counter.
            synchronized (BackGroundMusicActivity.this) {
                stopMusicPlayer();
                generation = mPlayGeneration;
            }
            // The player is built and prepared outside the lock, so a slow prepare does not hold
            // up stops coming from the UI thread.
            final MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.reset();// 把各项参数恢复到初始状态
            try {
                mMusicName=musicInfo.mSongName;
                mMusicPosition=musicPosition;
                if (type==1) {//本地
                    // The URI is the file path and file name joined with no separator added.
                    Uri uri = Uri.parse(musicInfo.mFilePath + musicInfo.mFileName);
                    player.setDataSource(BackGroundMusicActivity.this, uri);
                } else {
                    player.setDataSource(musicInfo.mFilePath);
                }
                player.prepare();// 进行缓冲
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 注册一个监听器

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mMusicName = "";
                        mMusicPosition=-1;
                        DiyInfo.deletemAnimationDrawable();
                        mMusicIsOn = false;
                        mMusicIsOk = false;
                    }
                });
                // If the counter moved while preparing, a later request, tab change or exit has
                // already stopped playback, so this player is released unstarted. For example, the
                // thread saw 5, a tab switch made it 6, and the new player is dropped.
                synchronized (BackGroundMusicActivity.this) {
                    if (generation != mPlayGeneration) {
                        player.release();
                        mMusicIsOn = false;
                        return;
                    }
                    player.start();// 开始播放
                    mPlayer = player;
                }
                mMusicIsOk = true;
            } catch (Exception e) {
                player.release();
                mMusicIsOn = false;
                mMusicIsOk = false;
                Util.toastMessage(BackGroundMusicActivity.this, R.string.jm_music_exception_str);
            }
            }
        }
    }

    /**
     * True only for the same track at the same list position while it is still sounding; a
     * finished track does not count.
     */
    private synchronized boolean isCurrentTrackPlaying(String songName, int musicPosition) {
        return mPlayer != null && mMusicName.equals(songName) && mMusicPosition==musicPosition && mPlayer.isPlaying();
    }

    /**
     * The counter is bumped first, even with no player, so a thread still preparing notices the
     * stop.
     */
    private synchronized void stopMusicPlayer(){
        // A playing player is stopped; any player is then released and nulled so the next start
        // builds a fresh one.
        mPlayGeneration++;
        if( mPlayer != null){
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release(); // 释放资源
            mPlayer=null;
        }
    }

    @Override
    public void showonlinemusic(boolean isfromlocalmusic) {
        if(isfromlocalmusic){
            isFromlocalmusic=isfromlocalmusic;
        }else{
            isFromlocalmusic=isfromlocalmusic;
            mView_Pager.setCurrentItem(0);
        }
    }
}
