// Stand-in for the ijk-based VOD player SDK (tv.danmaku.ijk.media.momoplayer, native, not served by Maven Central):
// the stream facts of an opened media.
package tv.danmaku.ijk.media.momoplayer;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaMeta {

    public static class IjkStreamMeta {
        public long mBitrate;
        public int mWidth;
        public int mHeight;
    }

    public IjkStreamMeta mVideoStream = new IjkStreamMeta();
    public IjkStreamMeta mAudioStream = new IjkStreamMeta();
    public int isCached;
    final Map<String, Integer> ints = new HashMap<>();

    public int getInt(String key) {
        Integer v = ints.get(key);
        return v == null ? 0 : v;
    }
}
