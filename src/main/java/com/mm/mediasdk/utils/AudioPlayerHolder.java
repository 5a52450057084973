/*
 * Wraps an optional speed-control audio player with null-safe pause, stop and release calls, and
 * keeps a list of position listeners that release clears.
 */
package com.mm.mediasdk.utils;

import com.talvetra.moment.mediautils.AudioSpeedControlPlayer;

import java.util.List;

public class AudioPlayerHolder
{
  private AudioSpeedControlPlayer player;
  private int playPosition;
  private List<AudioSpeedControlPlayer.OnPlayPositionListener> positionListeners;

  public void release()
  {
    if (player != null) {
      if (player.isPlaying()) {
        player.pause();
      }
      player.release();
    }

    clearListeners();
  }

  private void clearListeners() {
    if (positionListeners != null) {
      positionListeners.clear();
      positionListeners = null;
    }
  }

  public boolean isPlaying() {
    return (player != null) && (player.isPlaying());
  }

  public void pausePlayback() {
    if ((player != null) && (player.isPlaying())) {
      player.pause();
    }
  }

  public void stop() {
    playPosition = 0;

    // The player is released and dropped only while it is playing; a paused player is kept.
    if ((player != null) && (player.isPlaying())) {
      pausePlayback();
      player.release();
      player = null;
    }
  }

  public void resetPlayer() {
    // Needs a player to be set, since player is not null-checked here.
    player.pause();
    player.reset();
  }
}
