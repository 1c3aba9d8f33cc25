// Stand-in for OkGo 3.x (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls.
package com.lzy.okgo.request.base;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A request with a body: a JSON string (upJson; the text params then go to the query string),
 * a multipart form (isMultipart(true) or any file param), or a url-encoded form.
 */
@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest<T, R>> extends Request<T, R> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    protected String json;
    protected boolean multipart;

    protected BodyRequest(String url) {
        super(url);
    }

    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    public R isMultipart(boolean isMultipart) {
        this.multipart = isMultipart;
        return (R) this;
    }

    protected RequestBody body() {
        if (json != null) return RequestBody.create(JSON, json);
        if (multipart || !params.fileParamsMap.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String v : e.getValue()) b.addFormDataPart(e.getKey(), v);
            }
            for (Map.Entry<String, List<File>> e : params.fileParamsMap.entrySet()) {
                for (File f : e.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(f.getName());
                    MediaType mt = MediaType.parse(type != null ? type : "application/octet-stream");
                    b.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(mt, f));
                }
            }
            if (params.urlParamsMap.isEmpty() && params.fileParamsMap.isEmpty()) return new FormBody.Builder().build();
            return b.build();
        }
        FormBody.Builder b = new FormBody.Builder();
        for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
            for (String v : e.getValue()) b.add(e.getKey(), v);
        }
        return b.build();
    }

    /** With a JSON body the text params travel in the query string; otherwise they are in the body. */
    protected okhttp3.HttpUrl target() throws IOException {
        if (json != null) return urlWithParams();
        okhttp3.HttpUrl u = okhttp3.HttpUrl.parse(url);
        if (u == null) throw new IOException("Invalid URL: " + url);
        return u;
    }
}
