// Stand-in for the vendor liveness SDK (no registry serves it): its action-liveness detector, reduced to the
// members the project calls: the owner's uploader and the live-image JSON.
package internal.scan.sdk.alive;

import com.dorviria.xscan.bean.MNImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AliveDetector {

    /** Sends the live-image JSON on. */
    public interface Uploader {
        void upload(String liveImageJson, ImageUploadCallback callback);
    }

    private Uploader uploader;

    public static Uploader getUploader(AliveDetector detector) {
        return detector.uploader;
    }

    public static final class LiveImageJson {
        private LiveImageJson() {
        }

        /** The proxy's result and the images' ids as JSON, or "" when it cannot be built. */
        public static String create(String proxyResult, List images) {
            try {
                JSONObject json = new JSONObject();
                json.put("result", proxyResult);
                JSONArray ids = new JSONArray();
                if (images != null) {
                    for (Object image : images) {
                        ids.put(((MNImage) image).imgId);
                    }
                }
                json.put("images", ids);
                return json.toString();
            } catch (JSONException e) {
                return "";
            }
        }
    }
}
