/*
 * Adapts IMJConnectionManager to the IMOMClient interface. The constructor wires the manager to an
 * address provider, a connection-event listener and the "set" and "get_ret" handlers, and builds
 * the AuthInfo. activeWithUserId then adds credentials and starts the connection. Outgoing chat
 * messages go as TextMessageTaskX tasks. Set operations become SetPacket objects sent through
 * sendPacket, and history queries go through GetResultTask, which is matched by getRetHandler.
 * Incoming "msg", "gmsg" and "bdmsg" actions reach NewMessageHandler once registerHandler has
 * supplied a listener and builder. Incoming withdraw and msgRead set packets are parsed by
 * handlers added to setHandler.
 */
package com.talvetra.momomessage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.talvetra.im.Address;
import com.talvetra.im.AuthInfo;
import com.talvetra.im.IMJConnectionAddressProvider;
import com.talvetra.im.IMJConnectionManager;
import com.talvetra.im.IMJEventListener;
import com.talvetra.im.IMJPacket;
import com.talvetra.im.SetHandler;
import com.talvetra.momomessage.common.IMessageBuilder;
import com.talvetra.momomessage.imjson.client.IMessageHandler;
import com.talvetra.momomessage.imjson.client.util.UniqueIDentity;
import com.talvetra.momomessage.message.IMJMessage;
import com.talvetra.momomessage.message.IMomMessage;
import com.talvetra.momomessage.protocol.GetResultTask;
import com.talvetra.momomessage.protocol.GetRetHandler;
import com.talvetra.momomessage.protocol.NewMessageHandler;
import com.talvetra.momomessage.protocol.packet.SetPacket;
import com.talvetra.momomessage.protocol.taxkx.SendRawPacketTask;
import com.talvetra.momomessage.protocol.taxkx.TextMessageTaskX;
import com.talvetra.momomessage.utils.BaseUtils;
import com.talvetra.momomessage.utils.DeviceUtils;
import com.talvetra.momomessage.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MOMClientX implements IMOMClient {

	private Context context;
	private Handler handler;

	private MOMConfiguration configuration;

	private boolean inited = false;

	/**
	 * Starts at 0 and is written only inside the main-thread runnable below, taking the values 0,
	 * 1 or 2.
	 */
	private int currConnectState = 0;

	private OnStateChangeListener onStateChangeListener;

	/**
	 * Set through the address provider and preferred over the configured host and port. It is
	 * cleared when a connect to the same host fails.
	 */
	Address directAddress = null;

	public IMJConnectionManager imjConnectionManager;

	private IMessageBuilder messageBuilder;
	private OnMOMMessageReceiveListener msgReceiver;
	private NewMessageHandler newMessageHandler;
	private OnMOMSyncMessageListener syncMessageListener;
	private String userName;

	private GetRetHandler getRetHandler;
	private SetHandler setHandler;

	/**
	 * Built in the constructor and completed with username and token in activeWithUserId. Its app
	 * key and uid are copied into query and device packets.
	 */
	protected AuthInfo authInfo;

	public MOMClientX(Context context, MOMConfiguration configuration) {
		super();

		// Keeps the application-level context, whose lifetime is the process rather than the
		// caller's component.
		this.context = context.getApplicationContext();
		this.configuration = configuration;

		// Bound to the main looper, so connection events reach the state listener on the UI
		// thread.
		this.handler = new Handler(Looper.getMainLooper());

		imjConnectionManager = new IMJConnectionManager(context);

		// Captured as final so the anonymous provider can fall back to it whenever no direct
		// address is held.
		final Address defaultAddress = new Address(configuration.getHost(), configuration.getPort());
		getRetHandler = new GetRetHandler();
		setHandler = new SetHandler();
		// Registered here, before any start, so "set" and "get_ret" replies reach these same
		// instances that the register*Listener methods and processGetHistoryMsg use later.
		imjConnectionManager.registerActionHandler("set", setHandler);
		imjConnectionManager.registerActionHandler("get_ret", getRetHandler);
		imjConnectionManager.setAddressProvider(new IMJConnectionAddressProvider() {

			@Override
			public Address getAddress() {
				return directAddress != null ? directAddress : defaultAddress;
			}

			@Override
			public void saveDirectAddress(Address address) {
				// Copies only host and port into a new Address rather than keeping the object
				// passed in.
				directAddress = new Address(address.getHost(), address.getPort());
			}

			@Override
			public void connectFailed(Address address) {
				// Compares by host only. If the direct address is host A and a connect to A fails,
				// the next getAddress returns the default. A failure on any other host leaves A in
				// place.
				if (directAddress != null && TextUtils.equals(directAddress.getHost(), address.getHost())) {
					directAddress = null;
				}
			}

			@Override
			public void connectSuccess(Address address) {
			}

			@Override
			public void saveDirectAddressList(List<Address> directAddress) {

			}

		});
		imjConnectionManager.setIMJEventListener(new IMJEventListener() {

			@Override
			public void onEvent(final int event, String data) {
				// The switch runs on the main thread, so the event int must be final to be
				// captured by the runnable.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Maps each event to a (state, code) pair: 0→(1,-1), 1→(2,0), 2→(0,4),
						// 3→(0,6), 4→(0,2), and any other value→(0, event). currConnectState
						// changes only when a listener is set.
						switch (event) {
							case 0:
								if (onStateChangeListener != null) {
									currConnectState = 1;
									onStateChangeListener.onStateChange(currConnectState, -1);
								}
								break;
							case 1:
								if (onStateChangeListener != null) {
									currConnectState = 2;
									onStateChangeListener.onStateChange(currConnectState, 0);
								}
								break;
							case 2:
								if (onStateChangeListener != null) {
									currConnectState = 0;
									onStateChangeListener.onStateChange(currConnectState, 4);
								}
								break;
							case 3:
								if (onStateChangeListener != null) {
									currConnectState = 0;
									onStateChangeListener.onStateChange(currConnectState, 6);
								}
								break;
							case 4:
								if (onStateChangeListener != null) {
									currConnectState = 0;
									onStateChangeListener.onStateChange(currConnectState, 2);
								}
								break;
							default:
								MDLog.w("auth_login", "receive disconn event=%d", event);
								if (onStateChangeListener != null) {
									currConnectState = 0;
									onStateChangeListener.onStateChange(currConnectState, event);
								}
								break;
						}
					}
				});
			}
		});

		authInfo = new AuthInfo();
		authInfo.setAppKey(configuration.getAk());
		authInfo.setVersion(configuration.getClientVersion());
		// Takes the first 3 hex characters of the MD5 of package name + device id + SDK version +
		// "android:2".
		final String cflag = StringUtils.md5(
				context.getPackageName() + BaseUtils.getDeviceId() + DeviceUtils.getSDKVersion() + "android:2").substring(0, 3);
		authInfo.setCflag(cflag);
		// Runs after setVersion(clientVersion) above, so the version carried in authInfo ends up
		// as 2.
		authInfo.setVersion(2);
		authInfo.setUid(BaseUtils.getDeviceId());
		authInfo.setCt("android@" + Build.MODEL.toLowerCase());
		// Extra data is attached only when the configuration supplies a non-empty string.
		if (!TextUtils.isEmpty(configuration.getData())) {
			authInfo.setExtraData(configuration.getData());
		}
		// With no app key configured, reads "MOM_APPKEY" from the manifest meta-data into both
		// configuration and authInfo. If the package lookup fails, it only logs a warning and the
		// key stays empty.
		if (TextUtils.isEmpty(configuration.getAk())) {
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				this.configuration.setAk(appInfo.metaData.getString("MOM_APPKEY"));
				authInfo.setAppKey(appInfo.metaData.getString("MOM_APPKEY"));
			} catch (PackageManager.NameNotFoundException e) {
				MDLog.w("auth_login", "call connect and login error , not read appkey");
			}
		}
	}

	@Override
	public void activeWithUserId(String userName, String passwd) {
		this.userName = userName;
		authInfo.setUsername(userName);
		authInfo.setUid(BaseUtils.getDeviceId());
		authInfo.setToken(StringUtils.encrypt(passwd));
		imjConnectionManager.setAuthInfo(authInfo);
		imjConnectionManager.startIMJ();
	}

	@Override
	public void deactive() {
		imjConnectionManager.stopIMJ();
	}

	@Override
	public synchronized void setConnectionListener(OnStateChangeListener listener) {

		MDLog.i("global_tag", "addConnectionListener is called");

		this.onStateChangeListener = listener;
	}

	@Override
	public synchronized void removeConnectionListener() {
		onStateChangeListener = null;
	}

	private int getConnectionStatus() {
		return currConnectState;
	}

	@Override
	public void sendMessage(IMomMessage msg, final OnSendMessageStateListener stateListener) {

		MDLog.i("global_tag", "sendMessage is called");

		if (TextUtils.isEmpty(msg.getId())) {
			// The id comes from UniqueIDentity, keyed by the message action.
			msg.setId(UniqueIDentity.nextId(msg.getAction()));
		}
		try {

			IMJMessage imjmsg = new IMJMessage(msg.getPacket());

			MDLog.d("TMSG", "MsgSendBinder sendMessage message (%s)", imjmsg.getId());
			TextMessageTaskX textMessageTask = new TextMessageTaskX(imjmsg, stateListener);
			imjConnectionManager.send(textMessageTask);
		} catch (JSONException e) {
			if (stateListener != null) {
				stateListener.sendMessageState(msg.getId(), 3, 10001, "发送失败");
			}
		}
	}

	@Override
	public void sendPacket(IMJPacket packet, final SendPacketResultListener listener) {
		if (imjConnectionManager != null) {
			SendRawPacketTask task = new SendRawPacketTask(2, packet) {

				@Override
				public void success() {
					if (listener != null) {
						listener.onSuccess(this.resultPacket == null ? null : this.resultPacket.toString());
					}
				}

				@Override
				public void failed() {
					if (listener != null) {
						listener.onFailed();
					}
				}
			};
			imjConnectionManager.send(task);
		} else if (listener != null) {
			listener.onFailed();
		}
	}

	private void postPacket(IMJPacket packet) {
		if (imjConnectionManager != null) {
			imjConnectionManager.post(packet.toJson());
		}
	}

	@Override
	public void registerHandler(OnMOMMessageReceiveListener lsn, IMessageBuilder builder) {

		MDLog.i("global_tag", "registerHandler is called");

		this.msgReceiver = lsn;
		this.messageBuilder = builder;

		if (this.msgReceiver == null) {
			return;
		}
		if (this.messageBuilder == null) {
			return;
		}

		if (newMessageHandler == null) {
			// Passes saved sync positions back to the connection manager. The single-key form
			// ignores an empty key.
			newMessageHandler = new NewMessageHandler(new IMessageHandler.Callback() {
				@Override
				public void onMessageSaved(Map<String, Long> keyMap) {
					if (imjConnectionManager != null) {
						imjConnectionManager.notifySyncMsgSaved(keyMap);
					}
				}

				@Override
				public void onMessageSaved(String syncKey, long syncSeq) {
					if (!TextUtils.isEmpty(syncKey) && imjConnectionManager != null) {
						imjConnectionManager.notifySyncMsgSaved(syncKey, syncSeq);
					}
				}
			});
			newMessageHandler.setOnMOMessageReceiveListener(msgReceiver);
			newMessageHandler.setMessageBuilder(messageBuilder);
			// One handler instance serves all three actions: "msg", "gmsg" and "bdmsg".
			imjConnectionManager.registerActionHandler("msg", newMessageHandler);
			imjConnectionManager.registerActionHandler("gmsg", newMessageHandler);
			imjConnectionManager.registerActionHandler("bdmsg", newMessageHandler);
		}
	}

	@Override
	public void setOnSyncMessageListener(OnMOMSyncMessageListener listener) {
		MDLog.i("global_tag", "setOnSyncMessageListener is called");
		this.syncMessageListener = listener;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	/**
	 * Sends method and packetData through GetResultTask, with the reply matched by getRetHandler.
	 * The messageBuilder set by registerHandler turns each reply string into a message. For
	 * example, ["{...}", "", "bad"] gives one message: the empty entry is skipped, and the
	 * unparseable one is logged and dropped. A null dataList reaches the listener as null, not as
	 * an empty list.
	 */
	private void processGetHistoryMsg(String method, String packetData, final GetHistoryMessageListener listener) {
		GetResultTask task = new GetResultTask(method, packetData);
		task.send(imjConnectionManager, getRetHandler, new GetResultTask.CallBack() {
			@Override
			public void onResult(int code, String desc, List<String> dataList) {
				if (listener != null) {
					List<IMomMessage> msgList = null;
					if (dataList != null) {
						msgList = new ArrayList<IMomMessage>();
						for (String strJson : dataList) {
							if (!TextUtils.isEmpty(strJson)) {
								IMomMessage message = messageBuilder.buildMessage();
								try {
									message.setMessage(new JSONObject(strJson));
									msgList.add(message);
								} catch (JSONException e) {
									MDLog.printErrStackTrace("json_parser", e);
								}
							}
						}
					}
					listener.onResult(code, desc, msgList);
				}
			}

			@Override
			public void onTimeout() {
				if (listener != null) {
					listener.onTimeout();
				}
			}
		});
	}

	@Override
	public void getUserMsgByMsgId(String msgId, String fromId, String toId, GetHistoryMessageListener listener) {
		// putOpt leaves out keys whose value is null, so a null fromId sends no "fromId". A
		// JSONException is swallowed and whatever was built is still sent.
		JSONObject jData = new JSONObject();
		try {
			jData.putOpt("appKey", authInfo.getAppKey());
			jData.putOpt("msgId", msgId);
			jData.putOpt("fromId", fromId);
			jData.putOpt("toId", toId);
		} catch (JSONException e) {
		}
		processGetHistoryMsg("userMsgByMsgId", jData.toString(), listener);
	}

	@Override
	public void getUserMsgByFromAndTo(String fromUserId, String toUserId, long from, long to, int limit,
									  GetHistoryMessageListener listener) {
		JSONObject jData = new JSONObject();
		try {
			jData.putOpt("appKey", authInfo.getAppKey());
			// The from and to bounds are sent as "starttime" and "endtime", with limit passed
			// through unchanged.
			jData.putOpt("starttime", from);
			jData.putOpt("endtime", to);
			jData.putOpt("limit", limit);
			jData.putOpt("toId", toUserId);
			jData.putOpt("fromId", fromUserId);
		} catch (JSONException e) {
		}
		processGetHistoryMsg("userMsgByFromAndTo", jData.toString(), listener);
	}

	@Override
	public void getUserMsgByFrom(String userId, long from, long to, int limit, GetHistoryMessageListener listener) {
		JSONObject jData = new JSONObject();
		try {
			jData.putOpt("appKey", authInfo.getAppKey());
			jData.putOpt("starttime", from);
			jData.putOpt("endtime", to);
			jData.putOpt("limit", limit);
			jData.putOpt("fromId", userId);
		} catch (JSONException e) {
		}
		processGetHistoryMsg("userMsgByFrom", jData.toString(), listener);
	}

	@Override
	public void getUserMsgByTo(String userId, long from, long to, int limit, GetHistoryMessageListener listener) {
		JSONObject jData = new JSONObject();
		try {
			jData.putOpt("appKey", authInfo.getAppKey());
			jData.putOpt("starttime", from);
			jData.putOpt("endtime", to);
			jData.putOpt("limit", limit);
			jData.putOpt("toId", userId);
		} catch (JSONException e) {
		}
		processGetHistoryMsg("userMsgByTo", jData.toString(), listener);
	}

	@Override
	public void getGroupMsgByGroupId(String groupId, long from, long to, int limit, GetHistoryMessageListener listener) {
		JSONObject jData = new JSONObject();
		try {
			jData.putOpt("appKey", authInfo.getAppKey());
			// Group queries key the group as "gId", while user queries use fromId/toId.
			jData.putOpt("gId", groupId);
			jData.putOpt("starttime", from);
			jData.putOpt("endtime", to);
			jData.putOpt("limit", limit);
		} catch (JSONException e) {
		}
		processGetHistoryMsg("groupMsgByGId", jData.toString(), listener);
	}

	@Override
	public void getGroupMsgByFrom(String groupId, String userId, long from, long to, int limit,
								  GetHistoryMessageListener listener) {
		JSONObject jData = new JSONObject();
		try {
			jData.putOpt("appKey", authInfo.getAppKey());
			jData.putOpt("gId", groupId);
			jData.putOpt("starttime", from);
			jData.putOpt("endtime", to);
			jData.putOpt("limit", limit);
			jData.putOpt("fromId", userId);
		} catch (JSONException e) {
		}
		processGetHistoryMsg("groupMsgByFrom", jData.toString(), listener);
	}

	@Override
	public void setChatroomList(List<String> chatroomIds, SendPacketResultListener listener) {
		JSONObject dataObj = new JSONObject();
		try {
			JSONArray chatroomArray = new JSONArray(chatroomIds);
			dataObj.put("chatroomList", chatroomArray);
		} catch (JSONException e) {
		}
		// Wraps the JSON under the name "chatroomList" and goes through sendPacket, so the
		// listener gets the result or failure.
		SetPacket packet = new SetPacket("chatroomList", dataObj.toString());
		sendPacket(packet, listener);
	}

	@Override
	public void setDevice(String pushAppId, String pushToken, SendPacketResultListener listener) {
		JSONObject dataObj = new JSONObject();
		try {
			// uid comes from authInfo, which holds the device id. push_info nests env (the push
			// app id), type (the manufacturer) and token.
			dataObj.put("uid", authInfo.getUid());
			dataObj.put("rom", "android");
			JSONObject pushInfoObj = new JSONObject();
			pushInfoObj.put("env", pushAppId);
			pushInfoObj.put("type", DeviceUtils.getManufacturer());
			pushInfoObj.put("token", pushToken);
			dataObj.put("push_info", pushInfoObj);
		} catch (JSONException e) {
		}
		SetPacket packet = new SetPacket("device", dataObj.toString());
		sendPacket(packet, listener);
	}

	@Override
	public void setWithdraw(String msgId, String type, String fromId, String toId, SendPacketResultListener listener) {
		JSONObject dataObj = new JSONObject();
		try {
			// These keys match the ones the handler in registerWithDrawListener reads from
			// incoming withdraw packets.
			dataObj.put("msgid", msgId);
			dataObj.put("fr", fromId);
			dataObj.put("to", toId);
			dataObj.put("type", type);
		} catch (JSONException e) {
		}
		SetPacket packet = new SetPacket("withdraw", dataObj.toString());
		sendPacket(packet, listener);
	}

	@Override
	public void setMsgRead(String fromId, String toId, List<String> msgIds, SendPacketResultListener listener) {
		JSONObject dataObj = new JSONObject();
		try {
			JSONArray msgIdsArray = new JSONArray(msgIds);
			dataObj.put("fr", fromId);
			dataObj.put("to", toId);
			dataObj.put("msgid", msgIdsArray);
			// type is fixed to "msg", and msgid is an array, matching what the msgRead handler
			// below parses.
			dataObj.put("type", "msg");
		} catch (JSONException e) {
		}
		SetPacket packet = new SetPacket("msgRead", dataObj.toString());
		sendPacket(packet, listener);
	}

	@Override
	public void registerWithDrawListener(final WithDrawListener listener) {
		// Attaches a parser for incoming "set" packets named "withdraw" to the setHandler that was
		// registered in the constructor.
		setHandler.registerHandler("withdraw", new IMessageHandler() {
			@Override
			public boolean matchReceive(IMJPacket packet) throws Exception {
				// When data is empty, nothing is acknowledged and the listener is not called, yet
				// the method still reports the packet as matched.
				String dataObj = packet.getString("data");
				if (!TextUtils.isEmpty(dataObj)) {
					JSONObject data = new JSONObject(dataObj);
					String msgid = data.optString("msgid");
					String to = data.optString("to");
					String fr = data.optString("fr");
					String type = data.optString("type");

					// 新消息同步标志
					String syncKey = packet.optString("lt", null);
					// The -1 default means the position is acknowledged only when both lt and lv
					// are present. With lt present but no lv, nothing is sent.
					int syncSeq = packet.optInt("lv", -1);
					if (!TextUtils.isEmpty(syncKey) && syncSeq != -1) {
						imjConnectionManager.notifySyncMsgSaved(syncKey, syncSeq);
					}

					if (listener != null) {
						listener.onWithDraw(msgid, fr, to, type);
					}
				}
				// Returns true on every path that does not throw. Parse errors propagate out of
				// matchReceive.
				return true;
			}

			@Override
			public void registerHandler(String method, IMessageHandler handler) {

			}
		});
	}

	@Override
	public void registerMsgReadListener(final MsgReadListener listener) {
		// Same pattern as the withdraw handler, under the name "msgRead".
		setHandler.registerHandler("msgRead", new IMessageHandler() {
			@Override
			public boolean matchReceive(IMJPacket packet) throws Exception {
				String dataObj = packet.getString("data");
				if (!TextUtils.isEmpty(dataObj)) {
					JSONObject data = new JSONObject(dataObj);
					String fr = data.optString("fr");
					String to = data.optString("to");
					JSONArray msgIds = data.optJSONArray("msgid");
					// Stays null when the packet has no msgid array, so the listener receives null
					// rather than an empty list.
					List<String> msgIdList = null;
					if (msgIds != null) {
						msgIdList = new ArrayList<String>();
						for (int i = 0; i < msgIds.length(); i++) {
							// getString throws JSONException for a missing index, which escapes
							// matchReceive before any acknowledgement or callback.
							msgIdList.add(msgIds.getString(i));
						}
					}

					// 新消息同步标志
					String syncKey = packet.optString("lt", null);
					int syncSeq = packet.optInt("lv", -1);
					if (!TextUtils.isEmpty(syncKey) && syncSeq != -1) {
						imjConnectionManager.notifySyncMsgSaved(syncKey, syncSeq);
					}

					if (listener != null) {
						listener.onMsgRead(fr, to, msgIdList);
					}
				}
				return true;
			}

			@Override
			public void registerHandler(String method, IMessageHandler handler) {

			}
		});
	}
}
