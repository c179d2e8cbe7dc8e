/*
 * Shows a dialog with title and content fields that back can close but an outside touch cannot. A
 * save click needs both fields non-empty, then posts group id, login user id, request type 1 and
 * the content text under this dialog's tag. The response is printed to standard output and code 0
 * shows the server message. The dialog closes whenever a response arrives, and dismissal cancels
 * requests with the tag.
 */
package com.norrorix.mv.store.dialog.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class EditRoomInfoDialog implements DialogInterface.OnDismissListener {

	/**
	 * The class name plus the creation time in milliseconds makes a per-dialog tag for cancelTag
	 * in onDismiss.
	 */
	private final String mTAG = EditRoomInfoDialog.class.getSimpleName() + System.currentTimeMillis();
	private Dialog mAlertDialog;
	private Context mContext;
	private EditText mContent_Edit;
	private TextView mSend_Text;
	private int mGroupId;
	private EditText mName_Edit;

	public EditRoomInfoDialog(Context context,int groupId) {
		this.mContext = context;
		this.mGroupId = groupId;
		mAlertDialog = new Dialog(mContext,R.style.dialog);
		mAlertDialog.setCancelable(true);
		// Back closes the dialog; touches outside it do not.
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		initUI();
		addEventListener();
	}

	private void initUI() {
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_edit_room_info);
		mSend_Text = (TextView) window.findViewById(R.id.save_text);
		mContent_Edit = (EditText) window.findViewById(R.id.content_edit);
		mName_Edit = (EditText) window.findViewById(R.id.name_edit);
	}

	private void addEventListener() {
		mAlertDialog.setOnDismissListener(this);
		//发送
		mSend_Text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestMessage();
			}
		});
	}
	
	/**
	 * 提交数据
	 */
	private void requestMessage() {
		String message = mContent_Edit.getText().toString();
		String name = mName_Edit.getText().toString();
		// The title is checked first, so with both fields empty only the title message appears.
		if (Util.isEmptyString(name)) {
			Util.toastMessage(mContext, "标题不能为空！");
			return;
		}if (Util.isEmptyString(message)) {
			Util.toastMessage(mContext, "信息不能为空！");
			return;
		}
		HashMap<String, String> map = Util.getMap(mContext);
		map.put("groupid", String.valueOf(mGroupId));
		map.put("userid", String.valueOf(Util.getLoginUserId(mContext)));
		map.put("requesttype", String.valueOf(1));
		map.put("content", message);
		// Posts to the same endpoint as AddGroupDialog.
		OkHttpUtils.post().url("http://it.host.example:8080/jmtravel/json/insertrequestaddgroup").params(map).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {}

			@Override
			public void onResponse(String response) {
				System.out.println("AddGroupDialog.  "+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					// Code 0 shows the server message before closing; any other code closes
					// without a message.
					if (code == 0) {
						Util.toastMessage(mContext, jsonObject.getString("msg"));
						closeDialog();
						return;
					}
				} catch (Exception e) {
				}
				closeDialog();
			}
		}); 
	}

	/**
	 * 关闭对话框
	 */
	public void closeDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Every dismissal, by back or closeDialog, drops pending requests under this tag.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

}
