/*
 * Fetches a randomly chosen template from the server and hands the parsed result to the caller's
 * RandomGetTemplateFilter. start() builds the request parameters, picks one of three endpoints by
 * mFromType, posts them, and parses the JSON reply into the shared mCategoryInfo. For from-types
 * other than 3, onAfter closes the wait dialog and calls the filter at once. For type 3 it runs
 * downloadCategory on an AsyncTask, which downloads a file named by mCategoryInfo, parses that
 * file into the same object and reports from onPostExecute. mCategoryInfo is filled in stages,
 * first by the HTTP callback and then by the download task, and the filter only sees it after the
 * last stage.
 */
package com.norrorix.mv.store.utils.thread.diy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomGetTemplateThread implements DialogInterface.OnCancelListener {

    //请求标签
    private static final String mTAG = RandomGetTemplateThread.class.getSimpleName() + System.currentTimeMillis();

    private Context mContext;

    private int mFromType;

    private WaitDialog mWaitDialog;

    /**
     * Result object, filled by JsonDataUtil in onResponse and, for type 3, again in
     * downloadCategory, then passed to the filter.
     */
    private TemplateInfo mCategoryInfo = new TemplateInfo();

    /**
     * These defaults are replaced by the constructor arguments, which may be null; onResponse
     * checks mImageList for null before using it.
     */
    private ArrayList<String> mImageList = new ArrayList<String>();
    private ArrayList<String> mTextList = new ArrayList<String>();

    private int mImageCount;

    private int mCombinationType;

    private String mUrl = "";

    private RandomGetTemplateFilter mFilter;


    /**
     * References are stored as given; fromtype selects the endpoint in start(), with 1, 2 and 3
     * handled.
     */
    public RandomGetTemplateThread(Context context, RandomGetTemplateFilter filter,
                                   ArrayList<String> imgList, ArrayList<String> textList,
                                   int fromtype, int imgcount, int combinationtype) {
        mContext = context;
        mFilter = filter;
        mImageList = imgList;
        mTextList = textList;
        mFromType = fromtype;
        mImageCount = imgcount;
        mCombinationType = combinationtype;
    }

    /**
     * 开始线程
     */
    public void start() {
        // Starts from the common map returned by Util.getMap and adds the image count, combination
        // flag, chapter orientation type and template dictionary id.
        Map<String, String> params = Util.getMap(mContext);
        params.put("imgscount", String.valueOf(mImageCount));
        params.put("flag", String.valueOf(mCombinationType));
        params.put("hvflag", String.valueOf(DiyInfo.getmChapterType(mContext)));
        params.put("templatedictid", String.valueOf(JsonDataUtil.getIntance().jsonGetTemplatedictId(mContext)));
        // For an mFromType other than 1, 2 or 3, no case matches and mUrl keeps its empty initial
        // value.
        switch (mFromType) {
            case 1:
                // 1:随机获取场景
                mUrl = "http://api.example:8080/jmtravel/json/queryrandtemplate";
                break;
            case 2:
                //2:随机获取模板
                mUrl = "http://api.example:8080/jmtravel/json/queryrandimagetexttemplate";
                break;
            case 3:
                // 获取word
                mUrl = "http://api.example:8080/jmtravel/json/queryrandtexttemplate";
                break;
        }

        OkHttpUtils.post().url(mUrl).params(params).tag(mTAG).build().execute(new StringCallback() {

            @Override
            public void onBefore(Request request) {
                // The dialog is created non-cancelable here; it is closed later in onError,
                // onAfter or downloadCategory's onPostExecute.
                mWaitDialog = new WaitDialog(mContext);
                mWaitDialog.setMessage(R.string.jm_please_wait_str);
                mWaitDialog.setCancelable(false);
            }

            @Override
            public void onError(Call call, Exception e) {
                Util.closeDialog(mWaitDialog);
                // The cast requires the context to be an Activity; the error toast is skipped once
                // that activity is finishing.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    JSONArray mDataArray = mJsonObject.getJSONArray("data");
                    // Only the random-template endpoint with a non-empty image list merges the
                    // server data with the caller's images and texts; every other case is parsed
                    // as a scene.
                    if (mFromType == 2 && mImageList != null && mImageList.size() > 0) {
                        JsonDataUtil.getIntance().jsonTextEditRandomTemplate(mContext, mDataArray,
                                mImageList, mTextList, mCategoryInfo);
                    } else {
                        JsonDataUtil.getIntance().jsonRandomGetSence(mContext, mDataArray, mCategoryInfo);
                    }
                } catch (JSONException e) {
                    Util.toastMessage(mContext, e.toString());
                }
            }

            @Override
            public void onAfter() {
                // Type 3 needs the category file before the result is complete, so the dialog
                // stays open and the filter call moves to downloadCategory.
                if (mFromType != 3) {
                    Util.closeDialog(mWaitDialog);
                    mFilter.afterGetTemplate(mCategoryInfo);
                } else {
                    downloadCategory();
                }
            }
        });
    }

    /**
     * 下载文字分类模板数据信息
     */
    private void downloadCategory() {

        new AsyncTask<Void, Void, Void>() {
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                // mFilePathSo and mFilename were set by the parse in onResponse; if the URL is
                // empty or malformed, new URL throws and the exception is only logged below.
                String urlDownload = mCategoryInfo.mFilePathSo;
                String dirName = PathControlUtil.getmTextCategory_Dir(mContext);
                File f = new File(dirName);
                if (!f.exists()) {
                    f.mkdirs();
                }
                // The file name is appended directly, so the directory path must already end with
                // a separator.
                String newFileName = dirName + mCategoryInfo.mFilename;
                File file = new File(newFileName);
                // Rejects names that resolve outside the category directory, such as one
                // containing "../"; the task then returns early, but onPostExecute still runs and
                // calls the filter.
                if (!isInsideDir(f, file)) {
                    Log.i("DiyTemplateActivity  downloadCategory", "invalid file name: " + mCategoryInfo.mFilename);
                    return null;
                }
                // Removes any earlier copy before a new one is written.
                if (file.exists()) {
                    file.delete();
                }

                try {
                    URL url = new URL(urlDownload);
                    URLConnection con = url.openConnection();
                    InputStream is = con.getInputStream();
                    // Copies in 1024-byte chunks; len is the number of bytes read in each pass,
                    // and -1 marks the end of the stream.
                    byte[] bs = new byte[1024];
                    // 读取到的数据长度
                    int len;
                    OutputStream os = new FileOutputStream(newFileName);
                    // 开始读取
                    while ((len = is.read(bs)) != -1) {
                        os.write(bs, 0, len);
                    }

                    // 完毕，关闭所有链接
                    os.close();
                    is.close();

                    // Reads back the file just written, trims it, and parses its "datas" array
                    // into mCategoryInfo.
                    String result = FileUtil.getIntance().readFile(file).trim();
                    JSONObject mJsonObject = new JSONObject(result);
                    JSONArray mDataArray = mJsonObject.getJSONArray("datas");
                    JsonDataUtil.getIntance().jsonCategoryNum(mContext, mDataArray, mCategoryInfo, null);
                } catch (Exception e) {
                    Log.i("DiyTemplateActivity  downloadCategory", e.toString());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after doInBackground, on both the success and the
                // early-return paths.
                Util.closeDialog(mWaitDialog);
                mFilter.afterGetTemplate(mCategoryInfo);
            }
        }.execute();
    }

    /**
     * Canonical paths resolve ".." segments before the comparison. The trailing separator stops a
     * sibling such as /a/textx/f from matching base /a/text. An IOException is treated as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Receives the shared mCategoryInfo once every fetch step has finished.
     */
    public interface RandomGetTemplateFilter {
        void afterGetTemplate(TemplateInfo tempInfo);
    }

    /**
     * Only closes the wait dialog; the HTTP request is not cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Util.closeDialog(mWaitDialog);
    }

}
