/*
 * Hosts a one-to-one chat for the Session passed in the "mSession" intent extra. It reads the
 * session's user, builds a ChatPresenterImpl for that user and session id, and places a
 * UserChatFragment for messages and a GifPanelFragment for GIF picking into the layout. Keyboard
 * and GIF-panel switching go through the kpswitch helpers, and each switch scrolls the chat to the
 * bottom; the keyboard's send action hands the typed text to the chat fragment. The presenter
 * reports back through the ChatContractView methods, which update the cached user, the title or
 * the fragment, or finish the activity. The operation dialog's block, clear and remark choices are
 * forwarded to the presenter, and EventBus events trigger reloads.
 */
package com.tellavo.zao.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.tellavo.zao.R;
import com.tellavo.zao.im.MessageTextFormatter;
import com.tellavo.zao.im.client.ImSessionManager;
import com.tellavo.zao.models.account.FeatureInfo;
import com.tellavo.zao.models.account.PersonalData;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.db.Session;
import com.tellavo.zao.ui.base.BaseToolbarActivity;
import com.tellavo.zao.ui.chat.ChatContract;
import com.tellavo.zao.ui.chat.ChatPresenterImpl;
import com.tellavo.zao.ui.choosemedia.tag.TagHolder;
import com.tellavo.zao.ui.dialog.bottom.BottomChatOperationDialog;
import com.tellavo.zao.ui.dialog.center.RemarkDialog;
import com.tellavo.zao.ui.fragment.UserChatFragment;
import com.tellavo.zao.ui.fragment.gif_panel.GifPanelFragment;
import com.tellavo.zao.util.ZaoLog;
import com.tellavo.zao.util.event.im.MessageEvent;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mm.util.thread.Scheduler;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends BaseToolbarActivity
    implements TextView.OnEditorActionListener, ChatContract.ChatContractView,
    BottomChatOperationDialog.OperationListener {
  private KPSwitchPanelLinearLayout panelRoot;
  private EditText inputEdit;
  private ImageView gifSwitchButton;
  private boolean gifPanelShowing;
  /**
   * Holds the last keyboard state reported by KeyboardUtil's listener.
   */
  private boolean keyboardShowing;
  private TextView titleView;
  private ImageView menuIcon;
  private boolean isSystemUser;
  private String sessionId;
  /**
   * Starts as the session's user and is replaced by showUser and showRemarkUser. The presenter was
   * constructed with the original instance.
   */
  private User user;
  private Context context = this;
  private com.tellavo.zao.models.db.Session session;
  private ChatPresenterImpl presenter;
  /**
   * Created lazily by getChatFragment and reused after that. Reach it through that method, because
   * the field may still be null.
   */
  private UserChatFragment chatFragment;
  private LinearLayout chatLayout;
  private ImageButton backButton;
  private LinearLayout headTopLayout;
  /**
   * Set from each PersonalData result and exposed through getFeatureInfo.
   */
  private FeatureInfo featureInfo;

  /**
   * The Session travels as a Serializable extra, and parseIntent reads it back under the same key.
   */
  public static void start(Activity context, Session session) {
    Intent i = new Intent(context, ChatActivity.class);
    i.putExtra("mSession", session);
    context.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Paired with the unregister in onDestroy.
    EventBus.getDefault().register(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat_user);
    // The order matters. parseIntent sets user and sessionId, which setupPresenter needs;
    // initViews calls the presenter; updateTitle needs the titleView that initViews finds.
    parseIntent(getIntent());
    setupPresenter();
    initViews();
    updateTitle();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Every time the activity resumes, an IM login is scheduled to run one second later.
    Scheduler.executeDelayed(2, new Runnable() {
      @Override
      public void run() {
        ImSessionManager.login();
      }
    }, 1L,
        TimeUnit.SECONDS);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void setupPresenter() {
    presenter = new ChatPresenterImpl(getLifecycle(), this, user, sessionId);
  }

  private void updateTitle() {
    titleView.setText(getTitleName());
  }

  private View.OnClickListener menuClickListener = new View.OnClickListener() {
    @Override
    @Instrumented
    public void onClick(View v) {
      VdsAgent.onClick(this, v);
      showOperationDialog();
    }
  };

  public void showOperationDialog() {
    // The dialog receives the session and reports the user's choice back through this activity's
    // OperationListener methods.
    BottomChatOperationDialog dialog = BottomChatOperationDialog.newInstance(session);
    dialog.setListener(this);
    dialog.show(getSupportFragmentManager(), "chatactivity");
  }

  protected void initViews() {
    chatLayout = (LinearLayout) findViewById(R.id.layout_zao_chat);
    headTopLayout = (LinearLayout) findViewById(R.id.layout_head_top);
    panelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
    inputEdit = (EditText) findViewById(R.id.edittext_input);
    gifSwitchButton = (ImageView) findViewById(R.id.iv_gif_input);
    titleView = (TextView) findViewById(R.id.tv_title_activity);
    initKeyboardPanel();
    inputEdit.setOnEditorActionListener(this);
    menuIcon = (ImageView) findViewById(R.id.iv_head_menu);
    menuIcon.setOnClickListener(menuClickListener);
    backButton = (ImageButton) findViewById(R.id.iv_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        finish();
      }
    });
    //设置输入框的提示语
    inputEdit.setHint(getString(R.string.text_chat_edittext_tip));

    // This is the same cached instance from getChatFragment that the keyboard callbacks and sending use
    // later. The local variable shadows the field.
    UserChatFragment chatFragment = getChatFragment();
    // Both fragment transactions are committed allowing state loss, and each replace is also
    // reported to VdsAgent together with the transaction it returned.
    FragmentTransaction chatTransaction = getSupportFragmentManager().beginTransaction();
    FragmentTransaction chatReplaceTransaction =
        chatTransaction.replace(R.id.fragment_container, chatFragment);
    VdsAgent.onFragmentTransactionReplace(chatTransaction, R.id.fragment_container, chatFragment,
        chatReplaceTransaction);
    chatReplaceTransaction.commitAllowingStateLoss();

    //底部 gif load
    GifPanelFragment gifFragment = GifPanelFragment.newInstance(user);
    FragmentTransaction gifTransaction = getSupportFragmentManager().beginTransaction();
    FragmentTransaction gifReplaceTransaction =
        gifTransaction.replace(R.id.frame_git_panel, gifFragment);
    VdsAgent.onFragmentTransactionReplace(gifTransaction, R.id.frame_git_panel, gifFragment,
        gifReplaceTransaction);
    gifReplaceTransaction.commitAllowingStateLoss();

    //加载个人数据
    presenter.loadPersonalData();

    // refreshUser is called again from onMessageEvent when a special-type message for this chat
    // arrives.
    presenter.refreshUser();
  }

  private void initKeyboardPanel() {
    // Records the keyboard state and scrolls the chat to the bottom, so the newest messages stay
    // in view when the keyboard opens or closes.
    KeyboardUtil.attach(this, panelRoot, new KeyboardUtil.OnKeyboardShowingListener() {
      @Override //键盘判断输入法打开或者关闭状态
      public void onKeyboardShowing(boolean isShowing) {
        ZaoLog.logErrorTag("ChatActivity", "---->>onKeyboardShowing: " + isShowing);
        keyboardShowing = isShowing;
        getChatFragment().scrollToBottom();
      }
    });

    // Links the GIF button, the input field and the panel. Switching to the panel clears the
    // input's focus and shows the selected icon; switching back requests focus and restores the
    // normal icon.
    KPSwitchConflictUtil.attach(panelRoot, gifSwitchButton, inputEdit,
        new KPSwitchConflictUtil.SwitchClickListener() {
      @Override //gif panel 展开，收起状态
      public void onClickSwitch(View v, boolean switchToPanel) {
        ZaoLog.logErrorTag("ChatActivity", "---->>onClickSwitch: " + switchToPanel);
        gifPanelShowing = switchToPanel;
        if (switchToPanel) {
          gifSwitchButton.setImageResource(R.mipmap.ic_gif_panel_select);
          inputEdit.clearFocus();
        } else {
          gifSwitchButton.setImageResource(R.mipmap.ic_gif_panel_normal);
          inputEdit.requestFocus();
        }
        getChatFragment().scrollToBottom();
      }
    });
  }

  private void parseIntent(Intent intent) {
    // Expects the "mSession" extra written by start, with its user set, because both are used
    // right away.
    session = (com.tellavo.zao.models.db.Session) intent.getSerializableExtra("mSession");
    sessionId = session.getSession_id();
    user = session.user;
    // isSystemUser becomes true only when the user id equals "100000"; otherwise it keeps its
    // default of false.
    if (TextUtils.equals(user.getUserId(), "100000")) {
      isSystemUser = true;
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the IME send action is handled. The text goes to the chat fragment, the field is
    // cleared, and returning true consumes the action. Any other action returns false, so default
    // handling applies.
    if (actionId == EditorInfo.IME_ACTION_SEND) {
      getChatFragment().sendText(inputEdit.getText().toString());
      inputEdit.setText("");
      return true;
    }
    return false;
  }

  public UserChatFragment getChatFragment() {
    // The touch listener is attached once, when the fragment is created. A touch on the chat
    // closes both the panel and the keyboard and resets the GIF icon to normal.
    if (chatFragment == null) {
      chatFragment = UserChatFragment.newInstance(user);
      chatFragment.setListener(new UserChatFragment.OnChatTouchListener() {
        @Override
        public void onTouched() {
          KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
          gifSwitchButton.setImageResource(R.mipmap.ic_gif_panel_normal);
        }
      });
    }
    return chatFragment;
  }

  /**
   * Prefers the remark name. A null or empty remark falls back to the user's name, and a non-empty
   * remark is shown as is.
   */
  private String getTitleName() {
    String remarkname = user.getRemarkname();
    if (TextUtils.isEmpty(remarkname)) {
      return user.getName();
    } else {
      return remarkname;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  // EventBus 接收功能事件
  @Subscribe
  public void receiveFeatureEvent(TagHolder featureEvent) {
    // Only keys 1 and 2 cause a personal-data reload; null events and other keys are ignored.
    if (featureEvent != null) {
      int key = featureEvent.getKey();
      if (key == 1 || key == 2) {
        presenter.loadPersonalData();
      }
    }
  }

  /**
   * Runs on the main thread. A message belongs to this chat when either its sender or its
   * recipient is the chat user, and of those only types that MessageTextFormatter marks as special
   * trigger a user refresh.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent msgEvent) {
    MomMessage msg = msgEvent.getMessage();
    if (msg != null) {
      if (TextUtils.equals(msg.getFrom(), user.getUserId()) || TextUtils.equals(msg.getTo(),
          user.getUserId())) {
        if (MessageTextFormatter.isSpecialType(msg.getType())) {
          presenter.refreshUser();
        }
      }
    }
  }

  @Override
  public void showPersonalData(PersonalData info) {
    // Passes both the chat partner and the signed-in account user to the fragment, then stores the
    // feature info for getFeatureInfo.
    getChatFragment()
        .onUserChanged(user, (User) com.tellavo.zao.account.AccountManager.getInstance().getCurrentUser());
    setFeatureInfo(info.getFeatureInfo());
  }

  @Override
  public void showError(String e) {
    showToast(e);
  }

  @Override
  public void showUser(User user) {
    // Replaces the cached user, so later message matching, remark dialogs and
    // presenter-independent reads use the refreshed one before it reaches the fragment.
    this.user = user;
    getChatFragment().onUserChanged(user, (User) com.tellavo.zao.account.AccountManager.getInstance().getCurrentUser());
  }

  /**
   * Clearing the conversation, like blocking the user, closes the chat screen.
   */
  @Override
  public void onChatCleared() {
    finish();
  }

  @Override
  public void showRemarkUser(User user) {
    // Stores the user returned after a remark change and redraws the title, which now prefers the
    // new remark name.
    this.user = user;
    updateTitle();
  }

  @Override
  public void onUserBlocked() {
    finish();
  }

  // OperationListener 回调

  @Override
  public void onBlockClicked() {
    presenter.blockUser();
  }

  @Override
  public void onClearChatClicked() {
    presenter.deleteConversation();
  }

  @Override
  public void onRemarkClicked() {
    // The dialog is built with the current user. Only a confirmed remark is sent to the presenter,
    // and cancelling does nothing.
    RemarkDialog dialog = new RemarkDialog(user);
    dialog.setListener(new RemarkDialog.OnRemarkListener() {
      @Override
      public void onSure(String remark) {
        presenter.updateRemarkName(remark);
      }

      @Override
      public void onCancel() {
      }
    });
    dialog.show(getSupportFragmentManager(), "chatactivity");
  }

  public String getCurrentUserId() {
    // Returns null when no user has been set.
    return user == null ? null : user.getUserId();
  }

  public FeatureInfo getFeatureInfo() {
    return featureInfo;
  }

  public void setFeatureInfo(FeatureInfo info) {
    this.featureInfo = info;
  }
}
