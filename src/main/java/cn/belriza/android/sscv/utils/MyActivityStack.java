/*
 * Lazily created singleton that holds every activity passed to addActivity, so exit can finish
 * them all at once and then empty the list.
 */
package cn.belriza.android.sscv.utils;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 保存打开的activity，退出时全部关闭
 */
public class MyActivityStack {
    private static MyActivityStack instance;
    private LinkedList<Activity> activities = new LinkedList<Activity>();

    public static MyActivityStack getInstance() {
        // Unsynchronized, so this lazy creation relies on all calls coming from one thread.
        if (instance == null) {
            instance = new MyActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有activity
     */
    public void exit() {
        for (Activity activity : activities) {
            // Activities already finishing are skipped rather than finished a second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
