/*
 * Bottom sheet that lists share ways in a horizontal row and hands the tapped one to a listener.
 * setShareWays and setShareListener are called before the sheet is ready; initViews sets up the
 * RecyclerView, then onDialogReady builds the adapter from the stored list.
 */
package com.tellavo.zao.ui.share.dialog;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.models.share.ShareWayModel;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;
import com.tellavo.zao.ui.share.adapter.ShareWayAdapter;
import com.tellavo.zao.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class AddFriendDialog extends RoundBottomSheetDialogFrag {
    private List<ShareWayModel> shareWays;
    private RecyclerView shareRecycler;
    private ShareWayListener shareListener;

    @Override
    protected void initViews() {
        shareRecycler = (RecyclerView) findView(R.id.shareRv);
        shareRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void onDialogReady() {
        super.onDialogReady();
        // Reads shareWays at this point, so setShareWays must already have been called;
        // shareRecycler must have been set by initViews.
        ShareWayAdapter adapter = new ShareWayAdapter(shareWays, new ShareWayAdapter.OnShareWayClickListener() {
            @Override
            public void onShareWayClick(ShareWayModel data) {
                // The listener is optional; the sheet closes after any tap either way.
                if (shareListener != null) {
                    shareListener.onShareWaySelected(data);
                }
                dismiss();
            }
        });
        shareRecycler.setAdapter(adapter);
    }

    @Override
    public int getLayoutResId2() {
        return R.layout.dialog_share_add_friend;
    }

    public void setShareWays(List<ShareWayModel> shareWays) {
        // A null or empty list becomes a new empty list.
        this.shareWays = CollectionUtils.isEmpty(shareWays) ? new ArrayList<ShareWayModel>() : shareWays;
    }

    public void setShareListener(ShareWayListener shareListener) {
        this.shareListener = shareListener;
    }

    public interface ShareWayListener {
        void onShareWaySelected(ShareWayModel data);
    }
}
