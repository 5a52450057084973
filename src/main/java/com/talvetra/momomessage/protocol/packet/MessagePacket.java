/*
 * Message packet that waits for a server reply. When a reply is matched, its "t" field is kept as
 * the return time before the superclass match runs, and hasBody looks for a "data" key. The
 * CREATOR rebuilds instances through the superclass Parcel constructor.
 */
package com.talvetra.momomessage.protocol.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvetra.im.IMJPacket;
import com.talvetra.momomessage.imjson.client.packet.WaitResultPacket;

import org.json.JSONException;

public class MessagePacket extends WaitResultPacket {
	long retTime = 0L;
	public static final Parcelable.Creator<MessagePacket> CREATOR = new Parcelable.Creator<MessagePacket>() {
		@Override
		public MessagePacket createFromParcel(Parcel source) {
			return new MessagePacket(source);
		}

		@Override
		public MessagePacket[] newArray(int size) {
			return new MessagePacket[size];
		}
	};

	public MessagePacket() {
	}

	public MessagePacket(String id) {
		super(id);
	}

	public MessagePacket(String id, String type) throws JSONException {
		super(id, type);
	}

	protected MessagePacket(Parcel in) {
		super(in);
	}

	@Override
	public boolean matchReceive(IMJPacket p) throws Exception {
		// Falls back to the local clock when the reply carries no "t"; retTime stays 0 until the
		// first match attempt.
		this.retTime = p.optLong("t", System.currentTimeMillis());
		return super.matchReceive(p);
	}

	public long getRetTime() {
		return this.retTime;
	}

	@Override
	public boolean hasBody() {
		return super.has("data");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}
}
