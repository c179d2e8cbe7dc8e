/*
 * Saves a response body to destDir/destFileName while posting download progress, and returns the
 * written File as the callback's result. It runs on RequestCall's background thread, so the copy
 * loop blocks only that thread. Progress reaches inProgress through the same Handler that later
 * delivers onResponse.
 */
package com.norrorix.mv.store.utils.okhttp.callback;

import android.os.Handler;

import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 把响应保存到 destDir/destFileName，下载中回调 inProgress
 */
public abstract class FileCallBack extends Callback<File> {
    private final String mDestDir;
    private final String mDestFileName;

    public FileCallBack(String destDir, String destFileName) {
        mDestDir = destDir;
        mDestFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception {
        File dir = new File(mDestDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, mDestFileName);
        // contentLength is -1 when the server gives no length, and the total > 0 test below then
        // skips every progress update.
        final long total = response.body().contentLength();
        Handler delivery = OkHttpUtils.getInstance().getDelivery();
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    // Progress is posted once per read chunk. With total 16384 and two 8192-byte
                    // reads, inProgress gets 0.5 and then 1.0. The value is captured as final
                    // because the runnable runs later on the Handler's thread.
                    final float progress = sum * 1.0f / total;
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress);
                        }
                    });
                }
            }
            fos.flush();
        } finally {
            fos.close();
            is.close();
        }
        return file;
    }
}
