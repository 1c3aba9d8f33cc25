package com.velvaro.yunshanwu.weight;

/**
 * Exposes a color and two strings, one for upload and one for display.
 */
public interface InsertData {
    int color();
    String uploadFormatText();
    String showText();

}
