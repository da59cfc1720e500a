// Stand-in for Hyphenate IM 3.x (com.hyphenate.util): whether the activity is the only one in its task.
package com.hyphenate.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EasyUtils {
    public static boolean isSingleActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) return tasks.get(0).numActivities == 1;
        return context instanceof Activity && ((Activity) context).isTaskRoot();
    }
}
