/*
 * Groups integer result codes: 0 for success, 1001 to 1005 for local service, network, app id,
 * server and blacklist failures, 2001 to 2009 for problems during detection such as cancel,
 * timeout or permissions, and 3001 to 3003 for invalid image, person id or set id.
 */
package com.talvetra.mncertification.constance;

import com.dorviria.xscan.utils.keepflag.KeepAllFlagInterface;

public interface MNFCResultCode extends KeepAllFlagInterface{
    int SUCCESS = 0;
    int ERROR_LOCAL_SERVICE = 1001;
    int ERROR_NETWORK = 1002;
    int ERROR_INVALID_APPID = 1003;
    int ERROR_SERVER = 1004;
    int ERROR_IN_BLACKLIST = 1005;

    int ERROR_USER_CANCELED = 2001;
    int ERROR_TIME_OUT = 2002;
    int ERROR_NOT_LIVENESS= 2003;
    int ERROR_FACE_CHANGED = 2004;
    int ERROR_FACE_LOSED = 2005;
    int ERROR_FAILED_TOO_MANY_TIMES = 2006;
    int ERROR_PERMISSION_CAMERA_NOT_DENIED = 2007;
    int ERROR_PERMISSION_SDCARD_NOT_DENIED = 2008;
    int ERROR_USER_BACKGROUND = 2009;


    int ERROR_IMG_INVALID_ERROR = 3001;
    int ERROR_PERSON_ID_INVALID_ERROR = 3002;
    int ERROR_SET_ID_INVALID_ERROR = 3003;


}
