/*
 * Shows a full-width dialog at the bottom of the screen offering camera or gallery. initLayoutId,
 * initWindow and initView override the base dialog's hooks, and initView registers the three
 * option ids. onViewClick dismisses on cancel only. Camera and gallery taps go to the OnClick with
 * the dialog still open.
 */
package com.velvaro.yunshanwu.utils.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvaro.yunshanwu.R;
import com.velvaro.yunshanwu.pro.ProDialog;

/**
 * 选择图片来源：拍照 / 从相册选择。两项都交给 OnClick（view.id 为 text_camera 或 text_photo），
 * 由调用方关闭弹窗并打开相机或相册；取消只关闭。
 * Java, so that OnClick.click takes a platform-typed View: callers override it with View and View?.
 */
public class PhotoDialog extends ProDialog {
    private OnClick onClick;

    /**
     * Without an OnClick, camera and gallery taps do nothing until setOnClickListener(OnClick) is
     * called.
     */
    public PhotoDialog(Context context) {
        super(context);
    }

    public PhotoDialog(Context context, OnClick click) {
        super(context);
        onClick = click;
    }

    /**
     * This overload stores the callback. The int-id overload used in initView is inherited and
     * registers a view for onViewClick.
     */
    public void setOnClickListener(OnClick click) {
        onClick = click;
    }

    @Override
    public int initLayoutId() {
        return R.layout.dialog_photo;
    }

    @Override
    public void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // MATCH_PARENT width with BOTTOM gravity stretches the dialog along the bottom edge, and
        // its height follows the layout.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void initView() {
        setOnClickListener(R.id.text_camera);
        setOnClickListener(R.id.text_photo);
        setOnClickListener(R.id.text_cancel);
    }

    @Override
    public void initData() {
    }

    /**
     * 相册一项的文字：1 为可多选的图片宫格（一次可选多张），其余为单张。Call after show().
     */
    public void setTextPhoto(int type) {
        TextView textPhoto = findViewById(R.id.text_photo);
        textPhoto.setText(type == 1 ? "从相册选择（可多选）" : "从相册选择");
    }

    @Override
    public void onViewClick(View v) {
        // Ids other than the three registered ones fall through with no effect.
        int id = v.getId();
        if (id == R.id.text_cancel) {
            dismiss();
        } else if (id == R.id.text_camera || id == R.id.text_photo) {
            if (onClick != null) {
                onClick.click(v);
            }
        }
    }

    public interface OnClick {
        void click(View view);
    }
}
