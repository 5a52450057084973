/*
 * A packet that is also the handler for its own reply. It carries an id, taken from UniqueIDentity
 * when none is given. matchReceive stores the reply in resultPacket and signals the condition
 * under the lock, so a waiting thread can read it. As a Parcelable it writes and reads its fields
 * in one fixed order and builds a new lock and condition on restore.
 */
package com.talvetra.momomessage.imjson.client.packet;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.talvetra.im.IMJPacket;
import com.talvetra.momomessage.imjson.client.IMessageHandler;
import com.talvetra.momomessage.imjson.client.util.UniqueIDentity;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * <pre>
 * 此Packet 的功能是在发送消息后，等待服务器返回相同id的消息包，一般情况下，通常使用默认的超时时间和等待的次数即可
 * </pre>
 * 
 */
public class WaitResultPacket extends IMJPacket implements IMessageHandler {

	/** 最多重试次数 */
	private int retryCount = 1;

	/** 每次等待的超时时间 */
	private int waitTimeout = 20;

	/** 显示是否接收到消息 */
	private boolean resultReturned = false;

	/** 是否等待被中断 */
	private boolean interrupted = false;

	/** 如果结果已经成功返回，此字段用来保存返回的结果 */
	private IMJPacket resultPacket = null;

	/** 等待结果用的锁 */
	private Lock lock = null;

	/** 等待结果用的锁的waiter */
	private Condition waiter = null;

	@Override
	public void setId(String id) {
		super.setId(id);
	}

	/**
	 * Every constructor must create lock and waiter, since matchReceive uses both.
	 */
	public WaitResultPacket(String id) {
		super();
		super.setId(id);
		this.lock = new ReentrantLock();
		this.waiter = this.lock.newCondition();
	}

	/**
	 * The given id replaces the one set by super(data) only when it is non-empty.
	 */
	public WaitResultPacket(String id, String data) throws JSONException {
		super(data);
		if (!TextUtils.isEmpty(id)) {
			super.setId(id);
		}
		this.lock = new ReentrantLock();
		this.waiter = this.lock.newCondition();
	}

	public WaitResultPacket() {
		this(UniqueIDentity.nextId());
	}

	// 修改读取结果，只设置ID,其他属性无需修改
	@Override
	public void read(IMJPacket packet) throws JSONException {
		super.read(packet);
		super.setId(super.getId());
	}

	@Override
	public boolean matchReceive(IMJPacket packet) throws Exception {
		// The result and the flag are set before signal, all under the lock, so the woken thread
		// sees both.
		this.lock.lock();
		try {
			this.resultPacket = packet;
			this.resultReturned = true;
			this.waiter.signal();
		} catch (Exception e) {
			// ignore
		} finally {
			this.lock.unlock();
		}
		// Always reports the packet as handled.
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// This order must match the reads in the Parcel constructor; booleans travel as 1 or 0.
		dest.writeInt(this.retryCount);
		dest.writeInt(this.waitTimeout);
		dest.writeInt(this.resultReturned ? 1 : 0);
		dest.writeInt(this.interrupted ? 1 : 0);
		dest.writeParcelable(this.resultPacket, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	protected WaitResultPacket(Parcel in) {
		super(in);
		this.retryCount = in.readInt();
		this.waitTimeout = in.readInt();
		this.resultReturned = 1 == in.readInt();
		this.interrupted = 1 == in.readInt();
		this.resultPacket = in.readParcelable(null);
		// The lock is not parcelled, so restoring builds a fresh one.
		this.lock = new ReentrantLock();
		this.waiter = this.lock.newCondition();
	}

	@Override
	public void registerHandler(String namespace, IMessageHandler handler) {

	}

	public static final Parcelable.Creator<WaitResultPacket> CREATOR = new Parcelable.Creator<WaitResultPacket>() {
		@Override
		public WaitResultPacket createFromParcel(Parcel source) {
			return new WaitResultPacket(source);
		}

		@Override
		public WaitResultPacket[] newArray(int size) {
			return new WaitResultPacket[size];
		}
	};
}
