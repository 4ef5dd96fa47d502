/*
 * Shows a spinner-style progress dialog with a message the user cannot dismiss. The message is
 * stored in the arguments by message(), so it is restored when the dialog is rebuilt. The dialog
 * is neither cancelable nor closed by an outside touch, so it stays up until code dismisses it.
 */
package com.velnerel.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.basic.BasicDialogFragment;

public class ProgressDialogFragment extends BasicDialogFragment {

  public ProgressDialogFragment message(CharSequence message) {
    // A new bundle replaces any earlier arguments, so only the message is kept.
    Bundle args = new Bundle();
    args.putString(Extras.MESSAGE.name(), message.toString());
    setArguments(args);
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String message = getArguments().getString(Extras.MESSAGE.name());

    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setMessage(message);
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    return dialog;
  }
}
