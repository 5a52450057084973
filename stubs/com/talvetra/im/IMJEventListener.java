// Stand-in for the IMJ client SDK's connection event listener (com.talvetra.im).
// Events as MOMClientX reads them: 0 connecting, 1 authenticated, 2..4 disconnected.
package com.talvetra.im;

public interface IMJEventListener {
    void onEvent(int event, String data);
}
