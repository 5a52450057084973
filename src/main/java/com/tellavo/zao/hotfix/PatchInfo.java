/*
 * Carries the versions, download URL and signature of one patch; toString prints all four for
 * logging.
 */
package com.tellavo.zao.hotfix;

public class PatchInfo {
    public int baseVersion;
    public int patchVersion;
    public String patchUrl;
    public String patchSign;

    @Override
    public String toString() {
        return "baseVersion=" + baseVersion + ", patchVersion=" + patchVersion
                + ", patchUrl=" + patchUrl + ", patchSign=" + patchSign;
    }
}
