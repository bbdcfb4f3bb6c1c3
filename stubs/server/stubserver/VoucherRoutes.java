/*
 * Part of the stand-in merchant server (see StandInServer): vouchers and their consumptions.
 * A voucher (data "vouchers") belongs to a merchant by "uid" and has a "status": "unused", "used"
 * or "expired". Consuming one adds records to data "consumptions", each with its "time"
 * ("yyyy-MM-dd HH:mm:ss"); a type "15" voucher holds total_cnt tickets, serialno-1, serialno-2, ...,
 * max_cnt of them left. print_mark counts a record's prints (print_times) and gives the records of
 * the latest print red_point 1.
 * Seeded consumptions carry "day" (offset from the day the server starts) and "at" (time of day)
 * instead of a time, and "like" (a voucher whose product and amounts they copy).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class VoucherRoutes {

    /** The voucher fields a consumption record keeps, for the records screens and the receipt. */
    static final String[] KEPT = {"order_id", "product_id", "product_name", "cnt", "adult_cnt", "child_cnt",
            "checkin_date", "checkout_date", "currency_name", "currency_symbol", "const_clearing_money",
            "consume_money", "customer_discount"};

    static void register(StandInServer s) {
        seedTimes(s.data());
        s.route("mobile_count/todayUsedNum", call -> {
            String today = day(new Date());
            int used = 0;
            for (JsonObject c : consumptions(s, call)) {
                if (c.get("time").getAsString().startsWith(today)) {
                    used++;
                }
            }
            return StandInServer.ok(used);
        });
        s.route("mobile_vaild_ticket/valid_serialno", call -> {
            JsonObject v = voucher(s, call);
            String refused = refusal(v, call);
            if (refused != null) {
                return StandInServer.reply(300, StandInServer.encoded(refused), null);
            }
            JsonObject d = new JsonObject();
            for (String key : new String[]{"type", "order_id", "cnt", "is_discriminate_child", "adult_cnt",
                    "child_cnt", "pre_date", "customer_discount", "currency_symbol", "money"}) {
                if (v.has(key)) {
                    d.add(key, v.get(key));
                }
            }
            d.addProperty("product_name_show", v.get("product_name").getAsString());
            d.addProperty("meal_name_show", v.has("meal_name") ? v.get("meal_name").getAsString() : "");
            d.addProperty("max_cnt", v.get("max_cnt").getAsInt());
            d.addProperty("usedtime", time(new Date()));
            return StandInServer.ok(d);
        });
        s.route("mobile_vaild_ticket/use_serialno", call -> {
            JsonObject v = voucher(s, call);
            String refused = refusal(v, call);
            if (refused != null) {
                return StandInServer.reply(300, StandInServer.encoded(refused), null);
            }
            int num = call.getInt("num", 0);
            int left = v.get("max_cnt").getAsInt();
            if (num < 1 || num > left) {
                return StandInServer.reply(300, StandInServer.encoded("You can use 1 to " + left + " of this voucher"), null);
            }
            String now = time(new Date());
            String type = v.get("type").getAsString();
            JsonArray serials = new JsonArray();
            JsonArray secrets = new JsonArray();
            JsonArray pageOrders = new JsonArray();
            JsonObject c = null;
            for (int i = 0; i < num; i++) {
                c = consumption(v, now, s.data().getAsJsonArray("consumptions").size() + 1);
                if ("15".equals(type)) {
                    int ticket = v.get("total_cnt").getAsInt() - left + i + 1;
                    c.addProperty("serialno", v.get("serialno").getAsString() + "-" + ticket);
                }
                s.data().getAsJsonArray("consumptions").add(c);
                serials.add(c.get("serialno"));
                secrets.add(c.get("secret"));
                pageOrders.add(c.get("page_order"));
            }
            v.addProperty("max_cnt", left - num);
            if (left == num) {
                v.addProperty("status", "used");
            }
            JsonObject order = row(c);
            if ("15".equals(type)) {
                order.add("serialno", serials);
                order.add("secret", secrets);
                order.add("page_order", pageOrders);
                order.addProperty("cnt", String.valueOf(num));
                order.addProperty("tiaoma", v.get("order_id").getAsString());
            }
            JsonObject d = new JsonObject();
            d.add("list_page_order", order);
            return StandInServer.ok(d);
        });
        s.route("mobile_vaild_ticket/print_mark", call -> {
            JsonArray marked = new JsonArray();
            List<String> serials = Arrays.asList(call.get("serialno").split(","));
            for (JsonObject c : consumptions(s, call)) {
                boolean now = c.has("serialno") && serials.contains(c.get("serialno").getAsString());
                // red_point marks the receipts of the latest print
                c.addProperty("red_point", now ? 1 : 0);
                if (now) {
                    c.addProperty("print_times", c.get("print_times").getAsInt() + 1);
                    marked.add(row(c));
                }
            }
            if (marked.size() == 0) {
                return StandInServer.reply(300, "No such receipt", null);
            }
            return StandInServer.ok(marked);
        });
        s.route("mobile_count/consumetotaldetail", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : newestFirst(s, call)) {
                String day = c.get("time").getAsString().substring(0, 10);
                if (day.compareTo(call.get("start_date")) >= 0 && day.compareTo(call.get("end_date")) <= 0
                        && (call.get("product_id").isEmpty() || call.get("product_id").equals(c.get("product_id").getAsString()))) {
                    found.add(c);
                }
            }
            int maxPage = Math.max(1, (found.size() + PAGE_ROWS - 1) / PAGE_ROWS);
            int nowPage = Math.min(Math.max(call.getInt("now_page", 1), 1), maxPage);
            JsonArray list = new JsonArray();
            for (int i = (nowPage - 1) * PAGE_ROWS; i < Math.min(nowPage * PAGE_ROWS, found.size()); i++) {
                list.add(row(found.get(i)));
            }
            JsonObject page = new JsonObject();
            page.addProperty("now_page", nowPage);
            page.addProperty("page_rows", PAGE_ROWS);
            page.addProperty("max_page", maxPage);
            JsonArray products = new JsonArray();
            JsonObject all = new JsonObject();
            all.addProperty("product_id", "");
            all.addProperty("product_type", "");
            all.addProperty("name", "All products");
            products.add(all);
            Set<String> seen = new HashSet<>();
            for (JsonElement e : s.data().getAsJsonArray("vouchers")) {
                JsonObject v = e.getAsJsonObject();
                if (v.get("uid").equals(call.merchant.get("uid")) && seen.add(v.get("product_id").getAsString())) {
                    JsonObject p = new JsonObject();
                    p.add("product_id", v.get("product_id"));
                    p.add("product_type", v.get("type"));
                    p.add("name", v.get("product_name"));
                    products.add(p);
                }
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            d.add("list_total", total(s, call, found));
            d.add("page", page);
            d.add("product_list", products);
            return StandInServer.ok(d);
        });
        s.route("mobile_count/consumeSearchList", call -> {
            List<JsonObject> found = new ArrayList<>();
            String wanted = call.get("serialno").trim();
            for (JsonObject c : newestFirst(s, call)) {
                if (!wanted.isEmpty() && c.has("serialno") && c.get("serialno").getAsString().startsWith(wanted)) {
                    found.add(c);
                }
            }
            if (found.isEmpty()) {
                return StandInServer.reply(300, "No consumption of this voucher", null);
            }
            JsonArray list = new JsonArray();
            for (JsonObject c : found) {
                list.add(row(c));
            }
            JsonObject d = new JsonObject();
            d.add("list", list);
            d.add("list_total", total(s, call, found));
            return StandInServer.ok(d);
        });
        s.route("mobile_count/shownoprint", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : newestFirst(s, call)) {
                if (c.get("time").getAsString().startsWith(call.get("print_date")) && c.get("print_times").getAsInt() == 0) {
                    list.add(row(c));
                }
            }
            if (list.size() == 0) {
                return StandInServer.reply(201, "No unprinted receipts on " + call.get("print_date"), null);
            }
            return StandInServer.ok(list);
        });
    }

    static final int PAGE_ROWS = 10;

    /** The merchant's records with a voucher behind them, newest first. */
    static List<JsonObject> newestFirst(StandInServer s, StandInServer.Call call) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : consumptions(s, call)) {
            if (c.has("serialno")) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        return mine;
    }

    /** Number of records and their settlement total, in the merchant's currency. */
    static JsonObject total(StandInServer s, StandInServer.Call call, List<JsonObject> records) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (JsonObject c : records) {
            sum = sum.add(new BigDecimal(c.get("const_clearing_money").getAsString()));
        }
        String symbol = "";
        for (JsonElement v : s.data().getAsJsonArray("vouchers")) {
            if (v.getAsJsonObject().get("uid").equals(call.merchant.get("uid"))) {
                symbol = v.getAsJsonObject().get("currency_symbol").getAsString();
            }
        }
        JsonObject t = new JsonObject();
        t.addProperty("ticket_num", String.valueOf(records.size()));
        t.addProperty("currency_symbol", symbol);
        t.addProperty("total_const_clearing_money", sum.toPlainString());
        return t;
    }

    /** The merchant's voucher the call names by serialno, or null. */
    static JsonObject voucher(StandInServer s, StandInServer.Call call) {
        for (JsonElement e : s.data().getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("serialno").getAsString().equals(call.get("serialno").trim())
                    && v.get("uid").getAsString().equals(call.merchant.get("uid").getAsString())) {
                return v;
            }
        }
        return null;
    }

    /** Why the voucher cannot be used, or null when it can. */
    static String refusal(JsonObject v, StandInServer.Call call) {
        if (v == null || !v.get("secret").getAsString().equals(call.get("secret").trim())) {
            return "Wrong voucher code or password";
        }
        switch (v.get("status").getAsString()) {
            case "used":
                return "This voucher has already been used";
            case "expired":
                return "This voucher has expired";
            default:
                return null;
        }
    }

    /** A new consumption record of the voucher at the time given, not yet printed. */
    static JsonObject consumption(JsonObject v, String time, int number) {
        JsonObject c = new JsonObject();
        c.add("uid", v.get("uid"));
        c.addProperty("time", time);
        c.add("serialno", v.get("serialno"));
        c.add("secret", v.get("secret"));
        c.add("order_type", v.get("type"));
        c.add("product_type", v.get("type"));
        for (String key : KEPT) {
            if (v.has(key)) {
                c.add(key, v.get(key));
            }
        }
        c.addProperty("page_order", String.format(Locale.US, "%04d", number));
        c.add("tiaoma", v.get("serialno"));
        if ("15".equals(v.get("type").getAsString())) {
            // one ticket of the voucher
            c.addProperty("cnt", "1");
        }
        c.addProperty("print_times", 0);
        c.addProperty("red_point", 0);
        return c;
    }

    /** A record as the app reads it: the record with its day and time of day apart. */
    static JsonObject row(JsonObject c) {
        JsonObject r = c.deepCopy();
        String time = c.get("time").getAsString();
        r.addProperty("usedtime_day", time.substring(0, 10));
        r.addProperty("usedtime_hours_minute", time.substring(11, 16));
        return r;
    }

    /** The consumption records of the call's merchant, oldest first. */
    static List<JsonObject> consumptions(StandInServer s, StandInServer.Call call) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.data().getAsJsonArray("consumptions")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(call.merchant.get("uid").getAsString())) {
                mine.add(e.getAsJsonObject());
            }
        }
        return mine;
    }

    /** Turns the seeded records' day offsets into times, and fills them from their "like" voucher. */
    static void seedTimes(JsonObject data) {
        JsonArray seeded = data.getAsJsonArray("consumptions");
        JsonArray records = new JsonArray();
        for (JsonElement e : seeded) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("day")) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, c.get("day").getAsInt());
                JsonObject like = null;
                for (JsonElement v : data.getAsJsonArray("vouchers")) {
                    if (v.getAsJsonObject().get("serialno").getAsString().equals(c.get("like").getAsString())) {
                        like = v.getAsJsonObject().deepCopy();
                    }
                }
                like.add("serialno", c.get("serialno"));
                JsonObject filled = consumption(like, day(cal.getTime()) + " " + c.get("at").getAsString(), records.size() + 1);
                if (c.has("print_times")) {
                    filled.add("print_times", c.get("print_times"));
                }
                c = filled;
            }
            records.add(c);
        }
        data.add("consumptions", records);
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
    }
}
