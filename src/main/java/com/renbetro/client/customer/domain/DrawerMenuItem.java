package com.renbetro.client.customer.domain;

/**
 * A drawer menu entry: its name and icon (0 for none).
 */
public class DrawerMenuItem {
    private String name;
    private int iconResId;

    public DrawerMenuItem(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
