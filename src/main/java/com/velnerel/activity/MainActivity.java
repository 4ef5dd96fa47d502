package com.velnerel.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.basic.Extras;
import com.velnerel.activity.basic.TaskIntent;
import com.velnerel.etc.FragmentHelper;
import com.velnerel.fragment.HomeFragment;
import com.velnerel.fragment.NavigationFragment;
import com.velnerel.gcm.GcmRegistrationService;
import com.velnerel.receiver.PlayStoreReceiver;

/**
 * The signed-in user's screens: the home feed below, the drawer beside, and every screen an
 * intent names through Extras.FRAGMENT added above them
 */
public class MainActivity extends FragmentActivity {
    private DrawerLayout drawerLayout;
    private View drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Settings.instance().getUserAuth() == null) {
            startActivity(new TaskIntent(this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer = findViewById(R.id.drawer_container);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_actionbar_menu);

        startService(new Intent(this, GcmRegistrationService.class));

        if (savedInstanceState == null) {
            FragmentHelper.with(this).add(new HomeFragment(), R.id.content).skipStack().commit();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.drawer_container, new NavigationFragment())
                    .commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();

            route(getIntent());
            PlayStoreReceiver.handle(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        route(intent);
    }

    /**
     * Shows the fragment the intent names, with all the intent's extras as its arguments
     */
    private void route(Intent intent) {
        FragmentManager manager = getSupportFragmentManager();

        if (intent.getBooleanExtra(Extras.CLEAR_STACK.name(), false)) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        String name = intent.getStringExtra(Extras.FRAGMENT.name());
        if (name == null) {
            return;
        }

        Fragment fragment = Fragment.instantiate(this, name, intent.getExtras());
        if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getShowsDialog()) {
            ((DialogFragment) fragment).show(manager, name);
        } else {
            // A screen opened from another one hands its results back to it
            fragment.setTargetFragment(manager.findFragmentById(R.id.content), 0);
            FragmentHelper.with(this).add(fragment, R.id.content).commit();
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(drawer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(drawer)) {
                closeDrawer();
            } else {
                drawerLayout.openDrawer(drawer);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
