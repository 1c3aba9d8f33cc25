// Stand-in for Android-PickerView 4.1.9 (com.bigkoo.pickerview): shows the picker layout in a Dialog (isDialog) or over the activity's
// content at the bottom; only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class BasePickerView {

    protected final PickerOptions options;
    protected final Context context;
    private final ViewGroup contentContainer;
    private final View layout;
    private FrameLayout rootView;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        this.context = options.context;
        contentContainer = new FrameLayout(context);
        contentContainer.setClickable(true);
        if (options.layoutRes != 0) {
            layout = LayoutInflater.from(context).inflate(options.layoutRes, contentContainer, false);
        } else {
            layout = new LinearLayout(context);
        }
        contentContainer.addView(layout);
        if (options.isDialog) {
            FrameLayout dialogRoot = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            params.leftMargin = params.rightMargin = 30;
            dialogRoot.addView(contentContainer, params);
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogRoot);
            dialog.setCanceledOnTouchOutside(options.cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            rootView = new FrameLayout(context);
            rootView.setBackgroundColor(0x60000000);
            rootView.setOnClickListener(v -> {
                if (options.cancelable) dismiss();
            });
            rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    /** Hands the inflated layout to the caller's CustomListener; called once the wheels are set up. */
    protected void onLayoutReady() {
        if (options.customListener != null) options.customListener.customLayout(layout);
    }

    /**
     * The wheels of the layout: the WheelViews with the given id names (e.g. year, month...); without such ids, the
     * layout's WheelViews in order; without any, new wheels in a row at the end of the layout.
     */
    protected WheelView[] findWheels(String... names) {
        // The library instead requires a custom layout to hold its own wheel ids inside a
        // timepicker or optionspicker container; this stub accepts any layout, matching wheels by
        // id name, then by order, and otherwise adding new ones.
        WheelView[] wheels = new WheelView[names.length];
        boolean any = false;
        for (int i = 0; i < names.length; i++) {
            int id = context.getResources().getIdentifier(names[i], "id", context.getPackageName());
            View v = id == 0 ? null : layout.findViewById(id);
            if (v instanceof WheelView) {
                wheels[i] = (WheelView) v;
                any = true;
            }
        }
        if (!any) {
            List<WheelView> found = new ArrayList<>();
            collect(layout, found);
            for (int i = 0; i < names.length && i < found.size(); i++) wheels[i] = found.get(i);
        }
        LinearLayout row = null;
        for (int i = 0; i < names.length; i++) {
            if (wheels[i] != null) continue;
            if (row == null) {
                row = new LinearLayout(context);
                if (layout instanceof ViewGroup) ((ViewGroup) layout).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                else contentContainer.addView(row);
            }
            wheels[i] = new WheelView(context);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        for (int i = 0; i < wheels.length; i++) style(wheels[i], i);
        return wheels;
    }

    private static void collect(View view, List<WheelView> out) {
        if (view instanceof WheelView) out.add((WheelView) view);
        else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private void style(WheelView wheel, int index) {
        wheel.setCyclic(false);
        wheel.setTextSize(options.textSizeContent);
        wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
        wheel.setTextColorCenter(options.textColorCenter);
        wheel.setTextColorOut(options.textColorOut);
        wheel.setDividerColor(options.dividerColor);
        wheel.setAlphaGradient(options.alphaGradient);
        wheel.setItemsVisibleCount(options.itemsVisibleCount);
        wheel.isCenterLabel(options.isCenterLabel);
        if (index < options.xOffset.length) wheel.setTextXOffset(options.xOffset[index]);
    }

    /**
     * Without a dialog, the picker is added to the activity's content view and appears at once;
     * the library attaches it to the window's decor view (or a given decor view) and slides it in
     * and out with animations.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        } else if (rootView.getParent() == null && activity() != null) {
            ViewGroup decor = activity().findViewById(android.R.id.content);
            decor.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private Activity activity() {
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
        else if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    /** The Dialog in dialog mode, else null. */
    public Dialog getDialog() {
        return dialog;
    }

    /** The frame holding the picker layout (its parent is a FrameLayout). */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }
}
