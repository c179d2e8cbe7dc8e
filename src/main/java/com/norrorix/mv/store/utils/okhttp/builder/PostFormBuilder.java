/*
 * Builds a POST request from the inherited url and params and wraps the OkHttp Request in a
 * RequestCall. With no files added it makes a url-encoded form, and otherwise a multipart form
 * that carries the params as text parts next to the files. addFile only queues entries and nothing
 * is read until build. Each build assembles a fresh body from the current params and files. A null
 * url is passed to Exceptions.illegalArgument before any body is made.
 */
package com.norrorix.mv.store.utils.okhttp.builder;

import com.norrorix.mv.store.utils.okhttp.request.RequestCall;
import com.norrorix.mv.store.utils.okhttp.utils.Exceptions;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST 表单请求；加了文件时用 multipart
 */
public class PostFormBuilder extends ParamsRequestBuilder<PostFormBuilder> {
    /**
     * Each entry is {field name, file name, File}, and build reads them back by index 0, 1 and 2,
     * so the order used in addFile must stay the same.
     */
    private final List<Object[]> mFiles = new ArrayList<Object[]>();

    public PostFormBuilder addFile(String name, String fileName, File file) {
        mFiles.add(new Object[]{name, fileName, file});
        return this;
    }

    @Override
    public RequestCall build() {
        if (url == null) {
            Exceptions.illegalArgument("url can not be null.");
        }
        RequestBody body;
        if (mFiles.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A null value is sent as an empty field rather than handed to the form
                    // builder.
                    form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
            for (Object[] f : mFiles) {
                // The MIME type is guessed from the file name's extension. For a name the JDK
                // doesn't recognise the guess is null, and the part falls back to
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName((String) f[1]);
                multipart.addFormDataPart((String) f[0], (String) f[1], RequestBody.create(
                        MediaType.parse(type == null ? "application/octet-stream" : type), (File) f[2]));
            }
            body = multipart.build();
        }
        return new RequestCall(requestBuilder().url(url).post(body).build());
    }
}
