/*
 * Holds one order record in seven String fields and one int count, each with a plain getter and
 * setter. No setter checks or converts its value, so null or any text is stored as given, and
 * money and times stay unparsed strings. The names order_type, order_id and serialno are the same
 * keys that PrintPreviewActivity reads from order JSON.
 */
package com.renbetro.client.customer.Model;

public class Consumer {
    private String   order_type;
    private String   order_id;
    private String   serialno;
    private String   usedtime_day;
    private String   currency_symbol;
    /**
     * Kept as text, so no rounding or number format is applied here; currency_symbol is stored
     * apart from the amount.
     */
    private String   const_clearing_money;
    /**
     * The only numeric field; it is 0 until setCnt is called.
     */
    private int      cnt;
    private String   usedtime_hours_minute;

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getConst_clearing_money() {
        return const_clearing_money;
    }

    public void setConst_clearing_money(String const_clearing_money) {
        this.const_clearing_money = const_clearing_money;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getUsedtime_day() {
        return usedtime_day;
    }

    public void setUsedtime_day(String usedtime_day) {
        this.usedtime_day = usedtime_day;
    }

    public String getUsedtime_hours_minute() {
        return usedtime_hours_minute;
    }

    public void setUsedtime_hours_minute(String usedtime_hours_minute) {
        this.usedtime_hours_minute = usedtime_hours_minute;
    }
}
