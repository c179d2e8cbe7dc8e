/*
 * Plain public-field holder for one action setting; only midpointx and midpointy start non-zero,
 * at 0.5.
 */
package com.norrorix.mv.store.bean.diyhigh;

//各种动作和特效的样式
public class ActionInfo {
	
	public String ac,actime,name,dytime;
	public int direction, movedirection;
	public double midpointx = 0.5, midpointy = 0.5;
	public int progresstimerType;
	public boolean reverseDirection;

}
