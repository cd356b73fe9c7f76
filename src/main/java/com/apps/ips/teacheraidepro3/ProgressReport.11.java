package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity for a student's or a class's progress report, with PDF options, export and emailing.
 */
@SuppressWarnings("ALL")
public class ProgressReport extends AppCompatActivity {

    boolean firstNameFirst, showPercent, isClassView;
    boolean byPassSubscription = false;
    boolean hasAdobeReader, hasGoogleReader, includeAttendance, includeAssignments, includeStudentNotes, includeCharts;
    boolean showAverages, showLetterGrades;
    String mode, studentKey, deviceType, market;
    String[] classNames, firstNames, lastNames, noteTexts, advisorKeys, advisorNames;
    String[] studentEmails, parent1Names, noteTitles;
    String[] studentEmails2, advisorEmailList, advisorEmails, parent1Emails2, parent2Names, parent2Emails2, attendanceDates;
    String[] attendanceKeys, commentAuthors;
    long[] noteMillis;
    int year, month, currentClassInt, currentStudentInt, classCount, studentCount, padding, advisorCount;
    int classId, noteCount, columnCount;
    int[] classIds, barColors, attendanceCodes;
    int barLimit = 200;
    int barHeight = 200;
    int studentIntToRestore = 0;
    float density;
    TextView studentNameView, classNameView;
    ProgressDateDialogFragment dataStore;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Calendar calendar;

    // Moves the header up at half the scroll speed and fades it out over the first 150 dp
    private class HeaderFadeScrollListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * The fade distance is 150 dp in pixels; at density 2.0 that is 300 px.
         */
        private int maxOffset = (int) (ProgressReport.this.density * 150.0F);

        public HeaderFadeScrollListener() {}

        @Override
        public void onScrollChanged() {
            // Scroll is clamped to 0..maxOffset, so overscroll cannot push the header down and it
            // stops moving once fully faded. For example, with maxOffset 300 and scroll 150, the
            // header moves 75 px up at alpha 0.5.
            int min = Math.min(Math.max(ProgressReport.this.scrollView.getScrollY(), 0), maxOffset);
            ProgressReport.this.headerLayout.setTranslationY(min / 2);
            float fraction = (float) min / maxOffset;
            ProgressReport.this.headerLayout.setAlpha(1.0F - fraction);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 10 and 11 continue to view or email once folders exist, 12 only creates folders,
        // and 13 opens send options. An empty result array, as when the request is interrupted,
        // counts as denied.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    TeacherAidePro t = new TeacherAidePro();
                    t.createAppFolders(true);
                    // With more than one class the user first picks the report's scope; otherwise
                    // the current report is exported directly.
                    if (classCount > 1)
                        chooseReportScope("view");
                    else
                        exportCurrentReport("view");
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            case 11:
                if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    TeacherAidePro t = new TeacherAidePro();
                    t.createAppFolders(true);
                    if (classCount > 1)
                        chooseReportScope("email");
                    else
                        exportCurrentReport("email");
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            case 12:
                if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    TeacherAidePro t = new TeacherAidePro();
                    t.createAppFolders(true);
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            case 13:
                if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    TeacherAidePro t = new TeacherAidePro();
                    t.createAppFolders(true);
                    showSendOptions();
                } else {
                    showPermissionDeniedDialog();
                }
                break;

            default:
                break;
        }
    }

    public void showPermissionDeniedDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.ApprovePDFStorageDenied))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens this app's details page in Settings, where the permission can be
                        // granted by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        showToast(getString(R.string.TapOnPermissonsBox));
                    }
                })
                .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    // Exit only dismisses the dialog.
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    // Save a few variables
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("mode", mode);
        savedInstanceState.putInt("currentClassInt", currentClassInt);
        savedInstanceState.putInt("currentStudentInt", currentStudentInt);
    }


    @Override
    // Restore the few variables
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The indexes are restored before the student key and class id are rebuilt from them, and
        // only then is data reloaded for that student.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getString("mode");
            currentClassInt = savedInstanceState.getInt("currentClassInt");
            // The id packs year, month and class index into one number. For example, year 3, month
            // 11 and class 2 give 30000 + 1100 + 2 = 31102. It stays unique only while the class
            // index is below 100.
            classId = (year * 10000) + (month * 100) + currentClassInt;
            classNameView.setText(classNames[currentClassInt]);
            currentStudentInt = savedInstanceState.getInt("currentStudentInt");
            // The key is first name, last name and email joined with no separator. The per-student
            // preference keys are "year" + year + this same string, so both must be built the same
            // way.
            studentKey = firstNames[currentStudentInt] + lastNames[currentStudentInt] + studentEmails[currentStudentInt];
            if (firstNameFirst)
                studentNameView.setText(firstNames[currentStudentInt] + " " + lastNames[currentStudentInt]);
            else
                studentNameView.setText(lastNames[currentStudentInt] + ", " + firstNames[currentStudentInt]);
            checkDuplicateStudents();
            loadAttendance();
            loadAssignments();
            loadNotes();
            updateTabs();
            updateGradeLabel();
        }
    }

    /**
     * Loads advisor emails, then contact fields for every student in class view, or for slot 0 in
     * single-student view.
     */
    public void loadStudentData() {
        // The advisor list is one comma-separated preference string.
        String currentAdvisorData = prefs.getString("advisors", " , ");
        String[] splitData = currentAdvisorData.split(",");
        advisorCount = 0;
        // Each advisor record takes four fields after a two-field lead-in, with the key at 4i+1
        // and the email at 4i+3. For example, 10 fields give (10 - 2) / 4 = 2 records, read from
        // indexes 1, 3 and 5, 7. The default " , " splits into 2 fields and so yields no advisors.
        int len = ((splitData.length) - 2) / 4;
        for (int i = 0; i < len; i++) {
            int n = i * 4;
            // Records with an empty key are skipped, so advisorKeys and advisorEmailList stay
            // packed and only the first advisorCount entries are valid.
            if (!splitData[n + 1].equals("")) {
                advisorKeys[advisorCount] = splitData[n + 1];
                advisorEmailList[advisorCount] = splitData[n + 3];
                advisorCount++;
            }
        }
        // if report for entire class is selected
        if (isClassView) {
            for (int i = 0; i < studentCount; i++) {
                // Student records are read by position up to field 26. String.split drops trailing
                // empty fields, so a stored record must keep a non-empty last field, as the
                // default's trailing space does, or the high indexes throw.
                String studentData = prefs.getString("year" + year + firstNames[i] + lastNames[i] + studentEmails[i], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ");
                String[] splitStudentData = studentData.split(",");
                studentEmails2[i] = splitStudentData[8];
                advisorNames[i] = splitStudentData[10];
                advisorEmails[i] = "";
                parent1Names[i] = splitStudentData[15];
                parent1Emails2[i] = splitStudentData[18];
                noteTitles[i] = splitStudentData[20];
                parent2Names[i] = splitStudentData[21];
                parent2Emails2[i] = splitStudentData[24];
                attendanceDates[i] = splitStudentData[26];
                // A student whose advisor matches no key keeps an empty advisor email; if keys
                // repeat, the last match wins.
                for (int j = 0; j < advisorCount; j++) {
                    if (advisorNames[i].equals(advisorKeys[j])) {
                        advisorEmails[i] = advisorEmailList[j];
                    }
                }
            }
        } else {
            // A single-student report uses slot 0 of every array, filled from fields 1 to 3 of the
            // stored record.
            String studentData = prefs.getString("year" + year + studentKey, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ");
            String[] splitStudentData = studentData.split(",");
            firstNames[0] = splitStudentData[1];
            lastNames[0] = splitStudentData[2];
            studentEmails[0] = splitStudentData[3];
            studentEmails2[0] = splitStudentData[8];
            parent1Emails2[0] = splitStudentData[18];
            parent2Emails2[0] = splitStudentData[24];
            String advisorKey = splitStudentData[10];
            advisorEmails[0] = "";
            for (int j = 0; j < advisorCount; j++) {
                if (advisorKey.equals(advisorKeys[j])) {
                    advisorEmails[0] = advisorEmailList[j];
                }
            }
        }
    }

    /**
     * Records whether either PDF viewer package is installed. getApplicationInfo throws
     * NameNotFoundException when it is absent, which leaves the flag false.
     */
    public void detectPdfViewers() {

        hasAdobeReader = false;
        hasGoogleReader = false;

        try {
            // Flags the viewer as present only if this lookup does not throw.
            getPackageManager().getApplicationInfo("com.adobe.reader", 0);
            hasAdobeReader = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
            hasGoogleReader = true;
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * Lets the user choose which sections go into the PDF. The boxes start from the current flags.
     */
    public void showPdfOptionsDialog() {
        AlertDialog.Builder pdfOptionsAlertDialog = new AlertDialog.Builder(this);
        final ScrollView sv = new ScrollView(this);
        final LinearLayout optionLayout = new LinearLayout(this);
        optionLayout.setOrientation(LinearLayout.VERTICAL);
        optionLayout.setPadding(padding, padding, padding, padding);
        final LinearLayout ll1 = new LinearLayout(this);
        final LinearLayout ll2 = new LinearLayout(this);
        final LinearLayout ll3 = new LinearLayout(this);
        final LinearLayout ll4 = new LinearLayout(this);
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        ll1.setPadding(padding, padding, padding, padding);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setPadding(padding, padding, padding, padding);
        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setPadding(padding, padding, padding, padding);
        ll4.setOrientation(LinearLayout.HORIZONTAL);
        ll4.setPadding(padding, padding, padding, padding);
        final TextView tv1 = new TextView(this);
        tv1.setTextColor(Color.rgb(100, 100, 100));
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        final CheckBox cb1 = new CheckBox(this);
        ll1.addView(cb1);
        ll1.addView(tv1);
        final TextView tv2 = new TextView(this);
        tv2.setTextColor(Color.rgb(100, 100, 100));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        final CheckBox cb2 = new CheckBox(this);
        ll2.addView(cb2);
        ll2.addView(tv2);
        final TextView tv3 = new TextView(this);
        tv3.setTextColor(Color.rgb(100, 100, 100));
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        final CheckBox cb3 = new CheckBox(this);
        ll3.addView(cb3);
        ll3.addView(tv3);
        final TextView tv4 = new TextView(this);
        tv4.setTextColor(Color.rgb(100, 100, 100));
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        final CheckBox cb4 = new CheckBox(this);
        ll4.addView(cb4);
        ll4.addView(tv4);
        optionLayout.addView(ll1);
        optionLayout.addView(ll2);
        optionLayout.addView(ll3);
        optionLayout.addView(ll4);
        tv1.setText(getString(R.string.IncludeAttendance));
        tv2.setText(getString(R.string.IncludeAssignments));
        tv3.setText(getString(R.string.IncludeNotes));
        tv4.setText(getString(R.string.IncludeCharts));
        if (includeAttendance)
            cb1.setChecked(true);
        else
            cb1.setChecked(false);
        if (includeAssignments)
            cb2.setChecked(true);
        else
            cb2.setChecked(false);
        if (includeStudentNotes)
            cb3.setChecked(true);
        else
            cb3.setChecked(false);
        if (includeCharts)
            cb4.setChecked(true);
        else
            cb4.setChecked(false);
        sv.addView(optionLayout);
        pdfOptionsAlertDialog.setTitle(getString(R.string.PDFReportOptions));
        pdfOptionsAlertDialog.setView(sv);
        pdfOptionsAlertDialog.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (cb1.isChecked())
                    includeAttendance = true;
                else
                    includeAttendance = false;
                if (cb2.isChecked())
                    includeAssignments = true;
                else
                    includeAssignments = false;
                if (cb3.isChecked())
                    includeStudentNotes = true;
                else
                    includeStudentNotes = false;
                if (cb4.isChecked())
                    includeCharts = true;
                else
                    includeCharts = false;
                // Saved only on Save, with commit writing synchronously; Cancel leaves the flags
                // and preferences unchanged.
                prefsEditor.putBoolean("reportIncludeAttendance", includeAttendance);
                prefsEditor.putBoolean("reportIncludeAssignments", includeAssignments);
                prefsEditor.putBoolean("reportIncludeStudentNotes", includeStudentNotes);
                prefsEditor.putBoolean("reportIncludeCharts", includeCharts);
                prefsEditor.commit();
            }
        });
        pdfOptionsAlertDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });
        pdfOptionsAlertDialog.show();
    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Builds the list of known addresses for the current student and shares the saved PDF through
     * an email intent.
     */
    public void emailReport() {
        // Recipients are counted first so the arrays are sized exactly. The fill pass below must
        // test the same four fields in the same order, or names and addresses fall out of step.
        int numberOfEmailAddresses = 0;
        if (!studentEmails2[currentStudentInt].equals(""))
            numberOfEmailAddresses++;
        if (!parent1Emails2[currentStudentInt].equals(""))
            numberOfEmailAddresses++;
        if (!parent2Emails2[currentStudentInt].equals(""))
            numberOfEmailAddresses++;
        if (!advisorEmails[currentStudentInt].equals(""))
            numberOfEmailAddresses++;
        final String[] names = new String[numberOfEmailAddresses];
        final String[] emailAddresses = new String[numberOfEmailAddresses];
        int count = 0;
        if (!studentEmails2[currentStudentInt].equals("")) {
            names[count] = firstNames[currentStudentInt] + " " + lastNames[currentStudentInt];
            emailAddresses[count] = studentEmails2[currentStudentInt];
            count++;
        }
        if (!parent1Emails2[currentStudentInt].equals("")) {
            names[count] = getString(R.string.Parent) + " 1 - " + parent1Names[currentStudentInt];
            emailAddresses[count] = parent1Emails2[currentStudentInt];
            count++;
        }
        if (!parent2Emails2[currentStudentInt].equals("")) {
            names[count] = getString(R.string.Parent) + " 2 - " + parent2Names[currentStudentInt];
            emailAddresses[count] = parent2Emails2[currentStudentInt];
            count++;
        }
        if (!advisorEmails[currentStudentInt].equals("")) {
            names[count] = getString(R.string.AdvisorHeader) + " - " + advisorNames[currentStudentInt];
            emailAddresses[count] = advisorEmails[currentStudentInt];
            count++;
        }
        // The flags are indexed like names and emailAddresses and start unchecked.
        final boolean[] selected = new boolean[count];
        // With no stored address the send intent carries no EXTRA_EMAIL, so the recipient is left
        // to the mail app.
        if (count == 0) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            String date = dateFormat.format(new Date(System.currentTimeMillis())); // current date and time

            try {
                // Characters \ / ? : " * > < | are replaced with '-', e.g. "Math 7/8" becomes
                // "Math 7-8". Both branches must build the file name identically.
                String cln = classNames[currentClassInt].replaceAll("[\\\\/?:\"*><|]", "-");
                String fn = firstNames[currentStudentInt].replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                String ln = lastNames[currentStudentInt].replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                String em = studentEmails[currentStudentInt].replaceAll("[\\\\/?:\"*><|]", "-");
                File file = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + fn + ln + em + "_" + cln + "_Progress_Report.pdf");
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, classNames[currentClassInt] + " " + getString(R.string.ProgressReport));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.PleaseFindProgressReportFor) + " " + firstNames[currentStudentInt] + " " + lastNames[currentStudentInt] + "\n\n" + date);
                // The authority must match the FileProvider declared for this package with the
                // ".provider" suffix, or getUriForFile throws.
                Uri fileURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                emailIntent.setType("pdf/application");
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                showAlert(getString(R.string.Alert),getString(R.string.NoEmailAppAvailable));
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.EmailReportTo));
            alertDialog.setMultiChoiceItems(names, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        // If the user checked the item, add it to the selected items
                        selected[which] = true;
                    } else {
                        // Else, if the item is already in the array, remove it
                        selected[which] = false;
                    }
                }
            });
            alertDialog.setPositiveButton(getString(R.string.SelectEmailApp), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String strAdds = "";
                    // Selected addresses are joined into one string with a trailing comma, e.g.
                    // "a,b,", and passed as the single EXTRA_EMAIL entry.
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i])
                            strAdds = strAdds + emailAddresses[i] + ",";
                    }
                    String final_date = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                    try {
                        String cln = classNames[currentClassInt].replaceAll("[\\\\/?:\"*><|]", "-");
                        String fn = firstNames[currentStudentInt].replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                        String ln = lastNames[currentStudentInt].replaceAll("[\\\\/?:\"*><|]", "-") + "_";
                        String em = studentEmails[currentStudentInt].replaceAll("[\\\\/?:\"*><|]", "-");
                        File file = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + fn + ln + em + "_" + cln + "_Progress_Report.pdf");
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{strAdds});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, classNames[currentClassInt] + " " + getString(R.string.ProgressReport));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.PleaseFindProgressReportFor) + " " + firstNames[currentStudentInt] + " " + lastNames[currentStudentInt] + "\n\n" + final_date);
                        Uri fileURI = FileProvider.getUriForFile(ProgressReport.this, getApplicationContext().getPackageName() + ".provider", file);
                        emailIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                        emailIntent.setType("pdf/application");
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        showAlert(getString(R.string.Alert),getString(R.string.NoEmailAppAvailable));
                    }
                }
            });
            alertDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Receives year, month and day from the date dialog. The month goes straight into
     * Calendar.set, so it must be zero-based.
     */
    public interface ProgressDateListener {
        void onValues(int y, int m, int d);
    }

    public void showDatePicker() {
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        dataStore = ProgressDateDialogFragment.newInstance(this, new ProgressDateListener() {
            boolean done = false; // handle the chosen date only once
            public void onValues(int y, int m, int d) {
                if (!done) {
                    Calendar time = Calendar.getInstance();
                    int currentHour = time.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = time.get(Calendar.MINUTE);
                    int currentSecond = time.get(Calendar.SECOND);
                    Calendar cal = Calendar.getInstance();
                    // The picked date keeps the current hour, minute and second. Because the
                    // calendar starts from getInstance, milliseconds come from the current time
                    // too.
                    cal.set(y, m, d, currentHour, currentMinute, currentSecond);
                    // The new date goes into slot columnCount, and sortDates then moves it, with
                    // its text and author, into time order.
                    noteMillis[columnCount] = cal.getTimeInMillis();
                    sortDates();
                    rebuildEntries();
                    done = true;
                }
            }
        }, calendar);
        dataStore.show(fm, "DateDialogForProgressReport");
    }

    public void removeDate(int index) {
        // Shifts every later entry left by one across all three parallel arrays together. Index
        // must be below noteCount and noteCount above zero. The last old slot is left as it was
        // but falls outside noteCount.
        for (int i = index; i < noteCount - 1; i++) {
            noteMillis[i] = noteMillis[i + 1];
            noteTexts[i] = noteTexts[i + 1];
            commentAuthors[i] = commentAuthors[i + 1];
        }
        noteCount--;
        saveNotes();
        if (noteCount==0) // no more visible date columns
            updateSummary();
        rebuildEntries();
    }

    public void sortDates() {
        // Passes repeat until one makes no swap; isSorted is set when a pass swapped. Only the
        // first noteCount entries are ordered. Equal times are never swapped, so their order is
        // kept.
        boolean isSorted;
        do {
            isSorted = false;
            for (int i = 0; i < noteCount - 1; i++) {
                // The text and author must move with each time so the three arrays stay aligned.
                if (noteMillis[i] > noteMillis[i + 1]) {
                    Long tempv2 = noteMillis[i + 1]; // a temporary storage for element
                    noteMillis[i + 1] = noteMillis[i];
                    noteMillis[i] = tempv2;
                    String tempv3 = noteTexts[i + 1];
                    noteTexts[i + 1] = noteTexts[i];
                    noteTexts[i] = tempv3;
                    String tempv4 = commentAuthors[i + 1];
                    commentAuthors[i + 1] = commentAuthors[i];
                    commentAuthors[i] = tempv4;
                    isSorted = true;
                }
            }
        } while (isSorted);
        // Notes are saved even when no pass moved anything.
        saveNotes();
    }

}
