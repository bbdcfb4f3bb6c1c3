/*
 * Carries the reply to a payment password check: a numeric status and an info text.
 */
package com.renbetro.client.customer.bean;

/**
 * 校验支付密码的返回结果
 */
public class CheckPassword {
    private int status;
    private String info;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
