/*
 * Gives VideoCategoryPresenterImpl a view that records what it is told, then checks the shown list
 * and the error path. As a guest the list starts with the selected main categories, then a title
 * row with no category, then one unselected row per main category. With a session the server
 * refuses, showError is called and showCategories is not.
 */
package com.tellavo.zao.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tellavo.zao.host.Waits.waitUntil;

import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.host.Backend;
import com.tellavo.zao.video.bean.VideoSelection;
import com.tellavo.zao.video.contract.CategoryContract;
import com.tellavo.zao.video.presenter.VideoCategoryPresenterImpl;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The all-categories sheet's presenter: order of its rows, and the error path. */
@RunWith(RobolectricTestRunner.class)
public class CategorySheetPresenterTest {
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void guest() {
        Backend.guest();
    }

    /** Main categories come first and selected, then each group's title row and its categories; a refused session reports an error. */
    @Test
    public void allCategoriesSheetOrderAndError() {
        // One-element arrays let the anonymous view store results that the test thread then reads.
        final List<VideoSelection>[] shown = new List[1];
        final boolean[] failed = {false};
        CategoryContract.CategoryView view = new CategoryContract.CategoryView() {
            @Override
            public void showError() {
                failed[0] = true;
            }

            @Override
            public void showCategories(List<VideoSelection> categories) {
                shown[0] = categories;
            }
        };
        new VideoCategoryPresenterImpl(view).loadCategories();
        waitUntil(() -> shown[0] != null);
        List<VideoSelection> items = shown[0];
        int mains = 0;
        while (mains < items.size() && items.get(mains).isSelected()) mains++;
        assertTrue(mains > 0);
        VideoSelection title = items.get(mains);
        assertTrue(title.hasNoCategory());
        assertEquals("全部分类", title.getLabel());
        // For example, three mains give 3 selected rows, 1 title row and 3 more rows, 7 in all.
        assertEquals(mains * 2 + 1, items.size());
        assertFalse(items.get(mains + 1).isSelected());

        // Clearing the first result lets the assertNull below prove that the second load showed
        // nothing.
        shown[0] = null;
        AccountManager.getInstance().updateCredentials("nobody", "expired-session");
        new VideoCategoryPresenterImpl(view).loadCategories();
        waitUntil(() -> failed[0]);
        assertTrue(failed[0]);
        assertNull(shown[0]);
    }
}
