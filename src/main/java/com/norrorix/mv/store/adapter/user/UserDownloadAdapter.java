/*
 * Binds a list of chapters, each holding an Mp4Info, to rows that show a cover, a title and the
 * download state, and turns each row's controls into actions. onBindViewHolder picks the row's
 * look from mStatus, mDownloadStatus and the completed versus total size, and attaches listeners
 * only when mStatus is 1. Running downloads are found by download URL in the shared
 * DownloadManager: a tap either pauses and removes the running thread or starts a new
 * DownloadChapterThread. A long press asks for confirmation, then deleteVideo stops any thread,
 * deletes the file, zeroes progress, saves it through Mp4Dao and rebinds every row.
 */
package com.norrorix.mv.store.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserExportAdviceActivity;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.Mp4Info;
import com.norrorix.mv.store.db.Mp4Dao;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.dialog.user.ShareDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.thread.download.DownloadChapterThread;
import com.norrorix.mv.store.utils.thread.download.DownloadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

public class UserDownloadAdapter extends RecyclerView.Adapter<UserDownloadAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * A new dialog is made on each deleteVideo run and closed when that run ends; only one
     * reference is kept, so overlapping deletes share this field.
     */
    private WaitDialog mWaitDialog;
    /**
     * Singleton that holds running download threads keyed by download URL; it is queried with
     * isExist and emptied per URL with removeAndReturnThreadByKey.
     */
    private DownloadManager mDownloadManager;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads and changes the
     * same ChapterInfo objects the caller holds.
     */
    private ArrayList<ChapterInfo> mChapterList=new ArrayList<>();

    /**
     * Built once in the constructor; it uses the loading placeholder image that rows without a
     * usable cover URL also display.
     */
    private DisplayImageOptions mOptions;

    public UserDownloadAdapter(Context context,ArrayList<ChapterInfo> chapterList){
        mContext=context;
        mChapterList=chapterList;
        mInflater = LayoutInflater.from(context);
        mDownloadManager= DownloadManager.getInstantce();
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getItemCount() {
        return mChapterList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                     int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_user_download_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        ChapterInfo chapterInfo=mChapterList.get(position);
        // These two views are shown only by the finished branch, so they are hidden first;
        // otherwise a recycled holder could keep them from an earlier finished row.
        vh.mReExport_View.setVisibility(View.GONE);
        vh.mDowning_Img.setVisibility(View.GONE);
        Mp4Info mp4Info=chapterInfo.mMp4Info;

        //设置封面图
        if (!Util.isAvailableImgUrl(chapterInfo.mCoverImage)) {
            // Without a usable URL the placeholder is loaded through the image loader's drawable
            // scheme, so the same options apply and any image left from a recycled row is
            // replaced.
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.ic_image_before_loading)), vh.mCover_Img, mOptions);
        } else {
            ImageLoader.getInstance().displayImage(chapterInfo.mCoverImage, vh.mCover_Img, mOptions);
        }

        vh.mTitle_Text.setText("《"+chapterInfo.mTitle+"》");

        // Only mStatus 1 gets live buttons and listeners; any other value greys them out in the
        // else branch.
        if(mp4Info.mStatus==1){

            vh.mProgress_View_Text.setVisibility(View.VISIBLE);
            vh.mProgress_View_Text.setText(Util.getDownloadText(mp4Info.mFileSize));

            vh.mProgress_View.setVisibility(View.VISIBLE);

            // The checks run in order: failed, nothing downloaded, finished, partly done. For
            // example, a status other than 3 with mCompleteSize 500 and mFileSize 500 reaches the
            // finished branch; with mCompleteSize 200 it falls to the last branch.
            if(mp4Info.mDownloadStatus==3){
                vh.mProgress_View.setVisibility(View.GONE);
                vh.mVideoDir_Text.setVisibility(View.VISIBLE);
                vh.mVideoDir_Text.setText(R.string.jm_download_fail_str);
            }else if(mp4Info.mCompleteSize==0){
                vh.mDownload_Btn.setText(R.string.jm_download_str);
                vh.mProgress_View.setVisibility(View.GONE);
                vh.mVideoDir_Text.setVisibility(View.INVISIBLE);
            }
            //视频下载完成
            else if(mp4Info.mCompleteSize>=mp4Info.mFileSize){
                vh.mProgress_View.setVisibility(View.GONE);
                vh.mVideoDir_Text.setVisibility(View.VISIBLE);
                vh.mDowning_Img.setVisibility(View.VISIBLE);
                vh.mDownload_Btn.setText(R.string.jm_voice_play_str);
                vh.mVideoDir_Text.setText(R.string.jm_export_sdcard_dir_str);
                vh.mReExport_View.setVisibility(View.VISIBLE);
            }else {
                // A thread registered under this URL means the download is running, so the button
                // offers pause; without one it offers continue.
                if(mDownloadManager.isExist(mp4Info.mDownloadUrl)){
                    vh.mVideoDir_Text.setVisibility(View.GONE);
                    // On the first bind of a chapter that already has a running thread, that
                    // thread is removed and paused and a new DownloadChapterThread is started with
                    // this adapter's context; clearing mIsFirst stops later rebinds from doing it
                    // again.
                    if(chapterInfo.mIsFirst){
                        mDownloadManager.removeAndReturnThreadByKey(chapterInfo.mMp4Info.mDownloadUrl).setPause(1);

                        chapterInfo.mMp4Info.mDownloadStatus=1;
                        new DownloadChapterThread(mContext,chapterInfo).download();
                        chapterInfo.mIsFirst=false;
                    }
                    vh.mDownload_Btn.setText(R.string.jm_pause_str);
                    vh.mProgress_View.setVisibility(View.VISIBLE);
                }
                else {
                    vh.mDownload_Btn.setText(R.string.jm_continue_str);
                    vh.mProgress_View.setVisibility(View.VISIBLE);
                }
            }

            // The tag is set again on every bind, so on a recycled view it always holds the URL of
            // the chapter now shown.
            vh.mItem_View.setTag(mp4Info.mDownloadUrl);
            vh.mProgress_Bar.setProgress(mp4Info.mProValue);
            vh.mProgress_Text.setText(Util.getDownloadText(mp4Info.mCompleteSize, mp4Info.mFileSize));
            vh.mPercent_Text.setText(mp4Info.mProValue + "%");

            // Clickability and colour are reset here because the holder may come from a row where
            // the else branch disabled and greyed them.
            vh.mDownload_Btn.setClickable(true);
            vh.mShare_Btn.setClickable(true);

            vh.mDownload_Btn.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_blue));
            vh.mShare_Btn.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_blue));

            // New listeners are made on each bind so they capture this holder, chapter and
            // position; one click class serves four views and chooses its action by view id.
            vh.mDownload_Btn.setOnClickListener(new OnClickListenerImpl(vh,chapterInfo,position));
            vh.mItem_View.setOnLongClickListener(new OnItemLongClickListenerImpl(chapterInfo));
            vh.mReExport_View.setOnClickListener(new OnClickListenerImpl(vh,chapterInfo,position));
            vh.mShare_Btn.setOnClickListener(new OnClickListenerImpl(vh,chapterInfo,position));
            vh.mDowning_Img.setOnClickListener(new OnClickListenerImpl(vh,chapterInfo,position));

        }else{
            // Disabled rows lose the long-press delete and stop the two buttons from taking
            // clicks; mStatus 0 shows the in-export text, any other value the overdue text.
            vh.mProgress_View_Text.setVisibility(View.GONE);
            vh.mItem_View.setOnLongClickListener(null);
            vh.mDownload_Btn.setClickable(false);
            vh.mShare_Btn.setClickable(false);
            vh.mDownload_Btn.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_light_gray));
            vh.mShare_Btn.setTextColor(ContextCompat.getColor(mContext,R.color.color_tv_light_gray));
            vh.mProgress_View.setVisibility(View.GONE);
            vh.mVideoDir_Text.setVisibility(View.VISIBLE);
            vh.mVideoDir_Text.setText((mp4Info.mStatus==0) ? R.string.jm_in_export_str : R.string.jm_overdue_str);
        }
    }

    /**
     * Handles taps on the open icon, the download button, the re-export area and the share button
     * of one row, using the values captured at bind time.
     */
    private class OnClickListenerImpl implements View.OnClickListener {


        private int mPosition;
        private MyViewHolder vh;
        private ChapterInfo chapterInfo;

        public OnClickListenerImpl(MyViewHolder vh,ChapterInfo chapterInfo,int position){
            this.vh=vh;
            this.mPosition=position;
            this.chapterInfo=chapterInfo;
        }

        @Override
        public void onClick(View v) {
            // When Util.isFastDoubleClick returns true the tap does nothing.
            if(!Util.isFastDoubleClick()){
                switch (v.getId()){
                    case R.id.downing_img://打开文件
                        // Opens the saved file through an ACTION_VIEW intent typed video/mp4 on a
                        // file Uri; any exception, such as no app being able to handle it, is
                        // shown as a toast, which casts mContext to Activity.
                        try{
                            File file=new File(chapterInfo.mMp4Info.mFilePath);
                            Uri path = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_VIEW, path);
                            intent.setDataAndType(path, "video/mp4");
                            mContext.startActivity(intent);
                        }catch (Exception e){
                            Util.toastMessage((Activity) mContext, e.toString());
                        }
                        break;
                    case R.id.download_btn:
                        //说明视频下载完成
                        if(( chapterInfo.mMp4Info.mCompleteSize==chapterInfo.mMp4Info.mFileSize)&&( chapterInfo.mMp4Info.mCompleteSize>0)){
                            try{
                                File videoFile=new File(chapterInfo.mMp4Info.mFilePath);

                                Uri uri = Uri.fromFile(videoFile);
                                Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
                                intent3.setDataAndType(uri, "video/mp4");
                                mContext.startActivity(intent3);
                            }catch (Exception e){
                                Util.toastMessage((Activity) mContext, e.toString());
                            }
                        }else{
                            // A registered thread means this tap pauses: the thread is removed and
                            // given setPause(1), and the label turns to continue. Otherwise the
                            // status is set to 1, a new thread starts and the label turns to
                            // pause, all without rebinding the row.
                            if(mDownloadManager.isExist(chapterInfo.mMp4Info.mDownloadUrl)){
                                mDownloadManager.removeAndReturnThreadByKey(chapterInfo.mMp4Info.mDownloadUrl).setPause(1);
                                vh.mDownload_Btn.setText(R.string.jm_continue_str);
                            }
                            else {
                                vh.mProgress_View.setVisibility(View.VISIBLE);
                                chapterInfo.mMp4Info.mDownloadStatus=1;
                                new DownloadChapterThread(mContext,chapterInfo).download();
                                vh.mDownload_Btn.setText(R.string.jm_pause_str);
                            }
                        }
                        break;
                    case R.id.reexport_view:
                        // putExtra only accepts chapterInfo here because ChapterInfo is
                        // Serializable or Parcelable; the position is passed along with it.
                        Intent intent2=new Intent(mContext,UserExportAdviceActivity.class);
                        intent2.putExtra("chapterInfo",chapterInfo);
                        intent2.putExtra("mPosition",mPosition);
                        mContext.startActivity(intent2);
                        Util.openActivity(mContext);
                        break;
                    case R.id.share_btn:
                        new ShareDialog(mContext,chapterInfo, 1).setTitle(R.string.jm_share_detail_str);
                        break;
                }
            }
        }
    }

    /**
     * 删除视频
     */
    private class OnItemLongClickListenerImpl implements View.OnLongClickListener {

        private ChapterInfo chapterInfo;

        public OnItemLongClickListenerImpl(ChapterInfo chapterInfo){
            this.chapterInfo=chapterInfo;
        }

        @Override
        public boolean onLongClick(View v) {
            // The dialog only asks; deletion runs from the positive button after a second
            // fast-click check, and the negative button just closes the dialog.
            if(!Util.isFastDoubleClick()){
                final NormalDialog normalDialog=new NormalDialog(mContext);
                normalDialog.setMessage(R.string.jm_is_delete_video_str);
                normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!Util.isFastDoubleClick()){
                            normalDialog.closeDialog();
                            deleteVideo(chapterInfo);
                        }
                    }
                });
                normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        normalDialog.closeDialog();
                    }
                });
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    /**
     * 删除视频
     */
    private void deleteVideo(final ChapterInfo chapterInfo) {
        // Runs the delete off the main thread: onPreExecute builds the wait dialog, doInBackground
        // does the work, and onPostExecute closes the dialog, shows a toast and rebinds the list.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                mWaitDialog=new WaitDialog(mContext);
                mWaitDialog.setMessage(R.string.jm_delete_video_loading_dialog_str);
                mWaitDialog.setCancelable(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                /*移除正在进行下载的线程*/
                if (mDownloadManager.isExist(chapterInfo.mMp4Info.mDownloadUrl)) {
                    // The thread is removed so later binds see no running download; it gets
                    // setPause(2), where a user pause uses 1.
                    mDownloadManager.removeAndReturnThreadByKey(chapterInfo.mMp4Info.mDownloadUrl).setPause(2);
                }
                /*删除视频*/
                FileUtil.getIntance().deleteFile(chapterInfo.mMp4Info.mFilePath);

                // Progress is zeroed in memory before the database write, so after the refresh a
                // row with mStatus 1 and mDownloadStatus other than 3 falls into the mCompleteSize
                // 0 branch and shows the download label again.
                chapterInfo.mMp4Info.mCompleteSize=0;
                chapterInfo.mMp4Info.mProValue=0;

                Mp4Dao.getInstan(mContext).updateMp4ByChapterId(chapterInfo);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Util.closeDialog(mWaitDialog);
                Util.toastMessage(mContext,R.string.jm_delete_success_str);
                // Every row is rebound because the deleted chapter's position is not kept here.
                notifyDataSetChanged();
            }

        }.execute();
    }

    /**
     * Finds each row view once per holder so binds do not search the layout; every id must exist
     * in layout_user_download_item with the type it is cast to.
     */
    public class MyViewHolder extends  RecyclerView.ViewHolder {
        public LinearLayout mItem_View;
        public LinearLayout mReExport_View;
        public ImageView mCover_Img;
        public ImageView mDowning_Img;
        public TextView mTitle_Text;
        public LinearLayout mProgress_View;
        public TextView mProgress_View_Text;
        public ProgressBar mProgress_Bar;
        public TextView mProgress_Text;
        public TextView mPercent_Text;
        public TextView mVideoDir_Text;
        public TextView mDownload_Btn;
        public TextView mShare_Btn;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View= (LinearLayout) itemView.findViewById(R.id.item_view);
            mReExport_View= (LinearLayout) itemView.findViewById(R.id.reexport_view);
            mCover_Img= (ImageView) itemView.findViewById(R.id.cover_img);
            mDowning_Img= (ImageView) itemView.findViewById(R.id.downing_img);
            mTitle_Text= (TextView) itemView.findViewById(R.id.title_text);
            mProgress_View= (LinearLayout) itemView.findViewById(R.id.progress_view);
            mProgress_View_Text= (TextView) itemView.findViewById(R.id.progress_view_text);
            mProgress_Bar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            mProgress_Text = (TextView) itemView.findViewById(R.id.progress_text);
            mPercent_Text = (TextView) itemView.findViewById(R.id.percent_text);
            mVideoDir_Text = (TextView) itemView.findViewById(R.id.videodir_text);
            mDownload_Btn= (TextView) itemView.findViewById(R.id.download_btn);
            mShare_Btn= (TextView) itemView.findViewById(R.id.share_btn);
        }
    }
}
