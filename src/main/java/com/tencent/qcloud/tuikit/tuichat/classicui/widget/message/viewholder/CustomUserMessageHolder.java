/*
 * Binds a user card inside a chat message row. layoutVariableViews reads nickname, avatar, brief
 * and user id from the bean's parsed CustomUserMessage, loads the avatar with Glide, and fills the
 * two text views. Only tv_to_see gets a click listener. A tap on it opens the activity registered
 * for my.android.action.userHome, with the id under the key uid.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomUserMessageBean;

public class CustomUserMessageHolder extends MessageContentHolder {
    public static final String TAG = "CustomUserMessageHolder";
    private TextView tv_nickname;
    private TextView tv_brief;
    private ImageView iv_head;
    private TextView tv_to_see;

    public CustomUserMessageHolder(View itemView) {
        super(itemView);

        tv_nickname = itemView.findViewById(R.id.tv_nickname);
        tv_brief = itemView.findViewById(R.id.tv_brief);
        iv_head = itemView.findViewById(R.id.iv_head);
        tv_to_see = itemView.findViewById(R.id.tv_to_see);

    }

    @Override
    public int getVariableLayout() {
        return R.layout.custom_message_user;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, int position) {
        String nickName="";
        String headIcon="";
        String brief="";
        int userId=0;
        // Other bean types fall back to empty texts and user id 0.
        if(msg instanceof CustomUserMessageBean){
            nickName = ((CustomUserMessageBean)msg).getText().nickName;
            headIcon = ((CustomUserMessageBean)msg).getText().headIcon;
            brief =  ((CustomUserMessageBean)msg).getText().brief;
            userId =  ((CustomUserMessageBean)msg).getText().userId;
        }else{
            nickName="";
            headIcon="";
            brief="";
            userId=0;
        }

        Glide.with(TUIChatService.getAppContext())
                .load(headIcon)
                .into(iv_head);
        tv_nickname.setText(nickName);
        tv_brief.setText(brief);
        msgContentFrame.setClickable(true);
        // userId is reassigned, and the lambda may capture only effectively final locals, so it
        // needs this copy. Because the listener is replaced on each bind, a recycled holder opens
        // the current user.
        int finalUserId = userId;
        tv_to_see.setOnClickListener((v)->{
            Intent intent = new Intent();
            intent.putExtra("uid", finalUserId);
            intent.setAction("my.android.action.userHome");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // startActivity on the application context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TUIChatService.getAppContext().startActivity(intent);
        });
        // Removes the message area's bubble background and padding so the card stands on its own.
        msgArea.setBackground(null);
        msgArea.setPadding(0,0,0,0);
    }
}
