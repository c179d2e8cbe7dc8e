/*
 * Abstract fluent builder for an HTTP request: subclasses store a URL, a tag, parameters and
 * headers in the protected fields. Each setter returns the builder for chaining, and build() turns
 * the gathered state into a RequestCall.
 */
package com.norrorix.mv.store.utils.okhttp.builder;

import com.norrorix.mv.store.utils.okhttp.request.RequestCall;

import java.util.Map;

/**
 * 抽象类
 *
 */

public abstract class OkHttpRequestBuilder {
    protected String url;
    /**
     * Callers later pass the same value to cancelTag to abort the request.
     */
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    public abstract OkHttpRequestBuilder url(String url);

    public abstract OkHttpRequestBuilder tag(Object tag);

    public abstract OkHttpRequestBuilder params(Map<String, String> params);

    public abstract OkHttpRequestBuilder addParams(String key, String val);

    public abstract OkHttpRequestBuilder headers(Map<String, String> headers);

    public abstract OkHttpRequestBuilder addHeader(String key, String val);

    public abstract RequestCall build();
}
