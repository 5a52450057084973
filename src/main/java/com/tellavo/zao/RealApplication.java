/*
 * Starts the app through TinkerApplication, naming the delegate application class and the loader
 * class by string.
 */
package com.tellavo.zao;

import com.tencent.tinker.loader.app.TinkerApplication;

public class RealApplication extends TinkerApplication {
    public RealApplication() {
        super(15,
                "com.tellavo.zao.core.ApplicationDelegator",
                "com.tencent.tinker.loader.TinkerLoader",
                false);
    }
}
