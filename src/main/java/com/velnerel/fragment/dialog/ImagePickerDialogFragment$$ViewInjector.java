/*
 * Binds the grid view of ImagePickerDialogFragment after the base fragment's bindings. inject lets
 * the base bind first and then requires the image_picker_grid view, failing if it is absent. reset
 * clears the field after the base reset.
 */
package com.velnerel.fragment.dialog;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class ImagePickerDialogFragment$$ViewInjector<T extends ImagePickerDialogFragment>
    extends BasicFragment$$ViewInjector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.image_picker_grid, "field 'grid'");
    target.grid = finder.castView(view, R.id.image_picker_grid, "field 'grid'");
  }

  @Override
  public void reset(final T target) {
    super.reset(target);

    target.grid = null;
  }
}
