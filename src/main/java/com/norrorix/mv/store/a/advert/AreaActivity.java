/*
 * Lets the user pick a delivery region from the province list that CityDao builds, with the
 * current choice from "chooseAddress" given to the query. Every row view is tagged with its list
 * index and uses the activity as click listener, so onClick tells the back view from a row by id
 * and maps the tag back into list. The chosen name is pushed straight into the static
 * AdvertiserActivity.intance rather than returned with setResult, so it only lands while that
 * screen exists.
 */
package com.norrorix.mv.store.a.advert;

import com.norrorix.mv.store.utils.Util;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.city.CityInfo;
import com.norrorix.mv.store.db.CityDao;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 投放地区：列出省份，选中后交回 AdvertiserActivity.setAddress
 */
public class AreaActivity extends Activity implements View.OnClickListener {
    private RelativeLayout back_view;
    private TextView title_text;
    private ListView listView;
    private ArrayList<CityInfo> list = new ArrayList<CityInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.jm_choose_address_sex);
        listView = (ListView) findViewById(R.id.listView);
        back_view.setOnClickListener(this);

        // 当前已选的地区排在第一行
        String chooseAddress = getIntent().getStringExtra("chooseAddress");
        // A missing extra is passed as an empty string, so getProvinces never receives null.
        list = CityDao.getInstan(this).getProvinces(chooseAddress == null ? "" : chooseAddress);
        listView.setAdapter(new AreaAdapter());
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
        // Returns early when Util.isFastDoubleClick reports a rapid repeat tap, so one quick
        // double tap cannot set the address or finish twice.
        if (Util.isFastDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.back_view) {
            finish();
        } else {
            // Any view other than back_view is a row whose Integer tag was set in getView; for
            // example tag 3 selects list.get(3).
            CityInfo info = list.get((Integer) v.getTag());
            // When AdvertiserActivity is not alive the choice is dropped, but the screen still
            // closes.
            if (AdvertiserActivity.intance != null) {
                AdvertiserActivity.intance.setAddress(info.name);
            }
            finish();
        }
    }

    private class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only inflates when no recycled row is offered; a recycled one is rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(AreaActivity.this).inflate(R.layout.layout_city_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.address_text)).setText(list.get(position).name);
            // Tag and listener are set on every bind because a recycled view would otherwise still
            // carry the previous row's index.
            convertView.setTag(position);
            convertView.setOnClickListener(AreaActivity.this);
            return convertView;
        }
    }
}
