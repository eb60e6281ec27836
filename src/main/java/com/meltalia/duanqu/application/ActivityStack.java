/*
 * Keeps a static list of live activities so groups of them can be finished together.
 * AbstractTemplateActivity adds itself in onCreate and removes itself in onDestroy. getInstance
 * returns a singleton, but every member is static, so that instance holds no state.
 */
package com.meltalia.duanqu.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class ActivityStack {
	private static ActivityStack instance = null;
	private static List<Activity> activities = null;
		
	private ActivityStack(){}
	
	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}
	
	public static void removeActivity(final Activity activity) {
		if(null != activity) {
			activities.remove(activity);
		}
	}
	
	private static void finishActivity(final Activity activity) {
		if (null != activity) {
			activity.finish();
			activities.remove(activity);
		}
	}
	
	public static void addActivity(final Activity activity) {
		if(null == activities) {
			activities = new ArrayList<Activity>();
		}
		activities.add(activity);
	}

	/**
	 * Classes are matched exactly through getClass(), so a subclass of an excepted class is still
	 * finished, and a null list finishes everything.
	 */
	public static void finishActivitiesExcept(final List<Class> exceptActivities) {
		if(null != activities) {
			final int size = activities.size();
			
			if(size > 0) {
				// finishActivity removes from the list, so walking from the end keeps the indexes
				// not yet visited valid. With [A, B, C], i=2 removes C, then i=1 sees B.
				for(int i = size-1; i >= 0; i--) {
					final Activity activity = activities.get(i);
					
					if(null != activity) {
						if(null == exceptActivities || !exceptActivities.contains(activity.getClass())) {
							finishActivity(activity);
						}
					}
				} // end of for
			}
		}
	}
	
	public static void finishAllActivities() {
		if(null != activities) {
			final int size = activities.size();
			
			if(size > 0) {
				for(int i = size-1; i >= 0; i--) {
					final Activity activity = activities.get(i);
					
					if(null != activity) {
						finishActivity(activity);
					}
				} // end of for
			}
		}
	}

	/**
	 * Forgets every tracked activity without finishing it, e.g. at exit.
	 */
	public static void clearStack() {
		if(null != activities) {
			activities.clear();
		}
	}
}
