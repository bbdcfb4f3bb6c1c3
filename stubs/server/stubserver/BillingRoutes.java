/*
 * Part of the stand-in merchant server (see StandInServer): a plain stand-in for the billing
 * service behind Alipay checkout (mobile_alipay/pay). Billing is not rebuilt here: it takes no
 * money and always answers unpaid, in the app's AliPayResponse shape, with the errorInfo text of
 * the data section "billing" filled in with the amount, currency and buyer code posted. Only
 * test code can make it answer paid (through PAID, which nothing in the app, the settings or the
 * data file reaches); the paid answer carries the printer content of the receipt, computed from
 * the request.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class BillingRoutes {

    /** The servers whose billing answers paid; set by test code alone. */
    static final Set<StandInServer> PAID = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<StandInServer, Boolean>()));
    private static final AtomicInteger SERIALS = new AtomicInteger();

    static void register(StandInServer s) {
        s.route("mobile_alipay/pay", call -> {
            JsonObject r = new JsonObject();
            if (!PAID.contains(s)) {
                r.addProperty("code", 1);
                r.addProperty("errorInfo", String.format(s.data().getAsJsonObject("billing").get("errorInfo").getAsString(),
                        call.get("trans_amount"), call.get("money_type"), call.get("buyer_identity_code")));
                return r;
            }
            String amount = call.get("trans_amount");
            String currency = call.get("money_type");
            Date now = new Date();
            String serial = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now)
                    + String.format(Locale.US, "%02d", SERIALS.incrementAndGet() % 100);

            JsonObject entity = new JsonObject();
            entity.addProperty("result_code", "SUCCESS");
            entity.addProperty("trans_amount", amount);
            entity.addProperty("currency", currency);
            JsonObject response = new JsonObject();
            response.add("alipay", entity);
            JsonObject alipay = new JsonObject();
            alipay.addProperty("is_success", "T");
            alipay.add("response", response);

            // The fields PrintPreviewActivity prints for an order_type "16" receipt without order_id.
            JsonObject printer = new JsonObject();
            printer.addProperty("title", call.get("trans_name"));
            printer.addProperty("order_type", "16");
            printer.addProperty("id", serial);
            printer.addProperty("serialno", serial);
            printer.addProperty("page_order", serial);
            printer.addProperty("tiaoma", Long.parseLong(serial));
            printer.addProperty("secret", "");
            printer.addProperty("currency_name", currency);
            printer.addProperty("currency_symbol", currency);
            printer.addProperty("consume_money", Double.parseDouble(amount));
            printer.addProperty("const_clearing_money", Double.parseDouble(amount));
            printer.addProperty("usedtime_day", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
            printer.addProperty("usedtime_hours_minute", new SimpleDateFormat("HH:mm", Locale.US).format(now));
            printer.addProperty("pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            printer.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));

            r.addProperty("code", 0);
            r.add("alipay", alipay);
            r.add("printer", printer);
            return r;
        });
    }
}
