package com.talvetra.mncertification;

import android.content.Context;

import com.tellavo.zao.R;

/** The tip for a detector status: statuses 44 and -1 mean the face is not in place. */
final class ErrorMessages {
    private ErrorMessages() {
    }

    static String getMessage(Context context, int status) {
        if (status == 44 || status == -1) {
            return context.getString(R.string.tip_face_not_in_place);
        }
        return null;
    }
}
