/*
 * Posts a reply to a community theme and, on success, builds a local comment record so the list
 * can update without a reload. The constructor picks the entry being answered from the list by
 * position and reads the login uid; comment sends the content together with that entry's floor id.
 * On success the editor is cleared, and a new CommunityCommentDetailInfo is filled from the reply
 * fields, the stored user and the target entry. The filter is told only when the size checks at
 * the end allow it.
 */
package com.norrorix.mv.store.utils.community;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ReplyCustomFilter;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class CommunityCommentThread implements DialogInterface.OnCancelListener{
	
	private Context mContext;
	private ReplyCustomFilter customFilter;
	private CommunityCommentDetailInfo info;
	private WaitDialog waitDialog;
	private EditText contentEdit;
	private ArrayList<CommunityCommentDetailInfo> list;
	private int loginuid;
	private int themeid;
	private String themereplycontent;
	
    /**
     * This static tag is fixed when the class loads and shared by all instances; onCancel uses it
     * to abort pending replies.
     */
    public static final String TAG=CommunityCommentThread.class.getSimpleName()+System.currentTimeMillis();
	
	public CommunityCommentThread(Context context, ReplyCustomFilter customFilter,
			EditText comment, ArrayList<CommunityCommentDetailInfo> comList,
			int position, int themeid, String themereplycontent){
		
		mContext=context;
		this.customFilter=customFilter;
		contentEdit=comment;
		list=comList;
		// The target entry is taken once here, so position must be a valid index at construction,
		// and later changes to the list do not change the target.
		info = comList.get(position);
		this.themeid=themeid;
		waitDialog=new WaitDialog(context);
		waitDialog.setMessage(R.string.jm_reply_dialog_str);
		waitDialog.setCancelable(true);
		waitDialog.setOnCancelListener(this);
		this.themereplycontent=themereplycontent;
		loginuid= DiyData.getIntance().getIntegerData(context, "loginUid",0);
	}
	
	public void comment() {

		Map<String, String> params = new HashMap<String, String>();
	        params.put("type", "2021");
	        params.put("loginuid",String.valueOf(loginuid) );
	        params.put("themearid", String.valueOf(themeid));
	        params.put("themereplycontent",themereplycontent);
	        // The reply is attached to the floor of the entry being answered.
	        params.put("themereplyfloorid", String.valueOf(info.replyfloorid));
		
      	    OkHttpUtils
        .post()
        .url("http://www.server.example:8080/jmcomicv2/v20/appclient/generalmanage.json")
        .tag(TAG)
        .params(params)
        .build()
        .execute(new StringCallback()
        {
           @Override
           public void onAfter() {
           if(waitDialog!= null) {    
               waitDialog.dismiss();
               waitDialog =null;
           }
           }

           @Override
           public void onError(Call call, Exception e) {
           if(waitDialog!= null && mContext !=null) {
               Util.toastMessage(mContext, R.string.jm_net_is_not_connect_str);   
           }
           }

           @Override
           public void onResponse(String response) {
	        try {
	          if(mContext !=null) {
	    	      JSONObject json= new JSONObject(response);
		      int code = json.getInt("code");
		      // Code 0 is a refusal and shows the server's msg; any other value takes the success
		      // path.
		      if(code==0){
		    	       Util.toastMessage(mContext,json.getString("msg"));
		      }else{
                	       Util.toastMessage(mContext, "发表回复成功");  
                	       contentEdit.setText("");  //清空编辑框            	        		
                	       //更新数据
                	       CommunityCommentDetailInfo comInfo = new CommunityCommentDetailInfo();
                	       UserInfo useinfo = UserDao.getInstan(mContext).getUserByUserId(loginuid);
                	       comInfo.replyid=json.getInt("newid");
                	       comInfo.replycontent=themereplycontent;
                	       comInfo.replyimages="";
                	       // The new reply is addressed to the author of the entry it answers, and
                	       // its own author is the logged-in user.
                	       comInfo.replytouserid=info.replyuserid;
                	       comInfo.replytousername=info.replyusername;
                	       comInfo.replyuserid=loginuid;
                	       // mSex "1" maps to 1, "2" maps to 2, and any other value, including
                	       // null, maps to -1.
                	       comInfo.replyusermale="1".equals(useinfo.mSex)?1:("2".equals(useinfo.mSex)?2:-1);
                	       comInfo.replyusername=Util.bigToName(useinfo.mName,"用户");
                	       comInfo.replyavagarimgurl=useinfo.mAvatarImage;
                	       comInfo.addtime=json.getString("addtime");
                	       comInfo.isarticle=0;
                	       comInfo.replyfloorid=json.getInt("replyfloorid");
                	       // A missing or non-integer replyfloorindex falls back to 0 and the
                	       // update goes on; if newid, addtime or replyfloorid is missing, control
                	       // jumps to the outer catch before any callback.
                	       try {
                	    	   comInfo.replyfloorindex=json.getInt("replyfloorindex");
			          } catch (Exception e) {
				       comInfo.replyfloorindex=0;
			         }
                	       
                	       // For an entry with isarticle 1, the callback is skipped when the list
                	       // size is a multiple of 10, including an empty list: with 20 entries it
                	       // is skipped, and with 13 entries the new reply is passed on with an
                	       // empty foolerList.
                	       if(info.isarticle==1){
                	           if(list.size()%10==0){
                	        	   ;
                	           }else{
                	        	   comInfo.foolerList= new ArrayList<CommunityCommentDetailInfo>();
                	        	   customFilter.replaySuccess(comInfo,info.isarticle);
                	           }
                	       }else if(info.isarticle==0){
                	           // For isarticle 0, the callback is skipped only when foolerList is
                	           // non-empty and its size is a multiple of 5: 5 or 10 sub-replies
                	           // skip it, while 0 or 3 do not; any other isarticle value never
                	           // calls back.
                	           if((info.foolerList.size()!=0) && (info.foolerList.size()%5==0)){
                	        	    ;
                	            }else{
                	        	    customFilter.replaySuccess(comInfo,info.isarticle);
                	            }
                	       }
                	  }
		      } 
               } catch (Exception e) {
		          e.printStackTrace();
	      }
         }         
       });
	 }
	
	@Override
	public void onCancel(DialogInterface dialog) {
           if(waitDialog!= null) {    
               waitDialog.dismiss();
               waitDialog =null;
           }
           OkHttpUtils.getInstance().cancelTag(TAG); 
      }
}
