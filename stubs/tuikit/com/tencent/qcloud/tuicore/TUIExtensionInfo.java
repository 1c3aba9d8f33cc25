// Stand-in for TUICore (com.tencent.qcloud.tuicore): TUIKit glue over the in-memory IM stand-in; only the members this app calls.
package com.tencent.qcloud.tuicore;

import com.tencent.qcloud.tuicore.interfaces.TUIExtensionEventListener;

/** An entry another TUIKit module adds to a page; no such module is in this app (see TUICore.getExtensionList). */
public class TUIExtensionInfo {
    private Object icon;
    private TUIExtensionEventListener extensionListener;

    public Object getIcon() {
        return icon;
    }

    public TUIExtensionEventListener getExtensionListener() {
        return extensionListener;
    }
}
