// Stand-in for the ijk-based VOD player SDK (tv.danmaku.ijk.media.momoplayer, native, not served by Maven Central):
// the network pull timings of a stream (none here: no network pull happens).
package tv.danmaku.ijk.media.momoplayer;

public class pullDetect {
    public long timestamp;
    public long firstPacketTime;
}
