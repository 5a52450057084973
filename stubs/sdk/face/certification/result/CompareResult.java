// Stand-in for the vendor liveness SDK (no registry serves it): the outcome of a face comparison.
package sdk.face.certification.result;

public class CompareResult {
    public String personId;
    public double score;
    public float beautyScore;
    public int qualityCode;
}
