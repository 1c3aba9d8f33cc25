// Stand-in for TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.tuichat.bean.message.reply;

import com.tencent.qcloud.tuikit.timcommon.bean.TUIReplyQuoteBean;

/** How a reply quotes one of the app's custom card messages. */
public class CustomLinkReplyQuoteBean extends TUIReplyQuoteBean {
}
