// Stand-in for the liveness SDK's network helper (sdk.face.certification.util), which no registry
// serves: the kind of the active network, read from the system.
package sdk.face.certification.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mm.common.app.AppContextHolder;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    /** "wifi", "mobile" or another type name of the active network, or "none". */
    public static String getNetworkStatus() {
        Context context = AppContextHolder.getContext();
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName().toLowerCase();
    }
}
