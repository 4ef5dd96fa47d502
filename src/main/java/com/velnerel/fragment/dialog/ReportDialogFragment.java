/*
 * Builds a dialog where the user picks a report reason and may type a message, then sends a report
 * about the fragment's model to the REST client. The model comes from getModel() and must be a
 * Comment, User or Post. The spinner is filled from Report.Reason.values() in declaration order,
 * so the selected position maps straight back to a reason when the report button is pressed.
 * ReportCallback reports the outcome as a toast only; nothing is returned to the host.
 */
package com.velnerel.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicDialogFragment;
import com.velnerel.model.Comment;
import com.velnerel.model.Post;
import com.velnerel.model.Report;
import com.velnerel.model.User;
import com.velnerel.model.basic.ID;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportDialogFragment extends BasicDialogFragment {

    /**
     * Rows follow the order of Report.Reason.values(), which is what lets the click handler turn a
     * position back into a reason.
     */
    @InjectView(R.id.report_options)
    Spinner options;

    @InjectView(R.id.report_message)
    EditText message;

    /**
     * DIALOG
     */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();

        View view =
                getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.dialog_report, null, false);

        // Binds options and message from the inflated view; it has to run before the adapter is
        // attached, or both fields are still null.
        ButterKnife.inject(this, view);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        // Adds each reason's text resource in enum order, so for example the third row is
        // values()[2].
        for (Report.Reason reason : Report.Reason.values())
            adapter.add(getText(reason.text));

        options.setAdapter(adapter);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setView(view);
        // A null listener means Cancel just dismisses the dialog without sending anything.
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The model's runtime type picks which REST endpoint receives the report.
                ID model = getModel();

                int position = options.getSelectedItemPosition();
                // Indexes the same array that built the adapter, so the position and the enum
                // ordinal always agree.
                Report.Reason reason = Report.Reason.values()[position];
                String reportMessage = message.getText().toString();

                // If the model is none of the three types, no request is made and no toast
                // appears.
                if (model instanceof Comment) {
                    Comment comment = (Comment) model;
                    RestClient.instance().postCommentReport(
                            comment.id,
                            reason,
                            reportMessage,
                            new ReportCallback());

                } else if (model instanceof User) {
                    User user = (User) model;
                    RestClient.instance().postUserReport(
                            user.id,
                            reason,
                            reportMessage,
                            new ReportCallback());

                } else if (model instanceof Post) {
                    Post post = (Post) model;
                    RestClient.instance().postPostReport(
                            post.id,
                            reason,
                            reportMessage,
                            new ReportCallback());
                }
            }

        });

        return dialog.create();
    }


    /**
     * A new instance is passed to each request; it only toasts the result and does not tell the
     * host.
     */
    private class ReportCallback extends RestCallback<Report> {

        @Override
        public void onSuccess(Report report, Response response) {
            getHelper().toast(R.string.your_report_has_been_received);
        }

        @Override
        public void onFailure(RetrofitError error) {
            getHelper().toast(R.string.report_sending_failed);
        }

    }

}
