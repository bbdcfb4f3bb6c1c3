/*
 * Part of the stand-in merchant server (see StandInServer): Alipay checkout.
 */
package stubserver;

class BillingRoutes {

    static void register(StandInServer s) {
    }
}
