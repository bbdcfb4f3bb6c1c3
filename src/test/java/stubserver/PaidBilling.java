package stubserver;

/** Test code alone: makes a stand-in server's billing (BillingRoutes) answer paid. */
public final class PaidBilling {

    private PaidBilling() {
    }

    public static void turnOn(StandInServer server) {
        BillingRoutes.PAID.add(server);
    }
}
