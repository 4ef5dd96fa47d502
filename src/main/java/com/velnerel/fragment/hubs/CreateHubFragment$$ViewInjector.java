/*
 * Binds the create-hub form's four views to the fragment's fields, after the base fragment's own
 * bindings, and clears them again on reset. Each lookup is required, so a layout that lacks one of
 * the ids fails during inject with a message naming the missing field.
 */
package com.velnerel.fragment.hubs;

import android.view.View;

import butterknife.ButterKnife;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class CreateHubFragment$$ViewInjector<T extends CreateHubFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.create_hub_name, "field 'name'");
    target.name = finder.castView(view, R.id.create_hub_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.create_hub_description, "field 'description'");
    target.description = finder.castView(view, R.id.create_hub_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.create_hub_type, "field 'type'");
    target.type = finder.castView(view, R.id.create_hub_type, "field 'type'");
    view = finder.findRequiredView(source, R.id.create_hub_type_description, "field 'typeDescription'");
    target.typeDescription = finder.castView(view, R.id.create_hub_type_description, "field 'typeDescription'");
  }

  /**
   * The base class clears its fields first, then the four form views are dropped, so no view
   * outlives the layout it came from.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.name = null;
    target.description = null;
    target.type = null;
    target.typeDescription = null;
  }
}
