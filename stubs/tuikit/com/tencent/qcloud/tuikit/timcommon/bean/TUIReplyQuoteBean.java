// Stand-in for TUIKit TIMCommon (com.tencent.qcloud.tuikit.timcommon): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.timcommon.bean;

import java.io.Serializable;

/** What a reply shows of the message it quotes; a message bean names its kind in getReplyQuoteBeanClass. */
public abstract class TUIReplyQuoteBean implements Serializable {
}
