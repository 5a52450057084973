/*
 * Declares a final StatsUploader subclass that adds no members.
 */
package com.mm.player.analytics;

import com.mm.stats.StatsUploader;

public final class VodStatsUploader extends StatsUploader {
}
