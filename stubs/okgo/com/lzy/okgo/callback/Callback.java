// Stand-in for OkGo 3.x (com.lzy.okgo): real HTTP through OkHttp; only the members this app calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** Request callbacks; all but convertResponse (OkHttp's thread) run on the main thread. */
public interface Callback<T> {
    void onStart(Request<T, ?> request);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    /** Turns the raw response into the body handed to onSuccess; runs off the main thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
