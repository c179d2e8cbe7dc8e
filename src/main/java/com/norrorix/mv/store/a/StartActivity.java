/*
 * Shows the splash screen. On the very first run it asks for acceptance of an agreement dialog,
 * then counts down with a skip button before moving on to MainActivity. A Timer ticks once a
 * second on a background thread and posts to handler, which updates the countdown text, fades in
 * first_view at three seconds, and calls mHandler at zero. mHandler, which is also reached from
 * the skip button, sets the storage root path, stops the timer, opens MainActivity and closes this
 * screen. On each launch getIntentData also resets some stored flags and, the first time, clears
 * cached users.
 */
package com.norrorix.mv.store.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.dialog.AgreementDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.text.CircleTextProgressbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 欢迎界面
 */
public class StartActivity extends Activity implements View.OnClickListener {

    private AlphaAnimation mAnimation;
    private RelativeLayout mFirst_View;
    private CircleTextProgressbar mSkip_Text;
    /**
     * Countdown value. The timer lowers it once a second from 5, and navigation starts when
     * handler sees it at zero or below.
     */
    private int mSecond = 5;
    Timer timer;
    String TAG = "trh"+getClass().getSimpleName();
    private boolean isFirst = true;
    private Context context;
    /**
     * Runs on the main thread. The timer is cancelled here so no further ticks reach handler after
     * leaving.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setPath();
            if (timer != null) {
                timer.cancel();
            }
            Intent intent = new Intent();
            intent.setClass(StartActivity.this, MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a
            // second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            Util.openActivity(StartActivity.this);
            finish();
        }
    };

    Handler handler =new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                mSkip_Text.setText("跳过"+mSecond+"s");
                // Example: two ticks after the start of 5, the value has reached 3 and the
                // first_view fades in over 400 ms.
                if (mSecond==3){
                    mFirst_View.setVisibility(View.VISIBLE);
                    mFirst_View.setAnimation(mAnimation);
                }
                if (mSecond<=0){
                    mHandler.sendEmptyMessage(1);
                }
            }

        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        getIntentData();
        initUI();
        // The isFirst preference stays true until the agreement is confirmed, so the dialog
        // reappears on each launch until then.
        isFirst = SharedPreferenceUtil.getIntance().getBooleanData(context,"isFirst",true);
        Log.i(TAG, "onResume: isFirst:"+isFirst);

            if (isFirst){
                new AgreementDialog(context,new AgreementDialog.OnClickListener() {
                    @Override
                    public void onConfirmListener() {
                        // Confirming records acceptance and only then starts the countdown.
                        SharedPreferenceUtil.getIntance().insertBooleanData(context, "isFirst", false);
                        setTimer();
                    }

                    @Override
                    public void onCancelListener() {
                        // Cancelling keeps the flag true and closes the app, so the agreement is
                        // asked again next time.
                        SharedPreferenceUtil.getIntance().insertBooleanData(context, "isFirst", true);
                        finish();
                    }
                });
            }else {
                setTimer();
            }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the flag so that analytics sessions are reported only once the agreement has
        // been accepted.
        isFirst = SharedPreferenceUtil.getIntance().getBooleanData(context,"isFirst",true);
        if (!isFirst) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFirst = SharedPreferenceUtil.getIntance().getBooleanData(context,"isFirst",true);
        if (!isFirst) {
            MobclickAgent.onPause(this);
        }
    }

    private void getIntentData() {
        // Clears the image memory cache and records this launch in DiyInfo and the StartActivity
        // preference.
        ImageLoader.getInstance().clearMemoryCache();
        DiyInfo.setmIsFirstCreate(this, true);
        SharedPreferenceUtil.getIntance().insertBooleanData(this, "StartActivity", true);
        // 新版本首次启动时，删除本地缓存用户
        boolean isFirst = SharedPreferenceUtil.getIntance().getBooleanData(this, "FirstJoinNewMv", true);
        if (isFirst) {
            SharedPreferenceUtil.getIntance().insertBooleanData(this, "FirstJoinNewMv", false);
            // Runs only while FirstJoinNewMv is unset; it clears the stored users and resets the
            // logged-in user id to 0.
            UserDao.getInstan(this).deleteAllUsers();
            Util.setLoginUserId(this, 0);
        }
    }

    private void initUI() {
        mFirst_View = (RelativeLayout) findViewById(R.id.first_view);
        mSkip_Text = (CircleTextProgressbar) findViewById(R.id.skip_text);
        mSkip_Text.setOutLineColor(Color.WHITE);
        mSkip_Text.setInCircleColor(Color.WHITE);
        mSkip_Text.setProgressLineWidth(2);
        mAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAnimation.setDuration(400);
        mSkip_Text.setOnClickListener(this);
    }

    private void setPath() {
        // Uses external storage as the parent path when it is mounted, otherwise the system root
        // directory, in both cases ending with a separator.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            PathControlUtil.setParentPath(this, Environment.getExternalStorageDirectory().toString() + File.separator);
        } else {
            PathControlUtil.setParentPath(this, Environment.getRootDirectory().toString() + File.separator);
        }
    }

    /**
     * Back is ignored, so the splash can be left only by the countdown, the skip button or
     * cancelling the agreement.
     */
    @Override
    public void onBackPressed() {

    }


    private void setTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Posts the tick before lowering mSecond; the decrement runs on the timer thread.
                handler.sendEmptyMessage(1);
                mSecond--;
            }
        };
        timer = new Timer();
        // First tick after one second, then one every second until mHandler cancels the timer.
        timer.schedule(task, 1 * 1000, 1 * 1000);
    }

    @Override
    public void onClick(View v) {
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.skip_text:
                    // Skipping sends the same message the countdown sends at zero, so it takes the
                    // same path to MainActivity.
                    mHandler.sendEmptyMessage(1);
                    break;
            }
        }
    }
}
