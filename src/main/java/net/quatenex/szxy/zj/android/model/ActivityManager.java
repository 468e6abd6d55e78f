/*
 * Keeps a static list of open activities in the order they were added, so screens can be finished
 * from the top or in bulk. Activities must register through addActivity and unregister through
 * removeActivity themselves.
 */
package net.quatenex.szxy.zj.android.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * activity管理器
 */
public final class ActivityManager {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes only the most recently added activity, and only when its class differs from the
	 * given one. Unlike the bulk methods below, it also removes that activity from the list.
	 */
	public static void finishTopActivity(Class<? extends Activity> exceptThisActivity) {
		if(activities.isEmpty()){
			return;
		}
		Activity activity= activities.get(activities.size()-1);
		if(!activity.getClass().equals(exceptThisActivity)&&activities.remove(activity)){
			activity.finish();
		}
	}

	public static void finishAllActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	public static void finishAllActivitiesExceptOneActivity(
			Class<? extends Activity> exceptThisActivity) {
		for (Activity activity : activities) {
			if (activity.getClass().equals(exceptThisActivity)) {
				continue;
			}
			activity.finish();
		}
	}
}
