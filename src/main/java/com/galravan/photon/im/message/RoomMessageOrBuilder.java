package com.galravan.photon.im.message;

import com.google.b.z;

/**
 * Empty. Lets RoomMessage and its Builder be used through one type.
 */
public interface RoomMessageOrBuilder extends z {
}
