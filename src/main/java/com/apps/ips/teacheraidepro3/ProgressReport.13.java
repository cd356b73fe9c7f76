package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.services.gmail.Gmail;
import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import javax.mail.MessagingException;

/**
 * Progress report screen. It picks a date range, computes per-category grades for a student, and
 * emails pre-built PDF reports to students, parents and advisors through Gmail.
 */
public class ProgressReport extends android.support.v7.app.AppCompatActivity {
    float density;
    String deviceType;
    String market;
    boolean enabledFlag;
    boolean showPercent;
    String decimalSeparator;
    LinearLayout headerLayout;
    int advisorCount;
    String accountEmail;
    Gmail gmailService;
    ScrollView reportScroll;
    long rangeStart, rangeEnd;
    TextView dateRangeView;
    String dateRange;
    boolean sendToStudents;
    boolean sendToParents;
    boolean sendToAdvisors;
    int pageNumber;
    int pNumber;
    int advisorEmailCount;
    Calendar calendar;
    ProgressDateDialogFragment dateFragment;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean activeFlag;
    boolean readyFlag;
    int selectedClass;
    int classId;
    int studentCount;
    int studentIndex;
    int columnCount;
    int barLimit = 200;
    int tBarLimit = 200;
    int vBarLimit = 200;
    int defaultBarSpace = 20;
    String itemNames[];
    String firstNames[];
    String lastNames[];
    String studentEmails[];
    String studentEmails2[];
    String parent1Emails[];
    String noteTitles[];
    String parent2Names[];
    String parent2Emails[];
    String attendanceDates[];
    String[] advisorKeys;
    String[] advisorEmailList;
    boolean[] fileSelected;
    String classNames[];
    long dateMillis[];
    int categoryCount2;
    String categoryNames[];
    String reportDates[];
    String numeratorTexts[];
    String categoryGrades[];
    String denominatorTexts[];

    /**
     * Shows the four range choices. Picking one sets rangeStart and rangeEnd, saves the choice and
     * refreshes the display.
     */
    public void selectRangePopup(View view) {
        final PopupMenu popup = new PopupMenu(this, view);
        final String[] labels = new String[]{
                getString(R.string.Today),
                getString(R.string.ThisWeek),
                getString(R.string.ThisMonth),
                getString(R.string.All)
        };
        for (int i = 0; i < 4; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, labels[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids 0 to 3 were assigned in the loop above, so they index labels directly
                // and match the range checks below.
                dateRangeView.setText(labels[item.getItemId()]);

                //today
                if (item.getItemId() == 0) {
                    dateRange = "Today";
                    Calendar c = Calendar.getInstance();
                    int hours = c.get(Calendar.HOUR_OF_DAY);
                    int minutes = c.get(Calendar.MINUTE);
                    // Subtracts only the hours and minutes elapsed today, so seconds and
                    // milliseconds remain: at 14:30:20 the start lands at 00:00:20. The long cast
                    // keeps the hour term in long arithmetic; the minute term fits in an int (at
                    // most 3,540,000).
                    rangeStart = System.currentTimeMillis() - ((long) hours * 60 * 60 * 1000) - (minutes * 60 * 1000);
                    rangeEnd = rangeStart + 86400000;
                }

                //this week
                if (item.getItemId() == 1) {
                    dateRange = "Week";
                    Calendar c = Calendar.getInstance();
                    int day = c.get(Calendar.DAY_OF_WEEK);
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this goes back one day further
                    // than Sunday. On a Wednesday (4) it lands on the previous Saturday, at the
                    // current time of day.
                    c.add(Calendar.DATE, -day);
                    rangeStart = c.getTimeInMillis();
                    // 604800000 ms is exactly 7 days.
                    rangeEnd = rangeStart + 604800000;
                }

                //this month
                if (item.getItemId() == 2) {
                    dateRange = "Month";
                    Calendar c = Calendar.getInstance();
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    // Going back DAY_OF_MONTH days lands on the last day of the previous month, at
                    // the current time of day.
                    c.add(Calendar.DATE, -day);
                    rangeStart = c.getTimeInMillis();
                    // 2592000000 ms is 30 days. It exceeds Integer.MAX_VALUE, so the L suffix is
                    // required.
                    rangeEnd = rangeStart + 2592000000L;
                }

                //all
                if (item.getItemId() == 3) {
                    dateRange = "All";
                    rangeStart = 1357012800000L;
                    // 8640000000 ms is 100 days past now. It also needs the L suffix.
                    rangeEnd = System.currentTimeMillis() + 8640000000L;
                }

                // The range is saved under "dateRangeString" before the tabs and grade label
                // refresh, so they see the same choice.
                prefsEditor.putString("dateRangeString", dateRange);
                prefsEditor.commit();

                updateTabs();
                updateGradeLabel();
                return true;
            }
        });

        popup.show();//showing popup menu
    }

    /**
     * Fills the three text arrays for the student at studentIndex. Each array must hold at least
     * CDW.length / 2 entries.
     */
    public void computeProgressStats() {

        GradeCalculator gradeCalculator = new GradeCalculator();
        // CDW holds pairs: even index is points earned, odd index is points possible. The student
        // key is first name + last name + email concatenated with no separator.
        float CDW[] = gradeCalculator.getCategoryTotals(ProgressReport.this,
                classId,
                firstNames[studentIndex] + lastNames[studentIndex] + studentEmails[studentIndex]);

        for (int n = 0; n < CDW.length / 2; n++) {

            // A zero possible total means the category has no graded work. It is left blank rather
            // than dividing by zero, which would give NaN or Infinity.
            if (CDW[2 * n + 1] == 0) {
                numeratorTexts[n] = "";
                denominatorTexts[n] = "";
                categoryGrades[n] = "";

            } else if (showPercent) {

                String gradeValue = gradeCalculator.getLetterGrade(ProgressReport.this,
                        CDW[2 * n] * 100 / CDW[2 * n + 1], classId);

                numeratorTexts[n] = "" + CDW[2 * n];
                denominatorTexts[n] = "" + CDW[2 * n + 1];
                categoryGrades[n] = gradeValue + " (" + formatDouble(CDW[2 * n] * 100 / CDW[2 * n + 1]) + "%)";
            } else {

                numeratorTexts[n] = "" + CDW[2 * n];
                denominatorTexts[n] = "" + CDW[2 * n + 1];
                // Rounded to a whole percent with HALF_UP, so 8.65/10 gives "87%".
                categoryGrades[n] = formatNumber((CDW[2 * n] * 100 / (CDW[2 * n + 1]))) + "%";
            }
        }
    }

    /**
     * Per-column menu: change date, edit note or delete note for the column at position.
     */
    public void showCategoryMenu(View view, final int position) {
        final PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add(0, 0, Menu.NONE, getString(R.string.ChangeDate));
        popup.getMenu().add(0, 1, Menu.NONE, getString(R.string.EditNote));
        popup.getMenu().add(0, 2, Menu.NONE, getString(R.string.DeleteNote));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    // The position is kept in columnCount before the picker opens, so it is still
                    // known after the picker returns.
                    columnCount = position;
                    // A stored 0 means no date yet, so the calendar keeps its previous value.
                    if (dateMillis[position] != 0) {
                        calendar.setTimeInMillis(dateMillis[position]);
                    }
                    showDatePicker();

                }
                if (item.getItemId() == 1) {
                    showEditNoteDialog(false, position);
                }
                if (item.getItemId() == 2) {
                    removeDate(position);
                }
                return true;
            }
        });

        popup.show();//showing popup menu

    }

    /**
     * categoryNames and reportDates must be large enough for every non-blank pair.
     */
    public void loadSavedStudents() {
        // Field 0 is a leading field, followed by name/date pairs. For example, " ,A,d1,B,d2, "
        // splits into 6 parts, giving (6-2)/2 = 2 pairs. The default " , " gives 0 pairs.
        String string = prefs.getString("w" + classId, " , ");
        String splitString[] = string.split(",");

        int numElements = (splitString.length - 2) / 2;
        categoryCount2 = 0;

        for (int i = 0; i < numElements; i++) {
            // Blank names are skipped and later entries shift down, so categoryCount2 can be less
            // than numElements.
            if (!splitString[i * 2 + 1].equals("")) {
                categoryNames[categoryCount2] = splitString[i * 2 + 1];
                reportDates[categoryCount2] = splitString[i * 2 + 2];
                categoryCount2++;
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private boolean isPlayServicesReady() {
        int connection = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A user-recoverable error is reported the same way as any other unavailability: false,
        // with no resolution dialog.
        if (GooglePlayServicesUtil.isUserRecoverableError(connection)) {
            return false;
        }
        return connection == ConnectionResult.SUCCESS;
    }

    public void showSubscriptionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressReport.this);
        builder.setTitle(getString(R.string.Alert))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.SubscriptionScreen),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Intent i = new Intent(ProgressReport.this, SettingsSubscription.class);
                                i.putExtra("scale", density);
                                i.putExtra("deviceType", deviceType);
                                i.putExtra("market", market);
                                startActivity(i);
                            }
                        })
                .setNegativeButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The separator setting picks the opposite grouping symbol. With zero fraction digits the
     * result is a whole number: 1234.5 with "," as decimal separator gives "1.235".
     */
    public String formatNumber(Float n) {

        DecimalFormatSymbols otherSymbols = new java.text.DecimalFormatSymbols();

        if (decimalSeparator.equals(".")) {
            otherSymbols.setDecimalSeparator('.');
            otherSymbols.setGroupingSeparator(',');
        } else {
            otherSymbols.setDecimalSeparator(',');
            otherSymbols.setGroupingSeparator('.');
        }

        DecimalFormat df = new DecimalFormat("###,###." + "###");

        df.setDecimalFormatSymbols(otherSymbols);

        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(0);

        return df.format(n);
    }

    /**
     * Builds CSS for rounded table header corners and a faint centred watermark behind the report.
     */
    public String getStyleSheet() {
        StringBuilder builder = new StringBuilder();
        builder.append("<style>\n");

        builder.append("th.straight {color: #FFFFFF;}\n");
        builder.append("th.roundRight {border-radius: 0 10px 0 0;\n    color: #FFFFFF}\n");
        builder.append("th.roundLR {border-radius: 10px 10px 0 0;\n    color: #FFFFFF}\n");
        builder.append("th.roundLeft {border-radius: 10px 0 0 0;\ncolor: #FFFFFF}\n");
        builder.append("td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n");
        builder.append("td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n");
        builder.append(".watermark {\n    position: absolute;\n    color: #929292;\n");
        builder.append("    opacity: 0.25;\n    font-size: 130;\n");
        builder.append("    width: 100%;\n    top: 10%;    \n");
        builder.append("    text-align: center;\n    z-index: 0;\n}");

        builder.append("</style>\n\n");
        return builder.toString();
    }

    private class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {

        /**
         * 150 dp in pixels. density is read when the listener is created, so it must already be
         * set by then.
         */
        private int scrollRange = (int) (150 * density);

        public ScrollParallaxListener() {
        }

        @Override
        public void onScrollChanged() {
            // Clamped to 0..scrollRange, so overscroll and long scrolls stop affecting the header.
            int newScrollY = Math.min(Math.max(reportScroll.getScrollY(), 0), scrollRange);

            // The header moves at half the scroll speed and is fully transparent at scrollRange.
            // At density 2, a scroll of 150 px gives a 75 px shift and alpha 0.5.
            headerLayout.setTranslationY(newScrollY / 2);
            float newAlpha = (float) newScrollY / scrollRange;
            headerLayout.setAlpha(1 - newAlpha);
        }
    }

    public interface DateSetCallback {
        void onValues(int year, int month, int day);
    }

    /**
     * Sends the reports off the UI thread. The progress dialog is shown before and dismissed
     * after.
     */
    private class ReportSendTask extends AsyncTask<String, Void, String> {
        /**
         * Created when the task is constructed, so the task must be created on the UI thread.
         */
        ProgressDialog pDialog = new ProgressDialog(ProgressReport.this);

        @Override
        protected String doInBackground(String... data) {
            String res = null;
            res = sendReports(data);
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            pDialog.dismiss();
            showEmailStatus();
        }

        protected String sendReports(String... parameters) {
            // The counters are reset for each run and count only messages that were actually sent.
            // showEmailStatus runs after this finishes.
            pageNumber = 0;
            pNumber = 0;
            advisorEmailCount = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            String now = sdf.format(new Date(System.currentTimeMillis()));

            // Every path built below must match the name the PDF was saved under. Reports whose
            // file does not exist are skipped without notice.
            String pdfPath1 = Environment.getExternalStorageDirectory().toString();

            //send students
            if (sendToStudents) {
                for (int i = 0; i < studentCount; i++) {

                    //subject
                    String subject = getString(R.string.ProgressReportsFor) + " "
                            + classNames[selectedClass];

                    //message
                    String message = firstNames[i] + " " + lastNames[i] + ",\n\n"
                            + getString(R.string.HereIsYourProgressReport) + " "
                            + classNames[selectedClass] + ".\n\n"
                            + now;

                    Log.e("TAPRO33", studentEmails2[i]);

                    // The recipient is studentEmails2, but the file name below is built from
                    // studentEmails.
                    if (isValidEmail(studentEmails2[i])) {

                        // Characters not allowed in file names are replaced with "-" in every name
                        // part.
                        String className = classNames[selectedClass].replaceAll("[\\\\/?:\"*><|]", "-");

                        String fileName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                                + lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                                + studentEmails[i].replaceAll("[\\\\/?:\"*><|]", "-");

                        String filePath = pdfPath1 + "/TAPro3/PDF/ProgressReports/" + fileName + "_" + className + "_Progress_Report.pdf";

                        File fileObject = new File(filePath);
                        if(fileObject.exists()) {
                            Log.e("TAPRO33", "pdf exists");
                            try {
                                // A failed send is logged and the loop continues. pageNumber
                                // counts only sends that returned normally.
                                ProgressReport.sendMessage(gmailService, accountEmail,
                                        ProgressReport.buildMimeMessage(studentEmails2[i], accountEmail, subject, message, filePath));
                                pageNumber++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                                Log.e("TAPro33", e.toString());
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("TAPro33", e.toString());
                            }
                        }
                    }
                }
            }

            //send parents
            if (sendToParents) {
                for (int i = 0; i < studentCount; i++) {
                    //subject
                    String subject = getString(R.string.ProgressReportsFor) + " "
                            + firstNames[i] + " " + lastNames[i];
                    //message
                    String message = getString(R.string.PleaseFindProgressReportForParents) + " "
                            + classNames[selectedClass] + "\n\n"
                            + now;

                    String className = classNames[selectedClass].replaceAll("[\\\\/?:\"*><|]", "-");
                    String fileName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                            + lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                            + studentEmails[i].replaceAll("[\\\\/?:\"*><|]", "-");

                    String filePath;
                    // Parent 1 receives mail only when noteTitles[i] is "Email" or "Both". Parent
                    // 2 is checked the same way against attendanceDates[i].
                    if (isValidEmail(parent1Emails[i])
                            && (noteTitles[i].equals("Email") || noteTitles[i].equals("Both"))) {
                        // Both parents are sent the same student PDF. Each successful send adds
                        // one to pNumber.
                        filePath = pdfPath1 + "/TAPro3/PDF/ProgressReports/" + fileName + "_" + className + "_Progress_Report.pdf";
                        File fileObject = new File(filePath);
                        if(fileObject.exists()) {
                            try {
                                ProgressReport.sendMessage(gmailService, accountEmail,
                                        ProgressReport.buildMimeMessage(parent1Emails[i], accountEmail, subject, message, filePath));
                                pNumber++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    if (isValidEmail(parent2Emails[i])
                            && (attendanceDates[i].equals("Email") || attendanceDates[i].equals("Both"))) {
                        filePath = pdfPath1 + "/TAPro3/PDF/ProgressReports/" + fileName + "_" + className + "_Progress_Report.pdf";
                        File fileObject = new File(filePath);
                        if(fileObject.exists()) {
                            try {
                                ProgressReport.sendMessage(gmailService, accountEmail,
                                        ProgressReport.buildMimeMessage(parent2Emails[i], accountEmail, subject, message, filePath));
                                pNumber++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            //send advisors
            if (sendToAdvisors) {

                String filePath;
                String subject = getString(R.string.ProgressReportsFor) + " "
                        + classNames[selectedClass];

                //message
                String message = getString(R.string.PleaseFindProgressReports) + " "
                        + classNames[selectedClass] + "\n\n"
                        + now;
                String className = classNames[selectedClass].replaceAll("[\\\\/?:\"*><|]", "-");
                for (int i = 0; i < advisorCount; i++) {
                    // fileSelected, advisorEmailList and advisorKeys are indexed in parallel up to
                    // advisorCount. Each advisor key has one combined PDF for the class.
                    if (fileSelected[i] && isValidEmail(advisorEmailList[i])) {

                        String fileName = advisorKeys[i].replaceAll("[\\\\/?:\"*><|]", "-");
                        filePath = pdfPath1 + "/TAPro3/PDF/ProgressReports/" + fileName + "_Progress_Reports" +
                                "_For_" + className + ".pdf";

                        File fileObject = new File(filePath);
                        if(fileObject.exists()) {
                            try {
                                ProgressReport.sendMessage(gmailService, accountEmail,
                                        ProgressReport.buildMimeMessage(advisorEmailList[i], accountEmail, subject, message, filePath));
                                advisorEmailCount++;
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // The result is always null. onPostExecute ignores it.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog.setMessage(getString(R.string.BulkSMSMessage));
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner stays until every send has been attempted.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected void onSendFinished(String msg) {

            pDialog.dismiss();
            showEmailStatus();
        }


    }

}
