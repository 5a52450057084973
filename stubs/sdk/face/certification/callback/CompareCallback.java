// Stand-in for the vendor liveness SDK (no registry serves it): the answer to a face comparison.
package sdk.face.certification.callback;

import sdk.face.certification.result.CompareResult;

public interface CompareCallback {
    void onSuccess(CompareResult result);

    void onError(int code, String message);
}
