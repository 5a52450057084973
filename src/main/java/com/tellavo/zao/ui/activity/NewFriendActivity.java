/*
 * Shows the pending friend requests passed in by start() and lets the user accept or refuse each
 * one, and also offers invite buttons for share channels. Row clicks reach itemListener, which
 * opens a confirm dialog and hands the user and row position to NewFriendPresenterImpl. The
 * presenter answers through the NewFriendView callbacks, which update the shared users list and
 * redraw the adapter. The share presenters call back through ShareWaysView, and showShareWays
 * wires the QQ, WeChat and copy-link buttons to SharePresenter.share. The screen finishes with
 * RESULT_OK once refusals have emptied the list.
 */
package com.tellavo.zao.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.common.EventTracker;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.Gif;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.models.share.ShareWayModel;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.ui.adapter2.RecommendUserAdapter;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.tellavo.zao.ui.dialog.ZaoBtmListDialog;
import com.tellavo.zao.ui.dialog.bottom.BottomNewFriendDialog;
import com.tellavo.zao.ui.friend.newfriend.NewFriendContract;
import com.tellavo.zao.ui.friend.newfriend.NewFriendPresenterImpl;
import com.tellavo.zao.ui.share.WeChatShareHelper;
import com.tellavo.zao.ui.share.contract.ShareDialogContract;
import com.tellavo.zao.ui.share.dialog.ManualShareDialog;
import com.tellavo.zao.ui.share.presenter.InviteFriendPresenterImpl;
import com.tellavo.zao.ui.share.presenter.SharePresenter;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.installedapp.PackageChecker;
import com.tellavo.zao.util.ToastUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends BaseToolbarActivity implements NewFriendContract.NewFriendView, ShareDialogContract.ShareWaysView {

    /**
     * Kept so the anonymous listeners below can pass the activity as a Context; it refers to this
     * same instance.
     */
    private Context context = this;
    private RecyclerView recyclerView;
    private RecommendUserAdapter adapter;
    private TextView weixinButton, qqButton, copyButton;
    private LinearLayout inviteLayout;
    private ZaoBtmListDialog listDialog;
    /**
     * Replaced in loadData by the list from the intent extra. The adapter is built on this list,
     * so removals here appear after a notify call.
     */
    private ArrayList<User> users = new ArrayList<>();
    /**
     * The presenters are built during field initialization, before onCreate runs, and each
     * receives this activity as its view.
     */
    private NewFriendPresenterImpl presenter = new NewFriendPresenterImpl(NewFriendActivity.this);
    private SharePresenter sharePresenter = new SharePresenter(this);
    /**
     * Typed only as a DismissListener, so this class can call just onClose on it, which loadData
     * does.
     */
    private ShareDialogContract.DismissListener shareLinkPresenter = new InviteFriendPresenterImpl(this);


    /**
     * 启动方法
     */
    public static void start(Activity activityFrom, ArrayList<User> list) {
        Intent intent = new Intent(activityFrom, NewFriendActivity.class);
        // The key must match the one read in loadData(). The list travels as a Serializable extra,
        // so every User in it must be serializable too.
        intent.putExtra("addFriendList", list);
        activityFrom.startActivity(intent);
    }


    /**
     * Returns null because this screen offers no GIF for sharing.
     */
    @Override
    public Gif getShareGif() {
        return null;
    }

    /**
     * Likewise null: no video is offered for sharing.
     */
    @Override
    public Video getShareVideo() {
        return null;
    }

    /**
     * Gives the share presenters this activity as their host.
     */
    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        initToolbar();
        setTitle(R.string.title_new_friends);

        // loadData() must run before initViews() because the adapter is built from users.
        loadData();
        initViews();
    }

    /**
     * Reads the request list from the extra written by start(), then calls onClose on the invite
     * presenter. The cast is unchecked because the extra comes back as a plain Serializable.
     */
    @SuppressWarnings("unchecked")
    private void loadData() {
        Intent intent = getIntent();
        users = (ArrayList<User>) intent.getSerializableExtra("addFriendList");
        shareLinkPresenter.onClose();
    }

    /**
     * Binds the list to users through RecommendUserAdapter and keeps references to the invite
     * buttons and their container. These stay in their layout state until showShareWays sets their
     * visibility and click handlers.
     */
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview_vidio_picker);
        adapter = new RecommendUserAdapter(users);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Row add and remove clicks go to itemListener, which is set up when the fields are
        // initialized, so it already exists here.
        adapter.setListener(itemListener);

        weixinButton = findViewById(R.id.add_friend_by_weixin);
        qqButton = findViewById(R.id.add_friend_by_qq);
        copyButton = findViewById(R.id.add_friend_by_copy);

        inviteLayout = findViewById(R.id.inviteFriendLayout);
    }

    /**
     * 添加好友回调
     */
    @Override
    public void onAccepted(User user, int position) {
        ToastUtil.show("你已和" + user.getName() + "成为朋友");
        // The accepted User keeps its row. Its relation is set to 2 in place and notifyItemChanged
        // redraws just that position, unlike onRefused, which removes the entry.
        user.setRelation(2);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onAcceptFailed(String msg, Throwable throwable) {
        // A host lookup failure (UnknownHostException) shows the generic no-network string. Any
        // other failure shows the message passed in.
        ToastUtil.show(throwable instanceof UnknownHostException ? getString(R.string.toast_net_unusable_tip) : msg);
    }

    /**
     * 拒绝好友回调
     */
    @Override
    public void onRefused(User user, int position) {
        // position is the index captured when the refuse dialog opened and may no longer match
        // after earlier removals, so the user itself is removed.
        users.remove(user);
        // A full refresh is used because no index for the removed entry is tracked here.
        adapter.notifyDataSetChanged();
        // When the last request is refused, the screen reports RESULT_OK and closes itself.
        if (users.size() == 0) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRefuseFailed(String msg, Throwable throwable) {
        // Same failure handling as onAcceptFailed.
        ToastUtil.show(throwable instanceof UnknownHostException ? getString(R.string.toast_net_unusable_tip) : msg);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list dialog field holds only the dialog from the latest refuse click; it is released
        // here and the reference is dropped.
        if (listDialog != null) {
            listDialog.onDestroy();
            listDialog = null;
        }
    }

    @Override
    public void showShareDialog(String title, String shareUrl, String image) {
        // A new dialog is built on each call, filled with the title, URL and image, then shown.
        // The VdsAgent call reports the shown dialog to the GrowingIO analytics SDK.
        ManualShareDialog manualShareDialog = new ManualShareDialog(this);
        manualShareDialog.showShare(title, shareUrl, image);
        manualShareDialog.show();
        VdsAgent.showDialog((Dialog) manualShareDialog);
    }
    /**
     * 显示分享渠道
     */
    @Override
    public void showShareWays(List<ShareWayModel> list) {
        // The invite section appears as soon as any channel list arrives, even an empty one. Each
        // button keeps its layout state unless its type is in the list.
        inviteLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(inviteLayout, View.VISIBLE);
        // Types other than qq, weixin and copy_link are skipped.
        for (ShareWayModel model : list) {
            switch (model.getType()) {
                case "qq":
                    // The QQ and WeChat buttons show only if the matching app is installed, but
                    // their click handlers are set either way.
                    if (PackageChecker.isQqInstalled(AppDirs.getApplication())) {
                        qqButton.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(qqButton, View.VISIBLE);
                    } else {
                        qqButton.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(qqButton, View.GONE);
                    }
                    qqButton.setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            // Each channel calls share with the same arguments except the channel
                            // name.
                            sharePresenter.share("", "add_friend", "qq", false, null);
                        }
                    });
                    break;
                case "weixin":
                    if (WeChatShareHelper.instance.isWxInstalled()) {
                        weixinButton.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(weixinButton, View.VISIBLE);
                    } else {
                        weixinButton.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(weixinButton, View.GONE);
                    }

                    weixinButton.setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            sharePresenter.share("", "add_friend", "weixin", false, null);
                        }
                    });
                    break;
                case "copy_link":
                    // Copy-link does not depend on an installed app, so it is always shown when
                    // listed.
                    copyButton.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(copyButton, View.VISIBLE);
                    copyButton.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        protected void onDebouncedClick(View v) {
                            sharePresenter.share("", "add_friend", "copy_link", false, null);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Handles the two row actions from RecommendUserAdapter. Both confirm through a dialog before
     * calling the presenter, so the row click itself sends nothing.
     */
    private RecommendUserAdapter.OnRecommendUserActionListener itemListener = new RecommendUserAdapter.OnRecommendUserActionListener() {
        @Override
        public void onAddClick(final User user, final int position) {
            // The position from this click is passed to acceptRequest and comes back in
            // onAccepted.
            BottomNewFriendDialog dialog = BottomNewFriendDialog.newInstance(user);
            dialog.setOnAcceptClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    // The acceptance event is tracked on the confirm tap, before the presenter
                    // request and regardless of its outcome.
                    EventTracker.trackFriendshipByAcceptingRequest();
                    presenter.acceptRequest(user, position);
                }
            });
            dialog.show(getSupportFragmentManager(), "NewFriendActivity");
        }

        @Override
        public void onRemoveClick(final User user, final int position) {
            // The sheet offers a single option, refuse, so any item click means refuse.
            List<String> list = new ArrayList<>();
            list.add("拒绝");
            // Stored in the field so the item callback can dismiss it and onDestroy can release
            // it. A later click replaces the earlier reference.
            listDialog = new ZaoBtmListDialog(context, list, new BaseListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(Object item) {
                    listDialog.dismiss();
                    presenter.refuseRequest(user, position);
                }
            });
            listDialog.show(getSupportFragmentManager(), "拒绝好友请求");
        }
    };
}
