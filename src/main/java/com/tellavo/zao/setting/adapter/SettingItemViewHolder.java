/*
 * Binds one generic settings row and routes its tap by comparing the row's title with known
 * labels. The constructor caches the row's views, its context and the other_list string array.
 * bindItem sets margins, divider, texts and icon from a CustomItemModel, then installs a click
 * listener. That listener matches the title against the first four array entries in order, then
 * against the clear-cache string. Matching uses the displayed text, so a title equal to none of
 * them does nothing on tap.
 */
package com.tellavo.zao.setting.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.setting.CustomItemModel;
import com.tellavo.zao.task.TaskManager;
import com.tellavo.zao.ui.activity.BlacklistActivity;
import com.tellavo.zao.ui.activity.LaboratoryActivity;
import com.tellavo.zao.ui.base.BaseViewHolder;
import com.tellavo.zao.ui.main.AppConfigManager;
import com.tellavo.zao.ui.splash.SplashActivity;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.util.event.data.BaseEvent;
import com.tellavo.zao.video.presenter.VideoClipListPresenterImpl;

import org.greenrobot.eventbus.EventBus;

public class SettingItemViewHolder extends BaseViewHolder {

    private ImageView iconView;
    private TextView titleText;
    private TextView rightText;
    private View dividerView;
    Context context;
    private String[] itemLabels;

    public SettingItemViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.setting_item_title);
        rightText = itemView.findViewById(R.id.tv_right_title);
        iconView = itemView.findViewById(R.id.iv_icon);
        dividerView = itemView.findViewById(R.id.line_view);
        context = itemView.getContext();
        // Read once per holder; entries 0 to 3 are the titles the click handler compares against.
        itemLabels = context.getResources().getStringArray(R.array.other_list);
    }

    public void bindItem(CustomItemModel itemModel) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        // Both margins are set on every bind, including back to 0, because a recycled holder may
        // still carry margins from an earlier first or last item. A one-item list gets 24dp on
        // both sides and no divider.
        if (itemModel.isFirstItem()) {
            layoutParams.topMargin = ViewUtils.dpToPx(24.0F);
        } else {
            layoutParams.topMargin = ViewUtils.dpToPx(0.0F);
        }

        if (itemModel.isLastItem()) {
            layoutParams.bottomMargin = ViewUtils.dpToPx(24.0F);
            dividerView.setVisibility(View.GONE);
        } else {
            layoutParams.bottomMargin = ViewUtils.dpToPx(0.0F);
            dividerView.setVisibility(View.VISIBLE);
        }

        String name = itemModel.getName();
        titleText.setText(name);
        rightText.setText(itemModel.getShowText());
        ImageLoader.fromResId(itemModel.getIcon()).into(iconView);

        // A new listener replaces the old one on every bind and captures this item's name.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.equals(itemLabels[0])) {
                    // The cast requires the row's context to be an Activity.
                    BlacklistActivity.start((Activity) itemView.getContext());
                } else if (name.equals(itemLabels[1])) {
                    AppConfigManager.INSTANCE.fetchUpdateConfig();
                } else if (name.equals(itemLabels[2])) {
                    LaboratoryActivity.start2((Activity) itemView.getContext());
                } else if (name.equals(itemLabels[3])) {
                    // The logout dialog appears only when the context is a FragmentActivity;
                    // otherwise this tap does nothing.
                    if (context instanceof FragmentActivity) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                .setMessage(R.string.dialog_logout_title)
                                .setPositiveButton(R.string.text_login_out, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming clears the TaskManager tasks and the video
                                        // clip cache before logging out, then starts
                                        // SplashActivity with FLAG_ACTIVITY_NEW_TASK.
                                        TaskManager.getInstance().clearAll();
                                        VideoClipListPresenterImpl.Companion.getCache().clear();
                                        AccountManager.getInstance().logout();
                                        Intent intent = new Intent(context, SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.show();
                    }
                }else if (name.equals(context.getString(R.string.text_item_clear_cache))){
                    // Nothing is cleared here: a BaseEvent built with 1 and null is posted to the
                    // default EventBus for its subscribers.
                    EventBus.getDefault().post(new BaseEvent(1,null));
                }
            }
        });
    }
}
