package com.valtavia.library.base;

import com.lzy.okgo.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's OkGo callback: hands the body to onSuccess as a string. The app's callers parse that
 * string with JSONObject without guarding it, so a body that is not a JSON object (an HTML error
 * page, an empty body) is turned into an error here and goes to onError instead of onSuccess.
 */
public abstract class BaseCallback extends StringCallback {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        String body = super.convertResponse(response);
        if (body == null) {
            throw new JSONException("empty body");
        }
        new JSONObject(body);
        return body;
    }
}
