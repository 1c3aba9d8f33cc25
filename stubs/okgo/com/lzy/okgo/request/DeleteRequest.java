// Stand-in for OkGo 3.x (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.BodyRequest;

import java.io.IOException;

/** DELETE with a body: a JSON string (upJson) or the params as a form. */
public class DeleteRequest<T> extends BodyRequest<T, DeleteRequest<T>> {
    public DeleteRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder build() throws IOException {
        return new okhttp3.Request.Builder().url(target()).delete(body());
    }
}
