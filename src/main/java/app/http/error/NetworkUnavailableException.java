/*
 * Thrown before a request is sent when NetworkState reports no connection, with a localized
 * message.
 */
package app.http.error;

import app.report.info.AppContext;

import com.talvetra.hdata.R;

/**
 * 网络异常
 */
public class NetworkUnavailableException extends HttpException {
    public NetworkUnavailableException() {
        super(AppContext.get().getString(R.string.errormsg_network_unfind));
    }
}
