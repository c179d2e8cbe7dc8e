/*
 * Posts a comment or reply on a chapter for the logged-in user. On success it builds a CommentInfo
 * that the caller receives through commentSuccess. The constructor looks up the login uid and that
 * user's stored profile, then picks the dialog text: an empty touid means a plain comment,
 * anything else a reply. start() sends the POST, and the callbacks fill the CommentInfo from the
 * server's first data record plus the local profile. onCancel aborts the request by its tag.
 */
package com.norrorix.mv.store.utils.commom;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.CommentInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.CommentCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentChapterThread implements DialogInterface.OnCancelListener {

    /**
     * Static, so the timestamp is fixed at class load and shared by all instances. Cancelling one
     * comment also drops any other still in flight.
     */
    public static final String TAG = CommentChapterThread.class.getSimpleName() + System.currentTimeMillis();
    private Context mContext;
    private WaitDialog mWaitDialog;
    private CommentCustomFilter mCustomFilter;
    private int mLoginUid;
    private int mChapterId;
    private String mToUid;
    private String mToUserName;
    private String mContent;
    /**
     * The constructor replaces this default object with the DAO lookup, so this initial value is
     * never the one read later.
     */
    private UserInfo mUserInfo = new UserInfo();

    public CommentChapterThread(Context context, CommentCustomFilter customFilter, int chapterId, String touid, String tousername, String content) {
        mContext = context;
        mCustomFilter = customFilter;
        // Falls back to uid 0 when no login uid has been stored.
        mLoginUid = DiyData.getIntance().getIntegerData(context, "loginUid", 0);
        mUserInfo = UserDao.getInstan(mContext).getUserByUserId(mLoginUid);
        mChapterId = chapterId;
        mToUid = touid;
        mToUserName = tousername;
        mContent = content;
        mWaitDialog = new WaitDialog(mContext);
        // mToUid must not be null here. For example, touid "" selects the comment text and "17"
        // selects the reply text.
        int resid = mToUid.length() == 0 ? R.string.jm_comment_dialog_str : R.string.jm_reply_dialog_str;
        mWaitDialog.setMessage(resid);
        mWaitDialog.setCancelable(true);
        mWaitDialog.setOnCancelListener(this);
    }

    public void start() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("loginuid", mLoginUid + "");
        // mToUid is already a String, so the concatenation leaves its value unchanged.
        hashMap.put("touid", mToUid+"");
        hashMap.put("chapterid", mChapterId + "");
        hashMap.put("content", mContent);

        OkHttpUtils.post().url("http://api.example:8080/app_server/JMApi/CommentAddAction_addComment").params(hashMap).tag(TAG).build().execute(new StringCallback() {

            @Override
            public void onAfter() {

                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A null dialog means the user cancelled, so the network-error toast is
                // suppressed.
                if (mWaitDialog != null && mContext != null) {
                    Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (mContext != null) {
                        JSONObject jsonObject = new JSONObject(response);
                        // The server message is shown for every parsed reply, success or not,
                        // before the code is checked.
                        Util.toastMessage(mContext, jsonObject.getString("msg"));
                        int state = jsonObject.getInt("code");
                        // A non-zero code counts as success. An empty data array then produces
                        // only the toast and no callback.
                        if (state != 0) {
                            JSONArray jarr = jsonObject.getJSONArray("data");
                            if (jarr.length() > 0) {
                                CommentInfo commentInfo = new CommentInfo();
                                jsonObject = jarr.getJSONObject(0);
                                commentInfo.mUserId = jsonObject.getInt("uid");
                                commentInfo.mToUserId = jsonObject.getInt("touid");
                                commentInfo.mCommentTime = jsonObject.getString("addtime");
                                commentInfo.mContent = jsonObject.getString("content");
                                commentInfo.mWorkCommentId = jsonObject.getInt("commentid");
                                // The avatar and name come from the locally stored profile of the
                                // logged-in user, not from the response.
                                commentInfo.mUserAvatarImgPath = mUserInfo.mAvatarImage;
                                commentInfo.mUserNickname = Util.bigToName(mUserInfo.mName, "用户");
                                // The recipient name comes from the constructor argument, not from
                                // the server record.
                                commentInfo.mToUserNickname = Util.bigToName(mToUserName, "用户");
                                mCustomFilter.commentSuccess(commentInfo);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The tag is cancelled only while the dialog is still set. Once onAfter has cleared it, a
        // cancel does nothing.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
            OkHttpUtils.getInstance().cancelTag(TAG);
        }
    }
}
