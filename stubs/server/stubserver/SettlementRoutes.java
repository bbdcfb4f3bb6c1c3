/*
 * Part of the stand-in merchant server (see StandInServer): settlements: unpaid money, applying for payment and the paid history.
 */
package stubserver;

class SettlementRoutes {

    static void register(StandInServer s) {
    }
}
