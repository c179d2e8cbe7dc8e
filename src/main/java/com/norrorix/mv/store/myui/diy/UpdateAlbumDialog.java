/*
 * Saves a comic's title, intro and visibility flags through DiyData before opening a
 * DiyEditDialog. The dialog's update button checks that both entered texts are non-empty, closes
 * the dialog and starts UpdateMVThread. The flag passed to that thread is read back through
 * DiyHelper.getIsOpen. The cancel button only dismisses the dialog.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.UpdateMVThread;
import com.norrorix.mv.store.utils.customfilter.ChapterCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;

/**
 * Description: 专辑对话框
 */

public class UpdateAlbumDialog {

    /**
     * 更新专辑
     */
    public void update(final Context mContext, final ChapterCustomFilter mCustomFilter, final Comic mComic) {
        DiyData.getIntance().insertStringData(mContext, "diy_title", mComic.title);
        DiyData.getIntance().insertStringData(mContext, "diy_intro", mComic.sharecontent);

        // cpublic is matched by the digits in its decimal text. Any 0 marks it not open and clears
        // concerns and fans; otherwise isopen is 1, and a 3 or a 4 sets concerns or fans. For 34
        // that gives isopen 1, concerns 3 and fans 4; for 30 the 0 wins and all three are 0.
        String mCpublic = String.valueOf(mComic.cpublic);

        if (mCpublic.contains("0")) {
            DiyData.getIntance().insertIntegerData(mContext, "isopen", 0);
            DiyData.getIntance().insertIntegerData(mContext, "concerns", 0);
            DiyData.getIntance().insertIntegerData(mContext, "fans", 0);
        } else {
            DiyData.getIntance().insertIntegerData(mContext, "isopen", 1);
            // When the digit is missing, the key is not written here, so whatever value was stored
            // before stays.
            if (mCpublic.contains("3")) {
                DiyData.getIntance().insertIntegerData(mContext, "concerns", 3);
            }
            if (mCpublic.contains("4")) {
                DiyData.getIntance().insertIntegerData(mContext, "fans", 4);
            }
        }

        final DiyEditDialog mDiyEditDialog = new DiyEditDialog(mContext);
        mDiyEditDialog.setTitle(R.string.jm_update_chapter_str);
        mDiyEditDialog.setPostButton(R.string.jm_update_str, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.isFastDoubleClick()) {
                    return;
                }

                // The cast requires mContext to be an Activity, or this click throws
                // ClassCastException.
                CommonHelper.getIntance().hideSoftInputView((Activity) mContext);
                String title = mDiyEditDialog.getTitle().toString();
                String sharecontent = mDiyEditDialog.getShareContent().toString();
                // An empty title is checked before an empty intro, so each click shows at most one
                // toast; whitespace-only text passes because it is not trimmed.
                if (title.length() == 0) {
                    Util.toastDialogMessage(mContext, R.string.jm_enter_title_str);
                } else if (sharecontent.length() == 0) {
                    Util.toastDialogMessage(mContext, R.string.jm_enter_intro_str);
                } else {
                    // The dialog closes and the thread starts only when both fields are non-empty.
                    mDiyEditDialog.dismiss();
                    new UpdateMVThread(mContext, mCustomFilter, mComic, title, sharecontent, DiyHelper.getIntance().getIsOpen(mContext)).start();
                }
            }
        });
        mDiyEditDialog.setNaveButton(R.string.jm_cancel_str, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDiyEditDialog.dismiss();
            }
        });
    }
}
