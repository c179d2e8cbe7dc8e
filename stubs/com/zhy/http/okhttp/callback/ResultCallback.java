// Stands in for the okhttp-2 form of the com.zhy okhttp helper library: the request callback (main thread).
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class ResultCallback<T> {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public abstract void onError(Request request, Exception e);

    /** 回调的结果是响应的文本 */
    public abstract void onResponse(T response);
}
