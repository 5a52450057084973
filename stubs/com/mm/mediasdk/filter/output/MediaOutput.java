// Stand-in for the camera/GL media SDK (com.mm.mediasdk.filter.output.MediaOutput): a receiver of
// the recorder's output.
package com.mm.mediasdk.filter.output;

public interface MediaOutput {
}
