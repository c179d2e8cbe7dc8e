/*
 * Defines the hooks that RequestCall drives for one request. parseNetworkResponse turns the
 * response into T off the main thread, and then either its result reaches onResponse or any
 * failure reaches onError, and onAfter follows in both cases.
 */
package com.norrorix.mv.store.utils.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调，除 parseNetworkResponse 外都在主线程执行：
 * onBefore -> (inProgress) -> onResponse 或 onError -> onAfter
 */
public abstract class Callback<T> {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /** 进度 0..1 */
    public void inProgress(float progress) {
    }

    /** 在后台线程把响应转换成结果 */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
