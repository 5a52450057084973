/*
 * Exercises a SimpleCementAdapter on a plain RecyclerView. TextModel binds its text into a
 * one-TextView row, one header and two data models are added, and an OnClickEventHook bound to
 * each row's root view records position and model. The list is measured and laid out by hand at
 * 480 by 800 so that its children exist. Adapter positions count the header, so data model b sits
 * at position 2.
 */
package com.tellavo.zao.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvetra.framework.cement.CementAdapter;
import com.talvetra.framework.cement.CementModel;
import com.talvetra.framework.cement.CementViewHolder;
import com.talvetra.framework.cement.SimpleCementAdapter;
import com.talvetra.framework.cement.eventhook.OnClickEventHook;
import com.tellavo.zao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A cement list shows its header and data models, and an event hook reports the tapped row. */
@RunWith(RobolectricTestRunner.class)
public class CementListTest {

    /**
     * Row model whose layout root must be a TextView, because bindData casts itemView to one.
     */
    static class TextModel extends CementModel<CementViewHolder> {
        final String text;

        TextModel(String text) {
            this.text = text;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.listitem_dialog_list_option;
        }

        @Override
        public CementAdapter.IViewHolderCreator<CementViewHolder> getViewHolderCreator() {
            // The holder is built by the CementViewHolder constructor that takes the inflated
            // view.
            return CementViewHolder::new;
        }

        @Override
        public void bindData(@NonNull CementViewHolder holder) {
            ((TextView) holder.itemView).setText(text);
        }
    }

    @Test
    public void showsModelsAndReportsClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SimpleCementAdapter adapter = new SimpleCementAdapter();
        final List<Object> clicked = new ArrayList<>();
        // Registered before the adapter is attached to the list, so it is in place when holders
        // are created.
        adapter.addEventHook(new OnClickEventHook<CementViewHolder>(CementViewHolder.class) {
            @Override
            public List<? extends View> onBindMany(@NonNull CementViewHolder viewHolder) {
                // Hooks the whole row, so a click anywhere on it is reported.
                return Collections.singletonList(viewHolder.itemView);
            }

            @Override
            public void onClick(@NonNull View view, @NonNull CementViewHolder viewHolder, int position,
                                @NonNull CementModel<?> rawModel) {
                // Position and model go into one list in that order, so a single assertion can
                // check both.
                clicked.add(position);
                clicked.add(rawModel);
            }
        });
        adapter.addHeader(new TextModel("head"));
        TextModel second = new TextModel("b");
        adapter.updateDataList(Arrays.asList(new TextModel("a"), second), true);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // EXACTLY specs give the list a fixed size, large enough for all three short rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // The header plus the two data rows.
        assertEquals(3, list.getChildCount());
        assertEquals("head", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("b", ((TextView) list.getChildAt(2)).getText().toString());

        list.getChildAt(2).performClick();
        // TextModel does not override equals, so the list comparison requires the reported model
        // to be the very instance second.
        assertEquals(Arrays.asList(2, second), clicked);

        adapter.clearData();
        // clearData drops the data models only; the header stays, leaving one item.
        assertEquals(1, adapter.getItemCount());
    }
}
