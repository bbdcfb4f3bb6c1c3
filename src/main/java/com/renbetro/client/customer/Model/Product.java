package com.renbetro.client.customer.Model;

/**
 * 消费统计中可筛选的产品
 */
public class Product {
    private String product_id;
    private String product_type;
    private String name;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getName() {
        return name;
    }
}
