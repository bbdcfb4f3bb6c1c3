/*
 * Holds an SMS entry of a detail list. It sets the inherited type to Type.SMS and carries a HOTEL
 * or SINGLE detail type and an order-type string; both are given to the only constructor and can
 * be changed later. Unlike the confirm and except items, it has no URL and no enabled flag.
 */
package com.renbetro.client.customer.domain;

public class DetailItemSms extends DetailItemBase {

    private DetailType detailType = DetailType.HOTEL;
    private String orderType;

    public DetailItemSms(DetailType detailType, String orderType) {
        super();
        type = Type.SMS;
        this.detailType = detailType;
        this.orderType = orderType;
    }


    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public DetailType getDetailType() {
        return detailType;
    }

    public void setDetailType(DetailType detailType) {
        this.detailType = detailType;
    }

    /*
    is hotels or singles
     */
    public enum DetailType {
        HOTEL,
        SINGLE
    }
}
