package com.velvaro.yunshanwu;

/**
 * Build constants (in a Gradle build these are generated per product flavour).
 */
public final class BuildConfig {
    /** The distribution channel; PrayerDetailAct hides the mini-program payment on "huawei" and "vivo". */
    public static final String FLAVOR = "yingyongbao";
}
