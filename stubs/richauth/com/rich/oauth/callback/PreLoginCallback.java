// Stand-in for the RichAuth carrier one-click login SDK (com.rich.oauth): no SIM or carrier gateway here, so sign-in fails; only the members this app calls.
package com.rich.oauth.callback;

public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String error);
}
