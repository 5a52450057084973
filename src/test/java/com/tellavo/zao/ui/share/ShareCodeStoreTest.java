/*
 * Checks that ShareCodeStore matches whole codes only: both added codes are found, while a code
 * never added and the empty string are not.
 */
package com.tellavo.zao.ui.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareCodeStoreTest {

    /** Codes this device made are recognised, so the clipboard check skips them. */
    @Test
    public void recognisesOwnCodesOnly() {
        ShareCodeStore.addShareCode("ZAO8F3K2");
        ShareCodeStore.addShareCode("ZAO1Q9W7");
        assertTrue(ShareCodeStore.hasShareCode("ZAO8F3K2"));
        assertTrue(ShareCodeStore.hasShareCode("ZAO1Q9W7"));
        // This code has the same prefix as the added ones, so a match must need the whole code and
        // not just its start.
        assertFalse(ShareCodeStore.hasShareCode("ZAO5X5X5"));
        assertFalse(ShareCodeStore.hasShareCode(""));
    }
}
