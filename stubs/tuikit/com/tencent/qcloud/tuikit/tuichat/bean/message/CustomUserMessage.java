// Stand-in for TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat): the parts this app uses that its first commit lacks.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import java.io.Serializable;

/** Gson payload of a shared-profile card (businessID "user"). A key missing from the JSON keeps "" (userId 0). */
public class CustomUserMessage implements Serializable {
    public String businessID = "";
    public int userId;
    public String nickName = "";
    public String headIcon = "";
    public String brief = "";
}
