/*
 * Shows a non-cancelable dialog that asks for a name and posts it, with the group id, to one of
 * two endpoints. It then hands the first parsed GroupPhotoInfo to the caller's filter. A server
 * code of 0 only shows the server message and closes the dialog. Any other code parses the data
 * array into mPhotoInfos through JsonDataUtil and passes entry 0 on. Every callback path closes
 * the dialog, which also cancels this dialog's tagged requests.
 */
package com.norrorix.mv.store.dialog.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneGroupPhotoFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建分组图标文字
 */
public class CreateGroupPhotoDialog implements DialogInterface.OnDismissListener {

    /**
     * The class name plus the creation time in milliseconds makes a per-dialog request tag for
     * cancelTag in onDismiss.
     */
    private final String mTAG = CreateGroupPhotoDialog.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Filled by jsonQueryGroupPhotos; this class never clears it and reads only index 0.
     */
    private ArrayList<GroupPhotoInfo> mPhotoInfos = new ArrayList<GroupPhotoInfo>();
    private Activity mContext;
    private Dialog mAlertDialog;
    private EditText mMessage_Edit;
    private TextView mCreate_Text;
    private int mGroupId;
    private String mUrl = "";
    private OneGroupPhotoFilter mFilter;

    public CreateGroupPhotoDialog(Activity context, OneGroupPhotoFilter photoFilter, int groupId, int type)
    {
        this.mContext = context;
        this.mFilter = photoFilter;
        this.mGroupId = groupId;
        mAlertDialog = new Dialog(mContext, R.style.dialog);
        // Back and outside touches cannot close it, so only closeDialog, reached through the
        // request callbacks, dismisses it.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        // Type 1 selects the group endpoint; any other value, such as 0 or 2, selects the user
        // endpoint.
        mUrl = (type == 1) ? "http://it.host.example:8080/jmtravel/json/insertgroupuserimgtype"
                : "http://it.host.example:8080/jmtravel/json/insertuserimgtype";
        initUI();
        addEventListener();

    }

    private void initUI()
    {
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.dialog_create_photo);
        mCreate_Text = (TextView) window.findViewById(R.id.create_text);
        mMessage_Edit = (EditText) window.findViewById(R.id.message_edit);

    }

    private void addEventListener() {
        mAlertDialog.setOnDismissListener(this);
        mCreate_Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                requestMessage();
            }
        });
    }

    private void requestMessage()
    {
        String message = mMessage_Edit.getText().toString();
        // An empty name shows a toast and sends nothing; the dialog stays open for another try.
        if (Util.isEmptyString(message))
        {
            Util.toastMessage(mContext, "名字不能为空！");
            return;
        }
        HashMap<String, String> map = Util.getMap(mContext);
        map.put("groupid", String.valueOf(mGroupId));
        map.put("name", message);
        OkHttpUtils.post().url(mUrl).params(map).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Util.toastMessage(mContext, e.toString());
                closeDialog();
            }

            @Override
            public void onResponse(String response)
            {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Code 0 returns early, so the filter is not called for this response.
                    if (code == 0)
                    {
                        Util.toastMessage(mContext, jsonObject.getString("msg"));
                        closeDialog();
                        return;
                    }
                    else
                    {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The parsed entries are appended to mPhotoInfos for the filter step
                        // below.
                        JsonDataUtil.getIntance().jsonQueryGroupPhotos(mContext, jsonArray, mPhotoInfos);
                    }
                }
                catch (Exception e)
                {
                    // A bad body, or a missing code or data field, closes the dialog and skips the
                    // filter.
                    Util.toastMessage(mContext, e.toString());
                    closeDialog();
                    return;
                }
                // The dialog closes before the filter runs. The filter is called only when
                // data parsed to at least one entry.
                closeDialog();
                if (!mPhotoInfos.isEmpty())
                {
                    mFilter.oneGroupPhotoFilter(mPhotoInfos.get(0));
                }
            }
        });
    }

    /**
     * 关闭对话框
     */
    public void closeDialog()
    {
        // The guard makes repeated calls harmless: after the first dismissal isShowing is false
        // and nothing happens.
        if (mAlertDialog != null && mAlertDialog.isShowing())
        {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissal drops any pending request made under this tag, so its callback does not run
        // against a closed dialog.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
