/*
 * Shows the user's current portrait model as an avatar image, with actions to replace it, open
 * beauty settings, read the portrait-rights page or delete it. start checks the avatar and the
 * FeatureInfo and passes both as intent extras, which readExtras loads during onCreate. Deleting
 * takes two steps. The debounced delete tap calls the presenter's loadFeatureMedia. Then
 * onFaceSelected, the SelectionCallback method this activity hands to the presenter, asks for
 * confirmation before calling removeFeature on the server. The activity listens on the default
 * EventBus from onCreate to onDestroy and finishes when a TagHolder with key 1 or 2 arrives.
 */
package com.tellavo.zao.ui.choosemedia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.FeatureApi;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.account.FeatureInfo;
import com.tellavo.zao.mvp.BaseSubscriber;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.choosemedia.presenter.FeaturePresenter;
import com.tellavo.zao.ui.choosemedia.presenter.MediaSelectionContract;
import com.tellavo.zao.ui.choosemedia.tag.TagHolder;
import com.tellavo.zao.ui.dialog.UsePageDialogFragment;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.ViewUtils;
import com.tellavo.zao.util.ToastUtil;
import com.mm.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的人像模型
 */

public class MyFeatureActivity extends BaseToolbarActivity implements MediaSelectionContract.SelectionCallback {
    private TextView replaceView;
    private ImageView featureImageView;
    private TextView portraitDescView;
    private TextView beautyView;
    private TextView deleteView;

    private FeaturePresenter presenter;
    /**
     * Set only in readExtras from the key_feature_info extra; the beauty handler, the delete
     * handler and the removal callback all read it.
     */
    private FeatureInfo featureInfo;
    /**
     * Kept in a field so the dialog's own positive button can dismiss it; each tap on the
     * description view builds a new dialog and replaces it.
     */
    private AlertDialog portraitDialog;

    /**
     * Launching through here needs a non-null context, a non-empty avatar and a FeatureInfo with a
     * non-empty id; if any is missing, a message goes to ToastUtil and nothing starts.
     */
    public static void start(Context context, String avatar, FeatureInfo featureInfo) {
        if (context == null || StringUtils2.isEmpty(avatar) || featureInfo == null || StringUtils2.isEmpty(featureInfo.getFeatureId())) {
            ToastUtil.show("正在准备，请稍后再试");
            return;
        }
        Intent starter = new Intent(context, MyFeatureActivity.class);
        starter.putExtra("key_avatar", avatar);
        starter.putExtra("key_feature_info", featureInfo);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfeature);
        // Registered before view setup and unregistered in onDestroy, so receiveFeatureEvent can
        // finish this screen for as long as it exists.
        EventBus.getDefault().register(this);
        // Order matters: findViews looks up the views and creates the presenter, which
        // adjustImageMargin and bindClicks then use. readExtras runs last; the click handlers read
        // featureInfo only when tapped.
        initToolbar();
        findViews();
        adjustImageMargin();
        bindClicks();
        readExtras();
    }

    private void findViews() {
        replaceView = findViewById(R.id.tv_replace);
        // Replace opens ChooseFeatureActivity with no extras and does not finish this screen.
        replaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyFeatureActivity.this, ChooseFeatureActivity.class);
                startActivity(intent);
            }
        });
        featureImageView = findViewById(R.id.iv_my_feature);
        portraitDescView = findViewById(R.id.portraitDescTv);
        beautyView = findViewById(R.id.beautyTv);
        deleteView = findViewById(R.id.featureDelTv);
        // The presenter gets null as its first argument and this activity as its
        // SelectionCallback.
        presenter = new FeaturePresenter(null, this);
    }

    private void adjustImageMargin() {
        // context comes from the base class; when it is null the margin change is skipped.
        if (context == null) {
            return;
        }
        // Only screens with a height-to-width ratio below 1.78 get a 34dp top margin on the image.
        // For example, 1920x1080 gives 1.777 and is adjusted, while 2340x1080 gives 2.17 and keeps
        // the layout's margin.
        if ((float) ViewUtils.getScreenHeight() / ViewUtils.getScreenWidth() < 1.78f) {
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) featureImageView.getLayoutParams();
            mLayoutParams.setMargins(0, ViewUtils.dpToPx(34.0f), 0, 0);
            featureImageView.setLayoutParams(mLayoutParams);
        }
    }

    private void bindClicks() {
        portraitDescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can't be cancelled, so the user must pick a button; the negative
                // button only closes it.
                portraitDialog = new AlertDialog.Builder(context).setCancelable(false)
                        .setTitle(R.string.portrait_alert_title)
                        .setMessage(R.string.portrait_alert_msg)
                        .setPositiveButton(R.string.portrait_alert_learn_mode, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyFeatureActivity.this.portraitDialog.dismiss();
                                // The portrait-rights URL is read from key-value storage under
                                // 106_portrait_rights, with a built-in default; if the result is
                                // empty, an error message goes to openUrl instead.
                                String url = KvStorage.getAppString("106_portrait_rights", "https://h5.portal.example/static-pages/protocol.html?name=portrait-rights");
                                if (StringUtils2.isEmpty(url)) {
                                    openUrl("肖像权说明地址获取失败，请稍后再试");
                                    return;
                                }
                                // The page opens in a UsePageDialogFragment built with type 2 and
                                // a title.
                                UsePageDialogFragment fragment = new UsePageDialogFragment(2, "肖像权说明", url);
                                fragment.show(getSupportFragmentManager(), "dialogFragment");
                            }
                        }).setNegativeButton(R.string.portrait_alert_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });

        beautyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // featureInfo is null when the activity was started without the key_feature_info
                // extra; in that case a retry message goes to openUrl.
                if (featureInfo != null) {
                    // Opens BeautyFeatureActivity with mode 1, while PreviewActivity opens it with
                    // mode 2.
                    BeautyFeatureActivity.Companion.open(1, MyFeatureActivity.this, featureInfo);
                } else {
                    openUrl("获取失败，请稍后再试");
                }
            }
        });

        // Debounced so that rapid taps don't send several loadFeatureMedia calls; the feature id
        // goes with the tag "avatar".
        deleteView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                presenter.loadFeatureMedia(featureInfo.getFeatureId(), "avatar");
            }
        });

    }

    private void readExtras() {
        Intent intent = getIntent();
        String avatar = intent.getStringExtra("key_avatar");
        featureInfo = (FeatureInfo) intent.getSerializableExtra("key_feature_info");
        ImageLoader.display(avatar, featureImageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void receiveFeatureEvent(TagHolder holder) {
        if (holder == null) {
            return;
        }
        // Both key 1 and key 2 close this screen, while PreviewActivity closes only on key 2.
        int key = holder.getKey();
        if (key == 1 || key == 2) {
            finish();
        }
    }

    @Override
    public void onFaceSelected(String message) {
        // The server removal runs only after the user confirms; the cancel button does nothing.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The BaseSubscriber is built with this activity and true. Only onSuccess is
                // overridden, so a failed removal changes nothing on this screen.
                ApiClient.subscribe(ApiClient.createService(FeatureApi.class).removeFeature(featureInfo.getFeatureId()), new BaseSubscriber<ApiResult<Object>>(MyFeatureActivity.this, true) {
                    @Override
                    protected void onSuccess(ApiResult<Object> apiResult) {
                        // The local FeatureConfigs entry is cleared only after the server confirms
                        // removal; then a message goes to openUrl and the screen finishes.
                        FeatureConfigs.INSTANCE.clearFeature(featureInfo.getFeatureId());
                        openUrl("删除成功");
                        finish();
                    }
                });
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

}
