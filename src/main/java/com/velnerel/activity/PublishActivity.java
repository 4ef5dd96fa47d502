package com.velnerel.activity;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.FragmentActivity;

import com.velnerel.R;
import com.velnerel.etc.FragmentHelper;
import com.velnerel.fragment.publish.PublishSelectorFragment;

/**
 * Publishing: the type selector over the previous screen, then the form of the chosen type. The
 * intent's extras (a post to edit) become the selector's arguments.
 */
public class PublishActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);

        if (savedInstanceState == null) {
            FragmentHelper.with(this).add(new PublishSelectorFragment(), R.id.content)
                    .extras(getIntent().getExtras())
                    .skipStack()
                    .commit();
        }
    }

    public void setBackground(@ColorRes int colorResId) {
        getWindow().setBackgroundDrawableResource(colorResId);
    }
}
