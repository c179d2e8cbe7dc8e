/*
 * Lists the cities of the province passed in "chooseProvince", which also becomes the title,
 * through CityAdapter in mode 2 over CityDao.getCitys. The current city from "chooseCity" goes
 * both into the query and into the adapter; a missing one becomes an empty string for the query.
 * Row taps are handled inside CityAdapter.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.CityAdapter;
import com.norrorix.mv.store.db.CityDao;

/**
 * 选择城市：列出 chooseProvince 的城市，chooseCity 排在最前
 */
public class CityActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		String province = getIntent().getStringExtra("chooseProvince");
		String city = getIntent().getStringExtra("chooseCity");
		((TextView) findViewById(R.id.title_text)).setText(province);
		findViewById(R.id.back_view).setOnClickListener(this);
		((ListView) findViewById(R.id.listView)).setAdapter(new CityAdapter(2, this,
				CityDao.getInstan(this).getCitys(province, city == null ? "" : city), province, city));
	}

	@Override
	public void onClick(View v) {
		// Only back_view registers this listener, so any click here means going back.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
