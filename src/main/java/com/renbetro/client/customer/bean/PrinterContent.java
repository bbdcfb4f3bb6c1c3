/*
 * Plain data holder for one printable order record. Each field has a getter and a setter that
 * store and return the value unchanged, with no validation, conversion or derived values. Counts,
 * dates, discounts and identifiers are kept as text exactly as supplied. The two amounts are
 * doubles, the barcode is a long, and the copy number and red_point are ints. Unset text fields
 * read back as null and unset numeric fields as zero.
 */
package com.renbetro.client.customer.bean;

/**
 * 用于传递打印的数据
 */
public class PrinterContent {

    /**
     * 打印的标题
     */
    private String title;
    /**
     * Kept as a String like the other identifiers; nothing here checks its format or that it is
     * present.
     */
    private String id;
    /**
     * Plain int with no range check; it reads 0 until a caller sets it.
     */
    private int red_point;

    /**
     * 会员折扣
     */
    private String customer_discount;
    /**
     * 普通用户折扣
     */
    private String user_discount;

    /**
     * 订单编号
     */
    private String serialno;

    /**
     * 密码
     */
    private String secret;
    /**
     *房间套餐,包含套餐的份数
     */
    private String meal_name;

    /**
     * 当前人数
     */
    private String cnt;

    /**
     * 成人数量
     */
    private String adult_cnt;
    /**
     * 儿童数量
     */
    private String child_cnt;
    /**
     * 打印时间
     */
    private String date;
    /**
     * 定金
     */
    private double const_clearing_money;
    /**
     * 总消费金额
     */
    private double consume_money;
    /**
     *入住时间
     */
    private String checkin_date;
    /**
     * 离店时间
     */
    private String checkout_date;
    /**
     * 第几份
     */

    private int print_times;
    /***
     * 用于检票的条码验证
     */
    private long tiaoma;
    /**
     * 处理咋们后台的顺序id
     */
    private String sortkey;  /**
     * 使用时间的天
     */
    private String usedtime_day;

    /**
     * 时间的准点和分
     */
    private String usedtime_hours_minute;

    /**
     *判断是实收还是退款
     */
    private String page_order;

    /**
     * 本站货币标志
     */
    private String currency_symbol;
    /**
     * 支付时间
     */
    private String pay_time;
    /**
     *订单类型,区分是否是房间套餐的打印,门票的打印
     */
    private String order_type;

    /**
     * Stored separately from currency_symbol; this class uses neither when storing or returning
     * the amounts.
     */
    private String currency_name;
    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }



    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMeal_name() {
        return meal_name;
    }

    public void setMeal_name(String meal_name) {
        this.meal_name = meal_name;
    }

    public String getUser_discount() {
        return user_discount;
    }

    public void setUser_discount(String user_discount) {
        this.user_discount = user_discount;
    }

    public String getCustomer_discount() {
        return customer_discount;
    }

    public void setCustomer_discount(String customer_discount) {
        this.customer_discount = customer_discount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getCnt() {
        return cnt;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public String getAdult_cnt() {
        return adult_cnt;
    }

    public void setAdult_cnt(String adult_cnt) {
        this.adult_cnt = adult_cnt;
    }

    public String getChild_cnt() {
        return child_cnt;
    }

    public void setChild_cnt(String child_cnt) {
        this.child_cnt = child_cnt;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCheckin_date() {
        return checkin_date;
    }

    public void setCheckin_date(String checkin_date) {
        this.checkin_date = checkin_date;
    }

    public String getCheckout_date() {
        return checkout_date;
    }

    public void setCheckout_date(String checkout_date) {
        this.checkout_date = checkout_date;
    }


    /**
     * The deposit is a double, so any rounding or currency formatting for printing has to happen
     * where the value is formatted, not here.
     */
    public double getConst_clearing_money() {
        return const_clearing_money;
    }

    public void setConst_clearing_money(double const_clearing_money) {
        this.const_clearing_money = const_clearing_money;
    }

    /**
     * Same double representation as the deposit; this class never compares the two or checks that
     * either is non-negative.
     */
    public double getConsume_money() {
        return consume_money;
    }

    public void setConsume_money(double consume_money) {
        this.consume_money = consume_money;
    }

    /**
     * Reads 0 if never set, so a caller that skips the setter gets copy number zero, not one.
     */
    public int getPrint_times() {
        return print_times;
    }

    public void setPrint_times(int print_times) {
        this.print_times = print_times;
    }

    /**
     * Held as a number rather than text, so any leading zeros of a barcode are not kept and only
     * values within the long range fit.
     */
    public long getTiaoma() {
        return tiaoma;
    }

    public void setTiaoma(long tiaoma) {
        this.tiaoma = tiaoma;
    }

    public String getSortkey() {
        return sortkey;
    }

    public void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    /**
     * The day and the hour-minute parts of the use time are two separate strings; this class does
     * not join or parse them.
     */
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

    public int getRed_point() {
        return red_point;
    }
    public void setRed_point(int red_point) {
        this.red_point = red_point;
    }

    /**
     * Any string is accepted; nothing here maps it to a fixed set of values.
     */
    public String getPage_order() {
        return page_order;
    }

    public void setPage_order(String page_order) {
        this.page_order = page_order;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }
}
