/*
 * Sends a prepared IMJPacket once and synchronously, with no retry, and keeps the reply in
 * resultPacket. A packet with no id gets a generated one first.
 */
package com.talvetra.momomessage.protocol.taxkx;

import android.text.TextUtils;

import com.talvetra.im.IMJPacket;
import com.talvetra.im.SendTask;
import com.talvetra.im.TaskSender;
import com.talvetra.momomessage.imjson.client.util.UniqueIDentity;

public abstract class SendRawPacketTask extends SendTask {
	protected IMJPacket resultPacket = null;
	protected IMJPacket packet;

	public SendRawPacketTask(int taskType, IMJPacket packet) {
		super(taskType);
		this.packet = packet;
	}

	@Override
	public boolean process(TaskSender sender) {
		try {
			if (TextUtils.isEmpty(this.packet.optString("id"))) {
				String id = UniqueIDentity.nextId();
				this.packet.setId(id);
			}

			this.resultPacket = sender.sendPacketSync(this.packet);
		} catch (Throwable e) {
			// Any Throwable, including one from id generation, counts as a failed send, as does an
			// empty reply below.
			e.printStackTrace();
			return false;
		}
		return resultPacket != null;
	}
}
