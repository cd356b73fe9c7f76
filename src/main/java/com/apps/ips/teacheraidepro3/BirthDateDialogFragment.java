/*
 * Shows a date picker for choosing a student's birth date and hands the chosen date to an
 * EditStudent.DateSetListener. newInstance stores the context, listener and starting date in
 * static fields, and onCreateDialog reads them to build the picker, so newInstance must run before
 * the dialog is shown.
 */
package com.apps.ips.teacheraidepro3;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class BirthDateDialogFragment extends DialogFragment {

    /**
     * Saves the picked date back into the static fields, so a rebuilt dialog reopens on it, then
     * forwards it if a listener exists.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int years, int months, int days) {
            year = years;
            month = months;
            day = days;
            if (listener != null) {
                listener.onDateSet(years, months, days);
            }
        }
    };
    public static String fragmentTag = "DateDialogFragment";

    static Context context;
    /**
     * These statics are shared by every instance; each newInstance call overwrites them.
     */
    static int year;
    static int month;
    static int day;
    static EditStudent.DateSetListener listener;

    public static BirthDateDialogFragment newInstance(Context c, EditStudent.DateSetListener l, Calendar initializeDT) {

        BirthDateDialogFragment frag = new BirthDateDialogFragment();

        context = c;
        listener = l;
        year = initializeDT.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, matching DatePickerDialog; March arrives as 2.
        month = initializeDT.get(Calendar.MONTH);
        day = initializeDT.get(Calendar.DATE);

        Bundle bundle = new Bundle();
        bundle.putString("title", "Select birth date");
        frag.setArguments(bundle);

        return frag;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DatePickerDialog dateDialog= new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
        // Weeks in the calendar view start on Monday.
        dateDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);

        return(dateDialog);

    }

}
