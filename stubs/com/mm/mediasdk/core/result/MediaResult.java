// Stand-in for the camera/GL media SDK (com.mm.mediasdk.core.result.MediaResult): result of a
// recording.
package com.mm.mediasdk.core.result;

public class MediaResult {
}
