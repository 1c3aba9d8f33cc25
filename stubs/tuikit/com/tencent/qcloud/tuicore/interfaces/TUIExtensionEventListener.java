// Stand-in for TUICore (com.tencent.qcloud.tuicore): TUIKit glue over the in-memory IM stand-in; only the members this app calls.
package com.tencent.qcloud.tuicore.interfaces;

import java.util.Map;

public abstract class TUIExtensionEventListener {
    public void onClicked(Map<String, Object> param) {
    }
}
