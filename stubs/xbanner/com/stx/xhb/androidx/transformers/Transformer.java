// Stand-in for XBanner (com.stx.xhb.androidx): page-change animations; the app only uses the plain slide.
package com.stx.xhb.androidx.transformers;

public enum Transformer {
    /** The ViewPager's own slide, no extra transform. */
    Default
}
