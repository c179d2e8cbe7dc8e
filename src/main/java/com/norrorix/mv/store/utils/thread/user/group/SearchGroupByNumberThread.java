/*
 * Looks up a group by its id and passes the first parsed GroupInfo to a OneGroupInfoFilter.
 * start() posts paging fields plus the id. onResponse parses the "data" array through JsonDataUtil
 * into mGroupInfos and reports element 0. The class is also a dialog cancel listener, so a dialog
 * it is registered on can cancel the pending request by its tag.
 */
package com.norrorix.mv.store.utils.thread.user.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneGroupInfoFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupByNumberThread implements DialogInterface.OnCancelListener {

    /**
     * Because this is static, the tag is computed once when the class loads and is shared by every
     * instance. A cancel through it therefore targets all pending searches from this class, not
     * just one.
     */
    public static final String mTAG = SearchGroupByNumberThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private OneGroupInfoFilter mFilter;
    private int mGroupId;

    private ArrayList<GroupInfo> mGroupInfos = new ArrayList<>();

    public SearchGroupByNumberThread(Context context, OneGroupInfoFilter oneGroupInfoFilter, int groupId) {
        mContext = context;
        mFilter = oneGroupInfoFilter;
        mGroupId = groupId;
    }

    public void start() {
        HashMap<String, String> params = Util.getMap(mContext);
        // Asks for the first page of results: start at row 0 and return at most 20 rows.
        params.put("startrow", String.valueOf(0));
        params.put("querynum", String.valueOf(20));
        params.put("groupid", String.valueOf(mGroupId));
        OkHttpUtils.post()
                .url("http://api.example:8080/jmtravel/json/querygroupbygroupid")
                .params(params)
                .tag(mTAG)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (null != mContext && !((Activity) mContext).isFinishing()) {
                            Util.toastDialogMessage(mContext, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (null != mContext && !((Activity) mContext).isFinishing()) {

                            try {
                                JSONObject data = new JSONObject(response);
                                int code = data.getInt("code");
                                // Code 0 only shows the server's msg. Any other code is handled as
                                // a result carrying "data".
                                if (code == 0) {
                                    Util.toastMessage(mContext, data.getString("msg"));
                                } else {
                                    JSONArray jsonArray = data.getJSONArray("data");
                                    JsonDataUtil.getIntance().jsonQueryGroups(mContext, jsonArray, mGroupInfos);
                                    // If the array yields no groups, the filter is not called and
                                    // the user sees nothing.
                                    if (!mGroupInfos.isEmpty()) {
                                        mFilter.oneGroupFilter(mGroupInfos.get(0));
                                    }
                                }
                            } catch (JSONException e) {
                                // Parse failures are only printed to standard output. No toast is
                                // shown, unlike the error path above.
                                System.out.println("UserGroupListActivity.getData()" + e.toString());
                            }
                        }
                    }
                });

    }

    /**
     * Cancels by the shared static tag, so any request from this class still in flight is dropped.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
