/*
 * Holds paging values as three ints with plain accessors. All start at 0, and nothing keeps
 * now_page within max_page or page_rows positive.
 */
package com.renbetro.client.customer.Model;

public class Page {
    private int now_page;
    private int page_rows;
    private int max_page;

    public int getNow_page() {
        return now_page;
    }

    public void setNow_page(int now_page) {
        this.now_page = now_page;
    }

    public int getPage_rows() {
        return page_rows;
    }

    public void setPage_rows(int page_rows) {
        this.page_rows = page_rows;
    }

    public int getMax_page() {
        return max_page;
    }

    public void setMax_page(int max_page) {
        this.max_page = max_page;
    }
}
