/*
 * Bottom-sheet dialog that lists features horizontally, with one add entry appended at the end.
 * setFeatures must run before the dialog is ready, because onDialogReady builds the FeatureAdapter
 * from the stored list and listener. initViews supplies the RecyclerView that the adapter is
 * attached to.
 */
package com.tellavo.zao.activity.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.models.feature.FeatureModel;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;

import java.util.List;

public class SelFeaturePanel extends RoundBottomSheetDialogFrag {

    private List<FeatureModel> features;
    private RecyclerView recyclerView;
    private FeatureAdapter.OnFeatureClickListener listener;

    /**
     * Appends to the caller's own list, so the caller and getFeatures also see the extra add
     * entry; a null list throws here.
     */
    public void setFeatures(List<FeatureModel> features, FeatureAdapter.OnFeatureClickListener listener) {
        this.features = features;
        this.listener = listener;
        //末尾追加一个"添加"条目（类型 49）
        FeatureModel addTypeModel = new FeatureModel();
        addTypeModel.setAdapterType(49);
        this.features.add(addTypeModel);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.featureRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    @Override
    public void onDialogReady() {
        super.onDialogReady();
        // A null or empty list leaves the RecyclerView without an adapter. After setFeatures the
        // list holds at least the add entry.
        if (features != null && features.size() != 0) {
            FeatureAdapter adapter = new FeatureAdapter(features);
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Returns the same list, including the appended add entry.
     */
    public List<FeatureModel> getFeatures() {
        return features;
    }

    @Override
    public int getLayoutResId2() {
        return R.layout.layout_sel_feature;
    }
}
