/*
 * Part of the stand-in merchant server (see StandInServer): logging in and out, and the
 * payment password check.
 */
package stubserver;

import com.google.gson.JsonObject;

/**
 * dologin checks the password and returns chosen merchant fields; docustomer needs the session
 * merchant's customer id and payment password; dologout ends its sessions.
 */
class AccountRoutes {

    static void register(StandInServer s) {
        s.route("mobile_welcome/dologin", call -> {
            JsonObject m = s.merchant(call.get("username"));
            if (m == null || !m.get("password").getAsString().equals(call.get("password"))) {
                return StandInServer.reply(300, StandInServer.encoded("Wrong account or password"), null);
            }
            s.login(call, m);
            JsonObject data = new JsonObject();
            for (String key : new String[]{"uid", "customer_id", "username", "is_can_print", "is_can_payment"}) {
                if (m.has(key)) {
                    data.add(key, m.get(key));
                }
            }
            return StandInServer.ok(data);
        });
        s.route("mobile_welcome/docustomer", call -> {
            if (!call.merchant.get("customer_id").getAsString().equals(call.get("customerId"))
                    || !call.merchant.get("pay_password").getAsString().equals(call.get("pay_password"))) {
                return StandInServer.reply(300, "Wrong payment password", null);
            }
            return StandInServer.reply(200, "Payment password checked", null);
        });
        s.route("mobile_welcome/dologout", call -> {
            s.endSessions(call.merchant);
            return StandInServer.ok(null);
        });
    }
}
