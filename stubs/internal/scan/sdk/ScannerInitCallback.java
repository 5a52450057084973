// Stand-in for the vendor liveness SDK (no registry serves it): run when the scanner's dispatcher is initialised.
package internal.scan.sdk;

import android.util.Log;

import com.dorviria.xscan.MNScanner;

public class ScannerInitCallback implements Runnable {
    private final MNScanner scanner;
    private final String appKey;

    public ScannerInitCallback(MNScanner scanner, String appKey) {
        this.scanner = scanner;
        this.appKey = appKey;
    }

    @Override
    public void run() {
        Log.d("MNScanner", "initialised for " + appKey + " with " + scanner.getContext());
    }
}
