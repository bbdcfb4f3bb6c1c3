package com.renbetro.client.customer.util;

/**
 * 公用常量：intent 的 key、接口地址和 fragment 类型
 */
public class Constants {

    /**
     * Intent extra carrying the push payload (a string) from the launcher on to MainActivity or
     * LoginActivity.
     */
    public static final String EXTRA_BUNDLE = "com.renbetro.client.customer.EXTRA_BUNDLE";

    /**
     * 支付宝当面付
     */
    public static final String ALI_PAY = "http://api.shop.example/mobile_alipay/pay";

    /**
     * 消息列表
     */
    public static final String MESSAGE_LIST = "http://api.shop.example/mobile_message/messagelist";

    /**
     * 消息详情（标记为已读）
     */
    public static final String MESSAGE_DETAIL = "http://api.shop.example/mobile_message/messagedetail";

    /**
     * Which detail page a response belongs to; DetailDataUtil picks its label and key arrays by it.
     */
    public enum FragmentType {
        VOUCHER_DETAIL_HOTEL
    }
}
