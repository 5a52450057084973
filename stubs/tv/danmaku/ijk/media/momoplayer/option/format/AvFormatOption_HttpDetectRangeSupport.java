// Stand-in for the ijk-based VOD player SDK (tv.danmaku.ijk.media.momoplayer, native, not served by Maven Central):
// the HTTP range-detection format option.
package tv.danmaku.ijk.media.momoplayer.option.format;

public enum AvFormatOption_HttpDetectRangeSupport {
    Default, Disable, Enable
}
