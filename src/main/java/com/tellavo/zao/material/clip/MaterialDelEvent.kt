/*
 * Wraps a single clip id string as an event object.
 */
package com.tellavo.zao.material.clip

class MaterialDelEvent(val clipId: String)
