package com.velnerel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** For Robolectric tests of the feed, post and tribe screens: what a screen shows, list rows */
public class FeedScreens {
    /** Whether the view or one of its children is a text view showing the text */
    public static boolean shows(View view, String text) {
        return HubScreens.find(view, text) != null;
    }

    /** The list's own rows, without its header and footer views */
    public static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Lays the list out and clicks its own row at the position */
    public static void clickRow(ListView list, int position) {
        list.layout(0, 0, 1080, 4000);
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, list.getItemIdAtPosition(at));
    }

    /** Lets delayed tasks run, then returns the next activity the view's activity started */
    public static Intent started(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf((android.app.Activity) view.getContext()).getNextStartedActivity();
    }

    /** Clicks the item of the popup menu shown last; fails when the item is hidden */
    public static void clickPopupItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (!popup.getMenu().findItem(id).isVisible()) {
            throw new AssertionError("Hidden menu item");
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }
}
