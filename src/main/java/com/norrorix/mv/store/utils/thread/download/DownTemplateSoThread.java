/*
 * Downloads a named template file into the text-category directory and signals when it is saved.
 * The constructor fixes the target directory and builds the URL by appending the template name to
 * a fixed base. start() sends an asynchronous GET whose FileCallBack writes the body under that
 * same name. afterDownloadTemplate then runs on success; on failure a toast shows the exception.
 * Used as a dialog cancel listener, the object cancels the request by its tag.
 */
package com.norrorix.mv.store.utils.thread.download;

import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

public class DownTemplateSoThread implements DialogInterface.OnCancelListener {
    /**
     * Static, so the tag is fixed once when the class loads and shared by every instance;
     * cancelling one cancels all in-flight downloads from this class.
     */
    private static final String mTAG = DownTemplateSoThread.class.getSimpleName()+System.currentTimeMillis();
    private Context mContext;
    private AfterDownloadTemplateFilter mFilter;
    private String mTextCategory_Dir;
    private String mTemplateName = "";
    private final int mMaxConnectTime = 60*1000;
    private String mUrl;

    /**
     * Implemented by the caller, and called only after the file has been written.
     */
    public interface AfterDownloadTemplateFilter{
        void afterDownloadTemplate();
    }

    public DownTemplateSoThread(Context context,AfterDownloadTemplateFilter afterDownloadTemplateFilter,String templateName) {
        this.mContext = context;
        this.mFilter = afterDownloadTemplateFilter;
        this.mTemplateName = templateName;
        mTextCategory_Dir = PathControlUtil.getmTextCategory_Dir(mContext);
        // The template name is both the last URL path segment and the saved file name.
        mUrl = "http://img.example/comicv2/moban/newmodel/"+mTemplateName;
    }

    public void start(){
        OkHttpUtils.get().url(mUrl).tag(mTAG).build()
                .connTimeOut(mMaxConnectTime)
                .readTimeOut(mMaxConnectTime)
                .writeTimeOut(mMaxConnectTime)
                .execute(new FileCallBack(mTextCategory_Dir,mTemplateName) {
                    @Override
                    public void onError(Call call, Exception e) {
                        Util.toastMessage(mContext, e.toString());
                    }

                    @Override
                    public void onResponse(File file) {
                        mFilter.afterDownloadTemplate();
                    }

                    @Override
                    public void inProgress(float progress) {
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels by the shared class-wide tag rather than by this instance alone.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }
}
