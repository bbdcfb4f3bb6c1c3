/*
 * A detail row holding one title string, with its type set by the caller rather than fixed to
 * TITLE.
 */
package com.renbetro.client.customer.domain;

/**
 * A section title row.
 */
public class DetailItemTitle extends DetailItemBase {
    private String title;

    public DetailItemTitle(Type type, String title) {
        super();
        this.type = type;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
