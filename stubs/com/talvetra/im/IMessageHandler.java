// Stand-in for the IMJ client SDK's packet handler interface (com.talvetra.im).
package com.talvetra.im;

public interface IMessageHandler {
    boolean matchReceive(IMJPacket packet) throws Exception;
}
