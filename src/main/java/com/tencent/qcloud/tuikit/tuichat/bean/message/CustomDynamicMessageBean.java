/*
 * Turns a received custom IM message into a card bean. onProcessMessage decodes the custom
 * element's bytes as JSON into a CustomDynamicMessage, and the view holder later reads that object
 * through getText. The summary text is fixed by getSession. The extra text falls back to the
 * no_support_msg resource when nothing could be parsed.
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

public class CustomDynamicMessageBean extends TUIMessageBean {

    private CustomDynamicMessage customHelloMessage;

    @Override
    public String onGetDisplayString() {
        return getSession();
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // The bytes are decoded with the platform default charset. An empty payload skips parsing
        // and leaves the field null.
        String cloudCustomData = new String (v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(cloudCustomData)) {
            try {
                customHelloMessage = new Gson().fromJson(cloudCustomData, CustomDynamicMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("CustomLinkMessageBean", "exception e = " + e);
            }
        }

        // The field stays null when the payload is empty, when Gson throws, or when the JSON is
        // the literal null; each case stores the unsupported-message text.
        if (customHelloMessage != null) {
            setExtra(getSession());
        } else {
            setExtra(TUIChatService.getAppContext().getString(R.string.no_support_msg));
        }
    }

    public CustomDynamicMessage getText() {
        if (customHelloMessage != null) {
            return customHelloMessage;
        }
        return null;
    }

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
        return "分享了一个动态";
    }
}
