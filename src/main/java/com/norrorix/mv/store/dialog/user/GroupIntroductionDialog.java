/*
 * Shows a group's description, plus the school name and a year span when the group is an alumni
 * group. If the user created the group, an underlined edit link appears. That link opens
 * UserCreateGroupActivity with mFromType 1 and the GroupInfo, then closes this dialog. The
 * constructor stores the given GroupInfo and UserInfo before setMessage reads them.
 */
package com.norrorix.mv.store.dialog.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserCreateGroupActivity;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.Util;

public class GroupIntroductionDialog {
	
	private LinearLayout mSchool_View;
	private View mLine_View;
	
	private TextView mContent_Text;
	private TextView mName_Text;
	private TextView mTime_Text;
	private TextView mAmend_Text;
	
	/**
	 * Both defaults are replaced by the constructor arguments before any method reads them.
	 */
	private GroupInfo mGroupInfo = new GroupInfo();
	private UserInfo mUserInfo = new UserInfo();
	
	private AlertDialog mAlertDialog;
	
	private Context mContext;
	
	public GroupIntroductionDialog(Context context,GroupInfo groupInfo,UserInfo userInfo){
		this.mAlertDialog = new AlertDialog.Builder(context).create();
		this.mAlertDialog.show();
		
		this.mContext = context;
		this.mGroupInfo = groupInfo;
		this.mUserInfo = userInfo;
		
		initUI();
		setMessage();
	}
	
	private void initUI(){
		Window window = this.mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_group_introduction);
		
		mSchool_View = (LinearLayout) window.findViewById(R.id.school_view);
		mLine_View = window.findViewById(R.id.line_view);
		
		mContent_Text = (TextView) window.findViewById(R.id.content_text);
		mName_Text = (TextView) window.findViewById(R.id.name_text);
		mTime_Text = (TextView) window.findViewById(R.id.time_text);
		mAmend_Text = (TextView) window.findViewById(R.id.amend_text);
	}
	
	
	private void setMessage(){
		// Only mIsCreate equal to 1 shows the edit link and hides the separator line; any other
		// value does the reverse.
		if(mUserInfo.mIsCreate == 1){
			
			mAmend_Text.setVisibility(View.VISIBLE);
			mAmend_Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			
			mLine_View.setVisibility(View.GONE);
		}else{
			mAmend_Text.setVisibility(View.GONE);
			mLine_View.setVisibility(View.VISIBLE);
		}
		
		// A value of 0 hides the whole school block; any other value fills its name and year span.
		if(mGroupInfo.mIsAlumnaGroup == 0){
			
			mSchool_View.setVisibility(View.GONE);
		}else{
			mName_Text.setText(mGroupInfo.mSchoolName);
			// Each date is cut to its part before the first '-', so "2010-09-01" and "2014-06-30"
			// display as "2010-2014".
			mTime_Text.setText(getDate(mGroupInfo.mStartDate)+"-"+getDate(mGroupInfo.mEndDate));
		}
		mContent_Text.setText(mGroupInfo.mContent);
		
		
		// The listener is attached even when the link is hidden, but a GONE view receives no taps.
		mAmend_Text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,UserCreateGroupActivity.class);
				intent.putExtra("mFromType", 1);
				intent.putExtra("mGroupInfo", mGroupInfo);
				mContext.startActivity(intent);
				Util.openActivity(mContext);
				closeDialog();
			}
		});
	}
	
	/**
	 * split("-") returns the whole string when it has no '-', so such a date is shown unchanged.
	 */
	private String getDate(String date){
		String[] arrDate = date.split("-");
		return arrDate[0];
	}

	
	public void closeDialog(){
		if(this.mAlertDialog != null && this.mAlertDialog.isShowing()){
			this.mAlertDialog.dismiss();
			this.mAlertDialog = null;
		}
	}

}
