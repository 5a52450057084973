/*
 * Callbacks marking the start and end of an offline message sync.
 */
package com.talvetra.momomessage;

public interface  OnMOMSyncMessageListener {
	/**
	 * 开始同步离线消息
	 */
	public void startSyncMessage();
	
	/**
	 * 同步离线消息结束
	 */
	public void finishSyncMessage();
}
