package com.dorviria.xscan.net.listener;

/**
 * Upload of the captured images through the business's own proxy.
 */
public interface IProxyUploadImage {

    /** Receives the proxy's answer to an upload. */
    interface IProxyUploadImageNetResult {
        void proxyUploadImageResult(String result);
    }
}
