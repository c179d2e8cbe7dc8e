/*
 * Holds the one shared OkHttpClient and a Handler on the main looper; get() and post() return
 * fresh builders, and getDelivery exposes that Handler. The instance is created lazily under the
 * class lock.
 */
package com.norrorix.mv.store.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.norrorix.mv.store.utils.okhttp.builder.GetBuilder;
import com.norrorix.mv.store.utils.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 网络请求入口：get()/post() 生成请求，回调都在主线程执行
 */
public class OkHttpUtils {
    private static OkHttpUtils mInstance;
    private OkHttpClient mOkHttpClient;
    private final Handler mDelivery;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient();
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpUtils getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpUtils();
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    /**
     * Replaces the client instead of changing it, so anyone holding an earlier client from
     * getOkHttpClient keeps the old timeout.
     */
    public void setConnectTimeout(int timeout, TimeUnit units) {
        // newBuilder 共用同一个 dispatcher，cancelTag 仍能找到所有请求
        mOkHttpClient = mOkHttpClient.newBuilder().connectTimeout(timeout, units).build();
    }

    /**
     * 取消该 tag 下排队中和执行中的请求
     */
    public void cancelTag(Object tag) {
        // Queued and running calls are copied into one list before cancelling, so the dispatcher's
        // own collections are not iterated while they change. A null tag cancels nothing; tags
        // match by equals.
        List<Call> calls = new ArrayList<Call>(mOkHttpClient.dispatcher().queuedCalls());
        calls.addAll(mOkHttpClient.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
