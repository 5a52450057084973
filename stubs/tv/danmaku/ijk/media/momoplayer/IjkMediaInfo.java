// Stand-in for the ijk-based VOD player SDK (tv.danmaku.ijk.media.momoplayer, native, not served by Maven Central):
// what the player knows of the opened media.
package tv.danmaku.ijk.media.momoplayer;

public class IjkMediaInfo {
    public String mVideoDecoder = "stand-in";
    public String mAudioDecoder = "stand-in";
    public IjkMediaMeta mMeta = new IjkMediaMeta();
}
