/*
 * Loads another page of sub-replies for one comment floor and appends them to the list the caller
 * passed in. The constructor shows the loading image and starts its animation at once,
 * getmoreComment sends the request, and the response is parsed by
 * CommunityJSONHelper.showArrayList into that shared list before
 * MoreCommentCustomFilter.getSuccess tells the caller to refresh. onAfter hides the image and
 * stops the animation whether the request succeeded or failed.
 */
package com.norrorix.mv.store.utils.community;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.MoreCommentCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMoreCommentThread {

    private Context context;
    private MoreCommentCustomFilter customFilter;
    private ImageView loadImage;
    private AnimationDrawable animationDrawable;
    private ArrayList<CommunityCommentDetailInfo> foolerList;
    private int replyfloorid;
    private int startRow;
    /**
     * The ImageView's drawable must be an AnimationDrawable or the cast throws; since the
     * animation starts here, build this object right before calling getmoreComment.
     */
    public GetMoreCommentThread(Context con,MoreCommentCustomFilter customFilter,ImageView imageView,int startrow,int replyfloorid,ArrayList<CommunityCommentDetailInfo> list){
        context = con;
        this.customFilter = customFilter;
        loadImage = imageView;
        startRow = startrow;
        this.replyfloorid = replyfloorid;
        foolerList = list;
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();
        imageView.setVisibility(View.VISIBLE);
        animationDrawable.start();
    }

    public void getmoreComment() {
        HashMap<String,String> params = new HashMap<String, String>();
        // The floor is identified by replyfloorid sent as query_id, and startRow is sent as
        // start_row.
        params.put("aid", "600732");
        params.put("start_row",startRow+"");
        params.put("query_id",replyfloorid+"");
        OkHttpUtils.get().url("http://www.app.example:8080/jmcomicv2/v20/appclient/data_infos.json").params(params).build().execute(new StringCallback() {
            @Override
            public void onResponse(String s) {
                try {
                    if (context != null){
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("code");
                        if (code == 0){
                            Util.toastMessage(context,jsonObject.getString("msg"));
                        }else {
                            JSONArray array = jsonObject.getJSONArray("datas");
                            // An empty page still reaches getSuccess after the notice, so the
                            // caller refreshes even when nothing was added.
                            if (array.length() == 0){
                                Util.toastMessage(context,"已无更多回复!");
                            }
                            // showArrayList appends into the list object the caller also holds, so
                            // the caller already sees the new items; the reassignment keeps the
                            // same reference.
                            foolerList = CommunityJSONHelper.getIntance().showArrayList(array,foolerList);
                            customFilter.getSuccess();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (context != null){
                    Util.toastMessage(context,R.string.jm_net_is_not_connect_str);
                }
            }

            @Override
            public void onAfter() {
                loadImage.setVisibility(View.GONE);
                animationDrawable.stop();
            }
        });
    }


}
