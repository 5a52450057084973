/*
 * Sends one IMJMessage as a MessagePacket and waits synchronously for the reply, retrying while no
 * reply comes. process builds the packet from the message JSON and lets the subclass fill it
 * through pack. It then loops on sendPacketSync and sleeps five seconds after each empty result.
 * resultPacket, failedCount and notResend carry state through the loop and across calls. Here
 * success and failed only log, and subclasses add to them. Only the message and notResend are
 * written to a Parcel.
 */
package com.talvetra.momomessage.protocol.taxkx;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galravan.mdlog.MDLog;
import com.talvetra.im.IMJPacket;
import com.talvetra.im.SendTask;
import com.talvetra.im.TaskSender;
import com.talvetra.momomessage.imjson.client.packet.WaitResultPacket;
import com.talvetra.momomessage.imjson.client.util.UniqueIDentity;
import com.talvetra.momomessage.message.IMJMessage;
import com.talvetra.momomessage.protocol.packet.MessagePacket;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public abstract class MessageTaskX extends SendTask implements Parcelable {

	public static final String TAG = "MessageTask";
	protected IMJPacket resultPacket;
	protected IMJMessage message = null;
	/**
	 * Counts retries across every process call on this task and is never reset, so a later call
	 * gets fewer retries.
	 */
	protected int failedCount;
	protected int taskType;
	private long fristSendTime = 0L;
	/**
	 * When true, the send loop stops after the first empty reply. It is set when no packet can be
	 * built or by failedNotResend.
	 */
	boolean notResend = false;
	protected MessagePacket packet;

	public MessageTaskX(int taskId, IMJMessage task) {
		super(taskId);
		this.taskType = taskId;
		this.message = task;
	}

	public void setNotResend(boolean not) {
		this.notResend = not;
	}

	public int getFailedCount() {
		return failedCount;
	}

	@Override
	public String getId() {
		return "MessageTaskX:" + this.message.getId();
	}

	@Override
	public int getType() {
		return this.taskType;
	}

	@Override
	public boolean process(TaskSender sender) {
		MessagePacket packet = null;
		try {
			packet = getPacket();
		} catch (JSONException e2) {
			MDLog.printErrStackTrace("TMSG", e2);
		}
		// No packet could be built, so the task fails and is marked not to be resent.
		if (packet == null) {
			this.notResend = true;
			return false;
		}
		try {
			// A failure in pack is logged and the task fails without sending.
			pack(this.message, packet);
		} catch (Exception e1) {
			MDLog.printErrStackTrace("TMSG", e1);
			return false;
		}
		if (!packet.hasBody())
			MDLog.w("TMSG", "packet not found 'body' field. --> " + packet.toJson());
		// Set on the first call only, so later process calls keep the original start time.
		if (this.fristSendTime == 0L)
			this.fristSendTime = System.currentTimeMillis();
		// Loop trace with notResend false: an empty reply at failedCount 0, 1 and 2 allows another
		// send each time. At 3 the test fails, so at most four sends happen and failedCount ends
		// at 4. A five-second sleep follows every empty reply, including the last.
		do {
			try {
				this.resultPacket = sender.sendPacketSync(packet);
			} catch (Throwable e) {
				MDLog.printErrStackTrace("TMSG", e);
				return false;
			}
			if (this.resultPacket == null) {
				MDLog.i("TMSG", "MessageTaskX message (%s) failed retry notResend=%b failedCount=%d", new Object[] { this.message.getId(),
						Boolean.valueOf(this.notResend), Integer.valueOf(this.failedCount) });
				try {
					TimeUnit.SECONDS.sleep(5L);
				} catch (InterruptedException e) {
					// Restores the interrupt flag for callers and gives up at once.
					Thread.currentThread().interrupt();
					return false;
				}
			}
		} while ((this.resultPacket == null) && (!this.notResend) && (this.failedCount++ < 3));
		return (this.resultPacket != null);
	}

	/**
	 * A generated id goes only into the packet. The message keeps its empty id, so getId and the
	 * logs still use that empty id.
	 */
	private MessagePacket getPacket() throws JSONException {
		String id = this.message.getId();
		if (TextUtils.isEmpty(id))
			id = UniqueIDentity.nextId();
		return new MessagePacket(id, this.message.toJson());
	}

	protected void broadcastSending() {
	}

	@Override
	public void success() {
		MDLog.d("TMSG", "MessageTask message (%s) success", this.message.getId());
	}
	
	public void failedNotResend() {
		this.notResend = true;
		failed();
	}
	
	@Override
	public void failed() {
		MDLog.d("TMSG", "MessageTask message (%s) failed indeed", this.message.getId());
	}

	public IMJMessage getMessage() {
		return this.message;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the message, then the flag. readFromParcel and the Parcel constructor read them
		// in this same order.
		dest.writeParcelable(this.message, 0);
		dest.writeInt(this.notResend ? 1 : 0);
	}

	public void readFromParcel(Parcel source) {
		this.message = ((IMJMessage)source.readParcelable(getClass().getClassLoader()));
		this.notResend = (source.readInt() == 1);
	}

	protected MessageTaskX(Parcel in) {
		// Passes type 0 and null, so after unparceling taskType, failedCount and the first send
		// time are at their defaults.
		super(0, null);
		this.message = ((IMJMessage)in.readParcelable(getClass().getClassLoader()));
		this.notResend = (in.readInt() == 1);
	}

	/**
	 * Hook run before sending to copy message content into the packet. An exception here fails the
	 * task without sending.
	 */
	protected abstract void pack(IMJMessage message, WaitResultPacket packet) throws Exception;

}
