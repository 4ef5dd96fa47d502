/*
 * Binds ManageChannelFragment's views after the base class has bound its own. Each of the three
 * views is looked up in the source by id as a required view and cast to its field's type, and the
 * field name goes into the failure message if the view is missing or has the wrong type. reset
 * nulls the same three fields, so the fragment keeps no views once its view is gone.
 */
package com.velnerel.fragment.channel;

import android.view.View;

import butterknife.ButterKnife;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class ManageChannelFragment$$ViewInjector<T extends ManageChannelFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.manage_channel, "field 'items'");
    target.items = finder.castView(view, R.id.manage_channel, "field 'items'");
    view = finder.findRequiredView(source, R.id.manage_channel_members, "field 'membersCount'");
    target.membersCount = finder.castView(view, R.id.manage_channel_members, "field 'membersCount'");
    view = finder.findRequiredView(source, R.id.manage_channel_following, "field 'followersCount'");
    target.followersCount = finder.castView(view, R.id.manage_channel_following, "field 'followersCount'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.items = null;
    target.membersCount = null;
    target.followersCount = null;
  }
}
