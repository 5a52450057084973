/*
 * A field-less event type; only its class carries any meaning.
 */
package com.tellavo.zao.material.clip

class MaterialRefreshEvent
