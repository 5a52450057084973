/*
 * Wraps a MagicRecentFeature in a class that exposes it as a read-only property.
 */
package com.tellavo.zao.ui.photopicker

import com.tellavo.zao.models.db.MagicRecentFeature

class RecentFeatureHolder(val feature: MagicRecentFeature)
