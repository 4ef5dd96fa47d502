package com.velnerel.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicDialogFragment;
import com.velnerel.model.MemberRequest;

/**
 * Shows a membership request with approve, reject and cancel buttons and forwards the decision to
 * an OnMemberRequestListener callback. The request comes from the fragment model and is kept in a
 * field when the dialog is built, so the click handler can pass it on. The neutral cancel button
 * matches no switch case, so it closes the dialog without any callback.
 */
public class ConfirmMemberDialogFragment extends BasicDialogFragment implements DialogInterface.OnClickListener {

  /**
   * Filled in onCreateDialog; onClick relies on it having run first.
   */
  private MemberRequest memberRequest;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    memberRequest = getModel();

    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
    dialog.setMessage(getString(R.string.user_s_is_requesting_membership, memberRequest.user.username));
    dialog.setPositiveButton(R.string.approve, this);
    dialog.setNegativeButton(R.string.reject, this);
    dialog.setNeutralButton(R.string.cancel, this);
    return dialog.create();
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
      case DialogInterface.BUTTON_POSITIVE:
        // Approve and reject both hand the same stored request object to the listener.
        getCallback(OnMemberRequestListener.class).onRequestApproved(memberRequest);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        getCallback(OnMemberRequestListener.class).onRequestDenied(memberRequest);
        break;
    }
  }

  public interface OnMemberRequestListener {

    void onRequestApproved(MemberRequest memberRequest);

    void onRequestDenied(MemberRequest memberRequest);
  }
}
