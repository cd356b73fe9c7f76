/*
 * Draws bar charts of attendance, assignment averages and grade distributions for school classes,
 * reading every figure from comma-separated strings in shared preferences. onCreate reads the
 * year, term and class from the launching intent and builds a toolbar, three mode tabs and a
 * one-class/all-classes switch. Each tap sets viewMode or singleClassMode and calls refreshView,
 * which picks one build method. Each builder loads a class into shared fixed-size arrays (students
 * first, then dates or assignments, whose keys use the student fields), computes totals and
 * refills chartContainer. The PDF menu item renders that content to a bitmap, saves a one-page PDF
 * and opens it in a viewer.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;


/**
 * Single activity that holds all chart state in fields. The one-class arrays below are overwritten
 * whenever another class is loaded, so any value read from them belongs to the class most recently
 * passed to a loader, not necessarily to currentClass.
 */
public class Charts extends AppCompatActivity {

    /**
     * Opened in onCreate from the UserDB preferences file; every loader reads its comma-separated
     * records from here, so no loader or builder may run before onCreate has set it.
     */
    SharedPreferences prefs;


    // Shared variables
    String deviceType;

    /**
     * Display density passed in by the caller; it turns every dp size into pixels, e.g. scale 3
     * turns the 30 dp bar height into 90 px and the 60 dp percent label into 180 px.
     */
    float scale;
    /**
     * unitPx is 5 dp in pixels and serves as the spacing unit for padding; screenWidthDp drives
     * the width breakpoints at 450, 700 and 800 dp used by the layouts.
     */
    int unitPx, screenWidth, screenHeight, screenWidthDp;
    ScrollView chartScrollView;
    LinearLayout chartContainer;
    TextView classNameButton;

    int currentYear;
    int currentTerm;
    int currentClass;
    /**
     * Packs year, term and class as year*10000 + term*100 + class, e.g. year 3, term 2, class 4
     * gives 30204. It is the suffix of per-class preference keys and is what
     * computeAssignmentAverages uses, so it must be recomputed whenever currentClass changes, as
     * the class menu and the restore code do.
     */
    int classKey;
    /**
     * Number of classes shown in all-class charts and in the class menu; class indices 0 to
     * visibleClasses-1 are used as indexes into periodNames and classCounts, which hold maxPeriods
     * entries.
     */
    int visibleClasses;
    boolean byPassSubscription;
    boolean subscriptionActive;
    /**
     * Holds one of the strings Attendance, Assignments or Grades; refreshView, the tab listeners
     * and exportChartToPdf all compare it by string value.
     */
    String viewMode;
    LinearLayout classSelectorLayout;
    /**
     * True when the chart covers only currentClass; Assignments mode charts one class either way,
     * so the flag only changes the attendance and grade charts.
     */
    boolean singleClassMode;
    TextView subscriptionMessage;
    LinearLayout subscriptionLayout;
    TextView gradesText, attendanceUnderline, assignmentUnderline, gradesUnderline;
    TextView oneClassText, oneClassUnderline, allClassesText, allClassesUnderline;
    ImageView attendanceIcon, assignmentIcon;


    /**
     * Fixed capacities for the per-class arrays below. Loaders write by index without checking
     * these limits, so a class with more students, dates or assignments than they allow ends in an
     * ArrayIndexOutOfBoundsException.
     */
    int maxStudents = 200;
    int maxDates = 200;
    int maxAssignments = 200;
    int maxPeriods = 20;
    /**
     * Ten grade bands of ten percentage points each for the distribution chart; the array
     * gradeCounts and the column loops depend on this value.
     */
    final int maxGrades = 10;

    boolean standardEnabled;
    boolean categoryEnabled;
    boolean weightingEnabled;

    String decimalSeparator;
    /**
     * 0 is the value of Context.MODE_PRIVATE for getSharedPreferences.
     */
    int prefsMode = 0;

    String[] periodNames = new String [maxPeriods];
    String[] studentNames = new String [maxStudents];
    String[] studentIds = new String [maxStudents];
    String[] studentGroups = new String [maxStudents];
    String[] studentExtras = new String [maxStudents];
    long[] dateValues = new long [maxDates];
    String[][] attendanceCodes = new String [maxStudents][maxDates];
    String[][] attendanceLabels = new String [maxStudents][maxDates];
    /**
     * Column k of both count tables follows the order of symbolCodes, so column k is drawn in
     * symbolColors[k]; 12 is the fixed symbol count.
     */
    int[][] dailyCounts = new int [maxDates][12];
    int[][] classCounts = new int [maxPeriods][12];
    String[] symbolLabels = new String[12];
    /**
     * Internal codes as stored in attendance records; their positions 0 to 11 line up with
     * symbolLabels, symbolColors and the columns of dailyCounts and classCounts.
     */
    String[] symbolCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    int[] symbolColors = new int[12];
    /**
     * Filled in onCreate from the standardValues preference as label and value pairs, five of
     * each.
     */
    String[] standardLabels = new String [5];
    int[] standardValues = new int [5];
    String[] assignmentNames = new String [maxAssignments];
    long[] assignmentDates = new long[maxAssignments];
    String[] assignmentCategories = new String[maxAssignments];
    String[][] assignmentScores = new String[maxStudents][maxAssignments];
    /**
     * First element of GradeCalculator's result for each assignment; a value of -1 is treated by
     * the chart as no average and leaves the percent label blank.
     */
    float[] assignmentAverages = new float[maxAssignments];
    /**
     * Index 0 counts grades from 0 to under 10 and index 9 counts 90 and above, matching the
     * column labels 0% to 90% in the distribution chart.
     */
    int[] gradeCounts = new int[maxGrades];
    /**
     * gradeColors and gradeBounds color the horizontal average bars with strict greater-than
     * tests; the Alt copies, filled by loadGradeRangeSettings, color the distribution columns with
     * greater-or-equal tests. Both pairs come from the same preference keys.
     */
    int[] gradeColors = new int [5];
    int[] gradeBounds = new int [5];
    int[] gradeColorsAlt = new int [5];
    int[] gradeBoundsAlt = new int [4];

    /**
     * Number of valid leading entries in the shared arrays for the class last loaded; entries
     * beyond these counts keep values from earlier, larger classes and must not be read.
     */
    int studentCount;
    int dateCount;
    int assignmentCount;


    /*
    ******************************************************************************************
    ***********                         CHARTS        `                           **************
    ******************************************************************************************

        The student names, dates, etc. of one class are loaded into a shared set of arrays,
        which is reloaded for each class when a chart contains multiple classes.  Class totals
        are kept in a separate array.

        Data used to calculate daily totals are in student/date arrays.

            studentNames[student index]
            studentIds[student index]
            studentGroups[student index]
            studentExtras[student index]   < not used for charts
            dateValues[date index]

            attendanceCodes[student index][date index]
            attendanceLabels[student index][date index]

         Daily totals are saved to a date/attendance symbol array (up to 12 symbols).

            dailyCounts[date index][symbol index]

         Class totals are saved to a class array

            classCounts[class#][attendance symbol]



     */



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TypedValue value = new TypedValue();
        // Resolves the theme's borderless selectable background; value.resourceId gives every
        // clickable tab, the one/all switches and the class button their touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, true);


        // Load data from preferences
        prefs = getSharedPreferences("UserDB", prefsMode);
        Bundle extras1 = getIntent().getExtras();
        // These extras are read without defaults beyond the Bundle's own; deviceType is
        // dereferenced further down, so the launching intent must supply it.
        currentYear = extras1.getInt("currentYear");
        currentTerm = extras1.getInt("currentTerm");
        currentClass = extras1.getInt("currentClass");
        deviceType = extras1.getString("deviceType");
        scale = extras1.getFloat("scale");
        byPassSubscription = extras1.getBoolean("byPassSubscription");
        subscriptionActive = extras1.getBoolean("isSubscriptionActive");

        // Built from the intent values here, then rebuilt below if the user is limited to the
        // first class.
        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        // Defaults to 10 classes when the setting has never been saved.
        visibleClasses = prefs.getInt("visibleClasses", 10);

        // Non-subscribers only see the first class
        if (!byPassSubscription && !subscriptionActive) {
            // Forcing class 0 makes every single-class chart and the class name button show the
            // first class; the button is also disabled further down, so the choice cannot be
            // changed.
            currentClass = 0;
            classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        }

        viewMode = "Attendance";
        singleClassMode = true;

        // The base spacing unit, e.g. scale 3 gives 15 px; paddings below are multiples of it.
        unitPx = (int)(5 * scale);

        // Lock orientation for phones
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            // Only the ltablet and mtablet device types may rotate; any other value is held in
            // portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Map grade range values (score bounds, colors)
        loadGradeRangeSettings();


        // Retrieve the default decimal separator, or use what the user selected earlier
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        char defaultDecimalSeparator = symbols.getDecimalSeparator();
        // A separator saved earlier wins over the locale's. formatPercent only asks whether the
        // value equals a dot, using a comma for anything else.
        decimalSeparator = prefs.getString("dseparator", "" + defaultDecimalSeparator);


        // Get screen dimensions
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        screenHeight = point.y;
        screenWidth = point.x;
        // Example: 1080 px at scale 3 is 360 dp, which falls in the phone breakpoint below 450 in
        // every layout.
        screenWidthDp = (int)(screenWidth / scale);


        // Set main layout
        LinearLayout chartLayout = new LinearLayout(this);
        chartLayout.setOrientation(LinearLayout.VERTICAL);
        chartLayout.setBackgroundColor(Color.WHITE);

        chartScrollView = new ScrollView(this);
        chartScrollView.setBackgroundColor(Color.WHITE);


        // Action bar
        Toolbar toolBar = new Toolbar(this);
        setSupportActionBar(toolBar);
        toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable backIcon = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolBar.setTitleTextColor(Color.WHITE);
        toolBar.setElevation(10);


        // Set symbol names and colors
        String[] code = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");

        // Palette of 18 colors; stored attendance color settings are indices into this array, not
        // color values.
        int[] colorArray = {Color.rgb(177, 65, 67), Color.rgb(255, 122, 122), Color.rgb(233, 30, 99), Color.rgb(255, 87, 34),
                Color.rgb(255, 152, 0), Color.rgb(255, 193, 7), Color.rgb(205, 220, 57), Color.rgb(139, 195, 74),
                Color.rgb(61, 142, 37), Color.rgb(0, 150, 136), Color.rgb(0, 188, 212), Color.rgb(0, 169, 244),
                Color.rgb(33, 150, 243), Color.rgb(58, 79, 146), Color.rgb(156, 39, 176), Color.rgb(103, 58, 183),
                Color.rgb(140, 140, 140), Color.rgb(80, 80, 80)};

        // Default palette index for each of the 12 symbols; String.split drops the empty string
        // after the trailing comma, leaving exactly 12 entries.
        String[] colorNumbers = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");

        for (int i = 0; i < 12; i++) {
            // Index i + 1 skips the leading placeholder of the symbol list, so that list needs at
            // least 13 entries or this loop fails.
            symbolLabels[i] = code[i + 1];
            symbolColors[i] = colorArray[Integer.parseInt(colorNumbers[i])];
        }

        // Translate standard values and grade bounds to integer arrays
        String standardsString = prefs.getString("standardValues", " ,Exceeding,E,100,Meeting,M,85,Approaching,A,70,Beginning,B,50,,,0, ");
        // After a leading placeholder, entries come in groups of three: label, letter, value. For
        // i = 1 the label is index 4 (Meeting) and the value index 6 (85); the letter is not read.
        String[] standardsArray = standardsString.split(",");


        for (int i = 0; i < 5; i++) {
            standardLabels[i] = standardsArray[i * 3 + 1];
            try {
                standardValues[i] = Integer.parseInt(standardsArray[i * 3 + 3]);
            } catch (NumberFormatException ignored) {
                // An empty value, as in the fifth default group, lands here and becomes 0 instead
                // of stopping onCreate.
                standardValues[i] = 0;
            }
        }


        // Grade range bounds
        String bounds = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
        String[] boundsArray = bounds.split(",");
        // Four bounds, highest first, 85, 75, 60 and 50 by default. There is no fallback in this
        // loop, so a non-numeric entry throws NumberFormatException.
        for (int i = 0; i < 4; i++) gradeBounds[i] = Integer.parseInt(boundsArray[i + 1]);


        // Grade range colors
        String gradeScaleString = prefs.getString("gradeRangeColors", " ," + ContextCompat.getColor(this, R.color.GradeScaleColor1) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor2) + "," +
                ContextCompat.getColor(this, R.color.GradeScaleColor3) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor4) + "," +
                ContextCompat.getColor(this, R.color.GradeScaleColor5) + ", ");


        String[] gradeScaleArray = gradeScaleString.split(",");
        // Colors are kept as signed ARGB integers in decimal text, so Integer.parseInt yields the
        // color value directly.
        for (int i = 0; i < 5; i++) gradeColors[i] = Integer.parseInt(gradeScaleArray[i + 1]);


        // Read period names from preferences
        loadPeriodNames();


        // Subtitle row with background to separate it from charts
        LinearLayout subTitleLayout = new LinearLayout(this);
        subTitleLayout.setOrientation(LinearLayout.VERTICAL);
        subTitleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subTitleLayout.setBackgroundColor(Color.WHITE);
        subTitleLayout.setElevation(10);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.weight = 1;
        // Underlines are 4 dp strips below each tab; coloring one marks that tab as selected.
        int underlineHeight = (int)(4 * scale);


        // Attendance/assignment/grades toggle row
        LinearLayout switchLayout = new LinearLayout(this);
        switchLayout.setOrientation(LinearLayout.HORIZONTAL);
        switchLayout.setGravity(Gravity.CENTER);
        switchLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));


        //  Attendance/assignment switcher
        LinearLayout attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.VERTICAL);
        attendanceLayout.setClickable(true);
        attendanceLayout.setBackgroundResource(value.resourceId);
        // Each tab listener recolors all three tabs, so exactly one appears selected, then updates
        // viewMode and the visibility of the class controls before redrawing.
        attendanceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                attendanceUnderline.setBackgroundColor(Color.WHITE);
                assignmentIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                assignmentUnderline.setBackgroundColor(0);
                gradesText.setTextColor(Color.rgb(50, 50, 50));
                gradesUnderline.setBackgroundColor(0);

                viewMode = "Attendance";
                // The one/all switch stays hidden for non-subscribers, who are limited to the
                // first class.
                if (byPassSubscription || subscriptionActive) classSelectorLayout.setVisibility(LinearLayout.VISIBLE);
                if (singleClassMode) classNameButton.setVisibility(LinearLayout.VISIBLE);
                else classNameButton.setVisibility(LinearLayout.GONE);
                refreshView();
            }
        });

        attendanceIcon = new ImageView(this);
        attendanceIcon.setPadding(6 * unitPx, 0, 6 * unitPx, 0);
        attendanceIcon.setImageDrawable(getDrawable(R.drawable.vector_check));

        attendanceUnderline = new TextView(this);
        attendanceUnderline.setHeight(underlineHeight);

        attendanceLayout.addView(attendanceIcon);
        attendanceLayout.addView(attendanceUnderline);


        //  Assignment averages
        LinearLayout assignmentLayout = new LinearLayout(this);
        assignmentLayout.setOrientation(LinearLayout.VERTICAL);
        assignmentLayout.setGravity(Gravity.CENTER);
        assignmentLayout.setClickable(true);
        assignmentLayout.setBackgroundResource(value.resourceId);
        assignmentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                attendanceIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                attendanceUnderline.setBackgroundColor(0);
                assignmentIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                assignmentUnderline.setBackgroundColor(Color.WHITE);
                gradesText.setTextColor(Color.rgb(50, 50, 50));
                gradesUnderline.setBackgroundColor(0);

                viewMode = "Assignments";
                // Assignment charts exist for one class only, so the one/all switch is hidden and
                // the class button is always shown.
                classSelectorLayout.setVisibility(LinearLayout.GONE);
                classNameButton.setVisibility(LinearLayout.VISIBLE);
                refreshView();
            }
        });

        assignmentIcon = new ImageView(this);
        assignmentIcon.setPadding(6 * unitPx, 0, 6 * unitPx, 0);
        assignmentIcon.setImageDrawable(getDrawable(R.drawable.vector_assignment));

        assignmentUnderline = new TextView(this);
        assignmentUnderline.setHeight(underlineHeight);

        assignmentLayout.addView(assignmentIcon);
        assignmentLayout.addView(assignmentUnderline);


        // Class average grades
        LinearLayout gradesLayout = new LinearLayout(this);
        gradesLayout.setOrientation(LinearLayout.VERTICAL);
        gradesLayout.setClickable(true);
        gradesLayout.setBackgroundResource(value.resourceId);
        gradesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                attendanceIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                attendanceUnderline.setBackgroundColor(0);
                assignmentIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                assignmentUnderline.setBackgroundColor(0);
                gradesText.setTextColor(Color.WHITE);
                gradesUnderline.setBackgroundColor(Color.WHITE);

                viewMode = "Grades";
                if (byPassSubscription || subscriptionActive) classSelectorLayout.setVisibility(LinearLayout.VISIBLE);
                if (singleClassMode) classNameButton.setVisibility(LinearLayout.VISIBLE);
                else classNameButton.setVisibility(LinearLayout.GONE);
                refreshView();
            }
        });

        gradesText = new TextView(this);
        gradesText.setText("%");
        gradesText.setTextSize(18);
        gradesText.setPadding(7 * unitPx, unitPx, 7 * unitPx, 0);

        gradesUnderline = new TextView(this);
        gradesUnderline.setHeight(underlineHeight);

        gradesLayout.addView(gradesText);
        gradesLayout.addView(gradesUnderline);


        switchLayout.addView(attendanceLayout);
        switchLayout.addView(assignmentLayout);
        switchLayout.addView(gradesLayout);


        // Set default highlighting
        attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        attendanceUnderline.setBackgroundColor(Color.WHITE);
        assignmentIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
        assignmentUnderline.setBackgroundColor(0);
        gradesText.setTextColor(Color.rgb(50, 50, 50));
        gradesUnderline.setBackgroundColor(0);


        // ==========================================================================================
        //  Single/all classes switcher
        // ==========================================================================================

        classSelectorLayout = new LinearLayout(this);
        classSelectorLayout.setOrientation(LinearLayout.HORIZONTAL);
        classSelectorLayout.setGravity(Gravity.CENTER);
        classSelectorLayout.setPadding(unitPx , unitPx, unitPx, unitPx);
        classSelectorLayout.setBackgroundColor(Color.WHITE);

        // Individual class
        LinearLayout oneLayout = new LinearLayout(this);
        oneLayout.setClickable(true);
        oneLayout.setBackgroundResource(value.resourceId);
        oneLayout.setOrientation(LinearLayout.VERTICAL);
        oneLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                oneClassText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                oneClassUnderline.setBackgroundColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                allClassesText.setTextColor(Color.rgb(120, 120, 120));
                allClassesUnderline.setBackgroundColor(0);

                // Choosing one class brings back the class button that the all-classes option
                // hides.
                singleClassMode = true;
                classNameButton.setVisibility(LinearLayout.VISIBLE);
                refreshView();
            }
        });

        oneClassText = new TextView(this);
        oneClassText.setText(getString(R.string.OneClass));
        oneClassText.setTextSize(18);
        oneClassText.setPadding(2 * unitPx, unitPx, 2 * unitPx, 0);

        oneClassUnderline = new TextView(this);
        oneClassUnderline.setHeight(underlineHeight);

        oneLayout.addView(oneClassText);
        oneLayout.addView(oneClassUnderline);


        // All classes
        LinearLayout allLayout = new LinearLayout(this);
        allLayout.setClickable(true);
        allLayout.setBackgroundResource(value.resourceId);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        allLayout.setGravity(Gravity.CENTER);
        allLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                oneClassText.setTextColor(Color.rgb(120, 120, 120));
                oneClassUnderline.setBackgroundColor(0);
                allClassesText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                allClassesUnderline.setBackgroundColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));

                singleClassMode = false;
                // The switch stays hidden in Assignments mode, where singleClassMode has no effect
                // on the chart.
                if (viewMode.equals("Assignments"))  classSelectorLayout.setVisibility(LinearLayout.GONE);
                else  classSelectorLayout.setVisibility(LinearLayout.VISIBLE);
                classNameButton.setVisibility(LinearLayout.GONE);
                refreshView();
            }
        });

        allClassesText = new TextView(this);
        allClassesText.setText(getString(R.string.AllClasses));
        allClassesText.setTextSize(18);
        allClassesText.setPadding(2 * unitPx, unitPx, 2 * unitPx, 0);

        allClassesUnderline = new TextView(this);
        allClassesUnderline.setHeight(underlineHeight);

        allLayout.addView(allClassesText);
        allLayout.addView(allClassesUnderline);

        classSelectorLayout.addView(oneLayout);
        classSelectorLayout.addView(allLayout);

        // ----------------------------- Class Selector --------------------------------------------

        LinearLayout classNameLayout = new LinearLayout(this);
        classNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        classNameLayout.setBackgroundColor(Color.WHITE);
        classNameLayout.setClipToPadding(false);
        // Side padding narrows with screen class: a tenth of the width on each side below 450 dp,
        // a fifth below 700 dp and a quarter beyond.
        if      (screenWidthDp < 450)   classNameLayout.setPadding(screenWidth /10, 0, screenWidth /10, 10);
        else if (screenWidthDp < 700)   classNameLayout.setPadding(screenWidth /5, 0, screenWidth /5, 0);
        else                            classNameLayout.setPadding(screenWidth /4, 0, screenWidth /4, 0);

        // A 250 dp button width, converted to pixels.
        int classNameWidth = (int)(scale * 250);

        classNameButton = new TextView(this);
        classNameButton.setTextSize(18);
        classNameButton.setWidth(classNameWidth);
        // Relies on loadPeriodNames having run above; periodNames is empty before that.
        classNameButton.setText(periodNames[currentClass]);
        classNameButton.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        classNameButton.setPadding(2 * unitPx, unitPx, unitPx, unitPx);
        classNameButton.setClickable(true);
        classNameButton.setBackgroundResource(value.resourceId);
        classNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showClassList(classNameButton);
            }
        });

        classNameLayout.addView(classNameButton);

        // Initial highlight marks One class as selected, matching singleClassMode set to true
        // earlier.
        oneClassText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        oneClassUnderline.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        allClassesText.setTextColor(Color.rgb(120, 120, 120));
        allClassesUnderline.setBackgroundColor(0);




        //  --------------------------------- Subscription message ---------------------------------
        subscriptionLayout = new LinearLayout(this);
        subscriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        subscriptionLayout.setPadding(0, unitPx*2, 0, 0);
        subscriptionLayout.setGravity(Gravity.CENTER);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(20);
        gradientDrawable.setColor(ContextCompat.getColor(this, R.color.ToolBarColor));


        subscriptionMessage = new TextView(this);
        subscriptionMessage.setTextSize(16);
        subscriptionMessage.setTextColor(Color.WHITE);
        subscriptionMessage.setBackground(gradientDrawable);

        // Non-subscribers only see class 0, so the message names periodNames[0];
        // buildDailyAttendanceView appends this layout under the chart for them.
        subscriptionMessage.setText(getString(R.string.DataChartsAvailableFor) + " " + periodNames[0] +
                ".  " + getString(R.string.ActivateSubscriptionForCharts));
        subscriptionMessage.setPadding(2*unitPx, 2*unitPx, 2*unitPx, 2*unitPx);
        if      (screenWidthDp < 450)   subscriptionMessage.setWidth(3*screenWidth/4);
        else                            subscriptionMessage.setWidth(screenWidth/2);

        subscriptionLayout.addView(subscriptionMessage);

        // ==========================================================================================




        // Build view layout
        subTitleLayout.addView(switchLayout);
        subTitleLayout.addView(classSelectorLayout);
        subTitleLayout.addView(classNameLayout);


        // Set up for non-subscribers
        if (!byPassSubscription && !subscriptionActive) {
            // The button stays visible but disabled and greyed, so the class cannot be changed.
            classNameButton.setEnabled(false);
            classNameButton.setTextColor(Color.rgb(180, 180, 180));
            classSelectorLayout.setVisibility(LinearLayout.GONE);
        }

        chartContainer = new LinearLayout(this);
        chartContainer.setOrientation(LinearLayout.VERTICAL);
        chartContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        // The sole child of the scroll view; every builder clears and refills it, and
        // exportChartToPdf measures it as the scroll view's first child.
        chartScrollView.addView(chartContainer);

        // Combine layouts
        chartLayout.addView(toolBar);
        chartLayout.addView(subTitleLayout);
        chartLayout.addView(chartScrollView);


        // Set layout as the content view
        setContentView(chartLayout);
        // Draws the first chart, daily attendance for one class, from the defaults set above.
        refreshView();


    }


    // ==========================================================================================
    //  Menu bar
    // ==========================================================================================


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_charts, menu);
        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow closes the activity.
        if (id == android.R.id.home) finish();

        else if (id == R.id.PDF) {

            // Below API 23 storage permission is granted at install time, so the PDF is written
            // right away.
            if (Build.VERSION.SDK_INT < 23) {
                exportChartToPdf();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    exportChartToPdf();
                } else {
                    // If the user has denied before, a dialog explains the need and offers a
                    // retry; otherwise the system prompt appears directly. Request code 10 is
                    // matched in onRequestPermissionsResult.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Charts.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDeniedDialog("folder");
                    } else {
                        ActivityCompat.requestPermissions(Charts.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }


    public void refreshView() {

        // Assignments maps to the same single-class builder in both branches. In single-class mode
        // any viewMode other than Attendance or Assignments draws the grade distribution, while in
        // all-classes mode only the three known strings draw anything.
        if (singleClassMode) {
            if (viewMode.equals("Attendance")) {
                buildDailyAttendanceView();
            } else if (viewMode.equals("Assignments")) {
                buildAssignmentsView();
            } else {
                buildGradeDistributionView();
            }
        } else if (viewMode.equals("Attendance")) {
            buildAllClassesAttendanceView();
        } else if (viewMode.equals("Assignments")) {
            buildAssignmentsView();
        } else if (viewMode.equals("Grades")) {
            buildClassAveragesView();
        }
    }

    // ==========================================================================================
    //  Load student and date data from shared preferences
    // ==========================================================================================

    public void loadClassStudents(int classNumber) {


        // Load student names, IDs and groups from shared preferences
        int key = currentYear * 10000 + currentTerm * 100 + classNumber;
        // Record layout is a leading placeholder, four fields per student (name, ID, group,
        // extra), then a trailing placeholder. Example: " ,Ann,7,A,x, " splits into 6 parts, so
        // studentCount = (6 - 2) / 4 = 1; the default " , " gives 0.
        String input = prefs.getString("classStudentNames" + key, " , ");
        String[] temp = input.split(",");
        studentCount = (temp.length - 2) / 4;


        // Assign student names, IDs, groups and extra strings to arrays
        for (int i = 0; i < studentCount; i++) {
            // Field f of student i sits at i*4 + 1 + f, the +1 skipping the leading placeholder.
            studentNames[i] = temp[i * 4 + 1];
            studentIds[i] = temp[i * 4 + 2];
            studentGroups[i] = temp[i * 4 + 3];
            studentExtras[i] = temp[i * 4 + 4];
        }
    }


    /**
     * Must follow loadClassStudents for the same class, because each student's attendance key is
     * built from the names, IDs and groups already loaded.
     */
    public void loadDates(int classNumber) {


        // Load dates from shared preferences
        int key = currentYear * 10000 + currentTerm * 100 + classNumber;
        String input1 = prefs.getString("date" + key, " , ");
        String[] temp1 = input1.split(",");
        // A placeholder sits at each end here too, so " ,a,b, " gives 2 dates and the default
        // gives 0.
        dateCount = temp1.length - 2;


        // Assign dates to array, check for old decimal format
        for (int i = 0; i < dateCount; i++) {


            // Dates stored in decimal seconds are converted to milliseconds
            if (temp1[i + 1].contains(".")) {
                // Example: "1234.5" becomes 1234500 ms; the cast to long drops any fraction of a
                // millisecond.
                double date2 = Double.parseDouble(temp1[i + 1]) * 1000;
                dateValues[i] = (long) date2;
            } else {
                dateValues[i] = Long.parseLong(temp1[i + 1]);
            }
        }



        // Load student attendance codes and save them in array
        for (int i = 0; i < studentCount; i++) {


            // Each student's attendance string is keyed by class key plus name, ID and group, so a
            // change in any of these points to a different record.
            String input2 = prefs.getString("attendance" + key + studentNames[i] + studentIds[i] + studentGroups[i], " , ");
            String[] temp2 = input2.split(",");

            for (int j = 0; j < dateCount; j++) {

                // The length test requires the trailing placeholder after date j, so a record
                // shorter than the date list leaves the remaining dates blank instead of reading
                // past its end.
                if (temp2.length > j + 2) attendanceCodes[i][j] = temp2[j + 1];
                else attendanceCodes[i][j] = "";

                if (attendanceCodes[i][j].equals("")) {
                    attendanceLabels[i][j] = "";
                } else {
                    // Maps the stored code to the user's symbol name by its position in
                    // symbolCodes.
                    for (int k = 0; k < 12; k++) {
                        if (attendanceCodes[i][j].equals(symbolCodes[k]))
                            attendanceLabels[i][j] = symbolLabels[k];
                    }
                }
            }

        }
    }


    /**
     * Needs loadClassStudents and loadDates for the same class first. Every row up to maxDates is
     * zeroed, not only dateCount rows, so no count from an earlier class survives. A code that
     * matches none of the 12 symbolCodes, such as a blank, is not counted anywhere.
     */
    public void computeDailyTotals() {


        // Set counts to zero
        for (int i = 0; i < maxDates; i++) {
            for (int j = 0; j < 12; j++) {
                dailyCounts[i][j] = 0;
            }
        }


        // Compute date totals
        for (int i = 0; i < dateCount; i++) {
            for (int j = 0; j < studentCount; j++) {
                for (int k = 0; k < 12; k++) {
                    // Example: on date 0, if 18 of 20 students hold P, dailyCounts[0][0] ends at
                    // 18.
                    if (attendanceCodes[j][i].equals(symbolCodes[k])) dailyCounts[i][k] = dailyCounts[i][k] + 1;
                }
            }
        }
    }


    /**
     * Zeroes row classNumber of classCounts, then counts each symbol over all dates and students
     * of the loaded class into that row. It reads the shared arrays, so loadClassStudents and
     * loadDates for classNumber must come first.
     */
    public void computeClassTotals(int classNumber) {


        // Set counts to zero
        for (int i = 0; i < visibleClasses; i++) {
            for (int j = 0; j < 12; j++) {
                // Only the row for classNumber is cleared here; rows of other classes are left as
                // they were.
                classCounts[classNumber][j] = 0;
            }
        }


        for (int i = 0; i < dateCount; i++) {
            for (int j = 0; j < studentCount; j++) {
                for (int k = 0; k < 12; k++) {
                    if (attendanceCodes[j][i].equals(symbolCodes[k])) classCounts[classNumber][k] = classCounts[classNumber][k] + 1;
                }
            }
        }
    }


    /**
     * Reads the class's grading flags, then three parallel lists of titles, categories and dates.
     * The count comes from the title list alone, so the category and date lists must hold at least
     * as many entries. Scores are loaded last because their keys use the student fields from
     * loadClassStudents.
     */
    public void loadAssignments(int classNumber) {

        CalendarSeatingHelper csh = new CalendarSeatingHelper();


        // Load grading settings from preferences
        int key = currentYear * 10000 + currentTerm * 100 + classNumber;
        // Each flag defaults to false when the class has never saved it.
        standardEnabled = prefs.getBoolean("standardEnabled" + key, false);
        categoryEnabled = prefs.getBoolean("categoryEnabled" + key, false);
        weightingEnabled = prefs.getBoolean("weightingEnabled" + key, false);


        // Load assignment titles, categories and dates
        String titleIn = prefs.getString("title" + key, " , ");
        String catIn = prefs.getString("Acat" + key, " , ");
        String dateIn = prefs.getString("Adate" + key, " , ");


        String[] titleArray = titleIn.split(",");
        String[] catArray = catIn.split(",");
        String[] dateArray = dateIn.split(",");


        // Same placeholder convention: number of parts minus 2.
        assignmentCount = titleArray.length - 2;
        for (int i = 0; i < assignmentCount; i++) {

            assignmentNames[i] = titleArray[i + 1];

            // Dates stored in decimal seconds are converted to milliseconds
            if (dateArray[i + 1].contains(".")) {
                double date2 = Double.parseDouble(dateArray[i + 1]) * 1000;
                assignmentDates[i] = (long) date2;
            } else {
                assignmentDates[i] = Long.parseLong(dateArray[i + 1]);
            }

            assignmentCategories[i] = catArray[i + 1];
        }


        // Load each student's assignment scores
        for (int i = 0; i < studentCount; i++) {

             // Each score list is expected to have at least assignmentCount + 1 parts; scores are
             // kept as the stored strings, not parsed.
             String scoreIn = prefs.getString("as" + key + studentNames[i] + studentIds[i] + studentGroups[i], " , ");
             String[] scoreArray = scoreIn.split(",");

             for (int j = 0; j < assignmentCount; j++) {
                 assignmentScores[i][j] = scoreArray[j + 1];
             }
        }
    }


    /**
     * Asks GradeCalculator about each assignment index of the loaded class and keeps element 0 of
     * the returned array as its average.
     */
    public void computeAssignmentAverages() {

        GradeCalculator gradeCalculator = new GradeCalculator();
        for (int i = 0; i < assignmentCount; i++) {
            // Uses classKey rather than a class parameter, so it matches the loaded assignments
            // only when they belong to currentClass, as in buildAssignmentsView.
            float[] averageValue = gradeCalculator.getClassAverage(this, i, classKey);
            assignmentAverages[i] = averageValue[0];
        }
    }


    /**
     * Zeroes the ten bands, then asks GradeCalculator for each loaded student's grade under the
     * current class key. Students must be loaded for currentClass first.
     */
    public void computeGradeDistribution() {


        // Set counts to zero
        for (int i = 0; i < maxGrades; i++) gradeCounts[i] = 0;


        // Generate a grade distribution
        GradeCalculator gradeCalculator = new GradeCalculator();
        // Same value as classKey, rebuilt from the fields.
        int key = currentYear * 10000 + currentTerm * 100 + currentClass;
        for (int i = 0; i < studentCount; i++) {
            float calculatedGrade = gradeCalculator.getStudentGrade(this, studentNames[i] + studentIds[i] + studentGroups[i], key);
            if (calculatedGrade != -1) {             // Ignore students with no grades
                boolean countDone = false;
                for (int j = 0; j < maxGrades; j++) {
                    // Thresholds fall from 90 by tens and countDone stops at the first match, so
                    // the band index is 9 - j. Example: 87 fails 90, passes 80 at j = 1 and
                    // increments gradeCounts[8], the 80% column. A grade below 0 matches no
                    // threshold and is not counted.
                    if (calculatedGrade >= (90 - j*10) && !countDone) {
                        gradeCounts[maxGrades-1-j]++;
                        countDone = true;
                    }
                }
            }
        }
    }


    // ==========================================================================================
    //   Build daily attendance graphs
    // ==========================================================================================

    public void buildDailyAttendanceView() {


        CalendarSeatingHelper csh = new CalendarSeatingHelper();
        // Students must load before dates, since attendance keys use the student fields, and the
        // totals need both.
        loadClassStudents(currentClass);
        loadDates(currentClass);
        computeDailyTotals();
        chartContainer.removeAllViews();

        LinearLayout attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.VERTICAL);
        attendanceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        attendanceLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        attendanceLayout.setBackgroundColor(Color.WHITE);
        attendanceLayout.setClipToPadding(false);


        TextView titleText = new TextView(this);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setText(periodNames[currentClass] + " " + getString(R.string.DailyAttendance));
        titleText.setTextColor(Color.rgb(30, 30, 30));
        titleText.setTextSize(18);
        titleText.setPadding(4 * unitPx, unitPx, unitPx, unitPx);
        chartContainer.addView(titleText);


        int barLength;
        // The bar spans 90% of the width on phones, 70% below 800 dp and half on wider screens; a
        // full bar stands for every student of the class.
        if      (screenWidthDp < 450) barLength = (int)(screenWidth * 0.9);
        else if (screenWidthDp < 800) barLength = (int)(screenWidth * 0.7);
        else                          barLength = screenWidth / 2;


        int barHeight = (int) (scale * 30);
        // Sized to capacity, but only the first dateCount entries are created and added.
        FrameLayout[] barLayout = new FrameLayout[maxDates];
        LinearLayout[] linearBarLayout = new LinearLayout[maxDates];
        TextView[] dateText = new TextView[maxDates];
        TextView[][] symbolBar = new TextView[maxDates][12];


        for (int i = 0; i < dateCount; i++) {


            barLayout[i] = new FrameLayout(this);
            linearBarLayout[i] = new LinearLayout(this);
            linearBarLayout[i].setOrientation(LinearLayout.HORIZONTAL);
            linearBarLayout[i].setPadding(unitPx, unitPx, unitPx, unitPx);
            linearBarLayout[i].setClipToPadding(false);

            dateText[i] = new TextView(this);
            dateText[i].setTextColor(Color.WHITE);
            dateText[i].setHeight(barHeight);
            dateText[i].setGravity(Gravity.CENTER_VERTICAL);
            dateText[i].setPadding(2 * unitPx, 0, 0, 0);
            // The label shares the FrameLayout with the bar row, so it lies over the bar rather
            // than beside it; day and month names come from CalendarSeatingHelper.
            dateText[i].setText(csh.getDayOfWeekName(this, dateValues[i]) + ", " + csh.getMonthName(this, dateValues[i]) + " " + csh.getDayOfMonth(this, dateValues[i]));


            for (int j = 0; j < 12; j++) {
                symbolBar[i][j] = new TextView(this);
                symbolBar[i][j].setHeight(barHeight);
                symbolBar[i][j].setElevation(4);

                if (dailyCounts[i][j] > 0) {
                    // Only symbols present that day get a segment, as wide as their share of the
                    // class. Example: 18 of 20 students on a 972 px bar gives 18 * 972 / 20 = 874
                    // px; the product is formed before the integer division.
                    symbolBar[i][j].setWidth(dailyCounts[i][j] * barLength / studentCount);
                    symbolBar[i][j].setBackgroundColor(symbolColors[j]);
                    linearBarLayout[i].addView(symbolBar[i][j]);
                }
            }

            barLayout[i].addView(linearBarLayout[i]);
            barLayout[i].addView(dateText[i]);
            attendanceLayout.addView(barLayout[i]);
        }


        chartContainer.addView(attendanceLayout);

        // Non-subscribers get the subscription notice below their single attendance chart.
        if (!byPassSubscription && !subscriptionActive) {
            chartContainer.addView(subscriptionLayout);
        }
    }


    // ==========================================================================================
    //   Build assignment averages graph
    // ==========================================================================================

    public void buildAssignmentsView() {


        // Students load first because score keys use their fields; averages come after loading.
        loadClassStudents(currentClass);
        loadAssignments(currentClass);
        computeAssignmentAverages();
        chartContainer.removeAllViews();

        LinearLayout assignmentLayout = new LinearLayout(this);
        assignmentLayout.setOrientation(LinearLayout.VERTICAL);
        assignmentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        assignmentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        TextView titleText = new TextView(this);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setText(periodNames[currentClass] + " " + getString(R.string.AssignmentAverages));
        titleText.setTextColor(Color.rgb(30, 30, 30));
        titleText.setTextSize(18);
        titleText.setPadding(4 * unitPx, unitPx, unitPx, unitPx);
        chartContainer.addView(titleText);


        int percentLabelWidth = (int)(60 * scale);
        int maxBarLength;

        // The bar leaves room for the percent label on its right, e.g. 1080 px at scale 3 gives
        // 972 - 180 = 792 px.
        if      (screenWidthDp < 450)   maxBarLength = (int)(screenWidth * 0.9) - percentLabelWidth;
        else if (screenWidthDp < 800)   maxBarLength = (int)(screenWidth * 0.7) - percentLabelWidth;
        else                            maxBarLength = (int)(screenWidth * 0.5) - percentLabelWidth;


        int barHeight = (int) (scale * 30);
        FrameLayout[] barLayout = new FrameLayout[maxAssignments];
        LinearLayout[] linearBarLayout = new LinearLayout[maxAssignments];
        TextView[] fillBar = new TextView[maxAssignments];
        TextView[] emptyBar = new TextView[maxAssignments];
        TextView[] percentLabel = new TextView[maxAssignments];
        TextView[] assignmentLabel = new TextView[maxAssignments];

        for (int i = 0; i < assignmentCount; i++) {

            barLayout[i] = new FrameLayout(this);
            linearBarLayout[i] = new LinearLayout(this);
            linearBarLayout[i].setOrientation(LinearLayout.HORIZONTAL);
            linearBarLayout[i].setPadding(unitPx, unitPx, unitPx, unitPx);
            linearBarLayout[i].setClipToPadding(false);

            assignmentLabel[i] = new TextView(this);
            assignmentLabel[i].setTextColor(Color.WHITE);
            assignmentLabel[i].setHeight(barHeight);
            assignmentLabel[i].setGravity(Gravity.CENTER_VERTICAL);
            assignmentLabel[i].setPadding(2 * unitPx, 0, 0, 0);
            // Restores commas, which names hold as *! because the stored record is split on
            // commas.
            assignmentLabel[i].setText(assignmentNames[i].replace("*!", ","));

            fillBar[i] = new TextView(this);
            fillBar[i].setHeight(barHeight);
            fillBar[i].setElevation(4);

            // The fill is capped at 105% of the track, so an average of 112 is drawn as 105.
            if (assignmentAverages[i] > 105) fillBar[i].setWidth(maxBarLength * 105 / 100);
            else fillBar[i].setWidth((int) (maxBarLength * assignmentAverages[i] / 100));

            // Bounds are tested highest first with strict greater-than, so an average equal to a
            // bound takes the next lower color. With the defaults 85, 75, 60, 50, both 80 and
            // exactly 85 get gradeColors[1].
            if (assignmentAverages[i] > gradeBounds[0])      fillBar[i].setBackgroundColor(gradeColors[0]);
            else if (assignmentAverages[i] > gradeBounds[1]) fillBar[i].setBackgroundColor(gradeColors[1]);
            else if (assignmentAverages[i] > gradeBounds[2]) fillBar[i].setBackgroundColor(gradeColors[2]);
            else if (assignmentAverages[i] > gradeBounds[3]) fillBar[i].setBackgroundColor(gradeColors[3]);
            else                                             fillBar[i].setBackgroundColor(gradeColors[4]);
            fillBar[i].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);


            emptyBar[i] = new TextView(this);
            emptyBar[i].setHeight(barHeight);

            // The grey remainder completes the track to 100%; on a 792 px track an average of 80
            // gives a 633 px fill and a 158 px remainder.
            emptyBar[i].setWidth((int) (maxBarLength * (1 - (assignmentAverages[i] / 100))));
            emptyBar[i].setBackgroundColor(Color.rgb(200, 200, 200));
            emptyBar[i].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);


            percentLabel[i] = new TextView(this);
            percentLabel[i].setHeight(barHeight);
            percentLabel[i].setTextColor(Color.rgb(80, 80, 80));
            percentLabel[i].setWidth(percentLabelWidth);
            percentLabel[i].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

            // -1 marks an assignment without an average, which gets no percent text.
            if (assignmentAverages[i] != -1) {
                percentLabel[i].setText(formatPercent(assignmentAverages[i]) + "%");
            }

            linearBarLayout[i].addView(fillBar[i]);
            linearBarLayout[i].addView(emptyBar[i]);
            linearBarLayout[i].addView(percentLabel[i]);
            barLayout[i].addView(linearBarLayout[i]);
            barLayout[i].addView(assignmentLabel[i]);
            assignmentLayout.addView(barLayout[i]);
        }

        chartContainer.addView(assignmentLayout);
    }


    // ==========================================================================================
    //   Build single-class student grade distribution view
    // ==========================================================================================

    public void buildGradeDistributionView() {

        // Students load first because grade lookups use their names, IDs and groups.
        chartContainer.removeAllViews();
        loadClassStudents(currentClass);
        loadAssignments(currentClass);
        computeGradeDistribution();


        // Title
        TextView titleText = new TextView(this);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setText(periodNames[currentClass] + " " + getString(R.string.StudentGradeDistribution));
        titleText.setTextColor(Color.rgb(30, 30, 30));
        titleText.setTextSize(18);
        titleText.setPadding(4 * unitPx, unitPx, unitPx, unitPx);
        chartContainer.addView(titleText);



        // -------------------------------------------------------------------------------------------
        // Column sizes
        // -------------------------------------------------------------------------------------------
        int maxColumnWidth = (int) (30 * scale);
        // Tallest column is 200 dp, reached by the fullest band.
        int maxColumnHeight = (int) (200 * scale);
        int columnWidth = maxColumnWidth;

        // Screen-specific column widths
        if (screenWidthDp < 450)      columnWidth = (int)((screenWidth * 0.9 - unitPx * 11 * 2) / 10); // Smartphones: No side padding
        else if (screenWidthDp < 800) columnWidth = (int)((screenWidth * 0.7 - screenWidth * 0.2 - unitPx * 11 * 2) / 10);  // Small tablets
        // On phones, 90% of the width minus padding for eleven gaps is shared by ten columns, e.g.
        // 1080 px with unitPx 15 gives (972 - 330) / 10 = 64 px; small tablets also subtract a
        // fifth of the width. No column grows past 30 dp, and maxColumnWidth then holds the width
        // used by all.
        if (columnWidth > maxColumnWidth) columnWidth = maxColumnWidth;
        maxColumnWidth = columnWidth;


        // Find the largest number of students who make up a grade range
        int maxStudentCount = 1;
        // maxStudentCount starts at 1, so the height division below never divides by zero when
        // every band is empty.
        for (int i = 0; i < maxGrades; i++) {
            if (gradeCounts[i] > maxStudentCount) maxStudentCount = gradeCounts[i];
        }


        // Build primary layout
        LinearLayout gradeGraphLayout = new LinearLayout(this);
        gradeGraphLayout.setOrientation(LinearLayout.HORIZONTAL);
        gradeGraphLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // Add extra side padding on tablets
        if      (screenWidthDp < 450) gradeGraphLayout.setPadding(0, unitPx, 0, unitPx);
        else                          gradeGraphLayout.setPadding(unitPx * 4, unitPx, unitPx * 4, unitPx);
        // The graph area is 85% of the screen width.
        gradeGraphLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 85 / 100, ViewGroup.LayoutParams.MATCH_PARENT));


        // Build columns
        LinearLayout[] columnLayout = new LinearLayout[maxGrades];
        TextView[] columnHeight = new TextView[maxGrades];
        TextView[] gradeRange = new TextView[maxGrades];

        for (int i = 0; i < maxGrades; i++) {

            columnLayout[i] = new LinearLayout(this);
            columnLayout[i].setPadding(unitPx, 0, unitPx, unitPx);
            columnLayout[i].setOrientation(LinearLayout.VERTICAL);
            columnLayout[i].setGravity(Gravity.BOTTOM);
            columnLayout[i].setClipToPadding(false);


            columnHeight[i] = new TextView(this);
            columnHeight[i].setWidth(maxColumnWidth);
            columnHeight[i].setText(gradeCounts[i] + "");
            columnHeight[i].setTextColor(Color.WHITE);
            columnHeight[i].setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // Height scales to the fullest band: with 4 students in the fullest band and a 600 px
            // maximum, a band of 2 is 300 px tall.
            columnHeight[i].setHeight((gradeCounts[i] * maxColumnHeight / maxStudentCount));
            columnHeight[i].setElevation(4);


            // Column i covers grades from i*10 upward, and that lower edge picks its color and
            // label.
            int numbervalue = i * 10;

            // These tests use greater-or-equal, so a column starting exactly at a bound takes that
            // bound's color; with default bounds the 80% column gets gradeColorsAlt[1] and the 50%
            // column gradeColorsAlt[3].
            if      (numbervalue >= gradeBoundsAlt[0])      columnHeight[i].setBackgroundColor(gradeColorsAlt[0]);
            else if (numbervalue >= gradeBoundsAlt[1])      columnHeight[i].setBackgroundColor(gradeColorsAlt[1]);
            else if (numbervalue >= gradeBoundsAlt[2])      columnHeight[i].setBackgroundColor(gradeColorsAlt[2]);
            else if (numbervalue >= gradeBoundsAlt[3])      columnHeight[i].setBackgroundColor(gradeColorsAlt[3]);
            else                                            columnHeight[i].setBackgroundColor(gradeColorsAlt[4]);

            // Empty bands are made transparent so no colored stub appears.
            if (gradeCounts[i] == 0) columnHeight[i].setBackgroundColor(Color.TRANSPARENT);


            gradeRange[i] = new TextView(this);
            gradeRange[i].setGravity(Gravity.CENTER);
            gradeRange[i].setSingleLine(true);
            gradeRange[i].setTextSize(11);
            gradeRange[i].setTextColor(Color.rgb(60, 60, 60));
            gradeRange[i].setText(numbervalue + "%");

            columnLayout[i].addView(columnHeight[i]);
            columnLayout[i].addView(gradeRange[i]);

            gradeGraphLayout.addView(columnLayout[i]);
        }


        chartContainer.addView(gradeGraphLayout);
    }


    // ==========================================================================================
    //   Build all-class attendance graph view
    // ==========================================================================================

    public void buildAllClassesAttendanceView() {


        // Each class in turn is loaded into the shared arrays, so after this view the arrays hold
        // the last visible class.
        chartContainer.removeAllViews();

        LinearLayout attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.VERTICAL);
        attendanceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        attendanceLayout.setBackgroundColor(Color.WHITE);
        attendanceLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        TextView titleText = new TextView(this);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setText(getString(R.string.AllClassesAttendance));
        titleText.setTextColor(Color.rgb(30, 30, 30));
        titleText.setTextSize(18);
        titleText.setPadding(4 * unitPx, unitPx, unitPx, unitPx);
        chartContainer.addView(titleText);


        // Find maximum bar lengths
        int barHeight = (int)(30 * scale);
        int maxBarLength;
        if      (screenWidthDp < 450) maxBarLength = (int)(screenWidth * 0.9);
        else if (screenWidthDp < 800) maxBarLength = (int)(screenWidth * 0.7);
        else                          maxBarLength = (int)(screenWidth * 0.5);


        // One row per visible class, indexed by class number.
        FrameLayout[] barLayout = new FrameLayout[visibleClasses];
        LinearLayout[] linearbarLayout = new LinearLayout[visibleClasses];
        TextView[][] symbolBar = new TextView[visibleClasses][12];
        TextView[] classText = new TextView[visibleClasses];


        // Generate average bars
        for (int i = 0; i < visibleClasses; i++) {

            // Each pass overwrites the shared student and date arrays with class i, so its totals
            // must be computed inside the loop before the next load.
            loadClassStudents(i);
            loadDates(i);
            // A class with no dates or no students gets a grey placeholder bar. This keeps the
            // divisor dateCount * studentCount below from being zero.
            if (dateCount > 0 && studentCount > 0) {

                // Fills row i of classCounts from the arrays just loaded.
                computeClassTotals(i);


                barLayout[i] = new FrameLayout(this);
                linearbarLayout[i] = new LinearLayout(this);
                linearbarLayout[i].setOrientation(LinearLayout.HORIZONTAL);
                linearbarLayout[i].setPadding(unitPx, unitPx, unitPx, unitPx);
                linearbarLayout[i].setClipToPadding(false);

                for (int j = 0; j < 12; j++) {

                    symbolBar[i][j] = new TextView(this);
                    symbolBar[i][j].setHeight(barHeight);
                    // Width is the symbol's share of all student-date cells of the class. Example:
                    // 150 P marks over 10 dates and 20 students on a 972 px bar give 150 * 972 /
                    // 200 = 729 px; cells with no code add no width, so the row can end short.
                    symbolBar[i][j].setWidth(classCounts[i][j] * maxBarLength / (dateCount * studentCount));
                    symbolBar[i][j].setBackgroundColor(symbolColors[j]);
                    symbolBar[i][j].setElevation(4);
                    linearbarLayout[i].addView(symbolBar[i][j]);
                }

                classText[i] = new TextView(this);
                classText[i].setText(periodNames[i]);
                classText[i].setTextColor(Color.WHITE);
                classText[i].setPadding(2 * unitPx, 0, 0, 0);
                classText[i].setGravity(Gravity.CENTER_VERTICAL);
            } else {

                // No attendance data available to display for this class
                barLayout[i] = new FrameLayout(this);
                linearbarLayout[i] = new LinearLayout(this);
                linearbarLayout[i].setOrientation(LinearLayout.HORIZONTAL);
                linearbarLayout[i].setPadding(unitPx, unitPx, unitPx, unitPx);
                linearbarLayout[i].setClipToPadding(false);

                symbolBar[i][0] = new TextView(this);
                symbolBar[i][0].setHeight(barHeight);
                // A full-length grey bar marks a class without attendance data.
                symbolBar[i][0].setWidth(maxBarLength);
                symbolBar[i][0].setBackgroundColor(Color.rgb(200, 200, 200));
                symbolBar[i][0].setElevation(4);
                linearbarLayout[i].addView(symbolBar[i][0]);

                classText[i] = new TextView(this);
                classText[i].setHeight(barHeight);
                classText[i].setText(periodNames[i] + " - " + getString(R.string.NoAttendance));
                classText[i].setTextColor(Color.WHITE);
                classText[i].setPadding(2 * unitPx, 0, 0, 0);
                classText[i].setGravity(Gravity.CENTER_VERTICAL);
            }


            barLayout[i].addView(linearbarLayout[i]);
            barLayout[i].addView(classText[i]);
            attendanceLayout.addView(barLayout[i]);

        }
        chartContainer.addView(attendanceLayout);
    }


    // ==========================================================================================
    //   Build all-class average grades bar graphs
    // ==========================================================================================

    public void buildClassAveragesView() {


        // Averages are recomputed per class from each student's grade rather than read from a
        // stored class average.
        chartContainer.removeAllViews();

        LinearLayout averageLayout = new LinearLayout(this);
        averageLayout.setOrientation(LinearLayout.VERTICAL);
        averageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        averageLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        TextView titleText = new TextView(this);
        titleText.setText(getString(R.string.ClassAverages));
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setTextColor(Color.rgb(30, 30, 30));
        titleText.setTextSize(18);
        titleText.setPadding(4 * unitPx, unitPx, unitPx, unitPx);
        chartContainer.addView(titleText);


        // Find maximum bar sizes
        int barHeight = (int)(30 * scale);
        int percentLabelWidth = (int)(60 * scale);
        int maxBarLength;
        if      (screenWidthDp < 450) maxBarLength = (int)(screenWidth * 0.9) - percentLabelWidth;
        else if (screenWidthDp < 800) maxBarLength = (int)(screenWidth * 0.7) - percentLabelWidth;
        else                          maxBarLength = (int)(screenWidth * 0.5) - percentLabelWidth;


        float classAverage;
        FrameLayout[] barLayout = new FrameLayout[visibleClasses];
        LinearLayout[] linearBarLayout = new LinearLayout[visibleClasses];
        TextView[] fillBar = new TextView[visibleClasses];
        TextView[] emptyBar = new TextView[visibleClasses];
        TextView[] percentLabel = new TextView[visibleClasses];
        TextView[] classLabel = new TextView[visibleClasses];

        GradeCalculator gradeCalculator = new GradeCalculator();


        // Generate average bars
        for (int i = 0; i < visibleClasses; i++) {


            loadClassStudents(i);
            loadAssignments(i);
            // Key for class i, used for its grade lookups below.
            int key = currentYear * 10000 + currentTerm * 100 + i;


            // Get current class average if grades are available
            classAverage = -1;
            // Students without a grade report -1 and are left out of both the sum and the count.
            int studentWithGrades = 0;
            float classGradeSum = 0;
            for (int j = 0; j < studentCount; j++) {
                float calculatedGradeValue = gradeCalculator.getStudentGrade(this, studentNames[j] + studentIds[j] + studentGroups[j], key);
                if (calculatedGradeValue != -1) {
                    classGradeSum = classGradeSum + calculatedGradeValue;
                    studentWithGrades ++;

                }
            }
            // The mean covers graded students only: grades 80 and 90 plus one student at -1 give
            // 170 / 2 = 85. A class whose grades sum to 0 keeps -1 and is shown as having no
            // average.
            if (studentWithGrades > 0 && classGradeSum > 0) classAverage = classGradeSum / studentWithGrades;



            // Set holder and linear layouts
            barLayout[i] = new FrameLayout(this);
            linearBarLayout[i] = new LinearLayout(this);
            linearBarLayout[i].setOrientation(LinearLayout.HORIZONTAL);
            linearBarLayout[i].setPadding(unitPx, unitPx, unitPx, unitPx);
            linearBarLayout[i].setClipToPadding(false);


            // Display class name on colored bar
            classLabel[i] = new TextView(this);
            classLabel[i].setTextColor(Color.WHITE);
            classLabel[i].setHeight(barHeight);
            classLabel[i].setGravity(Gravity.CENTER_VERTICAL);
            classLabel[i].setPadding(2 * unitPx, 0, 0, 0);
            classLabel[i].setText(periodNames[i]);


            fillBar[i] = new TextView(this);
            fillBar[i].setHeight(barHeight);
            fillBar[i].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            fillBar[i].setElevation(4);


            // Get class average to class bar if calculated average is available
            if (classAverage != -1) {
                // Fill width and colors follow the assignment bars, without their 105% cap.
                fillBar[i].setWidth((int) (maxBarLength * classAverage / 100));
                if      (classAverage > gradeBounds[0]) fillBar[i].setBackgroundColor(gradeColors[0]);
                else if (classAverage > gradeBounds[1]) fillBar[i].setBackgroundColor(gradeColors[1]);
                else if (classAverage > gradeBounds[2]) fillBar[i].setBackgroundColor(gradeColors[2]);
                else if (classAverage > gradeBounds[3]) fillBar[i].setBackgroundColor(gradeColors[3]);
                else                                    fillBar[i].setBackgroundColor(gradeColors[4]);
            } else {
                fillBar[i].setWidth(0);
            }


            emptyBar[i] = new TextView(this);
            emptyBar[i].setHeight(barHeight);
            emptyBar[i].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            if (classAverage != -1) {
                emptyBar[i].setWidth((int)(maxBarLength * (1 - (classAverage / 100))));
            } else {
                // With no average the grey track runs full length and the fill has zero width.
                emptyBar[i].setWidth(maxBarLength);
            }
            emptyBar[i].setBackgroundColor(Color.rgb(200, 200, 200));


            percentLabel[i] = new TextView(this);
            percentLabel[i].setHeight(barHeight);
            percentLabel[i].setTextColor(Color.rgb(80, 80, 80));
            percentLabel[i].setWidth(percentLabelWidth);
            percentLabel[i].setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            if (classAverage != -1) percentLabel[i].setText(formatPercent(classAverage) + "%");


            linearBarLayout[i].addView(fillBar[i]);
            linearBarLayout[i].addView(emptyBar[i]);
            linearBarLayout[i].addView(percentLabel[i]);
            barLayout[i].addView(linearBarLayout[i]);
            barLayout[i].addView(classLabel[i]);
            averageLayout.addView(barLayout[i]);

        }
        chartContainer.addView(averageLayout);
    }


    // ==========================================================================================
    //   Miscellaneous methods
    // ==========================================================================================

    public String formatPercent(float value) {

        // Always one decimal place, rounded half up, with the user's separator: 87.25 gives 87.3,
        // or 87,3 when the separator is not a dot. The grouping mark is the other character, so
        // the two never match, e.g. 1234.5 gives 1,234.5.
        DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols();
        if (decimalSeparator.equals(".")) {
            dfSymbols.setDecimalSeparator('.');
            dfSymbols.setGroupingSeparator(',');
        } else {
            dfSymbols.setDecimalSeparator(',');
            dfSymbols.setGroupingSeparator('.');
        }
        // The pattern only sets grouping by threes; the fraction digits are fixed to one by the
        // two calls below.
        DecimalFormat df = new DecimalFormat("###,###.###", dfSymbols);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        return df.format(value);
    }

    //Loads period names from preferences, using a numbered default for empty names

    public void loadPeriodNames() {

        // Names are stored per term, not per class: year*100 + term, e.g. year 3, term 2 gives
        // 302.
        int termKey = currentYear * 100 + currentTerm;
        // The default has only empty slots, so every period falls back to a numbered name.
        String input1 = prefs.getString("cn" + termKey, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] nameArray = input1.split(",");

        for (int i = 0; i < maxPeriods; i++) {


            // A missing or empty slot i gets the Period string plus i + 1, so slot 2 becomes
            // Period 3; stored names get their *! turned back into commas.
            if (nameArray.length > i + 1) {
                if (nameArray[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    periodNames[i] = nameArray[i + 1].replace("*!", ",");
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
    }


    // ==============   EXPORT CHART TO PDF ==============   EXPORT CHART TO PDF ==============
    public void exportChartToPdf() {

        String filePath;
        // The file name follows the chart on screen; Assignments always uses the current class
        // name because that chart covers one class.
        if (viewMode.equals("Attendance")) {
            if (singleClassMode) {
                // Backslash, slash, question mark, colon, quote, asterisk, angle brackets and pipe
                // in the class name become hyphens in the file name.
                String chartClassName = periodNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-");
                filePath = "/TAPro3/PDF/" + chartClassName + "AttendanceChart.pdf";
            } else {
                filePath = "/TAPro3/PDF/AllClassesAttendanceChart.pdf";
            }
        } else if (viewMode.equals("Assignments")) {
            String chartClassName = periodNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-");
            filePath = "/TAPro3/PDF/" + chartClassName + "AssignmentChart.pdf";
        } else {
            if (singleClassMode) {
                String chartClassName = periodNames[currentClass].replaceAll("[\\\\/?:\"*><|]", "-");
                filePath = "/TAPro3/PDF/" + chartClassName + "GradeDistributionChart.pdf";
            } else {
                filePath = "/TAPro3/PDF/AllClassesGradeChart.pdf";
            }
        }


        // Create a cached image of the current view
        View cachedView = chartScrollView;
        // The scroll view, not only its visible part, is the source drawn into the bitmap.
        cachedView.setDrawingCacheEnabled(true);

        // The first child is chartContainer, whose size is the whole chart rather than the visible
        // window.
        int height = chartScrollView.getChildAt(0).getHeight();
        int width = chartScrollView.getChildAt(0).getWidth();
        // Laying the scroll view out at its child's full size lets draw paint the entire chart,
        // including parts scrolled out of view.
        cachedView.layout(0, 0, width, height);

        Bitmap rawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rawBitmap);
        cachedView.draw(canvas);


        int bitmapWidth = 900;
        // Scaled to 900 px wide with the aspect ratio kept; if that is taller than 1300 px, height
        // is fixed at 1300 and width shrinks instead. Example: a 1080 x 2400 capture would be 2000
        // tall at width 900, so it becomes 585 x 1300.
        int bitmapHeight = rawBitmap.getHeight() * 900 / rawBitmap.getWidth();

        if (bitmapHeight > 1300) {
            bitmapHeight = 1300;
            bitmapWidth = rawBitmap.getWidth() * 1300 / rawBitmap.getHeight();
        }

        Bitmap chartBitmap = Bitmap.createScaledBitmap(rawBitmap, bitmapWidth, bitmapHeight, true);


        // Save the page to a PDF document
        File pdfFile = new File(Environment.getExternalStorageDirectory().toString() + filePath);

        // Delete old pdf file
        if (pdfFile.exists()) pdfFile.delete();

        try {
            PdfDocument document = new PdfDocument();
            // One page of 1000 x 1400, page number 1; the scaled bitmap is at most 900 x 1300, so
            // it fits at the offset used below.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(1000, 1400, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);


            // Drawn 50 from the left and 100 from the top, so a full-size bitmap leaves 50 on each
            // side.
            page.getCanvas().drawBitmap(chartBitmap, 50, 100, null);
            document.finishPage(page);


            try {
                // Any existing file was deleted above, so this stream writes a fresh file.
                FileOutputStream fos = new FileOutputStream(pdfFile);
                document.writeTo(fos);
                document.close();
            } catch (IOException e) {
                showToast(e.toString());
            }


            // Open a view intent
            Uri uri = FileProvider.getUriForFile(this, "com.apps.ips.teacheraidepro3.provider", pdfFile);

            // The provider authority must match one declared in the manifest; detectPdfReaders
            // then refreshes the two flags read just below.
            detectPdfReaders();

            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setDataAndType(uri, "application/pdf");

            // If one of the two preferred viewers is installed the intent goes to it; otherwise
            // the system picks any app that handles application/pdf.
            if (hasAdobeReader) {
                intent1.setPackage("com.adobe.reader");
            } else if (hasGoogleViewer) {
                intent1.setPackage("com.google.android.apps.pdfviewer");
            }

            // The read grant lets the viewer open this app's content URI.
            intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent1);

        } catch (ActivityNotFoundException e) {
            showToast("No PDF reader available.");
        }
    }


    // ==========================================================================================
    //   Record last active tab
    // ==========================================================================================

    protected void onSaveInstanceState(Bundle outState) {
        // Only the class, mode and scope are saved; everything else is rebuilt from preferences
        // and intent extras in onCreate.
        super.onSaveInstanceState(outState);
        outState.putInt("currentClassInt", currentClass);
        outState.putString("mode", viewMode);
        outState.putBoolean("showSingleClass", singleClassMode);
    }

    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        if (savedState != null) {
            // Runs after onCreate, so views exist and periodNames is loaded; classKey is rebuilt
            // from the restored class before the redraw.
            currentClass = savedState.getInt("currentClassInt");
            classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
            viewMode = savedState.getString("mode");
            singleClassMode = savedState.getBoolean("showSingleClass");
            classNameButton.setText(periodNames[currentClass]);
            refreshView();


            // Set tab highlighting
            if (viewMode.equals("Attendance")) {
                // The tab highlight is redone here because onCreate always marks Attendance and
                // One class as selected.
                attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                attendanceUnderline.setBackgroundColor(Color.WHITE);
                assignmentIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                assignmentUnderline.setBackgroundColor(0);
                gradesText.setTextColor(Color.rgb(50, 50, 50));
                gradesUnderline.setBackgroundColor(0);
            } else if (viewMode.equals("Assignments")) {
                attendanceIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                attendanceUnderline.setBackgroundColor(0);
                assignmentIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                assignmentUnderline.setBackgroundColor(Color.WHITE);
                gradesText.setTextColor(Color.rgb(50, 50, 50));
                gradesUnderline.setBackgroundColor(0);
            } else {
                attendanceIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                attendanceUnderline.setBackgroundColor(0);
                assignmentIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                assignmentUnderline.setBackgroundColor(0);
                gradesText.setTextColor(Color.WHITE);
                gradesUnderline.setBackgroundColor(Color.WHITE);
            }
            // Assignments hides the one/all switch as the tab listener does; other modes show it
            // and highlight the saved scope.
            if (viewMode.equals("Assignments")) {
                classSelectorLayout.setVisibility(LinearLayout.GONE);
            } else {
                classSelectorLayout.setVisibility(LinearLayout.VISIBLE);
                if (singleClassMode) {
                    oneClassText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                    oneClassUnderline.setBackgroundColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                    allClassesText.setTextColor(Color.rgb(120, 120, 120));
                    allClassesUnderline.setBackgroundColor(0);
                } else {
                    oneClassText.setTextColor(Color.rgb(120, 120, 120));
                    oneClassUnderline.setBackgroundColor(0);
                    allClassesText.setTextColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                    allClassesUnderline.setBackgroundColor(ContextCompat.getColor(Charts.this, R.color.ToolBarColor));
                }
            }
        }
    }

    // ==========================================================================================
    //   Detect PDF readers
    // ==========================================================================================

    boolean hasAdobeReader = false;
    /**
     * Set by detectPdfReaders before each export; each is true when its viewer package is
     * installed.
     */
    boolean hasGoogleViewer = false;

    /**
     * Clears both flags first so a viewer removed since the last export is not chosen.
     */
    public void detectPdfReaders() {

        hasAdobeReader = false;
        hasGoogleViewer = false;


        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which leaves the flag false.
            getPackageManager().getApplicationInfo("com.adobe.reader", 0);
            hasAdobeReader = true;
        }catch (PackageManager.NameNotFoundException ignored) {}


        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
            hasGoogleViewer = true;
        }catch (PackageManager.NameNotFoundException ignored) {}
    }


    // =========================================================================================
    //                      CHECK FOR STORAGE PERMISSION   CHECK FOR STORAGE PERMISSION
    // =========================================================================================


    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            // 10 is the request code used by both storage permission requests in this activity.
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // On a grant the flag is set through TeacherAidePro and the export runs at
                    // once, so the user need not tap PDF again.
                    new TeacherAidePro().setStoragePermissionGranted(true);
                    exportChartToPdf();



                } else {


                    // On denial the dialog points the user to the app's settings page.
                    showStoragePermissionRationale("folder");

                }
            }
        }
    }



    /**
     * The mode argument is not read; the message and buttons are the same for every caller.
     */
    public void showStoragePermissionRationale(String mode) {

        String message = getString(R.string.ApprovePDFStorage) + getString(R.string.SelectAppSettings);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Opens this app's details page in system settings, where the permission
                        // can be granted by hand.
                        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(appSettingsIntent);
                        showToast(getString(R.string.TapOnPermissonsBox));
                    }
                })
                .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit without setting permissions
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    // Show dialog to user when storage permission is requested, but permission is denied


    public void showPermissionDeniedDialog(String mode) {

        // Shown when the system reports that the user has denied the permission before.
        String message = getString(R.string.ApprovePDFStorage) + "\n\n" + getString(R.string.AreYouSureDenyPermission);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.PermissionDenied));
        builder.setMessage(message)
                .setCancelable(true)

                .setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Retry asks again with request code 10, so the answer comes back through
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Charts.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);

                    }
                })

                .setNegativeButton(getString(R.string.ImSure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No PDF is exported if the user declines
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Fills the Alt grade colors and bounds used by the distribution chart from the same
     * preference keys that onCreate reads for the main set.
     */
    public void loadGradeRangeSettings() {

        // Colors from default color set
        String range2 = prefs.getString("gradeRangeColors", " ," + ContextCompat.getColor(this, R.color.GradeScaleColor1) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor2) + "," +
                ContextCompat.getColor(this, R.color.GradeScaleColor3) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor4) + "," +
                ContextCompat.getColor(this, R.color.GradeScaleColor5) + ", ");
        String[] colorArray = range2.split(",");
        // A non-numeric color has no fallback and throws NumberFormatException.
        for (int i = 0; i < 5; i++) gradeColorsAlt[i] = Integer.parseInt(colorArray[i + 1]);


        // Range values
        String range3 = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
        String[] rangeArray = range3.split(",");
        for (int i = 0; i < 4; i++) {
            try {
                // A non-numeric bound becomes 0 here instead of throwing.
                gradeBoundsAlt[i] = Integer.parseInt(rangeArray[i + 1]);
            } catch (NumberFormatException ignored) {
                gradeBoundsAlt[i] = 0;
            }
        }
    }

    //Shows dialog containing a list of classes to switch to
    public void showClassList(View anchorView) {
        // Menu item IDs are the class indices 0 to visibleClasses-1, so the chosen ID serves
        // directly as currentClass and as the periodNames index.
        PopupMenu popup = new PopupMenu(this, anchorView);

        // Add MenuItems to the popup
        for (int i=0; i < visibleClasses; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, periodNames[i]);
        }

        // Set a listener when a menu item is clicked
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // The button shows the new class name before the chart is redrawn.
                classNameButton.setText(periodNames[item.getItemId()]);
                currentClass = item.getItemId();
                // classKey is rebuilt before refreshView so computeAssignmentAverages reads the
                // newly chosen class.
                classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
                refreshView();
                return true;
            }
        });

        // Show the popup
        popup.show();
    }


    // Toasts    Toasts    Toasts    Toasts    Toasts    Toasts    Toasts
    private void showToast(String message) {
        // Long duration, used for exception text and for the settings hint.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
