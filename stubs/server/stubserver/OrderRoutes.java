/*
 * Part of the stand-in merchant server (see StandInServer): orders: the list, search, details, receiving and second confirmation.
 */
package stubserver;

class OrderRoutes {

    static void register(StandInServer s) {
    }
}
