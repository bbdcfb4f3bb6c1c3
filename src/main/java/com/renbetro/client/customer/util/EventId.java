/*
 * Holds fixed string identifiers for app events as public static final String constants, with no
 * methods or state, so the class only serves as a shared vocabulary that other code refers to. The
 * constants are grouped by a prefix in their value that names their area: request events, order
 * list, payment info, second confirmation, main screen, push, consumption statistics and the
 * personal page.
 */
package com.renbetro.client.customer.util;

/**
 * 具体的某一个项目的id
 *
 */
public class EventId {

    /**
     * Request-related ids: each value starts with "url_" and, except URL_GET_VOUCHER_INFO, ends
     * with "Event". Ids compare as exact strings, so when editing, the value is what must stay
     * stable, not the constant name.
     */
    public static final String URL_LOGIN = "url_loginEvent";
    public static final String URL_MODIFY_PASSWORD = "url_modifyPasswordEvent";
    public static final String URL_GET_PHONE_NUMBER = "url_getPhonenumberEvent";
    public static final String URL_VERSION_EVENT = "url_versionEvent";
    public static final String URL_SEND_MESSAGE_EVENT = "url_sendMessageEvent";
    public static final String URL_CONSUME_COUNT = "url_todayConsumeStatisticsCountEvent";
    public static final String URL_PRINT_SYMBOL = "url_printSymbolEvent";
    public static final String URL_UNPAYMENT = "url_unpaymentEvent";
    public static final String URL_CONSUME_STATISTICS = "url_consumeStatisticsEvent";
    public static final String URL_CONSUME_STATISTICS_SEARCH = "url_consumeStatisticsSearchEvent";
    public static final String URL_ORDER_LIST = "url_orderListEvent";
    public static final String URL_MESSAGE_CENTER_LIST = "url_messageCenterListEvent";
    public static final String URL_MESSAGE_CENTER_DETAIL = "url_messageCenterDetailEvent";
    /**
     * The value has an uppercase "O" after the prefix, unlike its neighbours; string comparison is
     * case-sensitive, so anything matching this id must use the same casing.
     */
    public static final String URL_ORDER_LIST_SEARCH_LIST = "url_OrderListSearchListEvent";
    public static final String URL_UNPAYMENT_VOUCHER_DETAIL = "url_unpaymentVoucherDetailEvent";
    public static final String URL_UNPAYMENT_DISCOUNT_DETAIL = "url_unpaymentDiscountDetailEvent";
    public static final String URL_SECOND_SURE_ORDER = "url_secondSureOrderEvent";
    public static final String URL_APPLY_PAYMENT = "url_applyPaymentEvent";
    public static final String URL_VOUCHER_USE = "url_voucherUseEvent";
    public static final String URL_UNRECEIVE_ORDER_SINGLE_APPLY = "url_unreceiveOrderSingleApplyEvent";
    public static final String URL_UNRECEIVE_ORDER_HOTEL_APPLY = "url_unreceiveOrderHotelApplyEvent";
    public static final String URL_UNSURE_ORDER_SINGLE_APPLY = "url_unsureOrderSingleApplyEvent";
    public static final String URL_UNSURE_ORDER_HOTEL_APPLY = "url_unsureOrderHotelApplyEvent";
    public static final String URL_HISTORY_PAYMENT = "url_historyPaymentEvent";
    public static final String URL_HISTORY_PAYMENT_DETAIL = "url_historyPaymentDetailEvent";
    public static final String URL_UNSURE_ORDER_DETAIL = "url_unsureOrderDetailEvent";
    public static final String URL_CHOOSE_UNPRINT = "url_chooseUnprintEvent";
    public static final String URL_GET_BUSINESS_TIME = "url_getBusinessTimeEvent";
    public static final String URL_SET_BUSINESS_TIME = "url_setBusinessTimeEvent";
    public static final String URL_BAIDU_PUSH_LOGIN = "url_baiduPushLoginEvent";
    public static final String URL_GET_VOUCHER_INFO = "url_getVoucherInfo";

    /**
     * Order-list ids: four status filters followed by two search modes, by date and by number.
     */
    public static final String ORDERLIST_ALL = "orderList_allEvent";
    public static final String ORDERLIST_UNRECEIVE = "orderList_unreceiveEvent";
    public static final String ORDERLIST_RECEIVE = "orderList_receiveEvent";
    public static final String ORDERLIST_UNUSEFUL = "orderList_unusefulEvent";
    public static final String ORDERLIST_DATE_SEARCH = "orderList_dateSearchEvent";
    public static final String ORDERLIST_NUMBER_SEARCH = "orderList_numberSearchEvent";

    /**
     * Payment-info ids; the third value is spelled "Sucess" with a capital "A" before it, and any
     * code matching it must copy that text exactly.
     */
    public static final String PAYMENTINFO_CONFIRM_APPLY = "paymentInfo_confirmApplyEvent";
    public static final String PAYMENTINFO_APPLY = "paymentInfo_applyEvent";
    public static final String PAYMENTINFO_APPLY_SUCESS = "paymentInfo_ApplySucessEvent";

    /**
     * Second-confirmation ids for the two outcomes, confirm and not confirm.
     */
    public static final String SECONDSURE_SURE = "secondSure_sureEvent";
    public static final String SECONDSURE_UNSURE = "secondSure_unsureEvent";

    /**
     * Main-screen ids for scanning a code, verifying and refreshing.
     */
    public static final String MAIN_SCAN_CODE = "main_scanCodeEvent";
    public static final String MAIN_VERIFY = "main_verifyEvent";
    public static final String MAIN_REFRESH = "main_refreshEvent";

    /**
     * Push id; unlike most other values it has no "Event" suffix.
     */
    public static final String BAIDU_PUSH = "baidu_push";

    /**
     * Consumption ids for the preset ranges (today, yesterday, week, month), a custom date,
     * search, code scanning and product choice.
     */
    public static final String CONSUME_TODAY = "consume_todayEvent";
    public static final String CONSUME_SEARCH = "consume_searchEvent";
    public static final String CONSUME_YESTERDAY = "consume_yesterdayEvent";
    public static final String CONSUME_WEEK = "consume_weekEvent";
    public static final String CONSUME_MONTH = "consume_monthEvent";
    public static final String CONSUME_SCAN_CODE = "consume_scanCodeEvent";
    public static final String CONSUME_CHOOSE_PRODUCT = "consume_chooseProductEvent";
    public static final String CONSUME_CUSTOM_DATE = "consume_customDateEvent";

    /**
     * Personal-page ids: five phone entries, one per country named in the constant, then password
     * change, logout and saving the time setting.
     */
    public static final String MY_PHONE_CHINA = "my_phoneChinaEvent";
    public static final String MY_PHONE_CAMBODIA = "my_phoneCambodiaEvent";
    public static final String MY_PHONE_AUSTRALIA = "my_phoneAustraliaEvent";
    public static final String MY_PHONE_THAILAND = "my_phoneThailandEvent";
    public static final String MY_PHONE_VIETNAM = "my_phoneVietnamEvent";
    public static final String MY_MODIFY_PASSWORD = "my_modifyPasswordEvent";
    public static final String MY_LOGOUT = "my_logoutEvent";
    public static final String MY_SET_TIME_SAVE = "my_setTimeSaveEvent";



}
