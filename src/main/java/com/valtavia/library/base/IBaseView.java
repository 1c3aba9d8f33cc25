package com.valtavia.library.base;

import android.content.Context;
import android.view.View;

/**
 * What a screen offers to the code that drives it: its context, loading, toast and the
 * empty/error states of its content.
 */
public interface IBaseView {

    Context getContexts();

    void showLoadings(String msg);

    void hideLoadings();

    void showToastUser(CharSequence s);

    void showNullLayout();

    void hideNullLayout();

    void showErrorLayout(View.OnClickListener listener);

    void hideErrorLayout();

    void onLoginOut();
}
