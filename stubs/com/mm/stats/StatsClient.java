// Stand-in for the vendor's statistics SDK (com.mm.stats.StatsClient, not served by Maven Central):
// it would send play reports to the vendor's stats server, which is not reachable here; reports are
// dropped.
package com.mm.stats;

public final class StatsClient {

    private StatsClient() {
    }

    public static void upload(String json) {
    }
}
