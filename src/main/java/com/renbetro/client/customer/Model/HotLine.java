package com.renbetro.client.customer.Model;

import java.util.List;

/**
 * 客服热线：国家和它的电话号码
 */
public class HotLine {
    private String country;
    private List<String> code;

    public HotLine() {
    }

    public HotLine(String country, List<String> code) {
        this.country = country;
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public List<String> getCode() {
        return code;
    }
}
