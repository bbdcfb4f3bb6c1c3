/*
 * Part of the stand-in merchant server (see StandInServer): the Mine tab: password change, hotlines and business hours.
 */
package stubserver;

import com.google.gson.JsonObject;

class MineRoutes {

    static void register(StandInServer s) {
        // The app URL-decodes this path's info.
        s.route("mobile_admin/doModifyPassword", call -> {
            String newPassword = call.get("newPassword");
            if (!call.merchant.get("password").getAsString().equals(call.get("oldPassword"))) {
                return StandInServer.reply(300, StandInServer.encoded("The current password is wrong"), null);
            }
            if (newPassword.trim().isEmpty() || !newPassword.equals(call.get("confirmPassword"))) {
                return StandInServer.reply(300, StandInServer.encoded("The new passwords are empty or differ"), null);
            }
            call.merchant.addProperty("password", newPassword);
            s.endSessions(call.merchant);
            return StandInServer.ok(null);
        });
        s.route("mobile_admin/showPhone", call -> StandInServer.ok(mine(s).getAsJsonArray("hotlines")));
        s.route("mobile_admin/showHours", call -> {
            JsonObject hours = mine(s).getAsJsonObject("hours").getAsJsonObject(call.merchant.get("uid").getAsString());
            return hours == null ? StandInServer.reply(300, "No business hours set", null) : StandInServer.ok(hours);
        });
        s.route("mobile_admin/upHours", call -> {
            String start = call.get("start_hours");
            String end = call.get("end_hours");
            if (!isTime(start) || !isTime(end)) {
                return StandInServer.reply(300, "Times must be HH:mm", null);
            }
            JsonObject hours = new JsonObject();
            hours.addProperty("start_hours", start);
            hours.addProperty("end_hours", end);
            mine(s).getAsJsonObject("hours").add(call.merchant.get("uid").getAsString(), hours);
            return StandInServer.reply(200, "Business hours saved", null);
        });
    }

    private static JsonObject mine(StandInServer s) {
        return s.data().getAsJsonObject("mine");
    }

    private static boolean isTime(String t) {
        return t.matches("([01]\\d|2[0-3]):[0-5]\\d");
    }
}
