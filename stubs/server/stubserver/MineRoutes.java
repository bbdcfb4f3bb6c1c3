/*
 * Part of the stand-in merchant server (see StandInServer): the Mine tab: password change, hotlines and business hours.
 */
package stubserver;

class MineRoutes {

    static void register(StandInServer s) {
    }
}
