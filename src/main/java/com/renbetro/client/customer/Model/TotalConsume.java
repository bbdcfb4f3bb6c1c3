package com.renbetro.client.customer.Model;

/**
 * 电子券统计：张数和结算总额
 */
public class TotalConsume {
    private String ticket_num;
    private String currency_symbol;
    private String total_const_clearing_money;

    public String getTicket_num() {
        return ticket_num;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public String getTotal_const_clearing_money() {
        return total_const_clearing_money;
    }
}
