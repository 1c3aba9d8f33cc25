package com.velvaro.yunshanwu.bean;

/**
 * Label/value variant of AddressInfoPO (the region lists of the statistics screens); the picker
 * wheels show the label.
 */
public class AddressInfoPO1 {
    private String label;
    private String value;

    public AddressInfoPO1() {
    }

    public AddressInfoPO1(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
