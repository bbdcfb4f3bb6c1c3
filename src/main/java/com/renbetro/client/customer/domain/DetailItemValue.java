package com.renbetro.client.customer.domain;

/**
 * A value row shown under a title.
 */
public class DetailItemValue extends DetailItemBase {
    private String value;

    public DetailItemValue(Type type, String value) {
        super();
        this.type = type;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
