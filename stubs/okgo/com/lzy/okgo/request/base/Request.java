// Stand-in for OkGo 3.x (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

/**
 * One request being configured; execute() sends it on OkHttp's threads and reports on the main looper:
 * onStart, then onSuccess (any status but 404 and >= 500) or onError (404, >= 500, IO error), then onFinish.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request<T, R>> {
    private static Handler mainHandler;

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    /**
     * Unlike OkGo, whose Request constructor also applies the global common headers and params
     * (plus default Accept-Language and User-Agent) and takes its retry count and cache mode, this
     * stub keeps only the url, so only headers and params set on this request are sent.
     */
    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(HttpParams params) {
        if (params != null) {
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String v : e.getValue()) this.params.put(e.getKey(), v, false);
            }
            for (Map.Entry<String, List<File>> e : params.fileParamsMap.entrySet()) {
                this.params.putFileParams(e.getKey(), e.getValue());
            }
        }
        return (R) this;
    }

    public R params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) this.params.put(e.getKey(), e.getValue());
        }
        return (R) this;
    }

    public R headers(String key, String value) {
        if (key != null && value != null) headers.put(key, value);
        return (R) this;
    }

    /** The url with the text params appended as the query string. */
    protected HttpUrl urlWithParams() throws IOException {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) throw new IOException("Invalid URL: " + url);
        HttpUrl.Builder b = parsed.newBuilder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) b.addQueryParameter(e.getKey(), v);
        }
        return b.build();
    }

    /** Builds the OkHttp request (url, method, body); headers and tag are added by execute. */
    protected abstract okhttp3.Request.Builder build() throws IOException;

    public void execute(final Callback<T> callback) {
        final Request<T, R> self = this;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(self);
            }
        });
        okhttp3.Request.Builder builder;
        try {
            builder = build();
        } catch (final IOException e) {
            deliver(callback, new Response<T>(null, -1, e.getMessage(), e), false);
            return;
        }
        for (Map.Entry<String, String> h : headers.entrySet()) builder.addHeader(h.getKey(), h.getValue());
        builder.tag(tag);
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                deliver(callback, new Response<T>(null, -1, e.getMessage(), e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                int code = raw.code();
                try {
                    if (code == 404 || code >= 500) {
                        raw.close();
                        deliver(callback, new Response<T>(null, code, raw.message(), new IOException("HTTP " + code)), false);
                    } else {
                        T body = callback.convertResponse(raw);
                        raw.close();
                        if (call.isCanceled()) return;
                        deliver(callback, new Response<T>(body, code, raw.message(), null), true);
                    }
                } catch (Throwable t) {
                    raw.close();
                    if (call.isCanceled()) return;
                    deliver(callback, new Response<T>(null, code, raw.message(), t), false);
                }
            }
        });
    }

    private static void deliver(final Callback<?> callback, final Response response, final boolean success) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (success) callback.onSuccess(response);
                    else callback.onError(response);
                } finally {
                    callback.onFinish();
                }
            }
        });
    }

    private static synchronized void post(Runnable r) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }
}
