/*
 * Binds one JSON category entry into a grid-pager cell. An entry whose id is 0 gets a fixed local
 * icon and the label 全部分类, and any other entry gets its logoImg loaded through ImageUtil and its
 * title.
 */
package com.velvaro.yunshanwu.miaoli.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.yhy.gvp.adapter.GVPAdapter;
import com.velvaro.yunshanwu.utils.ImageUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainShortAdapter extends GVPAdapter<JSONObject> {
    private final Context context;

    public MainShortAdapter(Context context, int layoutId, ArrayList<JSONObject> data) {
        super(layoutId, data);
        this.context = context;
    }

    @Override
    public void bind(View holder, final int position, JSONObject item) {

        // The image view id comes from the app's R class and the title id from the tuiconversation
        // R class, so the cell layout must define both ids.
        ImageView iv_img = (ImageView) holder.findViewById(com.velvaro.yunshanwu.R.id.iv_head);
        TextView tv_title = (TextView) holder.findViewById(R.id.tv_title);
        try {
            // The id 0 check must come before any other key is read, because the fixed entry needs
            // no logoImg or title key.
            if (item.getInt("id") == 0) {
                iv_img.setImageResource(com.velvaro.yunshanwu.R.drawable.all_sort);
                tv_title.setText("全部分类");
            } else {
                ImageUtil.getInstance().loadImage(context, iv_img, item.getString("logoImg"));
                tv_title.setText(item.getString("title"));
            }
        } catch (JSONException e) {
            // A missing id, logoImg or title key is rethrown unchecked, so a malformed entry stops
            // binding with a crash instead of leaving the cell half filled.
            throw new RuntimeException(e);
        }
    }
}
