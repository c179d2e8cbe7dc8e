/*
 * Shows the attachments passed in through the launching Intent's "mAttachs" extra as a vertical
 * list under a header with a back button. onCreate inflates the layout, finds the views, wires the
 * back click and then reads the extra, so the list is built only after the views exist. The list
 * is shown only when it holds at least one item. Leaving, by the header button or the system back
 * key, hands the list to UserPublishMessageActivity's static instance when one exists, then closes
 * through Util.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.UserAttachAdapter;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 用户查看已添加附件的界面
 * 
 */
public class UserAttachActivity extends Activity implements View.OnClickListener {

    /**
     * Stays null until showUI runs, which happens only for a non-empty list.
     */
    private UserAttachAdapter mAdapter;
    private RelativeLayout mBack_View;
    private TextView mTitle_Text;
    private RecyclerView mRecycler_View;

    private ArrayList<AttachInfo> mAttachs = new ArrayList<AttachInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_normal_recyclerview_with_header);
        initUI();
        addEventListener();
        // Has to run after initUI because showUI uses the RecyclerView found there.
        getDraftData();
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
    protected void onRestart() {
        super.onRestart();
    }

    // 从Intent获取附件信息
    private void getDraftData() {
        if (mAttachs != null && mAttachs.size() > 0) {
            mAttachs.clear();
        }
        // Replaces the field with the extra's list, which is null when the extra is absent; then
        // nothing is shown and null is passed on back.
        mAttachs = (ArrayList<AttachInfo>) getIntent().getSerializableExtra("mAttachs");
        if (mAttachs != null && mAttachs.size() > 0) {
            showUI();
        }
    }

    // 初始化控件
    private void initUI() {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_realy_add_attach_str);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
    }

    // 添加监听
    private void addEventListener() {
        mBack_View.setOnClickListener(this);
    }

    // 显示附件列表
    private void showUI() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new UserAttachAdapter(this, mRecycler_View,
                mAttachs);
        mRecycler_View.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Taps that Util.isFastDoubleClick flags as too quick are ignored.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If the publishing screen has no live instance, the list is passed nowhere and the screen
        // simply closes.
        if(UserPublishMessageActivity.getmIntance() != null){
            UserPublishMessageActivity.getmIntance().reFreshAttach(mAttachs);
        }
        Util.closeActivity(this);
    }

}
