// Stand-in for TUICore (com.tencent.qcloud.tuicore): TUIKit glue over the in-memory IM stand-in; only the members this app calls.
package com.tencent.qcloud.tuicore;

/** Extra sign-in options; the in-memory IM needs none. */
public class TUILoginConfig {
}
