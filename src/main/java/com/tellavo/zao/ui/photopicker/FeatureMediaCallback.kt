/*
 * Declares a one-method callback that receives a picked FeatureMedia, which may be null.
 */
package com.tellavo.zao.ui.photopicker

import com.tellavo.zao.models.db.FeatureMedia

interface FeatureMediaCallback {
    fun onMediaPicked(featureMedia: FeatureMedia?)
}
