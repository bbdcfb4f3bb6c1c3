/*
 * Holds five named int constants, numbered 0 to 4, with no other members.
 */
package com.renbetro.client.customer;

public class BR {
    public static final int _all = 0;
    public static final int AliPayUIDataInfo = 1;
    public static final int Confirm = 2;
    public static final int OnClickListener = 3;
    public static final int msg = 4;
}
