/*
 * Runs on any executor to release a VideoPlayer when one was given, logging an
 * IllegalStateException from release instead of propagating it.
 */
package com.mm.player.analytics;

import com.galravan.mdlog.MDLog;
import com.mm.player.VideoPlayer;

public final class PlayerReleaseTask implements Runnable {
    final VideoPlayer player;

    public PlayerReleaseTask(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        try {
            // A null player makes run a no-op.
            if (player != null) {
                player.release();
            }
        } catch (IllegalStateException e) {
            MDLog.printErrStackTrace("CosmosPlayer", e);
        }
    }
}
