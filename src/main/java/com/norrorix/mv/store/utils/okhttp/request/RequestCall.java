/*
 * Holds one built Request plus optional per-call timeouts, and runs it asynchronously through the
 * shared OkHttpClient from OkHttpUtils. Every Callback hook is delivered through that class's
 * Handler. execute builds a derived client when any timeout is set, wraps multipart bodies so
 * upload progress is reported, fires onBefore and then enqueues the call. The response is parsed
 * on OkHttp's thread, and the result or error is posted back followed by onAfter. Timeouts must be
 * set before execute, which reads them once.
 */
package com.norrorix.mv.store.utils.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 一次请求：可设超时，execute 异步执行并在主线程回调
 */
public class RequestCall {
    private final Request mRequest;
    /**
     * Timeouts are in milliseconds. The default 0, and any negative value, keeps the shared
     * client's setting.
     */
    private long mConnTimeOut;
    private long mReadTimeOut;
    private long mWriteTimeOut;

    public RequestCall(Request request) {
        mRequest = request;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        mConnTimeOut = connTimeOut;
        return this;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        mReadTimeOut = readTimeOut;
        return this;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        mWriteTimeOut = writeTimeOut;
        return this;
    }

    public void execute(final Callback callback) {
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        // A derived client is built only when some timeout is set, so the common case reuses the
        // shared client as it is. For example, readTimeOut(30000) alone changes only the read
        // timeout.
        if (mConnTimeOut > 0 || mReadTimeOut > 0 || mWriteTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (mConnTimeOut > 0) {
                builder.connectTimeout(mConnTimeOut, TimeUnit.MILLISECONDS);
            }
            if (mReadTimeOut > 0) {
                builder.readTimeout(mReadTimeOut, TimeUnit.MILLISECONDS);
            }
            if (mWriteTimeOut > 0) {
                builder.writeTimeout(mWriteTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        Request request = mRequest;
        // Only multipart bodies, which PostFormBuilder makes when files are attached, get the
        // progress wrapper. onBefore still receives the unwrapped mRequest.
        if (request.body() instanceof MultipartBody) {
            request = request.newBuilder().post(new ProgressBody(request.body(), callback, delivery)).build();
        }
        // On the main thread onBefore runs at once. Otherwise it is posted before the call is
        // enqueued, so on the Handler's queue it comes ahead of the result or error posted later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onBefore(mRequest);
        } else {
            delivery.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(mRequest);
                }
            });
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // 服务器的错误回复报 RuntimeException，IOException 只表示连接出错
                    if (!response.isSuccessful()) {
                        throw new RuntimeException("request failed, response's code is: " + response.code());
                    }
                    // Parsing happens here on OkHttp's thread. It must consume everything it needs
                    // from the body, because the finally block closes the response before
                    // onResponse runs.
                    final Object result = callback.parseNetworkResponse(response);
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                            callback.onAfter();
                        }
                    });
                } catch (Exception e) {
                    // Non-2xx replies thrown above and exceptions from parseNetworkResponse both
                    // end in onError, so each request yields one posted completion either way.
                    sendError(call, e);
                } finally {
                    response.close();
                }
            }

            // Posts onError and onAfter in one runnable, keeping the same pairing as the success
            // path.
            private void sendError(final Call call, final Exception e) {
                delivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e);
                        callback.onAfter();
                    }
                });
            }
        });
    }

    /** 上传时按已写出的字节数回调 inProgress */
    private static class ProgressBody extends RequestBody {
        /**
         * The wrapped body supplies the type, length and bytes, and this class only counts what
         * gets written.
         */
        private final RequestBody mBody;
        private final Callback mCallback;
        private final Handler mDelivery;

        ProgressBody(RequestBody body, Callback callback, Handler delivery) {
            mBody = body;
            mCallback = callback;
            mDelivery = delivery;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Progress is bytes written divided by contentLength. With total 4000 and a 1000-byte
            // write, the posted value is 0.25.
            final long total = contentLength();
            // The ForwardingSink sees every chunk that leaves the Okio buffer, and that is where
            // mWritten is counted.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mWritten;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    mWritten += byteCount;
                    final float progress = mWritten * 1.0f / total;
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.inProgress(progress);
                        }
                    });
                }
            });
            mBody.writeTo(counting);
            // The Okio buffer around the counting sink holds the tail of the body until it is
            // flushed. Without this flush, the last bytes would neither reach sink nor be counted.
            counting.flush();
        }
    }
}
