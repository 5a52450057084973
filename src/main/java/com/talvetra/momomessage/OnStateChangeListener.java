package com.talvetra.momomessage;

/**
 * MOMClientX calls this on the main thread with state 0, 1 or 2 and a code derived from the
 * connection event.
 */
public interface OnStateChangeListener {

	/**
	 * 
	 * @param state
	 *          —— 连接状态
	 * @param event
	 *          —— 状态变化的附加码
	 */
	public void onStateChange(int state, int event);

}
