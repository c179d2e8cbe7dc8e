/*
 * First step of address picking: splits the "address" extra into province and city and shows
 * CityDao.getProvinces through CityAdapter in mode 1, passing both parts along. The live screen is
 * published in a static field so other screens can reach it through getIntance while it exists.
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
 * 选择省份：当前地址（"省 市"）里的省排在最前；选中后由 CityAdapter 进入 CityActivity 或直接回填地址
 */
public class ProvinceActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate; onDestroy clears it only while it still points at itself, so a newer
	 * instance created before an older one is destroyed keeps its reference.
	 */
	private static ProvinceActivity mIntance;

	public static ProvinceActivity getIntance() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		mIntance = this;
		// Splits on a single space; a null extra gives an empty array. "A B" gives province "A"
		// and city "B", while "A" alone leaves city as "".
		String[] address = getIntent().getStringExtra("address") == null ? new String[0]
				: getIntent().getStringExtra("address").split(" ");
		String province = address.length > 0 ? address[0] : "";
		String city = address.length > 1 ? address[1] : "";
		((TextView) findViewById(R.id.title_text)).setText(R.string.jm_choose_province_str);
		findViewById(R.id.back_view).setOnClickListener(this);
		((ListView) findViewById(R.id.listView)).setAdapter(new CityAdapter(1, this,
				CityDao.getInstan(this).getProvinces(province), province, city));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIntance == this) {
			mIntance = null;
		}
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
