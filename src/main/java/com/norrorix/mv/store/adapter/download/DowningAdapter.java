/*
 * Binds each Comic row of a download list to a RecyclerView item showing its cover, title, size,
 * progress and export state, and turns taps into play, pause, download, share or feedback actions.
 * onBindViewHolder sets every visual state from the Comic's completeSize, vedioSize, proValue and
 * mStatus fields, and from whether DownloadManager already holds a thread for the row's vediourl.
 * A download is started through a new Downloader. It is paused or cancelled by taking its thread
 * out of DownloadManager and setting a flag on it. A long press leads through showDeleteDialog to
 * deleteChapter, which removes the file on a background thread, zeroes the row's progress, saves
 * it through Mp4Dao and rebinds the list.
 */
package com.norrorix.mv.store.adapter.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserExportAdviceActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.download.Mp4Dao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.ShareDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.norrorix.mv.store.utils.download.DownloadManager;
import com.norrorix.mv.store.utils.download.Downloader;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Each row is drawn only from its Comic object, so a change to download progress shows up only
 * once it is written into that Comic and the adapter is notified.
 */
public class DowningAdapter extends RecyclerView.Adapter<DowningAdapter.MyViewHolder> {

    // 文件资源列表
    private ArrayList<Comic> mComicList = new ArrayList<Comic>();
    /**
     * Cast to Activity for toasts, dialogs and the feedback screen's transition, so the adapter
     * has to be built with an Activity context or those paths throw ClassCastException.
     */
    private Context mContext;
    private DownloadManager mDownloadManager;
    /**
     * Created in deleteChapter's onPreExecute, then dismissed and reset to null in its
     * onPostExecute; every delete task started from this adapter uses this one field.
     */
    private WaitDialog mWaitDialog;
    /**
     * Cover display options are built once in the constructor and shared by every row's image
     * load.
     */
    private DisplayImageOptions mCoverOptions;

    /**
     * Caches the row's child views once per inflated layout, so rebinding a recycled row needs no
     * findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImageView;
        public ImageView mDownload_Img;//下载按钮
        public ImageView mDownloadAnim_img;//下载动画
        public AnimationDrawable mAnimationDrawable;//下载图片动画

        public TextView titleTextView; //标题
        public TextView sizeTextView; //文件大小
        public ProgressBar progressBar;//进度条
        public TextView percentTextView; //百分比
        public LinearLayout item_view;//条目

        public Button share_btn; //分享的按钮
        public Button feedback_btn;//反馈按钮
        public TextView mExportStatus_Text;//导出状态

        public MyViewHolder(View itemView) {
            super(itemView);

            coverImageView = (ImageView) itemView.findViewById(R.id.coverImageView);
            mDownload_Img = (ImageView) itemView.findViewById(R.id.mDownload_view);
            mDownloadAnim_img = (ImageView) itemView.findViewById(R.id.downloadanim_img);
            // The cast requires the downloadanim_img view in layout_download_fragment_item to
            // carry an AnimationDrawable; any other drawable type throws ClassCastException when a
            // row is created.
            mAnimationDrawable = (AnimationDrawable) mDownloadAnim_img.getDrawable();

            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            sizeTextView = (TextView) itemView.findViewById(R.id.sizeTextView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            percentTextView = (TextView) itemView.findViewById(R.id.percentTextView);

            share_btn = (Button) itemView.findViewById(R.id.share_btn);
            feedback_btn = (Button)itemView.findViewById(R.id.feedback_btn);
            mExportStatus_Text = (TextView)itemView.findViewById(R.id.exportstatus_text);

            item_view = (LinearLayout) itemView.findViewById(R.id.item_view);
        }
    }


    public DowningAdapter(Context context, ArrayList<Comic> comicList) {
        mContext = context;
        // Keeps the caller's list itself, not a copy, so items the caller adds or removes appear
        // only after it calls one of the adapter's notify methods.
        mComicList = comicList;
        mDownloadManager = DownloadManager.getInstantce();
        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getItemCount() {
        return mComicList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_download_fragment_item, parent, false));
    }

    /**
     * Rebinds a possibly recycled row from scratch: every visibility, text, icon and listener is
     * set again here, since the holder may still show an earlier Comic. Each listener captures
     * this row's comic and holder as finals and replaces the one set by the previous bind.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder vh, int position) {
        final Comic comic = mComicList.get(position);
        // The cover view's tag holds the URL last requested for it. Rebinding the same comic, as
        // after notifyDataSetChanged, therefore skips a new image load, while a different URL
        // replaces the tag before loading.
        if (!comic.smallfullcoverimg.equals(vh.coverImageView.getTag())) {
            vh.coverImageView.setTag(comic.smallfullcoverimg);
            ImageLoader.getInstance().displayImage(comic.smallfullcoverimg, vh.coverImageView, mCoverOptions);
        }
        vh.titleTextView.setText(comic.title);
        vh.sizeTextView.setText(DownloadHelper.getIntance().getdownloadText(comic.completeSize, comic.vedioSize));
        // proValue drives both the percent text and the bar's progress, e.g. 37 gives "37%" and a
        // bar at 37.
        vh.percentTextView.setText(new StringBuilder().append(comic.proValue).append("%").toString());
        vh.progressBar.setProgress(comic.proValue);
        vh.progressBar.setTag(position);
        vh.item_view.setTag(comic.vediourl);

        /**
         * 导出中，不能下载，要等导出完成
         */
        if(comic.mStatus == 1)
        {
            // mStatus 1 is the only status that shows share and feedback and hides the status
            // text; the download button's handler also starts or pauses a transfer only for status
            // 1.
            vh.feedback_btn.setVisibility(View.VISIBLE);
            vh.share_btn.setVisibility(View.VISIBLE);
            vh.mExportStatus_Text.setVisibility(View.GONE);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the buttons' space in the row. Status 0 then shows
            // the exporting text, and any other value shows the error-video text.
            vh.feedback_btn.setVisibility(View.INVISIBLE);
            vh.share_btn.setVisibility(View.INVISIBLE);
            vh.mExportStatus_Text.setVisibility(View.VISIBLE);
            if(comic.mStatus == 0)
                vh.mExportStatus_Text.setText(R.string.jm_exporting_str);
            else
                vh.mExportStatus_Text.setText(R.string.jm_errorvideo_str);
        }
        /**
         * 下载按钮的显示，下载或者播放
         */
        if(comic.completeSize == comic.vedioSize && comic.completeSize != 0)
            vh.mDownload_Img.setImageResource(R.drawable.play_icon);
        else
            vh.mDownload_Img.setImageResource(R.drawable.download_icon);

        // The animated image replaces the button whenever DownloadManager has an entry for this
        // vediourl, so scrolling back to a row shows the animation while its transfer is
        // registered.
        if (mDownloadManager.isExist(comic.vediourl))
            startDownloadAnim(vh);
        else
            closeDownloadAnim(vh);

        // A long press offers deletion, but showDeleteDialog does nothing for rows whose
        // completeSize is 0.
        vh.item_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(comic);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // Each of the three listeners switches on the clicked view's id, so on this button only
        // the mDownload_view branch runs; the other cases match the share and feedback buttons.
        vh.mDownload_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId())
                {
                    case R.id.mDownload_view:
                        /**
                         * 点击播放按钮，查看视频
                         */
                        if(comic.completeSize == comic.vedioSize && comic.completeSize != 0)
                        {
                            //打开本地视频
                            try {
                                // A row counts as finished when completeSize equals vedioSize and
                                // is nonzero: 5000 of 5000 plays, while 0 of 0 and 3000 of 5000 do
                                // not. The file path is handed to whichever app handles video/mp4.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri data = Uri.parse(comic.filepath);
                                intent.setDataAndType(data, "video/mp4");
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                // Failures such as no installed app handling the intent are caught
                                // and shown as a toast with the exception text instead of
                                // crashing.
                                Util.toastMessage((Activity) mContext, e.toString());
                            }
                        }
                        else if(comic.mStatus != 1)
                        {
                            // A row that is not finished and not exported cannot download. Status
                            // 0 tells the user to wait for the export, and any other non-1 value
                            // says the export failed and the coins were refunded.
                            if(comic.mStatus == 0)
                                Toast.makeText(mContext, "还没有完成导出，请导出完成后，再点击下载。", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(mContext, "申请导出的相册错误，已退回魔币，请重新制作新相册并申请导出。", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // The animation is hidden before either branch. The pause branch keeps
                            // it hidden, the start branch turns it back on, and the two-download
                            // limit return leaves the plain button showing.
                            closeDownloadAnim(vh);
                            if (mDownloadManager.isExist(comic.vediourl)) {
                                // Pausing takes the thread out of DownloadManager first, so
                                // isExist turns false and the next tap on this row takes the start
                                // branch.
                                Downloader.DLThread downloader = mDownloadManager.removeAndReturnThreadByKey(comic.vediourl);
                                // Flag 1 is used for pause here; deleteChapter sets 2 on the same
                                // kind of thread when it cancels a transfer before removing its
                                // file.
                                downloader.setFlag(1);
                                Toast.makeText(mContext, "暂停下载", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                // Allows at most two concurrent transfers: with two already
                                // counted, a third tap only shows a toast and returns before any
                                // animation or Downloader is created.
                                if (mDownloadManager.getdownCount() == 2) {
                                    Util.toastMessage((Activity) mContext, "同时只能下载两个文件");
                                    return;

                                }
                                startDownloadAnim(vh);
                                // A new Downloader is created for each start and identified by the
                                // comic's chapterid, while the running check above looks the
                                // transfer up by vediourl.
                                Downloader downloader = new Downloader(mContext, comic.chapterid);
                                downloader.download();
                                Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.feedback_btn:
                        if (!Util.isFastDoubleClick())
                        {
                            // The whole Comic is passed as the "comic" extra, which putExtra
                            // accepts only for Serializable or Parcelable values. The slide
                            // transition is applied right after the activity starts.
                            Intent feedback_intent = new Intent(mContext, UserExportAdviceActivity.class);
                            feedback_intent.putExtra("comic", comic);
                            mContext.startActivity(feedback_intent);
                            ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                        break;
                    case R.id.share_btn:
                        if (!Util.isFastDoubleClick())
                        {
                            ShareDialog shareDialog = new ShareDialog(mContext, comic, 2);
                            shareDialog.setTitle(R.string.jm_sharedialog_str);
                        }
                        break;
                }
            }
        });
        // Same switch as the download button's listener; here only the share_btn case matches the
        // clicked id, so a tap opens the share dialog.
        vh.share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId())
                {
                    case R.id.mDownload_view:
                        /**
                         * 点击播放按钮，查看视频
                         */
                        if(comic.completeSize == comic.vedioSize && comic.completeSize != 0)
                        {
                            //打开本地视频
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri data = Uri.parse(comic.filepath);
                                intent.setDataAndType(data, "video/mp4");
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                Util.toastMessage((Activity) mContext, e.toString());
                            }
                        }
                        else if(comic.mStatus != 1)
                        {
                            if(comic.mStatus == 0)
                                Toast.makeText(mContext, "还没有完成导出，请导出完成后，再点击下载。", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(mContext, "申请导出的相册错误，已退回魔币，请重新制作新相册并申请导出。", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            closeDownloadAnim(vh);
                            if (mDownloadManager.isExist(comic.vediourl)) {
                                Downloader.DLThread downloader = mDownloadManager.removeAndReturnThreadByKey(comic.vediourl);
                                downloader.setFlag(1);
                                Toast.makeText(mContext, "暂停下载", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                if (mDownloadManager.getdownCount() == 2) {
                                    Util.toastMessage((Activity) mContext, "同时只能下载两个文件");
                                    return;

                                }
                                startDownloadAnim(vh);
                                Downloader downloader = new Downloader(mContext, comic.chapterid);
                                downloader.download();
                                Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.feedback_btn:
                        if (!Util.isFastDoubleClick())
                        {
                            Intent feedback_intent = new Intent(mContext, UserExportAdviceActivity.class);
                            feedback_intent.putExtra("comic", comic);
                            mContext.startActivity(feedback_intent);
                            ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                        break;
                    case R.id.share_btn:
                        if (!Util.isFastDoubleClick())
                        {
                            ShareDialog shareDialog = new ShareDialog(mContext, comic, 2);
                            shareDialog.setTitle(R.string.jm_sharedialog_str);
                        }
                        break;
                }
            }
        });
        // The shared switch again; only the feedback_btn case matches, so a tap opens the feedback
        // screen for this comic.
        vh.feedback_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId())
                {
                    case R.id.mDownload_view:
                        /**
                         * 点击播放按钮，查看视频
                         */
                        if(comic.completeSize == comic.vedioSize && comic.completeSize != 0)
                        {
                            //打开本地视频
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri data = Uri.parse(comic.filepath);
                                intent.setDataAndType(data, "video/mp4");
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                Util.toastMessage((Activity) mContext, e.toString());
                            }
                        }
                        else if(comic.mStatus != 1)
                        {
                            if(comic.mStatus == 0)
                                Toast.makeText(mContext, "还没有完成导出，请导出完成后，再点击下载。", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(mContext, "申请导出的相册错误，已退回魔币，请重新制作新相册并申请导出。", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            closeDownloadAnim(vh);
                            if (mDownloadManager.isExist(comic.vediourl)) {
                                Downloader.DLThread downloader = mDownloadManager.removeAndReturnThreadByKey(comic.vediourl);
                                downloader.setFlag(1);
                                Toast.makeText(mContext, "暂停下载", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                if (mDownloadManager.getdownCount() == 2) {
                                    Util.toastMessage((Activity) mContext, "同时只能下载两个文件");
                                    return;

                                }
                                startDownloadAnim(vh);
                                Downloader downloader = new Downloader(mContext, comic.chapterid);
                                downloader.download();
                                Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case R.id.feedback_btn:
                        if (!Util.isFastDoubleClick())
                        {
                            Intent feedback_intent = new Intent(mContext, UserExportAdviceActivity.class);
                            feedback_intent.putExtra("comic", comic);
                            mContext.startActivity(feedback_intent);
                            ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                        break;
                    case R.id.share_btn:
                        if (!Util.isFastDoubleClick())
                        {
                            ShareDialog shareDialog = new ShareDialog(mContext, comic, 2);
                            shareDialog.setTitle(R.string.jm_sharedialog_str);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 显示下载动画
     */
    private void startDownloadAnim(MyViewHolder vh) {
        // Only swaps visibility: the static button is hidden and the animation view is shown.
        vh.mDownload_Img.setVisibility(View.GONE);
        vh.mDownloadAnim_img.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏下载动画
     */
    private void closeDownloadAnim(MyViewHolder vh) {

        // Reverse of startDownloadAnim. Each bind calls one of the two, so a recycled row never
        // keeps the previous row's button state.
        vh.mDownloadAnim_img.setVisibility(View.GONE);
        vh.mDownload_Img.setVisibility(View.VISIBLE);
    }

    /**
     * 显示删除的对话框
     */
    private void showDeleteDialog(final Comic comic) {
        // Only rows with some downloaded bytes get a dialog; a row at 0 ignores the long press.
        if (comic.completeSize != 0) {
            final NormalDialog dialog = new NormalDialog((Activity) mContext);
            dialog.setTitle(R.string.jm_prompt_tips_str);
            dialog.setMessage(R.string.jm_delete_message_str);
            dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Confirming dismisses the dialog and then runs the delete; the negative
                    // button only dismisses.
                    deleteChapter(comic);
                }
            });
            dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 删除下载的文件
     */
    private void deleteChapter(final Comic comic) {
        // Runs the removal off the UI thread. onPreExecute and onPostExecute run on the UI thread
        // around doInBackground, so the wait dialog and the list refresh touch views only from
        // there.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                mWaitDialog = new WaitDialog(mContext);
                mWaitDialog.setMessage(R.string.jm_delete_dialog_str);
                // Made non-cancelable so the user cannot dismiss it while the removal runs.
                mWaitDialog.setCancelable(false);
            }

            @Override
            protected Void doInBackground(Void... arg0) {

                // Any registered transfer is stopped first, by removing its thread from
                // DownloadManager and setting flag 2, before the file at filepath is deleted.
                if (mDownloadManager.isExist(comic.vediourl)) {
                    Downloader.DLThread downnloader = mDownloadManager.removeAndReturnThreadByKey(comic.vediourl);
                    downnloader.setFlag(2);
                }
                FileHelper.getIntance().deleteTemp(comic.filepath);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (mWaitDialog != null) {
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }

                Util.toastMessage((Activity) mContext, "删除成功");
                // Zeroing completeSize makes it differ from vedioSize on rebind, e.g. 5000 of 5000
                // becomes 0 of 5000, so the row shows the download icon and a 0% bar; vedioSize is
                // kept.
                comic.completeSize = 0;
                comic.proValue = 0;
                // The zeroed progress is saved through Mp4Dao so the stored record matches the
                // row.
                Mp4Dao.getInstan(mContext).updateProValue(comic);
                // Rebinds every row rather than one item, since the comic's position is not kept
                // here.
                notifyDataSetChanged();
            }
        }.execute();
    }
}
