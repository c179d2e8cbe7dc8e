/*
 * Converts JSON arrays and objects from the community server into the app's bean objects for theme
 * lists, article lists, replies, theme headers, comment floors and members. Each list method walks
 * the array in index order, builds one bean per element from fixed keys and adds it to the
 * caller's list, so the caller owns the list and sees the new items at once. The comment parser
 * calls showArrayList to fill each floor's sub-replies, and GetMoreCommentThread reuses that
 * method to append later pages. Apart from the shared instance the class keeps no state, so one
 * instance serves every caller.
 */
package com.norrorix.mv.store.utils.community;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.mv.store.bean.community.CommunityCommentDetailInfo;
import com.norrorix.mv.store.bean.community.CommunityDetailInfo;
import com.norrorix.mv.store.bean.community.CommunityDetailTopInfo;
import com.norrorix.mv.store.bean.community.CommunityMainInfo;
import com.norrorix.mv.store.bean.community.MemberInfo;
import com.norrorix.mv.store.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityJSONHelper {

    /**
     * Shared instance, created lazily by getIntance; being public, it can also be read or replaced
     * directly.
     */
    public static CommunityJSONHelper intance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CommunityJSONHelper getIntance(){
        if (intance == null){
            intance = new CommunityJSONHelper();

        }
        return intance;
    }

    //获取论坛主题
    public void showJsonArray(ArrayList<CommunityMainInfo> list,JSONArray jsonArray) throws Exception {
        // A missing key or wrong type throws JSONException out to the caller, and items added
        // before the bad element stay in the list; if the third element lacks themetitle, the list
        // keeps the first two.
        for (int i = 0;i<jsonArray.length();i++){
            CommunityMainInfo mainInfo = new CommunityMainInfo();
            JSONObject reobj = jsonArray.getJSONObject(i);
            mainInfo.themecoverimg = reobj.getString("themecoverimg");
            mainInfo.themedescription = reobj.getString("themedescription");
            mainInfo.themetitle = reobj.getString("themetitle");
            mainInfo.themeid = reobj.getInt("themeid");
            mainInfo.themetodaynum = reobj.getInt("themetodaynum");
            list.add(mainInfo);
        }
    }

    //获取论坛话题详情列表
    public void showArticleJsonArray(ArrayList<CommunityDetailInfo>list,JSONArray jsonArray) throws Exception{
        // JSONException reaches the caller here too, so a failure at element i leaves elements 0
        // to i-1 in the list; every key read below must be present in each element.
        for (int i = 0;i<jsonArray.length();i++){
            CommunityDetailInfo info = new CommunityDetailInfo();
            JSONObject reobj = jsonArray.getJSONObject(i);
            info.articleimages = reobj.getString("articleimages");
            // Names go through Util.bigToName together with the label 用户 before being stored;
            // every name in this class is read the same way.
            info.username = Util.bigToName(reobj.getString("username"),"用户");
            info.addtime = reobj.getString("addtime");
            info.usermale = reobj.getInt("usermale");
            info.articleid = reobj.getInt("articleid");
            info.articlereplynum = reobj.getInt("articlereplynum");
            info.userid = reobj.getInt("userid");
            info.avatarimgurl = reobj.getString("avatarimgurl");
            info.articlecontent= reobj.getString("articlecontent");
            info.articletitle = reobj.getString("articletitle");
            info.themeid = reobj.getInt("themeid");
            info.themetitle = reobj.getString("themetitle");
            info.articleatuids = reobj.getString("articleatuids");
            info.articleatunames = reobj.getString("articleatunames");
            list.add(info);
        }
    }

    //获取论坛详情回复列表
    public void showReplayJsonArray(ArrayList<CommunityDetailInfo>list,JSONArray jsonArray){
        // Unlike the two methods above, parse errors are caught and only printed, so a bad element
        // quietly ends the loop and the replies parsed before it stay in the list.
        try {
            for (int i =0;i<jsonArray.length();i++){
                CommunityDetailInfo info = new CommunityDetailInfo();
                JSONObject reobj  = jsonArray.getJSONObject(i);
                info.replytouserid = reobj.getInt("replytouserid");
                info.articleid = reobj.getInt("articleid");
                info.replyuserid = reobj.getInt("replyuserid");
                info.replytousername = Util.bigToName(reobj.getString("replytousername"),"用户");
                info.replytomale = reobj.getInt("replytomale");
                info.addtime = reobj.getString("addtime");
                info.replyid = reobj.getInt("replyid");
                info.replyfloorid = reobj.getInt("replyfloorid");
                info.replymale = reobj.getInt("replymale");
                info.articletitle = reobj.getString("articletitle");
                info.themetitle = reobj.getString("themetitle");
                info.themeid = reobj.getInt("themeid");
                info.replytoavatarimgurl = reobj.getString("replytoavatarimgurl");
                info.replycontent = reobj.getString("replycontent");
                info.replyusername = Util.bigToName(reobj.getString("replyusername"),"用户");
                info.replyavatarimgurl = reobj.getString("replyavatarimgurl");
                list.add(info);

            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only the first element of datas and never returns null; if datas is missing or a key
     * fails, the object keeps its initial values, and fields set before the failing key stay set.
     */
    public CommunityDetailTopInfo showDetailTopJson(JSONObject jsonObject){
        CommunityDetailTopInfo topInfo = new CommunityDetailTopInfo();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("datas");
            // An empty datas array returns the untouched object instead of failing on
            // getJSONObject(0).
            if (jsonArray.length() > 0){
                JSONObject reobj = jsonArray.getJSONObject(0);
                topInfo.themecoverimg = reobj.getString("themecoverimg");
                topInfo.themememnum = reobj.getInt("themememnum");
                topInfo.themearticlenum = reobj.getInt("themearticlenum");
                topInfo.themedescription = reobj.getString("themedescription");
                topInfo.themeregulation = reobj.getString("themeregulation");
                topInfo.themetitle = reobj.getString("themetitle");
                topInfo.concernstatus = reobj.getInt("concernstatus");
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return topInfo;

    }

    /**
     * Parses a theme's article rows, including newflag, goodflag, hotflag and imagesroot; errors
     * are caught and printed, and items before the failing element remain.
     */
    public void showCommunityDetailJsonArray(ArrayList<CommunityDetailInfo>list,JSONArray jsonArray){
        try {
            for (int i = 0;i<jsonArray.length();i++){
                CommunityDetailInfo info = new CommunityDetailInfo();
                JSONObject reobj = jsonArray.getJSONObject(i);
                info.articleimages = reobj.getString("articleimages");
                info.username = Util.bigToName(reobj.getString("username"),"用户");
                info.addtime = reobj.getString("addtime");
                info.articleid = reobj.getInt("articleid");
                info.articlereplynum= reobj.getInt("articlereplynum");
                info.avatarimgurl = reobj.getString("avatarimgurl");
                info.articlecontent=  reobj.getString("articlecontent");
                info.articletitle = reobj.getString("articletitle");
                info.newflag = reobj.getInt("newflag");
                info.goodflag = reobj.getInt("goodflag");
                info.hotflag = reobj.getInt("hotflag");
                info.imagesroot = reobj.getString("imagesroot");
                list.add(info);
            }
    }catch (JSONException e) {
        e.printStackTrace();
    }
}

    //获取话题评论
    public void showCommunityCommentDetailJsonArray(ArrayList<CommunityCommentDetailInfo>list,JSONObject jsonObject,JSONArray jsonArray,int istopordown,PullToRefreshListView mPullList){
            // Catches any Exception, not only JSONException, so a null mPullList or any failure in
            // the loop ends parsing quietly with the earlier items kept.
            try {
                for (int i = 0;i<jsonArray.length();i++){
                    CommunityCommentDetailInfo replayInfo = new CommunityCommentDetailInfo();
                    JSONObject reobj = jsonArray.getJSONObject(i);
                    replayInfo.replyuserid = reobj.getInt("replyuserid");
                    replayInfo.replyavagarimgurl = reobj.getString("replyavatarimgurl");
                    replayInfo.addtime = reobj.getString("addtime");
                    replayInfo.replycontent = reobj.getString("replycontent");
                    replayInfo.replyfloorid = reobj.getInt("replyfloorid");
                    replayInfo.replyimages = reobj.getString("replyimages");
                    replayInfo.replyusername = Util.bigToName(reobj.getString("replyusername"),"用户");
                    replayInfo.replyfloorindex = reobj.getInt("replyfloorindex");
                    replayInfo.imagesroot = reobj.getString("imagesroot");
                    replayInfo.replyatuids = reobj.getString("replyatuids");
                    replayInfo.replyatunames = reobj.getString("replyatunames");
                    // A floor's sub-replies sit under datas600732 and are parsed by showArrayList,
                    // which fills the fresh list and returns that same list.
                    JSONArray array  = reobj.getJSONArray("datas600732");
                    replayInfo.foolerList = new ArrayList<>();
                    replayInfo.foolerList = showArrayList(array,replayInfo.foolerList);
                    replayInfo.isarticle = reobj.getInt("isarticle");
                    replayInfo.replyid = reobj.getInt("replyid");
                    // A floor with isarticle 1 switches the pull list to DISABLED; nothing in this
                    // method turns it back on.
                    if (replayInfo.isarticle == 1){
                        mPullList.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    // istopordown 0 inserts each item at the front, which reverses the batch:
                    // parsing [A, B, C] into a list holding [X] gives [C, B, A, X]; any other
                    // value appends, giving [X, A, B, C].
                    if (istopordown == 0){
                        list.add(0,replayInfo);
                    }else {
                        list.add(replayInfo);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
    }


    /**
     * Appends one bean per element to foolerList and returns that same list, so an empty array
     * returns it unchanged; errors are caught, and elements before the failing one stay appended.
     */
    public  ArrayList<CommunityCommentDetailInfo> showArrayList(JSONArray array,ArrayList<CommunityCommentDetailInfo> foolerList ){


           JSONArray jsonArray = array;
            try {
                for (int i = 0;i<jsonArray.length();i++){
                    CommunityCommentDetailInfo detailInfo = new CommunityCommentDetailInfo();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    detailInfo.addtime = obj.getString("addtime");
                    detailInfo.replyid = obj.getInt("replyid");
                    detailInfo.replyuserid = obj.getInt("replyuserid");
                    detailInfo.replyusername = Util.bigToName(obj.getString("replyusername"),"用户");
                    detailInfo.replyfloorid = obj.getInt("replyfloorid");
                    detailInfo.replytouserid = obj.getInt("replytouserid");
                    detailInfo.replytousername = Util.bigToName(obj.getString("replytousername"),"用户");
                    detailInfo.replycontent = obj.getString("replycontent");
                    detailInfo.replyid = obj.getInt("replyid");
                    foolerList.add(detailInfo);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        return foolerList;
        }





    /**
     * Builds member entries with uid, avatar URL, name, befanstatus and fansstatus; parse errors
     * are caught and printed, keeping members already added.
     */
    public void showMemberJsonArray(ArrayList<MemberInfo>list,JSONObject jsonObject,JSONArray jsonArray){

            try {
                for (int i = 0;i<jsonArray.length();i++){
                    MemberInfo info = new MemberInfo();
                    JSONObject object = jsonArray.getJSONObject(i);
                    info.uid = object.getInt("uid");

                    info.avatarimgurl = object.getString("avatarimgurl");
                    info.befanstatus = object.getInt("befanstatus");
                    info.fansstatus = object.getInt("fansstatus");
                    info.username = Util.bigToName(object.getString("username"),"用户");
                    list.add(info);
                }

            }catch (JSONException e) {
                e.printStackTrace();
            }

    }

}
