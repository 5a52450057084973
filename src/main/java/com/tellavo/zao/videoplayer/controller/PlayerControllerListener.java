package com.tellavo.zao.videoplayer.controller;

import androidx.annotation.Keep;

/**
 * The interface Player controller listener.
 */
@Keep
public interface PlayerControllerListener extends PlayerCallback
{

}
