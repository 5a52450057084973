// Stand-in for the vendor liveness SDK (no registry serves it): its location provider: the system's last
// known passive fix, or 0/0 when there is none or no permission.
package internal.scan.sdk.location;

import android.content.Context;
import android.location.LocationManager;

public final class LocationProvider {
    public static final class Location {
        public float latitude;
        public float longitude;
    }

    private final Context context;

    private LocationProvider(Context context) {
        this.context = context;
    }

    public static LocationProvider getInstance(Context context) {
        return new LocationProvider(context);
    }

    public Location getLocation() {
        Location location = new Location();
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            android.location.Location last = lm == null ? null : lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (last != null) {
                location.latitude = (float) last.getLatitude();
                location.longitude = (float) last.getLongitude();
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no provider: 0/0
        }
        return location;
    }
}
