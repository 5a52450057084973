/*
 * Shows the users the current account has blocked, and lets the user remove one from that list.
 * onCreate builds the list views and then fetches the block list through SocialApi. The fetched
 * users are copied into blacklistUsers, the same list the UserListAdapter was built on, and
 * notifyDataSetChanged then redraws the rows. Tapping a row opens a one-option bottom dialog.
 * Choosing that option unblocks the user, shows the loading view until the call returns, reloads
 * the list on success and deletes the local chat session for that user.
 */
package com.tellavo.zao.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.message.MessageKeys;
import com.tellavo.zao.R;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.api2.ApiClient;
import com.tellavo.zao.api2.ApiResultCallback;
import com.tellavo.zao.api2.SocialApi;
import com.tellavo.zao.database.repository.SessionRepository;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.ui.adapter.BaseListAdapter;
import com.tellavo.zao.ui.adapter.UserListAdapter;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.tellavo.zao.ui.base.widget.LoadingView;
import com.tellavo.zao.ui.dialog.ZaoBtmListDialog;
import com.tellavo.zao.util.ZaoLog;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends BaseToolbarActivity {
  private Context context = this;
  private TextView emptyView;
  private LoadingView loadingView;
  private RecyclerView recyclerView;
  private UserListAdapter adapter;
  /**
   * Handed to the UserListAdapter in initViews and refilled in place by loadBlacklist.
   */
  private List<User> blacklistUsers = new ArrayList<>();
  private ZaoBtmListDialog listDialog;

  public static void start(Activity activity) {
    Intent intent = new Intent(activity, BlacklistActivity.class);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_black_list);

    initToolbar();
    setTitle(R.string.text_item_blacklist);
    initViews();
    // initViews has to run first, because the load callbacks use adapter and emptyView, which
    // initViews assigns.
    loadBlacklist();
  }

  //获取黑名单列表
  private void loadBlacklist() {
    SocialApi api = ApiClient.createService(SocialApi.class);
    ApiClient.subscribe(api.getBlockList(), new ApiResultCallback<PagedResult<User>>() {
      @Override
      public void onSuccess(PagedResult<User> data) {
        List<User> lists = data.getLists();
        // The list is cleared before the size check so that a null or empty result leaves no rows
        // from an earlier load. For example, after the last blocked user is removed, the reload
        // shows an empty list with the empty view.
        blacklistUsers.clear();
        if (lists != null && lists.size() > 0) {
          // 有黑名单列表
          hideEmptyView();
          blacklistUsers.addAll(lists);
        } else {
          // 无黑名单列表
          showEmptyView();
        }
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onFailure(int code, String desc, Throwable e) {
        // A failed load shows the empty view but leaves blacklistUsers and the adapter as they
        // were.
        ZaoLog.logErrorTag("BlacklistActivity", "---->>e: " + e.getMessage());
        showEmptyView();
      }
    });
  }

  //展示空 View
  private void showEmptyView() {
    emptyView.setVisibility(View.VISIBLE);
    // Each visibility change is also reported to VdsAgent with the same value, in both
    // showEmptyView and hideEmptyView.
    VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
  }

  //隐藏空 View
  private void hideEmptyView() {
    emptyView.setVisibility(View.GONE);
    VdsAgent.onSetViewVisibility(emptyView, View.GONE);
  }

  protected void initViews() {
    loadingView = (LoadingView) findView(R.id.loading_view);
    emptyView = (TextView) findView(R.id.empty_view);
    recyclerView = (RecyclerView) findView(R.id.recyclerview_vidio_picker);
    // The adapter is built on blacklistUsers itself, so the changes loadBlacklist makes in place
    // reach it through notifyDataSetChanged.
    adapter = new UserListAdapter(blacklistUsers);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.setAdapter(adapter);

    adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
      @Override
      public void onItemClick(Object data) {
        // The tapped row's User is captured as final so that the dialog's listener can pass it to
        // removeFromBlacklist.
        final User user = (User) data;
        List<String> lists = new ArrayList<>();
        lists.add("移除");
        listDialog = new ZaoBtmListDialog(context, lists,
            new BaseListAdapter.ItemClickListener() {
              @Override
              public void onItemClick(Object data) {
                // The dialog is dismissed and the loading view shown before the chosen text is
                // compared. The loading view is turned off again only in removeFromBlacklist's
                // callbacks.
                listDialog.dismiss();
                loadingView.toggleLoading(true);
                if ("移除".equals(data.toString())) {
                  removeFromBlacklist(user);
                }
              }
            });
        listDialog.show(getSupportFragmentManager(), "blackActivity");
      }
    });
  }

  //移除黑名单
  private void removeFromBlacklist(final User user) {
    SocialApi apiService = ApiClient.createService(SocialApi.class);
    ApiClient.subscribe(apiService.unblockFriend(user.getUserId()),
        new ApiResultCallback<JsonObject>() {
          @Override
          public void onSuccess(JsonObject data) {
            ZaoLog.logErrorTag("BlacklistActivity", "---->>取消黑名单: " + data);
            showToast("移除成功");
            loadingView.toggleLoading(false);
            // On success the list is fetched again from the server rather than trimmed locally.
            loadBlacklist();
            // The stored chat session for the unblocked user is found by the message key built
            // from that user's id, and then deleted.
            String skey = MessageKeys.toMsgKey(user.getUserId());
            SessionRepository repository = new SessionRepository();
            repository.deleteSession(skey);
          }

          @Override
          public void onFailure(int code, String desc, Throwable e) {
            ZaoLog.logErrorTag("BlacklistActivity", "---->>e: " + e.getMessage());
            loadingView.toggleLoading(false);
            // On failure the list stays unchanged and the description from the server is shown as
            // a toast.
            showToast(desc);
          }
        });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // listDialog is set only after a row has been tapped, so it may still be null here.
    if (listDialog != null) {
      listDialog.onDestroy();
      listDialog = null;
    }
  }
}
