/*
 * Shared fluent setters for the GET and form POST builders: each stores into fields inherited from
 * OkHttpRequestBuilder and returns the builder typed as its subclass, so chains such as
 * get().url(u).addParams(k, v).build() need no casts.
 */
package com.norrorix.mv.store.utils.okhttp.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * GetBuilder和PostFormBuilder共用的部分：url、tag、参数和请求头，返回各自的类型以便链式调用
 */
abstract class ParamsRequestBuilder<T extends ParamsRequestBuilder<T>> extends OkHttpRequestBuilder {

    @SuppressWarnings("unchecked")
    private T self() {
        // The unchecked cast holds because each subclass passes itself as T.
        return (T) this;
    }

    @Override
    public T url(String url) {
        this.url = url;
        return self();
    }

    @Override
    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    @Override
    public T params(Map<String, String> params) {
        // Replaces the whole map, dropping earlier addParams entries; later addParams calls write
        // into the caller's map.
        this.params = params;
        return self();
    }

    @Override
    public T addParams(String key, String val) {
        if (params == null) {
            // LinkedHashMap keeps insertion order, so parameters go out in the order added; a
            // repeated key overwrites the earlier value.
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return self();
    }

    @Override
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return self();
    }

    @Override
    public T addHeader(String key, String val) {
        if (headers == null) {
            headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, val);
        return self();
    }

    /** url 之外的公共部分：tag 和 headers */
    Request.Builder requestBuilder() {
        Request.Builder request = new Request.Builder().tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any earlier value under the same name.
                request.header(entry.getKey(), entry.getValue());
            }
        }
        return request;
    }
}
