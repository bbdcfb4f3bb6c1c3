/*
 * Part of the stand-in merchant server (see StandInServer): vouchers and their consumptions.
 */
package stubserver;

import com.google.gson.JsonElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class VoucherRoutes {

    static void register(StandInServer s) {
        s.route("mobile_count/todayUsedNum", call -> {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            int used = 0;
            for (JsonElement c : s.data().getAsJsonArray("consumptions")) {
                if (c.getAsJsonObject().get("uid").getAsString().equals(call.merchant.get("uid").getAsString())
                        && c.getAsJsonObject().get("time").getAsString().startsWith(today)) {
                    used++;
                }
            }
            return StandInServer.ok(used);
        });
    }
}
