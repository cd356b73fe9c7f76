/*
 * Shows which students are at risk on attendance or on grades, reading rosters, attendance codes,
 * assignment entries and saved criteria from the "UserDB" shared preferences. onCreate parses the
 * criteria and the advisor and period names, builds the tabs and criteria panels in code, fills
 * both at-risk tables, then calls refreshView. refreshView shows one criteria panel and one of
 * four list renderers, chosen by mode and viewType. Each picker changes a criterion field and
 * calls saveCriteria, which stores it, recomputes the active table and redraws. PDF export turns
 * the same tables into HTML, draws it through an offscreen WebView onto PdfDocument pages, saves
 * the file and opens a viewer.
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
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Most state lives in package-private fields shared across methods. The criteria fields feed
 * computeAttendanceRisk and computeGradeRisk, whose tables feed both the on-screen renderers and
 * the PDF builders. When neither subscriptionActive nor bypassSubscription is set, only period
 * index 0 is scanned and shown, a banner is appended to the list, and reports carry a watermark.
 */
public class AtRiskStudents extends android.support.v7.app.AppCompatActivity {
    //Declare variables
    SharedPreferences prefs;
    /**
     * A single editor is kept for the activity's lifetime and used by saveCriteria; values written
     * through it reach prefs only after its commit call.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Zero is the value of Context.MODE_PRIVATE, so the "UserDB" preferences file is opened
     * private to the app.
     */
    int privateMode = 0;
    /**
     * Filled in onCreate with the theme's borderless selectable background; its resourceId gives
     * the tabs and every clickable criterion value a touch ripple.
     */
    TypedValue selectableBackground;
    /**
     * Display density passed in by the caller; dp sizes such as spacing, column widths and line
     * heights are multiplied by it to get pixels.
     */
    float scale;
    /**
     * Screen width in dp. Breakpoints at 360, 450 and 900 choose the column widths, list padding,
     * tip padding and whether the criteria sit above or beside the list.
     */
    int dpWidth;
    LinearLayout rootLayout, listContainer, contentColumn, criteriaHolder;
    LinearLayout gradeCriteriaView, attendanceCriteriaView;
    Toolbar toolbar;
    boolean tipsShown;
    LinearLayout tipsOverlay;
    ImageView attendanceIcon, gradeIcon;
    TextView attendanceUnderline, gradeUnderline;
    /**
     * The value "Attendance" selects attendance; any other value is treated as grades. It picks
     * the criteria panel, the renderer, what saveCriteria stores and recomputes, the PDF report
     * and its file name.
     */
    String mode;
    /**
     * These two flags gate the full feature set. If either is true, all periodCount periods are
     * scanned and shown; otherwise only period index 0 is, and the banner and watermark are added.
     */
    boolean subscriptionActive;
    boolean bypassSubscription;
    LinearLayout subscriptionBanner;
    TextView byClassLabel, byClassUnderline, byAdvisorLabel, byAdvisorUnderline;
    /**
     * The value "class" shows one card per period; any other value is treated as the advisor
     * grouping. It is set by the two view tabs and restored from saved state.
     */
    String viewType = "class";
    /**
     * These hold the grade rules. A student is flagged when the count of missing entries reaches
     * assignmentMissingLimit, or when the percent grade is at or below gradePercentThreshold.
     */
    int assignmentMissingLimit, gradePercentThreshold;
    /**
     * Grade tags are matched literally against assignment entries: "MISSING", "ABSENT", "" for an
     * entry with no grade, and, for absentSymbol only, "None", which turns its matching off.
     */
    String missingSymbol, absentSymbol;
    TextView assignmentMissingView;
    TextView missingSymbolView1;
    TextView missingSymbolView2;
    TextView gradePercentView;
    int currentYear, currentMarkingPeriod, screenWidth, screenHeight;
    String deviceType;
    /**
     * Capacity of each of the four at-risk tables. Rows from every scanned period share it.
     */
    int maxRows = 500;
    /**
     * Number of class periods per marking period. It sizes periodNames and bounds every scan,
     * renderer loop and class report when the full feature set is on.
     */
    int periodCount = 20;
    int advisorCount;
    /**
     * Non-blank advisor names in their stored order, packed by onCreate. advisorCount gives the
     * used length, and both the sort and the advisor cards follow this order.
     */
    String[] advisorNames = new String[30];
    /**
     * Twelve display labels taken from the default attendance symbols, parallel to
     * attendanceCodes: label i is what the user sees for code i. A blank label marks a slot the
     * pickers leave out.
     */
    String[] symbolOptions = new String[12];
    int spacing;
    final int sectionLimit = 10;
    /**
     * Codes as they are stored in attendance records. The criteria keep indexes into this array,
     * so its order must stay aligned with symbolOptions.
     */
    final String[] attendanceCodes = {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4"};
    String[] periodNames = new String[periodCount];
    /**
     * Attendance rules. The four index fields point into attendanceCodes and symbolOptions, and -1
     * in a second slot means no second symbol. tardyEquivalent tardies count as one absence, and a
     * student is flagged when the combined total reaches absenceLimit.
     */
    int absenceLimit, tardyEquivalent, absentSymbolIndex1, absentSymbolIndex2, tardySymbolIndex1, tardySymbolIndex2;
    TextView absenceLimitView, tardyEquivalentView, absentSymbolView1, absentSymbolView2, tardySymbolView1, tardySymbolView2;
    /**
     * Each row holds two name fields from the roster, the period name, the absence count, the
     * tardy count and the advisor name. Rows are filled in scan order, and the by-class renderers
     * read them in that order.
     */
    String[][] attendanceAtRisk = new String[maxRows][6];
    /**
     * The same rows regrouped by advisor order, then by period order, with rows lacking a listed
     * advisor at the end. The advisor PDF report reads this copy.
     */
    String[][] attendanceAtRiskSorted = new String[maxRows][6];
    /**
     * advisorGroupCount is the number of cards the last advisor renderer drew. It is also the used
     * length of orderedAdvisorNames, which the advisor PDF reports loop over.
     */
    int attendanceAtRiskCount, gradeAtRiskCount, advisorGroupCount;
    /**
     * Each row holds two name fields, the period name, the missing count, the percent text (or
     * "---" when there is no grade) and the advisor name.
     */
    String[][] gradeAtRisk = new String[maxRows][6];
    String[][] gradeAtRiskSorted = new String[maxRows][6];
    /**
     * Created fresh by each report builder, then filled one page at a time from renderPdfPage
     * callbacks and closed after writing.
     */
    PdfDocument pdfDocument;
    /**
     * Both viewer flags are set by detectPdfViewers just before a PDF is opened. The first one
     * found is targeted by the view intent.
     */
    boolean hasAdobeReader;
    boolean hasGoogleViewer;
    /**
     * Number of pageHtml entries that renderPdfPage chains through; every report builder sets it
     * to 1.
     */
    int pageCount;
    String[] pageHtml = new String[10];
    /**
     * Advisor names in card order, with "" standing for the no-advisor card. The advisor renderers
     * write it so that the advisor reports list the same groups as the screen.
     */
    String[] orderedAdvisorNames = new String[30];
    int[] periodCounts = new int[periodCount];

    /**
     * Reads the caller's extras and the stored settings, builds the whole view tree in code,
     * computes both at-risk tables once and shows the list for the starting mode. The extras
     * bundle must be present, because every value is read from it unchecked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = this.getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();
        selectableBackground = new TypedValue();
        // The resolved attribute lands in selectableBackground.resourceId, which the later
        // setBackgroundResource calls on tabs and pickers use.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);

        // get intent data
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        currentMarkingPeriod = extras.getInt("currentMP");
        mode = extras.getString("mode");
        deviceType = extras.getString("deviceType");
        subscriptionActive = extras.getBoolean("isSubscriptionActive");
        bypassSubscription = extras.getBoolean("byPassSubscription");

        // lock phones to portrait
        if(!deviceType.equals("ltablet")&&!deviceType.equals("mtablet")) {
            // Any device type other than the two tablet values is locked to portrait, so phone
            // layouts only have to fit the portrait width bands.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // get the screen width and dpWidth and screen height
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Worked example: a screen 1080 pixels wide at scale 2.625 gives dpWidth 411, which falls
        // in the narrowest layout band (under 450).
        dpWidth = (int) (screenWidth / scale);

        // load the preference strings to get attendance and grade criteria
        String attendanceCriteria = prefs.getString("attendanceCriteria", " ,2,2,1,-1,2,-1, ");
        // The stored list has a placeholder at index 0. Index 1 is the absence limit, 2 the tardy
        // equivalent, 3 and 4 the absent symbol indexes, and 5 and 6 the tardy symbol indexes. The
        // default string yields 2, 2, 1, -1, 2, -1.
        String[] attendanceCriteriaArray = attendanceCriteria.split(",");
        absenceLimit = Integer.parseInt(attendanceCriteriaArray[1]);
        tardyEquivalent = Integer.parseInt(attendanceCriteriaArray[2]);
        absentSymbolIndex1 = Integer.parseInt(attendanceCriteriaArray[3]);
        absentSymbolIndex2 = Integer.parseInt(attendanceCriteriaArray[4]);
        tardySymbolIndex1 = Integer.parseInt(attendanceCriteriaArray[5]);
        // A saved string with fewer fields has no second tardy index, so -1 (none) is used instead
        // of reading past the end.
        if (attendanceCriteriaArray.length > 6){
            tardySymbolIndex2 = Integer.parseInt(attendanceCriteriaArray[6]);
        }else{
            tardySymbolIndex2 = -1;
        }

        // Same placeholder layout. Index 1 is the first missing tag, 2 the second tag, 3 the
        // missing-assignment limit and 4 the percent threshold; the default gives MISSING, ABSENT,
        // 2 and 70.
        String gradeCriteria = prefs.getString("gradeCriteria", " ,MISSING,ABSENT,2,70, ");
        String[] gradeCriteriaArray = gradeCriteria.split(",");
        missingSymbol = gradeCriteriaArray[1];
        absentSymbol = gradeCriteriaArray[2];
        assignmentMissingLimit = Integer.parseInt(gradeCriteriaArray[3]);
        // older saved criteria may lack the grade percent, so check the array length
        if (gradeCriteriaArray.length >= 5){
            // With only four fields the threshold falls back to 70, the same value as in the
            // default string.
            gradePercentThreshold = Integer.parseInt(gradeCriteriaArray[4]);
        }else{
            gradePercentThreshold = 70;
        }

        // split the default attendance symbols into the symbol options
        String defaultAttendance = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols));
        // Index 0 of the split is a placeholder, so labels are copied from indexes 1 through 12.
        // The stored string therefore needs at least 13 fields.
        String[] tempSymbolsArray = defaultAttendance.split(",");
        for (int i = 0; i < 12; i++){
            symbolOptions[i] = tempSymbolsArray[i+1];
        }

        // set the spacing variable
        spacing = (int) (scale * 5);
        // collect the names of the advisors stored in the preferences
        String advisors = prefs.getString("advisors", " , ");
        // Each advisor takes four fields after a leading placeholder, with the name first. For
        // example, " ,A,b,c,d, " splits into 6 parts, giving (6-2)/4 = 1 record named A. Blank
        // names are skipped, so advisorNames stays packed and advisorCount counts only real names.
        String advisorsTempArray[] = advisors.split(",");
        int tempAdvisorCount = (advisorsTempArray.length - 2) / 4;
        advisorCount = 0;
        for (int i = 0; i < tempAdvisorCount; i++) {
            int finalAdvisorRecord = i * 4;
            String checkName = advisorsTempArray[finalAdvisorRecord + 1];
            if (!checkName.equals("")) {
                advisorNames[advisorCount] = advisorsTempArray[finalAdvisorRecord + 1];
                ++advisorCount;
            }
        }

        // Must run before the risk scans, which copy periodNames into each row; the renderers
        // later match rows to periods by that text.
        loadPeriodNames();

        // set layout parameters for various views
        LinearLayout.LayoutParams params  =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity  =  Gravity.CENTER;
        params.weight  =  2;
        LinearLayout.LayoutParams params1  =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);
        params1.gravity  =  Gravity.CENTER;
        params1.weight  =  1;

        // add the root layout
        rootLayout = new LinearLayout(this);
        // The root column holds the toolbar, then the mode bar, then either contentColumn or, on
        // wide screens, a row with the criteria beside contentColumn.
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.rgb(250,250,250));
        contentColumn = new LinearLayout(this);
        contentColumn.setOrientation(LinearLayout.VERTICAL);
        contentColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        contentColumn.setBackgroundColor(Color.rgb(250,250,250));
        // add the criteria holder subview
        criteriaHolder = new LinearLayout(this);
        criteriaHolder.setOrientation(LinearLayout.VERTICAL);
        criteriaHolder.setBackgroundColor(Color.WHITE);
        criteriaHolder.setGravity(Gravity.CENTER);
        criteriaHolder.setElevation(10);

        // add the scroll views
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.rgb(250,250,250));
        // add the container layout
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setBackgroundColor(Color.rgb(250,250,250));
        listContainer.setGravity(Gravity.CENTER);
        // set the padding according to the screen width
        if(dpWidth < 450) {
            // Side padding follows the width band. Under 450dp it is 10dp; up to 900dp it is a
            // sixth of the screen on each side; wider screens get a ninth on each side (2/18). For
            // example, 1200 pixels in the middle band gives 200 pixels per side.
            listContainer.setPadding(spacing * 2, spacing, spacing * 2, spacing);
        }else if(dpWidth < 900) {
            listContainer.setPadding(screenWidth/6, spacing, screenWidth/6, spacing);
        }else{
            listContainer.setPadding(screenWidth * 2/18, spacing, screenWidth * 2/18, spacing);
        }
        // With clipping off, card shadows that fall in the padding stay visible.
        listContainer.setClipToPadding(false);
        scrollView.addView(listContainer);

        // add the toolbar
        toolbar = new Toolbar(this);
        // Registering the toolbar as the support action bar makes getSupportActionBar non-null for
        // the calls below and routes menu taps to onOptionsItemSelected.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable indicator  =  getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(indicator);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setElevation(10);
        rootLayout.addView(toolbar);

        // add the mode bar for icon indicators and tabs to switch modes
        LinearLayout modeBar = new LinearLayout(this);
        modeBar.setOrientation(LinearLayout.HORIZONTAL);
        modeBar.setGravity(Gravity.CENTER_HORIZONTAL);
        modeBar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        modeBar.setElevation(10);

        // Four dp in pixels, the thickness shared by all four tab underlines.
        int lineHeight = (int) (scale * 4);
        // add the attendance icon, text, and underline
        LinearLayout attendanceTab = new LinearLayout(this);
        attendanceTab.setOrientation(LinearLayout.VERTICAL);
        attendanceTab.setGravity(Gravity.CENTER);
        attendanceTab.setClickable(true);
        attendanceTab.setBackgroundResource(selectableBackground.resourceId);

        // switch to attendance mode when tapped
        attendanceTab.setOnClickListener(new View.OnClickListener() {
            // refreshView only redraws. Both tables were computed in onCreate, so switching tabs
            // does not rescan the stored records.
            public void onClick(View v) {
                // MULTIPLY by white keeps the icon's own colors, while MULTIPLY by dark gray dims
                // it, so the active tab stands out.
                attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                attendanceUnderline.setBackgroundColor(Color.WHITE);
                gradeIcon.setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
                // Color 0 is fully transparent, which hides the underline of the inactive tab
                // without removing the view or changing its height.
                gradeUnderline.setBackgroundColor(0);
                mode = "Attendance";
                getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));
                refreshView();
            }
        });
        attendanceIcon = new ImageView(this);
        attendanceIcon.setPadding(spacing * 6,0,spacing * 6,0);

        Drawable checkMark = getDrawable(R.drawable.vector_check);
        attendanceIcon.setImageDrawable(checkMark);

        attendanceUnderline = new TextView(this);
        attendanceUnderline.setHeight(lineHeight);
        attendanceTab.addView(attendanceIcon);
        attendanceTab.addView(attendanceUnderline);

        // add the grade icon, text and underline
        LinearLayout gradeTab = new LinearLayout(this);
        gradeTab.setOrientation(LinearLayout.VERTICAL);
        gradeTab.setClickable(true);
        gradeTab.setBackgroundResource(selectableBackground.resourceId);
        gradeTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attendanceIcon.setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
                attendanceUnderline.setBackgroundColor(0);
                gradeIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                gradeUnderline.setBackgroundColor(Color.WHITE);
                mode = "Grades";
                getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));
                refreshView();
            }
        });
        gradeIcon = new ImageView(this);
        gradeIcon.setPadding(spacing * 6,0,spacing * 6,0);
        Drawable assignment = getDrawable(R.drawable.vector_assignment);
        gradeIcon.setImageDrawable(assignment);

        gradeUnderline = new TextView(this);
        gradeUnderline.setHeight(lineHeight);
        gradeTab.addView(gradeIcon);
        gradeTab.addView(gradeUnderline);

        modeBar.addView(attendanceTab);
        modeBar.addView(gradeTab);

        // Only the exact text "Attendance" selects attendance. Any other value from the intent
        // starts in grade mode with the grade tab highlighted.
        if(mode.equals("Attendance")) {
            getSupportActionBar().setTitle(getString(R.string.AtRiskAttendance));
            // highlight the attendance tab and dim the grade tab
            attendanceIcon.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
            attendanceUnderline.setBackgroundColor(Color.WHITE);
            gradeIcon.setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
            gradeUnderline.setBackgroundColor(0);
        }else{
            getSupportActionBar().setTitle(getString(R.string.AtRiskGrades));
            // set the focus on grade tab
            gradeIcon.setColorFilter(Color.WHITE,PorterDuff.Mode.MULTIPLY);
            gradeUnderline.setBackgroundColor(Color.WHITE);
            attendanceIcon.setColorFilter(Color.rgb(50,50,50), PorterDuff.Mode.MULTIPLY);
            attendanceUnderline.setBackgroundColor(0);
        }

        // add the "by class/by advisor" tabs
        LinearLayout viewBar = new LinearLayout(this);
        viewBar.setOrientation(LinearLayout.HORIZONTAL);
        viewBar.setGravity(Gravity.CENTER_HORIZONTAL);
        viewBar.setPadding(spacing,spacing * 2,spacing,0);

        // build the class tab at the top of the screen
        LinearLayout classTab = new LinearLayout(this);
        classTab.setOrientation(LinearLayout.VERTICAL);
        classTab.setGravity(Gravity.CENTER);
        classTab.setClickable(true);
        classTab.setBackgroundResource(selectableBackground.resourceId);
        classTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                byClassLabel.setTextColor(android.support.v4.content.ContextCompat.getColor(AtRiskStudents.this, R.color.ToolBarColor));
                byClassUnderline.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(AtRiskStudents.this, R.color.ToolBarColor));
                byAdvisorLabel.setTextColor(Color.rgb(80, 80, 80));
                byAdvisorUnderline.setBackgroundColor(0);
                viewType = "class";
                refreshView();
            }
        });
        byClassLabel = new TextView(this);
        byClassLabel.setText(getString(R.string.ByClass));
        byClassLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);

        byClassLabel.setPadding(spacing * 3, spacing,spacing * 3, 0);
        byClassUnderline = new TextView(this);
        byClassUnderline.setHeight(lineHeight);

        classTab.addView(byClassLabel);
        classTab.addView(byClassUnderline);

        // build the advisor tab at the top of the screen
        LinearLayout advisorTab = new LinearLayout(this);
        advisorTab.setOrientation(LinearLayout.VERTICAL);
        advisorTab.setClickable(true);
        advisorTab.setBackgroundResource(selectableBackground.resourceId);
        advisorTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                byClassLabel.setTextColor(Color.rgb(80,80,80));
                byClassUnderline.setBackgroundColor(0);
                byAdvisorLabel.setTextColor(android.support.v4.content.ContextCompat.getColor(AtRiskStudents.this, R.color.ToolBarColor));
                byAdvisorUnderline.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(AtRiskStudents.this, R.color.ToolBarColor));
                viewType = "advisor";
                refreshView();
            }
        });
        byAdvisorLabel = new TextView(this);
        byAdvisorLabel.setText(getString(R.string.ByAdvisor));
        byAdvisorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        byAdvisorLabel.setPadding(spacing * 3, spacing,spacing * 3, 0);
        byAdvisorUnderline = new TextView(this);
        byAdvisorUnderline.setHeight(lineHeight);
        advisorTab.addView(byAdvisorLabel);
        advisorTab.addView(byAdvisorUnderline);

        viewBar.addView(classTab);
        viewBar.addView(advisorTab);

        // set the text color of the view tabs according to which mode is active
        if(viewType.equals("class")) {
            // viewType still holds its "class" default here. onRestoreInstanceState repeats this
            // coloring after a saved advisor view is restored.
            byClassLabel.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
            byClassUnderline.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
            byAdvisorLabel.setTextColor(Color.rgb(80, 80, 80));
            byAdvisorUnderline.setBackgroundColor(0);
        }else{
            byClassLabel.setTextColor(Color.rgb(80, 80, 80));
            byClassUnderline.setBackgroundColor(0);
            byAdvisorLabel.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
            byAdvisorUnderline.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        }

        // add the Subscription Message shown at the bottom of the listContainer scroll view
        subscriptionBanner = new LinearLayout(this);
        // Built once and re-added by refreshView after each renderer clears listContainer.
        // Clearing detaches the banner, which is what allows it to be added again without already
        // having a parent.
        subscriptionBanner.setPadding(0,spacing * 6,0,spacing);
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(20);
        shape.setColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));

        TextView subscriptionMessage = new TextView(this);
        subscriptionMessage.setTextColor(Color.WHITE);
        subscriptionMessage.setBackground(shape);
        subscriptionMessage.setPadding(spacing*2, spacing*2, spacing*2, spacing*2);
        subscriptionMessage.setText(getString(R.string.AtRiskSubscriptionMessage));
        subscriptionMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        subscriptionBanner.addView(subscriptionMessage);

        // Order matters. Building the attendance panel replaces a -1 or blank primary absent or
        // tardy index with a usable one, and computeAttendanceRisk indexes attendanceCodes with
        // those fields unchecked.
        buildGradeCriteriaView();
        buildAttendanceCriteriaView();
        computeAttendanceRisk();
        computeGradeRisk();

        // This horizontal wrapper is only attached when the screen is 900dp or wider.
        LinearLayout wideLayout = new LinearLayout(this);
        wideLayout.setOrientation(LinearLayout.HORIZONTAL);
        wideLayout.setBackgroundColor(Color.rgb(250,250,250));
        LinearLayout.LayoutParams wideLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        wideLayout.setLayoutParams(wideLayoutParams);

        // Below 900dp the criteria panel sits above the view tabs in one scrolling column. At
        // 900dp and wider it becomes a fixed 400dp column to the left of the list.
        if(dpWidth < 900){
            // add the content
            contentColumn.addView(criteriaHolder);
            contentColumn.addView(viewBar);
            contentColumn.addView(scrollView);
            rootLayout.addView(modeBar);
            rootLayout.addView(contentColumn);
        }else{
            // on wide screens, place the criteria beside the list
            attendanceCriteriaView.setElevation(0);
            // In the side-by-side layout the holder casts the shadow, so the panels inside it drop
            // their own.
            gradeCriteriaView.setElevation(0);
            rootLayout.addView(modeBar);
            // save the scaled criteria width to add to criteriaHolder
            int scaledCriteriaWidth = (int) (scale * 400);
            criteriaHolder.setLayoutParams(new LinearLayout.LayoutParams(scaledCriteriaWidth,LinearLayout.LayoutParams.MATCH_PARENT));
            criteriaHolder.setBackgroundColor(Color.WHITE);
            criteriaHolder.setElevation(5);
            contentColumn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            contentColumn.addView(viewBar);
            contentColumn.addView(scrollView);

            wideLayout.addView(criteriaHolder);
            wideLayout.addView(contentColumn);
            rootLayout.addView(wideLayout);
        }

        // display the chosen list
        refreshView();

        // By this point both tables are filled and the list for the starting mode and view has
        // been drawn into the tree.
        setContentView(rootLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_at_risk, menu);
        // Returning true makes the inflated PDF and tips items appear on the toolbar.
        return true;
    }

    /**
     * Handles back, PDF export and the tips toggle, then returns the superclass result for every
     * item, including those handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // if home is selected, just finish
                finish();
                break;
            case R.id.PDF:
                // create a PDF of the current At Risk report
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Before Android M, storage permission is granted at install time, so the
                    // export runs directly.
                    exportPdf();
                }else{
                    // On M and later, the write permission is checked at run time. A request that
                    // is still pending is resolved in onRequestPermissionsResult under request
                    // code 10.
                    int writePermissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                        exportPdf();
                    } else {
                        // This returns true after an earlier denial without "don't ask again", so
                        // an explanation with a Continue action is shown before asking again.
                        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Snackbar.LENGTH_INDEFINITE keeps the rationale on screen until the
                            // user acts on it.
                            Snackbar.make(rootLayout,getString(R.string.ApprovePDFStorage), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Request permission since it has not been granted.
                                    android.support.v4.app.ActivityCompat.requestPermissions(AtRiskStudents.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                                }
                            }).show();
                        } else {
                            // Request permission directly
                            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                        }
                    }
                }
                break;

            case R.id.TipsOverlay:
                // display the tips overlay
                if(!tipsShown){
                    // tipsShown tracks whether the overlay is visible, so the same menu item opens
                    // and closes it.
                    showTipsOverlay();
                }else{
                    tipsOverlay.setVisibility(View.GONE);
                    tipsShown = false;
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the grade criteria panel once, reading the parsed criteria fields, so onCreate must
     * have set them first. The value views are kept in fields so the pickers can update their text
     * in place.
     */
    public void buildGradeCriteriaView(){
        int columnWidth = (int) (scale * 220);
        gradeCriteriaView = new LinearLayout(this);
        gradeCriteriaView.setOrientation(LinearLayout.VERTICAL);
        gradeCriteriaView.setBackgroundColor(Color.WHITE);
        gradeCriteriaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        // add the criteria title to the criteria holder
        TextView criteriaTitle = new TextView(this);
        criteriaTitle.setText(getString(R.string.GradeCriteria));
        criteriaTitle.setTextColor(Color.rgb(30,30,30));
        criteriaTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        criteriaTitle.setWidth(columnWidth);
        criteriaTitle.setPadding(spacing,spacing,spacing,spacing);

        // add the minimum number of missing assignments criteria
        LinearLayout assignmentMissingCriteria = new LinearLayout(this);
        assignmentMissingCriteria.setOrientation(LinearLayout.HORIZONTAL);
        assignmentMissingCriteria.setPadding(spacing,spacing,spacing,spacing);
        TextView assignmentMissingText = new TextView(this);
        // The label shows the comparison that computeGradeRisk uses: missing count >= limit.
        assignmentMissingText.setText(getString(R.string.AtRiskMissingAssignments) + " >=");
        assignmentMissingText.setTextColor(Color.rgb(80,80,80));
        assignmentMissingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        assignmentMissingText.setWidth(columnWidth);
        assignmentMissingView = new TextView(this);

        assignmentMissingView.setText(Integer.toString(assignmentMissingLimit));
        assignmentMissingView.setPadding(spacing * 8, 0, spacing * 8, 0);
        assignmentMissingView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        assignmentMissingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        assignmentMissingView.setClickable(true);
        assignmentMissingView.setBackgroundResource(selectableBackground.resourceId);
        // The tag tells showNumberPicker which field to change and which list of numbers to offer.
        assignmentMissingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // choose the minimum number of missing assignments
                showNumberPicker(assignmentMissingView, "AssignmentMissingInt");
            }
        });
        assignmentMissingCriteria.addView(assignmentMissingText);
        assignmentMissingCriteria.addView(assignmentMissingView);


        // add the criteria for choosing the grade symbols to check
        LinearLayout missingSymbolsCriteria = new LinearLayout(this);
        missingSymbolsCriteria.setOrientation(LinearLayout.HORIZONTAL);
        missingSymbolsCriteria.setPadding(spacing,spacing,spacing,spacing);
        TextView missingSymbolsText = new TextView(this);
        missingSymbolsText.setText(getString(R.string.MissingSymbols));
        missingSymbolsText.setTextColor(Color.rgb(80, 80, 80));
        missingSymbolsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        missingSymbolsText.setWidth(columnWidth);

        // add a column to hold the two symbol views
        LinearLayout symbolViewHolder = new LinearLayout(this);
        symbolViewHolder.setOrientation(LinearLayout.VERTICAL);
        missingSymbolView1 = new TextView(this);
        missingSymbolView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        missingSymbolView1.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        missingSymbolView1.setPadding(spacing * 2, spacing,spacing * 2, spacing);
        missingSymbolView1.setClickable(true);
        missingSymbolView1.setBackgroundResource(selectableBackground.resourceId);
        missingSymbolView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // display the menu of symbols from which to choose
                showValuePicker(missingSymbolView1, "missing1");
            }
        });
        // get the symbol which corresponds to the missing selected tag
        if(missingSymbol.equals("MISSING")){
            // Stored tags map to localized labels here. The picker later maps a chosen label back
            // to a tag by comparing it with these same strings.
            missingSymbolView1.setText(getString(R.string.MissingValue));
        }else if(missingSymbol.equals("ABSENT")){
            missingSymbolView1.setText(getString(R.string.AbsentValue));
        }

        missingSymbolView2 = new TextView(this);
        missingSymbolView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        missingSymbolView2.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        missingSymbolView2.setPadding(spacing * 2, spacing,spacing * 2, spacing);
        missingSymbolView2.setClickable(true);
        missingSymbolView2.setBackgroundResource(selectableBackground.resourceId);
        missingSymbolView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // display the menu of symbols from which to choose
                showValuePicker(missingSymbolView2, "missing2");
            }
        });

        // get the symbol for the absent tag
        if(absentSymbol.equals("MISSING")){
            // The second slot also maps "None", which disables it in computeGradeRisk, and "",
            // which stands for an entry with no grade.
            missingSymbolView2.setText(getString(R.string.MissingValue));
        }else if(absentSymbol.equals("ABSENT")){
            missingSymbolView2.setText(getString(R.string.AbsentValue));
        }else if(absentSymbol.equals("None")){
            missingSymbolView2.setText(getString(R.string.None));
        }else if(absentSymbol.equals("")){
            missingSymbolView2.setText(getString(R.string.NoGradeText));
        }

        symbolViewHolder.addView(missingSymbolView1);
        symbolViewHolder.addView(missingSymbolView2);

        missingSymbolsCriteria.addView(missingSymbolsText);
        missingSymbolsCriteria.addView(symbolViewHolder);

        // add the percentage filter
        LinearLayout gradePercentCriteria = new LinearLayout(this);
        gradePercentCriteria.setOrientation(LinearLayout.HORIZONTAL);
        gradePercentCriteria.setPadding(spacing,spacing,spacing,spacing);
        TextView gradePercentText = new TextView(this);
        // The label matches computeGradeRisk, which flags percent grades at or below the
        // threshold.
        gradePercentText.setText(getString(R.string.AtRiskGradePercent) + " <=");
        gradePercentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        gradePercentText.setTextColor(Color.rgb(80,80,80));
        gradePercentText.setWidth(columnWidth);

        gradePercentView = new TextView(this);
        gradePercentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        gradePercentView.setPadding(spacing * 4, 0, spacing * 4, 0);
        gradePercentView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        gradePercentView.setClickable(true);
        gradePercentView.setBackgroundResource(selectableBackground.resourceId);
        gradePercentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // choose the grade percent threshold
                showNumberPicker(gradePercentView, "PercentInt");
            }
        });
        gradePercentView.setText(gradePercentThreshold + "%");

        gradePercentCriteria.addView(gradePercentText);
        gradePercentCriteria.addView(gradePercentView);

        gradeCriteriaView.addView(criteriaTitle);
        gradeCriteriaView.addView(assignmentMissingCriteria);
        gradeCriteriaView.addView(missingSymbolsCriteria);
        gradeCriteriaView.addView(gradePercentCriteria);
    }

    /**
     * Builds the attendance panel and normalizes the symbol indexes. Each first-slot index ends up
     * pointing at a non-blank label, and each second-slot index either does so or is -1. The
     * normalized values stay in the fields and are written back by the next saveCriteria in
     * attendance mode.
     */
    public void buildAttendanceCriteriaView(){
        int columnWidth;
        // Below 360dp the label column shrinks from 220dp to 180dp to leave room for the two
        // symbol columns.
        if(dpWidth < 360){
            columnWidth = (int) (scale * 180);
        }else{
            columnWidth = (int) (scale * 220);
        }
        // add the criteria for number of absences
        attendanceCriteriaView = new LinearLayout(this);
        attendanceCriteriaView.setOrientation(android.widget.LinearLayout.VERTICAL);
        attendanceCriteriaView.setBackgroundColor(Color.WHITE);
        attendanceCriteriaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        // add the criteria title to the attendance criteria holder
        TextView attendanceCriteriaTitle = new TextView(this);
        attendanceCriteriaTitle.setText(getString(R.string.AttendanceCriteria));
        attendanceCriteriaTitle.setTextColor(Color.rgb(30,30,30));
        attendanceCriteriaTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        attendanceCriteriaTitle.setWidth(columnWidth);
        attendanceCriteriaTitle.setPadding(spacing,spacing,spacing,spacing);

        // add the minimum number of absences criteria
        LinearLayout absenceLimitCriteria = new LinearLayout(this);
        absenceLimitCriteria.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        absenceLimitCriteria.setPadding(spacing,spacing,spacing,spacing);
        TextView absenceLimitText = new TextView(this);
        absenceLimitText.setText(getString(R.string.TotalAbsences) + " >=");
        absenceLimitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        absenceLimitText.setTextColor(Color.rgb(80,80,80));
        absenceLimitText.setWidth(columnWidth);
        absenceLimitView = new TextView(this);
        absenceLimitView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        absenceLimitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        absenceLimitView.setPadding(spacing * 3, 0, spacing * 3, 0);
        absenceLimitView.setClickable(true);
        absenceLimitView.setBackgroundResource(selectableBackground.resourceId);
        absenceLimitView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // update the attendance at risk using the total absences criteria
                showNumberPicker(absenceLimitView, "AttendanceMissingInt");
            }
        });
        absenceLimitView.setText(absenceLimit + "");

        absenceLimitCriteria.addView(absenceLimitText);
        absenceLimitCriteria.addView(absenceLimitView);

        // add the criteria for choosing the primary and secondary absent symbols to check
        int secondaryColViewWidth = (int) (scale * 60);
        int secondaryColViewWidthWide = (int) (scale * 80);
        LinearLayout absentSymbolsCriteria1 = new LinearLayout(this);
        absentSymbolsCriteria1.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        absentSymbolsCriteria1.setPadding(spacing,spacing,spacing,spacing);
        TextView absentSymbolsText1 = new TextView(this);
        absentSymbolsText1.setText(getString(R.string.AbsentSymbols));
        absentSymbolsText1.setTextColor(Color.rgb(80,80,80));
        absentSymbolsText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        absentSymbolsText1.setWidth(columnWidth);
        absentSymbolView1 = new TextView(this);
        absentSymbolView1.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        absentSymbolView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        absentSymbolView1.setPadding(spacing,spacing,spacing,spacing);
        absentSymbolView1.setWidth(secondaryColViewWidth);
        absentSymbolView1.setClickable(true);
        absentSymbolView1.setBackgroundResource(selectableBackground.resourceId);
        absentSymbolView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // choose the primary absent symbol
                showValuePicker(absentSymbolView1, "attendanceAbsent1");
            }
        });
        // Example: a stored -1 becomes index 1; if label 1 is blank, index 0 is used instead.
        // Index 0 is shown as is, even when blank.
        if(absentSymbolIndex1 == -1){
            absentSymbolIndex1 = 1;
        }
        if(symbolOptions[absentSymbolIndex1].equals("")){
            absentSymbolIndex1 = 0;
        }
        absentSymbolView1.setText(symbolOptions[absentSymbolIndex1]);

        absentSymbolView2 = new TextView(this);
        absentSymbolView2.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        absentSymbolView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        absentSymbolView2.setPadding(spacing,spacing,spacing,spacing);
        absentSymbolView2.setWidth(secondaryColViewWidthWide);
        absentSymbolView2.setClickable(true);
        absentSymbolView2.setBackgroundResource(selectableBackground.resourceId);
        absentSymbolView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // choose the secondary absent symbol
                showValuePicker(absentSymbolView2, "attendanceAbsent2");
            }
        });
        // A second index that points at a blank label is reset to -1, so it shows None and is
        // skipped in the scan.
        if(absentSymbolIndex2 == -1){
            absentSymbolView2.setText(getString(R.string.None));
        }else if(symbolOptions[absentSymbolIndex2].equals("")){
            absentSymbolIndex2 = -1;
            absentSymbolView2.setText(getString(R.string.None));
        }else{
            absentSymbolView2.setText(symbolOptions[absentSymbolIndex2]);
        }

        absentSymbolsCriteria1.addView(absentSymbolsText1);
        absentSymbolsCriteria1.addView(absentSymbolView1);
        absentSymbolsCriteria1.addView(absentSymbolView2);

        // add the tardy equivalent to absences criteria
        LinearLayout tardyEquivalentCriteria = new LinearLayout(this);
        tardyEquivalentCriteria.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        tardyEquivalentCriteria.setPadding(spacing,spacing,spacing,spacing);
        TextView tardyEquivalentText = new TextView(this);
        tardyEquivalentText.setText(getString(R.string.TardyEqualToAbsence));
        tardyEquivalentText.setTextColor(Color.rgb(80,80,80));
        tardyEquivalentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        tardyEquivalentText.setWidth(columnWidth);

        tardyEquivalentView = new TextView(this);
        tardyEquivalentView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        tardyEquivalentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        tardyEquivalentView.setPadding(spacing * 3, 0, spacing * 3, 0);
        tardyEquivalentView.setClickable(true);
        tardyEquivalentView.setBackgroundResource(selectableBackground.resourceId);
        tardyEquivalentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // choose how many tardies equal one absence
                showNumberPicker(tardyEquivalentView, "AttendanceTardyEquivalent");
            }
        });

        // Shown as a bare number, for example "2" when two tardies make one absence.
        tardyEquivalentView.setText(tardyEquivalent + "");

        tardyEquivalentCriteria.addView(tardyEquivalentText);
        tardyEquivalentCriteria.addView(tardyEquivalentView);

        // add the criteria for choosing the primary and secondary tardy symbols to check
        LinearLayout tardySymbolsCriteria2 = new LinearLayout(this);
        tardySymbolsCriteria2.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        tardySymbolsCriteria2.setPadding(spacing,spacing,spacing,spacing);
        TextView tardySymbolsText1 = new TextView(this);
        tardySymbolsText1.setText(getString(R.string.TardySymbols));
        tardySymbolsText1.setTextColor(Color.rgb(80,80,80));
        tardySymbolsText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        tardySymbolsText1.setWidth(columnWidth);
        tardySymbolView1 = new TextView(this);
        tardySymbolView1.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        tardySymbolView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);

        tardySymbolView1.setWidth(secondaryColViewWidth);
        tardySymbolView1.setPadding(spacing,spacing,spacing,spacing);
        tardySymbolView1.setClickable(true);
        tardySymbolView1.setBackgroundResource(selectableBackground.resourceId);
        tardySymbolView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // choose the primary tardy symbol
                showValuePicker(tardySymbolView1, "attendanceTardy1");
            }
        });
        // A stored -1 falls back to option 2. An empty option then falls back to option 0, so the
        // primary tardy symbol always points at a slot that can be matched and shown.
        if(tardySymbolIndex1 == -1){
            tardySymbolIndex1 = 2;
        }
        if(symbolOptions[tardySymbolIndex1].equals("")){
            tardySymbolIndex1 = 0;
        }
        tardySymbolView1.setText(symbolOptions[tardySymbolIndex1]);

        tardySymbolView2 = new TextView(this);
        tardySymbolView2.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        tardySymbolView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        // Same rule as the second absent slot: -1 or a blank label shows None and leaves the index
        // at -1.
        if(tardySymbolIndex2 == -1){
            tardySymbolView2.setText(getString(R.string.None));
        }else if(symbolOptions[tardySymbolIndex2].equals("")){
            tardySymbolIndex2 = -1;
            tardySymbolView2.setText(getString(R.string.None));
        }else{
            tardySymbolView2.setText(symbolOptions[tardySymbolIndex2]);
        }
        tardySymbolView2.setPadding(spacing,spacing,spacing,spacing);
        tardySymbolView2.setWidth(secondaryColViewWidthWide);
        tardySymbolView2.setClickable(true);
        tardySymbolView2.setBackgroundResource(selectableBackground.resourceId);
        tardySymbolView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // choose the secondary tardy symbol
                showValuePicker(tardySymbolView2, "attendanceTardy2");
            }
        });

        tardySymbolsCriteria2.addView(tardySymbolsText1);
        tardySymbolsCriteria2.addView(tardySymbolView1);
        tardySymbolsCriteria2.addView(tardySymbolView2);

        // Panel order is title, absence limit, absent symbols, tardy equivalent, then tardy
        // symbols.
        attendanceCriteriaView.addView(attendanceCriteriaTitle);
        attendanceCriteriaView.addView(absenceLimitCriteria);
        attendanceCriteriaView.addView(absentSymbolsCriteria1);
        attendanceCriteriaView.addView(tardyEquivalentCriteria);
        attendanceCriteriaView.addView(tardySymbolsCriteria2);
    }

    /**
     * Scans each class roster for the current year and marking period, counts absent and tardy
     * codes per student, and records those whose total meets absenceLimit; it then builds the
     * advisor-ordered copy. The count is reset first, so calling it again replaces earlier results
     * rather than appending.
     */
    public void computeAttendanceRisk() {
        // for each student, if total absences and tardies >= total set up in criteria;
        String[] yearArray;
        String attendanceArrayString;
        String[] attendanceArray;
        int totalAbsences, totalTardies;
        attendanceAtRiskCount = 0;
        int periodLoopLimit;
        // Without the full feature set, only period index 0 is scanned. The renderers and the sort
        // use the same limit, so they never look at rows from other periods.
        if(subscriptionActive || bypassSubscription) {
            periodLoopLimit = periodCount;
        }else{
            periodLoopLimit = 1;
        }
        for (int i = 0; i < periodLoopLimit; i++) {
            // The key packs year, marking period and period index. For example, year 7, marking
            // period 2 and period 3 give 70000 + 200 + 3 = 70203.
            int classNameKey = currentYear * 10000 + currentMarkingPeriod * 100 + i;
            String classStudentsString = prefs.getString("classStudentNames" + classNameKey, " , ");
            String[] classStudents = classStudentsString.split(",");
            // The roster has a placeholder first, then four fields per student. A split of length
            // 10 gives (10-2)/4 = 2 students; the default " , " gives 0.
            int tempNameCount = (classStudents.length - 2) / 4;
            for (int j = 0; j < tempNameCount; j++) {
                int tempNameLocation = j * 4;
                // Joining the first three fields makes the per-student part of the attendance and
                // year keys.
                String studentNameKey = classStudents[tempNameLocation + 1] + classStudents[tempNameLocation + 2] + classStudents[tempNameLocation + 3];
                attendanceArrayString = prefs.getString("attendance" + classNameKey + studentNameKey, " ,");
                attendanceArray = attendanceArrayString.split(",");
                totalAbsences = 0;
                totalTardies = 0;
                // check the attendance codes used in calculating at risk
                for (int k = 0; k < attendanceArray.length - 2; k++) {
                    // Entries 1 through length-2 are examined, which skips the placeholder at
                    // index 0 and the final element.
                    String symbol = attendanceArray[k + 1];
                    // Each entry is compared with up to four codes. Second slots at -1 are
                    // skipped, and the primary indexes were normalized by
                    // buildAttendanceCriteriaView.
                    if (symbol.equals(attendanceCodes[absentSymbolIndex1])) ++totalAbsences;
                    if (absentSymbolIndex2 != -1 && symbol.equals(attendanceCodes[absentSymbolIndex2])) {
                        ++totalAbsences;
                    }
                    if (symbol.equals(attendanceCodes[tardySymbolIndex1])) ++totalTardies;
                    if (tardySymbolIndex2 != -1 && symbol.equals(attendanceCodes[tardySymbolIndex2])) {
                        ++totalTardies;
                    }
                }

                // Integer division turns tardies into whole absences. For example, 1 absence plus
                // 3 tardies with an equivalent of 2 gives 1 + 3/2 = 2, which meets a limit of 2.
                int totalMissed = totalAbsences + totalTardies / tardyEquivalent;
                if (totalMissed >= absenceLimit) {
                    // Field 10 of the student's year record is stored as the advisor name and
                    // compared with advisorNames during the sort.
                    yearArray = prefs.getString("year" + currentYear + studentNameKey, " , ").split(",");
                    attendanceAtRisk[attendanceAtRiskCount][0] = classStudents[tempNameLocation + 1];
                    attendanceAtRisk[attendanceAtRiskCount][1] = classStudents[tempNameLocation + 2];
                    attendanceAtRisk[attendanceAtRiskCount][2] = periodNames[i];
                    attendanceAtRisk[attendanceAtRiskCount][3] = totalAbsences + "";
                    attendanceAtRisk[attendanceAtRiskCount][4] = totalTardies + "";
                    attendanceAtRisk[attendanceAtRiskCount][5] = yearArray[10];
                    ++attendanceAtRiskCount;
                }

            }
        }
        // build the attendanceAtRiskSorted array
        boolean[] delete = new boolean[attendanceAtRiskCount];
        // delete[j] marks rows already copied, so the second pass adds only rows whose advisor
        // field matched no listed advisor in a scanned period.
        for (int i = 0; i < attendanceAtRiskCount; i++){
            delete[i] = false;
        }
        int index = 0;
        // Output order is advisor (in stored order), then period index, then scan order. For
        // example, rows for advisor A in periods 2 and 1 come out with period 1 first.
        for (int i = 0; i < advisorCount; i++) {
            for (int p = 0; p < periodLoopLimit; p++) {
                for (int j = 0; j < attendanceAtRiskCount; j++) {
                    if (attendanceAtRisk[j][5].equals(advisorNames[i]) && attendanceAtRisk[j][2].equals(periodNames[p])){
                        attendanceAtRiskSorted[index][0] = attendanceAtRisk[j][0];
                        attendanceAtRiskSorted[index][1] = attendanceAtRisk[j][1];
                        attendanceAtRiskSorted[index][2] = attendanceAtRisk[j][2];
                        attendanceAtRiskSorted[index][3] = attendanceAtRisk[j][3];
                        attendanceAtRiskSorted[index][4] = attendanceAtRisk[j][4];
                        attendanceAtRiskSorted[index][5] = attendanceAtRisk[j][5];
                        delete[j] = true;
                        ++index;
                    }
                }
            }
        }
        // now load anyone who doesn't have an advisor assigned
        for (int j = 0; j < attendanceAtRiskCount; j++) {
            // Rows with an empty advisor field, and rows whose advisor is not in advisorNames,
            // both land here in scan order after every grouped row.
            if (delete[j] == false){
                attendanceAtRiskSorted[index][0] = attendanceAtRisk[j][0];
                attendanceAtRiskSorted[index][1] = attendanceAtRisk[j][1];
                attendanceAtRiskSorted[index][2] = attendanceAtRisk[j][2];
                attendanceAtRiskSorted[index][3] = attendanceAtRisk[j][3];
                attendanceAtRiskSorted[index][4] = attendanceAtRisk[j][4];
                attendanceAtRiskSorted[index][5] = attendanceAtRisk[j][5];
                ++index;
            }
        }
    }

    /**
     * Grade counterpart of computeAttendanceRisk. For each scanned student it counts assignment
     * entries equal to the missing tags and asks GradeCalculator for the percent grade, records
     * those meeting either rule, then builds the advisor-ordered copy.
     */
    public void computeGradeRisk() {
        int periodLoopLimit;
        if(subscriptionActive || bypassSubscription) {
            periodLoopLimit = periodCount;
        }else{
            periodLoopLimit = 1;
        }

        gradeAtRiskCount = 0;
        for (int i = 0; i < periodLoopLimit; i++) {
            int classNameKey = currentYear * 10000 + currentMarkingPeriod * 100 + i;
            String classStudentsString = prefs.getString("classStudentNames" + classNameKey, " , ");
            String[] classStudents = classStudentsString.split(",");
            int tempNameCount = (classStudents.length - 2) / 4;
            for (int j = 0; j < tempNameCount; j++) {
                int tempNameLocation = j * 4;
                String studentNameKey = classStudents[tempNameLocation + 1] + classStudents[tempNameLocation + 2] + classStudents[tempNameLocation + 3];
                // The assignment list uses the same placeholder layout; entries 1 through length-2
                // are examined below.
                String assignmentString = prefs.getString("as" + classNameKey + studentNameKey, " ,");
                String[] assignmentsArray = assignmentString.split(",");
                // The result is truncated to int. A value of -1 is shown below as "---", and any
                // negative value fails the percent rule.
                int percentGrade = (int)(new GradeCalculator().getStudentGrade(this, studentNameKey, classNameKey));

                int totalMissing = 0;
                // check the assignments to find ones which are Missing or equivalents like ABSENT
                for (int k = 0; k < assignmentsArray.length - 2; k++) {
                    String symbol = assignmentsArray[k + 1];
                    // The second tag is skipped when it is "None". missingSymbol has no such check
                    // and is compared exactly as stored.
                    if (symbol.equals(missingSymbol)) ++totalMissing;
                    if (!absentSymbol.equals("None")){
                        if (symbol.equals(absentSymbol)) ++totalMissing;
                    }
                }
                // check if missing assignments are above the number selected
                if (totalMissing >= assignmentMissingLimit || (percentGrade <= gradePercentThreshold && percentGrade >= 0)) {
                    // Reached when either rule holds. For example, 1 missing entry against a limit
                    // of 2 fails the count, but a grade of 68 against a threshold of 70 still
                    // flags the student.
                    String[] yearArray = prefs.getString("year" + currentYear + studentNameKey, " , ").split(",");
                    gradeAtRisk[gradeAtRiskCount][0] = classStudents[tempNameLocation + 1];
                    gradeAtRisk[gradeAtRiskCount][1] = classStudents[tempNameLocation + 2];
                    gradeAtRisk[gradeAtRiskCount][2] = periodNames[i];
                    gradeAtRisk[gradeAtRiskCount][3] = totalMissing + "";
                    if(percentGrade == -1){
                        gradeAtRisk[gradeAtRiskCount][4] = "---";
                    }else{
                        gradeAtRisk[gradeAtRiskCount][4] = percentGrade + "%";
                    }
                    gradeAtRisk[gradeAtRiskCount][5] = yearArray[10];
                    ++gradeAtRiskCount;
                }
            }
        }
        // build the gradeAtRiskSorted array
        boolean[] delete = new boolean[gradeAtRiskCount];
        // Same advisor, period and scan-order regrouping as the attendance sort, with unmatched
        // rows appended last.
        for (int i = 0; i < gradeAtRiskCount; i++) {
            delete[i] = false;
        }
        int index = 0;
        for (int i = 0; i < advisorCount; i++) {
            for (int p = 0; p < periodLoopLimit; p++) {
                for (int j = 0; j < gradeAtRiskCount; j++) {
                    if (gradeAtRisk[j][5].equals(advisorNames[i]) && gradeAtRisk[j][2].equals(periodNames[p])) {
                        gradeAtRiskSorted[index][0] = gradeAtRisk[j][0];
                        gradeAtRiskSorted[index][1] = gradeAtRisk[j][1];
                        gradeAtRiskSorted[index][2] = gradeAtRisk[j][2];
                        gradeAtRiskSorted[index][3] = gradeAtRisk[j][3];
                        gradeAtRiskSorted[index][4] = gradeAtRisk[j][4];
                        gradeAtRiskSorted[index][5] = gradeAtRisk[j][5];
                        delete[j] = true;
                        ++index;
                    }
                }
            }
        }
        // now load anyone who doesn't have an advisor assigned
        for (int j = 0; j < gradeAtRiskCount; j++){
            if (delete[j] == false) {
                gradeAtRiskSorted[index][0] = gradeAtRisk[j][0];
                gradeAtRiskSorted[index][1] = gradeAtRisk[j][1];
                gradeAtRiskSorted[index][2] = gradeAtRisk[j][2];
                gradeAtRiskSorted[index][3] = gradeAtRisk[j][3];
                gradeAtRiskSorted[index][4] = gradeAtRisk[j][4];
                gradeAtRiskSorted[index][5] = gradeAtRisk[j][5];
                ++index;
            }
        }
    }

    /**
     * Redraws listContainer with one card per scanned period that has attendance rows; each row
     * shows the name and the absence and tardy counts. It reads the unsorted table and matches
     * rows to periods by period name.
     */
    public void showAttendanceByClass() {

        int nameColumnWidth;
        // The name column widens with the screen: 300dp above 900dp, 240dp above 450dp, otherwise
        // 200dp.
        if(dpWidth > 900){
            nameColumnWidth = (int) (scale * 300);
        }else if(dpWidth > 450){
            nameColumnWidth = (int) (scale * 240);
        }else{
            nameColumnWidth = (int) (scale * 200);
        }
        int periodLoopLimit;
        if(subscriptionActive || bypassSubscription) {
            periodLoopLimit = periodCount;
        }else{
            periodLoopLimit = 1;
        }

        // for each period, create a card listing its at risk students
        listContainer.removeAllViews();
        // The removeAllViews call just above clears earlier cards and the banner; refreshView
        // re-adds the banner afterwards.
        LinearLayout periodLayout, studentRow;
        int totalAtRisk;
        for (int i = 0; i < periodLoopLimit; ++i) {
            periodLayout = new LinearLayout(this);
            periodLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
            periodLayout.setGravity(Gravity.CENTER);
            periodLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            periodLayout.setPadding(0, 0, 0, spacing * 2);
            periodLayout.setClipToPadding(false);
            // Clipping to the rounded background's outline keeps the colored header inside the
            // card's corners.
            periodLayout.setClipToOutline(true);
            periodLayout.setElevation(5);

            // totalAtRisk counts the rows placed in this card. It decides when the header is added
            // and whether the card is attached at all.
            totalAtRisk = 0;
            for (int j = 0; j < attendanceAtRiskCount; j++) {
                if (attendanceAtRisk[j][2].equals(periodNames[i])) {
                    studentRow = new LinearLayout(this);
                    studentRow.setOrientation(LinearLayout.HORIZONTAL);
                    studentRow.setGravity(Gravity.CENTER);
                    // add the student name to the entry row
                    TextView at_riskName = new TextView(this);
                    at_riskName.setWidth(nameColumnWidth);
                    at_riskName.setTextColor(Color.rgb(60,60,60));
                    at_riskName.setPadding(spacing * 3, spacing, spacing, 0);
                    at_riskName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    at_riskName.setText(attendanceAtRisk[j][0] + " " + attendanceAtRisk[j][1]);
                    // add the number absent and number tardy to the entry row
                    TextView at_riskAbsencesTardies = new TextView(this);
                    at_riskAbsencesTardies.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    at_riskAbsencesTardies.setTextColor(Color.rgb(60,60,60));
                    at_riskAbsencesTardies.setText(attendanceAtRisk[j][3] + " " + getString(R.string.AbsentAbbreviation) + ", " + attendanceAtRisk[j][4] + " " + getString(R.string.TardyAbbreviation));
                    // add the name and absences/tardies to the entry row
                    studentRow.addView(at_riskName);
                    studentRow.addView(at_riskAbsencesTardies);

                    // if this is the first at risk student, add a Period #, so no others need to be added to the list
                    if (totalAtRisk == 0) {

                        TextView periodText = new TextView(this);
                        periodText.setText(periodNames[i]);
                        periodText.setPadding(spacing * 4, spacing, spacing * 2, spacing);
                        periodText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        periodText.setTextColor(Color.WHITE);
                        periodText.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
                        periodLayout.addView(periodText);
                    }

                    periodLayout.addView(studentRow);
                    // increment the total number of students at risk for the period
                    ++totalAtRisk;
                }
            }
            // if periodLayout contains at risk students, add to the list
            if (totalAtRisk > 0) {
                //add empty line between top of list and first item
                TextView topEmptyLine = new TextView(this);
                topEmptyLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                topEmptyLine.setText(" ");

                // A spacer goes before each card, which separates the cards and offsets the first
                // one from the top.
                listContainer.addView(topEmptyLine);
                listContainer.addView(periodLayout);
            }
        }
    }

        /**
         * Redraws listContainer with one card per advisor who has attendance rows, then a card for
         * rows with an empty advisor field. Each card lists period subheadings followed by student
         * rows. It also rewrites orderedAdvisorNames and advisorGroupCount, which the advisor PDF
         * report reads.
         */
        public void showAttendanceByAdvisor() {

        int nameColumnWidth;
        if(dpWidth > 900){
            nameColumnWidth = (int) (scale * 300);
        }else if(dpWidth > 450){
            nameColumnWidth = (int) (scale * 240);
        }else{
            nameColumnWidth = (int) (scale * 200);
        }
        int periodLoopLimit;
        if(subscriptionActive || bypassSubscription) {
            periodLoopLimit = periodCount;
        }else{
            periodLoopLimit = 1;
        }
        // for each advisor, create a card with an advisor title, then rows grouped by period
        // each row contains the student name and the number absent/tardy
        listContainer.removeAllViews();
        LinearLayout advisorLayout, studentRow;
        int totalAtRisk;
        // Reset on every redraw so that a PDF made afterwards matches what was last shown.
        advisorGroupCount = 0;
        // The following block lays out Students with Advisors first
        for (int i = 0; i < advisorCount; ++i) {
            totalAtRisk = 0;
            for (int j = 0; j < attendanceAtRiskCount; j++) {
                // The first pass only counts, so an advisor with no rows gets neither a card nor
                // an entry in orderedAdvisorNames.
                if (attendanceAtRisk[j][5].equals(advisorNames[i])){
                    ++totalAtRisk;
                }
            }
            // if there are no at riskstudents for this advisor, go to the next advisor
            if (totalAtRisk == 0){
                continue;
            }else{
                orderedAdvisorNames[advisorGroupCount] = advisorNames[i];
                ++advisorGroupCount;
                // build an advisor column, with a TextView row displaying the period, then student name and num absent and tardy
                advisorLayout = new LinearLayout(this);
                advisorLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
                advisorLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                advisorLayout.setPadding(0, 0, 0, spacing * 2);
                advisorLayout.setClipToPadding(false);
                advisorLayout.setClipToOutline(true);
                advisorLayout.setElevation(5);

                // add an advisor Title view at the top of the column
                TextView advisorTitleView = new TextView(this);
                advisorTitleView.setText(advisorNames[i]);
                advisorTitleView.setPadding(spacing * 4, spacing, spacing * 2, spacing);
                advisorTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                advisorTitleView.setTextColor(Color.WHITE);
                advisorTitleView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
                advisorLayout.addView(advisorTitleView);

                // add a row for each period with always 2 columns: student name, then # absent/tardy
                for (int p = 0; p < periodLoopLimit; p++) {
                    totalAtRisk = 0;
                    for (int j = 0; j < attendanceAtRiskCount; j++) {
                        // check if student meets criteria for this list
                        if (attendanceAtRisk[j][5].equals(advisorNames[i]) && attendanceAtRisk[j][2].equals(periodNames[p])) {
                            ++totalAtRisk;
                        }
                    }
                    // if there are no at risk students in this period, go to the next period
                    if (totalAtRisk == 0) {
                        continue;
                    } else {

                        TextView periodTitle = new TextView(this);
                        periodTitle.setTextColor(Color.rgb(60,60,60));
                        periodTitle.setPadding(spacing * 5, spacing * 2, spacing, 0);
                        periodTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                        periodTitle.setText(periodNames[p]);
                        advisorLayout.addView(periodTitle);
                        // add student name and num absent/tardy
                        for (int j = 0; j < attendanceAtRiskCount; j++) {
                            if (attendanceAtRisk[j][5].equals(advisorNames[i]) && attendanceAtRisk[j][2].equals(periodNames[p])) {
                                studentRow = new LinearLayout(this);
                                studentRow.setOrientation(LinearLayout.HORIZONTAL);
                                studentRow.setGravity(Gravity.CENTER);
                                TextView at_riskName = new TextView(this);
                                at_riskName.setWidth(nameColumnWidth);
                                at_riskName.setTextColor(Color.rgb(90,90,90));
                                at_riskName.setPadding(spacing * 5, spacing, spacing, 0);
                                at_riskName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                at_riskName.setText(attendanceAtRisk[j][0] + " " + attendanceAtRisk[j][1]);
                                TextView at_riskAbsencesTardies = new TextView(this);
                                at_riskAbsencesTardies.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                at_riskAbsencesTardies.setTextColor(Color.rgb(90,90,90));
                                at_riskAbsencesTardies.setPadding(spacing, spacing, spacing, 0);
                                at_riskAbsencesTardies.setText(attendanceAtRisk[j][3] + " " + getString(R.string.AbsentAbbreviation) + ", " + attendanceAtRisk[j][4] + " " + getString(R.string.TardyAbbreviation));
                                studentRow.addView(at_riskName);
                                studentRow.addView(at_riskAbsencesTardies);

                                advisorLayout.addView(studentRow);
                            }
                        }
                    }
                }
                //add empty line between top of list and first item
                TextView topEmptyLine = new TextView(this);
                topEmptyLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                topEmptyLine.setText(" ");

                listContainer.addView(topEmptyLine);
                listContainer.addView(advisorLayout);
            }
        }
        // now add a column for anyone who is not assigned an advisor
        totalAtRisk = 0;
        for (int j = 0; j < attendanceAtRiskCount; j++) {
            // Only rows whose advisor field is empty are counted here. Rows naming an advisor who
            // is not in advisorNames appear in no card.
            if(attendanceAtRisk[j][5].equals("")) {
                ++totalAtRisk;
            }
        }
        // if there are no at riskstudents with no advisor assigned, no need to show the column
        if (totalAtRisk == 0){
            // Returning here leaves advisorGroupCount equal to the number of advisor cards, with
            // no empty-name group.
            return;
        }else{
            // The empty string names this group, and the advisor report matches it against empty
            // advisor fields.
            orderedAdvisorNames[advisorGroupCount] = "";
            ++advisorGroupCount;
            advisorLayout = new LinearLayout(this);
            advisorLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
            advisorLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            advisorLayout.setPadding(0, 0, 0, spacing * 2);
            advisorLayout.setClipToPadding(false);
            advisorLayout.setClipToOutline(true);
            advisorLayout.setElevation(5);
            TextView noAdvisorTitleView = new TextView(this);
            noAdvisorTitleView.setText(getString(R.string.NoAdvisor));
            noAdvisorTitleView.setPadding(spacing * 4, 0, spacing * 2, spacing);
            noAdvisorTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            noAdvisorTitleView.setTextColor(Color.WHITE);
            noAdvisorTitleView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));

            advisorLayout.addView(noAdvisorTitleView);

            // add a row for each period with always 2 columns: student name, then # absent/tardy
            for (int p = 0; p < periodLoopLimit; p++) {
                totalAtRisk = 0;
                for (int j = 0; j < attendanceAtRiskCount; j++) {
                    // check if student meets criteria for this list
                    if (attendanceAtRisk[j][5].equals("") && attendanceAtRisk[j][2].equals(periodNames[p])) {
                        ++totalAtRisk;
                    }
                }
                // if there are no at risk students in this period, go to the next period
                if (totalAtRisk == 0) {
                    continue;
                } else {

                    TextView periodTitle = new TextView(this);
                    periodTitle.setTextColor(Color.rgb(60,60,60));
                    periodTitle.setPadding(spacing * 3, spacing * 2, spacing, 0);
                    periodTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                    periodTitle.setText(periodNames[p]);
                    advisorLayout.addView(periodTitle);

                    // add student name and num absent/tardy
                    for (int j = 0; j < attendanceAtRiskCount; j++) {
                        if (attendanceAtRisk[j][5].equals("") && attendanceAtRisk[j][2].equals(periodNames[p])) {
                            studentRow = new LinearLayout(this);
                            studentRow.setOrientation(LinearLayout.HORIZONTAL);
                            studentRow.setGravity(Gravity.CENTER);
                            TextView at_riskName = new TextView(this);
                            at_riskName.setWidth(nameColumnWidth);
                            at_riskName.setPadding(spacing * 4, spacing, spacing, 0);
                            at_riskName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            at_riskName.setTextColor(Color.rgb(80,80,80));
                            at_riskName.setText(attendanceAtRisk[j][0] + " " + attendanceAtRisk[j][1]);
                            TextView at_riskAbsencesTardies = new TextView(this);
                            at_riskAbsencesTardies.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            at_riskAbsencesTardies.setTextColor(Color.rgb(80,80,80));
                            at_riskAbsencesTardies.setPadding(spacing, spacing, spacing, 0);
                            at_riskAbsencesTardies.setText(attendanceAtRisk[j][3] + " " + getString(R.string.AbsentAbbreviation) + ", " + attendanceAtRisk[j][4] + " " + getString(R.string.TardyAbbreviation));
                            studentRow.addView(at_riskName);
                            studentRow.addView(at_riskAbsencesTardies);

                            advisorLayout.addView(studentRow);
                        }
                    }
                }
            }
            //add empty line between top of list and first item
            TextView topEmptyLine = new TextView(this);
            topEmptyLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            topEmptyLine.setText(" ");

            listContainer.addView(topEmptyLine);
            listContainer.addView(advisorLayout);
        }
    }

    /**
     * Grade version of the by-class list: one card per scanned period that has grade rows. Each
     * row shows the name, the missing count and the percent text.
     */
    public void showGradeByClass() {

        int nameColumnWidth;
        if(dpWidth > 900){
            nameColumnWidth = (int) (scale * 300);
        }else if(dpWidth > 450){
            nameColumnWidth = (int) (scale * 240);
        }else{
            nameColumnWidth = (int) (scale * 200);
        }
        int periodLoopLimit;
        if(subscriptionActive || bypassSubscription) {
            periodLoopLimit = periodCount;
        }else{
            periodLoopLimit = 1;
        }
        // for each period, create a card listing its at risk students
        listContainer.removeAllViews();
        LinearLayout periodLayout, studentRow;
        int totalAtRisk;
        for (int i = 0; i < periodLoopLimit; ++i) {
            periodLayout = new LinearLayout(this);
            periodLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
            periodLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            periodLayout.setPadding(0, 0, 0, spacing * 2);
            periodLayout.setClipToPadding(false);
            periodLayout.setClipToOutline(true);
            periodLayout.setElevation(5);

            totalAtRisk = 0;
            for (int j = 0; j < gradeAtRiskCount; j++) {
                if (gradeAtRisk[j][2].equals(periodNames[i])) {
                    studentRow = new LinearLayout(this);
                    studentRow.setOrientation(LinearLayout.HORIZONTAL);
                    studentRow.setGravity(Gravity.CENTER);
                    // add the student name to the entry row
                    TextView at_riskName = new TextView(this);
                    at_riskName.setWidth(nameColumnWidth);
                    at_riskName.setPadding(spacing, spacing, spacing, 0);
                    at_riskName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    at_riskName.setTextColor(Color.rgb(60,60,60));
                    at_riskName.setText(gradeAtRisk[j][0] + " " + gradeAtRisk[j][1]);
                    // add the number missing and percent grade to the entry row
                    TextView at_riskMissingGrade = new TextView(this);
                    at_riskMissingGrade.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    at_riskMissingGrade.setTextColor(Color.rgb(60,60,60));
                    // Shows column 3, then column 4, for example "2, 68%", or "3, ---" when no
                    // grade was computed.
                    at_riskMissingGrade.setText(gradeAtRisk[j][3] + ", " + gradeAtRisk[j][4]);
                    // add the name and missing/grade to the entry row
                    studentRow.addView(at_riskName);
                    studentRow.addView(at_riskMissingGrade);

                    // if this is the first at risk student, add a Period #, so no others need to be added to the list
                    if (totalAtRisk == 0) {

                        TextView periodText = new TextView(this);
                        periodText.setText(periodNames[i]);
                        periodText.setPadding(spacing * 5, 0, 0, spacing);
                        periodText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        periodText.setTextColor(Color.WHITE);
                        periodText.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
                        periodLayout.addView(periodText);
                    }

                    periodLayout.addView(studentRow);
                    // increment the total number of students at risk for the period
                    ++totalAtRisk;

                }
            }
            if (totalAtRisk > 0) {
                //add empty line between top of list and first item
                TextView topEmptyLine = new TextView(this);
                topEmptyLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                topEmptyLine.setText(" ");

                listContainer.addView(topEmptyLine);
                listContainer.addView(periodLayout);
            }
        }
    }


        /**
         * Grade version of the advisor list. It uses the same grouping and makes the same updates
         * to orderedAdvisorNames and advisorGroupCount, which buildGradeAdvisorReport relies on.
         */
        public void showGradeByAdvisor() {

            int nameColumnWidth;
            if(dpWidth > 900){
                nameColumnWidth = (int) (scale * 300);
            }else if(dpWidth > 450){
                nameColumnWidth = (int) (scale * 240);
            }else{
                nameColumnWidth = (int) (scale * 200);
            }
            int periodLoopLimit;
            if(subscriptionActive || bypassSubscription) {
                periodLoopLimit = periodCount;
            }else{
                periodLoopLimit = 1;
            }
        // for each advisor, create a card with an advisor title, then rows grouped by period
        // each row contains the student name, the number missing and the percent grade
        listContainer.removeAllViews();
        LinearLayout advisorLayout, studentRow;
        int totalAtRisk;
        // Reset on each redraw so the grade advisor report lists exactly the cards drawn here.
        advisorGroupCount = 0;
        // The following block lays out Students with Advisors first
        for (int i = 0; i < advisorCount; ++i) {
            totalAtRisk = 0;
            for (int j = 0; j < gradeAtRiskCount; j++) {
                // Counting first means an advisor with no grade rows is left out of both the
                // screen and orderedAdvisorNames.
                if (gradeAtRisk[j][5].equals(advisorNames[i])){
                    ++totalAtRisk;
                }
            }
            // if there are no at riskstudents for this advisor, go to the next advisor
            if (totalAtRisk == 0){
                continue;
            }else{
                orderedAdvisorNames[advisorGroupCount] = advisorNames[i];
                ++advisorGroupCount;

                // build an advisor column, with a TextView row displaying the advisor, then the students grouped by period
                advisorLayout = new LinearLayout(this);
                advisorLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
                advisorLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
                advisorLayout.setPadding(0, 0, 0, spacing * 2);
                advisorLayout.setClipToPadding(false);
                advisorLayout.setClipToOutline(true);
                advisorLayout.setElevation(5);
                // add an advisor Title view at the top of the column
                TextView advisorTitleView = new TextView(this);
                advisorTitleView.setText(advisorNames[i]);
                advisorTitleView.setPadding(spacing * 4, 0, 0, spacing);
                advisorTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                advisorTitleView.setTextColor(Color.WHITE);
                advisorTitleView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
                advisorLayout.addView(advisorTitleView);

                // add a row for each period with always 2 columns: student name, then percent Grade
                for (int p = 0; p < periodLoopLimit; p++) {
                    totalAtRisk = 0;
                    for (int j = 0; j < gradeAtRiskCount; j++) {
                        // check if student meets criteria for this list
                        if (gradeAtRisk[j][5].equals(advisorNames[i]) && gradeAtRisk[j][2].equals(periodNames[p])) {
                            ++totalAtRisk;
                        }
                    }
                    // if there are no at risk students in this period, go to the next period
                    if (totalAtRisk == 0) {
                        continue;
                    } else {

                        TextView periodTitle = new TextView(this);
                        periodTitle.setPadding(spacing * 5, spacing * 2, spacing, 0);
                        periodTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        periodTitle.setTextColor(Color.rgb(60,60,60));
                        periodTitle.setText(periodNames[p]);
                        advisorLayout.addView(periodTitle);
                        // add student name and num missing/grade
                        for (int j = 0; j < gradeAtRiskCount; j++) {
                            if (gradeAtRisk[j][5].equals(advisorNames[i]) && gradeAtRisk[j][2].equals(periodNames[p])) {
                                studentRow = new LinearLayout(this);
                                studentRow.setOrientation(LinearLayout.HORIZONTAL);
                                studentRow.setGravity(Gravity.CENTER);
                                TextView at_riskName = new TextView(this);
                                at_riskName.setWidth(nameColumnWidth);
                                at_riskName.setPadding(spacing * 2, spacing, spacing, 0);
                                at_riskName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                at_riskName.setTextColor(Color.rgb(80,80,80));
                                at_riskName.setText(gradeAtRisk[j][0] + " " + gradeAtRisk[j][1]);
                                TextView at_riskMissingPercentGrade = new TextView(this);
                                at_riskMissingPercentGrade.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                                at_riskMissingPercentGrade.setPadding(spacing * 2, spacing, spacing, 0);
                                at_riskMissingPercentGrade.setTextColor(Color.rgb(80,80,80));
                                at_riskMissingPercentGrade.setText(gradeAtRisk[j][3] + ", " + gradeAtRisk[j][4]);
                                studentRow.addView(at_riskName);
                                studentRow.addView(at_riskMissingPercentGrade);

                                advisorLayout.addView(studentRow);
                            }
                        }
                    }
                }
                TextView topEmptyLine = new TextView(this);
                topEmptyLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                topEmptyLine.setText(" ");

                listContainer.addView(topEmptyLine);
                listContainer.addView(advisorLayout);
            }
        }
        // now add a column for anyone who is not assigned an advisor
        totalAtRisk = 0;
        for (int j = 0; j < gradeAtRiskCount; j++) {
            // As in the attendance version, only an empty advisor field counts toward the
            // no-advisor card.
            if(gradeAtRisk[j][5].equals("")) {
                ++totalAtRisk;
            }
        }
        // if there are no at riskstudents with no advisor assigned, no need to show the column
        if (totalAtRisk == 0){
            return;
        }else{
            // The empty name makes buildGradeAdvisorReport print the no-advisor label and match
            // rows with an empty advisor field.
            orderedAdvisorNames[advisorGroupCount] = "";
            ++advisorGroupCount;

            advisorLayout = new LinearLayout(this);
            advisorLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
            advisorLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            advisorLayout.setPadding(0, 0, 0, spacing * 2);
            advisorLayout.setClipToPadding(false);
            advisorLayout.setClipToOutline(true);
            advisorLayout.setElevation(5);

            // add an advisor Title view at the top of the column
            TextView noAdvisorTitleView = new TextView(this);
            noAdvisorTitleView.setText(getString(R.string.NoAdvisor));
            noAdvisorTitleView.setPadding(spacing * 2, 0, 0, spacing);
            noAdvisorTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            noAdvisorTitleView.setTextColor(Color.WHITE);
            noAdvisorTitleView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
            advisorLayout.addView(noAdvisorTitleView);

            // add a row for each period with always 2 columns: student name, then percent Grade
            for (int p = 0; p < periodLoopLimit; p++) {
                totalAtRisk = 0;
                for (int j = 0; j < gradeAtRiskCount; j++) {
                    // check if student meets criteria for this list
                    if (gradeAtRisk[j][5].equals("") && gradeAtRisk[j][2].equals(periodNames[p])) {
                        ++totalAtRisk;
                    }
                }
                // if there are no at risk students in this period, go to the next period
                if (totalAtRisk == 0) {
                    continue;
                } else {
                    TextView periodTitle = new TextView(this);
                    periodTitle.setPadding(spacing * 5, spacing * 2, spacing, 0);
                    periodTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    periodTitle.setTextColor(Color.rgb(60,60,60));
                    periodTitle.setText(periodNames[p]);
                    advisorLayout.addView(periodTitle);
                    // add student name and num missing/grade
                    for (int j = 0; j < gradeAtRiskCount; j++) {
                        if (gradeAtRisk[j][5].equals("") && gradeAtRisk[j][2].equals(periodNames[p])) {
                            studentRow = new LinearLayout(this);
                            studentRow.setOrientation(LinearLayout.HORIZONTAL);
                            studentRow.setGravity(Gravity.CENTER);
                            TextView at_riskName = new TextView(this);
                            at_riskName.setWidth(nameColumnWidth);
                            at_riskName.setPadding(spacing * 2, spacing, spacing, 0);
                            at_riskName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            at_riskName.setTextColor(Color.rgb(80,80,80));
                            at_riskName.setText(gradeAtRisk[j][0] + " " + gradeAtRisk[j][1]);
                            TextView at_riskMissingPercentGrade = new TextView(this);
                            at_riskMissingPercentGrade.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            at_riskMissingPercentGrade.setPadding(spacing , spacing, spacing, 0);
                            at_riskMissingPercentGrade.setTextColor(Color.rgb(80,80,80));
                            at_riskMissingPercentGrade.setText(gradeAtRisk[j][3] + ", " + gradeAtRisk[j][4]);
                            studentRow.addView(at_riskName);
                            studentRow.addView(at_riskMissingPercentGrade);

                            advisorLayout.addView(studentRow);
                        }
                    }
                }
            }
            TextView topEmptyLine = new TextView(this);
            topEmptyLine.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            topEmptyLine.setText(" ");

            listContainer.addView(topEmptyLine);
            listContainer.addView(advisorLayout);
        }
    }

        /**
         * Swaps in the criteria panel for the current mode and redraws the list for mode and
         * viewType from the tables already computed; it does not rescan preferences. The panels
         * are built once and moved in and out of criteriaHolder, so removeAllViews must come first
         * to detach the one currently shown.
         */
        public void refreshView() {
        criteriaHolder.removeAllViews();
        if (mode.equals("Attendance")) {
            criteriaHolder.addView(attendanceCriteriaView);
            if (viewType.equals("class")) {
                showAttendanceByClass();
            } else {
                showAttendanceByAdvisor();
            }
        } else {
            criteriaHolder.addView(gradeCriteriaView);
            if (viewType.equals("class")) {
                showGradeByClass();
            } else {
                showGradeByAdvisor();
            }
        }
        // Added after the renderer so the banner ends up last in the scrolling list.
        if(!subscriptionActive && !bypassSubscription){
            listContainer.addView(subscriptionBanner);
        }
    }

    /**
     * Writes only the active mode's criteria, in the same placeholder comma format that onCreate
     * parses, then recomputes that mode's table and redraws. The other mode's table is left as it
     * was.
     */
    public void saveCriteria() {
        String attendanceCriteria, gradeCriteria;
        if (mode.equals("Attendance")) {
            // Example: limit 3, equivalent 2 and indexes 1, -1, 2, -1 produce " ,3,2,1,-1,2,-1, ".
            // Index 1 is read back as the limit on the next start, and the trailing space keeps
            // the final element non-empty.
            attendanceCriteria = " ,";
            attendanceCriteria += absenceLimit + ",";
            attendanceCriteria += tardyEquivalent + ",";
            attendanceCriteria += absentSymbolIndex1 + ",";
            attendanceCriteria += absentSymbolIndex2 + ",";
            attendanceCriteria += tardySymbolIndex1 + ",";
            attendanceCriteria += tardySymbolIndex2 + ", ";
            prefsEditor.putString("attendanceCriteria", attendanceCriteria);
        } else {
            // Example: MISSING, None, 2 and 65 produce " ,MISSING,None,2,65, ". A "" tag leaves an
            // empty field between two commas.
            gradeCriteria = " ," + missingSymbol + ",";
            gradeCriteria += absentSymbol + ",";
            gradeCriteria += assignmentMissingLimit + ",";
            gradeCriteria += gradePercentThreshold + ", ";
            prefsEditor.putString("gradeCriteria", gradeCriteria);
        }
        // commit writes synchronously, so the stored criteria are in place before the scan below
        // runs.
        prefsEditor.commit();

        // get the at Risk students for attendance/grade using the class or advisor list
        if (mode.equals("Attendance")) {
            computeAttendanceRisk();
        } else {
            computeGradeRisk();
        }

        // call RefreshView
        refreshView();

    }

    /**
     * Fills periodNames for the current year and marking period, using key year*100 + marking
     * period; for example, 7 and 2 give 702. Blank or absent entries become the localized Period
     * label plus the number, so the default string of empty fields yields Period 1 through Period
     * 20.
     */
    public void loadPeriodNames() {
        int periodNamesKey = currentYear * 100 + currentMarkingPeriod;
        String periodString = prefs.getString("cn" + periodNamesKey, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] tempPeriodNames = periodString.split(",");
        for (int i = 0; i < periodCount; i++) {
            if (tempPeriodNames.length > i + 1) {
                if (tempPeriodNames[i + 1].equals("")) {
                    periodNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    // Commas are field separators, so names store them as "*!"; the marker is
                    // turned back into a comma here.
                    periodNames[i] = tempPeriodNames[i + 1].replace("*!", ",");
                }
            } else {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
    }

    /**
     * Adds a full-screen tinted layer over the activity content, with the tips text and a tutorial
     * button; tapping the layer hides it. Each call creates a new layer, and the menu toggle hides
     * only the latest one.
     */
    public void showTipsOverlay() {
        tipsShown = true;
        LinearLayout.LayoutParams dialogLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        tipsOverlay = new LinearLayout(this);
        tipsOverlay.setOrientation(LinearLayout.VERTICAL);
        tipsOverlay.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.TipScreenColor));

        tipsOverlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipsOverlay.setVisibility(View.GONE);
                tipsShown = false;
            }
        });

        TextView tipText = new TextView(this);
        tipText.setText(getString(R.string.AtRiskTips));
        tipText.setTextColor(Color.WHITE);
        if (deviceType.equals("phone")){
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        }else{
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        }
        // Narrow screens get 10dp sides; at 900dp and wider, a fifth of the screen is left on each
        // side so the tip text stays readable. The 60dp top padding is the same in both cases.
        if(dpWidth < 900){
            tipsOverlay.setPadding(spacing * 2,spacing * 12,spacing * 2,spacing);
        }else {
            tipsOverlay.setPadding(screenWidth / 5, spacing * 12, screenWidth / 5, spacing);
        }
        Button youTube = new Button(this);
        youTube.setText(getString(R.string.YouTubeTutorial));
        youTube.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // open the tutorial video
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=Rq0TBwSCNZ0"));
                // The video is opened through an ACTION_VIEW intent, so whichever app handles the
                // link shows it.
                startActivity(intent);
            }
        });
        tipsOverlay.addView(tipText);
        tipsOverlay.addView(youTube);

        // addContentView layers the overlay on top of the existing root layout instead of
        // replacing it.
        addContentView(tipsOverlay, dialogLayout);
    }

    // Pdf Report Functions
    public String getReportStyle(){
        // CSS for the report tables. The header classes round the top corners, the footer cell
        // classes round the bottom corners, and watermark places large, faint, centered text
        // behind the tables.
        return "<style>\n" +
                "th.straight {color: #FFFFFF;}\n" +
                "th.roundRight {border-radius: 0 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLR {border-radius: 10px 10px 0 0;\n" +
                "    color: #FFFFFF}\n" +
                "th.roundLeft {border-radius: 10px 0 0 0;\n"+
                "color: #FFFFFF}\n" +
                "td.roundBottomRight { height: 10; border-radius: 0 0 10px 0}\n" +
                "td.roundBottomLeft { height: 10; border-radius: 0 0 0 10px}\n" +
                ".watermark {\n" +
                "    position: absolute;\n" +
                "    color: #929292;\n" +
                "    opacity: 0.25;\n" +
                "    font-size: 130;\n" +
                "    width: 100%;\n" +
                "    top: 10%;    \n" +
                "    text-align: center;\n" +
                "    z-index: 0;\n" +
                "}</style>\n" +
                "\n";
    }

    /**
     * Builds one HTML page with an attendance table per period and starts rendering it as the only
     * PDF page. Rendering, saving and opening finish later in renderPdfPage's listener, not before
     * this method returns.
     */
    public void buildAttendanceClassReport(){
        StringBuilder buff = new StringBuilder();
        buff.append("<body style='margin:60;'>" + getString(R.string.AtRiskAttendanceReport) + "<BR><BR>");
        buff.append("<html><head>" + getReportStyle() + "</head>");
        // Reports without the full feature set get a watermark div, which the watermark style
        // positions over the page.
        if(!bypassSubscription && !subscriptionActive) {
            buff.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        }

        // Loops over all periodCount names, but the table holds rows only from scanned periods, so
        // periods that were not scanned produce no table.
        for (int p = 0; p < periodCount; p++) {
            boolean periodMemberExists = false;
            for(int i = 0; i < attendanceAtRiskCount; i++){
                if (attendanceAtRisk[i][2].equals(periodNames[p]) && attendanceAtRisk[i][2].equals(periodNames[p])){
                    // The table, its period header and its column labels are written at the first
                    // matching row, so periods with no rows produce no table.
                    if(!periodMemberExists){
                        periodMemberExists = true;
                        buff.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        buff.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[p] + "</th>");
                        buff.append("<TR>");
                        buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" +  getString(R.string.UseName) + "</TD>");
                        buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp"+ getString(R.string.Absences) + "&nbsp</TD>");
                        buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" +  getString(R.string.Tardies) + "&nbsp</TD>");
                        buff.append("</TR>");
                    }
                    buff.append("<TR>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp" + attendanceAtRisk[i][0] + " " + attendanceAtRisk[i][1] + "&nbsp</TD>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=3>" + attendanceAtRisk[i][3] + "</TD>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=3>" + attendanceAtRisk[i][4] + "</TD>");
                    buff.append("</TR>");
                }
            }
            // A blank closing row carries the rounded bottom-corner classes, finishing the card
            // look of each table.
            if(periodMemberExists) {
                buff.append("<tr >" +
                        "<td class=\"roundBottomLeft\"" + "BGCOLOR=\"#EBEBEB\""+ "><FONT SIZE=1>&nbsp</td>" +
                        "<td " + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                        "<td class=\"roundBottomRight\"" + "BGCOLOR=\"#EBEBEB\""+ "><FONT SIZE=1>&nbsp</td>" +
                        "</tr>");
                buff.append("</TABLE><br>");
            }
        }
        // render the pdf document
        // create a new document

        pageCount = 1;
        // A new document per export; with pageCount at 1, renderPdfPage saves and opens the file
        // right after page 0.
        pdfDocument = new PdfDocument();
        pageHtml[0] = buff.toString();
        renderPdfPage(0);
    }

    /**
     * Builds one table per group in orderedAdvisorNames from the sorted table, so it reflects the
     * groups of the last advisor list drawn on screen, then renders it as a single page.
     */
    public void buildAttendanceAdvisorReport() {
        StringBuilder buff = new StringBuilder();
        buff.append("<body style='margin:60;'>" + getString(R.string.AtRiskAttendanceReport) + "<BR><BR>");
        buff.append("<html><head>" + getReportStyle() + "</head>");
        if(!bypassSubscription && !subscriptionActive) {
            buff.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        }

        // advisorGroupCount comes from showAttendanceByAdvisor, which refreshView ran while the
        // advisor view was showing. Every group it recorded had at least one row, so every table
        // here has rows.
        for (int p = 0; p < advisorGroupCount; p++) {
            buff.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            // the group without an advisor is stored with an empty name
            if(!orderedAdvisorNames[p].equals("")) {
                buff.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + orderedAdvisorNames[p] + "</th>");
            }else{
                buff.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.NoAdvisor) + "</th>");
            }
            buff.append("<TR>");
            buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" +  getString(R.string.UseName) + "</TD>");
            buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp"+ getString(R.string.Period) + "&nbsp</TD>");
            buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" +  getString(R.string.Absences) + "&nbsp</TD>");
            buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" +  getString(R.string.Tardies) + "&nbsp</TD>");
            buff.append("</TR>");

            for (int i = 0; i < attendanceAtRiskCount; i++) {
                // An empty group name matches rows with an empty advisor field, which is how the
                // no-advisor table is filled.
                if (orderedAdvisorNames[p].equals(attendanceAtRiskSorted[i][5]) && orderedAdvisorNames[p].equals(attendanceAtRiskSorted[i][5])) {
                    buff.append("<TR>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp" + attendanceAtRiskSorted[i][0] + " " + attendanceAtRiskSorted[i][1] + "&nbsp</TD>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp" + attendanceAtRiskSorted[i][2] + "&nbsp</TD>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\"align=\"center\"><FONT SIZE=3>" + attendanceAtRiskSorted[i][3] + "</TD>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=3>" + attendanceAtRiskSorted[i][4] + "</TD>");
                    buff.append("</TR>");
                }
            }
            // The four-column closing row mirrors the header's colspan of 4.
            buff.append("<tr>" +
                    "<td class=\"roundBottomLeft\" " + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                    "<td " + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                    "<td " + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                    "<td class=\"roundBottomRight\"" + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                    "</tr>");
            buff.append("</TABLE><br>");
        }

        pageCount = 1;
        pdfDocument = new PdfDocument();
        pageHtml[0] = buff.toString();
        renderPdfPage(0);
    }

    /**
     * Grade version of the by-period report, with number-missing and grade columns per period.
     */
    public void buildGradeClassReport () {
        StringBuilder buff = new StringBuilder();
        buff.append("<body style='margin:60;'>" + getString(R.string.AtRiskGradeReport) + "<BR><BR>");
        buff.append("<html><head>" + getReportStyle() + "</head>");
        if(!bypassSubscription && !subscriptionActive) {
            buff.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        }

        for (int periodIndex = 0; periodIndex < periodCount; periodIndex++) {
            // studentListed reaches 1 at the first matching row, which is when the table header is
            // written; periods with no rows get no table.
            int studentListed = 0;
            for (int row = 0; row < gradeAtRiskCount; row++) {
                if (periodNames[periodIndex].equals(gradeAtRisk[row][2])) {
                    ++studentListed;
                    if(studentListed == 1){
                        buff.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
                        buff.append("<th class=\"roundLR\" colspan=\"3\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + periodNames[periodIndex] + "</th>");
                        buff.append("<TR>");
                        buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" +  getString(R.string.UseName) + "</TD>");
                        buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp"+ getString(R.string.AtRiskNumberMissing) + "&nbsp</TD>");
                        buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" +  getString(R.string.Grade)+ "&nbsp</TD>");
                        buff.append("</TR>");
                    }
                    buff.append("<TR>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp" + gradeAtRisk[row][0] + " " + gradeAtRisk[row][1] + "&nbsp</TD>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=3>" + gradeAtRisk[row][3]  + "</TD>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\"align=\"center\"><FONT SIZE=3>" + gradeAtRisk[row][4] + "</TD>");
                    buff.append("</TR>");
                }
            }
            if(studentListed > 0){
                buff.append("<tr>" +
                        "<td class=\"roundBottomLeft\" " + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                        "<td " + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                        "<td class=\"roundBottomRight\"" + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                        "</tr>");
                buff.append("</TABLE><br>");
            }
        }

        pageCount = 1;
        pdfDocument = new PdfDocument();
        pageHtml[0] = buff.toString();
        renderPdfPage(0);
    }

    /**
     * Grade version of the advisor report. It reads gradeAtRiskSorted in the group order that
     * showGradeByAdvisor recorded.
     */
    public void buildGradeAdvisorReport () {
        StringBuilder buff = new StringBuilder();
        buff.append("<body style='margin:60;'>" + getString(R.string.AtRiskGradeReport) + "<BR><BR>");
        buff.append("<html><head>" + getReportStyle() + "</head>");
        if(!bypassSubscription && !subscriptionActive) {
            buff.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        }

        for (int p = 0; p < advisorGroupCount; p++) {
            buff.append("<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">");
            // the group without an advisor is stored with an empty name
            if (!orderedAdvisorNames[p].equals("")) {
                buff.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + orderedAdvisorNames[p] + "</th>");
            } else {
                buff.append("<th class=\"roundLR\" colspan=\"4\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.NoAdvisor) + "</th>");
            }
            buff.append("<TR>");
            buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.UseName) + "</TD>");
            buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>" + getString(R.string.Period) + "</TD>");
            buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.AtRiskNumberMissing) + "&nbsp</TD>");
            buff.append("<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=3>&nbsp" + getString(R.string.Grade) + "&nbsp</TD>");
            buff.append("</TR>");

            for (int i = 0; i < gradeAtRiskCount; i++) {
                // The empty group name collects rows without an advisor under the no-advisor
                // header.
                if (orderedAdvisorNames[p].equals(gradeAtRiskSorted[i][5])) {
                    buff.append("<TR>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp" + gradeAtRiskSorted[i][0] + " " + gradeAtRiskSorted[i][1] + "&nbsp</TD>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=3>&nbsp" + gradeAtRiskSorted[i][2] + "&nbsp</TD>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\"align=\"center\"><FONT SIZE=3>" + gradeAtRiskSorted[i][3] + "</TD>");
                    buff.append("<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=3>" + gradeAtRiskSorted[i][4] + "</TD>");
                    buff.append("</TR>");

                }
            }
            buff.append("<tr>" +
                    "<td class=\"roundBottomLeft\" " + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                    "<td " + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                    "<td " + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                    "<td class=\"roundBottomRight\"" + "BGCOLOR=\"#EBEBEB\"" + "><FONT SIZE=1>&nbsp</td>" +
                    "</tr>");
            buff.append("</TABLE><br>");
        }

        pageCount = 1;
        pdfDocument = new PdfDocument();
        pageHtml[0] = buff.toString();
        renderPdfPage(0);
    }

    /**
     * Called once storage permission is granted or not needed. It picks one of four builders from
     * mode and viewType, each of which ends by starting renderPdfPage(0).
     */
    public void exportPdf() {
        // build the report for the current mode and view, then render it as a PDF file and open it
        if(mode.equals("Attendance")){
            if(viewType.equals("class")){
                buildAttendanceClassReport();
            }else{
                buildAttendanceAdvisorReport();
            }
        }else{
            if(viewType.equals("class")){
                buildGradeClassReport();
            }else{
                buildGradeAdvisorReport();
            }
        }
    }

    /**
     * Loads pageHtml[pageNumber] into an offscreen WebView sized to the page and waits for a
     * finished picture before drawing it onto a new PDF page. Later pages chain recursively; after
     * the last one, the document is written, closed and opened in a viewer.
     */
    public void renderPdfPage(int pageNumber) {
        int pageHeight, pageWidth;
        // Pages are 1000x1400 before Android M and 2000x2800 from M on, which keeps the same
        // aspect ratio.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pageHeight = 1400;
            pageWidth = 1000;
        }else{
            pageHeight = 2800;
            pageWidth = 2000;
        }

        final WebView webView = new WebView(this);
        // Laying out by hand gives the WebView, which is never attached to the screen, a size to
        // render at.
        webView.layout(0, 0, pageWidth, pageHeight);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The report HTML is passed inline as UTF-8 text, so nothing is fetched to build the page.
        webView.loadDataWithBaseURL("http://www.reports.example", pageHtml[pageNumber], "text/html", "utf-8", null);

        webView.setPictureListener(new WebView.PictureListener() {
            // Per-listener flag that lets the shrink step run only once for each page.
            boolean mySetScale = false;

            public void onNewPicture(WebView view, Picture picture) {

                // Pictures may arrive before loading ends, so only a fully loaded page with
                // measured content is used.
                if (view.getProgress() == 100 && view.getContentHeight() > 0) {
                    // This is the percent that fits the content to the page height. For example, a
                    // page of 2800 and content of 3500 give 2800*100/3500 = 80, and 79 is applied
                    // for a small margin.
                    float scale = (float) pageHeight * 100 / view.getContentHeight();

                    // shrink tall content once so that it fits on the page, then redraw
                    if (view.getContentHeight() > 1400 && !mySetScale) {
                        // Reached only the first time content is taller than 1400. After
                        // shrinking, the next picture takes the else branch and is drawn as it is.
                        mySetScale = true;
                        view.setInitialScale((int) scale - 1);
                        view.getSettings().setLoadWithOverviewMode(false);
                        view.getSettings().setUseWideViewPort(false);
                        view.invalidate();
                    } else {
                        // Detaching the listener stops later pictures from adding the same page
                        // again.
                        view.setPictureListener(null);

                        // PDF page numbers start at 1, so page index 0 becomes page 1.
                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber + 1).create();
                        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                        webView.draw(page.getCanvas());
                        pdfDocument.finishPage(page);

                        // Further pages would chain here; each report sets pageCount to 1, so page
                        // 0 goes straight to saving.
                        if (pageNumber < pageCount - 1) {
                            renderPdfPage(pageNumber + 1);
                        } else {
                            // The file name follows mode and viewType, so each of the four reports
                            // overwrites only its own earlier file.
                            String pdfFileName = "";
                            if(mode.equals("Attendance")){
                                if(viewType.equals("class")){
                                    pdfFileName = "AtRiskAttendanceReportByClass.pdf";
                                }else{
                                    pdfFileName = "AtRiskAttendanceReportByAdvisor.pdf";
                                }
                            }else{
                                if(viewType.equals("class")){
                                    pdfFileName = "AtRiskGradeReportByClass.pdf";
                                }else{
                                    pdfFileName = "AtRiskGradeReportByAdvisor.pdf";
                                }
                            }

                            File pdfOutputFile;
                            try {
                                // write the PDF file to external storage
                                pdfOutputFile = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/AtRisk/" + pdfFileName);
                                try {
                                    // The file goes to TAPro3/PDF/AtRisk under the external
                                    // storage root, which is what the write permission requested
                                    // earlier covers.
                                    pdfDocument.writeTo(new FileOutputStream(pdfOutputFile));
                                    pdfDocument.close();

                                } catch (IOException e) {
                                    // A write failure is only shown as a toast; the viewer steps
                                    // below still run.
                                    showToast(e.toString());
                                }

                                // if there is a program to view PDFs installed, start it
                                detectPdfViewers();
                                // Viewer detection runs at open time, so a viewer installed or
                                // removed since the last export is taken into account.
                                Intent viewPdfIntent = new Intent(Intent.ACTION_VIEW);
                                // The content URI comes from the app's FileProvider, and the
                                // authority string must match the provider declared for the app.
                                Uri uri = FileProvider.getUriForFile(AtRiskStudents.this, "com.apps.ips.teacheraidepro3.provider", pdfOutputFile);
                                viewPdfIntent.setDataAndType(uri, "application/pdf");
                                // A known viewer package, when installed, is targeted directly;
                                // otherwise the system picks any app that handles PDF files.
                                if (hasAdobeReader) {
                                    viewPdfIntent.setPackage("com.adobe.reader");
                                } else if (hasGoogleViewer) {
                                    viewPdfIntent.setPackage("com.google.android.apps.pdfviewer");
                                }

                                viewPdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // setFlags replaces any earlier flags, so the intent is sent with
                                // this read grant, which lets the viewer open the FileProvider
                                // URI.
                                viewPdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(viewPdfIntent);

                            } catch (ActivityNotFoundException e) {
                                // don't try to open PDF document because no PDF Reader is available
                                showToast("No PDF Reader app is available to view PDF files.");
                            }
                        }
                    }
                }
            }
        });


    }

    /**
     * Handles request code 10 from the PDF menu item. A grant records it and retries the export; a
     * denial, or an interrupted request with empty results, shows the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 10 :
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission Granted
                    new TeacherAidePro().setStoragePermissionGranted(true);
                    exportPdf();

                } else {
                    // Permission denied
                    showPermissionDeniedDialog();
                }
                return;
            }

        }
    }

    /**
     * Explains the denied permission and offers the app's system settings page, where it can be
     * switched on; Exit only dismisses the dialog.
     */
    public void showPermissionDeniedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.ApprovePDFStorageDenied))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        // NEW_TASK opens the settings screen in its own task.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        showToast(getString(R.string.TapOnPermissonsBox));
                    }
                })
                .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only mode and viewType are saved. The criteria, tables and views are rebuilt by onCreate
     * when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("mode", mode);
        savedInstanceState.putString("viewType", viewType);
    }

    // restore the mode and view type and refresh the tabs and list
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has rebuilt the views from the intent, so the saved mode and view
        // replace the starting ones, the tabs are recolored to match, and the list is redrawn.
        if (savedInstanceState != null) {

            // Restore value of members from saved state
            mode = savedInstanceState.getString("mode");
            viewType = savedInstanceState.getString("viewType");
            if(mode.equals("Attendance")) {
                // set the focus on the by attendance tab
                attendanceIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                attendanceUnderline.setBackgroundColor(Color.WHITE);
                gradeIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                gradeUnderline.setBackgroundColor(0);
            }else{
                // set the focus on the by grade tab
                gradeIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                gradeUnderline.setBackgroundColor(Color.WHITE);
                attendanceIcon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                attendanceUnderline.setBackgroundColor(0);
            }

            if(viewType.equals("class")) {
                byClassLabel.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
                byClassUnderline.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
                byAdvisorLabel.setTextColor(Color.rgb(80, 80, 80));
                byAdvisorUnderline.setBackgroundColor(0);
            }else{
                byClassLabel.setTextColor(Color.rgb(80, 80, 80));
                byClassUnderline.setBackgroundColor(0);
                byAdvisorLabel.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
                byAdvisorUnderline.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
            }

            refreshView();
        }
    }
    /**
     * getApplicationInfo throws NameNotFoundException when a package is not installed, so each
     * flag stays false unless its lookup succeeds. Both flags are reset first so that a removed
     * viewer is not remembered.
     */
    public void detectPdfViewers(){
        hasAdobeReader = false;
        hasGoogleViewer = false;
        try{
            getPackageManager().getApplicationInfo("com.adobe.reader", 0);
            hasAdobeReader = true;
        }catch (PackageManager.NameNotFoundException e){

        }
        try{
            getPackageManager().getApplicationInfo("com.google.android.apps.pdfviewer", 0);
            hasGoogleViewer = true;
        }catch (PackageManager.NameNotFoundException e){

        }
    }

    /**
     * Pops up choices anchored to the tapped view. The tag picks both the list and the field to
     * change, and saveCriteria then stores the new value and applies it.
     */
    public void showNumberPicker(View view, final String tag) {
        String[] listValues = null;
        if(tag.equals("AttendanceMissingInt") || tag.equals("AttendanceTardyEquivalent") || tag.equals("AssignmentMissingInt")){
            // Counts offer 1 to 3. Menu item ids equal list positions, so the chosen value is id +
            // 1.
            listValues = new String[]{"1", "2", "3"};
        }else{
            listValues = new String[]{"75%", "70%", "65%", "60%", "55%", "50%"};
        }
        // Percent values run parallel to the percent labels; for example, id 2 selects "65%" and
        // sets 65.
        int[] numValues = {75, 70, 65, 60, 55, 50};
        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0; i < listValues.length; i++){
            popup.getMenu().add(0,i,0,listValues[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if(tag.equals("AttendanceMissingInt")) {
                    // update the minimum number of absences
                    absenceLimit = item.getItemId() + 1;
                    absenceLimitView.setText(absenceLimit + "");

                }else if(tag.equals("AttendanceTardyEquivalent")){
                    // update the tardy equivalent
                    tardyEquivalent = item.getItemId() + 1;
                    tardyEquivalentView.setText(tardyEquivalent + "");

                }else if (tag.equals("AssignmentMissingInt")) {
                    // update the minimum number of assignments missing
                    assignmentMissingLimit = item.getItemId() + 1;
                    assignmentMissingView.setText(assignmentMissingLimit + "");

                }else{
                    // update the grade percent threshold
                    gradePercentThreshold = numValues[item.getItemId()];
                    gradePercentView.setText(gradePercentThreshold + "%");

                }
                // Every choice is saved right away, recomputing the active mode's table and
                // redrawing the list.
                saveCriteria();
                return true;
            }
        });
        popup.show();
    }

    /**
     * Builds a symbol menu for the tapped slot, leaving out the choice held by the other slot of
     * the same pair. The selection is then mapped back to an index or a tag, and saveCriteria
     * runs.
     */
    public void showValuePicker(View view, final String tag) {
        String[] list = null;
        final int[] ids;
        if(tag.equals("attendanceAbsent1")){
            // count the number of symbols to list
            int addSymbolCount = 0;
            for(int i = 0; i < 12; i++){
                if(!symbolOptions[i].equals("")){
                    ++addSymbolCount;
                }
            }
            // do not use already selected absent symbol 2
            if(absentSymbolIndex2 != -1){
                --addSymbolCount;
            }
            // Example: with 8 non-blank labels and absent slot 2 at index 3, the menu has 7 items.
            // This relies on slot 2 pointing at a non-blank label, which
            // buildAttendanceCriteriaView ensures at load.
            list = new String[addSymbolCount];
            // ids[k] holds the symbolOptions index for menu position k, because menu item ids are
            // positions.
            ids = new int[addSymbolCount];
            int menuCount = 0;
            for (int i = 0; i < 12; i++) {
                if (!symbolOptions[i].equals("") && absentSymbolIndex2 != i) {
                    list[menuCount] = symbolOptions[i];
                    ids[menuCount] = i;
                    ++menuCount;
                }
            }

        }else if(tag.equals("attendanceAbsent2")){
            // list "None" first, then the symbols other than absent symbol 1
            int addSymbolCount = 0;
            int symbolIndex = 0;
            for(int i = 0; i < 12; i++){
                if(!symbolOptions[i].equals("")){
                    ++addSymbolCount;
                }
            }
            // The size equals the non-blank count: one None entry plus every non-blank label
            // except slot 1's, which is non-blank after normalization.
            list = new String[addSymbolCount];
            ids = new int[addSymbolCount];
            list[symbolIndex] = getString(R.string.None);
            ids[symbolIndex] = -1;
            ++symbolIndex;
            for(int i = 0; i < 12; i++) {
                if (!symbolOptions[i].equals("") && i != absentSymbolIndex1) {
                    list[symbolIndex] = symbolOptions[i];
                    ids[symbolIndex] = i;
                    ++symbolIndex;
                }
            }

        }else if(tag.equals("attendanceTardy1")){
            // do not list the symbol already used as tardy symbol 2
            int addSymbolCount = 0;
            for(int i = 0; i < 12; i++){
                if(!symbolOptions[i].equals("")){
                    ++addSymbolCount;
                }
            }
            // Same count adjustment as the first absent slot, with tardy slot 2 as the excluded
            // symbol.
            if(tardySymbolIndex2 != -1){
                --addSymbolCount;
            }
            list = new String[addSymbolCount];
            ids = new int[addSymbolCount];
            int menuCount = 0;
            for (int i = 0; i < 12; i++) {
                if (!symbolOptions[i].equals("") && i != tardySymbolIndex2) {
                    list[menuCount] = symbolOptions[i];
                    ids[menuCount] = i;
                    ++menuCount;
                }
            }
        }else if(tag.equals("attendanceTardy2")){
            // list "None" first, then the symbols other than tardy symbol 1
            int addSymbolCount = 0;
            int symbolIndex = 0;
            for(int i = 0; i < 12; i++){
                if(!symbolOptions[i].equals("")){
                    ++addSymbolCount;
                }
            }
            list = new String[addSymbolCount];
            ids = new int[addSymbolCount];
            list[symbolIndex] = getString(R.string.None);
            ids[symbolIndex] = -1;
            ++symbolIndex;
            for(int i = 0; i < 12; i++) {
                if (!symbolOptions[i].equals("") && i != tardySymbolIndex1) {
                    list[symbolIndex] = symbolOptions[i];
                    ids[symbolIndex] = i;
                    ++symbolIndex;
                }
            }
        }else if(tag.equals("missing1")){
            // list the grade values not already used by the second symbol

            if (absentSymbol.equals("None")){
                // When the second slot is off ("None"), all four tags are offered; otherwise the
                // menu offers the two tags that are neither None nor the second slot's tag.
                list = new String[4];
                ids = new int[1];
                list[0] = getString(R.string.None);
                list[1] = getString(R.string.MissingValue);
                list[2] = getString(R.string.AbsentValue);
                list[3] = getString(R.string.NoGradeText);
            }else {
                list = new String[2];
                ids = new int[1];
                if(absentSymbol.equals("MISSING")) {
                    list[0] = getString(R.string.AbsentValue);
                    list[1] = getString(R.string.NoGradeText);
                } else if(absentSymbol.equals("ABSENT")){
                    list[0] = getString(R.string.MissingValue);
                    list[1] = getString(R.string.NoGradeText);
                }else{
                    list[0] = getString(R.string.MissingValue);
                    list[1] = getString(R.string.AbsentValue);
                }
            }

        }else{
            // list the grade values not already used by the first symbol
            list = new String[3];
            ids = new int[1];
            // The second slot offers None plus the two tags not held by the first slot.
            if(missingSymbol.equals("MISSING")) {
                list[0] = getString(R.string.None);
                list[1] = getString(R.string.AbsentValue);
                list[2] = getString(R.string.NoGradeText);
            } else if (missingSymbol.equals("ABSENT")){
                list[0] = getString(R.string.None);
                list[1] = getString(R.string.MissingValue);
                list[2] = getString(R.string.NoGradeText);
            }else{
                list[0] = getString(R.string.None);
                list[1] = getString(R.string.MissingValue);
                list[2] = getString(R.string.AbsentValue);
            }
        }
        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0; i < list.length; i++){
            popup.getMenu().add(0,i,0,list[i]);
        }
        final String[] finalList = list;

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // Item ids are menu positions and are used to index ids or finalList.
                int selection =  item.getItemId();
                if(tag.equals("attendanceAbsent1")){
                    // get the symbol which corresponds to the ID passed back
                    absentSymbolIndex1 = ids[selection];
                    absentSymbolView1.setText(symbolOptions[absentSymbolIndex1]);

                }else if(tag.equals("attendanceAbsent2")){
                    absentSymbolIndex2 = ids[selection];
                    if(absentSymbolIndex2 == -1){
                        absentSymbolView2.setText(getString(R.string.None));
                    }else{
                        absentSymbolView2.setText(symbolOptions[absentSymbolIndex2]);
                    }
                }else if(tag.equals("attendanceTardy1")){
                    tardySymbolIndex1 = ids[selection];
                    tardySymbolView1.setText(symbolOptions[tardySymbolIndex1]);

                }else if(tag.equals("attendanceTardy2")){
                    tardySymbolIndex2 = ids[selection];
                    if(tardySymbolIndex2 == -1){
                        tardySymbolView2.setText(getString(R.string.None));
                    }else {
                        tardySymbolView2.setText(symbolOptions[tardySymbolIndex2]);
                    }
                }else if(tag.equals("missing1")){
                    // The chosen label is compared with each localized label to recover the stored
                    // tag, so those labels must be distinct.
                    if (finalList[selection].equals(getString(R.string.MissingValue))) {
                        missingSymbol = "MISSING";
                        missingSymbolView1.setText(getString(R.string.MissingValue));
                    }
                    if (finalList[selection].equals(getString(R.string.None))) {
                        missingSymbol = "None";
                        missingSymbolView1.setText(getString(R.string.None));
                    }
                    if (finalList[selection].equals(getString(R.string.AbsentValue))) {
                        missingSymbol = "ABSENT";
                        missingSymbolView1.setText(getString(R.string.AbsentValue));
                    }
                    if (finalList[selection].equals(getString(R.string.NoGradeText))) {
                        missingSymbol = "";
                        missingSymbolView1.setText(getString(R.string.NoGradeText));
                    }
                }else {
                    if (finalList[selection].equals(getString(R.string.MissingValue))) {
                        absentSymbol = "MISSING";
                        missingSymbolView2.setText(getString(R.string.MissingValue));
                    }
                    if(finalList[selection].equals(getString(R.string.None))) {
                        absentSymbol = "None";
                        missingSymbolView2.setText(getString(R.string.None));
                    }
                    if(finalList[selection].equals(getString(R.string.AbsentValue))) {
                        absentSymbol = "ABSENT";
                        missingSymbolView2.setText(getString(R.string.AbsentValue));
                    }
                    if (finalList[selection].equals(getString(R.string.NoGradeText))) {
                        absentSymbol = "";
                        missingSymbolView2.setText(getString(R.string.NoGradeText));
                    }
                }

                // Saving here also recomputes the active mode's table, so a new symbol takes
                // effect in the list immediately.
                saveCriteria();

                return true;
            }
        });

        popup.show();
    }


    /**
     * LENGTH_LONG keeps write failures and the settings hint on screen longer.
     */
    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
