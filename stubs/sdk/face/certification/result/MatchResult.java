// Stand-in for the vendor liveness SDK (no registry serves it): the outcome of a 1:n match.
package sdk.face.certification.result;

import java.util.List;

public class MatchResult {
    public int code;
    public int qualityCode;
    public List<MatchResultItem> results;

    public static class MatchResultItem {
        public String personId;
        public double score;
    }
}
