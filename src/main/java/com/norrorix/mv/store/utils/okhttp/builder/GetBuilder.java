/*
 * Builds a GET request: the url string is parsed, each parameter is appended as an encoded query
 * pair in map order, and tag and headers come from requestBuilder. Example: a url already holding
 * ?x=2 plus param a=1 ends with ?x=2&a=1.
 */
package com.norrorix.mv.store.utils.okhttp.builder;

import com.norrorix.mv.store.utils.okhttp.request.RequestCall;
import com.norrorix.mv.store.utils.okhttp.utils.Exceptions;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * GET 请求，参数拼在 url 的 query 里
 */
public class GetBuilder extends ParamsRequestBuilder<GetBuilder> {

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
        return new RequestCall(requestBuilder().url(urlBuilder.build()).get().build());
    }
}
