/*
 * Turns a received custom IM message into a goods card bean. onProcessMessage parses the custom
 * element's JSON into a CustomGoodsMessage, which CustomGoodsMessageHolder reads through getText.
 * onGetDisplayString always returns the fixed getSession text. The extra is that same text after a
 * successful parse, or the no_support_msg resource when the payload is empty or fails to parse.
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

public class CustomGoodsMessageBean extends TUIMessageBean {

    private CustomGoodsMessage customHelloMessage;

    @Override
    public String onGetDisplayString() {
        return getSession();
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        // new String(byte[]) uses the platform default charset. An empty result skips Gson and
        // keeps the field null.
        String cloudCustomData = new String (v2TIMMessage.getCustomElem().getData());
        if (!TextUtils.isEmpty(cloudCustomData)) {
            try {
                customHelloMessage = new Gson().fromJson(cloudCustomData, CustomGoodsMessage.class);
            } catch (Exception e) {
                TUIChatLog.e("CustomLinkMessageBean", "exception e = " + e);
            }
        }

        if (customHelloMessage != null) {
            setExtra(getSession());
        } else {
            setExtra(TUIChatService.getAppContext().getString(R.string.no_support_msg));
        }
    }

    public CustomGoodsMessage getText() {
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

    /**
     * Quote previews for replies to this message use CustomLinkReplyQuoteBean rather than a
     * goods-specific class.
     */
    @Override
    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return CustomLinkReplyQuoteBean.class;
    }

    public String getSession(){
        return "分享了一个商品";
    }
}
