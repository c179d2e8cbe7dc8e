/*
 * Shows the group page for one member and offers actions based on three things: whether the viewer
 * is that member, whether the viewer may manage members, and whether the viewer created the group.
 * Buttons, the confirm dialog and the exit popup post numbered messages to mHandler. The handler
 * starts background threads to remove or exit a member, toggle manager rights or dissolve the
 * group, or it opens other screens. Each thread receives this activity as both context and
 * listener, and reports back through the three filter callbacks. Those callbacks set
 * SharedPreferences refresh flags and close screens.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.MainActivity;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntFilter;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.filter.OneUserInfoFilter;
import com.norrorix.mv.store.utils.thread.user.DeleteGroupMemberThread;
import com.norrorix.mv.store.utils.thread.user.group.DeleteGroupThread;
import com.norrorix.mv.store.utils.thread.user.group.UpdateGroupMemberManagerThread;
import com.norrorix.mv.store.view.button.CheckSwitchButton;
import com.norrorix.mv.store.view.popup.ExitGroupPopupWindow;
import com.umeng.analytics.MobclickAgent;

/**
 * @description 功能:群成员的个人主页
 */
public class GroupPersonalActivity extends Activity implements View.OnClickListener, OneIntFilter, OneUserInfoFilter, OneIntOneStringFilter {
	/**
	 * Set in getInetentData, so it always points at the most recently created page; the handler
	 * passes it to threads as context and callback.
	 */
	public static GroupPersonalActivity mInstance;
	private TextView mControl_Btn,mTitle_Text;
	private LinearLayout mCheck_View,mPersonal_View;
	private CheckSwitchButton mSwitch_Button;
	private RelativeLayout mBack_View;
	private boolean mIsMySelf = false;
	private boolean mCanDeal = false;
	/**
	 * While true, the next switch change is treated as coming from showUI and is skipped instead
	 * of sending a manager update.
	 */
	private boolean  mIsFirst =false;
	private int mIsCreate;
	private int mLoginId;
	private ExitGroupPopupWindow mPopWindow;
	private UserInfo mUserInfo;
	/**
	 * Passed to the delete thread as arg1, and compared against the result that comes back in
	 * oneIntFilter.
	 */
	private final int DELETE_TYPE = 0, EXIT_TYPE = 1;

	public static GroupPersonalActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_personal);
		// Intent data must load before showUI reads the flags, and views must be found before
		// listeners are attached.
		getInetentData();
		initUI();
		addEventListener();
		showUI();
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

	// 存储信息
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mCanDeal", mCanDeal);
		outState.putBoolean("mIsMySelf", mIsMySelf);
		outState.putSerializable("mUserInfo", mUserInfo);
		outState.putInt("mIsCreate", mIsCreate);
	}

	// 重新初始化信息
	@Override
	protected void onRestoreInstanceState(Bundle saved) {
		super.onRestoreInstanceState(saved);
		mCanDeal = saved.getBoolean("mCanDeal");
		mIsMySelf = saved.getBoolean("mIsMySelf");
		mIsCreate = saved.getInt("mIsCreate");
		mUserInfo = (UserInfo) saved.getSerializable("mUserInfo");
		// The flags are restored first, then message 3 makes showUI redraw through the handler
		// using the restored state.
		mHandler.sendEmptyMessage(3);
	}


	private void getInetentData() {
		mInstance = this;
		// 常用数据
		final boolean canDeal = getIntent().getBooleanExtra("mCanDeal", false);
		mLoginId = Util.getLoginUserId(this);
		mCanDeal = canDeal;
		mIsCreate = getIntent().getIntExtra("mIsCreate", 0);
		mUserInfo = (UserInfo) getIntent().getSerializableExtra("mUserInfo");
		// The mUserInfo extra must be present; comparing its id with the login id selects self
		// mode.
		mIsMySelf = mUserInfo.mUserId == mLoginId;
	}

	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mPersonal_View=(LinearLayout)findViewById(R.id.personal_view);
		mTitle_Text=(TextView)findViewById(R.id.title_text);
		mControl_Btn = (TextView) findViewById(R.id.control_btn);
		mTitle_Text.setText(R.string.jm_more_str);
		mSwitch_Button=(CheckSwitchButton)findViewById(R.id.switch_button2);
		mCheck_View=(LinearLayout)findViewById(R.id.check_view);
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When isCover2 is set, this reloads the login user from UserDao and redraws, then clears
		// the flag so the reload happens only once.
		if (SharedPreferenceUtil.getIntance().getBooleanData(this, "isCover2",
				false)) {
			mUserInfo = UserDao.getInstan(this).getUserByUserId(
					Util.getLoginUserId(this));
			showUI();
			SharedPreferenceUtil.getIntance().insertBooleanData(this,
					"isCover2", false);
		}
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mPersonal_View.setOnClickListener(this);
		mControl_Btn.setOnClickListener(this);
		mSwitch_Button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(mIsFirst){
					mIsFirst =false;
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}

    	/**
    	 * Example: another member with mCanDeal true and mIsCreate 0 gets the remove button and no
    	 * switch. With mIsCreate 1 the switch is shown too. Without mCanDeal both are hidden.
    	 */
    	private void showUI() {
		if (mIsMySelf) {
			mCheck_View.setVisibility(View.GONE);
			mControl_Btn.setVisibility(View.VISIBLE);
			mControl_Btn.setText(R.string.jm_exit_out_str);
		} else {
			if (mCanDeal) {
				mControl_Btn.setVisibility(View.VISIBLE);
				mControl_Btn.setText(R.string.jm_shift_out_str);
				if (mIsCreate == 1) {
					mCheck_View.setVisibility(View.VISIBLE);
					mIsFirst =true;
					// mIsFirst is set just before this, so the change event that setChecked causes
					// does not post an update.
					mSwitch_Button.setChecked(mUserInfo.mIsManager == 1);
					// Message 7 clears mIsFirst, so that if setChecked raised no change event, the
					// flag does not swallow the user's first real toggle.
					mHandler.sendEmptyMessageAtTime(7, 300);
				} else {
					mCheck_View.setVisibility(View.GONE);
				}
			} else {
				mCheck_View.setVisibility(View.GONE);
				mControl_Btn.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			// 返回判断
			 onBackPressed();
			break;
		// cancel_btn, dissolve_btn and transfer_btn come from the exit popup, which gets this
		// activity as its click listener.
		case R.id.cancel_btn:
			// 关闭弹窗
			mPopWindow.dismiss();
			break;
		case R.id.control_btn:
			controlBtn();
			// 踢出或者退出
			break;
		case R.id.dissolve_btn:
			// 解散群
			mPopWindow.dismiss();
			mHandler.sendEmptyMessage(4);
			break;
		case R.id.personal_view:
			Intent intentMineHomepager = new Intent(
					GroupPersonalActivity.this, UserMineHomepagerActivity.class);
			intentMineHomepager.putExtra("userId",
					mUserInfo.mUserId);
			startActivity(intentMineHomepager);
			Util.openActivity(this);
		    break;
		case R.id.transfer_btn:
			// 转让群
			mPopWindow.dismiss();
			mHandler.sendEmptyMessage(8);
			break;
		default:
			break;
		}
	}

	private void controlBtn() {
		// 如果是自己就显示退出群
		if (mIsMySelf) {
			// 弹窗选择转让或者解散之类的
			if (mUserInfo.mIsCreate == 1) {
				mPopWindow = new ExitGroupPopupWindow(this, this);
				mPopWindow.show();
			} else {
				showExitDialog("确定退出此群吗？", EXIT_TYPE);
			}
		} else {
			showExitDialog("确定将Ta移出此群吗？", DELETE_TYPE);
		}
	}

	// 显示退出对话框
	private void showExitDialog(String str, final int type) {
		final NormalDialog dialog = new NormalDialog(this);
		dialog.setMessage(str);
		dialog.setNegativeButton(R.string.jm_wrong_str, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.closeDialog();
			}
		});
		dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the positive button acts: it posts message 1 with the action type in arg1.
				dialog.closeDialog();
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = type;
				mHandler.sendMessage(msg);

			}
		});
	}

	// 关闭所有界面
	private void closeAllActivity() {
		// isCover3 is set before returning; FLAG_ACTIVITY_CLEAR_TOP removes any screens above an
		// existing MainActivity in the task.
		SharedPreferenceUtil.getIntance().insertBooleanData(this, "isCover3",
				true);
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// 关闭群成员主页
	private void closeMemberActivity() {
		// The member list page is closed along with this one, if it exists.
		if (GroupMemberHomepagerActivity.getIntance() != null) {
			GroupMemberHomepagerActivity.getIntance().finish();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// 返回判断
		Util.closeActivity(this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 踢出群成员或者退出群
				new DeleteGroupMemberThread(mInstance,
						mInstance, mUserInfo.mGroupId,
						mUserInfo.mUserId, msg.arg1).start();
				break;
			case 2:
				// The whole user record goes to the thread; the updated record comes back in
				// oneUserFilter.
				new UpdateGroupMemberManagerThread(mInstance,
						mInstance, mUserInfo).start();
				break;
			case 3:
				// 更新Ui,在onRestoreInstanceState之后执行
				showUI();
				break;
			case 4:
				// The dissolve result comes back in oneIntOneString.
				new DeleteGroupThread(mInstance,
						mInstance, mUserInfo.mGroupId).start();
				break;
			case 5:
				// 关闭所有界面
				closeAllActivity();
				break;
			case 6:
				// 关闭群成员主页
				closeMemberActivity();
				break;
			case 7:
				mIsFirst=false;
				break;
				case 8:
					// Opens the transfer screen for this group only; nothing here changes until
					// transferGroup runs.
					Intent intent =new Intent(mInstance,UserGroupTransferActivity.class);
					intent.putExtra("mGroupId", mUserInfo.mGroupId);
					startActivity(intent);
					Util.openActivity(mInstance);
					break;
			default:
				break;
			}
		}

	};


	// 退出群过程
	@Override
	public void oneIntFilter(int result) {
		// The result echoes the type sent in arg1. EXIT closes every screen, DELETE asks the
		// member list to refresh and closes the member pages, and any other value only shows the
		// toast.
		Util.toastMessage(this, result == EXIT_TYPE ? "退出成功！" : " 删除成功！");
		if (result == EXIT_TYPE) {
			// 关闭所有界面
			mHandler.sendEmptyMessage(5);
		} else if (result == DELETE_TYPE) {
			// 删除成功则关闭此界面
			SharedPreferenceUtil.getIntance().insertBooleanData(this,
					"GroupMemberReFresh", true);
			mHandler.sendEmptyMessage(6);
		}
	}

	@Override
	public void oneUserFilter(UserInfo userinfo) {
		// Redrawing with mIsCreate 1 sets the switch again with mIsFirst raised, so the new state
		// does not post another update.
		this.mUserInfo = userinfo;
		showUI();
		if (GroupMemberHomepagerActivity.getIntance() != null) {
			GroupMemberHomepagerActivity.getIntance().reFresh(userinfo);
		}
		SharedPreferenceUtil.getIntance().insertBooleanData(
				GroupPersonalActivity.this, "GroupMemberReFresh", true);
		SharedPreferenceUtil.getIntance().insertBooleanData(
				GroupPersonalActivity.this, "GroupMemberHomepagerReFresh",
				true);
	}

	@Override
	public void oneIntOneString(int result, String response) {
		Util.toastMessage(this, response);
		// 0 means the group was dissolved, so every screen closes; any other result only shows the
		// response text.
		if (result == 0) {
			// 关闭所有界面
			mHandler.sendEmptyMessage(5);
		}
	}

	/**
	 * After the transfer the viewer loses creator, manager and management rights, so showUI hides
	 * the switch and the remove button. The flags make the member pages reload.
	 */
	public void transferGroup() {
		// 转让群成功
		mCanDeal = false;
		mIsCreate = 0;
		mUserInfo.mIsCreate = 0;
		mUserInfo.mIsManager = 0;
		if (GroupMemberHomepagerActivity.getIntance() != null) {
			GroupMemberHomepagerActivity.getIntance().reFresh(mUserInfo);
		}
		SharedPreferenceUtil.getIntance().insertBooleanData(
				GroupPersonalActivity.this, "GroupMemberReFresh", true);
		SharedPreferenceUtil.getIntance().insertBooleanData(
				GroupPersonalActivity.this, "GroupMemberHomepagerReFresh",
				true);
		showUI();
	}
}
