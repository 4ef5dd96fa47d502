/*
 * Shows a date picker whose selectable range runs from the start of today to thirty days later.
 * The start date is stored in the arguments by setDate. onCreateDialog opens the picker on that
 * date and reports the choice to a DatePickerDialog.OnDateSetListener found through getCallback.
 */
package com.velnerel.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.basic.BasicDialogFragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends BasicDialogFragment {

  public DatePickerDialogFragment setDate(long date) {
    Bundle args = getArguments();
    // Existing arguments are reused, so other keys already in the bundle survive.
    if (args == null) {
      args = new Bundle();
    }

    args.putLong(Extras.DATE.name(), date);
    setArguments(args);
    return this;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    long date = getArguments().getLong(Extras.DATE.name(), 0);

    // Zero means no date was set, in which case the picker opens on the current time.
    if (date == 0) date = System.currentTimeMillis();

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(date);

    DatePickerDialog.OnDateSetListener listener = getCallback(DatePickerDialog.OnDateSetListener.class);
    DatePickerDialog datePickerDialog = new FixedDatePickerDialog(getActivity(), listener,
        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    // A fresh calendar is used so the range depends on the current day, not on the preselected
    // date.
    calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    long minDate = calendar.getTimeInMillis();

    // The maximum is thirty days after today's midnight, so the range is today plus the next
    // thirty days.
    calendar.add(Calendar.DATE, 30);
    long maxTime = calendar.getTimeInMillis();

    final DatePicker picker = datePickerDialog.getDatePicker();
    picker.setMinDate(minDate);
    picker.setMaxDate(maxTime);
    return datePickerDialog;
  }


  /**
   * Used in place of the plain DatePickerDialog so that its empty onStop replaces the default one.
   */
  private class FixedDatePickerDialog extends DatePickerDialog {

    public FixedDatePickerDialog(final Context context, final OnDateSetListener callBack, final int year,
                                 final int monthOfYear, final int dayOfMonth) {
      super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onStop() {
      // intentionally skips the default onStop behaviour
    }
  }
}
