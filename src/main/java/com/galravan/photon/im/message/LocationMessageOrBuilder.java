package com.galravan.photon.im.message;

import com.google.b.z;

/**
 * Empty. Lets LocationMessage and its Builder be used through one type.
 */
public interface LocationMessageOrBuilder extends z {
}
