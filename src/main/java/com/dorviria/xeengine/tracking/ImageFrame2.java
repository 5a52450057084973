/*
 * Mutable holder for an image buffer with its width, height and row stride; setters only store
 * values, and nothing ties the data length to the dimensions.
 */
package com.dorviria.xeengine.tracking;

/**
 * 图片数据
 */

public class ImageFrame2
{
	private byte[] data;
	private int width;
	private int height;
	private int rowStride;

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getRowStride()
	{
		return rowStride;
	}

	public void setRowStride(int rowStride)
	{
		this.rowStride = rowStride;
	}
}
