/*
 * Lists CityInfo entries for a two-step address picker and handles taps on each row. With type 1,
 * taps act as province choices; with type 2, as city choices. Both paths finish screens and, when
 * UserInfoDetailActivity.getIntance() is non-null, pass it the chosen address. Rows whose ischoose
 * is 1 use the top item layout, and all others use the plain one. The Context must be an Activity,
 * since taps cast it to start and finish screens.
 */
package com.norrorix.mv.store.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.CityActivity;
import com.norrorix.mv.store.a.user.ProvinceActivity;
import com.norrorix.mv.store.a.user.UserInfoDetailActivity;
import com.norrorix.mv.store.bean.city.CityInfo;
import com.norrorix.mv.store.db.CityDao;
import com.norrorix.mv.store.utils.Util;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<CityInfo> list = new ArrayList<CityInfo>();

	/**
	 * 1 selects the province-list behaviour and 2 the city-list behaviour; with any other value,
	 * taps do nothing.
	 */
	private int type;

	/**
	 * chooseProvince becomes the prefix of the address in type 2, while chooseCity is only
	 * forwarded to CityActivity in type 1.
	 */
	private String chooseProvince;

	private String chooseCity;

	public CityAdapter(int type, Context context, ArrayList<CityInfo> list,String chooseProvince,String chooseCity) {
		this.type = type;
		this.context = context;
		this.list = list;

		this.chooseProvince = chooseProvince;
		this.chooseCity = chooseCity;
	}

	private final int TYPE_F = 1;

	private final int TYPE_O = 0;

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {

		CityInfo mCityInfo = list.get(position);

		// ischoose 1 gives TYPE_F (the top layout); 0 or any other value gives TYPE_O.
		return mCityInfo.ischoose == 1 ? TYPE_F : TYPE_O;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CityInfo mCityInfo = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout follows the view type, so the ListView only hands back a convertView
			// built with the same layout.
			if (getItemViewType(position) == TYPE_F) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_city_item_top, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_city_item, null);
			}
			holder.address_text = (TextView) convertView.findViewById(R.id.address_text);
			holder.item_view = (LinearLayout) convertView.findViewById(R.id.item_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.address_text.setText(mCityInfo.name);

		// A fresh listener on every bind keeps the captured position current for recycled rows.
		holder.item_view.setOnClickListener(new ItemOnClickListenerImpl(
				position));

		return convertView;
	}

	class ViewHolder {
		TextView address_text;
		LinearLayout item_view;
	}

	public class ItemOnClickListenerImpl implements View.OnClickListener {

		private int position;

		public ItemOnClickListenerImpl(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			// Rapid repeat taps, as judged by Util.isFastDoubleClick, are ignored.
			if (!Util.isFastDoubleClick()) {
				CityInfo mCityInfo = list.get(position);
				// type 1 is the province step: it opens CityActivity when the tapped province has
				// cities, otherwise it finishes and sets the tapped name as the address.
				switch (type) {
				case 1:
					Intent intent = new Intent();
					// CityDao counts the cities stored under the tapped province name, and any
					// count above 0 leads to the city step.
					if (CityDao.getInstan(context).getCityCount(mCityInfo.name) > 0) {
						intent.setClass(context, CityActivity.class);
						intent.putExtra("chooseProvince",mCityInfo.name);
						intent.putExtra("chooseCity",chooseCity);
						((Activity) context).startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					else
					{
						((Activity) context).finish();
						((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						if(UserInfoDetailActivity.getIntance() != null)
						{
							UserInfoDetailActivity.getIntance().setAddress(mCityInfo.name);
						}
					}
					break;
				// Finishes this screen and any recorded ProvinceActivity, then sets the address to
				// the province, a space and the city. For example, "Hubei" and "Wuhan" give "Hubei
				// Wuhan".
				case 2:
					((Activity) context).finish();
					((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					if(ProvinceActivity.getIntance() != null)
					{
						ProvinceActivity.getIntance().finish();
					}
					if(UserInfoDetailActivity.getIntance() != null)
					{
						UserInfoDetailActivity.getIntance().setAddress((chooseProvince +" "+mCityInfo.name));
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
