/*
 * Tests the face-selection model on its own, with no screen. A list of faces is set, indexes are
 * selected and deselected, and the selected list and the all-selected flag are read after each
 * step. Since every face differs only by index, the tests show that selection works by index.
 */
package com.tellavo.zao.myyh.faceselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellavo.zao.myyh.bean.ExtractFaceInfo;
import com.tellavo.zao.myyh.bean.FaceRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Magic image: choosing which faces of the uploaded photo get swapped. */
@RunWith(RobolectricTestRunner.class)
public class FaceSelectViewModelTest {

    /**
     * Each face shares the same rect and differs only in index and path, so selections are told
     * apart by index alone.
     */
    private static ExtractFaceInfo face(int index) {
        return new ExtractFaceInfo(index, new FaceRect(0, 0, 10, 10), "/tmp/face" + index);
    }

    @Test
    public void selectingEveryFaceCountsAsAllSelected() {
        FaceSelectViewModel vm = new FaceSelectViewModel();
        vm.setAllFaces(Arrays.asList(face(0), face(1)));

        // One face out of two is selected, so the model must not report all selected yet.
        vm.selectFace(0);
        assertFalse(vm.isAllSelected());
        vm.selectFace(1);
        vm.selectFace(1); // selecting again keeps one entry
        assertTrue(vm.isAllSelected());
        assertEquals(2, vm.getSelectedFaces().getValue().size());

        // Deselecting drops the count from two to one and clears the all-selected state again.
        vm.deselectFace(0);
        assertFalse(vm.isAllSelected());
        assertEquals(1, vm.getSelectedFaces().getValue().size());
    }

    @Test
    public void allSelectedCarriesOverToNewFaces() {
        FaceSelectViewModel vm = new FaceSelectViewModel();
        vm.setAllFaces(Arrays.asList(face(0)));
        // All-selected acts as a mode rather than a snapshot: once the face list is replaced by
        // three faces, all three come back selected.
        vm.setAllSelected(true);

        vm.setAllFaces(Arrays.asList(face(0), face(1), face(2)));

        assertEquals(3, vm.getSelectedFaces().getValue().size());
        vm.selectFace(7); // not one of the faces: nothing is added
        assertEquals(3, vm.getSelectedFaces().getValue().size());
    }
}
