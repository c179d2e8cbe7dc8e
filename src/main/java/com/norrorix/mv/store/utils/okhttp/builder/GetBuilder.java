package com.norrorix.mv.store.utils.okhttp.builder;

import com.norrorix.mv.store.utils.okhttp.request.RequestCall;
import com.norrorix.mv.store.utils.okhttp.utils.Exceptions;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET 请求，参数拼在 url 的 query 里
 */
public class GetBuilder extends OkHttpRequestBuilder {

    @Override
    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (params == null) {
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public GetBuilder addHeader(String key, String val) {
        if (headers == null) {
            headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            Exceptions.illegalArgument("url is not valid: " + url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return new RequestCall(requestBuilder(this).url(urlBuilder.build()).get().build());
    }

    /** url 之外的公共部分：tag 和 headers */
    static Request.Builder requestBuilder(OkHttpRequestBuilder builder) {
        Request.Builder request = new Request.Builder().tag(builder.tag);
        if (builder.headers != null) {
            for (Map.Entry<String, String> entry : builder.headers.entrySet()) {
                request.header(entry.getKey(), entry.getValue());
            }
        }
        return request;
    }
}
