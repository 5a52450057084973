/*
 * Process-wide static holder for the application Context, an auth token and a lazily built HTTP
 * user-agent string. init must run before getContext or any reader of the public context field,
 * which is null until then.
 */
package com.galravan.photon.im.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class AppContext {
	private static String token;
	private static String appVersion;
	private static String userAgent;
	private static ContentResolver contentResolver;
	public static Context context;

	public static Context getContext() {
		return context;
	}

	public static void init(Context appContext) {
		// Keeps the application context rather than the given one, so holding it statically does
		// not pin an Activity.
		context = appContext.getApplicationContext();
	}

	public static void setToken(String token) {
		AppContext.token = token;
	}

	public static String getToken() {
		return token;
	}

	public static String getUserAgent() {
		// Built on first use and then reused, so device, OS version and locale are read once per
		// process and later locale changes are not reflected.
		if (TextUtils.isEmpty(userAgent)) {
			StringBuffer sb = new StringBuffer();
			sb.append("MomoChat/0.0.2 Android/2 (");
			sb.append(PlayerControllerHelper.userAgentDevice() + ";");
			sb.append(" ");
			sb.append("Android " + Build.VERSION.RELEASE + ";");
			sb.append(" ");
			// Writes 1 or 0 depending on whether isGoogleAppsAvailable can load its probe class.
			sb.append("Gapps " + (isGoogleAppsAvailable() ? 1 : 0) + ";");
			sb.append(" ");
			sb.append(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry() + ";");
			sb.append(" 1; ");

			sb.append(PlayerControllerHelper.userAgentExtra());
			sb.append(")");
			try {
				// Round-trips the text through default-charset bytes and a UTF-8 decode; if that
				// throws, the unconverted text is kept.
				userAgent = new String(sb.toString().getBytes(), "UTF-8");
			} catch (Exception e) {
				userAgent = sb.toString();
			}
		}

		return userAgent;
	}

	private static boolean isGoogleAppsAvailable() {
		try {
			// Any Throwable here, including a missing-class error, makes the check return false.
			Class.forName("com.google.android.maps.MapActivity");
		} catch (Throwable t) {
			return false;
		}
		return true;
	}
}
