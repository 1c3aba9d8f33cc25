// Stand-in for TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.io.Serializable;

/** Gson payload of a shared-goods card (businessID "goods"). A key missing from the JSON keeps "" (goodsId 0). */
public class CustomGoodsMessage implements Serializable {
    public String businessID = "";
    public int goodsId;
    public String goodsName = "";
    public String goodsIcon = "";
    public String goodsPrice = "";
}
