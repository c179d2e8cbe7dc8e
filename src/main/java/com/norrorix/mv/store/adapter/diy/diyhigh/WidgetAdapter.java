/*
 * Lists widget items, one row per WidgetInfo, and shows for each whether it is already on the SD
 * card, offering delete or download. The type field picks one of four storage schemes: types 1 and
 * 2 keep records in a JSON index file, type 3 unpacks zip archives into per-item folders under
 * mlabel and records them in a database, and type 4 keeps one elabel file per item named after
 * faceimage. Clicks go through DownLoadListener or DeleteListener. Downloads run on background
 * threads that report back by message code through the shared handler. The handler updates the row
 * button, dismisses the shared wait dialog and calls notifyDataSetChanged, so getView re-checks
 * each row.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diyhigh.WidgetInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.diy.DiyCartoonDao;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.diyhigh.DownloadPlist;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.diy.diyhigh.WidgetClassifyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.zip.UnZipper;
import com.norrorix.mv.store.view.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级模板配件的Adapter
 */
public class WidgetAdapter extends BaseAdapter {


    /**
     * Image display options built once in the constructor and reused for every row, with the
     * default placeholder drawable.
     */
    DisplayImageOptions options;
    private ArrayList<WidgetInfo> cartoonList;
    private Activity activity;
    /**
     * Shared between the download listener, which creates it, and the handler, which dismisses it
     * through disWaiting; only the most recently created dialog is reachable here.
     */
    private WaitDialog waitDialog;
    /**
     * Selects the storage scheme used everywhere below: 1 uses labeldata.so, 2 uses
     * textlabeldata.so, 3 uses mlabel folders, and 4 uses elabel files; any other value leaves
     * rows without listeners and button text.
     */
    private int type;

    /**
     * The list is held by reference, not copied, so changes made to it by the caller show after
     * notifyDataSetChanged.
     */
    public WidgetAdapter(ArrayList<WidgetInfo> cartoonList, Activity activity,int type) {
        this.cartoonList = cartoonList;
        this.activity = activity;
        this.type=type;
        options = ImageLoadUtil.getIntance().initImgOptinos(
                R.drawable.jm_image_bg_default, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getCount() {
        return cartoonList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return cartoonList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return arg0;
    }

    /**
     * Reuses recycled rows through the ViewHolder stored as the tag, but always rebinds listeners
     * and button text, since a recycled row may have shown a different item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WidgetInfo cartoonInfo = new WidgetInfo();
        cartoonInfo = cartoonList.get(position);
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.activity_cartoon_download_item, null);
            vh.child_image = (MyImageView) convertView
                    .findViewById(R.id.child_image);
            vh.framelayout = (RelativeLayout) convertView
                    .findViewById(R.id.framelayout);
            vh.progressBar1 = (ProgressBar) convertView
                    .findViewById(R.id.progressBar1);
            vh.delORdownload = (Button) convertView
                    .findViewById(R.id.delORdownload);
            vh.delORdownload.setVisibility(View.VISIBLE);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Must run on every call, not only on inflation, because installed state changes after
        // downloads and deletes.
        showDelroDow(cartoonInfo, vh);
        ImageLoader.getInstance().displayImage(cartoonInfo.imgpath,
                vh.child_image, options);
        return convertView;
    }

    /**
     * Decides per row whether the item is installed and binds the image and button to delete or
     * download accordingly; the same listener kind is set on both views so either one can be
     * tapped.
     */
    private void showDelroDow(WidgetInfo cartoonInfo, ViewHolder vh) {
    	if(type==3){
    		// For type 3, an item counts as installed when its unpacked folder holds data.so; the
    		// folder name is the path's last segment without extension, e.g. "x/y/abc.zip" gives
    		// "mlabel/abc/data.so".
    		if (new File("/mnt/sdcard/9man/mcomics/unit/mlabel/"
                    + getName(cartoonInfo.path) + "/data.so").exists()) {

                vh.child_image.setOnClickListener(new DeleteListener(
                        cartoonInfo.path, vh.delORdownload));
                vh.delORdownload.setOnClickListener(new DeleteListener(
                        cartoonInfo.path, vh.delORdownload));

                vh.delORdownload.setText("删除");

            } else {
                vh.child_image.setOnClickListener(new DownLoadListener(
                        cartoonInfo, vh.delORdownload));
                vh.delORdownload.setOnClickListener(new DownLoadListener(
                        cartoonInfo, vh.delORdownload));

                vh.delORdownload.setText("下载");
            }
    	}else if(type==2){
    		// For type 2, an item counts as installed when its path appears as a mypath entry in
    		// textlabeldata.so.
    		if (getLocalWidget("/mnt/sdcard/9man/mcomics/unit/textlabeldata.so", cartoonInfo.path)) {

                vh.child_image.setOnClickListener(new DeleteListener(
                        cartoonInfo.path, vh.delORdownload));
                vh.delORdownload.setOnClickListener(new DeleteListener(
                        cartoonInfo.path, vh.delORdownload));

                vh.delORdownload.setText("删除");

            } else {
                vh.child_image.setOnClickListener(new DownLoadListener(
                        cartoonInfo, vh.delORdownload));
                vh.delORdownload.setOnClickListener(new DownLoadListener(
                        cartoonInfo, vh.delORdownload));

                vh.delORdownload.setText("下载");
            }
    	}else if(type==1){
    		// For type 1, the same lookup is done against labeldata.so.
    		if (getLocalWidget("/mnt/sdcard/9man/mcomics/unit/labeldata.so", cartoonInfo.path)) {

                vh.child_image.setOnClickListener(new DeleteListener(
                        cartoonInfo.path, vh.delORdownload));
                vh.delORdownload.setOnClickListener(new DeleteListener(
                        cartoonInfo.path, vh.delORdownload));

                vh.delORdownload.setText("删除");

            } else {
                vh.child_image.setOnClickListener(new DownLoadListener(
                        cartoonInfo, vh.delORdownload));
                vh.delORdownload.setOnClickListener(new DownLoadListener(
                        cartoonInfo, vh.delORdownload));

                vh.delORdownload.setText("下载");
            }
    	}else if(type==4){
		   //自己配件
		   if(StartDiyHighActivityUtils.getInstant().isLocial("/mnt/sdcard/9man/mcomics/unit/elabel/"+cartoonInfo.faceimage+".so")){
			   // For type 4, items are keyed by faceimage rather than path, so the delete listener
			   // receives faceimage.
			   vh.child_image.setOnClickListener(new DeleteListener(
	                        cartoonInfo.faceimage, vh.delORdownload));
	           vh.delORdownload.setOnClickListener(new DeleteListener(
	                        cartoonInfo.faceimage, vh.delORdownload));
	           vh.delORdownload.setText("删除");
		   }else{
			   vh.child_image.setOnClickListener(new DownLoadListener(
	                        cartoonInfo, vh.delORdownload));
	           vh.delORdownload.setOnClickListener(new DownLoadListener(
	                        cartoonInfo, vh.delORdownload));
	           vh.delORdownload.setText("下载");
		   }
	   }
    }

    /**
     * 判断当前配件是否在本地
     *
     * @param path:路径
     * @return
     */
    private boolean getLocalWidget(String path, String name) {
        // Each element of the datas array is itself a JSON string, matching how updatelabelso
        // appends serialized objects; a parse error is printed and treated as not found.
        String so = FileStorageSD.readSDcardFile(path);
        if (so != "") {
            JSONArray mArray;
            try {
                // Example: {"datas":["{\"mypath\":\"a.png\"}"]} with name "a.png" returns true on
                // the first element.
                mArray = new JSONObject(so).getJSONArray("datas");
                for (int i = 0; i < mArray.length(); i++) {
                    String mypath = new JSONObject(mArray.getString(i))
                            .getString("mypath");
                    if (mypath.equals(name)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 删除本地的配件
     *
     * @param name：配件路径
     */
    private void delLocialWidget(String name, Button btn) {
        // Removes the item in the way its type stores it, then refreshes the list so showDelroDow
        // re-checks the state and swaps in a download listener.
        String path;
    	// For type 3, delCartoon handles the button text and the database record itself.
    	if(type==3){
    		delCartoon(name,btn);
    	}else if(type==1){
    		  path = "/mnt/sdcard/9man/mcomics/unit/labeldata.so";
    		  // The button flips to download only when the helper reports success; otherwise it
    		  // keeps its delete label.
    		  if (WidgetClassifyHelper.getInstent().delWidget(path, name)) {
                  btn.setText("下载");
              }
    	}else if(type==2){
    		 path = "/mnt/sdcard/9man/mcomics/unit/textlabeldata.so";
    		 if (WidgetClassifyHelper.getInstent().delWidget(path, name)) {
                 btn.setText("下载");
             }
    	}else if(type==4){
    		// The name here is faceimage, as bound for type 4 rows; a name that resolves outside
    		// the elabel folder, such as "../x", is skipped without deleting anything.
    		String elabelPath = "/mnt/sdcard/9man/mcomics/unit/elabel/"+name+".so";
    		if (isWithinDir("/mnt/sdcard/9man/mcomics/unit/elabel/", elabelPath)) {
    			FileHelper.getIntance().deleteTemp(elabelPath);
    			btn.setText("下载");
    		}
    	}

        // Runs for every type, including when the delete did not happen, so the row is redrawn
        // from what is actually on disk.
        this.notifyDataSetChanged();
    }

    /**
     * 删除本地动画
     *
     * @param name
     * @param btn
     */
    private void delCartoon(String name, Button btn) {
        // Derives the folder name the same way as getName, e.g. "x/y/abc.zip" gives "abc"; a path
        // such as "/" splits to an empty array and leaves the name empty.
        String filename = "";
        String parts[] = name.split("/");
        if (parts.length != 0) {
            String[] nameParts = parts[parts.length - 1].split("\\.");
            if (nameParts.length != 0) {
                filename = nameParts[0];
            }
        }

        String cartoonDir = "/mnt/sdcard/9man/mcomics/unit/mlabel/" + filename;
        // An empty name makes cartoonDir equal to the mlabel folder itself, which fails this check
        // because the target must lie strictly below the base, so the whole folder is never
        // deleted.
        if (!isWithinDir("/mnt/sdcard/9man/mcomics/unit/mlabel/", cartoonDir)) {
            Toast.makeText(activity, "删除失败", Toast.LENGTH_LONG).show();
            return;
        }
        FileHelper.getIntance().deleteTemp(cartoonDir);
        // Success is verified by listing mlabel again after the delete; the database row is
        // removed only when the folder is gone.
        if (getFileName(name)) {
            Toast.makeText(activity, "删除失败", Toast.LENGTH_LONG).show();
        } else {
            btn.setText("下载");
            DiyCartoonDao.getInstan(activity).deleteDiyCartoonSingle(filename);
        }

    }

    /**
     * 截取文件名
     *
     * @param fileName
     * @return
     */
    private String getName(String fileName) {
        // Returns the last path segment up to its first dot: "a/b/foo.tar.gz" gives "foo", and
        // ".hidden" gives an empty string because the split yields a leading empty part.
        String name = "";
        String parts[] = fileName.split("/");
        if (parts.length != 0) {
            String[] nameParts = parts[parts.length - 1].split("\\.");
            if (nameParts.length != 0) {
                name = nameParts[0];
            }
        }
        return name;
    }

    /**
     * 判断该文件名是否仍在本地
     *
     * @param fileName : 要删除的文件名
     * @return
     */
    private boolean getFileName(String fileName) {
        // True when the derived name is still among the names DiyHelper lists under mlabel;
        // delCartoon uses this to detect a failed delete.
        boolean isExist = false;
        String name = "";
        String parts[] = fileName.split("/");
        if (parts.length != 0) {
            String[] nameParts = parts[parts.length - 1].split("\\.");
            if (nameParts.length != 0) {
                name = nameParts[0];
            }
        }
        List<String> fileNameList = new ArrayList<String>();
        fileNameList = DiyHelper.getIntance().getlocialFileName(
                "/mnt/sdcard/9man/mcomics/unit/mlabel/");
        isExist = fileNameList.contains(name);
        return isExist;
    }

    /**
     * Unpacks on a new thread so the UI thread is not blocked; saveDB then runs on that same
     * thread and hands the result back through the handler.
     */
    private void unZip(final String zipFilePath, final Handler handler,
                       final Button delORdownload) {
        new Thread() {
            public void run() {
                UnZipper unZipper = new UnZipper();
                // Every archive is unpacked into the shared mlabel folder, so saveDB expects a
                // subfolder named after the zip file.
                unZipper.unZip(zipFilePath,
                        "/mnt/sdcard/9man/mcomics/unit/mlabel/", 2);
                saveDB(zipFilePath, handler, delORdownload);
                // Has no effect, because this Thread was created without a Runnable.
                super.run();
            }

        }.start();
    }
	

    /**
     * 标记文件已存在
     *
     * @param zipFilePath
     * @param handler
     */
    private void saveDB(String zipFilePath, Handler handler,
                        Button delORdownload) {
        // Example: "/sd/dl/abc.zip" gives the name "abc", and the record stores the text of
        // mlabel/abc/data.so under that name.
        String name = "";
        String parts[] = zipFilePath.split("/");

        if (parts.length != 0) {
            String[] nameParts = parts[parts.length - 1].split("\\.");
            if (nameParts.length != 0) {
                name = nameParts[0];
            }
        }
        // With an empty name nothing is saved and no message is sent, so the row keeps its
        // download label and the wait dialog stays open.
        if (!name.equals("")) {

            String cartoonmessage = FileStorageSD
                    .readSDcardFile("/mnt/sdcard/9man/mcomics/unit/mlabel/"
                            + name + "/data.so");
            DiyCartoonDao.getInstan(activity).insertDiyCartoon(name,
                    cartoonmessage);
            // Code 20000 tells the handler that unpacking finished; the button travels in the map
            // because the handler has no other way to find the row.
            Message msg = new Message();
            msg.what = 20000;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("delORdownload", delORdownload);
            msg.obj = map;
            handler.sendMessage(msg);
        }
    }

    /**
     * 下载当前配件
     *
     * @param cartoonInfo
     * @param btn
     */
    private void downloadWidget(final WidgetInfo cartoonInfo, final Button btn) {
        // The destination is the mcomics folder plus the item path, and paths that resolve outside
        // mcomics are refused silently.
        if (!isWithinDir("/mnt/sdcard/9man/mcomics/",
                "/mnt/sdcard/9man/mcomics/" + cartoonInfo.path)) {
            return;
        }
        new Thread() {
            public void run() {
                DiyHelper.getIntance().downloadsinglePic(
                        cartoonInfo.imgpath,
                        "/mnt/sdcard/9man/mcomics/" + cartoonInfo.path,
                        handler, cartoonInfo, btn);
            }
        }.start();

    }

    /**
     * 下载多图必备动画
     */

    private void downloadCartoom(final String path, final String dirpath,
                                 final Button btn) {
        // Only dirpath is checked; path is the remote archive location passed straight to
        // DiyHelper.
        if (!isWithinDir("/mnt/sdcard/9man/mcomics/", dirpath)) {
            return;
        }
        new Thread() {
            public void run() {
                // The mlabel folder is created before downloading so that the later unzip into it
                // has a target.
                String localpath = "/mnt/sdcard/9man/mcomics/unit/mlabel/";
                File localFile = new File(localpath);
                if (!localFile.exists()) {
                    localFile.mkdirs();
                }
                DiyHelper.getIntance().download(path, dirpath, handler, btn);
            }
        }.start();

    }

    /**
     * Asks for confirmation before deleting; only the positive button calls delLocialWidget, which
     * receives the stored name (path, or faceimage for type 4).
     */
    class DeleteListener implements OnClickListener {

        String name;
        Button delORdownload;

        public DeleteListener(String name, Button delORdownload) {
            this.name = name;
            this.delORdownload = delORdownload;
        }

        @Override
        public void onClick(View arg0) {
            final NormalDialog normalDialog = new NormalDialog(
                    activity);
            normalDialog.setTitle(R.string.jm_prompt_tips_str);
            normalDialog.setMessage("是否删除动画");
            normalDialog.setNegativeButton("取消", new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    normalDialog.dismiss();

                }
            });

            // Dismisses first, so the dialog is gone before the list refresh that delLocialWidget
            // triggers.
            normalDialog.setPositiveButton("删除", new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    normalDialog.dismiss();
                    delLocialWidget(name, delORdownload);

                }
            });

        }

    }

    /**
     * 配件下载按钮的监听器
     */
    class DownLoadListener implements OnClickListener {

        /**
         * Starts the download that fits the adapter's type for one item; progress and completion
         * arrive later at the handler.
         */
        Button delORdownload;
        private WidgetInfo info;

        public DownLoadListener(WidgetInfo info, Button delORdownload) {
            this.info = info;
            this.delORdownload = delORdownload;
        }

        @Override
        public void onClick(View arg0) {

            // Stored in the shared field rather than a local so that the handler can dismiss it;
            // it cannot be cancelled by the user.
            waitDialog = new WaitDialog(activity);
            waitDialog.setCancelable(false);
            waitDialog.setMessage(R.string.jm_download_unzip_dialog_str);
            //多图动画的下载
            if(type==3){
            	 // Type 3 fetches a zip archive, which the handler unpacks after message 10000.
            	 downloadCartoom(
                         info.zippath,
                         "/mnt/sdcard/9man/mcomics/" + info.path,
                         delORdownload);
            }//文字对白配件的下载
            else if(type==2||type==1){
            	downloadWidget(info, delORdownload);
            }else if(type==4){
            	//自己的配件
            	downloadPlist(info, delORdownload);
            }
        }

    }

    /**
     * 下载自己配件
     * @param info
     * @param btn
     */

    private void downloadPlist(WidgetInfo info,Button btn){
    	// The file is named after faceimage, so a faceimage that climbs out of elabel is refused
    	// before any download starts.
    	if (!isWithinDir("/mnt/sdcard/9man/mcomics/unit/elabel/",
    			"/mnt/sdcard/9man/mcomics/unit/elabel/" + info.faceimage + ".so")) {
    		return;
    	}
    	File localFile = new File("/mnt/sdcard/9man/mcomics/unit/elabel/");
		if(!localFile.exists()){
			localFile.mkdirs();
		}
		// DownloadPlist is given the shared handler and the button, so its completion is reported
		// to the handler like the other downloads.
		DownloadPlist mdDownloadPlist=new DownloadPlist(info.preurl, handler, info.faceimage,btn);
		mdDownloadPlist.start();
		
    }
    /**
     * 判断路径是否位于指定目录之内
     */
    private static boolean isWithinDir(String baseDir, String path) {
        // Canonical paths resolve ".." segments and links before comparing, so "elabel/../x.so"
        // becomes "unit/x.so" and fails the check.
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so that a sibling such as "elabel2/f" does not match base
            // "elabel", and a target equal to the base is rejected.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 停止等待动画
     */
    private void disWaiting() {
        // Null only before the first download click, since the dialog is created by
        // DownLoadListener.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds the adapter, and messages from download and unzip threads are handled there.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Every message must carry a Map with the button under "delORdownload"; a message
            // whose obj is not such a map fails at the cast or the lookup.
            map = (Map<String, Object>) msg.obj;
            Button delORdownload = (Button) map.get("delORdownload");
            switch (msg.what) {

                // 压缩包下载完成，开始解压
                case 10000:
                    // The filename entry is turned into a String by concatenation, so a missing
                    // entry becomes the text "null".
                    unZip(map.get("filename") + "", handler, delORdownload);

                    break;

                // 配件图片下载完成
                case 10001:
                    // Code 10001 marks a single image download for types 1 and 2: the row flips to
                    // delete, and the item is then written into the index file.
                    delORdownload.setText("删除");
                    delORdownload.setVisibility(View.VISIBLE);
                    disWaiting();
                    WidgetInfo cartoonInfo = new WidgetInfo();
                    cartoonInfo = (WidgetInfo) map.get("cartoonInfo");
                    String heightmap = "";
                    String widthtmap = "";
                    Map<String, Object> maps = new HashMap<String, Object>();
                    DiyHelper.getIntance().getDiskBitmapSingle(
                            "/mnt/sdcard/9man/mcomics/" + cartoonInfo.path);
                    heightmap = (String) maps.get("heightmap");
                    widthtmap = (String) maps.get("widthtmap");
                    // Appending the record is what makes getLocalWidget report the item as
                    // installed on the next getView.
                    addWidget(cartoonInfo, heightmap, widthtmap);
                    notifyDataSetChanged();

                    break;

                // Code 10004 only updates the row and closes the dialog; no index file is written,
                // matching type 4, whose installed state is the elabel file itself.
                case 10004:
                    delORdownload.setText("删除");
                    delORdownload.setVisibility(View.VISIBLE);
                    disWaiting();
                    notifyDataSetChanged();
                    break;

                // 解压完成
                case 20000:
                    // Code 20000 arrives from saveDB after unpacking and the database insert.
                    delORdownload.setText("删除");
                    delORdownload.setVisibility(View.VISIBLE);
                    disWaiting();
                    notifyDataSetChanged();

                    break;
            }
        }
    };

    /**
     * 添加一条配件数据进入labeldata.so或textlabeldata.so
     *
     * @param cartoonInfo
     * @param heightmap : 图片高度
     */
    private void addWidget(WidgetInfo cartoonInfo, String heightmap,
                           String widthtmap) {
        // Builds the record whose mypath equals the item path, the key getLocalWidget searches
        // for; imagetext is 2 for type 1 and 1 otherwise, and the remaining layout fields are
        // fixed values.
        JSONObject object = new JSONObject();
        try {
            object.put("mypath", cartoonInfo.path);
            if (type == 1) {
                object.put("imagetext", 2);
            } else {
                object.put("imagetext", 1);
            }
            object.put("version", 2);
            object.put("type", 8);
            object.put("twidth", cartoonInfo.textwidth);
            object.put("theight", cartoonInfo.textheight);
            object.put("width", 500);
            object.put("height", 500);
            object.put("scale", 0.89);
            object.put("iscanreplace", 0);
            object.put("x", 512);
            object.put("y", 341);
            object.put("offsetx", cartoonInfo.offsetx);
            object.put("offsety", cartoonInfo.offsety);
            object.put("visible", 1);
            object.put("text", "");
            object.put("gcolor", "");
            object.put("rcolor", "");
            object.put("bcolor", "");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The record is stored as its serialized string, not as a nested object, which is why
        // readers parse each array element again.
        String chlidLabel = object.toString();
        String oldFile;
        // Type 1 writes to labeldata.so, and any other type, in practice type 2, writes to
        // textlabeldata.so.
        if (type == 1) {
            oldFile = FileStorageSD
                    .readSDcardFile("/mnt/sdcard/9man/mcomics/unit/labeldata.so");
            updatelabelso(oldFile, chlidLabel, "labeldata.so");
        } else {
            oldFile = FileStorageSD
                    .readSDcardFile("/mnt/sdcard/9man/mcomics/unit/textlabeldata.so");
            updatelabelso(oldFile, chlidLabel, "textlabeldata.so");
        }

    }

    /**
     * Appends one serialized record to the datas array of the named index file; an empty old file
     * starts a new {"datas":[...]} document.
     */
    private void updatelabelso(String oldFile, String newFile, String fileName) {
        // Example: old "" with record R saves {"datas":["R"]}, and a second call with S saves
        // {"datas":["R","S"]}.
        if (oldFile.equals("")) {
            JSONObject object = new JSONObject();
            JSONArray jArray = new JSONArray();
            jArray.put(newFile);
            try {
                object.put("datas", jArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FileStorageSD.saveFileString(
                    "/mnt/sdcard/9man/mcomics/unit/" + fileName,
                    object.toString());
        } else {
            // If the existing file is not valid JSON or has no datas array, the error is printed
            // and nothing is saved, so the record is lost.
            try {
                JSONObject obj = new JSONObject(oldFile);
                JSONArray jaArray = obj.getJSONArray("datas");
                jaArray.put(newFile);
                obj.put("datas", jaArray);
                FileStorageSD.saveFileString(
                        "/mnt/sdcard/9man/mcomics/unit/" + fileName,
                        obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Caches the row views found on inflation so recycled rows skip findViewById.
     */
    class ViewHolder {
        public MyImageView child_image;
        public RelativeLayout framelayout;
        public ProgressBar progressBar1;
        public Button delORdownload;
    }

}
