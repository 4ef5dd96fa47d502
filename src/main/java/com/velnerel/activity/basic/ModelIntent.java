package com.velnerel.activity.basic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velnerel.model.basic.ID;

/**
 * Opens an activity that shows the given fragment with its model or model id. Without an
 * activity class the fragment opens in a host of the same kind as the given context.
 */
public class ModelIntent extends Intent {

    public ModelIntent(Context context) {
        this(context, context.getClass());
    }

    public ModelIntent(Context context, Class<?> activity) {
        super(context, activity);
    }

    public ModelIntent fragment(Class<? extends Fragment> fragment) {
        putExtra(Extras.FRAGMENT.name(), fragment.getName());
        return this;
    }

    public ModelIntent fragment(Class<? extends Fragment> fragment, long id) {
        putExtra(Extras.MODEL_ID.name(), id);
        return fragment(fragment);
    }

    public ModelIntent fragment(Class<? extends Fragment> fragment, ID model) {
        model(model);
        return fragment(fragment);
    }

    public ModelIntent model(ID model) {
        putExtra(Extras.MODEL.name(), model);
        putExtra(Extras.MODEL_ID.name(), model.id);
        return this;
    }

    public ModelIntent clearStack() {
        putExtra(Extras.CLEAR_STACK.name(), true);
        return this;
    }
}
