/*
 * Shows scene entries as a list of cover images read from the local model folder, and on a tap
 * downloads the matching scene data and installs it into the page being edited. The int type
 * passed to the constructor picks the tap behaviour: 1101 fetches a style file and 1100 a
 * background file, both reported to handler. 1102 first appends the entry to the index file, then
 * fetches the style and then the background in a chain through handler2. Both handlers copy each
 * downloaded file into the temp recorder folders under the current scene name from the "DiyMV"
 * prefs. They then close this screen and the first-level chooser, or go on to photo selection. The
 * single waitDialog field is shared by every click and handler.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.diyhigh.DiyHighBGChooseOneActivity;
import com.norrorix.mv.store.a.diy.diyhigh.DiyHighPhotoCategoryActivity;
import com.norrorix.mv.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.NormalDialogTo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.diyhigh.DownloadSingleScene;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景选择二级页面
 */

public class DiyHighBGChooseTwoAdapter extends BaseAdapter {
    /**
     * Replaced by the caller's list in the constructor; getCount, getItem and getView read it
     * directly, so the caller's later changes show up after notifyDataSetChanged.
     */
    ArrayList<DiyHighSpectacleSoInfo> list = new ArrayList<DiyHighSpectacleSoInfo>();
    private Activity activity;
    /**
     * Picks the click listener in getView: 1102 gets DownloadNewPage, anything else gets
     * MyLayoutClickImpl, which acts only for 1101 and 1100, so other values give rows whose taps
     * do nothing.
     */
    private int type;
    /**
     * Holds only the dialog from the most recent tap; the handlers dismiss whichever dialog is
     * stored here when their message arrives.
     */
    WaitDialog waitDialog;

    public DiyHighBGChooseTwoAdapter(ArrayList<DiyHighSpectacleSoInfo> list, Activity activity, int type) {
        super();
        this.list = list;
        this.activity = activity;
        this.type = type;
        // Builds the display options once and stores them in the options field declared at the end
        // of the class; every row's cover uses them, with the default background drawable as
        // placeholder.
        options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true,
                false, false, ImageScaleType.NONE, 0);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 以下列表采用viewHolder重用机制
     */
    class ViewHolder {
        public ImageView sceneImageView;
        public TextView nameTextView;
        public ImageView chooseImageView;
        public RelativeLayout layout;//设置点击监听用
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        DiyHighSpectacleSoInfo scene = list.get(position);
        // Inflates and looks up child views only when there is no recycled row; the ViewHolder
        // kept in the tag saves the findViewById calls on reuse.
        if (convertView == null) {
            //初始化ViewHolder对象
            vh = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.layout_scene_show_item, null);
            vh.sceneImageView = (ImageView) convertView.findViewById(R.id.scene_cover_imageView);
            vh.nameTextView = (TextView) convertView.findViewById(R.id.scene_name_textView);
            vh.chooseImageView = (ImageView) convertView.findViewById(R.id.choose_imageView);
            vh.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The cover is read from disk: bgface is joined to the model folder and wrapped with the
        // file scheme, so ImageLoader opens a local file rather than a URL.
        String picPath = "/mnt/sdcard/9man/mcomics/model/" + scene.bgface;
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(picPath),
                vh.sceneImageView, this.options);
        // Hidden on every bind, including recycled rows, so a reused row never shows a name or
        // check mark.
        vh.nameTextView.setVisibility(View.GONE);
        vh.chooseImageView.setVisibility(View.GONE);
        // A fresh listener is set on every bind, so a recycled row never keeps the previous item's
        // listener.
        if (type == 1102) {//新面板
            vh.layout.setOnClickListener(new DownloadNewPage(scene));
        } else {
            vh.layout.setOnClickListener(new MyLayoutClickImpl(scene));
        }
        return convertView;
    }

    //点击事件
    class MyLayoutClickImpl implements View.OnClickListener {

        private DiyHighSpectacleSoInfo info;

        public MyLayoutClickImpl(DiyHighSpectacleSoInfo info) {
            super();
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            if (type == 1101) {
                waitDialog = new WaitDialog(activity);
                waitDialog.setMessage(R.string.jm_download_style_dialog_str);
                // The remote path is the server base plus the folder and file name, and the local
                // folder is the model folder plus the same folder name; handler later copies from
                // the src and name it gets back in the message.
                String url = "http://www.mv-store.example:8080/jmcomicv2/comics/moban/model/" + info.style + info.file;
                String src = "/mnt/sdcard/9man/mcomics/model/" + info.style;
                String name = info.file;
                DownloadSingleScene downSingeScene = new DownloadSingleScene(
                        activity, handler, url, src, name,
                        10022);
                downSingeScene.start();
            } else if (type == 1100) {
                waitDialog = new WaitDialog(activity);
                waitDialog.setMessage(R.string.jm_download_background_dialog_str);
                String url = "http://www.mv-store.example:8080/jmcomicv2/comics/moban/model/" + info.bg + info.file;
                String src = "/mnt/sdcard/9man/mcomics/model/" + info.bg;
                String name = info.file;
                DownloadSingleScene downSingeScene = new DownloadSingleScene(
                        activity, handler, url, src, name,
                        10021);
                downSingeScene.start();
            }
        }
    }

    //点击事件2
    class DownloadNewPage implements View.OnClickListener {
        private DiyHighSpectacleSoInfo info;

        public DownloadNewPage(DiyHighSpectacleSoInfo info) {
            super();
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            waitDialog = new WaitDialog(activity);
            waitDialog.setMessage(R.string.jm_download_style_dialog_str);
            // The index entry is written before any download starts, so it stays even if a later
            // download fails.
            addItemInMainSo(info);//更新diy_indexsofile 中的数据
            String url = "http://www.mv-store.example:8080/jmcomicv2/comics/moban/model/" + info.style + info.file;
            String src = "/mnt/sdcard/9man/mcomics/model/" + info.style;
            String name = info.file;
            //先下载新面板的场景，完成后再下载背景
            DownloadSingleScene downSingeScene = new DownloadSingleScene(activity, handler2, url, src, name, 10022);
            downSingeScene.start();
        }
    }

    /**
     * 将选中的新加入到指定so中
     *
     * @param info 新加入的页
     */
    private void addItemInMainSo(DiyHighSpectacleSoInfo info) {
        // Reads the index file name stored under "diy_indexsofile", loads that JSON from the temp
        // recorder folder, appends one object with the seven page fields to its "datas" array and
        // writes it back. If the text is not valid JSON or has no "datas" array, the JSONException
        // is caught and the file is left as it was.
        String indexsofile = FileStorageXML.readXmlFile(activity, "DiyMV", "diy_indexsofile", "");
        String so = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/recorder/temp/" + indexsofile);
        try {
            JSONObject obj = new JSONObject(so);
            JSONArray mArray = obj.getJSONArray("datas");
            JSONObject object = new JSONObject();
            object.put("times", info.times);
            object.put("transindex", info.transindex);
            object.put("transtime", info.transtime);
            object.put("flag", info.flag);
            object.put("bgface", info.bgface);
            object.put("bg", info.bg);
            object.put("style", info.style);

            // Putting at index length appends; with three existing entries the new page goes to
            // index 3.
            mArray.put(mArray.length(), object);
            so = obj.toString();
            FileStorageSD.saveFileString("/mnt/sdcard/9man/mcomics/recorder/temp/" + indexsofile, so);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On 10000 (success) the message object is a map with src, name and type. Type 10022 is copied
     * to style/s<scene>.so and 10021 to bg/<scene>.so, then finishView closes the screens. On
     * -10000 the dialog is dismissed and a toast shown, and the user stays on this list.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:

                    // Read when the message arrives, so the copy targets whichever scene page is
                    // current at the end of the download.
                    String scenename = FileStorageXML.readXmlFile(activity, "DiyMV", "nowscenename", "");
                    Map<String, Object> map = new HashMap<String, Object>();
                    map = (Map<String, Object>) msg.obj;
                    String src = (String) map.get("src");
                    String name = (String) map.get("name");
                    int types = (Integer) map.get("type");
                    if (types == 10022) {//场景
                        FileHelper.getIntance().copyFile(src + name, "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so");
                    } else if (types == 10021) {//背景
                        FileHelper.getIntance().copyFile(src + name, "/mnt/sdcard/9man/mcomics/recorder/temp/bg/" + scenename + ".so");
                    }
                    finishView(types);
                    break;
                case -10000:
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(activity, "文件数据下载失败，请检查您的网络", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Serves both steps of DownloadNewPage. Its 10000 branch copies the style file and starts the
     * background download with handler2 again, so that download's messages also come back here.
     * The 10010 branch finishes the background step and asks what to do next.
     */
    Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            // Read once before the switch because both the style and the background branches name
            // their copy target by it.
            String scenename = FileStorageXML.readXmlFile(activity, "DiyMV", "nowscenename", "");
            switch (msg.what) {
                case 10000://场景下载回调
                    Map<String, Object> map1 = new HashMap<String, Object>();
                    map1 = (Map<String, Object>) msg.obj;
                    String src1 = (String) map1.get("src");
                    String name1 = (String) map1.get("name");
                    FileHelper.getIntance().copyFile(src1 + name1, "/mnt/sdcard/9man/mcomics/recorder/temp/style/s" + scenename + ".so");
                    // An empty result means src had fewer than three path segments; then no
                    // background download starts and only a toast is shown.
                    String bgpath = getBGpath(src1);
                    if (bgpath.length() != 0) {
                        waitDialog.setMessage(R.string.jm_download_background_dialog_str);
                        // The background file is always named s.so inside the derived background
                        // folder.
                        String url = "http://www.mv-store.example:8080/jmcomicv2/comics/moban/model/" + bgpath + "s.so";
                        String src = "/mnt/sdcard/9man/mcomics/model/" + bgpath;
                        String name = "s.so";
                        DownloadSingleScene downSingeScene = new DownloadSingleScene
                                (activity, handler2, url, src, name, 1102);
                        downSingeScene.start();
                    } else {
                        Util.toastMessage(activity, "文件下载失败！！！");
                    }
                    break;
                case -10000:
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    Toast.makeText(activity, "文件数据下载失败，请检查您的网络", Toast.LENGTH_LONG).show();
                    break;
                // After copying the background, the page's suggested photo count from
                // StartDiyHighActivityUtils picks the dialog text. Zero means photos cannot be
                // added on this page; otherwise the count is shown with the page number.
                case 10010://新版背景下载回调
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    Map<String, Object> map2 = new HashMap<String, Object>();
                    map2 = (Map<String, Object>) msg.obj;
                    String src2 = (String) map2.get("src");
                    String name2 = (String) map2.get("name");
                    FileHelper.getIntance().copyFile(src2 + name2, "/mnt/sdcard/9man/mcomics/recorder/temp/bg/" + scenename + ".so");
                    int prefectPicNum = StartDiyHighActivityUtils.getInstant().prefectPicNum(scenename + "");
                    String msgdialog;
                    if (prefectPicNum == 0) {
                        msgdialog = "当前页不可添加照片，请到下一页再添加照片。";
                    } else {
                        msgdialog = "高级DIY可以添加多个页，当前第" + scenename + "页" + prefectPicNum + "张照片效果最佳。";
                    }

                    final NormalDialogTo mDialogTo = new NormalDialogTo(activity);
                    mDialogTo.setMessage(msgdialog);
                    mDialogTo.setTitle("温馨提示");
                    // Copied to a final local so the anonymous button listener can read it.
                    final int finalPrefectPicNum = prefectPicNum;
                    mDialogTo.setNegativeButton("知道了", new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // With no photo slots, this closes the first-level chooser and this
                            // activity and records 10021 under "whichActivity", the same as
                            // finishView does for a background. Otherwise it opens the photo
                            // category screen with from 10012 and leaves this activity open
                            // underneath.
                            if (finalPrefectPicNum == 0) { //当前页没有照片插入
                                if (DiyHighBGChooseOneActivity.instant != null) {
                                    DiyHighBGChooseOneActivity.instant.finish();
                                }
                                FileStorageXML.saveXmlFile(activity, "DiyMV", "whichActivity", 10021);
                                activity.finish();
                                activity.overridePendingTransition(R.anim.push_right_in,
                                        R.anim.push_right_out);
                            } else { //有就前去照片大全
                                Intent intent = new Intent(activity, DiyHighPhotoCategoryActivity.class);
                                intent.putExtra("from", 10012);
                                mDialogTo.dismiss();
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_left_out);
                            }


                        }
                    });
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 获得背景面板的名称
     *
     * @param path 文件路径
     */
    private String getBGpath(String path) {
        String bgpath = "";
        String[] strings = path.split("\\/");
        if (strings.length >= 3) {
            bgpath = strings[strings.length - 3] + "/bg/" + strings[strings.length - 1] + "/";
        }
        return bgpath;
    }

    /**
     * 公共方法返回
     */
    private void finishView(int types) {
        // Stores the download code under "whichActivity" before closing, then dismisses the dialog
        // and finishes both the first-level chooser (through its static instance, when set) and
        // this activity with a slide-right transition.
        FileStorageXML.saveXmlFile(activity, "DiyMV", "whichActivity", types);
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        if (DiyHighBGChooseOneActivity.instant != null) {
            DiyHighBGChooseOneActivity.instant.finish();
        }
        activity.finish();
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    DisplayImageOptions options;
}
