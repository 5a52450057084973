/*
 * Text-message task that reports the outcome to an OnSendMessageStateListener on the main thread.
 * success and failed post a code to a Handler bound to the main looper. The handler turns
 * resultPacket into a state: 2 for sent, or 3 for failed with an error code and a description.
 * pack adds nothing, so the packet holds only the message JSON.
 */
package com.talvetra.momomessage.protocol.taxkx;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.momomessage.MOMManager;
import com.talvetra.momomessage.OnSendMessageStateListener;
import com.talvetra.momomessage.imjson.client.packet.WaitResultPacket;
import com.talvetra.momomessage.message.IMJMessage;

import org.json.JSONException;

public class TextMessageTaskX extends MessageTaskX {

	private Handler mainHandler;
	private static final int SEND_MSG_SUCCESS = 1;
	private static final int SEND_MSG_FAIL = 2;
	private OnSendMessageStateListener onSendMessageStateListener;
	public TextMessageTaskX(IMJMessage message, OnSendMessageStateListener onSendMessageStateListener) {
		super(0, message);
		this.onSendMessageStateListener = onSendMessageStateListener;
		// Bound to the main looper, so listener calls run on the UI thread whatever thread process
		// ran on.
		mainHandler = new Handler(MOMManager.getContext().getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SEND_MSG_SUCCESS:
					// State 2, with code 0 and an empty description, reports a sent message.
					TextMessageTaskX.this.onSendMessageStateListener.sendMessageState(message.getId(), 2, 0, "");
					break;
				case SEND_MSG_FAIL:
					try {
						String desc = "";
						int count = 0;
						// resultPacket is read when the handler runs, not when the message is
						// posted. With no reply at all, the listener gets code 10101 and its fixed
						// description.
						if (resultPacket==null){
							desc = "\u8fde\u63a5\u65ad\u5f00";
							count = 10101;
						} else{
							// A reply without "ec" reports 10001, and a reply without "em" uses
							// the fixed format-error text.
							count = resultPacket.has("ec")?resultPacket.getInt("ec"):10001;
							desc = resultPacket.has("em")?resultPacket.getString("em"):"\u6d88\u606f\u683c\u5f0f\u9519\u8bef";
						}
						TextMessageTaskX.this.onSendMessageStateListener.sendMessageState(message.getId(), 3, count, desc);
					} catch (JSONException e) {
						// An "ec" or "em" of the wrong type falls back to the same 10001 result.
						TextMessageTaskX.this.onSendMessageStateListener.sendMessageState(message.getId(), 3, 10001, "\u6d88\u606f\u683c\u5f0f\u9519\u8bef");
					}
					break;
				}
			}
		};
	}
	
	@Override
	public void success() {
		super.success();
		try {
			// A reply counts as sent only when "ec" is 200 or 0. If "ec" is missing or not an int,
			// a failure is posted.
			if(resultPacket.getInt("ec") == 200 || resultPacket.getInt("ec") == 0){
				this.mainHandler.sendEmptyMessage(SEND_MSG_SUCCESS);
			}else{
				this.mainHandler.sendEmptyMessage(SEND_MSG_FAIL);
			}
		} catch (JSONException e) {
			this.mainHandler.sendEmptyMessage(SEND_MSG_FAIL);
		}
	}

	@Override
	public void failed() {
		super.failed();
		// Every failure reaches the listener through the same failure branch of the handler.
		this.mainHandler.sendEmptyMessage(SEND_MSG_FAIL);
	}

	public static final Parcelable.Creator<TextMessageTaskX> CREATOR = new Creator<TextMessageTaskX>() {
		@Override
		public TextMessageTaskX[] newArray(int size) {
			return new TextMessageTaskX[size];
		}

		@Override
		public TextMessageTaskX createFromParcel(Parcel source) {
			return new TextMessageTaskX(source);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
	
	/**
	 * Does nothing; only the Parcel constructor restores state.
	 */
	@Override
	public void readFromParcel(Parcel source) {
	}

	protected TextMessageTaskX(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	protected void pack(IMJMessage message, WaitResultPacket packet)
			throws Exception {
		
	}

}
