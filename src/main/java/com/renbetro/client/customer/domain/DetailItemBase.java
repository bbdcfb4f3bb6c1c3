package com.renbetro.client.customer.domain;

/**
 * One row of an order detail list. The adapters pick the row layout by type.
 */
public class DetailItemBase {
    protected Type type;

    public DetailItemBase() {
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        TITLE,
        VALUE,
        NAME_VALUE,
        CONFIRM,
        EXCEPT,
        SMS
    }
}
