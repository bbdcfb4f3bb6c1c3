/*
 * Part of the stand-in merchant server (see StandInServer): the merchant's messages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

class MessageRoutes {

    static final int PAGE_ROWS = 10;

    static void register(StandInServer s) {
        s.route("mobile_message/messagelist", call -> {
            JsonArray mine = mine(s, call);
            int from = (call.getInt("nowPage", 1) - 1) * PAGE_ROWS;
            JsonArray page = new JsonArray();
            for (int i = Math.max(from, 0); i < Math.min(from + PAGE_ROWS, mine.size()); i++) {
                page.add(mine.get(i));
            }
            return StandInServer.ok(page);
        });
        // Opening a message marks it read.
        s.route("mobile_message/messagedetail", call -> {
            for (JsonElement m : mine(s, call)) {
                if (m.getAsJsonObject().get("id").getAsString().equals(call.get("id"))) {
                    m.getAsJsonObject().addProperty("is_read", "1");
                    return StandInServer.ok(m);
                }
            }
            return StandInServer.reply(300, "No such message", null);
        });
    }

    /** The messages of the call's merchant, newest first as the data lists them. */
    private static JsonArray mine(StandInServer s, StandInServer.Call call) {
        JsonArray mine = new JsonArray();
        for (JsonElement m : s.data().getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("uid").getAsString().equals(call.merchant.get("uid").getAsString())) {
                mine.add(m);
            }
        }
        return mine;
    }
}
