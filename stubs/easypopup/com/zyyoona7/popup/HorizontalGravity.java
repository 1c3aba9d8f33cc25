// Stand-in for EasyPopup 1.1.x (com.zyyoona7.popup): horizontal placement against the anchor for showAtAnchorView.
package com.zyyoona7.popup;

public final class HorizontalGravity {
    public static final int CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int ALIGN_LEFT = 3;
    public static final int ALIGN_RIGHT = 4;

    private HorizontalGravity() {
    }
}
