/*
 * Serializable record of a named feature with its descriptor vector and confidence; setters store
 * references as given, so the descriptor array is shared with the caller rather than copied.
 */
package com.dorviria.xeengine.tracking;

import java.io.Serializable;

/**
 * 特征点信息
 */

public class TrackedFeature implements Serializable
{
	/**
	 * 标识
	 */
	private String name;

	/**
	 * 描述的向量值
	 */
	private float[] descriptor;

	/**
	 * 置信度
	 */
	private float confidence;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public float[] getDescriptor()
	{
		return descriptor;
	}

	public void setDescriptor(float[] descriptor)
	{
		this.descriptor = descriptor;
	}

	public float getConfidence()
	{
		return confidence;
	}

	public void setConfidence(float confidence)
	{
		this.confidence = confidence;
	}
}
