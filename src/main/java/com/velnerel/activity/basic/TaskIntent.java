package com.velnerel.activity.basic;

import android.content.Context;
import android.content.Intent;

/**
 * Opens an activity as the only one of a new task
 */
public class TaskIntent extends Intent {

    public TaskIntent(Context context, Class<?> activity) {
        super(context, activity);
        addFlags(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK);
    }
}
