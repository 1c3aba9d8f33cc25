package com.velvaro.yunshanwu.bean;

/**
 * A "#topic" of a post: its text, how many took part, and where it sits in the edited text (start
 * inclusive, end exclusive).
 */
public class TopicBean {
    private String topic = "";
    private String useNum = "";
    private int start;
    private int end;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUseNum() {
        return useNum;
    }

    public void setUseNum(String useNum) {
        this.useNum = useNum;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
