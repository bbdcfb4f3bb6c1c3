/*
 * Wraps the reply to the Alipay payment request: a numeric code, the nested trade result, an error
 * text and content for the printer.
 */
package com.renbetro.client.customer.bean;

/**
 * 支付宝支付接口的返回结果，code 为 0 表示成功
 */
public class AliPayResponse {
    private int code;
    private AliPayInfo alipay;
    private String errorInfo;
    /**
     * 打印的数据
     */
    private PrinterContent printer;

    public int getCode() {
        return code;
    }

    public AliPayInfo getAlipay() {
        return alipay;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public PrinterContent getPrinter() {
        return printer;
    }
}
