/*
 * Shows a cancelable dialog in which the user writes a reason for joining a group, prefilled with
 * the given text, and posts it to the server. The constructor shows the dialog before it inflates
 * the layout and wires the send button. A send click checks the text, then builds the request from
 * Util.getMap plus group, user, request type and content fields. The request is tagged with this
 * instance's tag. Any dismissal, including back or an outside touch, cancels the requests that
 * carry that tag.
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

/**
 * 申请加入小组理由对话框
 *
 */
public class AddGroupDialog implements DialogInterface.OnDismissListener {

	/**
	 * The class name plus the creation time in milliseconds gives each dialog its own request tag,
	 * so cancelling on dismiss leaves calls from dialogs created at other moments alone.
	 */
	private final String mTAG = AddGroupDialog.class.getSimpleName() + System.currentTimeMillis();
	private Dialog mAlertDialog;
	private String mNormal = "";
	private Context mContext;
	private EditText mMessage_Edit;
	private TextView mSend_Text;
	private int mGroupId;

	public AddGroupDialog(Context context,int groupId, String normal) {
		this.mContext = context;
		this.mGroupId = groupId;
		mNormal = normal;
		// The window's content view is set in initUI after show(), so show() must stay before
		// initUI().
		mAlertDialog = new Dialog(mContext,R.style.dialog);
		mAlertDialog.setCancelable(true);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.show();
		initUI();
		addEventListener();
	}

	private void initUI() {
		Window window = mAlertDialog.getWindow();
		window.setContentView(R.layout.dialog_add_group);
		mSend_Text = (TextView) window.findViewById(R.id.send_text);
		mMessage_Edit = (EditText) window.findViewById(R.id.message_edit);
		mMessage_Edit.setText(mNormal);
		// Puts the cursor after the prefilled text; a null normal would fail at length().
		mMessage_Edit.setSelection(mNormal.length());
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
		String message = mMessage_Edit.getText().toString();
		// Empty text only shows a toast and returns; nothing is sent and the dialog stays open.
		if (Util.isEmptyString(message)) {
			Util.toastMessage(mContext, "信息不能为空！");
			return;
		}
		HashMap<String, String> map = Util.getMap(mContext);
		map.put("groupid", String.valueOf(mGroupId));
		map.put("userid", String.valueOf(Util.getLoginUserId(mContext)));
		map.put("requesttype", String.valueOf(1));
		map.put("content", message);
		// The tag set here is what onDismiss cancels, so a dialog closed mid-request drops its
		// callback.
		OkHttpUtils.post().url("http://it.host.example:8080/jmtravel/json/insertrequestaddgroup").params(map).tag(mTAG).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					// Both branches show the server's msg and close the dialog; only a body that
					// is not JSON or lacks code or msg keeps it open, showing the exception text
					// instead.
					if (code == 0) {
						Util.toastMessage(mContext, jsonObject.getString("msg"));
						closeDialog();
					}else {
						Util.toastMessage(mContext, jsonObject.getString("msg"));
						closeDialog();
					}
				} catch (Exception e) {
					Util.toastMessage(mContext, e.toString());
				}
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
		// Runs on every dismissal, whether from closeDialog, back or an outside touch.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
}
