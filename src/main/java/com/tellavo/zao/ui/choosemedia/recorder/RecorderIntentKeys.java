package com.tellavo.zao.ui.choosemedia.recorder;

/**
 * Intent extras of the photo-taking screens. The pickers read the path under the names they
 * use, so all three carry the same key.
 */
public class RecorderIntentKeys {
    public static final String KEY_PATH = "key_recorder_photo_path";
    public static final String EXTRA_PATH = KEY_PATH;
    public static final String SOURCE_PATH = KEY_PATH;
}
