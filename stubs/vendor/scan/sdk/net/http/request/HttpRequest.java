// Stand-in for the vendor scan SDK (no registry serves it): a form request with optional file parts.
package vendor.scan.sdk.net.http.request;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HttpRequest {
    public final String url;
    public final Map<String, String> params;
    public final List<FilePart> files;

    private HttpRequest(Builder b) {
        url = b.url;
        params = b.params;
        files = b.files;
    }

    public static final class FilePart {
        public final String name;
        public final String fileName;
        public final File file;

        public FilePart(String name, String fileName, File file) {
            this.name = name;
            this.fileName = fileName;
            this.file = file;
        }
    }

    public static final class Builder {
        private String url;
        private Map<String, String> params = Collections.emptyMap();
        private List<FilePart> files = Collections.emptyList();

        public Builder url(String url) { this.url = url; return this; }
        public Builder params(Map<String, String> params) { this.params = params; return this; }
        public Builder files(List<FilePart> files) { this.files = files; return this; }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
