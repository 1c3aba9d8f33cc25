package com.velvaro.yunshanwu.bean;

/**
 * An id and its label for the pickers and filters; the wheel shows the title.
 */
public class TypeBean {
    private int id;
    private String title = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
