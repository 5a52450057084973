/*
 * Signals a non-200 HTTP reply. The message joins a localized status error text with the code
 * between decoded separators, and the code is also kept in statusCode.
 */
package app.http.error;

import sdk.core.codec.StringDecoder;
import app.report.info.AppContext;

import com.talvetra.hdata.R;

public class HttpStatusException extends HttpException {
    public int statusCode = -1;

    public HttpStatusException(int errorCode) {
        super(AppContext.get().getString(R.string.errormsg_http_statuserror) + StringDecoder.decode(new byte[]{}) + errorCode + StringDecoder.decode(new byte[]{}));
        statusCode = errorCode;
    }

    @Override
    public String toString() {
        // The constructor always supplies a message, and toString appends the status code again
        // after it.
        String message = getLocalizedMessage();
        String left = HttpStatusException.class.getName();
        if (message == null) {
            return left;
        } else {
            return left + StringDecoder.decode(new byte[]{}) + message + StringDecoder.decode(new byte[]{}) + statusCode + StringDecoder.decode(new byte[]{});
        }
    }
}
