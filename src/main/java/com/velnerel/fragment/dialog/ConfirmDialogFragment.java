/*
 * Builds a two-button confirmation dialog and reports the answer either to a
 * ConfirmDialogResultListener or to a subclass. Callers set the message and confirm label with
 * setMessage before showing; the values sit in the arguments bundle. onCreateDialog reads them
 * back when the dialog is built or rebuilt. Button clicks and cancellation are funnelled into
 * onConfirmed and onCanceled, which subclasses may override instead of supplying a listener.
 */
package com.velnerel.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.velnerel.R;
import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.basic.BasicDialogFragment;

public class ConfirmDialogFragment extends BasicDialogFragment implements DialogInterface.OnClickListener,
    DialogInterface.OnCancelListener {

  public ConfirmDialogFragment setMessage(@StringRes int message, @StringRes int confirmButton) {
    arguments().putInt(Extras.CONFIRM_MESSAGE.name(), message);
    arguments().putInt(Extras.CONFIRM_BUTTON.name(), confirmButton);
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Activity activity = getActivity();
    int message = getArguments().getInt(Extras.CONFIRM_MESSAGE.name());
    // Without setMessage the confirm button falls back to R.string.empty; the cancel label falls
    // back to R.string.cancel, and setMessage never sets CANCEL_BUTTON.
    int confirmButton = getArguments().getInt(Extras.CONFIRM_BUTTON.name(), R.string.empty);
    int cancelButton = getArguments().getInt(Extras.CANCEL_BUTTON.name(), R.string.cancel);

    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setMessage(message);
    dialog.setPositiveButton(confirmButton, this);
    dialog.setNegativeButton(cancelButton, this);
    // Back press or an outside touch cancels rather than clicks, so this listener routes that path
    // to onCanceled as well.
    dialog.setOnCancelListener(this);
    return dialog.create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        onConfirmed();
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        onCanceled();
        break;
    }
  }

  /**
   * The listener therefore sees a cancel both for the negative button and for a dismissal by
   * cancelling.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    onCanceled();
  }

  protected void onConfirmed() {
    getCallback(ConfirmDialogResultListener.class).onConfirmed();
  }

  protected void onCanceled() {
    getCallback(ConfirmDialogResultListener.class).onCanceled();
  }

  public interface ConfirmDialogResultListener {

    void onConfirmed();

    void onCanceled();
  }
}
