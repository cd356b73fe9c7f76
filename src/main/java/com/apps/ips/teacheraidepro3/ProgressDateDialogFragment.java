package com.apps.ips.teacheraidepro3;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker for a progress report note. The date and listener are static, so every instance
 * shares the values set by the latest newInstance call.
 */
public class ProgressDateDialogFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int years, int months, int days) {
            year = years;
            month = months;
            day = days;
            if (listener != null) {
                listener.onValues(years, months, days);
            }
        }
    };

    static Context context;
    static int year;
    static int month;
    static int day;
    static ProgressReport.ProgressDateListener listener;

    /**
     * Must be called before the dialog is shown, since onCreateDialog reads these statics. Months
     * are 0-based, following Calendar.
     */
    public static ProgressDateDialogFragment newInstance(Context c, ProgressReport.ProgressDateListener l, Calendar initializeDT) {

        ProgressDateDialogFragment frag = new ProgressDateDialogFragment();

        context = c;
        listener = l;
        year = initializeDT.get(Calendar.YEAR);
        month = initializeDT.get(Calendar.MONTH);
        day = initializeDT.get(Calendar.DATE);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        dateDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);

        return dateDialog;
    }

}
