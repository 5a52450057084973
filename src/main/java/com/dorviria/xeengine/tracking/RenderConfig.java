/*
 * Mutable holder for a preview area's position, size and rotation as plain ints; no value is
 * validated, so callers decide units and which rotation values are used.
 */
package com.dorviria.xeengine.tracking;

/**
 * 预览画面的参数
 */

public class RenderConfig
{
	private int x;
	private int y;
	private int width;
	private int height;
	private int rotation;

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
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

	public int getRotation()
	{
		return rotation;
	}

	public void setRotation(int rotation)
	{
		this.rotation = rotation;
	}
}
