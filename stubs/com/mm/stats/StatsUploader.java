// Stand-in for the vendor's statistics SDK (com.mm.stats.StatsUploader): requests to the vendor's
// stats API ("playerConfig", "ipInfo"). That server is not reachable here: every request fails with
// an IOException, and the callers keep their cached or default values.
package com.mm.stats;

import java.io.IOException;
import java.util.Map;

public class StatsUploader {

    public String request(String api, Map params) throws IOException {
        throw new IOException("stats server not available: " + api);
    }
}
