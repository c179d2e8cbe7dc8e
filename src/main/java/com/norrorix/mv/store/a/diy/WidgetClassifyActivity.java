/*
 * Shows the categories of one kind of add-on item, chosen by the "from" intent extra, as swipeable
 * pages with a matching horizontal tab strip. onCreate reads the kind into mType, binds views,
 * registers the page listener, then posts a request for the category list. The response fills
 * mTypeList with a local "downloaded" entry first, followed by the server categories. When the
 * request finishes, addFragments builds one page per entry and showUI builds the tabs from the
 * same list, so tab positions and page positions match. Tab taps arrive through addFragmentToStack
 * and swipes through onPageSelected, which keeps the tab strip in step with the pager.
 */
package com.norrorix.mv.store.a.diy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.TextTemplateCategroyAdapter;
import com.norrorix.mv.store.adapter.diy.WidgetTypesAdapter;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.fragment.diy.MoreWidgetLocalFragment;
import com.norrorix.mv.store.fragment.diy.MoreWidgetOnLineFragment;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetClassifyActivity extends FragmentActivity implements View.OnClickListener, TextTemplateCategroyAdapter.AddFragmentListener, ViewPager.OnPageChangeListener {

    /**
     * Set in getIntentData and cleared in onDestroy, so getIntance returns the open instance, or
     * null when none is open.
     */
    public static WidgetClassifyActivity mIntance;
    /**
     * Static, so the timestamp is taken once when the class loads and every instance shares the
     * same request tag.
     */
    public static final String mTAG = WidgetClassifyActivity.class.getSimpleName() + System.currentTimeMillis();
    private TextView mTitle;
    private RelativeLayout back_view;
    private ViewPager mView_Pager;
    private RecyclerView mRecycler_View;
    private LinearLayoutManager mManager;
    private RecyclerViewAdapter mAdapter;
    /**
     * Index 0 is always the local entry added in onResponse, and later entries come from the
     * server; addFragments and the tab adapter both index into this list.
     */
    private ArrayList<HashMap<String, Object>> mTypeList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();//集合
    private int mType = 0;
    public static final int FRAGMENT_CHANGED = 100;
    /**
     * Starts at 0 and changes only in onPageSelected, before the tab adapter is told to rebind.
     */
    public int mFragmentIndex = 0;

    public static WidgetClassifyActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_classify);
        getIntentData();
        init();
        addEventListener();
        getData();
    }

    private void getIntentData() {
        mIntance = this;
        mType = getIntent().getIntExtra("from", 0);
        // Also stores the kind in shared preferences under "DiyBackFrom", so the value outlives
        // this activity.
        SharedPreferenceUtil.getIntance().insertIntegerData(this, "DiyBackFrom", mType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟数据
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟数据
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIntance == this) {
            mIntance = null;
        }
    }

    private void init() {
        //头部
        mTitle = (TextView) findViewById(R.id.title_text);
        // Any value other than 1 to 4 matches no case, and the title keeps its layout text.
        switch (mType) {
            case 1:
                mTitle.setText("更多贴图");
                break;
            case 2:
                mTitle.setText("更多文本框");
                break;
            case 3:
                mTitle.setText("更多动画");
                break;
            case 4:
                mTitle.setText("更多特效");
                break;
        }
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        back_view.setOnClickListener(this);
        //内容
        mView_Pager = (ViewPager)findViewById(R.id.view_pager);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mManager = new LinearLayoutManager(this);
        mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler_View.setLayoutManager(mManager);
    }

    private void addEventListener(){
        mView_Pager.addOnPageChangeListener(this);
    }

    private void getData() {
        String url = "";
        // The endpoint depends on mType; kinds 1 to 3 query category dictionaries, while kind 4
        // uses a separate sticker-type query.
        if (mType == 1) {
            url = "http://api.example:8080/jmtravel/json/querystickerdicts";
        } else if (mType == 2) {
            url = "http://api.example:8080/jmtravel/json/querytextboxdicts";
        } else if (mType == 3) {
            url = "http://api.example:8080/jmtravel/json/queryanimatedicts";
        } else if (mType == 4) {
            url = "http://api.example:8080/jmtravel/json/querystickersoftype";
        }
        HashMap<String, String> map = Util.getMap(WidgetClassifyActivity.this);
        OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {

            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {
                // Pages are built from whatever mTypeList holds when the request ends; if
                // onResponse did not fill it, the pager and tab strip get no entries.
                addFragments();
            }

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String result) {
                // Clearing first keeps a repeated response from appending a second copy of the
                // entries.
                if(mTypeList != null && mTypeList.size() > 0) {
                    mTypeList.clear();
                }
                try {
                    JSONObject jsObj = new JSONObject(result);
                    //加入下载项
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The local entry is added before "data" is read, so if getJSONArray throws,
                    // the list still holds this one entry and the local page still appears.
                    map.put("name", "已下载");
                    map.put("type", -1);
                    map.put("maintype",-1);
                    mTypeList.add(map);
                    JSONArray jsonArray = jsObj.getJSONArray("data");
                    JsonDataUtil.getIntance().jsonGetMoreTypes(WidgetClassifyActivity.this, jsonArray, mTypeList);
                } catch (JSONException e) {
                }
            }
        });
    }

    private void addFragments() {
        if (mFragments != null && mFragments.size() > 0) {
            mFragments.clear();
        }
        // For a list of three entries, page 0 is a local fragment with "type" set to mType, and
        // pages 1 and 2 are online fragments with "maintype" set to mType and "type" set to that
        // entry's category.
        for (int i = 0; i < mTypeList.size(); i++) {
            Bundle bundle = new Bundle();
            Fragment fragment;
            if (i == 0) {
                fragment = new MoreWidgetLocalFragment();
                bundle.putInt("type", mType);
            } else {
                fragment = new MoreWidgetOnLineFragment();
                bundle.putInt("maintype", mType);
                // The cast needs the parser to store "type" as an Integer; any other type throws
                // ClassCastException here.
                bundle.putInt("type", (Integer) mTypeList.get(i).get("type"));
            }
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }
        mView_Pager.setAdapter(new FragmentAdapter(mFragments, getSupportFragmentManager()));
        // Always starts on the local page, whichever page was shown before.
        mView_Pager.setCurrentItem(0);
        showUI();
    }

    private void showUI() {
        // This activity is passed as the listener, so a tap on a tab reaches addFragmentToStack.
        mAdapter = new RecyclerViewAdapter(new WidgetTypesAdapter(this, this, mTypeList));
        mRecycler_View.setAdapter(mAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void addFragmentToStack(int adapterId, int templateId) {
        // Only adapterId is used, as the page index, which works because tabs and pages share one
        // list order; templateId is ignored.
        mView_Pager.setCurrentItem(adapterId);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        mFragmentIndex = i;
        // mAdapter is null until the first data load, so pages selected before then change only
        // mFragmentIndex.
        if(mAdapter != null) {
            // The tab views are rebound after mFragmentIndex changes, and the strip scrolls so
            // that tab i is in view.
            mAdapter.notifyDataSetChanged();
            mManager.scrollToPosition(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
