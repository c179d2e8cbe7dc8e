/*
 * Lazily created shared helper that asks ActivityManager for the single most recent running task
 * and returns the class name of that task's top activity.
 */
package com.norrorix.mv.store.msg;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 取当前最上层界面的类名，没有时为空串
 */
public class TopAcatvityHepler {

	private static TopAcatvityHepler mIntance;

	public static TopAcatvityHepler getIntance() {
		if (mIntance == null) {
			mIntance = new TopAcatvityHepler();
		}
		return mIntance;
	}

	public String getTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// A null list, an empty list or a missing top activity all fall through to the empty
		// string.
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			return tasks.get(0).topActivity.getClassName();
		}
		return "";
	}
}
