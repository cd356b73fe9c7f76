package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import java.util.Arrays;

public class ProgressReport extends AppCompatActivity {

    /**
     * The only OAuth scope requested for the Gmail credential built in onStart; it covers
     * composing mail.
     */
    private static final String[] GMAIL_SCOPES = {"https://www.googleapis.com/auth/gmail.compose"};

    //-----Data
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean isClassView, compactMode, standardEnabled, categoryEnabled, showPercent, autoSave, loadedCategoryEnabled, loadedWeightingEnabled, loadedGradeScaleEnabled, byPassSubscription;
    boolean authorized;

    String studentKey, mode;
    int classId, pageIndex2 = 0, year, month, studentCount, attendanceCount2, classCount, assignmentCount2;
    int barHeightLimit = 200, barWidthLimit = 200, barSpacingLimit = 200;
    final int idGrade, capacity;

    // attendance settings
    String[] attendanceKeys;
    int[] attendanceCodes2;

    // students in a class
    String[] firstNames, lastNames, studentEmails, studentIds;

    // attendance data loaded from the stored preferences
    String[] attendanceDates;
    Long[] entryDates;
    String[] assignmentCategories;
    String[] assignmentDates;

    // assignment data loaded from the stored preferences
    String[] assignmentTitles;
    Long[] assignmentDates2;
    int[] maxPoints;
    String[] assignmentCategories2, assignmentScores, assignmentComments;

    // note data loaded from the stored preferences
    int noteCount;
    long[] dateMillis;
    String[] noteTexts, commentAuthors;

    // these arrays hold the positive and negative notes that the user can choose from when leaving comments about students.
    String[] positiveKeywords;
    String[] negativeKeywords;

    // weight settings loaded from the stored preferences
    int categoryCount;
    String[] categoryHeaders, categoryWeights;

    // the same kind of data, loaded by loadReport for a given class and student
    int attendanceCount;
    Long[] attendanceDates2;
    String[] attendanceStatuses, attendanceComments;
    int assignmentCount;
    String[] assignmentTitles2;
    Long[] assignmentDates3;
    int[] assignmentMaxPoints;
    String[] assignmentCategories3, assignmentIds, assignmentComments2;
    int loadedNoteCount;
    long[] loadedNoteTimes;
    String[] loadedNoteTexts, bodyTexts;

    //-----Layout
    LinearLayout rootLayout;

    ProgressDateDialogFragment dataStore;

    float density;
    String deviceType;

    // Parallax Effect Listener
    private class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {

        private int scrollRange;

        /**
         * Header parallax: scroll is clamped to 150 dp, the header moves at half the scroll speed
         * and fades out. With density 2 the range is 300 px, and scrollY 150 gives translation 75
         * and alpha 0.5.
         */
        public ScrollParallaxListener() {
            scrollRange = (int) (density * 150);
        }

        @Override
        public void onScrollChanged() {
            // Clamping keeps overscroll (negative scrollY) from pushing the header down or raising
            // alpha above 1, and stops the fade once scrollRange is reached.
            int scrollY = Math.min(Math.max(reportScroll.getScrollY(), 0), scrollRange);
            // Integer division, so odd offsets round down: 151 gives 75.
            headerLayout.setTranslationY(scrollY / 2);
            float ratio = (float) scrollY / scrollRange;
            headerLayout.setAlpha(1 - ratio);
        }

    }

    /**
     * Receives a picked date as separate year, month and day values.
     */
    public interface DateSetCallback {
        void onValues(int year, int month, int day);
    }

    GoogleAccountCredential credential;

    @Override
    public void onStart() {
        super.onStart();
        // The credential is rebuilt on every onStart before initGmailService runs.
        // ExponentialBackOff spaces out retries of failed requests.
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(GMAIL_SCOPES)).setBackOff((new ExponentialBackOff()));
        initGmailService();
        // the default settings for note options are loaded if the user hasn't customized them.
        loadNoteOptions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_progress_report_new, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // the PDF for all reports and email options are not available when viewing a single report
        MenuItem pdf = menu.findItem(R.id.AllReportsPDF);
        MenuItem email = menu.findItem(R.id.EmailAllReports);

        // Email is hidden whenever Play Services is unavailable, even in class view.
        if (!isPlayServicesReady()) {
            email.setVisible(false);
        }

        if (!isClassView) {
            pdf.setVisible(false);
            email.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Either byPassSubscription or autoSave unlocks the combined PDF; the email action
            // below uses the same gate.
            case R.id.AllReportsPDF:
                // the combined PDF export requires a subscription
                if (byPassSubscription || autoSave) {
                    showPdfDialog();
                } else {
                    showSubscriptionDialog(getString(R.string.CombinedPDFSubscriptionAlert));
                }
                break;
            case R.id.EmailAllReports:
                // emailing all reports requires a subscription
                if (byPassSubscription || autoSave) {
                    if (authorized) {
                        // Storage permission is requested at runtime only from API 23; older
                        // versions go straight to the action.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(ProgressReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                showSendOptions();
                            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Request code 13 marks the email-all-reports action, 10 the
                                // current-report PDF and 11 the current-report email, so a
                                // permission result can be matched to the action that asked.
                                Snackbar.make(rootLayout, getString(R.string.ApprovePDFStorage), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Request permissions after the user read the Snackbar message
                                        ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
                                    }
                                }).show();
                            } else {
                                ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
                            }
                        } else {
                            showSendOptions();
                        }

                    } else {
                        // bulk mail has not been set up yet
                        showAlert(getString(R.string.Alert), getString(R.string.BulkMailSetupAlert));
                    }
                } else {
                    showSubscriptionDialog(getString(R.string.EmailStudentsReportSubscriptionAlert));
                }
                break;
            case R.id.CurrentReportPDF:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(ProgressReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // With more than one class the user picks the scope first; otherwise the
                        // current report is exported directly.
                        if (classCount > 1) {
                            chooseReportScope("view");
                        } else {
                            exportCurrentReport("view");
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Snackbar.make(rootLayout, getString(R.string.ApprovePDFStorage), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                            }
                        }).show();
                    } else {
                        ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                    }
                }

                else {
                    if (classCount > 1) {
                        chooseReportScope("view");
                    } else {
                        exportCurrentReport("view");
                    }
                }

                break;
            case R.id.EmailCurrentReport:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(ProgressReport.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if (classCount > 1) {
                            chooseReportScope("email");
                        } else {
                            exportCurrentReport("email");
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Snackbar.make(rootLayout, getString(R.string.ApprovePDFStorage), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Request permissions after the user read the Snackbar message
                                ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                            }
                        }).show();
                    } else {
                        ActivityCompat.requestPermissions(ProgressReport.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                    }
                } else {
                    if (classCount > 1) {
                        chooseReportScope("email");
                    } else {
                        exportCurrentReport("email");
                    }
                }

                break;
            case R.id.PDFSettings:
                showPdfOptionsDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadStudents() {
        // the names are saved in a single String
        String studentStringNames = prefs.getString("classStudentNames" + classId, " , ");
        String[] sn = studentStringNames.split(",");

        // each student has four elements in the array.
        studentCount = (sn.length - 2) / 4;

        // Stored as " ,first,last,email,id,..., " with a placeholder element at each end, so count
        // = (length - 2) / 4. Two students give 10 elements: (10 - 2) / 4 = 2. The default " , "
        // splits into two elements, giving 0. The trailing " " keeps an empty last field from
        // being dropped by split. The four arrays must already hold at least studentCount slots.
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = sn[4 * i + 1];
            lastNames[i] = sn[4 * i + 2];
            studentEmails[i] = sn[4 * i + 3];
            studentIds[i] = sn[4 * i + 4];
        }
    }

    public void loadAttendance() {
        // the dates are saved in a single String
        String dateStringCodes = prefs.getString("date" + classId, " , ");

        String[] dc2 = dateStringCodes.split(",");

        // the number of days that attendance has been updated
        attendanceCount2 = dc2.length - 2;

        // Same placeholder layout: " ,100,200, " has 4 elements, so 2 dates. An entry that is
        // neither a decimal nor a long throws NumberFormatException out of this method.
        for (int i = 0; i < attendanceCount2; i++) {
            // A value like "1.5" is read as seconds and becomes 1500 ms.
            if (dc2[i + 1].contains(".")) {
                // dates with a decimal point are stored in seconds
                entryDates[i] = (long) (Double.parseDouble(dc2[i + 1]) * 1000);
            } else {
                entryDates[i] = Long.parseLong(dc2[i + 1]);
            }
        }

        // retrieve student attendance stored as a String with values for all dates
        String w = prefs.getString("attendance" + classId + studentKey, " , ");
        String x = prefs.getString("attendanceCom" + classId + studentKey, " , ");
        String[] st1 = w.split(",");
        String[] st2 = x.split(",");

        // A value at index l + 1 is used only when another element follows it, so the trailing
        // placeholder is never read as a mark. Four elements hold marks for l = 0 and 1; later
        // dates get the defaults.
        for (int l = 0; l < attendanceCount2; l++) {
            // assign the stored mark for each date, if data is present
            if (st1.length > l + 2) {
                assignmentCategories[l] = st1[l + 1];     // assignmentCategories holds the attendance values in this scenario
            } else {
                assignmentCategories[l] = "E";       // default when no mark is stored
            }

            if (st2.length > l + 2) {
                assignmentDates[l] = st2[l + 1];   // assignmentDates holds the attendance comments in this scenario
            } else {
                assignmentDates[l] = "";
            }
        }
    }

    public void loadAssignments() {
        standardEnabled = prefs.getBoolean("standardEnabled" + classId, false);
        categoryEnabled = prefs.getBoolean("categoryEnabled" + classId, false);
        showPercent = prefs.getBoolean("categoryEnabled" + classId, false);

        // The second element of the grade scale list is the on/off flag; the default scale has it
        // off.
        String g = prefs.getString("gradeScale" + classId, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ");
        String[] gt = g.split(",");
        // showPercent is decided by this flag, whatever was read before it.
        if (gt[1].equals("true")) {
            showPercent = true;
        } else {
            showPercent = false;
        }

        // the assignment titles, maximum number of points, categories and dates are saved in separate Strings
        String assignmentTitlesString = prefs.getString("title" + classId, " , ");
        String assignmentDateStringCodes = prefs.getString("Adate" + classId, " , ");
        String maxPointsStringCodes = prefs.getString("mxp" + classId, " , ");
        String assignmentCategoryStringCodes = prefs.getString("Acat" + classId, " , ");

        String[] assignmentTitles2 = assignmentTitlesString.split(",");
        String[] dc2 = assignmentDateStringCodes.split(",");
        String[] dc3 = maxPointsStringCodes.split(",");
        String[] dc4 = assignmentCategoryStringCodes.split(",");

        // the number of assignments
        assignmentCount2 = assignmentTitles2.length - 2;

        for (int i = 0; i < assignmentCount2; i++) {
            assignmentTitles[i] = assignmentTitles2[i + 1];
            // Points are trimmed and truncated: "10.5" gives 10. A blank or non-numeric entry,
            // including " " trimmed to "", gives 0.
            try {
                // points are saved as float values and converted to an integer
                maxPoints[i] = (int) Double.parseDouble(dc3[i + 1].trim());
            } catch (NumberFormatException e) {
                maxPoints[i] = 0;
            }

            if (dc2[i + 1].contains(".")) {
                // dates with a decimal point are stored in seconds
                assignmentDates2[i] = (long) (Double.parseDouble(dc2[i + 1]) * 1000);
            } else {
                assignmentDates2[i] = Long.parseLong(dc2[i + 1]);
            }

            // Titles, dates, points and categories are read by the same index, so all four lists
            // must hold at least assignmentCount2 entries.
            assignmentCategories2[i] = dc4[i + 1];
        }

        // retrieve student marks stored as a String with values for all assignments
        String w = prefs.getString("as" + classId + studentKey, " , ");
        String x = prefs.getString("assignmentCom" + classId + studentKey, " , ");

        String[] st1 = w.split(",");
        String[] st2 = x.split(",");

        for (int l = 0; l < assignmentCount2; l++) {
            // Missing scores and comments become "", unlike attendance, which defaults to "E".
            if (st1.length > l + 2) {
                assignmentScores[l] = st1[l + 1];
            } else {
                assignmentScores[l] = "";
            }

            if (st2.length > l + 2) {
                assignmentComments[l] = st2[l + 1];
            } else {
                assignmentComments[l] = "";
            }
        }
    }

    public void loadNotes() {
        // retrieve student notes stored as a String
        String n = prefs.getString("sNotes" + classId + studentKey, " , ");
        String[] st = n.split(",");

        // Notes are triples of date, text and author: " ,1000,text,P, " has 5 elements, so (5 - 2)
        // / 3 = 1 note.
        noteCount = (st.length - 2) / 3;

        for (int k = 0; k < noteCount; k++) {
            try {
                if (st[3 * k + 1].contains(".")) {
                    dateMillis[k] = (long) (Double.parseDouble(st[3 * k + 1]) * 1000);
                } else {
                    dateMillis[k] = Long.parseLong(st[3 * k + 1]);
                }
            } catch (NumberFormatException e) {
                // An unparsable note date falls back to the current time instead of failing the
                // load.
                dateMillis[k] = System.currentTimeMillis();
            }
            noteTexts[k] = st[3 * k + 2];
            commentAuthors[k] = st[3 * k + 3];
        }
    }

    /**
     * Fills the second set of report fields using a key built from year, month and day instead of
     * the field classId.
     */
    void loadReport(String studentKey, int day) {
        // This local hides the field, so the classId used by the other loaders and saveNotes is
        // left unchanged. year 12, month 3, day 4 give 120304.
        int classId = (year * 10000) + (month * 100) + day;

        compactMode = prefs.getBoolean("standardEnabled" + classId, false);
        loadedCategoryEnabled = prefs.getBoolean("categoryEnabled" + classId, false);
        loadedWeightingEnabled = prefs.getBoolean("weightingEnabled" + classId, false);

        String g = prefs.getString("gradeScale" + classId, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ");
        String[] gt = g.split(",");
        if (gt[1].equals("true")) {
            loadedGradeScaleEnabled = true;
        } else {
            loadedGradeScaleEnabled = false;
        }

        String cat = prefs.getString("w" + classId, " , ");
        String[] cts = cat.split(",");
        // Header and weight pairs: " ,Tests,40,Homework,60, " has 6 elements, so 2 pairs.
        int caT = (cts.length - 2) / 2; // the number of header and weight pairs in the array

        categoryCount = 0;

        // categories with an empty header are skipped
        for (int w = 0; w < caT; w++) {
            // Kept pairs are packed from index 0, so categoryCount can be smaller than caT and the
            // arrays have no gaps.
            if (!cts[2 * w + 1].equals("")) {
                categoryHeaders[categoryCount] = cts[2 * w + 1];
                categoryWeights[categoryCount] = cts[2 * w + 2];
                categoryCount++;
            }
        }

        // the dates are saved in a single String
        String dateStringCodes = prefs.getString("date" + classId, " , ");

        String[] dc2 = dateStringCodes.split(",");

        // the number of days that attendance has been updated
        attendanceCount = dc2.length - 2;

        for (int l = 0; l < attendanceCount; l++) {
            if (dc2[l + 1].contains(".")) {
                // dates with a decimal point are stored in seconds
                attendanceDates2[l] = (long) (Double.parseDouble(dc2[l + 1]) * 1000);
            } else {
                attendanceDates2[l] = Long.parseLong(dc2[l + 1]);
            }
        }

        // retrieve student attendance stored as a String with values for all dates
        String w = prefs.getString("attendance" + classId + studentKey, " , ");
        String x = prefs.getString("attendanceCom" + classId + studentKey, " , ");
        String[] st1 = w.split(",");
        String[] st2 = x.split(",");

        for (int m = 0; m < attendanceCount; m++) {
            if (st1.length > m + 2) {
                attendanceStatuses[m] = st1[m + 1];
            } else {
                attendanceStatuses[m] = "E";       // default when no mark is stored
            }

            if (st2.length > m + 2) {
                attendanceComments[m] = st2[m + 1];
            } else {
                attendanceComments[m] = "";
            }
        }

        // the assignment titles, maximum number of points, categories and dates are saved in separate Strings
        String assignmentTitlesString = prefs.getString("title" + classId, " , ");
        String assignmentDateStringCodes = prefs.getString("Adate" + classId, " , ");
        String maxPointsStringCodes = prefs.getString("mxp" + classId, " , ");
        String assignmentCategoryStringCodes = prefs.getString("Acat" + classId, " , ");

        String[] at = assignmentTitlesString.split(",");
        String[] ad = assignmentDateStringCodes.split(",");
        String[] amp = maxPointsStringCodes.split(",");
        String[] acat = assignmentCategoryStringCodes.split(",");

        // As with the class data, the four assignment lists are read by the same index and must be
        // at least this long.
        assignmentCount = at.length - 2;

        for (int n = 0; n < assignmentCount; n++) {
            assignmentTitles2[n] = at[n + 1];
            try {
                // points are saved as float values and converted to an integer
                assignmentMaxPoints[n] = (int) Double.parseDouble(amp[n + 1].trim());
            } catch (NumberFormatException e) {
                assignmentMaxPoints[n] = 0;
            }

            if (ad[n + 1].contains(".")) {
                // dates with a decimal point are stored in seconds
                assignmentDates3[n] = (long) (Double.parseDouble(ad[n + 1]) * 1000);
            } else {
                assignmentDates3[n] = Long.parseLong(ad[n + 1]);
            }

            assignmentCategories3[n] = acat[n + 1];
        }

        // retrieve student marks stored as a String with values for all assignments
        String w2 = prefs.getString("as" + classId + studentKey, " , ");
        String x2 = prefs.getString("assignmentCom" + classId + studentKey, " , ");
        String[] st12 = w2.split(",");
        String[] st22 = x2.split(",");

        for (int k = 0; k < assignmentCount; k++) {
            if (st12.length > k + 2) {
                assignmentIds[k] = st12[k + 1];
            } else {
                assignmentIds[k] = "";
            }

            if (st22.length > k + 2) {
                assignmentComments2[k] = st22[k + 1];
            } else {
                assignmentComments2[k] = "";
            }
        }

        // retrieve student notes stored as a String
        String n = prefs.getString("sNotes" + classId + studentKey, " , ");
        String[] st = n.split(",");

        loadedNoteCount = (st.length - 2) / 3;

        for (int k = 0; k < loadedNoteCount; k++) {
            try {
                if (st[3 * k + 1].contains(".")) {
                    loadedNoteTimes[k] = (long) (Double.parseDouble(st[3 * k + 1]) * 1000);
                } else {
                    loadedNoteTimes[k] = Long.parseLong(st[3 * k + 1]);
                }
            } catch (NumberFormatException e) {
                loadedNoteTimes[k] = System.currentTimeMillis();
            }
            loadedNoteTexts[k] = st[3 * k + 2];
            bodyTexts[k] = st[3 * k + 3];
        }
    }

    /**
     * Writes the layout that loadNotes and loadReport read back: a leading " ," then
     * date,text,author per note, then a trailing " ". Two notes give " ,t1,a,P,t2,b,P, " (7
     * elements, (7 - 2) / 3 = 2). Texts must not contain raw commas, which is why showNotePicker
     * encodes them.
     */
    public void saveNotes() {
        String n = " ,";

        // the values are stored in one String and separated by commas:  " , date, note, method ,"
        for (int m = 0; m < noteCount; m++) {
            n = n + dateMillis[m] + ",";
            n = n + noteTexts[m] + ",";
            n = n + commentAuthors[m] + ",";
        }
        n = n + " ";

        // Saved under the field classId and studentKey, the same key loadNotes reads.
        prefsEditor.putString("sNotes" + classId + studentKey, n);
        // commit writes synchronously before returning, so a later read sees the new notes.
        prefsEditor.commit();
    }

    public void loadNoteOptions() {
        String positiveNotes = prefs.getString("positiveNotes", getString(R.string.DefaultPositiveNotes));
        String negativeNotes = prefs.getString("negativeNotes", getString(R.string.DefaultNegativeNotes));

        // the first element of each split list is a placeholder, so the notes start at index 1
        String[] posNotesTemp = positiveNotes.split(",");
        String[] negNotesTemp = negativeNotes.split(",");
        // Exactly 10 notes of each kind are read, so each stored list needs at least 11 elements,
        // or this throws ArrayIndexOutOfBoundsException.
        for (int h = 0; h < 10; h++) {
            positiveKeywords[h] = posNotesTemp[h + 1];
            negativeKeywords[h] = negNotesTemp[h + 1];
        }
    }

    /**
     * Lists only the non-empty positive notes. The first pass counts them so the items array has
     * no null entries.
     */
    public void showNotePicker() {
        int n = 0;
        for (int h = 0; h < 10; h++) {
            if (!positiveKeywords[h].equals("")) {
                n++;
            }
        }
        final String[] items = new String[n];

        int j = 0;
        // "*!" and "|" are the stored forms of a comma and a line break; they are decoded here for
        // display.
        for (int i = 0; i < 10; i++) {
            if (!positiveKeywords[i].equals("")) {
                // replace the placeholder chars in the note with commas and line breaks
                items[j] = positiveKeywords[i].replace("*!", ",").replace("|", "\n");
                j++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.SelectNote))
                .setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            // Cancelling adds no note.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        }
                )
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pick is appended at index noteCount, so the note arrays need room
                        // for one more entry. The text is re-encoded so it survives the
                        // comma-separated save.
                        dateMillis[noteCount] = System.currentTimeMillis();

                        /*
                         * Replace commas and line breaks with placeholders to avoid conflict with the separator
                         * char when the notes are saved.
                         */
                        noteTexts[noteCount] = items[which].replace(",", "*!").replace("\n", "|");
                        commentAuthors[noteCount] = "P";      // positive note
                        noteCount++;
                        // Notes are re-sorted after each addition, so the new entry may not stay
                        // last.
                        sortDates();
                        // Only the first note triggers updateSummary; later additions only rebuild
                        // the entries.
                        if (noteCount == 1) {
                            updateSummary();
                        }
                        rebuildEntries();
                    }
                });
        builder.create().show();
    }



}
