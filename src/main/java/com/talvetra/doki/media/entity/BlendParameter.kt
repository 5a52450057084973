/*
 * Carries a single mutable type string.
 */
package com.talvetra.doki.media.entity

class BlendParameter {
    var type: String = ""
}
