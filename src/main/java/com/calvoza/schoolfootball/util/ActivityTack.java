package com.calvoza.schoolfootball.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open BaseActivity screens, from onCreate to onDestroy.
 */
public class ActivityTack {

	private static ActivityTack instance = new ActivityTack();

	private List<Activity> activityList = new ArrayList<Activity>();

	private ActivityTack() {
	}

	public static ActivityTack getInstanse() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}
}
