/*
 * Reports location as available when either the GPS or the network provider is enabled, which
 * reflects whether providers are switched on rather than a per-app grant.
 */
package com.tellavo.zao.permission.checker;

import android.content.Context;
import android.location.LocationManager;

class LocationChecker extends PermissionGuide {
    @Override
    public boolean isGranted(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = false, network = false;
        // Without a LocationManager the check cannot run, so it reports granted.
        if (lm == null) return true;

        try {
            gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gps || network) {
                return true;
            }
        } catch (Exception ex) {
        }

        // Reached when both providers are off or a provider query threw.
        return false;
    }
}
