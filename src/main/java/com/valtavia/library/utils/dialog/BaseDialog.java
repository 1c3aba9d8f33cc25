package com.valtavia.library.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valtavia.library.R;
import com.valtavia.library.utils.toast.ToastManager;

/**
 * Base of the app's dialogs. onCreate sets the layout from initLayoutId, then calls initWindow,
 * initView and initData in that order. setOnClickListener(id) routes clicks on that view to
 * onViewClick. The default style has no title and a transparent window background.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    public BaseDialog(Context context) {
        this(context, R.style.base_dialog_style);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(initLayoutId());
        initWindow();
        initView();
        initData();
    }

    protected abstract int initLayoutId();

    protected abstract void initWindow();

    protected abstract void initView();

    /** Nothing by default. */
    protected void initData() {
    }

    /** Receives the clicks of the views registered with setOnClickListener(int); ignores them by default. */
    protected void onViewClick(View v) {
    }

    public void setOnClickListener(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public void showToast(String msg) {
        ToastManager.showShortText(getContext(), msg);
    }
}
