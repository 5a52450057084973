// Stand-in for the ijk-based VOD player SDK (tv.danmaku.ijk.media.momoplayer, native, not served by Maven Central):
// the common base of its players.
package tv.danmaku.ijk.media.momoplayer;

public abstract class BaseMediaPlayer {
}
