package com.dorviria.xeengine.tracking;

/**
 * 锚点信息
 */

public class AnchorInfo
{
	/**
	 * 识别出来的锚点
	 */
	public String label;
	/**
	 * 识别度评分
	 */
	public float score;
	/**
	 * 姿态信息
	 */
	public float[] pose;
}
