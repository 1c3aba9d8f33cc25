/*
 * Binds a goods card inside a chat message row. layoutVariableViews reads name, price, icon and id
 * from the bean's parsed CustomGoodsMessage, colours the title by message direction, and loads the
 * icon with Glide. It then sets a click listener that opens the goods detail action. Beans of any
 * other type render as an empty card with id 0.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuicore.TUIThemeManager;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomGoodsMessageBean;

public class CustomGoodsMessageHolder extends MessageContentHolder {
    public static final String TAG = "CustomGoodsMessageHolder";
    private TextView tv_title;
    private ImageView image_icon;
    private LinearLayout ll_goods;
    private TextView tv_price;

    public CustomGoodsMessageHolder(View itemView) {
        super(itemView);

        tv_title = itemView.findViewById(R.id.tv_title);
        image_icon = itemView.findViewById(R.id.image_icon);
        ll_goods = itemView.findViewById(R.id.ll_goods);
        tv_price = itemView.findViewById(R.id.tv_price);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.custom_message_goods;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        String goodsName="";
        String goodsPrice="";
        String goodsIcon="";
        int goodsId = 0;

        if(msg instanceof CustomGoodsMessageBean){
            goodsName = ((CustomGoodsMessageBean)msg).getText().goodsName;
            goodsPrice = ((CustomGoodsMessageBean)msg).getText().goodsPrice;
            goodsIcon =  ((CustomGoodsMessageBean)msg).getText().goodsIcon;
            goodsId =   ((CustomGoodsMessageBean)msg).getText().goodsId;;
        }else{
            goodsName="";
            goodsPrice="";
            goodsIcon="";
            goodsId=0;
        }
        // Messages from the other party use the theme's chat_other_custom_msg_text_color
        // attribute, and the user's own messages use chat_self_custom_msg_text_color. Each
        // attribute is resolved to a colour resource through TUIThemeManager.
        if (!msg.isSelf()) {
            tv_title.setTextColor(tv_title.getResources().getColor(TUIThemeManager.getAttrResId(tv_title.getContext(),
                    R.attr.chat_other_custom_msg_text_color)));
        } else {
            tv_title.setTextColor(tv_title.getResources().getColor(TUIThemeManager.getAttrResId(tv_title.getContext(),
                    R.attr.chat_self_custom_msg_text_color)));
        }
        Glide.with(TUIChatService.getAppContext())
                .load(goodsIcon)
                .into(image_icon);
        tv_title.setText(goodsName);
        tv_price.setText(goodsPrice);
        msgContentFrame.setClickable(true);
        // goodsId is reassigned after its initializer, so the anonymous listener needs this
        // effectively final copy.
        int finalgoodsId = goodsId;
        ll_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes into the intent extras under the key id, and also into a Bundle
                // passed as the second argument of startActivity.
                Bundle bundle = new Bundle();
                bundle.putInt("id", finalgoodsId);
                Intent intent = new Intent();
                intent.putExtra("id", finalgoodsId);
                intent.setAction("my.android.action.goodsDetail");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // This flag is needed because the activity is started from the application
                // context, which has no task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TUIChatService.getAppContext().startActivity(intent,bundle);
            }
        });
        // Clears the message area's bubble background and padding so only the card layout is
        // drawn.
        msgArea.setBackground(null);
        msgArea.setPadding(0,0,0,0);
    }
}
