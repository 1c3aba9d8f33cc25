// Stand-in for OkGo 3.x (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

import java.io.IOException;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build() throws IOException {
        return new okhttp3.Request.Builder().url(target()).post(body());
    }
}
