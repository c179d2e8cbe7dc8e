/*
 * Reads the whole body into a String on the background thread, which finishes before RequestCall
 * closes the response.
 */
package com.norrorix.mv.store.utils.okhttp.callback;

import okhttp3.Response;

/**
 * 以字符串返回响应内容
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
