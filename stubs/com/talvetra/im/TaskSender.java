// Stand-in for the IMJ client SDK's synchronous packet sender (com.talvetra.im).
package com.talvetra.im;

public interface TaskSender {
    /** Returns the server's reply packet, or null when none came. */
    IMJPacket sendPacketSync(IMJPacket packet) throws Exception;
}
