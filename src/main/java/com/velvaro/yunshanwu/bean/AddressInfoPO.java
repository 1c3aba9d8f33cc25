package com.velvaro.yunshanwu.bean;

/**
 * A province, city or district (name and area code), as in the province.json asset; the picker
 * wheels show the name.
 */
public class AddressInfoPO {
    private String name;
    private String code;

    public AddressInfoPO() {
    }

    public AddressInfoPO(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
