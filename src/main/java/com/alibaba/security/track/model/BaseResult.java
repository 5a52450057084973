/*
 * Empty serializable base type extended by result classes such as VerifyResult2.
 */
package com.alibaba.security.track.model;

import java.io.Serializable;

public abstract class BaseResult implements Serializable {
}
