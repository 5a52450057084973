// Stand-in for the vendor liveness SDK (no registry serves it): the answer to a 1:n match.
package sdk.face.certification.callback;

import sdk.face.certification.result.MatchResult;

public interface MatchCallback {
    void onSuccess(MatchResult result);

    void onError(int code, String message);
}
