/*
 * Part of the stand-in merchant server (see StandInServer): orders: the list, search, details, receiving and second confirmation.
 * An order's result_status is "a" (not received yet), "c" (received) or "b" (reported as an exception);
 * its confirm_status is "0" (needs no second confirmation), "1" (waits for it), "2" (confirmed) or "3" (refused).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

class OrderRoutes {

    static final int PAGE_ROWS = 5;

    static void register(StandInServer s) {
        s.route("mobile_order/jpzorderList", call -> {
            String status = call.get("result_status");
            List<JsonObject> rows = mine(s, call, o -> "all".equals(status) || str(o, "result_status").equals(status));
            int n = call.getInt("now_page", 1);
            // all_last=1 asks again for every row of pages 1..now_page, given once.
            return orderList("1".equals(call.get("all_last")) ? rows.subList(0, Math.min(n * PAGE_ROWS, rows.size())) : page(rows, n));
        });
        s.route("mobile_order/jpzsearchorderlist", call -> {
            String status = call.get("result_status");
            Predicate<JsonObject> inStatus = o -> "all".equals(status) || str(o, "result_status").equals(status);
            if ("order".equals(call.get("search_type"))) {
                String id = call.get("order_id").trim();
                if (id.isEmpty()) {
                    return StandInServer.reply(300, StandInServer.encoded("Please enter the order No."), null);
                }
                return orderList(mine(s, call, o -> inStatus.test(o) && str(o, "orderid").equals(id)));
            }
            String from = call.get("time_start");
            String to = call.get("time_end");
            return orderList(page(mine(s, call, o -> inStatus.test(o)
                    && (from.isEmpty() || useDate(o).compareTo(from) >= 0)
                    && (to.isEmpty() || useDate(o).compareTo(to) <= 0)), call.getInt("now_page", 1)));
        });
        s.route("mobile_order/detail", call -> {
            JsonObject o = order(s, call, call.get("id"));
            if (o == null || !str(o, "type").equals(call.get("type"))) {
                return StandInServer.reply(300, StandInServer.encoded("No such order"), null);
            }
            return StandInServer.ok(detail(o));
        });
        s.route("mobile_order/frontHotelOrder", call -> receive(call, order(s, call, call.get("hotelorderid")), true));
        s.route("mobile_order/receiveLocalOrder", call -> receive(call, order(s, call, call.get("orderid")), false));
        s.route("mobile_order/confirmorders", call -> {
            String status = call.get("status");
            JsonArray rows = new JsonArray();
            for (JsonObject o : page(mine(s, call, x -> "1".equals(status) ? str(x, "confirm_status").equals("1")
                    : str(x, "confirm_status").matches("[23]")), call.getInt("nowPage", 1))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", str(o, "orderid"));
                row.addProperty("ordertype", str(o, "type"));
                row.addProperty("name", str(o, "product_name"));
                row.addProperty("addtime", str(o, "addtime"));
                row.addProperty("confirm_status_show", confirmText(o));
                rows.add(row);
            }
            return StandInServer.ok(rows);
        });
        s.route("mobile_order/confirmHotelOrder", call -> confirm(call, order(s, call, call.get("hotelorderid")), true));
        s.route("mobile_order/confirmLocalOrder", call -> confirm(call, order(s, call, call.get("orderid")), false));
        s.route("mobile_order/customertouserlog", call -> {
            JsonObject o = order(s, call, call.get("order_id"));
            if (o == null) {
                return StandInServer.reply(300, StandInServer.encoded("No such order"), null);
            }
            if (call.get("to_user_log").trim().isEmpty()) {
                return StandInServer.reply(300, StandInServer.encoded("Please enter the message"), null);
            }
            JsonObject log = new JsonObject();
            log.addProperty("time", now());
            log.addProperty("order_type", call.get("order_type"));
            log.addProperty("text", call.get("to_user_log"));
            if (!o.has("user_logs")) {
                o.add("user_logs", new JsonArray());
            }
            o.getAsJsonArray("user_logs").add(log);
            return StandInServer.ok(null);
        });
    }

    /** Receiving (status 1) or reporting an exception (status 2) for an order not received yet. */
    private static JsonObject receive(StandInServer.Call call, JsonObject o, boolean hotel) {
        if (o == null || hotel != "1".equals(str(o, "type"))) {
            return StandInServer.reply(300, StandInServer.encoded("No such order"), null);
        }
        if (!"a".equals(str(o, "result_status"))) {
            return StandInServer.reply(300, StandInServer.encoded("Order " + str(o, "orderid") + " has been handled already"), null);
        }
        String status = call.get("status");
        if (!status.matches("[12]")) {
            return StandInServer.reply(300, StandInServer.encoded("Unknown operation"), null);
        }
        o.addProperty("result_status", "1".equals(status) ? "c" : "b");
        o.addProperty("receive_remark", call.get("customer_remark"));
        o.addProperty("receive_time", now());
        return StandInServer.reply(200, StandInServer.encoded("1".equals(status) ? "Order " + str(o, "orderid") + " received"
                : "Order " + str(o, "orderid") + " reported as an exception"), null);
    }

    /** The second confirmation: success (status 1) or failure (status 2) of an order that waits for it. */
    private static JsonObject confirm(StandInServer.Call call, JsonObject o, boolean hotel) {
        if (o == null || hotel != "1".equals(str(o, "type"))) {
            return StandInServer.reply(300, StandInServer.encoded("No such order"), null);
        }
        if (!"1".equals(str(o, "confirm_status"))) {
            return StandInServer.reply(300, StandInServer.encoded("Order " + str(o, "orderid") + " needs no confirmation"), null);
        }
        String status = call.get("status");
        if (!status.matches("[12]")) {
            return StandInServer.reply(300, StandInServer.encoded("Unknown operation"), null);
        }
        o.addProperty("confirm_status", "1".equals(status) ? "2" : "3");
        o.addProperty("confirm_remark", call.get("customer_remark"));
        o.addProperty("confirm_time", now());
        return StandInServer.reply(200, StandInServer.encoded("Order " + str(o, "orderid") + ": " + confirmText(o)), null);
    }

    /** The order's fields as the detail screens read them. */
    private static JsonObject detail(JsonObject o) {
        JsonObject d = o.deepCopy();
        d.remove("uid");
        d.addProperty("order_id", str(o, "orderid"));
        d.addProperty("order_type", str(o, "type"));
        d.addProperty("result_status_str", resultText(o));
        d.addProperty("confirm_status_show", confirmText(o));
        d.addProperty("show_no_receive", "a".equals(str(o, "result_status")) ? "1" : "0");
        d.addProperty("show_confirm", "1".equals(str(o, "confirm_status")) ? "1" : "0");
        d.addProperty("show_send_to_user", "16".equals(str(o, "type")) ? "0" : "1");
        // extraInfo travels as JSON text; "" when the order has none
        JsonElement extra = o.get("extraInfo");
        d.addProperty("extraInfo", extra == null || !extra.isJsonObject() ? "" : extra.toString());
        return d;
    }

    private static JsonObject orderList(Iterable<JsonObject> orders) {
        JsonArray rows = new JsonArray();
        for (JsonObject o : orders) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"orderid", "type", "checkin_date", "checkout_date", "pre_date", "customer_read_status"}) {
                row.addProperty(key, str(o, key));
            }
            row.addProperty("product_name_show", str(o, "product_name"));
            row.addProperty("meal_name_show", str(o, "meal_name"));
            row.addProperty("meal_num_show", "x" + str(o, "cnt"));
            row.addProperty("result_status_str", resultText(o));
            row.addProperty("receive_status", "c".equals(str(o, "result_status")) ? 1 : 0);
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("orderlist", rows);
        return StandInServer.ok(data);
    }

    private static List<JsonObject> mine(StandInServer s, StandInServer.Call call, Predicate<JsonObject> which) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.data().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "uid").equals(str(call.merchant, "uid")) && which.test(o)) {
                list.add(o);
            }
        }
        return list;
    }

    private static JsonObject order(StandInServer s, StandInServer.Call call, String id) {
        List<JsonObject> found = mine(s, call, o -> str(o, "orderid").equals(id));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Page n (from 1) of the list; empty past the end. */
    private static List<JsonObject> page(List<JsonObject> all, int n) {
        int from = Math.max(n - 1, 0) * PAGE_ROWS;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(from + PAGE_ROWS, all.size()));
    }

    /** The day the order is used: check-in for hotels, otherwise the date of use. */
    private static String useDate(JsonObject o) {
        return "1".equals(str(o, "type")) ? str(o, "checkin_date") : str(o, "pre_date");
    }

    private static String resultText(JsonObject o) {
        switch (str(o, "result_status")) {
            case "a": return "To accept";
            case "c": return "Accepted";
            default: return "Exception";
        }
    }

    private static String confirmText(JsonObject o) {
        switch (str(o, "confirm_status")) {
            case "1": return "To confirm";
            case "2": return "Confirmed";
            case "3": return "Booking failed";
            default: return "No confirmation needed";
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
