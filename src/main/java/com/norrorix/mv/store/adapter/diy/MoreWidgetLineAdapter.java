/*
 * Lists widgets of one kind that can be fetched from the network, and lets the user download or
 * delete each one. For every row, `onBindViewHolder` loads the cover image, then checks whether
 * the widget already exists locally. A type 3 widget counts as local when a `data.so` file exists
 * in its own folder. Types 1 and 2 count as local when their entry is listed in a JSON file on the
 * SD card. The action text is then wired to a delete or a download listener. Both paths end in
 * `notifyDataSetChanged`, so every row re-runs its local check and its label changes.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.WidgetInfo;
import com.norrorix.mv.store.db.DiyCartoonDao;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.thread.diy.DownloadWidgetThread;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreWidgetLineAdapter extends RecyclerView.Adapter<MoreWidgetLineAdapter.MyViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * Target size handed to the image loader for every row. It starts at 0,0 until a cover view is
     * measured, and any holder's measurement overwrites it for all rows.
     */
    private Point mPoint = new Point(0,0);
    private RecyclerView mRecycler_View;
    private ArrayList<WidgetInfo> mWidgetInfos = new ArrayList<WidgetInfo>();
    /**
     * Selects the storage scheme: 3 uses per-widget folders, while 2 and 1 use the text-label and
     * sticker-label JSON files from `PathControlUtil`. For any other value, `onBindViewHolder`
     * leaves a recycled holder with whatever listener and label it had before.
     */
    private int mType;

    public MoreWidgetLineAdapter(Context context, int type, RecyclerView recycler_View, ArrayList<WidgetInfo> widgetInfos) {
        mContext = context;
        mType = type;
        mRecycler_View = recycler_View;
        mInflater = LayoutInflater.from(mContext);
        mWidgetInfos = widgetInfos;
        // Built once here and reused for every image load in this adapter.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // `attachToRoot` is false because RecyclerView attaches the row itself; `parent` only
        // supplies the layout params.
        return new MyViewHolder(mInflater.inflate(R.layout.item_more_widget, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        WidgetInfo widgetInfo= mWidgetInfos.get(position);
        loadImages(holder, widgetInfo.mPicturePath);
        if(mType == 3){
            // The folder name is the last path segment without its extension. For example,
            // `mTextimgpath` "a/b/cat.png" gives "…unit/mlabel/cat/data.so".
            File file = new File(PathControlUtil.getmPackage_Dir(mContext) + "unit/mlabel/" + getName(widgetInfo.mTextimgpath) + "/data.so");
            if(file.exists()){
                // The listener receives the full `mTextimgpath`, not the short name. `delCartoon`
                // reduces it to the folder name again.
                holder.mAction_Text.setOnClickListener(new DeleteListener(widgetInfo.mTextimgpath));
                holder.mAction_Text.setText("删除");
            }else{
                holder.mAction_Text.setOnClickListener(new DownLoadListener(widgetInfo));
                holder.mAction_Text.setText("下载");
            }
        }else {
            if(mType == 2){
                // The widget counts as local when some entry's "mypath" equals `mTextimgpath`
                // exactly. A missing or unparsable file falls through to the download branch.
                if(getLocalWidget(PathControlUtil.getmTextLableSo(mContext),widgetInfo.mTextimgpath)){

                    holder.mAction_Text.setOnClickListener(new DeleteListener(widgetInfo.mTextimgpath));
                    holder.mAction_Text.setText("删除");

                }else{
                    holder.mAction_Text.setOnClickListener(new DownLoadListener(widgetInfo));
                    holder.mAction_Text.setText("下载");
                }
            }else if(mType ==1){

                if(getLocalWidget(PathControlUtil.getmTieZhiLableSo(mContext),widgetInfo.mTextimgpath)){
                    holder.mAction_Text.setOnClickListener(new DeleteListener(widgetInfo.mTextimgpath));
                    holder.mAction_Text.setText("删除");
                }else{
                    holder.mAction_Text.setOnClickListener(new DownLoadListener(widgetInfo));
                    holder.mAction_Text.setText("下载");
                }
            }
        }
    }
    /**
     * Removes the local copy chosen by `mType` and then refreshes. Type 3 works on folders and the
     * database, while types 1 and 2 edit their JSON list.
     */
    private void delLocialWidget(String name){
        if(mType == 3){
            delCartoon(name);
        }else if(mType == 1){
            String path = PathControlUtil.getmTieZhiLableSo(mContext);
            // The boolean result is not used, so the refresh below runs whether or not an entry
            // was removed.
            if (JsonDataUtil.getIntance().jsonDelWidget(mContext,path, name)) {

            }
        }else if(mType == 2){
            String path = PathControlUtil.getmTextLableSo(mContext);
            if (JsonDataUtil.getIntance().jsonDelWidget(mContext,path, name)) {

            }
        }

        // The backing list is not changed, so the row stays visible. Rebinding repeats the local
        // check, which normally turns the label back to download.
        notifyDataSetChanged();
    }
    private void delCartoon( final String fileUrl){
        String strName ="";

        String[] mfilenames=fileUrl.split("/");
        if(mfilenames.length!=0){
            // Same reduction as `getName`: "a/b/cat.png" gives "cat". A dot-free last segment is
            // kept whole.
            String[] names= mfilenames[mfilenames.length-1].split("\\.");
            if(names.length!=0){
                strName =names[0];
            }
        }
        // Deletes the whole folder named after the widget before the database is touched.
        FileUtil.getIntance().deleteFile("/mnt/sdcard/9man/mcomics/unit/mlabel/" + strName);
        // If the folder name is still listed in the directory afterwards, the delete is reported
        // as failed and the database row is kept. Only when it is gone is the `DiyCartoonDao`
        // record removed.
        if(getFileName(fileUrl)){
            Util.toastMessage(mContext, "删除失败");
        }else{
            DiyCartoonDao.getInstan(mContext).deleteDiyCartoonSingle(strName);
        }
    }


    /**
     * Returns true when the short name of `fileName` (last segment, text before the first dot) is
     * among the names `DiyHelper` lists for the mlabel directory. Callers read true as "still
     * present".
     */
    private boolean getFileName( String fileName){
        String[] mfilenames=fileName.split("/");
        String name= "";
        if(mfilenames.length!=0){
            String[] names= mfilenames[mfilenames.length-1].split("\\.");
            if(names.length!=0){
                name=names[0];
            }
        }
        List<String> mlist=new ArrayList<String>();
        mlist=DiyHelper.getIntance().getlocialFileName("/mnt/sdcard/9man/mcomics/unit/mlabel/");

        if(mlist.contains(name)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads the JSON file at `path` and scans its "datas" array for an object whose "mypath"
     * equals `name`. The scan stops at the first match.
     */
    private boolean getLocalWidget(String path,String name) {
        boolean statu = false;
        String so = "";
        so = FileStorageSD.readSDcardFile(path);
        // Only non-empty file contents are parsed. Otherwise the method returns false.
        if (so != "") {
            try {
                JSONObject mjsObject = new JSONObject(so);
                JSONArray mArray = mjsObject.getJSONArray("datas");
                for (int i = 0; i < mArray.length(); i++) {
                    // Each element is taken as text and parsed again as an object. An element
                    // without "mypath" throws `JSONException`, which ends the scan and returns
                    // false.
                    JSONObject mjsOb = new JSONObject(mArray.getString(i));
                    String mypath = mjsOb.getString("mypath");

                    if(mypath.equals(name)){
                        statu =true;
                        break;
                    }else{
                        // A non-match does not undo an earlier hit, because a hit breaks out of
                        // the loop immediately.
                        statu=false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return statu;
    }

    /**
     * Extracts the bare file name used as a folder name. "x/y/cat.png" gives "cat", and "x/y/"
     * gives "y" because `split` drops trailing empty strings.
     */
    private String getName(String fileUrl){

        String name = "";
        String[] mfilenames=fileUrl.split("/");
        // A string made only of slashes splits into an empty array, which is why the length is
        // checked. In that case the result stays "".
        if(mfilenames.length!=0){
            String[] names= mfilenames[mfilenames.length-1].split("\\.");
            if(names.length!=0){
                name =names[0];
            }
        }

        return name;
    }

    /**
     * Shows a cached bitmap at once if one is available, otherwise a placeholder until the
     * loader's callback delivers the image.
     */
    private void loadImages(MyViewHolder vh, String imagePath) {
        // The tag lets the callback find the view that still shows this path. A recycled view now
        // tagged with another path is not matched, so it never receives a stale image.
        vh.mCover_Img.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                // The view is looked up by tag at callback time, not captured from `vh`. If no
                // visible row still carries the path, `findViewWithTag` returns null and the
                // bitmap is dropped.
                ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (null != bitmap && null != imageView) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (null != bitmap) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            vh.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    @Override
    public int getItemCount() {
        return mWidgetInfos.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public MyImageView_full mCover_Img;
        public TextView mAction_Text;
        public MyViewHolder(View itemView) {
            super(itemView);
            mCover_Img = (MyImageView_full) itemView.findViewById(R.id.cover_img);
            mAction_Text = (TextView) itemView.findViewById(R.id.action_text);

            // Every holder writes its measured cover size into the adapter-wide `mPoint`, so later
            // loads request that size.
            mCover_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int w, int h) {
                    mPoint.set(w, h);
                }
            });
        }
    }

    class DeleteListener implements View.OnClickListener {
        String name ;
        /**
         * Holds the widget's full `mTextimgpath` until the user confirms.
         */
        public DeleteListener(String name){
            this.name = name;
        }
        public void onClick(View v) {

            final NormalDialog normalDialog = new NormalDialog(mContext);
            normalDialog.setMessage("是否删除动画");
            normalDialog.setNegativeButton(R.string.jm_no_str, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    normalDialog.closeDialog();
                }
            });

            // Only the positive button deletes. The dialog is closed first, then `delLocialWidget`
            // removes the local copy and refreshes the list.
            normalDialog.setPositiveButton(R.string.jm_yes_str, new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    normalDialog.closeDialog();
                    delLocialWidget(name);
                }
            });

        }
    }
    /**
     * Starts a download for one widget and, through the thread's callback, refreshes the list when
     * the download ends.
     */
    class DownLoadListener implements View.OnClickListener,DownloadWidgetThread.DownLoadWidgetFiter{

        private WidgetInfo info;

        public DownLoadListener(WidgetInfo info){
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Each click starts a new `DownloadWidgetThread`, passing `mType` so the thread knows
            // which storage scheme to fill.
            new DownloadWidgetThread(mContext,this, mType,info).start();
        }

        /**
         * Rebinds every row so the downloaded widget's local check now succeeds and its label
         * turns to delete.
         */
        @Override
        public void afterDownload() {
            notifyDataSetChanged();
        }
    }
}
