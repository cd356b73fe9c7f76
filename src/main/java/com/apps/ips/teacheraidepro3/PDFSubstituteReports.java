/*
 * Builds a screen where the user picks classes, report types and an absence date, then turns those
 * choices into one multi-page PDF and hands it to a PDF viewer. onCreate reads the year, term,
 * class and subscription state from the launching intent and builds every view in code. The
 * choices live in classSelected, the four switches and selectedDateMillis, and the save and
 * restore hooks carry them across recreation. generatePdf starts a chain that walks the visible
 * classes in order: renderPeriod loads each roster, then attendance, seating chart 1, seating
 * chart 2 and photo pages are appended to the shared pdfDocument, and each step calls the next
 * instead of returning a result. Attendance and photo pages come from off-screen WebViews that
 * load asynchronously, so the chain resumes from their picture listeners once a page has loaded.
 * When the last class is done, the document is written to external storage and opened through a
 * FileProvider URI.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity state is held in fields because the rendering steps pass control to each other through
 * callbacks rather than through return values.
 */
public class PDFSubstituteReports extends AppCompatActivity {
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    RelativeLayout backgroundLayout;

    /**
     * The roster arrays hold this many students, and loadStudents assumes a stored roster is no
     * longer than that.
     */
    private static final int maxStudents = 200;
    /**
     * Upper bound on classes. It sizes periodNames and classSelected, and loadPeriodNames always
     * fills this many names.
     */
    private static final int maxClasses = 20;
    /**
     * renderPeriod rebuilds currentClassKey for each class and loadStudents reads it. studentCount
     * is the roster size of the class being rendered and bounds both HTML builders.
     */
    private int spacing, headerTextSize, studentCount, currentYear, currentTerm, currentClass, currentClassKey;
    /**
     * Multiplier supplied by the caller that turns layout units into pixels, for example spacing =
     * 5 * scale.
     */
    private float scale;
    private SwitchCompat attendanceSwitch, seatingChart1Switch, seatingChart2Switch, studentPhotosSwitch;
    TextView dateText, classesText;
    /**
     * Passed as the SharedPreferences mode; 0 is Context.MODE_PRIVATE.
     */
    private static final int privateMode = 0;
    /**
     * visibleClassCount bounds every loop over classes, and the render chain finishes once the
     * class index reaches it.
     */
    private int screenWidth, screenHeight, visibleClassCount;
    /**
     * When neither flag is set, the screen is limited to the first class and shows the
     * subscription notice.
     */
    boolean bypassSubscription, subscriptionActive;
    private String deviceType;
    /**
     * Written by buildAttendanceHtml and read by renderPeriod immediately afterwards.
     */
    String attendanceHtml;
    String[] periodNames = new String[maxClasses];
    Calendar calendar;
    PdfDateDialogFragment datePickerFragment;
    /**
     * 0 means no date has been chosen yet. The date click handler, the PDF button and
     * onRestoreInstanceState all test for it.
     */
    long selectedDateMillis = 0;
    String[] firstNames = new String[maxStudents];
    String[] lastNames = new String[maxStudents];
    String[] studentIds = new String[maxStudents];
    String[] studentExtras = new String[maxStudents];
    /**
     * Selection flag per class index. The class dialog edits it in place, and renderPeriod skips
     * classes left false.
     */
    boolean[] classSelected = new boolean[maxClasses];
    /**
     * Shared by every render step: each step appends pages to pdfDocument, and the final step
     * writes it to pdfFile and closes it.
     */
    File pdfFile;
    PdfDocument pdfDocument;
    /**
     * Set by checkPdfReaders just before each viewer intent is built.
     */
    boolean hasAdobeReader, hasGooglePdfReader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get theme attr. for selection
        TypedValue outValue = new TypedValue();
        // Resolved once so the clickable class, date and PDF texts get the theme's standard touch
        // feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        //shared preferences
        preferences = getSharedPreferences("UserDB", privateMode);
        preferencesEditor = preferences.edit();
        Bundle extras = getIntent().getExtras();
        //get states
        bypassSubscription = extras.getBoolean("byPassSubscription");
        subscriptionActive = extras.getBoolean("isSubscriptionActive");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        //no active subscription, select only first class
        if (!bypassSubscription && !subscriptionActive) {
            currentClass = 0;
        } else {
            currentClass = extras.getInt("currentClass");
        }
        scale = extras.getFloat("scale");
        headerTextSize = 16;
        deviceType = extras.getString("deviceType");

        //get number of visible classes, calculate paddings, margins
        visibleClassCount = preferences.getInt("visibleClasses", 10);
        if (!bypassSubscription && !subscriptionActive) {
            visibleClassCount = 1;
        }

        // Large and medium tablets keep the system orientation; every other device type is locked
        // to portrait.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")){

        } else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        calendar = Calendar.getInstance();
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Screen width less 50 scaled units, rounded to the nearest pixel, and used as the classes
        // header width.
        int backgroundWidth = (int) (screenWidth - 50 * scale + 0.5f);
        // Base padding unit; most paddings below are small multiples of it.
        spacing = (int) (5 * scale);

        //main layout
        LinearLayout mainLinear = new LinearLayout(this);
        mainLinear.setOrientation(LinearLayout.VERTICAL);
        mainLinear.setBackgroundColor(Color.WHITE);
        mainLinear.setGravity(Gravity.CENTER_HORIZONTAL);

        //scrollview that's added to main layout
        ScrollView topScrollView = new ScrollView(this);
        topScrollView.setFillViewport(true);
        topScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        //second level layout, child of topScrollView
        LinearLayout secondLayout = new LinearLayout(this);
        secondLayout.setOrientation(LinearLayout.VERTICAL);
        secondLayout.setBackgroundColor(Color.WHITE);
        secondLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        secondLayout.setPadding(spacing * 2, 0, spacing * 2, 0);
        secondLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Tablet side padding is a tenth of the width in portrait and a fifth in landscape. For
        // example, a 1200 px wide landscape screen gets 240 px on each side.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            //wider margins on tablet in portrait
            if (screenWidth < screenHeight) {
                secondLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
            } else {
                secondLayout.setPadding(screenWidth / 5, spacing, screenWidth / 5, spacing);
            }
        }

        //toolbar code////////////////////////////////////////
        Toolbar toolbar = new Toolbar(this);
        // Making the toolbar the action bar routes the home arrow to onOptionsItemSelected.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        // Tints the back arrow white to match the white title on the toolbar colour.
        upArrow.setColorFilter(Color.rgb(255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.SubstituteDocuments));
        toolbar.setElevation(10);
        mainLinear.addView(toolbar);
        //end toolbar section//////////////////////////////////

        TextView classesHeader = new TextView(this);
        classesHeader.setWidth(backgroundWidth);
        classesHeader.setText("\n" + getString(R.string.ClassesHeader));
        classesHeader.setTextSize(headerTextSize);
        classesHeader.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        classesHeader.setTextColor(Color.rgb(54, 54, 54));
        classesHeader.setTypeface(null, Typeface.BOLD);

        //background layout, 3rd level, add to secondLayout
        LinearLayout backgroundLinear = new LinearLayout(this);
        backgroundLinear.setOrientation(LinearLayout.VERTICAL);
        backgroundLinear.setBackgroundColor(Color.WHITE);
        backgroundLinear.setPadding(spacing * 2, spacing, spacing * 2, spacing);

        //get period names from shared preferences
        int yearTerm = currentYear * 100 + currentTerm;
        String classNamesString = preferences.getString("cn" + yearTerm, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] prefStrings = classNamesString.split(",");

        //load classNames from shared preferences into memory
        for (int i = 0; i < visibleClassCount; i++) {
            if (prefStrings.length > i + 1) {
                if (prefStrings[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodNames[i] = prefStrings[i + 1];
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }

        //classes setting that's added to third level backgroundLayout
        int classesTextWidth = (int) (200 * scale);
        classesText = new TextView(this);
        classesText.setMinWidth(classesTextWidth);
        //if subscription is not active
        if (!bypassSubscription && !subscriptionActive) {
            classesText.setTextColor(Color.rgb(180, 180, 180));
        } else {
            classesText.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        }
        classesText.setPadding(spacing, spacing * 2, spacing, spacing * 2);
        classesText.setTextSize(18);
        classesText.setBackgroundResource(outValue.resourceId);
        if (bypassSubscription || subscriptionActive) {
            classesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClassSelectionDialog();
                }
            });
        }

        backgroundLinear.addView(classesText);

        TextView reportsHeader = new TextView(this);
        reportsHeader.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        reportsHeader.setText(getString(R.string.PDFReportHeader));
        reportsHeader.setTypeface(null, Typeface.BOLD);
        reportsHeader.setTextSize(headerTextSize);
        reportsHeader.setTextColor(Color.rgb(30, 30, 30));
        reportsHeader.setPadding(spacing * 2, spacing * 3, spacing, spacing);

        // Shared width so the labels of the four switch rows and the date text line up.
        int switchesWidth = (int) (200f * scale);

        LinearLayout attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.HORIZONTAL);
        attendanceLayout.setPadding(spacing, spacing, spacing, spacing);
        //attendance TextView
        TextView attendanceText = new TextView(this);
        attendanceText.setText(getString(R.string.Attendance));
        attendanceText.setTextSize(18);
        attendanceText.setWidth(switchesWidth);
        attendanceText.setTextColor(Color.rgb(60, 60, 60));
        attendanceText.setPadding(spacing * 3, spacing, spacing, spacing);
        attendanceSwitch = new SwitchCompat(this);
        attendanceLayout.addView(attendanceText);
        attendanceLayout.addView(attendanceSwitch);

        LinearLayout seatingChart1Layout = new LinearLayout(this);
        seatingChart1Layout.setOrientation(LinearLayout.HORIZONTAL);
        seatingChart1Layout.setPadding(spacing, spacing, spacing, spacing);
        //seating chart1 section
        TextView seatingChart1Text = new TextView(this);
        seatingChart1Text.setText(getString(R.string.SeatingChartTitle) + " 1");
        seatingChart1Text.setTextSize(18);
        seatingChart1Text.setTextColor(Color.rgb(60, 60, 60));
        seatingChart1Text.setWidth(switchesWidth);
        seatingChart1Text.setPadding(spacing * 3, spacing, spacing, spacing);
        seatingChart1Switch = new SwitchCompat(this);
        seatingChart1Layout.addView(seatingChart1Text);
        seatingChart1Layout.addView(seatingChart1Switch);

        LinearLayout seatingChart2Layout = new LinearLayout(this);
        seatingChart2Layout.setOrientation(LinearLayout.HORIZONTAL);
        seatingChart2Layout.setPadding(spacing, spacing, spacing, spacing);
        //seating chart2 section
        TextView seatingChart2Text = new TextView(this);
        seatingChart2Text.setText(getString(R.string.SeatingChartTitle) + " 2");
        seatingChart2Text.setTextSize(18);
        seatingChart2Text.setTextColor(Color.rgb(60, 60, 60));
        seatingChart2Text.setWidth(switchesWidth);
        seatingChart2Text.setPadding(spacing * 3, spacing, spacing, spacing);
        seatingChart2Switch = new SwitchCompat(this);
        seatingChart2Layout.addView(seatingChart2Text);
        seatingChart2Layout.addView(seatingChart2Switch);

        LinearLayout studentPhotosLayout = new LinearLayout(this);
        studentPhotosLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentPhotosLayout.setPadding(spacing, spacing, spacing, spacing);
        //student photos section
        TextView studentPhotosText = new TextView(this);
        studentPhotosText.setText(getString(R.string.StudentPhotos));
        studentPhotosText.setTextSize(18);
        studentPhotosText.setWidth(switchesWidth);
        studentPhotosText.setTextColor(Color.rgb(60, 60, 60));
        studentPhotosText.setPadding(spacing * 3, spacing, spacing, spacing);
        studentPhotosSwitch = new SwitchCompat(this);
        studentPhotosLayout.addView(studentPhotosText);
        studentPhotosLayout.addView(studentPhotosSwitch);

        //date layout
        TextView dateHeader = new TextView(this);
        dateHeader.setText(getString(R.string.DateOfAbsence));
        dateHeader.setTypeface(null, Typeface.BOLD);
        dateHeader.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        dateHeader.setTextSize(headerTextSize);
        dateHeader.setTextColor(Color.rgb(30, 30, 30));
        dateHeader.setPadding(spacing * 2, spacing * 3, spacing, spacing);
        //date text
        dateText = new TextView(this);
        dateText.setText(getString(R.string.SelectDate));
        dateText.setTextSize(18);
        dateText.setWidth(switchesWidth);
        dateText.setClickable(true);
        dateText.setBackgroundResource(outValue.resourceId);
        dateText.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        dateText.setPadding(spacing * 3, spacing, spacing, spacing);
        // Seeds the shared calendar with the chosen date, or with now when none is chosen yet,
        // before the picker reads it.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDateMillis == 0) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                } else {
                    calendar.setTimeInMillis(selectedDateMillis);
                }
                showDatePicker();
            }
        });
        LinearLayout pdfLinear = new LinearLayout(this);
        pdfLinear.setOrientation(LinearLayout.HORIZONTAL);
        pdfLinear.setGravity(Gravity.CENTER);
        TextView pdfText = new TextView(this);
        pdfText.setText(getString(R.string.ViewPDF));
        pdfText.setGravity(Gravity.CENTER);
        pdfText.setTextSize(20);
        pdfText.setWidth(switchesWidth);
        pdfText.setClickable(true);
        pdfText.setBackgroundResource(outValue.resourceId);
        pdfText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        pdfText.setPadding(spacing * 3, spacing, spacing, spacing);
        pdfText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: at least one visible class selected, at least one report
                // switch on, and a date chosen. The first failing check shows its own alert, and
                // only when all three pass does the confirmation dialog appear.
                boolean classSelectedCheck = false, reportSelectedCheck = false;

                for (int i = 0; i < visibleClassCount; i++) {
                    if (classSelected[i]) {
                        classSelectedCheck = true;
                    }
                }

                if (attendanceSwitch.isChecked() || seatingChart1Switch.isChecked() || seatingChart2Switch.isChecked() || studentPhotosSwitch.isChecked()) {
                    reportSelectedCheck = true;
                }

                if (classSelectedCheck) {
                    if (reportSelectedCheck) {
                        if (selectedDateMillis != 0) {
                            showGenerateWarning();
                        } else {
                            showMessage(getString(R.string.Alert), getString(R.string.FirstSelectADate));
                        }
                    } else {
                        showMessage(getString(R.string.Alert), getString(R.string.Select1Report));
                    }
                } else {
                    showMessage(getString(R.string.Alert), getString(R.string.Select1Class));
                }
            }
        });
        pdfLinear.addView(pdfText);

        // Rounded grey box behind the subscription notice, which is added only when there is no
        // subscription.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(20);
        gd.setColor(Color.rgb(120, 120, 120));

        TextView subscriptionTextTemp = new TextView(this);
        subscriptionTextTemp.setBackground(gd);
        subscriptionTextTemp.setPadding(spacing * 2, spacing * 4, spacing * 2, spacing * 4);
        subscriptionTextTemp.setText(getString(R.string.SubstituteSubscriptionMessage));
        subscriptionTextTemp.setTextSize(16);
        subscriptionTextTemp.setTextColor(Color.WHITE);

        // Refills all maxClasses names and turns each stored "*!" back into a comma, since commas
        // separate the stored list. These are the names shown in the dialog and printed on the
        // reports.
        loadPeriodNames();

        // Without a subscription the single class is pre-selected, so the PDF button passes the
        // class check without opening the dialog.
        if (!bypassSubscription && !subscriptionActive) {
            classesText.setText(periodNames[0]);  //set text to 1st period on classes dialog
            classSelected[0] = true;          //select 1st period
        } else {
            classesText.setText(getString(R.string.Select));    //set text to "Select" in classes dialog
        }
        //create the backgroundLayout
        backgroundLayout = new RelativeLayout(this);
        backgroundLayout.setBackgroundColor(Color.rgb(250, 250, 250));

        //add to secondLayout
        secondLayout.addView(classesHeader);
        secondLayout.addView(backgroundLinear);

        secondLayout.addView(reportsHeader);
        secondLayout.addView(attendanceLayout);
        secondLayout.addView(seatingChart1Layout);
        secondLayout.addView(seatingChart2Layout);
        secondLayout.addView(studentPhotosLayout);

        secondLayout.addView(dateHeader);
        secondLayout.addView(dateText);
        secondLayout.addView(pdfLinear);

        //no active subscription
        if (!bypassSubscription && !subscriptionActive) {
            secondLayout.addView(subscriptionTextTemp);
        }

        // The scroll view wraps the whole form so it can scroll on short screens, while the
        // toolbar stays fixed above it.
        topScrollView.addView(secondLayout);
        mainLinear.addView(topScrollView);
        setContentView(mainLinear);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the roster stored under "classStudentNames" + currentClassKey, so renderPeriod must
     * set that key before calling.
     */
    public void loadStudents(int period) {
        String rosterString = preferences.getString("classStudentNames" + currentClassKey, " , ");
        String[] prefStrings = rosterString.split(",");
        // Each student takes four comma-separated fields starting at index 1, and the count is
        // (fields − 2) / 4. For example, 10 fields give 2 students at indices 1–4 and 5–8. The
        // default " , " splits into 2 fields and gives 0 students, which makes renderPeriod skip
        // the class.
        studentCount = (prefStrings.length - 2) / 4;

        // Fields go into the four parallel arrays at the same index. Slots past studentCount may
        // keep an earlier class's values, but every reader stops at studentCount.
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = prefStrings[i * 4 + 1];
            lastNames[i] = prefStrings[i * 4 + 2];
            studentIds[i] = prefStrings[i * 4 + 3];
            studentExtras[i] = prefStrings[i * 4 + 4];
        }
    }

    /**
     * Final confirmation before building; only the positive button starts generatePdf.
     */
    public void showGenerateWarning() {
        //confirm before generating the pdf
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.Alert))
                .setMessage(getString(R.string.GenerateReportWarning))
                .setCancelable(true).setPositiveButton(getString(R.string.ViewPDF), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                generatePdf();
            }
        }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                //do nothing
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Starts a fresh document on every run, so pages from an earlier run are never carried over,
     * then hands off to the render chain at class 0.
     */
    public void generatePdf() {
        //create file
        pdfDocument = new PdfDocument();
        SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        Date date = new Date(selectedDateMillis);
        // The file lives under TAPro3/PDF/ProgressReports in external storage. Its name depends
        // only on the date in "d MMM yyyy" form, not on the classes or reports chosen.
        pdfFile = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/Substitute_Documents_For_" + sdf.format(date) + ".pdf");
        // Generating again for the same date replaces the earlier file.
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        renderPeriod(0);
    }

    /**
     * Handles one class index and then hands control onward; it is both the entry point and the
     * re-entry point of the chain. A class that is unselected or has no students is skipped by
     * calling itself with period + 1. Once period reaches visibleClassCount, the finished document
     * is written and shown.
     */
    public void renderPeriod(final int period) {

        if (period < visibleClassCount) {
            //class key variable to use
            currentClassKey = currentYear * 10000 + currentTerm * 100 + period;

            //load students for that class into memory
            loadStudents(period);

            if (classSelected[period] && studentCount > 0) {
                if (attendanceSwitch.isChecked()) {

                    int height, width;
                    // Before Android M the page is 1000 × 1400; from M on it is 2000 × 2800, the
                    // same 5:7 shape at twice the resolution.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        height = 1400;
                        width = 1000;
                    } else {
                        height = 2800;
                        width = 2000;
                    }
                    buildAttendanceHtml(period);
                    WebView attendanceWebView = new WebView(this);
                    // The WebView is never attached to a window, so it is laid out by hand to the
                    // page size; draw can then paint it onto the PDF canvas.
                    attendanceWebView.layout(0, 0, width, height);
                    attendanceWebView.getSettings().setLoadWithOverviewMode(true);
                    attendanceWebView.getSettings().setUseWideViewPort(true);
                    final WebView finalAttendanceWebView = attendanceWebView;
                    // Loading is asynchronous: the page is drawn later in the picture listener,
                    // and this method returns before that happens.
                    finalAttendanceWebView.loadDataWithBaseURL("http://www.classroom-app.example", attendanceHtml, "text/html", "utf-8", null);
                    attendanceWebView.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
                    final int finalHeight1 = height;
                    final int finalWidth1 = width;
                    // Each page gets its own listener with its own scaled flag, so the shrink runs
                    // at most once per page.
                    attendanceWebView.setPictureListener(new WebView.PictureListener() {
                        boolean scaled = false;

                        @Override
                        public void onNewPicture(WebView view, Picture picture) {
                            // Pictures that arrive before the page is fully loaded, or while its
                            // content height is still 0, are ignored.
                            if ((view.getProgress() == 100) && view.getContentHeight() > 0) {
                                // Content taller than 1400 is shrunk once. The initial scale
                                // becomes 100 * page height / content height, minus 1; for
                                // example, 100 * 2800 / 3500 = 80, giving 79 percent. The division
                                // is integer division. Turning off overview
                                // mode and wide viewport lets that scale take effect. invalidate
                                // brings a new picture, which then takes the else branch because
                                // scaled is now true.
                                if (view.getContentHeight() > 1400 && !scaled) {
                                    //scale the content to fit the page
                                    view.setInitialScale(100 * (finalHeight1) / view.getContentHeight() - 1);
                                    view.getSettings().setLoadWithOverviewMode(false);
                                    view.getSettings().setUseWideViewPort(false);
                                    view.invalidate();
                                    scaled = true;
                                } else {
                                    // Detaching the listener first stops later redraws of the view
                                    // from adding the same page again.
                                    view.setPictureListener(null);
                                    try {
                                        PdfDocument.PageInfo pageInfo1 = new PdfDocument.PageInfo.Builder(finalWidth1, finalHeight1, 1).create();
                                        // Every page is created with page number 1. startPage and
                                        // finishPage must pair up before the next page is started.
                                        PdfDocument.Page myPage1 = pdfDocument.startPage(pageInfo1);
                                        finalAttendanceWebView.draw(myPage1.getCanvas());
                                        pdfDocument.finishPage(myPage1);
                                        //now see if any other pages will be rendered then call the next render method

                                        if (seatingChart1Switch.isChecked()){
                                            renderSeatingChart(1, period);
                                        } else if (seatingChart2Switch.isChecked()){

                                            renderSeatingChart(2, period);
                                        } else if (studentPhotosSwitch.isChecked()){

                                            renderStudentPhotos(period);
                                        } else {
                                            renderPeriod(period + 1);
                                        }

                                    } catch (ActivityNotFoundException activityNotFoundException){

                                        showNoPdfReaderDialog();
                                    }

                                }

                            }
                        }
                    });

                } else {
                    // Attendance is off, so control jumps straight to the first enabled later
                    // report in the same order.
                    if (seatingChart1Switch.isChecked()){
                        renderSeatingChart(1, period);
                    } else if (seatingChart2Switch.isChecked()){

                        renderSeatingChart(2, period);
                    } else if (studentPhotosSwitch.isChecked()){

                        renderStudentPhotos(period);
                    } else {
                        renderPeriod(period + 1);
                    }
                }
            } else {

                renderPeriod(period + 1);
            }
        } else {
            // End of the chain: all pages are in, so the document is written and closed before the
            // viewer is asked to read it.
            try {
                pdfDocument.writeTo(new FileOutputStream(pdfFile));
                pdfDocument.close();
            } catch (IOException e) {

                // A write failure is only shown as a toast, and the viewer is still started
                // afterwards.
                showToast(e.toString());
            }

            // The file is shared as a content URI through the app's FileProvider authority rather
            // than as a file path.
            Uri path = FileProvider.getUriForFile(this, "com.apps.ips.teacheraidepro3.provider", pdfFile);
            checkPdfReaders();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            // Pins the intent to one of two known reader packages when one is installed. With
            // neither, any app that handles application/pdf can answer.
            if (hasAdobeReader) {
                intent.setPackage("com.adobe.reader");
            } else if (hasGooglePdfReader) {
                intent.setPackage("com.google.android.apps.pdfviewer");
            }

            // Grants the receiving app read access to the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        }
    }

    /**
     * Appends seating chart sc (1 or 2) for one class when that chart's switch is on, then passes
     * control on. After chart 1 comes chart 2 if its switch is on; otherwise control goes to
     * renderStudentPhotos, which decides what comes next.
     */
    public void renderSeatingChart(int sc, int period){

        int seatingChartWidth;
        //create the seating chart bitmap to insert into the pdf page
        if ((sc == 1 && seatingChart1Switch.isChecked()) || (sc == 2 && seatingChart2Switch.isChecked())) {
            CalendarSeatingHelper helper = new CalendarSeatingHelper();

            // The helper returns the chart as a bitmap for this class, year and term; the class
            // name is passed with commas restored.
            Bitmap seatingChartBitmap = helper.createSeatingChart(this, periodNames[period].replace("*!", ","), sc, currentYear, currentTerm, period);

            int seatingChartHeight;
            // Fits a portrait bitmap into a 900 × 1300 box while keeping its shape. For example,
            // 600 × 1200 gives height 900 × 1200 / 600 = 1800, which exceeds 1300, so height
            // becomes 1300 and width 1300 × 600 / 1200 = 650.
            if (seatingChartBitmap.getWidth() < seatingChartBitmap.getHeight()){     //do scaling to fit
                seatingChartHeight = 900 * seatingChartBitmap.getHeight() / seatingChartBitmap.getWidth();
                if (seatingChartHeight > 1300){

                    seatingChartHeight = 1300;
                    seatingChartWidth = 1300 * seatingChartBitmap.getWidth() / seatingChartBitmap.getHeight();
                } else {

                    seatingChartWidth = 900;
                }

            } else {
                // Landscape and square bitmaps fit into 1300 × 900. For example, 1200 × 600 gives
                // height 1300 × 600 / 1200 = 650, which is under 900, so width stays 1300.
                seatingChartHeight = 1300 * seatingChartBitmap.getHeight() / seatingChartBitmap.getWidth();

                if (seatingChartHeight > 900){

                    seatingChartHeight = 900;
                    seatingChartWidth = 900 * seatingChartBitmap.getWidth() / seatingChartBitmap.getHeight();
                } else {
                    seatingChartWidth = 1300;
                }
            }

            // Filtered scaling gives a smoother chart on the page.
            Bitmap scaledBitmap= Bitmap.createScaledBitmap(seatingChartBitmap, seatingChartWidth, seatingChartHeight, true);


            // The page matches the chart orientation: 1000 × 1400 for portrait, 1400 × 1000
            // otherwise. Drawing at (50, 100) keeps the scaled chart within the page; in portrait,
            // 50 + 900 = 950 and 100 + 1300 = 1400.
            PdfDocument.PageInfo pageInfo22;
            //check height and width
            if (seatingChartBitmap.getWidth() < seatingChartBitmap.getHeight()){     //draw portrait
                pageInfo22 = new PdfDocument.PageInfo.Builder(1000, 1400, 1).create();
            } else {

                pageInfo22 = new PdfDocument.PageInfo.Builder(1400, 1000, 1).create();
            }
            PdfDocument.Page myPage22 = pdfDocument.startPage(pageInfo22);
            myPage22.getCanvas().drawBitmap(scaledBitmap, 50, 100, null);
            pdfDocument.finishPage(myPage22);

            // Chart 2 follows chart 1 only from here. When chart 1 is off, renderPeriod calls this
            // method with 2 directly.
            if (sc == 1 && seatingChart2Switch.isChecked()){
                renderSeatingChart(2, period);
            } else {

                //next method will determine if there is another render needed
                renderStudentPhotos(period);
            }

        } else {

            //next method will determine if there is another render needed
            renderStudentPhotos(period);
        }
    }

    /**
     * Last step for a class. It appends the photo page when its switch is on, then either starts
     * the next class or, for the last visible class, writes the document and opens it.
     */
    public void renderStudentPhotos(final int period){

        if (studentPhotosSwitch.isChecked()){
            String data = buildPhotosHtml(period);
            final WebView webView = new WebView(this);
            //layout it so it's not wrapped for drawing to canvas
            webView.layout(0,0,1000,1400);
            // Overview mode and wide viewport let the page fit the 1000-wide layout first; the
            // listener below may then shrink it.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

            webView.setPictureListener(new WebView.PictureListener() {
                boolean scaled = false;
                @Override
                public void onNewPicture(WebView view, Picture picture) {


                    // Uses the same two-pass fit as the attendance page, with a fixed height of
                    // 1400. For example, content 2000 high gives an initial scale of 100 × 1400 /
                    // 2000 − 1 = 69 percent.
                    if((view.getProgress() == 100) && view.getContentHeight()>0){
                        if(view.getContentHeight()>1400 && !scaled) {
                            //scale the content to fit the page
                            view.setInitialScale(100 * 1400 / view.getContentHeight() - 1);
                            view.getSettings().setLoadWithOverviewMode(false);
                            view.getSettings().setUseWideViewPort(false);
                            view.invalidate();
                            scaled = true;

                        } else {
                            // Detached first so this photo page is added only once.
                            view.setPictureListener(null);

                            try{

                                //pdf settings -------------------------
                                PdfDocument.PageInfo pageInfo1 = new PdfDocument.PageInfo.Builder(1000, 1400, 1).create();
                                PdfDocument.Page myPage1 = pdfDocument.startPage(pageInfo1);
                                webView.draw(myPage1.getCanvas());
                                pdfDocument.finishPage(myPage1);

                                //write pdf to external dir
                                if (period < visibleClassCount -1){

                                    renderPeriod(period + 1);
                                } else {
                                    try{
                                        pdfDocument.writeTo(new FileOutputStream(pdfFile));
                                        pdfDocument.close();
                                    } catch (IOException e){
                                        showToast(e.toString());
                                    }
                                    //start intent to show pdf file
                                    Uri path = FileProvider.getUriForFile(PDFSubstituteReports.this,"com.apps.ips.teacheraidepro3.provider",pdfFile);
                                    checkPdfReaders();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(path, "application/pdf");
                                    if (hasAdobeReader){
                                        intent.setPackage("com.adobe.reader");
                                    } else if (hasGooglePdfReader){
                                        intent.setPackage("com.google.android.apps.pdfviewer");
                                    }


                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    startActivity(intent);
                                }
                            } catch(ActivityNotFoundException activityNotFoundException){
                                showNoPdfReaderDialog();
                            }
                        }
                    }
                }
            });

        } else {
            // Photos are off, so this uses the same branching as above without adding a page.
            if (period < visibleClassCount -1){

                renderPeriod(period + 1);
            } else {
                try{
                    pdfDocument.writeTo(new FileOutputStream(pdfFile));
                    pdfDocument.close();
                } catch (IOException e){
                    showToast(e.toString());
                }
                //start intent to show pdf file
                Uri path = FileProvider.getUriForFile(this,"com.apps.ips.teacheraidepro3.provider",pdfFile);
                checkPdfReaders();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                if (hasAdobeReader){
                    intent.setPackage("com.adobe.reader");
                } else if (hasGooglePdfReader){
                    intent.setPackage("com.google.android.apps.pdfviewer");
                }



                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // When no app handles the intent, the user is offered a reader instead.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException activityNotFoundException) {
                    showNoPdfReaderDialog();
                }
            }
        }
    }

    /**
     * Builds the attendance sheet as HTML in attendanceHtml. It starts with a title holding the
     * class name and the date in "EEE, MMM d yyyy" form, then a key line, then a bordered table
     * with one row per student. Runs of &nbsp widen the header cells, so the attendance and
     * comment columns are wider than their labels.
     */
    public void buildAttendanceHtml(int period) {

        SimpleDateFormat df = new SimpleDateFormat("EEE, MMM d yyyy", Locale.getDefault());
        Date date = new Date(selectedDateMillis);

        attendanceHtml = "<body style='margin:30;'>" + periodNames[period] + " " + getString(R.string.Attendance) + " - " + df.format(date) + "<BR><BR>";
        attendanceHtml += "<FONT SIZE=4>" + getString(R.string.SubstitutePresent) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + getString(R.string.SubstituteAbsent) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" + getString(R.string.SubstituteTardy) + "<BR><BR>";

        attendanceHtml += "<TABLE BORDER=\"1\" style=\"border-collapse:collapse;\">";

        attendanceHtml += "<TR>"
                + "<TD BGCOLOR=\"#E6E6E6\"><FONT SIZE=4><B>&nbspFirst&nbsp<B></TD>"
                + "<TD BGCOLOR=\"#E6E6E6\"><FONT SIZE=4><B>&nbspLast&nbsp</B></TD>"
                + "<TD BGCOLOR=\"#E6E6E6\"><FONT SIZE=4><B>&nbsp" + getString(R.string.Attendance) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</B></TD>"
                + "<TD BGCOLOR=\"#E6E6E6\" BGCOLOR=\"#E6E6E6\"><FONT SIZE=4><B>&nbsp" + getString(R.string.Comments) + "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</B>"
                + "</TD><TR>";

        // Covers only the loaded roster, indices 0 to studentCount − 1. Each row shows the names,
        // the letters P, A and T, and an empty comment cell.
        for (int i = 0; i < studentCount; i++) {
            attendanceHtml += "<TR>";

            attendanceHtml += "<TD><FONT SIZE=4>&nbsp";
            attendanceHtml += firstNames[i] + "&nbsp</TD>";           //first name

            attendanceHtml += "<TD><FONT SIZE=4>&nbsp" + lastNames[i] + "&nbsp</TD>";         //last name

            attendanceHtml += "<TD align=\"center\"><FONT SIZE=4>&nbspP&nbsp&nbsp&nbsp&nbsp&nbspA&nbsp&nbsp&nbsp&nbsp&nbspT&nbsp"    //attendance options
                    + "</TD>";

            attendanceHtml += "<TD><FONT SIZE=4>&nbsp</TD>";           //comments
            attendanceHtml += "</TR>";
        }
        attendanceHtml += "</TABLE>";
    }

    /**
     * Returns the photo sheet as HTML. A CSS class crops each photo to a 100 px circle, and
     * students are laid out eight per table row, with a shorter last row for any remainder.
     */
    public String buildPhotosHtml(int period){

        String responseString = "<body style='margin:30;'>" + periodNames[period] + " " + getString(R.string.StudentPhotos) + " <BR><BR>";
        responseString += "<style>";
        responseString += ".imageContainer {\n" +
                "height: 100px;\n" +
                "width: 100px;\n" +
                "background-position: center center;\n" +
                "background-repeat: no-repeat;\n" +
                "overflow: hidden;background-size: cover;\n" +
                "border-radius: 50px;\n" +
                "}\n" +
                "</style>";
        responseString += "<TABLE BORDER=\"1\" cellpadding=\"3\" style=\"border-collapse:collapse;\">";

        //full rows of 8 students
        for (int i = 0; i < studentCount/8; i++){
            responseString += "<TR>";
            for (int j = 0; j < 8; j++){

                // Characters such as / ? : * < > | and double quotes become '-' so the name and ID
                // can form a file name. The photo is expected at TAPro3/Photos/first_last_id.jpg.
                String localFirstName = firstNames[8*i + j].replaceAll("[\\/?:\"*><|]", "-");
                String localLastName = lastNames[8*i + j].replaceAll("[\\/?:\"*><|]", "-");
                String localStudentId = studentIds[8*i + j].replaceAll("[\\/?:\"*><|]", "-");
                String imagePath = "file://" + Environment.getExternalStorageDirectory().toString() + "/TAPro3/Photos/" + localFirstName + "_" + localLastName + "_" + localStudentId + ".jpg";

                responseString += "<TD align=\"center\"><FONT SIZE=3>";

                // The image div is added only when that file exists; the student's name is printed
                // either way.
                if (new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/Photos/" + localFirstName + "_" + localLastName + "_" + localStudentId + ".jpg").exists()){
                    responseString += "<div class=\"imageContainer\"\n";
                    responseString += "style=\"background-image: url('" + imagePath + "');\">";    //image

                    responseString += "</div>";
                }
                // The printed names are the stored names, not the file-name forms.
                responseString += firstNames[8 * i + j] + "<BR>" + lastNames[8 * i + j];
                responseString += "</TD>";

            }
            responseString += "</TR>";
        }

        //do remaining students in last row
        if (studentCount % 8 > 0){
            responseString += "<TR>";
            for (int j = (studentCount / 8) * 8; j < (studentCount % 8) + ((studentCount / 8) * 8); j++){


                String localFirstName = firstNames[j].replaceAll("[\\/?:\"*><|]", "-");
                String localLastName = lastNames[j].replaceAll("[\\/?:\"*><|]", "-");
                String localStudentId = studentIds[j].replaceAll("[\\/?:\"*><|]", "-");
                String imagePath = "file://" + Environment.getExternalStorageDirectory().toString() + "/TAPro3/Photos/" + localFirstName + "_" + localLastName + "_" + localStudentId + ".jpg";

                responseString += "<TD align=\"center\"><FONT SIZE=3>";

                if (new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/Photos/" + localFirstName + "_" + localLastName + "_" + localStudentId + ".jpg").exists()){
                    responseString += "<div class=\"imageContainer\"\n";
                    responseString += "style=\"background-image: url('" + imagePath + "');\">";    //image

                    responseString += "</div>";
                }

                responseString += firstNames[j] + "<BR>" + lastNames[j];

                responseString += "</TD>";
            }
            responseString += "</TR>";
        }
        responseString += "</TABLE>";
        return responseString;
    }

    /**
     * Resets both flags, then sets each one only if the package manager finds that package.
     * getApplicationInfo throws NameNotFoundException when the package is absent, which leaves the
     * flag false.
     */
    public void checkPdfReaders(){
        hasAdobeReader = false;
        hasGooglePdfReader = false;
        //check for adobe
        try {
            this.getPackageManager().getApplicationInfo("com.adobe.reader", 0);
            hasAdobeReader = true;
        } catch (PackageManager.NameNotFoundException e) {
            //not installed
        }

        //check for google
        try {
            this.getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
            hasGooglePdfReader = true;
        } catch (PackageManager.NameNotFoundException e) {
            //not installed
        }
    }

    public void showNoPdfReaderDialog(){
        //offer to open the store page of a pdf reader
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.Alert))
                .setMessage("Your device does not have a PDF Reader app.  Download the Google PDF Reader below to view PDF files.")
                .setCancelable(true).setPositiveButton("PDF Reader", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Uri uri = Uri.parse("market://details?id=" + "com.google.android.apps.pdfviewer");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException ignored) {}
            }
        }).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                //do nothing
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();

    }

    //put period names in string array
    public void loadPeriodNames() {
        // Unlike the loop in onCreate, this one runs over all maxClasses slots, so periodNames is
        // complete whatever visibleClassCount is. Entry i + 1 is class i.
        int yearTerm = currentYear * 100 + currentTerm;
        String classNamesString = preferences.getString("cn" + yearTerm, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] prefStrings = classNamesString.split(",");

        //load classNames from shared preferences into memory
        for (int i = 0; i < maxClasses; i++) {
            if (prefStrings.length > i + 1) {
                if (prefStrings[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodNames[i] = prefStrings[i + 1].replace("*!", ",");
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
    }

    /**
     * Shows the date dialog seeded with calendar, which the date text's click handler set just
     * before.
     */
    public void showDatePicker() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        datePickerFragment = PdfDateDialogFragment.newInstance(this, new PDFTextReports.DateSetListener() {
            boolean dateSet = false; //keep track if date is set so it is only applied once

            @Override
            public void onDateSet(int year, int month, int day) {


                if (!dateSet) {


                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

                    // Stores the chosen day at 00:00:01 local time. generatePdf uses this value
                    // for the file name, and buildAttendanceHtml uses it for the title.
                    c.set(year, month, day, 0, 0, 1);
                    selectedDateMillis = c.getTimeInMillis();
                    Date date = new Date(selectedDateMillis);
                    // Shows the date as "MMM d, yyyy"; the colour change marks that a date is set.
                    dateText.setText(sdf.format(date));
                    dateText.setTextColor(ContextCompat.getColor(PDFSubstituteReports.this, R.color.ToolBarColor));
                    dateSet = true;
                }
            }
        }, calendar);
        datePickerFragment.show(ft, "DateDialogForSubstitutePDF");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the switches and dateText already exist. Only visibleClassCount
        // flags are read back, matching what onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            for (int i = 0; i < visibleClassCount; i++) {

                classSelected[i] = savedInstanceState.getBoolean("classSelected" + i);
            }

            attendanceSwitch.setChecked(savedInstanceState.getBoolean("switchAttendance"));
            seatingChart1Switch.setChecked(savedInstanceState.getBoolean("switchSeatingChart1"));
            seatingChart2Switch.setChecked(savedInstanceState.getBoolean("switchSeatingChart2"));
            studentPhotosSwitch.setChecked(savedInstanceState.getBoolean("switchStudentPhotos"));

            // A saved 0 means no date was picked, so the select-date prompt stays.
            if (savedInstanceState.getLong("dateMS") != 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

                selectedDateMillis = savedInstanceState.getLong("dateMS");
                Date date = new Date(selectedDateMillis);
                dateText.setText(sdf.format(date));
                dateText.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves only the visible classes' flags, under the keys classSelected0, classSelected1 and
        // so on.
        for (int i = 0; i < visibleClassCount; i++) {

            savedInstanceState.putBoolean("classSelected" + i, classSelected[i]);
        }
        savedInstanceState.putBoolean("switchAttendance", attendanceSwitch.isChecked());
        savedInstanceState.putBoolean("switchSeatingChart1", seatingChart1Switch.isChecked());
        savedInstanceState.putBoolean("switchSeatingChart2", seatingChart2Switch.isChecked());
        savedInstanceState.putBoolean("switchStudentPhotos", studentPhotosSwitch.isChecked());

        // Saved even when it is 0, so a restore can tell that no date was chosen.
        savedInstanceState.putLong("dateMS", selectedDateMillis);
    }

    /**
     * Offers the visible class names as a multi-choice list whose ticks start from classSelected.
     */
    public void showClassSelectionDialog() {
        //populate class name string array from dialog class list

        final String[] classNames = new String[visibleClassCount];

        for (int i = 0; i < visibleClassCount; i++) {

            classNames[i] = periodNames[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectClass));
        //populate multiselect boolean array
        builder.setMultiChoiceItems(classNames, classSelected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                if (isChecked) {
                    classSelected[which] = true;
                } else {
                    classSelected[which] = false;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.Select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String selectedClasses = "";
                int numClassesSelected = 0;
                //create classes string for multiple selected classes
                for (int i = 0; i < visibleClassCount; i++) {

                    if (classSelected[i]) {

                        if (i == 0 || numClassesSelected == 0) {

                            selectedClasses += classNames[i];
                        } else {
                            selectedClasses += ", " + classNames[i];
                        }
                        numClassesSelected++;
                    }
                }
                // With nothing ticked, the label returns to the Select prompt in its unselected
                // colour.
                if (numClassesSelected > 0) {

                    classesText.setTextColor(ContextCompat.getColor(PDFSubstituteReports.this, R.color.ToolBarColor));
                    classesText.setText(selectedClasses);
                } else {

                    classesText.setTextColor(ContextCompat.getColor(PDFSubstituteReports.this, R.color.UAColor));
                    classesText.setText(getString(R.string.Select));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        builder.show();
    }

    /**
     * Single-button alert used for every validation message.
     */
    public void showMessage(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(title)
                .setMessage(message)
                .setCancelable(true).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                //do nothing
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    /**
     * Long toast, used to report file write failures.
     */
    private void showToast(String message) {

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
