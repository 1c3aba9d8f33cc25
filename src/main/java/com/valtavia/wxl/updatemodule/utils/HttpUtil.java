// Stand-in for the update module's HttpUtil: a JSON POST through OkHttp whose reply text reaches a Handler; only what UpdateAppUtil calls.
package com.valtavia.wxl.updatemodule.utils;

import android.os.Handler;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    private static final HttpUtil INSTANCE = new HttpUtil();
    private final OkHttpClient client = new OkHttpClient();

    public static HttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * POSTs json to url (with an Authorization header when token is not empty). The handler gets a
     * message with the given what: obj is the reply body, or "" when the request failed.
     */
    public void postJson(String url, String json, int what, String token, Handler handler) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
        if (token != null && !token.isEmpty()) builder.header("Authorization", token);
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handler.obtainMessage(what, "").sendToTarget();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                handler.obtainMessage(what, response.body() == null ? "" : response.body().string()).sendToTarget();
            }
        });
    }
}
