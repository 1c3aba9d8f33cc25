/*
 * A plain mutable record with no logic. Fields start at Java defaults: 0, false, or null for the
 * two strings. They change only through their setters. The content, title, first-page flag,
 * chapter id and text size have getters for the code that shows a page.
 */
package com.velvaro.yunshanwu.read;

/**
 * 阅读器的一页：PageSplit 按行切出的章节片段，ReadPageAdapter 显示。
 * start_pos/end_pos are offsets in the chapter text; only the first page of a chapter carries its title.
 */
public class NovelContentPage {
    private int page_id;
    private int start_pos;
    private int end_pos;
    private String page_content;
    /**
     * Null until set, so pages other than a chapter's first return null here.
     */
    private String title;
    /**
     * No check ties this flag to the title; getTitle returns whatever was set.
     */
    private boolean firstPage;
    private boolean tempPage;
    /**
     * Groups a page with its chapter; nothing here checks it against the offsets.
     */
    private int belong_to_chapID;
    private float textSize;

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }

    public void setStart_pos(int start_pos) {
        this.start_pos = start_pos;
    }

    public int getEnd_pos() {
        return end_pos;
    }

    public void setEnd_pos(int end_pos) {
        this.end_pos = end_pos;
    }

    public String getPage_content() {
        return page_content;
    }

    public void setPage_content(String page_content) {
        this.page_content = page_content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    public void setTempPage(boolean tempPage) {
        this.tempPage = tempPage;
    }

    public int getBelong_to_chapID() {
        return belong_to_chapID;
    }

    public void setBelong_to_chapID(int belong_to_chapID) {
        this.belong_to_chapID = belong_to_chapID;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
