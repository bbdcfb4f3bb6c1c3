/*
 * A detail row holding a map of label/value pairs. The caller picks its type, which the adapters
 * use to choose a layout.
 */
package com.renbetro.client.customer.domain;

import java.util.Map;

/**
 * Label/value pairs shown as "name: value" rows.
 */
public class DetailItemNameValue extends DetailItemBase {
    private Map<String, String> nameValue;

    public DetailItemNameValue(Type type, Map<String, String> nameValue) {
        super();
        this.type = type;
        this.nameValue = nameValue;
    }

    public Map<String, String> getNameValue() {
        return nameValue;
    }
}
