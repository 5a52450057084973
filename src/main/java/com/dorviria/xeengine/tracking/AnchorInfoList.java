/*
 * Plain holder for an anchor list; the field starts null until assigned.
 */
package com.dorviria.xeengine.tracking;

import java.util.ArrayList;

/**
 * 锚点信息列表
 */

public class AnchorInfoList
{
	public ArrayList<AnchorInfo> anchors;
}
