/*
 * Lets the user pick a cover image from a two-column grid and hands the picked MD5 back to the
 * caller. Each create starts a task that shows a looping load animation, fills a list of image
 * strings through JsonDataUtil off the main thread, then hides the loader and builds the grid. The
 * adapter reports taps through chooseCover, which stores the MD5. The confirm button returns it as
 * the "MD5" extra with RESULT_OK, or shows a toast when nothing has been chosen.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.DiyChooseCverAdapter;
import com.norrorix.mv.store.adapter.diy.DiyChooseCverAdapter.ChooseCoverFilter;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DiyChooseCoverActivity extends Activity implements OnClickListener,ChooseCoverFilter {
    private RelativeLayout mBack_View, mOperate_View;
    private TextView mTitle_Text, mOpreate_Text;
    private RecyclerView mRecycler_View;
    private GridLayoutManager mManager;
    private ArrayList<String> mImageList = new ArrayList<String>();
    // 加载动画
    private AnimationDrawable mAnimationDrawable;
    private View mLoad_View;
    /**
     * Last MD5 reported by the adapter; it stays empty until a cover is tapped, and saveData
     * refuses empty or blank values.
     */
    private String mMD5="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_recyclerview_with_header);
        getIntentData();
        initUI();
        addEventListener();
        // Images load on every create, including recreation from saved state.
        getDatas();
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

    private void initUI() {
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_View.setVisibility(View.VISIBLE);
        mOpreate_Text = (TextView) findViewById(R.id.operate_text);
        mTitle_Text.setText(R.string.jm_choose_cover_str);
        mOpreate_Text.setText(R.string.jm_sure_str);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        // The load image's drawable is cast to AnimationDrawable, so the layout must give load_img
        // that kind of drawable or this cast throws.
        mAnimationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
    }

    /**
     * Empty: nothing is read from the starting intent.
     */
    private void getIntentData() {

    }

    private void getDatas() {
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected void onPreExecute() {
                mLoad_View.setVisibility(View.VISIBLE);
                mRecycler_View.setVisibility(View.GONE);
                // Starts the animation only if it is not already running, so repeated loads do not
                // restart it.
                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
            }

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> imagelist=new ArrayList<String>();
                // jsonGetImageInfos fills imagelist in place, with null and 2 passed as its second
                // and last arguments.
                JsonDataUtil.getIntance().jsonGetImageInfos(DiyChooseCoverActivity.this, null,imagelist,2);
                return imagelist;
            }

            @Override
            protected void onPostExecute(ArrayList<String> imagelist) {
                mImageList = imagelist;
                mLoad_View.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
                // An empty list keeps the grid hidden, but showUI still sets a layout manager and
                // an adapter.
                if (mImageList.size() > 0) {
                    mRecycler_View.setVisibility(View.VISIBLE);
                }
                showUI();
            }
        }.execute();
    }

    private void showUI() {
        // Two columns; a new layout manager and adapter are made on each load.
        mManager = new GridLayoutManager(this, 2);
        mRecycler_View.setLayoutManager(mManager);
        mRecycler_View.setAdapter(new DiyChooseCverAdapter(this, this, mRecycler_View, mImageList));
    }

    private void saveData() {
        if (mMD5!=null&&!mMD5.trim().equals("")) {
            Intent intent = new Intent();
            intent.putExtra("MD5", mMD5);
            // The result is set before finish so the caller receives the MD5 in its
            // onActivityResult; Util.closeActivity runs after.
            setResult(RESULT_OK, intent);
            finish();
            Util.closeActivity(this);
        } else {
            Util.toastMessage(this, R.string.jm_please_choose_cover_str);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick treats as too quick are dropped, so confirm cannot
        // return twice.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.operate_view:
                    saveData();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void chooseCover(String md5) {
        mMD5=md5;
    }

    @Override
    public void onBackPressed() {
        // No result is set on this path, so the caller does not receive an MD5.
        Util.closeActivity(this);
    }
}
