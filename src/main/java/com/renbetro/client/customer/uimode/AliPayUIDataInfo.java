package com.renbetro.client.customer.uimode;

/**
 * What the AliPay screen's form holds: the amount to collect and the store code.
 */
public class AliPayUIDataInfo {
    private String price;
    private String customerCode;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }
}
