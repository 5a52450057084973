/*
 * Data class holding a color as a list of float components.
 */
package com.talvetra.doki.media.entity

data class Parameters(val color: List<Float>)
