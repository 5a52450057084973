/*
 * Turns the data object of a hotfix check response into an action. For patch and clean it also
 * reads the two versions, and for patch alone the download URL and signature.
 */
package com.tellavo.zao.hotfix;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckResult {
    public Action action;
    public PatchInfo patchInfo;

    public enum Action {
        patch,
        clean,
        none
    }

    public static CheckResult parse(JSONObject data) throws JSONException {
        CheckResult result = new CheckResult();
        // Matching is case-sensitive against the lower-case constant names; an action that names
        // no constant throws IllegalArgumentException, not JSONException.
        result.action = Enum.valueOf(Action.class, data.optString("action"));

        if (Action.patch == result.action) {
            result.patchInfo = new PatchInfo();
            result.patchInfo.baseVersion = data.getInt("base_version");
            result.patchInfo.patchVersion = data.getInt("patch_version");
            result.patchInfo.patchUrl = data.getString("patch_url");
            result.patchInfo.patchSign = data.getString("sign");
        } else if (Action.clean == result.action) {
            result.patchInfo = new PatchInfo();
            result.patchInfo.baseVersion = data.getInt("base_version");
            result.patchInfo.patchVersion = data.getInt("patch_version");
        } else if (Action.none == result.action) {
            result.action = Action.none;
        }

        return result;
    }
}
