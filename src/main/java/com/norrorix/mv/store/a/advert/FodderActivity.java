/*
 * Paged list screen built on a RecyclerView, with a loading animation, a reload icon and buttons
 * that open a photo category picker and a details screen. A scroll listener records the last
 * visible row. When scrolling stops at the end of the list, it sets loadFlags and starts a
 * MyThread worker. Results come back to the UI thread through the handler, which hides the loading
 * views and passes the message's string to showDataForResult. canLoadMore and loadFlags together
 * decide whether a stop at the bottom starts another worker.
 */
package com.norrorix.mv.store.a.advert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.PhotoCategoryActivity;
import com.norrorix.mv.store.adapter.advert.FodderAdapter;
import com.norrorix.mv.store.bean.advert.FodderInfo;
import com.norrorix.mv.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FodderActivity extends Activity implements View.OnClickListener {
    private RelativeLayout back_view;
    private TextView title_text;
    private RecyclerView recyclerView;
    private FodderAdapter adapter;
    private Button next_ButtonF;
    /**
     * Adapter index of the last row on screen. It is refreshed on every scroll step and compared
     * with the adapter's item count when scrolling stops.
     */
    private int lastVisibleItem;
    private LinearLayoutManager mLayoutManager;
    /**
     * Set to true just before a MyThread starts. While it is true, further stops at the bottom of
     * the list start no new worker.
     */
    private boolean loadFlags;

    private RelativeLayout load_view;

    private AnimationDrawable animationDrawable;

    /**
     * Zero marks a first-page load. showDataForResult shows the reload icon and clears the list
     * only in that case, so a failed later page keeps the rows already shown.
     */
    private int LOAD_MORE = 0;

    /**
     * Starts false, so the scroll listener starts no worker until this is set to true.
     */
    private boolean canLoadMore = false;

    private ImageView reload_btn;

    private ArrayList<FodderInfo> list = new ArrayList<FodderInfo>();

    private RelativeLayout operate_view;

    private LinearLayout topLayout;

    @SuppressWarnings("deprecation")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            load_view.setVisibility(View.GONE);
            animationDrawable.stop();
            reload_btn.setVisibility(View.GONE);
            showDataForResult((String) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fodder);
        initUI();
        addEventListener();
    }

    private void initUI() {
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.fodder);

        topLayout = (LinearLayout) findViewById(R.id.toplayout);

        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        load_view = (RelativeLayout) findViewById(R.id.load_view);
        ImageView load_image = (ImageView) findViewById(R.id.loadImage);
        // The layout must give loadImage an AnimationDrawable, or this cast throws. The handler
        // stops the animation after each result.
        animationDrawable = (AnimationDrawable) load_image.getDrawable();

        reload_btn = (ImageView) findViewById(R.id.reload_btn);

        operate_view = (RelativeLayout) findViewById(R.id.operate_view);
        operate_view.setVisibility(View.VISIBLE);
        TextView operateTextView = (TextView) findViewById(R.id.operate_text);
        operateTextView.setText(R.string.details);

        next_ButtonF = (Button) findViewById(R.id.next_buttonF);
    }

    private void addEventListener() {
        next_ButtonF.setOnClickListener(this);
        back_view.setOnClickListener(this);
        operate_view.setOnClickListener(this);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition returns an adapter index. For example, 9 for the
                // tenth row, and 9 + 1 equal to a count of 10 means the bottom row is on screen.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // load the next page once the list comes to rest on its last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null
                        && lastVisibleItem + 1 == adapter.getItemCount()) {
                    if (canLoadMore && !loadFlags) {
                        // loadFlags is set before start, so a second idle event that arrives
                        // before the worker runs finds it true and starts no extra thread.
                        loadFlags = true;
                        new MyThread().start();
                    }
                }
            }
        });
    }

    /**
     * Parses the response as JSON. A null string counts as no network: it shows a toast and, on a
     * first-page load, the reload icon. A code of 0 toasts the server's msg and returns. Any other
     * code clears the list on a first-page load and then reads the datas array.
     */
    private void showDataForResult(String result) {
        if (result == null) {
            Toast.makeText(this, R.string.jm_net_is_not_connect_str, Toast.LENGTH_SHORT).show();
            if (LOAD_MORE == 0) {
                reload_btn.setVisibility(View.VISIBLE);
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getInt throws JSONException when code is missing or not numeric. The catch below
                // handles it before the list is touched.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (LOAD_MORE == 0) {
                        reload_btn.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (LOAD_MORE == 0) {
                    list.clear();
                }
                jsonObject.getJSONArray("datas");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.next_buttonF:
                Intent intent=new Intent();
                // The photo picker gets 2 as an int extra named type. This screen is not finished,
                // so it stays on the back stack beneath it.
                intent.putExtra("type", 2);
                intent.setClass(this, PhotoCategoryActivity.class);
                startActivity(intent);
                break;
            case R.id.back_view:
                finish();
                break;
            case R.id.operate_view:
                startActivity(new Intent(this, FodderDetailActivity.class));
                break;
        }
    }

    /**
     * Started from the scroll listener. A new instance is made each time, because a Thread object
     * can only be started once.
     */
    class MyThread extends Thread {
        @Override
        public void run() {

        }
    }

}
