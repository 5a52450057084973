/*
 * Bottom sheet with a vertical list of string options and a close control; option taps go to the
 * listener given at construction, and the sheet closes itself only from the close control.
 */
package com.tellavo.zao.ui.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.ui.adapter2.OptionListAdapter;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;

import java.util.Collections;
import java.util.List;

/**
 * Bottom sheet listing text options; a tap hands the option to the listener, which dismisses the
 * sheet when it is done.
 */
public class ZaoBtmListDialog extends RoundBottomSheetDialogFrag {

    private final List<String> options;
    private BaseListAdapter.ItemClickListener listener;

    public ZaoBtmListDialog() {
        // The system recreates fragments with this constructor, so such an instance shows no
        // options and has no listener.
        this.options = Collections.emptyList();
    }

    public ZaoBtmListDialog(Context context, List<String> options, BaseListAdapter.ItemClickListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public int getLayoutResId2() {
        return R.layout.dialog_list_bottom_sheet;
    }

    @Override
    public int getPeekHeight() {
        return 0;
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = findView(R.id.dialog_sheet_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        OptionListAdapter adapter = new OptionListAdapter(options);
        adapter.setItemClickListener(listener);
        recyclerView.setAdapter(adapter);
        findViewWithClick(R.id.dialog_sheet_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option taps never reach this handler; closing after a choice is up to the
                // listener.
                dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference after destruction keeps this fragment from holding on to the
        // listener's owner.
        listener = null;
    }
}
