// Stand-in for TUIKit TIMCommon (com.tencent.qcloud.tuikit.timcommon): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.timcommon.classicui.widget.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

/**
 * A chat row: the bubble (msgArea) holds msgContentFrame, into which the subclass's own layout
 * (getVariableLayout) is inflated when the holder is made, so the subclass can look up its views.
 */
public abstract class MessageContentHolder extends RecyclerView.ViewHolder {
    public LinearLayout msgArea;
    public FrameLayout msgContentFrame;

    public MessageContentHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        msgArea = new LinearLayout(context);
        msgContentFrame = new FrameLayout(context);
        msgArea.addView(msgContentFrame);
        if (itemView instanceof ViewGroup) ((ViewGroup) itemView).addView(msgArea);
        if (getVariableLayout() != 0) LayoutInflater.from(context).inflate(getVariableLayout(), msgContentFrame, true);
    }

    public abstract int getVariableLayout();

    public abstract void layoutVariableViews(TUIMessageBean msg, int position);
}
