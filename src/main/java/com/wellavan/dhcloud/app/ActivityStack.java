/*
 * Keeps one process-wide stack of open activities so screens can be looked up, finished in bulk or
 * unwound to a given screen. getInstance creates the singleton and the shared stack together.
 * pushActivity and removeActivity keep the stack in step with the activities, and the finish
 * methods close activities and also drop them from the stack. Lookups compare exact runtime
 * classes, so subclasses never match.
 */
package com.wellavan.dhcloud.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

/**
 * 类功能：活动管理类
 * 通过栈的方式来管理app所有界面活动，方便app界面的跳转，退出以及错误处理等.
 */

public class ActivityStack {
    // 以当前Activity加载的先后顺序建立Activity对象集(注意后进先出）比如1 2 3 的添加顺序，取得时候3-2-1的顺序
    private static Stack<Activity> activityStack;
    /**
     * volatile so that the double-checked creation in getInstance hands a fully built instance to
     * other threads.
     */
    private static volatile ActivityStack instance;

    private ActivityStack() {
    }

    /**
     * 功能：获取ActivityStack单例。
     *
     * @return 返回ActivityStack单例
     */
    public static ActivityStack getInstance() {
        if (instance == null) {

            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                    activityStack = new Stack<Activity>();
                }
            }
        }

        return instance;
    }

    /**
     * 功能：在Stack里压入新的Activity。
     *
     * @param activity 参数说明：要加入到堆栈中的Activity
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // add appends to the end, which is the top that getTopActivity and finishUntil read.
        activityStack.add(activity);
    }

    /**
     * 功能：将指定的Activity移出Stack并关闭。
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 功能：将Stack中所有的Activity关闭。
     */
    public void finishAll() {
        // Finishes entries from bottom to top and then clears everything at once, so indices never
        // shift during the walk.
        int cnt = activityStack.size();
        for (int i = 0; i < cnt; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 功能：获取当前Stack的顶端Activity。
     *
     * @return 返回当前Stack的顶端Activity
     */
    public Activity getTopActivity() {
        try {
            // lastElement throws on an empty stack, and the catch turns that into null.
            return activityStack.lastElement();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取Stack中指定类的Activity。
     *
     * @param cl 参数说明：指定Activity的类。
     * @return 返回Stack中指定类的Activity
     */
    public Activity getActivity(Class<?> cl) {
        if (activityStack != null) {
            int cnt = activityStack.size();
            // Scanning from index 0 returns the earliest pushed match, so with A,B,A on the stack
            // the lower A is returned.
            for (int i = 0; i < cnt; i++) {
                if (cl == activityStack.get(i).getClass()) {
                    return activityStack.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 是否有某个activity
     */
    public boolean hasActivity(Class<?> cl) {
        if (activityStack != null) {
            int cnt = activityStack.size();
            for (int i = 0; i < cnt; i++) {
                if (cl == activityStack.get(i).getClass()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * Finishes every tracked activity and asks the system to restart the package. When enduser is
     * false, the process then ends with System.exit(0) whether or not the restart call threw.
     */
    public void restartApp(Context ctx, Boolean enduser) {
        try {
            finishAll();
            ActivityManager am = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
            am.restartPackage(ctx.getPackageName());
        } catch (Exception e) {
            if (!enduser) {
                System.exit(0);
                return;
            }
        } finally {
            if (!enduser) {
                System.exit(0);
            }
        }
    }

    /**
     * Finishes activities from the top until one of exactly activityCls is on top or the stack is
     * empty. With A,B,C and target A, C and then B are finished and A stays.
     */
    public void finishUntil(Class<?> activityCls) {
        while (activityStack.size() != 0) {
            if (activityStack.peek().getClass() == activityCls) {
                break;
            } else {
                // finishActivity also removes the activity from the stack, which is what moves the
                // loop on to the next one.
                finishActivity(activityStack.peek());
            }
        }
    }
}
