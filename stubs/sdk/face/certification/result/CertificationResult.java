// Stand-in for the vendor liveness SDK (no registry serves it): the outcome of a certification run.
package sdk.face.certification.result;

public class CertificationResult {
    public String personId;
    public int resultCode;
}
