/*
 * Holds Alipay's trade result as strings: the outer is_success flag and, nested under response and
 * alipay, the result code, amount and currency. Only getters exist, and nothing in the class sets
 * the fields.
 */
package com.renbetro.client.customer.bean;

/**
 * 支付宝的交易结果：is_success 为 "T"，且 response.alipay.result_code 为 "SUCCESS" 时支付成功
 */
public class AliPayInfo {
    private String is_success;
    private ResponseEntity response;

    public String getIs_success() {
        return is_success;
    }

    public ResponseEntity getResponse() {
        return response;
    }

    public static class ResponseEntity {
        private AlipayEntity alipay;

        public AlipayEntity getAlipay() {
            return alipay;
        }

        public static class AlipayEntity {
            private String result_code;
            /**
             * The amount stays a string, so callers must convert it before any arithmetic.
             */
            private String trans_amount;
            private String currency;

            public String getResult_code() {
                return result_code;
            }

            public String getTrans_amount() {
                return trans_amount;
            }

            public String getCurrency() {
                return currency;
            }
        }
    }
}
