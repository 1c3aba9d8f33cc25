// Stand-in for RichEditor (com.yyp.editor): the editor's tool bar; here its one "materials" entry, 插入图片; only the members this app calls.
package com.yyp.editor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yyp.editor.RichEditor;
import com.yyp.editor.config.MaterialsMenuType;

/**
 * Shows one 插入图片 entry; a tap first focuses the attached editor, if one is set, then hands the
 * listener a new MenuItem whose id is MATERIALS_IMAGE.
 */
public class EditorOpMenuView extends LinearLayout {

    /** A tapped menu entry; getId() is a MaterialsMenuType constant. */
    public static class MenuItem {
        private final int id;

        public MenuItem(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public interface OnMaterialsItemClickListener {
        void onMaterialsItemClick(MenuItem item);
    }

    private RichEditor richEditor;
    private OnMaterialsItemClickListener materialsListener;

    public EditorOpMenuView(Context context) {
        this(context, null);
    }

    public EditorOpMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView image = new TextView(context);
        image.setText("插入图片");
        image.setTextColor(Color.parseColor("#333333"));
        image.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        image.setPadding(pad, pad, pad, pad);
        image.setOnClickListener(v -> {
            if (richEditor != null) richEditor.focusEditor();
            if (materialsListener != null) materialsListener.onMaterialsItemClick(new MenuItem(MaterialsMenuType.MATERIALS_IMAGE));
        });
        addView(image);
    }

    public void setRichEditor(RichEditor richEditor) {
        this.richEditor = richEditor;
    }

    public void setOnMaterialsItemClickListener(OnMaterialsItemClickListener listener) {
        materialsListener = listener;
    }
}
