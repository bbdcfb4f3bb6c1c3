/*
 * Part of the stand-in merchant server (see StandInServer): settlements: unpaid money, applying for payment and the paid history.
 * Data, section "settlements": "accounts" (per merchant uid: currency sign and deposit), "applications"
 * (id, uid, apply_time, status "4" = paid, else still open) and "orders" (the merchant's consumed vouchers,
 * order_type "15", and discount payments, "16", with their money; apply_id "" while unsettled, else the
 * application that settles them; a discount payment's "customer_discount" names its discount). The app
 * reads these paths' payload at top level, except applyTicketList's, and URL-decodes their info except payadd's.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class SettlementRoutes {

    static void register(StandInServer s) {
        s.route("customer_mobile/nosettlemoneyorderlist", call -> {
            JsonObject account = account(s, call);
            JsonArray orderlist = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            int number = 0;
            for (String type : new String[]{"15", "16"}) {
                List<JsonObject> rows = unsettled(s, call, type);
                BigDecimal sum = sum(rows, "money");
                JsonObject row = new JsonObject();
                row.addProperty("order_type", type);
                row.addProperty("number", String.valueOf(rows.size()));
                row.addProperty("currenct_fuhao", account.get("currenct_fuhao").getAsString());
                row.addProperty("const_clearing_money", money(sum));
                orderlist.add(row);
                total = total.add(sum);
                number += rows.size();
            }
            JsonObject totalmoney = new JsonObject();
            totalmoney.addProperty("currenct_fuhao", account.get("currenct_fuhao").getAsString());
            totalmoney.addProperty("totalmoney", money(total));
            totalmoney.addProperty("number", String.valueOf(number));
            totalmoney.addProperty("prepay_money", account.get("prepay_money").getAsString());
            JsonObject r = StandInServer.ok(null);
            r.add("totalmoney", totalmoney);
            r.add("orderlist", orderlist);
            return r;
        });
        s.route("customer_mobile/noticketsettledetail", call -> unsettledDetail(s, call, "15"));
        s.route("customer_mobile/nodiscountsettledetail", call -> unsettledDetail(s, call, "16"));

        s.route("customer_mobile/payadd", call -> {
            for (JsonObject a : applications(s, call)) {
                if (!"4".equals(a.get("status").getAsString())) {
                    return StandInServer.reply(201, "application " + a.get("id").getAsString() + " of "
                            + a.get("apply_time").getAsString() + " is still being settled", null);
                }
            }
            List<JsonObject> rows = unsettled(s, call, null);
            if (rows.isEmpty()) {
                return StandInServer.reply(202, "there is nothing to settle", null);
            }
            int id = 0;
            for (JsonElement a : settlements(s).getAsJsonArray("applications")) {
                id = Math.max(id, a.getAsJsonObject().get("id").getAsInt());
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", String.valueOf(id + 1));
            a.addProperty("uid", uid(call));
            a.addProperty("apply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            a.addProperty("status", "1");
            settlements(s).getAsJsonArray("applications").add(a);
            for (JsonObject row : rows) {
                row.addProperty("apply_id", a.get("id").getAsString());
            }
            return StandInServer.ok(null);
        });

        s.route("mobile_count/applyTicketList", call -> {
            List<JsonObject> rows = unsettled(s, call, null);
            int now = Math.max(call.getInt("now_page", 1), 1);
            String sign = account(s, call).get("currenct_fuhao").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject o : rows.subList(Math.min((now - 1) * 20, rows.size()), Math.min(now * 20, rows.size()))) {
                JsonObject row = new JsonObject();
                row.add("serialno", o.get("serialno"));
                row.add("type", o.get("order_type"));
                for (String key : new String[]{"customer_discount", "page_order", "red_point"}) {
                    if (o.has(key)) {
                        row.add(key, o.get(key));
                    }
                }
                row.addProperty("currency_symbol", sign);
                row.addProperty("const_clearing_money", money(new BigDecimal(o.get("money").getAsString())));
                row.addProperty("usedtime_day", o.get("usedtime").getAsString().substring(0, 10));
                row.addProperty("usedtime_hours_minute", o.get("usedtime").getAsString().substring(11, 16));
                list.add(row);
            }
            JsonObject page = new JsonObject();
            page.addProperty("now_page", now);
            page.addProperty("max_page", Math.max((rows.size() + 19) / 20, 1));
            JsonObject data = new JsonObject();
            data.add("page", page);
            data.add("list", list);
            data.addProperty("currency_symbol", sign);
            data.addProperty("wait_total_clearing_money", money(sum(rows, "money")));
            return StandInServer.ok(data);
        });

        s.route("customer_mobile/historysettlelist", call -> {
            List<JsonObject> apps = applications(s, call);
            apps.sort((x, y) -> y.get("apply_time").getAsString().compareTo(x.get("apply_time").getAsString()));
            String sign = account(s, call).get("currenct_fuhao").getAsString();
            JsonArray applylist = new JsonArray();
            for (JsonObject a : page(call, apps)) {
                JsonObject row = new JsonObject();
                row.add("id", a.get("id"));
                row.add("apply_time", a.get("apply_time"));
                row.addProperty("currenct_fuhao", sign);
                row.addProperty("total_pay_money", money(sum(items(s, a.get("id").getAsString()), "money")));
                row.add("status", a.get("status"));
                applylist.add(row);
            }
            JsonObject r = StandInServer.ok(null);
            r.add("pageinfo", pageinfo(call, apps.size()));
            r.add("applylist", applylist);
            return r;
        });
        s.route("customer_mobile/historysettledetail", call -> {
            String applyId = call.get("apply_id");
            boolean mine = false;
            for (JsonObject a : applications(s, call)) {
                mine |= a.get("id").getAsString().equals(applyId);
            }
            if (!mine) {
                return StandInServer.reply(300, StandInServer.encoded("No such settlement application"), null);
            }
            List<JsonObject> rows = items(s, applyId);
            String sign = account(s, call).get("currenct_fuhao").getAsString();
            JsonArray orderlist = new JsonArray();
            for (JsonObject o : page(call, rows)) {
                JsonObject row = new JsonObject();
                row.add("order_id", o.get("orderid"));
                row.add("type_id", o.get("type_id"));
                row.add("usedtime", o.get("usedtime"));
                row.addProperty("currenct_fuhao", sign);
                row.addProperty("true_clearing_money", money(new BigDecimal(o.get("money").getAsString())));
                orderlist.add(row);
            }
            JsonObject r = StandInServer.ok(null);
            r.add("pageinfo", pageinfo(call, rows.size()));
            r.add("orderlist", orderlist);
            return r;
        });
    }

    private static JsonObject unsettledDetail(StandInServer s, StandInServer.Call call, String type) {
        List<JsonObject> rows = unsettled(s, call, type);
        String sign = account(s, call).get("currenct_fuhao").getAsString();
        JsonObject detail = new JsonObject();
        detail.add("customer_name", call.merchant.get("username"));
        detail.addProperty("number", String.valueOf(rows.size()));
        detail.addProperty("currenct_fuhao", sign);
        detail.addProperty("const_clearing_money", money(sum(rows, "money")));
        JsonArray orderlist = new JsonArray();
        for (JsonObject o : page(call, rows)) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"orderid", "serialno", "order_group_id", "usedtime"}) {
                row.add(key, o.get(key));
            }
            row.addProperty("currenct_fuhao", sign);
            row.addProperty("const_clearing_money", money(new BigDecimal(o.get("money").getAsString())));
            orderlist.add(row);
        }
        JsonObject r = StandInServer.ok(null);
        r.add("pageinfo", pageinfo(call, rows.size()));
        r.add("detail", detail);
        r.add("orderlist", orderlist);
        return r;
    }

    private static JsonObject settlements(StandInServer s) {
        return s.data().getAsJsonObject("settlements");
    }

    private static String uid(StandInServer.Call call) {
        return call.merchant.get("uid").getAsString();
    }

    private static JsonObject account(StandInServer s, StandInServer.Call call) {
        for (JsonElement a : settlements(s).getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("uid").getAsString().equals(uid(call))) {
                return a.getAsJsonObject();
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("currenct_fuhao", "$");
        none.addProperty("prepay_money", "0");
        return none;
    }

    /** The merchant's unsettled orders of this type (null: of every type), in data order. */
    private static List<JsonObject> unsettled(StandInServer s, StandInServer.Call call, String type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : settlements(s).getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("uid").getAsString().equals(uid(call)) && o.get("apply_id").getAsString().isEmpty()
                    && (type == null || type.equals(o.get("order_type").getAsString()))) {
                rows.add(o);
            }
        }
        return rows;
    }

    private static List<JsonObject> applications(StandInServer s, StandInServer.Call call) {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement e : settlements(s).getAsJsonArray("applications")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid(call))) {
                apps.add(e.getAsJsonObject());
            }
        }
        return apps;
    }

    /** The orders one application settles. */
    private static List<JsonObject> items(StandInServer s, String applyId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : settlements(s).getAsJsonArray("orders")) {
            if (e.getAsJsonObject().get("apply_id").getAsString().equals(applyId)) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static BigDecimal sum(List<JsonObject> rows, String field) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : rows) {
            sum = sum.add(new BigDecimal(o.get(field).getAsString()));
        }
        return sum;
    }

    /** Money as the server writes it: no trailing zeros, "0" for nothing. */
    private static String money(BigDecimal amount) {
        return amount.signum() == 0 ? "0" : amount.stripTrailingZeros().toPlainString();
    }

    private static int rows(StandInServer.Call call) {
        return Math.max(call.getInt("pageRows", 20), 1);
    }

    private static <T> List<T> page(StandInServer.Call call, List<T> all) {
        int from = (Math.max(call.getInt("nowpage", 1), 1) - 1) * rows(call);
        return all.subList(Math.min(from, all.size()), Math.min(from + rows(call), all.size()));
    }

    private static JsonObject pageinfo(StandInServer.Call call, int total) {
        JsonObject p = new JsonObject();
        p.addProperty("nowpage", String.valueOf(Math.max(call.getInt("nowpage", 1), 1)));
        p.addProperty("pagenum", String.valueOf(Math.max((total + rows(call) - 1) / rows(call), 1)));
        p.addProperty("pagerows", String.valueOf(rows(call)));
        p.addProperty("total", String.valueOf(total));
        return p;
    }
}
