/*
 * Shows a time picker set from a millisecond timestamp kept in the fragment arguments and passes
 * the chosen time to the host's OnTimeSetListener. setDate has to be called before the dialog is
 * created, because onCreateDialog reads the arguments it stores.
 */
package com.velnerel.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.basic.BasicDialogFragment;

import java.util.Calendar;

public class TimePickerDialogFragment extends BasicDialogFragment {

    public TimePickerDialogFragment setDate(long date) {
        // Reuses an existing arguments bundle, so other arguments set on the fragment are kept.
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();
        args.putLong(Extras.DATE.name(), date);
        setArguments(args);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        long date = getArguments().getLong(Extras.DATE.name(), 0);

        // A missing key and an explicit 0 both fall back to the current time.
        if (date == 0)
            date = System.currentTimeMillis();

        // The default time zone is used, so the hour shown is local time for the stored instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        // The host supplies the listener that receives the picked hour and minute.
        TimePickerDialog.OnTimeSetListener listener = getCallback(TimePickerDialog.OnTimeSetListener.class);

        return new FixedTimePickerDialog(
                getActivity(),
                listener,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }


    /**
     * TimePickerDialog whose onStop() does nothing.
     */

    private class FixedTimePickerDialog extends TimePickerDialog {

        /**
         * Passes the arguments straight to TimePickerDialog; the only change in this subclass is
         * the empty onStop.
         */
        public FixedTimePickerDialog(Context context, OnTimeSetListener callBack,
                                     int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        @Override
        protected void onStop() {
        }

    }

}
