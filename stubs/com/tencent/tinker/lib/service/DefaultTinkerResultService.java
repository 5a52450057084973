/*
 * Stand-in for Tinker's DefaultTinkerResultService (hot patching SDK, not served by Maven Central).
 */
package com.tencent.tinker.lib.service;

public class DefaultTinkerResultService extends AbstractResultService {
    @Override
    public void onPatchResult(PatchResult result) {
    }

    /** Whether the process must restart to load the patch: the stand-in never loads a patch, so a successful one always does. */
    public boolean checkIfNeedKill(PatchResult result) {
        return result != null && result.isSuccess;
    }
}
