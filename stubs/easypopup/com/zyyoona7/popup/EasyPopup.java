// Stand-in for EasyPopup 1.1.x (com.zyyoona7.popup): a PopupWindow placed against an anchor view, with an optional dimmed background view; only the members this app calls.
package com.zyyoona7.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {

    private final Context context;
    /**
     * Each setter acts on this PopupWindow at once, so this stub has no apply() step, unlike the
     * library's EasyPopup, which needs apply() after it is configured.
     */
    private final PopupWindow popup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private boolean dimEnabled;
    private float dimValue = 0.7f;
    private int dimColor = 0xFF000000;
    private ViewGroup dimView;
    private ViewGroup dimmedView;
    private ColorDrawable dimDrawable;
    private PopupWindow.OnDismissListener onDismissListener;

    public EasyPopup(Context context) {
        this.context = context;
        popup.setOnDismissListener(() -> {
            clearDim();
            if (onDismissListener != null) onDismissListener.onDismiss();
        });
    }

    public static EasyPopup create() {
        return new EasyPopup(null);
    }

    public EasyPopup setContentView(int layoutId) {
        popup.setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        return this;
    }

    public View getContentView() {
        return popup.getContentView();
    }

    public EasyPopup setWidth(int width) {
        popup.setWidth(width);
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        popup.setAnimationStyle(animationStyle);
        return this;
    }

    /** Focusable, and a touch outside dismisses it. */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        popup.setFocusable(enable);
        popup.setOutsideTouchable(enable);
        popup.setBackgroundDrawable(enable ? new ColorDrawable(0) : null);
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        dimEnabled = enable;
        return this;
    }

    /** 0 (clear) .. 1 (opaque). */
    public EasyPopup setDimValue(float value) {
        dimValue = value;
        return this;
    }

    public EasyPopup setDimColor(int color) {
        dimColor = color;
        return this;
    }

    /** The view darkened while the popup shows; without one, the activity's whole window is. */
    public EasyPopup setDimView(ViewGroup view) {
        dimView = view;
        return this;
    }

    public EasyPopup setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    /**
     * Shows the popup against anchor: vertGravity is a VerticalGravity, horizGravity a HorizontalGravity,
     * then shifted by x, y pixels.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity, int x, int y) {
        View content = popup.getContentView();
        if (content == null) return;
        content.measure(spec(popup.getWidth()), spec(popup.getHeight()));
        int w = popup.getWidth() > 0 ? popup.getWidth() : content.getMeasuredWidth();
        int h = popup.getHeight() > 0 ? popup.getHeight() : content.getMeasuredHeight();
        int aw = anchor.getWidth(), ah = anchor.getHeight();
        switch (vertGravity) {
            case VerticalGravity.ABOVE: y -= ah + h; break;
            case VerticalGravity.ALIGN_BOTTOM: y -= h; break;
            case VerticalGravity.CENTER: y -= ah / 2 + h / 2; break;
            case VerticalGravity.ALIGN_TOP: y -= ah; break;
            default: break; // BELOW
        }
        switch (horizGravity) {
            case HorizontalGravity.LEFT: x -= w; break;
            case HorizontalGravity.ALIGN_RIGHT: x -= w - aw; break;
            case HorizontalGravity.CENTER: x += aw / 2 - w / 2; break;
            case HorizontalGravity.RIGHT: x += aw; break;
            default: break; // ALIGN_LEFT
        }
        applyDim(anchor);
        if (popup.isShowing()) popup.update(anchor, x, y, popup.getWidth(), popup.getHeight());
        else popup.showAsDropDown(anchor, x, y);
    }

    private static int spec(int size) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    private void applyDim(View anchor) {
        if (!dimEnabled || dimDrawable != null) return;
        ViewGroup target = dimView;
        if (target == null && anchor.getContext() instanceof Activity) {
            target = (ViewGroup) ((Activity) anchor.getContext()).getWindow().getDecorView().getRootView();
        }
        if (target == null) return;
        dimmedView = target;
        dimDrawable = new ColorDrawable(dimColor);
        dimDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
        dimDrawable.setAlpha((int) (255 * dimValue));
        target.getOverlay().add(dimDrawable);
    }

    private void clearDim() {
        if (dimmedView != null && dimDrawable != null) dimmedView.getOverlay().remove(dimDrawable);
        dimDrawable = null;
        dimmedView = null;
    }

    public void dismiss() {
        popup.dismiss();
    }
}
