/*
 * Holds 3D float points as a list; the list starts null until assigned.
 */
package com.dorviria.xeengine.tracking;

import java.util.List;

/**
 * 特征点云
 */

public class PointCloud
{
	public static class  Point3{
		public float x;
		public float y;
		public float z;
	}
	public List<Point3> points;
}
