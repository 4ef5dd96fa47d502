package com.velnerel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.widget.SearchView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** For the hub screens' tests: MainActivity started signed in, and the screens it shows */
public class HubScreens {
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity main = controller.get();

    /** Opens the fragment with the model id as the app's intents do */
    public Fragment open(Class<? extends Fragment> fragment, long id) {
        controller.newIntent(new ModelIntent(main, MainActivity.class).fragment(fragment, id));
        return content();
    }

    /** Delivers the activity the app started last to this singleTop host, and gives its screen */
    public Fragment follow() {
        Intent next = shadowOf(main).getNextStartedActivity();
        controller.newIntent(next);
        return content();
    }

    public Fragment content() {
        Backend.waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Searches for the first text and at once for the second, then lets the late answer to the first come in */
    public void searchTwice(int menuItem, View list, String first, String second, String secondFinds) throws InterruptedException {
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(menuItem);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        EditText input = (EditText) search.findViewById(R.id.search_view_input);
        input.setText(first);
        search.run();
        input.setText(second);
        search.run();
        waitFor(list, secondFinds);
        Thread.sleep(300);
        Backend.waitFor(() -> true);
    }

    /** Waits until the view shows the text */
    public static void waitFor(View view, String text) {
        Backend.waitFor(() -> find(view, text) != null);
    }

    /** The text view within the view that shows the text, or null */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the list row that shows the text, once it shows */
    public static void clickRow(View view, String text) {
        Backend.waitFor(() -> row(view, text) != null);
        View row = row(view, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The row of a list within the view that shows the text, or null */
    private static View row(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = view instanceof AdapterView ? (find(child, text) != null ? child : null) : row(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
