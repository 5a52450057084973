package com.tellavo.zao.videoplayer.controller;

import annotation.Keep2;

/**
 * The interface Player controller listener.
 */
@Keep2
public interface PlayerControllerListener extends PlayerCallback
{

}
