// Stand-in for the video proxy/preload SDK (com.dorviria.proxy.ProxyContextHolder): the context the
// proxy works in, set by the player before proxyInit.
package com.dorviria.proxy;

import android.content.Context;

public final class ProxyContextHolder {
    public static Context sContext;

    private ProxyContextHolder() {
    }
}
