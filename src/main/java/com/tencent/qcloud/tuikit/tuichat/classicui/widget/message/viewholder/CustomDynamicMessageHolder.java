/*
 * Binds a card inside a chat message row. layoutVariableViews pulls the nickname, avatar, cover,
 * title, video address and id from the bean's parsed CustomDynamicMessage, and loads the images
 * with Glide through the application context. Whether the video address is empty decides three
 * things: the picture shown in iv_icon, the visibility of iv_video, and which page a tap on the
 * card opens. Each bind replaces the click listener, so a recycled holder opens the item it
 * currently shows.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomDynamicMessageBean;

public class CustomDynamicMessageHolder extends MessageContentHolder {
    public static final String TAG = "CustomDynamicMessageHolder";
    private TextView tv_nickname;
    private TextView tv_title;
    private ImageView iv_head;
    private ImageView iv_icon;
    private LinearLayout ll_dynamic;
    private ImageView iv_video;

    /**
     * Caches the card's child views so each bind only has to set their content.
     */
    public CustomDynamicMessageHolder(View itemView) {
        super(itemView);

        tv_nickname = itemView.findViewById(R.id.tv_nickname);
        tv_title = itemView.findViewById(R.id.tv_title);
        iv_head = itemView.findViewById(R.id.iv_head);
        iv_icon = itemView.findViewById(R.id.iv_icon);
        ll_dynamic = itemView.findViewById(R.id.ll_dynamic);
        iv_video = itemView.findViewById(R.id.iv_video);

    }

    @Override
    public int getVariableLayout() {
        return R.layout.custom_message_dynamic;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        String nickname="";
        String headIcon="";
        String dynamicIcon="";
        String dynamicTitle="";
        String dynamicVideo = "";
        int dynamicId;
        // Any other bean type falls through to empty strings and id 0. This shows an empty card
        // and hides iv_video.
        if(msg instanceof CustomDynamicMessageBean){
            nickname = ((CustomDynamicMessageBean)msg).getText().nickName;
             headIcon = ((CustomDynamicMessageBean)msg).getText().headIcon;
             dynamicIcon =  ((CustomDynamicMessageBean)msg).getText().dynamicIcon;
            dynamicTitle =  ((CustomDynamicMessageBean)msg).getText().dynamicTitle;
            dynamicVideo =  ((CustomDynamicMessageBean)msg).getText().dynamicVideo;
            dynamicId =  ((CustomDynamicMessageBean)msg).getText().dynamicId;
        }else{
            nickname="";
            headIcon="";
            dynamicIcon="";
            dynamicTitle="";
            dynamicVideo = "";
            dynamicId=0;
        }
        Glide.with(TUIChatService.getAppContext())
                .load(headIcon)
                .into(iv_head);
        tv_nickname.setText(nickname);
        //不是视频
        if(dynamicVideo.equals("")){
            Glide.with(TUIChatService.getAppContext())
                    .load(dynamicIcon)
                    .into(iv_icon);
            iv_video.setVisibility(View.GONE);
        }else{
            Glide.with(TUIChatService.getAppContext())
                    .load(dynamicVideo)
                    .into(iv_icon);
            iv_video.setVisibility(View.VISIBLE);
        }
        tv_title.setText(dynamicTitle);
        msgContentFrame.setClickable(true);
        // dynamicVideo is reassigned after its initializer, so it is not effectively final. The
        // lambda therefore captures these copies instead.
        String finalDynamicVideo = dynamicVideo;
        int finalDynamicId = dynamicId;
        ll_dynamic.setOnClickListener((v)->{
            // Image posts open the activity registered for my.android.action.dynamicImage, passing
            // only the id. FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called on the
            // application context rather than on an Activity.
            if(finalDynamicVideo.equals("")){
                Intent intent = new Intent();
                intent.putExtra("id", finalDynamicId);
                intent.setAction("my.android.action.dynamicImage");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TUIChatService.getAppContext().startActivity(intent);
            }else{
                Intent intent = new Intent();
                intent.putExtra("id", finalDynamicId);
                // The video page receives fixed values for the other extras, for example type -1
                // and an empty keyword, alongside the dynamic id.
                intent.putExtra("type",-1);
                intent.putExtra("topicId",0);
                intent.putExtra("userId",0);
                intent.putExtra("dynamicFromType",0);
                intent.putExtra("dynamicFromId",0);
                intent.putExtra("keyword","");
                intent.setAction("my.android.action.dynamicVideo");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TUIChatService.getAppContext().startActivity(intent);
            }
        });
        // Drops the message area's bubble background and padding so the card layout fills it.
        msgArea.setBackground(null);
        msgArea.setPadding(0,0,0,0);

    }
}
