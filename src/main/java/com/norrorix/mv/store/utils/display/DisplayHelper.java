/*
 * Wires the like, comment and follow buttons of the watch view for the chapter whose id is stored
 * under "chapterid", and applies accepted results locally. The constructor loads that Comic from
 * HomeComicDao. init must run before any click because it binds the buttons and shows the current
 * like count. Each click starts a background thread with this object as its callback. praSuccess,
 * concernSuccess and commentSuccess then update the in-memory Comic and the database so the stored
 * state matches what was sent.
 */
package com.norrorix.mv.store.utils.display;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.CommentInfo;
import com.norrorix.mv.store.db.CommentDao;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.CommentDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.mv.store.utils.commom.AddOrCancelPraThread;
import com.norrorix.mv.store.utils.commom.CommentChapterThread;
import com.norrorix.mv.store.utils.customfilter.CommentCustomFilter;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.mv.store.utils.customfilter.PraCustomFilter;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DisplayHelper implements View.OnClickListener, PraCustomFilter, ConcernCustomFilter, CommentCustomFilter {

    private Cocos2dxActivity mActivity;
    private View view;

    private Button addpra_btn, addcomment_btn, addconcern_btn;

    private Comic comic;
    private int loginuid;

    public DisplayHelper(Cocos2dxActivity activity, View v) {
        mActivity = activity;
        view = v;

        loginuid = DiyData.getIntance().getIntegerData(activity, "loginUid", 0);
        int chapterid = DiyData.getIntance().getIntegerData(mActivity, "chapterid", 0);
        // comic must be non-null, since init, onClick and the callbacks all dereference it without
        // checks.
        comic = HomeComicDao.getInstan(mActivity).getSimpleComicInfoByChapterId(mActivity, chapterid);
    }

    public void init() {
        LinearLayout leaveword_view = (LinearLayout) view.findViewById(R.id.homewatch_view);
        leaveword_view.setVisibility(View.VISIBLE);


        addpra_btn = (Button) view.findViewById(R.id.addpra_btn);
        addcomment_btn = (Button) view.findViewById(R.id.addcomment_btn);
        addconcern_btn = (Button) view.findViewById(R.id.addconcern_btn);


        // Only the like count is shown on a button; comment and follow state are kept in the Comic
        // and the database but not displayed here.
        addpra_btn.setText(String.valueOf(comic.supportcount));

        addpra_btn.setOnClickListener(this);
        addcomment_btn.setOnClickListener(this);
        addconcern_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        //防止快速点击
        if (Util.isFastDoubleClick()) {
            return;
        }

        CommonHelper.getIntance().hideSoftInputView(mActivity);

        switch (v.getId()) {
            case R.id.addpra_btn://添加点赞的数量
                // A nonzero supportstatus means already liked; there is no unlike path here, so
                // the thread starts only while the status is 0.
                if (comic.supportstatus != 0) {
                    Util.toastMessage(mActivity, "已经给此相册点过赞");
                    return;
                }
                new AddOrCancelPraThread(mActivity, this, comic, 0, 1).start();
                break;

            case R.id.addcomment_btn://添加评论的数量
                comment();
                break;

            case R.id.addconcern_btn://添加关注的数量
                // Same rule for following: the request goes out only when concernstatus is 0, and
                // its target is comic.uid.
                if (comic.concernstatus != 0) {
                    Util.toastMessage(mActivity, "已关注过此人");
                    return;
                }
                new AddOrCancelConcernThread(mActivity, this, 0, 1, comic.uid).start();
                break;
        }
    }

    @Override
    public void praSuccess(int remarkid, int tag) {
        //更新数据库以及ui
        comic.supportstatus = 1;
        // Worked example: a supportcount of 12 becomes 13, the button shows 13, and
        // updatePraStatus stores status 1 with count 13 for comic.chapterid.
        comic.supportcount = comic.supportcount + 1;
        addpra_btn.setText(String.valueOf(comic.supportcount));
        HomeComicDao.getInstan(mActivity).updatePraStatus(comic.chapterid, comic.supportstatus, comic.supportcount);
    }

    @Override
    public void concernSuccess(int remarkid, int tag) {
        //更新数据库以及ui
        comic.concernstatus = 1;

        // 更新数据库中 被关注人的状态
        HomeComicDao.getInstan(mActivity).updateConcernStatus(comic.uid, comic.concernstatus);
        //更新用户的关注数量
    }

    /**
     * 评论
     *
     * @param info
     */
    @Override
    public void commentSuccess(CommentInfo info) {
        //更新数据库以及UI
        comic.commentcount = comic.commentcount + 1;

        //将评论信息保存到本地数据库
        CommentDao.getInstan(mActivity).insertTempCommentInfo(info);
        // 更新章节的评论数量
        HomeComicDao.getInstan(mActivity).updateCommentCount(comic.chapterid, comic.commentcount);

    }

    /**
     * 评论
     */
    private void comment() {
        final CommentDialog dialog = new CommentDialog(mActivity);
        dialog.setTitle(R.string.jm_enter_comment_str);

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonHelper.getIntance().hideSoftInputView(mActivity);

                String commentcontent = dialog.getCommentText();
                // An empty comment keeps the dialog open with a prompt; otherwise the dialog
                // closes and CommentChapterThread sends the text for comic.chapterid, reporting
                // back through commentSuccess.
                if (commentcontent.length() == 0) {
                    Util.toastDialogMessage(mActivity, R.string.jm_enter_comment_str);
                } else {
                    dialog.dismiss();
                    new CommentChapterThread(mActivity, DisplayHelper.this, comic.chapterid, "", "", commentcontent).start();//章节评论
                }
            }
        };

        dialog.setPositiveButton(R.string.jm_comment_str, l);

        View.OnClickListener l2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        dialog.setNegativeButton(R.string.jm_cancel_str, l2);
    }
}
