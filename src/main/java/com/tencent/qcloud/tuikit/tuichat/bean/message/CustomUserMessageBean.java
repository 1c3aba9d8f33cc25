/*
 * Turns a received custom IM message into a user card bean. onProcessMessage parses the custom
 * element's JSON into a CustomUserMessage, which CustomUserMessageHolder reads through getText. It
 * also records an extra text: the getSession summary on success, or the no_support_msg resource
 * when the payload is empty or fails to parse. onGetDisplayString returns the summary in either
 * case.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.CustomLinkReplyQuoteBean;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

public class CustomUserMessageBean extends TUIMessageBean {

    private CustomUserMessage customHelloMessage;

    @Override
    public String onGetDisplayString() {
        return getSession();
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        String cloudCustomData = new String (v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(cloudCustomData)) {
            try {
                customHelloMessage = new Gson().fromJson(cloudCustomData, CustomUserMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("CustomLinkMessageBean", "exception e = " + e);
            }
        }

        // A Gson exception is only logged. Control then reaches this check with the field still
        // null, so the unsupported text is chosen.
        if (customHelloMessage != null) {
            setExtra(getSession());
        } else {
            setExtra(TUIChatService.getAppContext().getString(R.string.no_support_msg));
        }
    }

    public CustomUserMessage getText() {
        if (customHelloMessage != null) {
            return customHelloMessage;
        }
        return null;
    }

    /**
     * Returns the parsed object's toString(), or an empty string when nothing was parsed.
     */
    public String getLink() {
        if (customHelloMessage != null) {
            return customHelloMessage.toString();
        }
        return "";
    }

    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return CustomLinkReplyQuoteBean.class;
    }

    public String getSession(){
        return "分享了个人主页";
    }
}
