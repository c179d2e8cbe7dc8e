// Stands in for the okhttp-2 form of the com.zhy okhttp helper library: Builder with url/params/tag and get/post over okhttp 2.
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpClientManager;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.IOException;
import java.util.Map;

public class OkHttpRequest {

    public static class Builder {
        private String mUrl;
        private Object mTag;
        private Map<String, String> mParams;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder tag(Object tag) {
            mTag = tag;
            return this;
        }

        public Builder params(Map<String, String> params) {
            mParams = params;
            return this;
        }

        /** GET：参数放在 query 里 */
        public void get(ResultCallback callback) {
            HttpUrl.Builder url = HttpUrl.parse(mUrl).newBuilder();
            if (mParams != null) {
                for (Map.Entry<String, String> e : mParams.entrySet()) {
                    url.addQueryParameter(e.getKey(), e.getValue());
                }
            }
            execute(new Request.Builder().url(url.build()).tag(mTag).build(), callback);
        }

        /** POST：参数放在表单里 */
        public void post(ResultCallback callback) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            if (mParams != null) {
                for (Map.Entry<String, String> e : mParams.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            execute(new Request.Builder().url(mUrl).tag(mTag).post(form.build()).build(), callback);
        }

        private static void execute(final Request request, final ResultCallback callback) {
            final Handler delivery = OkHttpClientManager.getInstance().getDelivery();
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(request);
                }
            });
            OkHttpClientManager.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request req, IOException e) {
                    sendError(e);
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response's code is: " + response.code());
                        }
                        final String body = response.body().string();
                        delivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body);
                                callback.onAfter();
                            }
                        });
                    } catch (IOException e) {
                        sendError(e);
                    }
                }

                private void sendError(final Exception e) {
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(request, e);
                            callback.onAfter();
                        }
                    });
                }
            });
        }
    }
}
