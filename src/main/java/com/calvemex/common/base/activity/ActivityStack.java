/*
 * Keeps one shared stack of open activities: each is pushed in, removed or popped out, the top can
 * be read, and all can be finished together.
 */
package com.calvemex.common.base.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class ActivityStack {

    private Stack<Activity> stack;

    /**
     * The nested holder creates the single instance once, on the first getInstance call.
     */
    private static class Instance {
        static ActivityStack activityStack = new ActivityStack();
    }

    public static ActivityStack getInstance() {
        return  Instance.activityStack ;
    }


    private ActivityStack() {
        stack = new Stack<>();
    }

    public void push(Activity activity) {
        stack.push(activity);
    }

    public void remove(Activity activity) {
        if (!stack.isEmpty()) {
            stack.remove(activity);
        }
    }

    public Activity pop() {
        if (stack.isEmpty()) {
            return null;
        }
        return stack.pop();
    }

    public Activity getTopActivity() {
        if (stack.isEmpty()) {
            return null;
        }
        return stack.peek();
    }

    /**
     * Pops from the top, so newer activities finish first; null entries are skipped and the stack
     * ends empty.
     */
    public void finshAll() {
        while (!stack.isEmpty()) {
            Activity activity = stack.pop();
            if(activity == null) {
                continue;
            }
            activity.finish();
        }
    }
}
