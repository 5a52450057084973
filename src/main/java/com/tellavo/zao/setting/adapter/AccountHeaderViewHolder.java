/*
 * Fills and wires the account header of the settings list: the avatar or feature row, the nickname
 * row, the VIP row and the notification switch row. The constructor looks up each row's views
 * once, hides all three dividers and sets top margins. bind then fills each row from PersonalData
 * and UserVipInfo and installs the click listeners, so each call to bind replaces the previous
 * listeners. A click opens another screen, reports the flipped notification state to a
 * SettingSwitchListener, hands VIP taps to a VipClickHandler, or fetches a transfer token before
 * opening the nickname editor in WebActivity.
 */
package com.tellavo.zao.setting.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.api2.AccountApi;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.TokenTransferData;
import com.tellavo.zao.models.account.PersonalData;
import com.tellavo.zao.payment.model.UserVipInfo;
import com.tellavo.zao.setting.SettingSwitchListener;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.base.BaseViewHolder;
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity;
import com.tellavo.zao.ui.choosemedia.view.MyFeatureActivity;
import com.tellavo.zao.ui.dialog.NotificationSettingDialog;
import com.tellavo.zao.ui.web.WebActivity;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.ViewUtils;

import java.lang.ref.WeakReference;

public class AccountHeaderViewHolder extends BaseViewHolder {

    private TextView nicknameValue;
    private TextView nicknameTitle;
    private ImageView nicknameIcon;
    private ImageView vipIcon;
    private ImageView avatarIcon;
    private View rootView;
    private FrameLayout nicknameLayout;
    private FrameLayout vipLayout;
    private FrameLayout avatarLayout;
    private FrameLayout notificationLayout;
    private TextView avatarTitle;
    private TextView avatarValue;
    private TextView vipTitle;
    private ImageView notificationIcon;
    private TextView notificationTitle;
    private TextView notificationValue;
    private TextView vipValue;
    private View nicknameDivider;
    private View vipDivider;
    private View notificationDivider;

    public AccountHeaderViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;

        // These views are looked up from rootView itself, so each resolves to the first view with
        // that id in the tree. The VIP and notification rows use the same ids and are searched
        // inside their own layouts to reach their own copies.
        nicknameValue = rootView.findViewById(R.id.tv_right_title);
        nicknameTitle = rootView.findViewById(R.id.setting_item_title);
        nicknameLayout = rootView.findViewById(R.id.layout_nickname);

        vipLayout = rootView.findViewById(R.id.layout_vip_status);
        nicknameIcon = rootView.findViewById(R.id.iv_icon);
        vipTitle = vipLayout.findViewById(R.id.setting_item_title);
        vipIcon = vipLayout.findViewById(R.id.iv_icon);
        vipValue = vipLayout.findViewById(R.id.tv_right_title);

        avatarTitle = rootView.findViewById(R.id.setting_item_title_avatar);
        avatarValue = rootView.findViewById(R.id.tv_right_title_avatar);
        avatarIcon = rootView.findViewById(R.id.iv_avatar_right);
        avatarLayout = rootView.findViewById(R.id.layout_avatar);

        notificationLayout = rootView.findViewById(R.id.layout_notification);
        notificationIcon = notificationLayout.findViewById(R.id.iv_icon);
        notificationTitle = notificationLayout.findViewById(R.id.setting_item_title);
        notificationValue = notificationLayout.findViewById(R.id.tv_right_title);

        nicknameDivider = nicknameLayout.findViewById(R.id.line_view);
        vipDivider = vipLayout.findViewById(R.id.line_view);
        notificationDivider = notificationLayout.findViewById(R.id.line_view);

        // All three row dividers start hidden; bindVip later makes the nickname divider visible
        // again.
        vipDivider.setVisibility(View.GONE);
        nicknameDivider.setVisibility(View.GONE);
        notificationDivider.setVisibility(View.GONE);

        // Casting to LinearLayout.LayoutParams requires the avatar and notification rows to sit
        // directly in a LinearLayout; each row gets a 24dp top gap.
        LinearLayout.LayoutParams avatarLayoutParam = (LinearLayout.LayoutParams) avatarLayout.getLayoutParams();
        avatarLayoutParam.topMargin = ViewUtils.dpToPx(24.0F);

        LinearLayout.LayoutParams notifiLayoutParam = (LinearLayout.LayoutParams) notificationLayout.getLayoutParams();
        notifiLayoutParam.topMargin = ViewUtils.dpToPx(24.0F);
    }

    /**
     * A null PersonalData returns before anything is bound, so the rows keep their earlier text
     * and listeners. vipInfo may be null, in which case the get-VIP text is shown. listener and
     * handler are captured by the click listeners and called on tap.
     */
    public void bind(PersonalData data, SettingSwitchListener listener, UserVipInfo vipInfo,VipClickHandler handler) {
        if (data == null) {
            return;
        }
        bindAvatar(data);
        bindNickname(data);
        bindVip(vipInfo);
        bindNotification(data);

        setAvatarClick(data);
        setNicknameClick(data);
        setNotificationClick(data, listener);
        setVipClick(handler);
    }

    private void setNotificationClick(PersonalData data, SettingSwitchListener listener) {
        notificationLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Flips the stored state: a task_finish of 0, shown as open, sends 1, and any
                // other value sends 0. Only the switch back to 0 also opens
                // NotificationSettingDialog. data is the object captured at bind time, so the
                // label changes only after a new bind.
                int task_finish = 0;
                if (data.task_finish == 0) {
                    task_finish = 1;
                }
                listener.onSwitchChanged(task_finish);

                if (task_finish == 0) {
                    WeakReference<Context> context = new WeakReference<>(notificationLayout.getContext());
                    NotificationSettingDialog.show(context.get());
                }

            }
        });

    }

    private void bindNotification(PersonalData data) {
        notificationIcon.setImageResource(R.mipmap.ic_setting_notification);
        notificationTitle.setText(rootView.getContext().getResources().getString(R.string.setting_notification_swich));
        notificationValue.setVisibility(View.VISIBLE);
        // A task_finish of 0 shows the switch as open; every other value shows it as closed.
        if (data.task_finish == 0) {
            bindNotificationState(true);
        } else {
            bindNotificationState(false);
        }
    }

    private void bindNotificationState(boolean isOpen) {
        if (isOpen) {
            notificationValue.setText(rootView.getContext().getResources().getString(R.string.setting_notification_open));
        } else {
            notificationValue.setText(rootView.getContext().getResources().getString(R.string.setting_notification_close));
        }
    }

    private void setNicknameClick(PersonalData data) {
        nicknameLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                openEditName(data);
            }
        });
    }


    private void setAvatarClick(PersonalData data) {
        avatarLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Context context = rootView.getContext();
                // An empty or null avatar opens ChooseFeatureActivity; otherwise MyFeatureActivity
                // receives the avatar and its feature info.
                String avatar = data.getAvatar();
                if (TextUtils.isEmpty(avatar)){
                    context.startActivity(new Intent(context, ChooseFeatureActivity.class));
                }else {
                    MyFeatureActivity.start(context,data.getAvatar(),data.getFeatureInfo());
                }
            }
        });
    }
    /**
     * VIP taps are passed to the handler given to bind rather than handled here.
     */
    private void setVipClick(VipClickHandler handler) {
        vipLayout.setOnClickListener(new DebouncedClickListener(200L) {
            @Override
            protected void onDebouncedClick(View v) {
                handler.onVipRequired();
            }
        });
    }


    private void bindNickname(PersonalData data) {
        nicknameIcon.setImageResource(R.mipmap.ic_setting_nickname);
        nicknameTitle.setText(rootView.getContext().getResources().getString(R.string.text_item_nickname));
        nicknameValue.setVisibility(View.VISIBLE);
        nicknameValue.setText(data.getName());
    }


    /**
     * Public so the VIP row can be refreshed on its own. It also shows the nickname divider that
     * the constructor hid. Missing or non-VIP info shows the get-VIP text; otherwise only the part
     * of the expiry string before the first space is shown.
     */
    public void bindVip(UserVipInfo vipInfo) {
        nicknameDivider.setVisibility(View.VISIBLE);
        vipIcon.setImageResource(R.drawable.ic_setting_vip);
        vipTitle.setText(R.string.text_item_vip);
        if (vipInfo==null || !vipInfo.isVip()){
            vipValue.setText(R.string.text_item_get_vip);
        }else {
            String  expireDate = vipInfo.getExpireData();
            // Splitting on a space keeps the leading token, so "A B" gives "A". A string made only
            // of spaces splits into no parts, and date stays null.
            String[] split = expireDate.split(" ");
            String date = null;
            if (split.length>0){
                date = split[0];
            }
            vipValue.setText(AppDirs.getApplication().getString(R.string.setting_vip_expired_time,date));
        }

    }

    private void bindAvatar(PersonalData data) {
        avatarTitle.setText(rootView.getContext().getResources().getString(R.string.setting_my_feature));

        String avatar = data.getAvatar();
        // Exactly one of the text and the image is visible: the text when no avatar is set, the
        // loaded image otherwise.
        if (TextUtils.isEmpty(avatar)) {
            avatarValue.setVisibility(View.VISIBLE);
            avatarValue.setText(rootView.getContext().getResources().getString(R.string.setting_nerver_set_feature));
            avatarIcon.setVisibility(View.GONE);
        } else {
            avatarIcon.setVisibility(View.VISIBLE);
            avatarValue.setVisibility(View.GONE);
            ImageLoader.display(avatar, avatarIcon);
        }
    }

    /**
     * Runs asynchronously: it first requests a TokenTransferData, and only on success builds the
     * edit-name URL from the trimmed getGotoX().getEdit_profile() value and opens it in
     * WebActivity under the "p_web_url" extra. A failed request is ignored, so the tap then has no
     * visible effect.
     */
    void openEditName(PersonalData data) {
        ApiClient.subscribe(
                ApiClient.createService(AccountApi.class).transferTokenObservable(),
                new ApiResultCallback<TokenTransferData>() {
                    @Override
                    public void onSuccess(TokenTransferData tokenData) {
                        String url = tokenData.getEditNameUrl(data.getGotoX().getEdit_profile().trim());
                        // The context is read from rootView when the reply arrives, not at the
                        // moment of the tap.
                        Context context = rootView.getContext();
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("p_web_url", url);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFailure(int status, String errMsg, Throwable throwable) {

                    }
                });
    }
}
