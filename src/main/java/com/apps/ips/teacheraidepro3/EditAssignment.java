/*
 * Activity that creates a new graded assignment, or edits an existing one, for a single class
 * period. It stores everything in the UserDB SharedPreferences as comma-joined lists. onCreate
 * loads the period's assignments, roster, scores and comments into shared parallel arrays and then
 * builds the form in code. saveAssignment checks the form, updates the arrays, sorts them by date
 * and queues them through saveAssignmentsForPeriod. For a new assignment it then reloads, appends
 * to and saves each period picked in the copy dialog, and commits once at the end. Every stored
 * list has a leading and a trailing " " pad, so item i is split entry i+1 and the item count is
 * the split length minus 2.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditAssignment extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preference file is opened private to the app.
     */
    int prefsMode = 0;

    /**
     * Capacities for the fixed arrays below. Every loader writes by index without resizing, so
     * counts read from storage must stay within 200 assignments, 200 students and 20 periods.
     */
    int maxAssignments = 200;
    int maxStudents = 200;
    int maxPeriods = 20;

    float density;

    int screenWidth, screenHeight, screenWidthDp;
    /**
     * prefsKey packs year, marking period and period as year*10000 + markingPeriod*100 + period
     * (year 3, marking period 2, period 5 give 30205). It is appended to every per-period
     * preference name.
     */
    int visibleClassCount, prefsKey, currentYear, currentMarkingPeriod, currentPeriod, currentAssignment;
    /**
     * selectedAssignmentIndex is the position a newly added assignment reaches after the date
     * sort. It is returned to the caller as visAssignmentInt.
     */
    int categoryCount, assignmentCount, studentCount, maxPoints, selectedAssignmentIndex = 0;

    boolean categoryEnabled, weightingEnabled, standardEnabled;

    String deviceType, title = "";
    /**
     * Attendance mark of each student on the chosen attendance day, filled by loadAttendanceDates
     * or the attendance day picker. saveAssignment turns UA and AE marks into ABSENT scores.
     */
    String[] studentStatuses = new String[maxStudents];
    /**
     * Scratch strings reused by every loader and by saveAssignmentsForPeriod, so they hold
     * whichever period was handled last.
     */
    String category, dateList="", titleList="", maxPointsList="", categoryList="";
    /**
     * Due date in epoch milliseconds; any code that changes it must call updateDateButton so the
     * label matches.
     */
    Long date;
    Calendar calendar;

    EditText titleEdit, maxPointsEdit;
    android.widget.TextView dateButton, categoryButton;

    int textSizeBase, padding;

    DueDateDialogFragment dateDialog;

    /**
     * Ten slots, matching the ten name/value pairs loadCategories reads; only the first
     * categoryCount entries are valid.
     */
    String[] categoryNames = new String[10];
    /**
     * attendanceDayCount is the number of stored attendance days for this period.
     * attendanceDateInt is the zero-based day currently chosen, which starts at the last stored
     * day.
     */
    int attendanceDayCount, attendanceDateInt;
    Long[] assignmentDates = new Long[maxAssignments];
    String[] assignmentTitles = new String[maxAssignments];
    /**
     * Scores and comments are indexed [student][assignment]. The date sorts swap them column by
     * column so they stay aligned with the assignment arrays.
     */
    String[][] assignmentScores = new  String[maxStudents][maxAssignments];
    String[][] assignmentComments = new  String[maxStudents][maxAssignments];
    int[] assignmentPoints = new int[maxAssignments];
    String decimalSeparator;

    String[] assignmentCategories = new String[maxAssignments];

    String[] studentSortKeys = new String [maxStudents];

    /**
     * True when adding rather than editing. It decides the toolbar title, the default values,
     * whether the attendance and copy rows appear, and whether saving appends a new column.
     */
    boolean isFirstAssignment;

    String[] studentFirstNames = new String[maxStudents];
    String[] studentLastNames = new String[maxStudents];
    String[] studentIds = new String[maxStudents];
    /**
     * Roster status read as the fourth field of each student entry; an "inactive" student gets
     * EXEMPT on a new assignment. This is separate from studentStatuses, which holds attendance
     * marks.
     */
    String[] studentStatusesList = new String[maxStudents];

    LinearLayout attendanceLayout;
    CheckBox attendanceCheck;
    TextView attendanceDateButton, copyClassesButton;

    String[] periodNames = new String[maxPeriods];

    /**
     * copySelected[k] says whether row k of the copy dialog is ticked, and copyPeriods[k] is the
     * period index that row stands for. Rows skip the current period, so k and the period index
     * differ past it.
     */
    boolean[] copySelected = new boolean[maxPeriods];
    int[] copyPeriods = new int[maxPeriods];

    /**
     * Whether the help overlay is showing, so that the Help menu item can toggle it.
     */
    boolean tipVisible;
    LinearLayout tipLayout;

    public EditAssignment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the borderless ripple drawable once, so the tappable text rows below can reuse
        // its resource id as their background.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
                outValue, true);

        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        calendar = Calendar.getInstance();

        Bundle extras = getIntent().getExtras();
        isFirstAssignment = extras.getBoolean("assignmentFirst");

        // These counts from the caller tell loadAssignments how many entries to read, so they must
        // not exceed what is stored for the period.
        assignmentCount = extras.getInt("totalAssignments");
        studentCount = extras.getInt("studentNumber");
        currentYear = extras.getInt("currentYear");
        currentMarkingPeriod = extras.getInt("currentMP");
        currentPeriod = extras.getInt("currentPeriod");
        currentAssignment = extras.getInt("currentAssignment");
        density = extras.getFloat("scale");
        textSizeBase = 14;
        deviceType = extras.getString("deviceType");

        // Number of periods in use, 10 when unset; the copy dialog offers all of them except the
        // current one.
        visibleClassCount = prefs.getInt("visibleClasses", 10);

        // Converts 5 dp to pixels with the density passed by the caller; density 2.0 gives 10 px.
        padding = (int)(5*density);

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A separator saved under dseparator takes precedence. Otherwise the locale's decimal
        // separator character is turned into a one-character string.
        decimalSeparator = prefs.getString("dseparator",decimalFormatSymbols.getDecimalSeparator()+"");

        // This key must be set before any load call, because every per-period preference name
        // below ends with it.
        prefsKey = currentYear*10000+currentMarkingPeriod*100+currentPeriod;

        // Grading options are stored per period. Categories add the category row, and standards
        // grading locks max points at 100.
        categoryEnabled = prefs.getBoolean("categoryEnabled"+prefsKey,false);
        weightingEnabled = prefs.getBoolean("weightingEnabled"+prefsKey,false);
        standardEnabled = prefs.getBoolean("standardEnabled"+prefsKey,false);

        // Only devices reported as large or medium tablets may rotate; all others are locked to
        // portrait.
        if(!deviceType.equals("ltablet")&&!deviceType.equals("mtablet")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Period names are loaded for the copy dialog. loadAssignments must run before the
        // attendance block further down, because that block builds its keys from the student names
        // loadAssignments fills in.
        loadPeriodNames();

        loadAssignments();

        // A new assignment starts blank and dated with the current time. Under standards grading
        // the maximum is fixed at 100; otherwise it is 0 and the field is left empty so the user
        // must fill it.
        if(isFirstAssignment){
            title = "";
            category = "";
            date = System.currentTimeMillis();
            if(standardEnabled) {
                maxPoints = 100;
            } else{
                maxPoints = 0;
            }
        } else{
            // When editing, the current values come from the extras rather than from the arrays
            // just loaded.
            title = extras.getString("title");
            category = extras.getString("category");
            maxPoints = extras.getInt("maxPoints");
            date = extras.getLong("date");
        }

        if(categoryEnabled) {
            loadCategories();
        }

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Screen width in dp chooses between the narrow layout and a centred 400 dp column.
        screenWidthDp = (int)(screenWidth/density);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setScrollbarFadingEnabled(false);

        int px5dp = (int)(5*density);
        int px10dp = px5dp*2;

        LinearLayout layout1 = new LinearLayout(this);
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setGravity(Gravity.CENTER_HORIZONTAL);
        layout1.setBackgroundColor(Color.WHITE);

        // Side padding that centres a 400 dp column. For a 1200 px screen at density 2 (600 dp) it
        // is (1200 - 800) / 2 = 200 px on each side; screens of 450 dp or less get no padding.
        int margin = (int)(screenWidth- 400*density)/2;
        if(screenWidthDp > 450) {
            layout1.setPadding(margin,0,margin,0);
        }

        LinearLayout bodyLayout = new LinearLayout(this);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setGravity(Gravity.TOP);
        bodyLayout.setBackgroundColor(Color.WHITE);

        // The toolbar is built in code and made the action bar, so the menu from
        // onCreateOptionsMenu and the home button appear on it. The home icon is a cancel glyph
        // and leaves without saving.
        Toolbar mToolbar = new Toolbar(this);
        setSupportActionBar(mToolbar);


        Drawable drawable = getDrawable(R.drawable.vector_cancel);

        getSupportActionBar().setHomeAsUpIndicator(drawable);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        mToolbar.setTitleTextColor(Color.WHITE);

        if(!isFirstAssignment) {
            getSupportActionBar().setTitle(getString(R.string.EditAssignment));
        } else {
            getSupportActionBar().setTitle(getString(R.string.AddNewAssignment));
        }

        mToolbar.setElevation(10);

        bodyLayout.addView(mToolbar);
        bodyLayout.addView(scrollView);

        int spaceHeight = (int)(density*5);

        TextView blankDateSpacer = new TextView(this);
        blankDateSpacer.setHeight(spaceHeight);
        blankDateSpacer.setText(" ");

        TextView blankCategorySpacer = new TextView(this);
        blankCategorySpacer.setHeight(spaceHeight);
        blankCategorySpacer.setText(" ");

        int rowWidth;

        // On narrow screens the row width is the screen minus 70 dp, rounded to the nearest pixel
        // by the +0.5f; wider screens use the 400 dp column.
        if(screenWidthDp < 450){
            rowWidth = (int)(screenWidth-70*density+0.5f);
        } else{
            rowWidth = (int)(400*density);
        }

        int pad = (int)(density*3);

        // The attendance row lets a new assignment be pre-marked ABSENT for students who were
        // absent on a chosen attendance day. Tapping the date opens the day picker.
        attendanceLayout = new LinearLayout(this);
        attendanceLayout.setOrientation(LinearLayout.HORIZONTAL);
        attendanceLayout.setGravity(Gravity.CENTER);
        attendanceLayout.setPadding(2*pad,3*pad,2*pad,2*pad);

        ImageView attIcon = new ImageView(this);
        attIcon.setImageResource(R.drawable.vector_cancel);
        attIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        attIcon.setPadding(px5dp,px5dp,px10dp,px5dp);

        // When this box is ticked at save time, students marked UA or AE on the chosen day start
        // the new assignment as ABSENT.
        attendanceCheck = new CheckBox(this);

        attendanceDateButton = new TextView(this);
        attendanceDateButton.setPadding(padding,padding,padding,padding);
        attendanceDateButton.setWidth(rowWidth);
        attendanceDateButton.setTextColor(ContextCompat.getColor(EditAssignment.this, R.color.ToolBarColor));
        attendanceDateButton.setTextSize(textSizeBase+2);
        attendanceDateButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        attendanceDateButton.setBackgroundResource(outValue.resourceId);

        attendanceDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAttendanceDatePicker();
            }
        });

        attendanceLayout.addView(attIcon);
        attendanceLayout.addView(attendanceCheck);
        attendanceLayout.addView(attendanceDateButton);

        LinearLayout titleLayout = new LinearLayout(this);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setPadding(2*pad,3*pad,2*pad,2*pad);

        ImageView titleIcon = new ImageView(this);
        titleIcon.setImageResource(R.drawable.vector_label);
        titleIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        titleIcon.setPadding(px5dp,px5dp,4*px5dp,px5dp);

        // Single-line, sentence-capitalised title field. Commas typed here are stored as *!
        // because the title list is comma-separated.
        titleEdit = new EditText(this);
        titleEdit.setHint(getString(R.string.Title));
        titleEdit.setTextSize(textSizeBase+2);
        titleEdit.setWidth(rowWidth);
        titleEdit.setText(title);
        titleEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        titleEdit.setSingleLine(true);

        titleLayout.addView(titleIcon);
        titleLayout.addView(titleEdit);

        LinearLayout dateLayout = new LinearLayout(this);
        dateLayout.setOrientation(LinearLayout.HORIZONTAL);
        dateLayout.setGravity(Gravity.CENTER);
        dateLayout.setPadding(2*pad,3*pad,2*pad,2*pad);

        ImageView dateIcon = new ImageView(this);
        dateIcon.setImageResource(R.drawable.vector_calendar);
        dateIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        dateIcon.setPadding(px5dp,px5dp,px5dp*4,px5dp);

        dateButton = new TextView(this);
        dateButton.setPadding(padding,padding,padding,padding);
        dateButton.setWidth(rowWidth);
        dateButton.setTextColor(ContextCompat.getColor(EditAssignment.this, R.color.ToolBarColor));
        dateButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        dateButton.setTextSize(textSizeBase+2);
        dateButton.setBackgroundResource(outValue.resourceId);

        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Seeds the shared calendar with the current due date so the picker opens on it.
                calendar.setTimeInMillis(date);
                showDatePicker();
            }
        });


        dateLayout.addView(dateIcon);
        dateLayout.addView(dateButton);

        if(isFirstAssignment)  {
            updateDateButton();
            // The day count is the stored date list minus both pads: the default " , " splits into
            // two entries and gives 0, while a list holding three days gives 3. The last day is
            // preselected. A negative count hides the row here, and loadAttendanceDates hides it
            // for zero.
            attendanceDayCount = prefs.getString("date"+prefsKey, " , ").split(",").length-2;
            attendanceDateInt = attendanceDayCount-1;
            if (attendanceDayCount>=0) {
                loadAttendanceDates();
            } else {
                attendanceLayout.setVisibility(View.GONE);
            }
        } else {
            CalendarSeatingHelper calendarSeatingHelper = new CalendarSeatingHelper();
            // An existing assignment shows its date directly; attendance pre-marking is offered
            // only for new assignments.
            dateButton.setText(calendarSeatingHelper.getMonthName(this, date) + " " + calendarSeatingHelper.getDayOfMonth(this, date) + ", " + calendarSeatingHelper.getYearString(this, date));
            attendanceLayout.setVisibility(View.GONE);
        }

        LinearLayout categoryLayout = new LinearLayout(this);
        categoryLayout.setOrientation(LinearLayout.HORIZONTAL);
        categoryLayout.setGravity(Gravity.CENTER);
        categoryLayout.setPadding(2*pad,3*pad,2*pad,2*pad);

        ImageView categoryIcon = new ImageView(this);
        categoryIcon.setImageResource(R.drawable.l_action_categories);
        categoryIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        categoryIcon.setPadding(px5dp,px5dp,4*px5dp,px5dp);

        categoryButton = new TextView(this);
        categoryButton.setPadding(pad,0,0,0);
        categoryButton.setBackgroundResource(outValue.resourceId);
        // With no category chosen the button shows a prompt, which updateCategoryColor later
        // colours red.
        if(category.equals("")){
            categoryButton.setText(getString(R.string.selectImportCategory));
        } else {
            categoryButton.setText(category);
        }
        categoryButton.setWidth(rowWidth);
        categoryButton.setPadding(padding,padding,padding,padding);
        categoryButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        categoryButton.setTextSize(textSizeBase+2);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // categoryCount stays 0 when categories are disabled or none has a name. The popup
                // would then be empty, so an alert is shown instead.
                if (categoryCount > 0) {
                    showCategoryMenu(categoryButton);
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.NoCategoriesEntered));
                }
            }
        });

        categoryLayout.addView(categoryIcon);
        categoryLayout.addView(categoryButton);

        LinearLayout maxPointsLayout = new LinearLayout(this);
        maxPointsLayout.setOrientation(LinearLayout.HORIZONTAL);
        maxPointsLayout.setGravity(Gravity.CENTER);
        maxPointsLayout.setPadding(2*pad,3*pad,2*pad,2*pad);

        ImageView maxPointsIcon = new ImageView(this);
        maxPointsIcon.setImageResource(R.drawable.l_action_maxpoints);
        maxPointsIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        maxPointsIcon.setPadding(px5dp,px5dp,4*px5dp,px5dp);

        maxPointsEdit = new EditText(this);

        maxPointsEdit.setHint(getString(R.string.MaxPoints));
        maxPointsEdit.setTextSize(textSizeBase+2);
        maxPointsEdit.setWidth(rowWidth);
        maxPointsEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        maxPointsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        maxPointsEdit.setSingleLine(true);

        // Under standards grading the maximum is shown and locked. A new non-standard assignment
        // starts empty, so the required-points check in saveAssignment forces an entry.
        if(isFirstAssignment) {
            if(standardEnabled) {
                maxPointsEdit.setText(""+maxPoints);
                maxPointsEdit.setEnabled(false);
            } else {
                maxPointsEdit.setText("");
            }
        } else {
            maxPointsEdit.setText(""+maxPoints);
            if(standardEnabled) {
                maxPointsEdit.setEnabled(false);
            }
        }

        maxPointsLayout.addView(maxPointsIcon);
        maxPointsLayout.addView(maxPointsEdit);

        LinearLayout copyLayout = new LinearLayout(this);
        copyLayout.setOrientation(LinearLayout.HORIZONTAL);
        copyLayout.setGravity(Gravity.CENTER);
        copyLayout.setPadding(2*pad,3*pad,2*pad,2*pad);

        ImageView copyIcon = new ImageView(this);
        copyIcon.setImageResource(R.drawable.vector_copy);
        copyIcon.setColorFilter(Color.rgb(120,120,120), PorterDuff.Mode.MULTIPLY);
        copyIcon.setPadding(px5dp,px5dp,4*px5dp,px5dp);

        TextView copyTextView = new TextView(this);
        copyTextView.setText(getString(R.string.CopyTo));
        copyTextView.setTextSize(textSizeBase+2);
        copyTextView.setWidth(rowWidth);
        copyTextView.setTextColor(Color.rgb(30,30,30));

        copyLayout.addView(copyIcon);
        copyLayout.addView(copyTextView);

        LinearLayout copyClassesLayout = new LinearLayout(this);
        copyClassesLayout.setOrientation(LinearLayout.VERTICAL);
        copyClassesLayout.setPadding(padding*12, padding*2, padding, padding*2);

        int marginValue;

        if(screenWidthDp > 450) {
            marginValue = (int) (340 * density)/2;
        } else {
            marginValue = screenWidth/2;
        }

        // Opens the multi-choice list of other periods; after selection the button text is
        // replaced by the chosen period names.
        copyClassesButton = new TextView(this);
        copyClassesButton.setText(getString(R.string.Select));
        copyClassesButton.setTextColor(ContextCompat.getColor(EditAssignment.this, R.color.UAColor));
        copyClassesButton.setPadding(padding, padding*2, padding, padding*2);
        copyClassesButton.setTextSize(18);
        copyClassesButton.setBackgroundResource(outValue.resourceId);

        copyClassesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCopyClassesDialog();
            }
        });

        copyClassesLayout.addView(copyClassesButton);

        // Rows are added in display order. The category row appears only when categories are
        // enabled, and the attendance and copy rows only for a new assignment.
        layout1.addView(titleLayout);

        layout1.addView(dateLayout);

        if(categoryEnabled) {
            layout1.addView(categoryLayout);
        }

        layout1.addView(maxPointsLayout);

        if(isFirstAssignment) {
            layout1.addView(attendanceLayout);
            layout1.addView(copyLayout);
            layout1.addView(copyClassesLayout);
        }

        scrollView.addView(layout1);

        // Colours the category prompt red before the first display when a category is required but
        // missing.
        updateCategoryColor();

        setContentView(bodyLayout);

        // Keeps the soft keyboard closed when the screen opens, even though the title field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Reads the current period's four assignment lists and every student's scores and comments
     * into the arrays. It uses assignmentCount and studentCount from the intent instead of
     * deriving them from list lengths, and its lists default to an empty string, so those counts
     * must match what is stored.
     */
    public void loadAssignments(){
        dateList = prefs.getString("Adate"+prefsKey, "");
        titleList = prefs.getString("title"+prefsKey, "");
        maxPointsList = prefs.getString("mxp"+prefsKey, "");
        categoryList = prefs.getString("Acat"+prefsKey, "");

        String[] dateArray = dateList.split(",");
        String[] titleArray = titleList.split(",");
        String[] maxPointsArray = maxPointsList.split(",");
        String[] categoryArray = categoryList.split(",");

        for (int i=0;i<assignmentCount;i++){
            try {
                // A date containing a dot is read as epoch seconds and scaled to milliseconds
                // (12.5 becomes 12500); any other date is already in milliseconds. An unparsable
                // date becomes the current time instead of aborting the load.
                if (dateArray[i + 1].contains(".")) {
                    double epochSeconds = Double.parseDouble(dateArray[i + 1]);
                    long epochMilli = (long) (epochSeconds * 1000);
                    assignmentDates[i] = epochMilli;
                } else {
                    assignmentDates[i] = Long.parseLong(dateArray[i + 1]);
                }
            } catch (NumberFormatException e){
                assignmentDates[i] = System.currentTimeMillis();
            }
            // Titles stay encoded with *! in place of commas, so they pass unchanged through
            // saveAssignmentsForPeriod.
            assignmentTitles[i] = titleArray[i + 1];
            try {
                // Integer.parseInt accepts only whole numbers; anything else, including a blank
                // entry, gives 0 points.
                assignmentPoints[i] = Integer.parseInt(maxPointsArray[i + 1].trim());
            } catch (NumberFormatException e){
                assignmentPoints[i] = 0;
            }
            assignmentCategories[i] = categoryArray[i + 1];
        }

        // Students are stored as four fields each after the leading pad: first name, last name,
        // ID, status. Student i starts at index 1+i*4.
        String[] inputArray = prefs.getString("classStudentNames"+prefsKey, " , ").split(",");

        for (int i=0;i<studentCount;i++) {
            studentFirstNames[i] = inputArray[1 + i * 4];
            studentLastNames[i] = inputArray[2 + i * 4];
            studentIds[i] = inputArray[3 + i * 4];
            studentStatusesList[i] = inputArray[4 + i * 4];

            // Score and comment keys append the student's first name, last name and ID to the
            // period key, so each student's lists are found by those three values together.
            String[] commentArray = prefs.getString("assignmentCom" + prefsKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ").split(",");

            String scoreString = prefs.getString("as" + prefsKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], " , ");

            String[] assignmentArray = scoreString.split(",");

            Log.e("TAPRO", studentFirstNames[i]+studentLastNames[i]+studentIds[i]+" - "+scoreString);

            for(int j=0;j<assignmentCount;j++){
                // length > j+2 means entry j+1 exists and is not the trailing pad. For " ,90,85, "
                // (four entries), j=0 and j=1 read 90 and 85, while j=2 fails the test and gets an
                // empty score. Shorter lists therefore fill missing assignments with blanks.
                if(assignmentArray.length>j+2){
                    assignmentScores[i][j] = assignmentArray[j+1];
                } else{
                    assignmentScores[i][j] = "";
                }
                if(commentArray.length>j+2){
                    assignmentComments[i][j] = commentArray[j+1];
                } else{
                    assignmentComments[i][j] = "";
                }
            }
        }
    }

    /**
     * Loads another period of the same year and marking period into the same arrays, overwriting
     * the current period's data; saveAssignment has already queued that data for saving. Unlike
     * loadAssignments, it derives both counts from the stored lists and defaults every list to " ,
     * ". A period with nothing stored therefore loads as zero assignments and zero students.
     */
    public void loadAssignmentsForPeriod(int newPeriod) {

        int inputKey = currentYear*10000+currentMarkingPeriod*100+newPeriod;

        dateList = prefs.getString("Adate"+inputKey, " , ");
        titleList = prefs.getString("title"+inputKey, " , ");
        maxPointsList = prefs.getString("mxp"+inputKey, " , ");
        categoryList = prefs.getString("Acat"+inputKey, " , ");

        String[] dateArray = dateList.split(",");
        String[] titleArray = titleList.split(",");
        String[] maxPointsArray = maxPointsList.split(",");
        String[] categoryArray = categoryList.split(",");

        // Count taken from the title list: " ,A,B, " splits into four entries, giving 2.
        assignmentCount = titleArray.length-2;

        for (int i=0;i<assignmentCount;i++){
            if (dateArray[i+1].contains(".")) {
                assignmentDates[i] = (long) (Double.parseDouble(dateArray[i+1]) * 1000);
            } else {
                assignmentDates[i] = Long.parseLong(dateArray[i+1]);
            }
            assignmentTitles[i] = titleArray[i+1];
            try {
                // Points are parsed as a decimal and truncated, so 12.7 gives 12; unparsable
                // values give 0.
                assignmentPoints[i] = (int) Double.parseDouble(maxPointsArray[i + 1].trim());
            } catch (NumberFormatException e){
                assignmentPoints[i] = 0;
            }
            assignmentCategories[i] = categoryArray[i+1];
        }

        String[] inputArray = prefs.getString("classStudentNames"+inputKey, " , ").split(",");

        // Each student takes four roster entries between the pads: 10 entries give (10 - 2) / 4 =
        // 2 students.
        studentCount = (inputArray.length-2)/4;

        for (int i=0;i<studentCount;i++){
            studentFirstNames[i] = inputArray[1+i*4];
            studentLastNames[i] = inputArray[2+i*4];
            studentIds[i] = inputArray[3+i*4];
            studentStatusesList[i] = inputArray[4+i*4];

            String[] commentArray = prefs.getString("assignmentCom"+inputKey+studentFirstNames[i]+studentLastNames[i]+studentIds[i], " , ").split(",");

            String[] assignmentArray = prefs.getString("as"+inputKey+studentFirstNames[i]+studentLastNames[i]+studentIds[i], " , ").split(",");

            for(int j=0;j<assignmentCount;j++){
                if(assignmentArray.length>j+2){
                    assignmentScores[i][j] = assignmentArray[j+1];
                } else{
                    assignmentScores[i][j] = "";
                }
                if(commentArray.length>j+2){
                    assignmentComments[i][j] = commentArray[j+1];
                } else{
                    assignmentComments[i][j] = "";
                }
            }
        }
    }

    /**
     * Formats date through the calendar helper as month name, day and year. The label does not
     * follow date on its own, so this must be called after each change.
     */
    public void updateDateButton() {
        CalendarSeatingHelper calendarSeatingHelper = new CalendarSeatingHelper();
        dateButton.setText(calendarSeatingHelper.getMonthName(this, date)+" "+calendarSeatingHelper.getDayOfMonth(this, date)+", "+calendarSeatingHelper.getYearString(this, date));
    }

    /**
     * Checks the form, stores the edited or new assignment at index currentAssignment, re-sorts
     * and queues the current period, then queues copies for the selected periods. It commits
     * everything in one call and closes. A failed check shows a toast and returns before anything
     * is written.
     */
    public void saveAssignment() {

        if(titleEdit.getText().toString().equals("")){
            showToast(getString(R.string.setAssignmentTitleMessage));
            return;
        }

        if(categoryEnabled) {
            if(category.equals("")){
                showToast(getString(R.string.SetAssignmentCategoryMessage));
                return;
            }
        }

        if(maxPointsEdit.getText().toString().equals("")){
            showToast(getString(R.string.EnterPointsFirst));
            return;
        }

        // Commas are replaced by *! so the title cannot split the comma-joined title list.
        assignmentTitles[currentAssignment] = titleEdit.getText().toString().replace(",","*!");

        if(categoryEnabled) {
            assignmentCategories[currentAssignment] = category;
        } else{
            assignmentCategories[currentAssignment] = "";
        }

        assignmentDates[currentAssignment] = date;
        // The field accepts digits only and was checked non-empty above, so this parses a whole
        // number.
        maxPoints = Integer.parseInt(maxPointsEdit.getText().toString());
        assignmentPoints[currentAssignment] = maxPoints;

        // A new assignment adds one column, and its scores go to the new last index
        // assignmentCount-1. The record stored at currentAssignment above belongs to that column
        // only when currentAssignment equals the count before the increment.
        if(isFirstAssignment) {
            assignmentCount++;
            for(int j=0;j<studentCount;j++){
                // Inactive students get EXEMPT. With the attendance box ticked, students marked UA
                // or AE on the chosen day get ABSENT, and everyone else starts blank.
                if(studentStatusesList[j].equals("inactive")){
                    assignmentScores[j][assignmentCount-1] = "EXEMPT";
                } else {
                    if (attendanceCheck.isChecked()) {
                        if (studentStatuses[j].equals("UA") || studentStatuses[j].equals("AE")) {
                            assignmentScores[j][assignmentCount - 1] = "ABSENT";
                        } else {
                            assignmentScores[j][assignmentCount - 1] = "";
                        }
                    } else {
                        assignmentScores[j][assignmentCount - 1] = "";
                    }
                }
                assignmentComments[j][assignmentCount-1] = "";
            }
        }

        // Moves the new or edited assignment to its date position, and records where a new one
        // lands, before the arrays are reused for other periods.
        sortAssignmentsByDate();

        // Only queues writes on prefsEditor; nothing reaches storage until the commit below.
        saveAssignmentsForPeriod(prefsKey);

        if(isFirstAssignment) {
            // visibleClassCount-1 equals the number of rows in the copy dialog, since the current
            // period is left out.
            for(int k=0;k<visibleClassCount-1;k++) {
                if(copySelected[k]) {

                    int inputKey = currentYear*10000+currentMarkingPeriod*100+copyPeriods[k];

                    // Reassigns the field to the target period's setting, so the copy gets a
                    // category only if that period uses categories; the category name is the one
                    // chosen on this screen.
                    categoryEnabled = prefs.getBoolean("categoryEnabled"+inputKey, false);

                    // Replaces all arrays with the target period's data, which is why the current
                    // period had to be queued first.
                    loadAssignmentsForPeriod(copyPeriods[k]);

                    // The copy is appended after the target's last assignment. It gets no
                    // attendance marks, only EXEMPT for inactive students.
                    assignmentTitles[assignmentCount] = titleEdit.getText().toString().replace(",", "*!");

                    if(categoryEnabled) {
                        assignmentCategories[assignmentCount] = category;
                    } else{
                        assignmentCategories[assignmentCount] = "";
                    }

                    assignmentDates[assignmentCount] = date;
                    assignmentPoints[assignmentCount] = maxPoints;
                    for(int j=0;j<studentCount;j++){
                        assignmentComments[j][assignmentCount] = "";
                        if(studentStatusesList[j].equals("inactive")){
                            assignmentScores[j][assignmentCount] = "EXEMPT";
                        } else {
                            assignmentScores[j][assignmentCount] = "";
                        }
                    }

                    assignmentCount++;

                    // Uses the sort that leaves selectedAssignmentIndex untouched, so the returned
                    // index still refers to the current period and not to the last copy.
                    sortAssignmentsByDateSimple();

                    saveAssignmentsForPeriod(inputKey);
                }

            }
        }

        // commit writes every queued key, for all periods, synchronously in one batch.
        prefsEditor.commit();

        if(isFirstAssignment) {
            // Only a new assignment reports back the position it ended up in.
            Intent data = new Intent();
            data.putExtra("visAssignmentInt", selectedAssignmentIndex);
            setResult(android.app.Activity.RESULT_OK, data);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Bubble sort of the parallel arrays by ascending date. It swaps each assignment's date,
     * title, points and category, plus every student's score and comment, together so rows stay
     * aligned. Passes repeat until one makes no swap, and with zero or one assignment the first
     * pass does nothing. The strict comparison leaves equal dates in their existing order.
     */
    public void sortAssignmentsByDate(){
        boolean sorted;
        // Tracking starts at the last slot, where a new assignment sits. With dates 10, 20, 5 and
        // the index at 2, the first pass swaps 20 and 5 and the index follows to 1. The second
        // pass swaps 10 and 5 and the index moves to 0, and the third pass finds no swap.
        selectedAssignmentIndex = assignmentCount-1;

        do{
            sorted = true;

            for(int i=0;i<assignmentCount-1;i++){
                if (assignmentDates[i]>assignmentDates[i+1]){
                    sorted = false;
                    if(i==selectedAssignmentIndex) {
                        selectedAssignmentIndex++;
                    }
                    if((i+1)==selectedAssignmentIndex){
                        selectedAssignmentIndex--;
                    }
                    Long tempAssDate = assignmentDates[i];
                    assignmentDates[i] = assignmentDates[i + 1];
                    assignmentDates[i + 1] = tempAssDate;
                    String tempAssTitle = assignmentTitles[i];
                    assignmentTitles[i] = assignmentTitles[i+1];
                    assignmentTitles[i+1] = tempAssTitle;
                    int tempAssPoint = assignmentPoints[i];
                    assignmentPoints[i] = assignmentPoints[i+1];
                    assignmentPoints[i+1] = tempAssPoint;
                    String categoryHolder = assignmentCategories[i];
                    assignmentCategories[i] = assignmentCategories[i+1];
                    assignmentCategories[i+1] = categoryHolder;
                    for(int j=0;j<studentCount;j++){
                        String tempScore = assignmentScores[j][i];
                        assignmentScores[j][i] = assignmentScores[j][i+1];
                        assignmentScores[j][i+1] = tempScore;
                        String tempComment = assignmentComments[j][i];
                        assignmentComments[j][i] = assignmentComments[j][i+1];
                        assignmentComments[j][i+1] = tempComment;
                    }
                }
            }
        }while(!sorted);
    }

    /**
     * Same bubble sort as sortAssignmentsByDate but without position tracking; it is used for
     * assignments copied into other periods.
     */
    public void sortAssignmentsByDateSimple(){
        boolean sorted;

        do{
            sorted = true;

            for(int i=0;i<assignmentCount-1;i++){
                if (assignmentDates[i]>assignmentDates[i+1]){
                    sorted = false;
                    Long tempAssDate = assignmentDates[i];
                    assignmentDates[i] = assignmentDates[i + 1];
                    assignmentDates[i + 1] = tempAssDate;
                    String tempAssTitle = assignmentTitles[i];
                    assignmentTitles[i] = assignmentTitles[i+1];
                    assignmentTitles[i+1] = tempAssTitle;
                    int tempAssPoint = assignmentPoints[i];
                    assignmentPoints[i] = assignmentPoints[i+1];
                    assignmentPoints[i+1] = tempAssPoint;
                    String categoryHolder = assignmentCategories[i];
                    assignmentCategories[i] = assignmentCategories[i+1];
                    assignmentCategories[i+1] = categoryHolder;
                    for(int j=0;j<studentCount;j++){
                        String tempScore = assignmentScores[j][i];
                        assignmentScores[j][i] = assignmentScores[j][i+1];
                        assignmentScores[j][i+1] = tempScore;
                        String tempComment = assignmentComments[j][i];
                        assignmentComments[j][i] = assignmentComments[j][i+1];
                        assignmentComments[j][i+1] = tempComment;
                    }
                }
            }
        }while(!sorted);
    }

    /**
     * Serialises the arrays into the padded list layout and queues them under the given period
     * key; two assignments titled A and B give the title list " ,A,B, ". Each student's scores and
     * comments are queued under keys built from that key plus first name, last name and ID.
     * Entries are written as they are, so none of them may contain a comma.
     */
    public void saveAssignmentsForPeriod(int inputKey) {

        dateList = " ,";
        titleList = " ,";
        maxPointsList = " ,";
        categoryList = " ,";

        for (int j=0;j<assignmentCount;j++){
            dateList=dateList+assignmentDates[j]+",";
            titleList=titleList+assignmentTitles[j]+",";
            maxPointsList = maxPointsList+assignmentPoints[j]+",";
            categoryList = categoryList+assignmentCategories[j]+",";
        }

        prefsEditor.putString("Adate"+inputKey, dateList+" ");
        prefsEditor.putString("title"+inputKey, titleList+" ");
        prefsEditor.putString("mxp"+inputKey, maxPointsList+" ");
        prefsEditor.putString("Acat"+inputKey, categoryList+" ");

        for (int i=0;i<studentCount;i++) {

            String scoreList = " ,";
            String commentList = " ,";

            for (int k=0;k<assignmentCount;k++){
                scoreList = scoreList+assignmentScores[i][k]+",";
                commentList = commentList+assignmentComments[i][k]+",";
            }

            scoreList = scoreList+" ";
            commentList = commentList+" ";

            prefsEditor.putString("as"+inputKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], scoreList);
            prefsEditor.putString("assignmentCom"+inputKey + studentFirstNames[i] + studentLastNames[i] + studentIds[i], commentList);
        }

    }

    /**
     * Has an effect only when categories are on: red while no category is chosen, otherwise the
     * date button's default text colour so the two rows match.
     */
    public void updateCategoryColor(){
        if(categoryEnabled) {
            if (category.equals("")) {
                categoryButton.setTextColor(Color.RED);
            } else {
                categoryButton.setTextColor(dateButton.getTextColors().getDefaultColor());
            }
        }
    }

    private void showToast(String input) {
        Toast toast = Toast.makeText(this, input, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit_new_assignment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Save may leave the screen open if a required field is missing.
            case R.id.Save:
                saveAssignment();
                break;
            // Help toggles the overlay, and a new overlay view is created each time it is shown.
            case R.id.Help:
                if(!tipVisible) {
                    showTipScreen();
                } else{
                    tipLayout.setVisibility(View.GONE);
                    tipVisible = false;
                }
                break;
            // The toolbar's cancel icon closes the screen without the discard prompt that the back
            // button shows.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lays a full-screen help layer in TipScreenColor over the form with addContentView; tapping
     * anywhere on it hides it. Portrait phones and small tablets get plain padding, and every
     * other case gets a left inset of a fifth of the screen width plus a margin. A phone in
     * landscape, 1000 px wide at density 2, gets 200 + 20 = 220 px.
     */
    public void showTipScreen(){
        tipVisible = true;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        tipLayout = new LinearLayout(this);
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        tipLayout.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        tipLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
                tipVisible = false;
            }
        });

        TextView bodyText = new TextView(this);
        int px = (int)(10*density);
        bodyText.setText(getString(R.string.addAssignmentHelpText));
        bodyText.setTextColor(Color.WHITE);

        if(screenWidth<screenHeight) {
            if(deviceType.equals("phone")||deviceType.equals("stablet")) {
                bodyText.setTextSize(14);
                bodyText.setPadding(px,px,px,px);
            } else{
                bodyText.setTextSize(16);
                bodyText.setPadding((int)(0.2*screenWidth)+4*px,px,px,px);
            }
        } else {
            if(deviceType.equals("phone")||deviceType.equals("stablet")) {
                bodyText.setTextSize(14);
                bodyText.setPadding((int)(0.2*screenWidth)+px,2*px,px,px);
            } else{
                bodyText.setTextSize(16);
                bodyText.setPadding((int)(0.2*screenWidth)+px,3*px,px,px);
            }
        }

        tipLayout.addView(bodyText);

        addContentView(tipLayout, layoutParams);
    }

    /**
     * Runs after onCreate has rebuilt the form from the intent, so these saved values replace the
     * defaults. Attendance marks are recomputed for the restored day before its label is put back.
     * Copy selections and the button colour are restored only for a new assignment, matching what
     * onSaveInstanceState stores.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            titleEdit.setText(savedInstanceState.getString("titleETText"));
            date = savedInstanceState.getLong("date");
            dateButton.setText(savedInstanceState.getString("dateButtonText"));
            categoryButton.setText(savedInstanceState.getString("categoryButtonText"));
            category = savedInstanceState.getString("categoryString");
            maxPointsEdit.setText(savedInstanceState.getString("maxPointsETText"));
            attendanceCheck.setChecked(savedInstanceState.getBoolean("attendanceDateChecked"));
            attendanceDateInt = savedInstanceState.getInt("attendanceDateInt");
            if(isFirstAssignment && attendanceDayCount>=0) {
                loadAttendanceDates();
            }
            attendanceDateButton.setText(savedInstanceState.getString("attendanceDateButtonText"));
            if(isFirstAssignment) {
                for(int i=0;i<maxPeriods;i++) {
                    copySelected[i] = savedInstanceState.getBoolean("copyBoolean" + i);
                    copyPeriods[i] = savedInstanceState.getInt("copyInt" + i);
                }
                copyClassesButton.setText(savedInstanceState.getString("copyClassesString"));
                // The button colour is not saved, so it is inferred from whether the text is still
                // the Select prompt.
                if(savedInstanceState.getString("copyClassesString").equals(getString(R.string.Select))){
                    copyClassesButton.setTextColor(ContextCompat.getColor(EditAssignment.this, R.color.UAColor));
                } else {
                    copyClassesButton.setTextColor(ContextCompat.getColor(EditAssignment.this, R.color.ToolBarColor));
                }
            }

        }
        updateCategoryColor();
    }

    /**
     * Saves the form text, due date, chosen category and attendance choice. For a new assignment
     * it also saves every copy slot up to maxPeriods, so a recreated activity keeps unsaved input.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("titleETText", titleEdit.getText().toString());
        savedInstanceState.putString("dateButtonText", dateButton.getText().toString());
        savedInstanceState.putLong("date", date);
        savedInstanceState.putString("categoryButtonText", categoryButton.getText().toString());
        savedInstanceState.putString("categoryString", category);
        savedInstanceState.putString("maxPointsETText", maxPointsEdit.getText().toString());
        savedInstanceState.putBoolean("attendanceDateChecked",attendanceCheck.isChecked());
        savedInstanceState.putInt("attendanceDateInt",attendanceDateInt);
        savedInstanceState.putString("attendanceDateButtonText",attendanceDateButton.getText().toString());
        if(isFirstAssignment) {
            savedInstanceState.putString("copyClassesString",copyClassesButton.getText().toString());
            for(int i=0;i<maxPeriods;i++) {
                savedInstanceState.putBoolean("copyBoolean" + i, copySelected[i]);
                savedInstanceState.putInt("copyInt" + i, copyPeriods[i]);
            }
        }
    }

    /**
     * Back asks for confirmation instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    /**
     * Touching outside does not dismiss the dialog. Cancel keeps editing and Discard closes
     * without saving.
     */
    public void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.DiscardChanges))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                .setPositiveButton(getString(R.string.Discard),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the due-date dialog fragment seeded from calendar, which the date button sets to the
     * current due date before calling this.
     */
    public void showDatePicker() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        dateDialog = DueDateDialogFragment.newInstance(this,
                new DateSetListener() {
                    // Makes only the first date callback from this dialog instance change the
                    // date.
                    boolean handled=false;
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        if(!handled) {
                            // The chosen day is combined with the current time of day. Two
                            // assignments on the same day therefore sort by the clock time at
                            // which their dates were picked.
                            Calendar rightNow = Calendar.getInstance();
                            int hour = rightNow.get(Calendar.HOUR_OF_DAY);
                            int minute = rightNow.get(Calendar.MINUTE);
                            int second = rightNow.get(Calendar.SECOND);
                            Calendar selected = Calendar.getInstance();
                            // monthOfYear goes straight into Calendar.set, which counts months
                            // from 0.
                            selected.set(year, monthOfYear, dayOfMonth, hour, minute, second);
                            date = selected.getTimeInMillis();
                            updateDateButton();
                            handled = true;
                        }
                    }
                }, calendar);
        dateDialog.show(ft, "DateDialogForEditAssignment");
    }

    /**
     * Period names are stored per year and marking period under cn plus year*100 + markingPeriod
     * (year 3, marking period 2 give cn302). Blank or missing entries become the localised Period
     * label plus the one-based number, and *! is turned back into commas.
     */
    public void loadPeriodNames() {
        int cVarKey = currentYear*100+currentMarkingPeriod;
        String cNamesInput = prefs.getString("cn"+cVarKey, " ,,,,,,,,,,,,,,,,,,,,, ");

        String[] cNamesArray = cNamesInput.split(",");

        for (int i=0;i<maxPeriods;i++) {

            if(cNamesArray.length>i+1){
                if(cNamesArray[i+1].equals("")) {
                    periodNames[i] = getString(R.string.Period)+" "+(i + 1);
                } else {
                    periodNames[i] = cNamesArray[i + 1].replace("*!", ",");
                }
            } else{
                periodNames[i] = getString(R.string.Period)+" "+(i + 1);
            }
        }
    }

    /**
     * Plain message dialog whose Dismiss button only closes it.
     */
    public void showAlert(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /**
     * Categories are stored under w plus the period key as name/value pairs after the pad, with
     * names at odd indices. Blank names and names equal to the NotSet text are skipped by not
     * advancing categoryCount, so the next name overwrites that slot. For example, "
     * ,Homework,20,,0,Tests,30, " yields Homework and Tests with categoryCount 2.
     */
    public void loadCategories() {
        String categoryNamesInput = prefs.getString("w"+prefsKey, " , ");

        String[] categoryNamesArray = categoryNamesInput.split(",");

        categoryCount = 0;

        for(int i=0;i<10;i++) {
            // length > i*2+3 requires the name, its following value and the trailing pad to exist;
            // otherwise the slot is blank.
            if (categoryNamesArray.length>(i*2)+3){
                categoryNames[categoryCount] = categoryNamesArray[(i * 2) + 1];
            } else {
                categoryNames[categoryCount] = "";
            }
            if (!categoryNames[categoryCount].equals("")&&!categoryNames[categoryCount].equals(getString(R.string.NotSet))) {
                categoryCount++;
            }
        }
    }

    /**
     * Menu item ids are indices into categoryNames, so a click maps straight back to the chosen
     * name.
     */
    public void showCategoryMenu(View v) {

        PopupMenu categoryMenu = new PopupMenu(this, v);

        for (int i =0;i<categoryCount;i++){
            categoryMenu.getMenu().add(0,i,0,categoryNames[i]);
        }

        categoryMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                categoryButton.setText(categoryNames[item.getItemId()]);
                category = categoryNames[item.getItemId()];
                updateCategoryColor();
                return true;
            }
        });

        categoryMenu.show();
    }

    /**
     * Puts the chosen attendance day (attendanceDateInt) on its button and loads each student's
     * mark for that day into studentStatuses. It needs the roster filled by loadAssignments. When
     * there are zero days, it hides the row instead.
     */
    public void loadAttendanceDates(){
        if(attendanceDayCount==0){
            attendanceLayout.setVisibility(View.GONE);
        } else {

            String[] dateArray = prefs.getString("date" + prefsKey, " , ").split(",");

            // A date with a dot is epoch seconds, scaled as in loadAssignments. If the day index
            // is past the end of the list, epoch 0 is shown.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("E, d MMM");


            long dateLong;

            if ((dateArray.length>=attendanceDateInt+2)){
                if (dateArray[attendanceDateInt+1].contains(".")) {
                    double epochSeconds = Double.parseDouble(dateArray[attendanceDateInt + 1]);
                    long epochMilli = (long) (epochSeconds * 1000);
                    dateLong = epochMilli;
                } else {
                    dateLong = Long.parseLong(dateArray[attendanceDateInt + 1]);
                }
            } else {
                dateLong=0;
            }

            Date date = new Date(dateLong);
            attendanceDateButton.setText(dateFormatter.format(date));

            for (int i=0;i<studentCount;i++) {
                String[] markArray = prefs.getString("attendance"+prefsKey+studentFirstNames[i]+studentLastNames[i]+studentIds[i], " , ").split(",");

                // A student's stored mark is used only if their list has an entry for every stored
                // day; otherwise the student counts as present (P).
                if(markArray.length>=attendanceDayCount+2){
                    studentStatuses[i] = markArray[attendanceDateInt+1];
                } else{
                    studentStatuses[i] = "P";
                }
            }
        }

    }

    /**
     * Lists every stored attendance day in the default locale. On a pick, it reloads every
     * student's mark for that day, makes that day the chosen one and ticks the attendance box so
     * the marks apply on save. When there are zero days, it hides the row.
     */
    public void showAttendanceDatePicker(){
        if(attendanceDayCount==0){
            attendanceLayout.setVisibility(View.GONE);
        } else {

            String[] dateOptions = new String[attendanceDayCount];

            String[] dateInputArray = prefs.getString("date" + prefsKey, " , ").split(",");

            // The day count is derived again from storage with the pads removed; dateOptions was
            // sized from attendanceDayCount, which onCreate read the same way.
            int dateCount = dateInputArray.length - 2;

            long[] date = new long[dateCount];

            Locale locale = Locale.getDefault();

            SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMMM, E", locale);

            for (int i = 0; i < dateCount; i++) {
                if(dateInputArray.length>i) {
                    if (dateInputArray[i + 1].contains(".")) {
                        date[i] = (long) (Double.parseDouble(dateInputArray[i + 1]) * 1000);
                    } else {
                        date[i] = Long.parseLong(dateInputArray[i + 1]);
                    }
                } else {
                    date[i] = 0;
                }

                dateOptions[i] = dateFormatter.format(new Date(date[i]));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.SelectAbsentDateTitle));
            builder.setItems(dateOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    for (int i=0;i<studentCount;i++) {
                        String[] markArray = prefs.getString("attendance"+prefsKey+studentFirstNames[i]+studentLastNames[i]+studentIds[i], " , ").split(",");
                        if(markArray.length>=attendanceDayCount+2){
                            studentStatuses[i] = markArray[which+1];
                        } else{
                            studentStatuses[i] = "P";
                        }
                    }
                    // which is the zero-based day, the same indexing as attendanceDateInt.
                    attendanceDateInt = which;
                    attendanceDateButton.setText(dateOptions[which]);
                    attendanceCheck.setChecked(true);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Builds one checkbox row per visible period except the current one, and records in
     * copyPeriods which period each row stands for. With 4 visible periods and current period 1,
     * the rows show periods 0, 2 and 3, and copyPeriods starts 0, 2, 3.
     */
    public void showCopyClassesDialog(){
        final String[] cNamesInput = new String[visibleClassCount-1];

        int j=0;
        for(int i=0;i<visibleClassCount;i++){
            if(i!=currentPeriod){
                cNamesInput[j] = periodNames[i];
                copyPeriods[j] = i;
                j++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectRecipients));
        // Ticks are made on a copy, so Cancel leaves copySelected unchanged and Select copies them
        // back.
        final boolean[] pendingSelected = copySelected.clone();
        builder.setMultiChoiceItems(cNamesInput, pendingSelected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            pendingSelected[which]=true;
                        } else {
                            pendingSelected[which]=false;
                        }
                    }
                });
        builder.setPositiveButton(getString(R.string.Select), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                System.arraycopy(pendingSelected, 0, copySelected, 0, pendingSelected.length);
                // Joins the ticked names with commas for the button label. With none ticked, the
                // button returns to the Select prompt in its warning colour.
                String selectedClasses = "";
                int selectedCount = 0;
                for (int i=0;i<visibleClassCount;i++) {
                    if(copySelected[i]) {
                        if (i==0||selectedCount==0) {
                            selectedClasses = selectedClasses + cNamesInput[i];
                        } else{
                            selectedClasses = selectedClasses + ", " + cNamesInput[i];
                        }
                        selectedCount++;
                    }
                }
                if (selectedCount>0) {
                    copyClassesButton.setTextColor(ContextCompat.getColor(EditAssignment.this, R.color.ToolBarColor));
                    copyClassesButton.setText(selectedClasses);
                }
                else {
                    copyClassesButton.setTextColor(ContextCompat.getColor(EditAssignment.this, R.color.UAColor));
                    copyClassesButton.setText(getString(R.string.Select));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Callback given to the due-date dialog fragment to report the picked year, month and day.
     */
    public interface DateSetListener {
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

}
