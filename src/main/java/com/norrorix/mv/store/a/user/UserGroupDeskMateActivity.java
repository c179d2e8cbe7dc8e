/*
 * Shows the desk mates of a group. getDatas fills mUserLists with nine UserInfo entries, then
 * addView inflates one remark row per user into mRemark_View. Each row's TextView is kept in
 * mText_Views at the same index as its user. After the last row, showUI attaches
 * GroupDeskMateAdapter, which receives this activity as its OneIntOneStringFilter. Through it the
 * adapter sends back (position, remark) pairs that oneIntOneString writes into the matching row.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.user.GroupDeskMateAdapter;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserGroupDeskMateActivity extends Activity implements View.OnClickListener,OneIntOneStringFilter{
	
	private RelativeLayout			mBack_View;
	private LinearLayout            mRemark_View;
	private RecyclerView            mRecycler_View;
	private LayoutInflater			mInflater;
	private TextView                mTitle_Text;
	
	private int mGroupId;
	
	/**
	 * The mPassword field of each entry holds the remark text shown in its row.
	 */
	private ArrayList<UserInfo> mUserLists = new ArrayList<UserInfo>();
	/**
	 * Index i here is the remark row for mUserLists index i. oneIntOneString depends on that
	 * order.
	 */
	private ArrayList<TextView>mText_Views = new ArrayList<TextView>();
	private String mUrl="http://e.hiphotos.baidu.com/zhidao/wh%3D450%2C600/sign=dbde8c25db33c895a62b907fe4235fc6/0823dd54564e925805f37d5c9e82d158cdbf4eb9.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_deskmate);
		getIntentData();
		initUI();
		addEventListener();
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
	/**
	 * 接收Intent过来的数据
	 */
	private void getIntentData() {
		mInflater = LayoutInflater.from(this);
		mGroupId = getIntent().getIntExtra("mGroupId", 0);
	}
	/**
	 * 初始化UI
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_deskmate_str);
		mRemark_View = (LinearLayout) findViewById(R.id.remark_view);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
	}
	/**
	 * 添加事件监听
	 */
	private void addEventListener() {
		mBack_View.setOnClickListener(this);
	}
	private void getDatas(){
		UserInfo userInfo=null;
		for(int i=0;i<9;i++){
			userInfo = new UserInfo();
			userInfo.mName="呵呵哒"+i;
			userInfo.mAvatarImage=mUrl;
			userInfo.mPassword="";
			mUserLists.add(userInfo);
			// The entry is already in the list, so setting its mPassword after the add still
			// changes the list. addView runs once, on the ninth and last pass, when all nine
			// entries exist.
			if(i==8){
				userInfo.mPassword="hah";
				addView();
			}
		}
		
	}
	private void addView(){
		mRemark_View.removeAllViews();
		// A list of nine entries gives nine rows; only the last has a non-empty remark, so the
		// other eight remark texts are GONE. With an empty list the loop body never runs, and
		// showUI is not called.
		for(int i=0;i<mUserLists.size();i++){
			View view = mInflater.inflate(R.layout.item_group_deskmate_left, mRemark_View, false);
			TextView remark_Text = (TextView) view.findViewById(R.id.remark_text);
			remark_Text.setText(mUserLists.get(i).mPassword);
			if(mUserLists.get(i).mPassword.isEmpty()){
				remark_Text.setVisibility(View.GONE);
			}else{
				remark_Text.setVisibility(View.VISIBLE);
			}
			mText_Views.add(remark_Text);
			mRemark_View.addView(view);
			// showUI runs only once the final row is added, so the adapter is attached after every
			// remark view exists.
			if(i==mUserLists.size()-1){
				showUI();
			}
		}
	}
	/**
	 * 显示UI
	 */
	private void showUI() {
		mRecycler_View.setLayoutManager(new LinearLayoutManager(this));
		mRecycler_View.setAdapter(new GroupDeskMateAdapter(this, this, mRecycler_View,mUserLists));
	}

	@Override
	public void onClick(View v) {
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			}
		}
	}
	@Override
	public void oneIntOneString(int position, String remark) {
		// The position must be a valid index into mText_Views. An empty remark hides the row's
		// text, and any other remark shows it.
		TextView remark_Text = mText_Views.get(position);
		remark_Text.setText(remark);
		remark_Text.setVisibility(remark.isEmpty()?View.GONE:View.VISIBLE);
	}
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}
