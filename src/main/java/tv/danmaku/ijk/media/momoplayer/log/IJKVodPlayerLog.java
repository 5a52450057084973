/*
 * Holds the context of one video-on-demand playback (player, feed ID, URI, file key, network
 * status, cache and first-render flags) and turns it into JSON log strings. The inner log classes
 * read the enclosing instance's fields when they serialise. logPullError must be called before
 * getPullErrorLog returns anything but an empty string. Network status is -1 until
 * setNetworkStatus is called.
 */
package tv.danmaku.ijk.media.momoplayer.log;

import android.net.Uri;

import org.json.JSONObject;

import tv.danmaku.ijk.media.momoplayer.IjkVodMediaPlayer;

public class IJKVodPlayerLog {

    private boolean isFirstVideoRendered;
    private boolean isCacheExist;
    private IjkVodMediaPlayer player;
    private IJKVodPullStartLog vodPullStartLog;
    private IJKVodPullErrorLog vodPullErrorLog;
    private String feedID = null;
    private Uri currentUri = null;
    private int networkStatus = -1;
    private String fileKey;

    /**
     * fileKey takes the URI path only when a URI is given; with a null URI it stays null until
     * setFileKey.
     */
    public IJKVodPlayerLog(IjkVodMediaPlayer player, Uri currentUri, String feedID) {
        this.player = player;
        this.currentUri = currentUri;
        this.isFirstVideoRendered = false;
        this.feedID = feedID;

        if (currentUri != null) {
            fileKey = currentUri.getPath();
        }
    }

    public void setNetworkStatus(int status) {
        this.networkStatus = status;
    }

    public int getNetWorkStatus() {
        return this.networkStatus;
    }

    public String getFeedID() {
        return this.feedID;
    }

    public void setFileKey(String fk) {
        this.fileKey = fk;
    }

    /**
     * Besides storing the cache flag, this sets isFirstVideoRendered to true and replaces any
     * earlier start log.
     */
    public void logPullStart(boolean isCacheExist) {
        this.isFirstVideoRendered = true;
        this.isCacheExist = isCacheExist;
        vodPullStartLog = new IJKVodPullStartLog();
    }

    public void logPullError() {
        vodPullErrorLog = new IJKVodPullErrorLog();
    }

    public void logPullStop() {
    }

    /**
     * The JSON is rebuilt on each call, so a status set after logPullError (say 1 instead of -1)
     * appears in the output.
     */
    public String getPullErrorLog() {
        if (vodPullErrorLog != null) {
            return vodPullErrorLog.toString();
        }
        return "";
    }

    public class IJKVodPullStartLog {
    }

    /**
     * Emits the same keys as the error record (feed_id, url, network_type); only player_log_type
     * differs.
     */
    public class IJKVodPlayerInitLog {
        public IJKVodPlayerInitLog() {
        }

        @Override
        public String toString() {
            String result = "";
            JSONObject o = new JSONObject();
            try {
                o.put("player_log_type", "vodPullInit");
                o.put("feed_id", IJKVodPlayerLog.this.getFeedID());
                // A null URI is written as an empty "url" value rather than leaving the key out.
                if (IJKVodPlayerLog.this.currentUri != null) {
                    o.put("url", IJKVodPlayerLog.this.currentUri.getPath());
                } else {
                    o.put("url", "");
                }
                o.put("network_type", IJKVodPlayerLog.this.getNetWorkStatus());
                result = o.toString();
            } catch (Exception e) {
            }
            return result;
        }
    }

    public class IJKVodPullErrorLog {
        public IJKVodPullErrorLog() {
        }

        @Override
        public String toString() {
            // If any put throws, this empty string is what the method returns.
            String result = "";
            JSONObject o = new JSONObject();
            try {
                o.put("player_log_type", "vodPullError");
                o.put("feed_id", IJKVodPlayerLog.this.getFeedID());
                if (IJKVodPlayerLog.this.currentUri != null) {
                    o.put("url", IJKVodPlayerLog.this.currentUri.getPath());
                } else {
                    o.put("url", "");
                }
                o.put("network_type", IJKVodPlayerLog.this.getNetWorkStatus());
                result = o.toString();
            } catch (Exception e) {
            }

            return result;
        }
    }

    public class IJKVodBufferStartLog {
    }

    public class IJKVodBufferStopLog {
    }
}
