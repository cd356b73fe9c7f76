/*
 * Lets the user edit two per-class lists kept in the "UserDB" shared preferences: custom grades,
 * each a symbol and a percent, and a grade scale, which is ordered symbols with lower percent
 * limits plus a use-scale flag. onCreate reads the year, term and class from the intent extras,
 * derives classKey, and builds the whole view tree in code, calling buildRows once to create 30
 * reusable rows per list. The load methods then only fill those rows and show or hide them. Each
 * edit dialog updates the in-memory arrays, writes the full comma-joined string back under the
 * class's key, and redraws the rows. refreshView chooses which list is shown from mode and the
 * class's standards flag.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

// Grade Scale or Custom Grades

public class GradeScale extends AppCompatActivity {

    /**
     * Passed as the mode argument to getSharedPreferences; 0 is Context.MODE_PRIVATE.
     */
    int privateMode = 0;

    /**
     * Every save in this class writes through this one editor and commits at once, so the stored
     * strings always match what the rows show after a save or delete.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Sizes classNames, but only the first visibleClasses entries are filled in onCreate and
     * offered in the class menus.
     */
    int maxClasses = 20;
    int selectedClass = 0;
    int currentTerm = 0;   // used to access preferences
    int currentYear = 0;
    int classKey = 0;  // used to access preferences: year * 10000 + term * 100 + class
    /**
     * Parallel per-row arrays. Only indexes 0 to customGradeCount-1 hold live data, and 30 is the
     * hard cap that the add button also enforces.
     */
    String[] customGradeSymbols = new String[30];
    String[] customGradePercents = new String[30];
    /**
     * Row views are created once in buildRows and then reused. Loads change only their text and
     * visibility.
     */
    LinearLayout[] customGradeRows = new LinearLayout[30];
    LinearLayout[] customGradeRowInners = new LinearLayout[30];
    TextView[] customGradeSymbolViews = new TextView[30];
    TextView[] customGradePercentViews = new TextView[30];

    /**
     * The views and data for the grade scale follow the same 30-slot layout as the custom grade
     * arrays above.
     */
    LinearLayout[] scaleRows = new LinearLayout[30];
    LinearLayout[] scaleRowInners = new LinearLayout[30];
    TextView[] scaleRowNumberViews = new TextView[30];
    TextView[] scaleSymbolViews = new TextView[30];
    TextView[] scaleRangeViews = new TextView[30];
    /**
     * Each scalePercents entry is the lower limit of its row. The upper limit of a row is the
     * lower limit of the row above it (see updateRangeLabels).
     */
    String[] scaleSymbols = new String[30];
    String[] scalePercents = new String[30];

    float scaleFactor;
    int screenWidth;  // in pixels
    int screenHeight;
    int columnWidth;
    String deviceType;
    int paddingUnit;
    TypedValue selectableBackground;

    /**
     * Either "grades" or "scale". It decides which list is shown, what the add button creates,
     * what Copy copies, and whether saveScale writes anything.
     */
    String mode = "grades";  // default mode

    SwitchCompat useScaleSwitch;
    /**
     * Filled from the second field of the stored scale string. The saves write the switch's
     * checked state, not this field.
     */
    boolean useScale;  // if true then user wants to use this grade scale

    int baseTextSize;
    int visibleClasses;
    String[] classNames = new String[maxClasses];
    FloatingActionButton addButton;
    TextView gradeSymbolHeader;
    TextView gradeRangeHeader;
    /**
     * The default locale's decimal separator as a one-character string. formatNumber and the
     * percent key listener use it, and when it is "," entered percents are converted to "." before
     * storing.
     */
    String decimalSeparator;

    /**
     * Per-class flag read from "standardEnabled" plus classKey and changed only through
     * showGradeSystemMenu.
     */
    boolean standardsEnabled;
    boolean categoryEnabled;

    LinearLayout customGradesList;
    LinearLayout gradeScaleList;
    TextView customGradesLabel;
    TextView gradeScaleLabel;
    TextView customGradesIndicator;
    TextView gradeScaleIndicator;
    LinearLayout mainPanel;
    ScrollView scrollView;
    LinearLayout rowsContainer;
    /**
     * The number of live rows in each list. Each load recomputes it from the stored string, and it
     * is also the slot a newly added entry gets.
     */
    int customGradeCount;
    int gradeScaleCount;
    TextView classButton;
    TextView gradeSystemButton;
    LinearLayout standardsNotice;
    LinearLayout fabContainer;
    LinearLayout modeToggleRow;
    TextView gradingSystemLabel;

    boolean tipsShown;

    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate (savedInstanceState);

        // Resolves the borderless ripple attribute once. Its resourceId becomes the background of
        // every clickable row, tab and button built below.
        selectableBackground = new TypedValue ();
        getTheme ().resolveAttribute (android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);

        prefs = getSharedPreferences ("UserDB", privateMode);
        prefsEditor = prefs.edit ();


        // The launching intent must carry these extras: without any, getExtras returns null and
        // the reads below cannot run.
        Bundle inBundle = getIntent ().getExtras ();
        scaleFactor = inBundle.getFloat ("scale");
        deviceType = inBundle.getString ("deviceType");

        currentYear = inBundle.getInt ("currentYearInt");
        currentTerm = inBundle.getInt ("currentTermInt");
        selectedClass = inBundle.getInt ("currentClassInt");
        // For example, year 3, term 2, class 5 gives 30205, so each class in each term and year
        // gets its own preference keys. Unique keys rely on term and class staying below 100.
        classKey = currentYear * 10000 + currentTerm * 100 + selectedClass;

        // When the count was never stored, the class menus offer 10 classes.
        visibleClasses = prefs.getInt ("visibleClasses", 10);

        standardsEnabled = prefs.getBoolean ("standardEnabled" + classKey, false);
        categoryEnabled = prefs.getBoolean ("categoryEnabled" + classKey, false);

        // Gives '.' or ',' depending on the device locale. The rest of the activity compares
        // against these two values only.
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance (Locale.getDefault ());
        char decimalSeparatorChar = dfs.getDecimalSeparator ();
        decimalSeparator = "" + decimalSeparatorChar;


        Point size = new Point ();
        this.getWindowManager ().getDefaultDisplay ().getSize (size);
        screenWidth = size.x;
        screenHeight = size.y;
        columnWidth = (int) (screenWidth/scaleFactor);
        baseTextSize = 16;

        // Only the two tablet device types keep rotation. Every other device type is locked to
        // portrait.
        if (!deviceType.equals ("ltablet") && !deviceType.equals ("mtablet")) {  // phone only uses portrait
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // The base spacing unit for all padding, scaled to the device. For example, a scaleFactor
        // of 2 gives 10 px.
        paddingUnit = (int) (scaleFactor * 5);

        // This horizontal layout sits below the toolbar inside innerLayout and holds the main
        // panel.
        LinearLayout outerLayout = new LinearLayout (this);
        outerLayout.setBackgroundColor (Color.rgb (245, 245, 245));
        outerLayout.setOrientation (LinearLayout.HORIZONTAL);
        outerLayout.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout innerLayout = new LinearLayout (this);
        innerLayout.setBackgroundColor (Color.WHITE);
        innerLayout.setGravity (Gravity.CENTER_HORIZONTAL);
        innerLayout.setOrientation (LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar (this);
        setSupportActionBar (toolbar);
        toolbar.setBackgroundColor (ContextCompat.getColor (this, R.color.ToolBarColor));
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar ().setHomeButtonEnabled (true);  //  this shows the little arrow
        Drawable arrowDrawable = getDrawable (R.drawable.vector_arrow_back);
        getSupportActionBar ().setHomeAsUpIndicator (arrowDrawable);
        toolbar.setTitleTextColor (Color.WHITE);
        getSupportActionBar ().setTitle (getString (R.string.MenuGradeOptions));
        toolbar.setElevation (10);
        innerLayout.addView (toolbar);

        innerLayout.addView (outerLayout);

        // main panel with all options

        mainPanel = new LinearLayout (this);
        // mainPanel stacks the title panel, the mode tabs and the scrolling list area, in that
        // order.
        mainPanel.setGravity (Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mainPanel.setOrientation (LinearLayout.VERTICAL);
        mainPanel.setBackgroundColor (Color.WHITE);
        mainPanel.setElevation (8);
        mainPanel.setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        outerLayout.addView (mainPanel);


        // Class names are stored under "cn" plus year*100+term as one comma-separated string with
        // a leading placeholder, so class i is element i+1. For example, " ,Math,,Art" gives Math,
        // "Period 2", Art, and "Period 4" when four classes are visible. Commas inside names are
        // stored as "*!" and restored below.
        int yearTermKey = currentYear * 100 + currentTerm;
        String temp = prefs.getString ("cn" + yearTermKey, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] savedArray = temp.split (",");
        for (int i = 0; i < visibleClasses; i++) {
            if (savedArray.length>i+1) {
                if ( savedArray[i+1].equals("") ) {
                    classNames[i] = getString (R.string.Period) + " " + (i+1);
                } else {
                    classNames[i] = savedArray[i+1].replace ("*!", ",");
                }
            } else {
                classNames[i] = getString (R.string.Period) + " " + (i+1);
            }
        }

        // class selection

        LinearLayout classRow = new LinearLayout (this);
        classRow.setOrientation (LinearLayout.HORIZONTAL);

        classButton = new TextView (this);
        classButton.setTextColor (ContextCompat.getColor (this, R.color.ToolBarColor));
        classButton.setTextSize (18);
        classButton.setPadding (paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);
        classButton.setGravity (Gravity.CENTER_VERTICAL);
        classButton.setWidth (screenWidth / 2);
        // Shows the name of the class this screen currently edits. Tapping it opens showClassList.
        classButton.setText (classNames[selectedClass]);
        classButton.setClickable (true);
        classButton.setBackgroundResource (selectableBackground.resourceId);
        classButton.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                showClassList (classButton);
            }
        });
        classRow.addView (classButton);

        LinearLayout titlePanel = new LinearLayout (this);
        titlePanel.setOrientation (LinearLayout.VERTICAL);
        titlePanel.setGravity (Gravity.CENTER);
        titlePanel.setBackgroundColor (Color.WHITE);
        titlePanel.setPadding (0, paddingUnit, 0, paddingUnit * 2);
        titlePanel.setElevation (5);
        titlePanel.addView (classRow);

        LinearLayout gradeSystemRow = new LinearLayout (this);
        gradeSystemRow.setOrientation (LinearLayout.HORIZONTAL);
        gradeSystemRow.setGravity (Gravity.CENTER);
        gradeSystemRow.setPadding (0, paddingUnit, 0, paddingUnit * 2);

        gradingSystemLabel = new TextView (this);
        gradingSystemLabel.setText (getString (R.string.GradingSystem) + ":");
        gradingSystemLabel.setTextColor (Color.rgb (30, 30, 30));  // dark gray
        gradingSystemLabel.setPadding (paddingUnit, paddingUnit * 2, paddingUnit * 2, paddingUnit);
        gradingSystemLabel.setGravity (Gravity.CENTER);
        gradingSystemLabel.setTextSize (18);

        // This local width applies only to the grading-system button. The columnWidth field keeps
        // the value computed from the screen width.
        int columnWidth = (int) (scaleFactor * 120);
        gradeSystemButton = new TextView (this);
        gradeSystemButton.setTextColor (ContextCompat.getColor (this, R.color.ToolBarColor));
        gradeSystemButton.setPadding (paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit);
        gradeSystemButton.setBackgroundResource (R.drawable.border_bottom_grayline_transparent);
        gradeSystemButton.setGravity (Gravity.START);
        gradeSystemButton.setWidth (columnWidth);
        gradeSystemButton.setTextSize (18);
        gradeSystemButton.setClickable (true);
        gradeSystemButton.setBackgroundResource (selectableBackground.resourceId);
        // Opens the points/standards menu. The choice is stored per class and redraws the view.
        gradeSystemButton.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                showGradeSystemMenu (gradeSystemButton);
            }
        });

        gradeSystemRow.addView (gradingSystemLabel);
        gradeSystemRow.addView (gradeSystemButton);

        LinearLayout titlePanel2 = new LinearLayout (this);
        titlePanel2.setOrientation (LinearLayout.HORIZONTAL);
        titlePanel2.setGravity (Gravity.CENTER);
        titlePanel2.setPadding (paddingUnit, paddingUnit, paddingUnit, paddingUnit);

        titlePanel.addView (gradeSystemRow);


        // height of the line under the selected mode

        int grayLineHeight = (int) (scaleFactor * 4);

        // mode selection buttons

        modeToggleRow = new LinearLayout (this);
        modeToggleRow.setOrientation (LinearLayout.HORIZONTAL);
        modeToggleRow.setPadding (0, paddingUnit*3, 0, 0);
        modeToggleRow.setGravity (Gravity.CENTER);

        LinearLayout customGradesLayout = new LinearLayout (this);
        customGradesLayout.setOrientation (LinearLayout.VERTICAL);
        customGradesLayout.setPadding (0, paddingUnit*2, 0, 0);
        customGradesLayout.setClickable (true);
        customGradesLayout.setBackgroundResource (selectableBackground.resourceId);
        // The Custom Grades tab highlights itself, clears the Scale tab highlight, switches mode
        // and lets refreshView swap the list.
        customGradesLayout.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                customGradesLabel.setTextColor (ContextCompat.getColor (GradeScale.this, R.color.ToolBarColor));
                customGradesIndicator.setBackgroundColor (ContextCompat.getColor (GradeScale.this, R.color.ToolBarColor));
                gradeScaleLabel.setTextColor (Color.rgb(80, 80, 80));
                gradeScaleIndicator.setBackgroundColor (Color.TRANSPARENT);
                mode = "grades";
                refreshView ();
            }
        });
        customGradesLabel = new TextView (this);
        customGradesLabel.setText (getString (R.string.CustomGrades));
        customGradesLabel.setTextSize (18);
        customGradesLabel.setPadding (paddingUnit * 4, 0, paddingUnit * 4, 0);
        customGradesIndicator = new TextView (this);
        customGradesIndicator.setHeight (grayLineHeight);
        customGradesLayout.addView (customGradesLabel);
        customGradesLayout.addView (customGradesIndicator);

        // notice about standards

        GradientDrawable drawable = new GradientDrawable ();
        drawable.setCornerRadius (20); //radius
        drawable.setColor (ContextCompat.getColor (this, R.color.ToolBarColor));

        // Shown instead of the custom grade rows when the class uses standards (see refreshView).
        standardsNotice = new LinearLayout (this);
        standardsNotice.setGravity (Gravity.CENTER);
        TextView noticeText = new TextView (this);
        noticeText.setText (getString (R.string.CustomGradesNotAvailableForStandards));
        noticeText.setBackground (drawable);
        noticeText.setPadding (paddingUnit * 3, paddingUnit * 2, paddingUnit * 3, paddingUnit * 2);
        noticeText.setTextSize (18);
        noticeText.setTextColor (Color.WHITE);
        standardsNotice.addView (noticeText);
        // On screens wider than 700 px the notice is capped at half the screen width. Narrower
        // screens let it wrap to its content.
        if ( screenWidth > 700 ) {
            noticeText.setWidth (screenWidth / 2);
        }


        LinearLayout gradeScaleLayout = new LinearLayout (this);
        gradeScaleLayout.setOrientation (LinearLayout.VERTICAL);
        gradeScaleLayout.setPadding (0, paddingUnit*2, 0, 0);
        gradeScaleLayout.setClickable (true);
        gradeScaleLayout.setBackgroundResource (selectableBackground.resourceId);
        // The Grade Scale tab mirrors the Custom Grades tab with the colours reversed and mode set
        // to "scale".
        gradeScaleLayout.setOnClickListener (new OnClickListener () {
            @Override
            public void onClick (View view) {
                customGradesLabel.setTextColor (Color.rgb(80, 80, 80));
                customGradesIndicator.setBackgroundColor (Color.TRANSPARENT);
                gradeScaleLabel.setTextColor (ContextCompat.getColor (GradeScale.this, R.color.ToolBarColor));
                gradeScaleIndicator.setBackgroundColor (ContextCompat.getColor (GradeScale.this, R.color.ToolBarColor));
                mode = "scale";
                refreshView ();
            }
        });
        gradeScaleLabel = new TextView (this);
        gradeScaleLabel.setText (getString (R.string.GradeScale));
        gradeScaleLabel.setTextSize (18);
        gradeScaleLabel.setPadding (paddingUnit * 4, 0, paddingUnit * 4, 0);
        gradeScaleIndicator = new TextView (this);
        gradeScaleIndicator.setHeight (grayLineHeight);
        gradeScaleLayout.addView (gradeScaleLabel);
        gradeScaleLayout.addView (gradeScaleIndicator);

        modeToggleRow.addView (customGradesLayout);
        modeToggleRow.addView (gradeScaleLayout);

        // The starting highlight matches the default mode "grades". onRestoreInstanceState
        // repaints it when a saved mode differs.
        customGradesLabel.setTextColor (ContextCompat.getColor (this, R.color.ToolBarColor));
        customGradesIndicator.setBackgroundColor (ContextCompat.getColor (this, R.color.ToolBarColor));
        gradeScaleLabel.setTextColor (Color.rgb(80, 80, 80));
        gradeScaleIndicator.setBackgroundColor (Color.TRANSPARENT);


        // rowsContainer has a single child at a time, which refreshView swaps among the custom
        // grade list, the scale list and the standards notice.
        scrollView = new ScrollView (this);

        rowsContainer = new LinearLayout (this);
        rowsContainer.setOrientation (LinearLayout.VERTICAL);
        rowsContainer.setGravity (Gravity.CENTER);
        rowsContainer.setPadding (paddingUnit, paddingUnit * 4, paddingUnit, paddingUnit);

        scrollView.addView (rowsContainer);

        mainPanel.addView (titlePanel);
        mainPanel.addView (modeToggleRow);
        mainPanel.addView (scrollView);

        buildRows ();  // builds customGradesList and gradeScaleList; their rows get refreshed in refreshView

        // These calls must follow buildRows, because both loaders write into the row views and
        // loadGradeScale also sets useScaleSwitch. updateRangeLabels needs the scalePercents that
        // loadGradeScale fills.
        loadCustomGrades ();
        loadGradeScale ();
        updateRangeLabels ();

        // add button

        fabContainer = new LinearLayout (this);
        // Placed in the FrameLayout above the content, so the button floats at the bottom end over
        // the list.
        fabContainer.setOrientation (LinearLayout.HORIZONTAL);
        fabContainer.setGravity (Gravity.BOTTOM | Gravity.END);
        fabContainer.setPadding (paddingUnit, 0, 0, 0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins (paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit*3);
        params.gravity = Gravity.BOTTOM;
        addButton = new FloatingActionButton (this);
        addButton.setImageDrawable (getDrawable (R.drawable.vector_add));
        ColorStateList redColor = ColorStateList.valueOf (ContextCompat.getColor (this, R.color.fabRed));
        addButton.setBackgroundTintList (redColor);
        addButton.setLayoutParams (params);
        addButton.setOnClickListener (new FloatingActionButton.OnClickListener () {
            @Override
            public void onClick (View view) {
                // The next free slot is blanked first so the dialog opens empty. The dialog treats
                // an index equal to the count as a new row. The cap of 30 matches the row arrays.
                if ( mode.equals("grades") ) {
                    if ( customGradeCount < 30 ) {
                        customGradeSymbols[customGradeCount] = "";
                        customGradePercents[customGradeCount] = "";
                        showCustomGradeDialog (customGradeCount);
                    } else {
                        showMessage (getString (R.string.Alert), getString (R.string.Max30CustomGrades));
                    }
                } else {
                    if ( gradeScaleCount < 30 ) {
                        scaleSymbols[gradeScaleCount] = "";
                        scalePercents[gradeScaleCount] = "";
                        showScaleEditDialog (gradeScaleCount);
                    } else {
                        showMessage (getString (R.string.Alert), getString (R.string.Max30GradeScales));
                    }
                }
            }
        });
        fabContainer.addView (addButton);

        // FrameLayout stacks the floating button container on top of the main layout.
        FrameLayout frameLayout = new FrameLayout (this);
        frameLayout.addView (innerLayout);
        frameLayout.addView (fabContainer);

        // Runs before setContentView so the correct list, label and button visibility are in place
        // when the screen first draws.
        refreshView ();
        setContentView (frameLayout);

    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater ().inflate (R.menu.menu_gradescale, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {  // called by invalidateOptionsMenu () to activate/deactivate menu items
        // Runs on every menu preparation, including after refreshView calls invalidateOptionsMenu,
        // so the Tips item stays hidden.
        menu.findItem (R.id.Tips).setVisible (false);
        return super.onPrepareOptionsMenu (menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId ();
        // The toolbar back arrow closes the activity. Every edit is committed when it is made, so
        // there is nothing left to save.
        if ( id == android.R.id.home ) {  // back arrow
            finish ();
        } else if ( id == R.id.Copy ) {
            copyToOtherClass ();
        } else if ( id == R.id.Tips ) {
            if ( !tipsShown ) { showTips (); }
            showTips ();
        }
        return super.onOptionsItemSelected (item);
    }

    public void showTips () {

    }

    /**
     * Offers every visible class except the current one and copies only the list for the current
     * mode.
     */
    public void copyToOtherClass () {  // done as class/period list dialog
        // Both arrays are one shorter because the current class is left out. classIndices maps
        // each list position back to the real class index: with 4 visible classes and class 1
        // selected, it holds 0, 2, 3.
        String[] classNameArray = new String[visibleClasses - 1];  // one class less
        final int[] classIndices = new int[visibleClasses - 1];  // actual class numbers not counting the one that's copied from
        int nameIndex = 0;
        for ( int i = 0; i < visibleClasses; i++ ) {
            if ( i == selectedClass ) {  // ignore
            } else {  // skip selected class
                classIndices[nameIndex] = i;
                if ( !classNames[i].equals ("") ) {
                    classNameArray[nameIndex] = classNames[i];
                } else {
                    classNameArray[nameIndex] = getString (R.string.Period) + " " + (i + 1) ;
                }
                nameIndex++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder (GradeScale.this);

        if ( mode.equals("grades") ) {
            builder.setTitle (getString (R.string.CopyCustomGradesTo));
        } else {
            builder.setTitle (getString (R.string.CopyGradeScaleTo));
        }
        builder.setItems (classNameArray, new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int index) {
                // Builds the target key the same way as classKey. With year 3 and term 2, tapping
                // the second entry in the example above targets class 2, which is key 30202.
                int targetKey = currentYear * 10000 + currentTerm * 100 + classIndices[index];
                String temp = "";
                if ( mode.equals("grades") ) {
                    // Copies the stored string verbatim, or the same default the loaders use when
                    // nothing is stored, and overwrites whatever the target class had.
                    temp = prefs.getString ("customGrades" + classKey, " , ");
                    prefsEditor.putString ("customGrades" + targetKey , temp);
                } else {
                    temp = prefs.getString ("gradeScale" + classKey, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ");
                    prefsEditor.putString ("gradeScale" + targetKey, temp);
                }
                prefsEditor.commit ();
            }
        });
        AlertDialog alertDialog = builder.create ();
        alertDialog.show ();

    }

    /**
     * Writes the scale as " ,flag,symbol,percent,..., " under "gradeScale" plus classKey. For
     * example, the switch on with rows A 90 and B 80 gives " ,true,A,90,B,80, ".
     */
    public void saveScale (String which) {
        if ( which.equals ("scale") ) {
            String temp1 = " ," + useScaleSwitch.isChecked() + ",";
            for ( int i = 0; i < gradeScaleCount; i++ ) {
                // Symbols are read back from the row views, not from the array, so the view text
                // must already hold the edited symbol. The scale dialog sets it before calling
                // here.
                scaleSymbols[i] = scaleSymbolViews[i].getText ().toString ();
                // Commas are removed because they are the field delimiter, and one inside a symbol
                // would shift every following pair on load.
                scaleSymbols[i] = scaleSymbols[i].replace (",", "");
                temp1 = temp1 + scaleSymbols[i] + ",";
                temp1 = temp1 + scalePercents[i] +",";
            }
            temp1 = temp1 + " ";
            prefsEditor.putString ("gradeScale" + classKey, temp1);
        }
        prefsEditor.commit ();
    }

    /**
     * Chooses content from two flags. Standards with grades mode shows the notice and hides the
     * add button. Standards with scale mode shows the scale. Points shows the list for the current
     * mode. The add button is visible in all cases but the first.
     */
    public void refreshView () {
        rowsContainer.removeAllViews ();
        if (standardsEnabled) {
            gradeSystemButton.setText (getString (R.string.Standards));
            if ( mode.equals ("grades")) {
                rowsContainer.addView (standardsNotice);
                addButton.setVisibility (View.INVISIBLE);
            } else {  // scale mode
                // Reloads from preferences each time a list is shown, so a switch of class or
                // grading system always shows the stored data for the current classKey.
                loadGradeScale ();
                updateRangeLabels ();
                rowsContainer.addView (gradeScaleList);
                addButton.setVisibility (View.VISIBLE);
            }
        } else { // points
            gradeSystemButton.setText (getString (R.string.PointsSystem));
            if ( mode.equals ("grades")) {
                loadCustomGrades ();
                rowsContainer.addView (customGradesList);
            } else {  // scale mode
                loadGradeScale ();
                updateRangeLabels ();
                rowsContainer.addView (gradeScaleList);
            }
            addButton.setVisibility (View.VISIBLE);
        }
        invalidateOptionsMenu ();  // forces menu to be redrawn; calls onPrepareOptionsMenu
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState (outState);
        outState.putInt ("currentClassInt", selectedClass);
        outState.putString ("mode", mode);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        // Runs after onCreate on recreation. It replaces the intent's class with the saved one,
        // rebuilds classKey and the per-class flags, repaints the tab highlight for the saved
        // mode, and redraws.
        super.onRestoreInstanceState (savedInstanceState);
        if (savedInstanceState != null) {
            selectedClass = savedInstanceState.getInt ("currentClassInt");
            classButton.setText (classNames[selectedClass]);
            classKey = currentYear * 10000 + currentTerm * 100 + selectedClass;
            standardsEnabled = prefs.getBoolean ("standardEnabled" + classKey, false);
            categoryEnabled = prefs.getBoolean ("categoryEnabled" + classKey, false);
            mode = savedInstanceState.getString ("mode");
            if ( mode.equals ("grades") ) {
                customGradesLabel.setTextColor (ContextCompat.getColor (this, R.color.ToolBarColor));
                customGradesIndicator.setBackgroundColor (ContextCompat.getColor (this, R.color.ToolBarColor));
                gradeScaleLabel.setTextColor (Color.rgb(80, 80, 80));
                gradeScaleIndicator.setBackgroundColor (Color.TRANSPARENT);
            } else {
                customGradesLabel.setTextColor (Color.rgb(80, 80, 80));
                customGradesIndicator.setBackgroundColor (Color.TRANSPARENT);
                gradeScaleLabel.setTextColor (ContextCompat.getColor (this, R.color.ToolBarColor));
                gradeScaleIndicator.setBackgroundColor (ContextCompat.getColor (this, R.color.ToolBarColor));
            }

            refreshView ();
        }
    }

    /**
     * Reads " ,symbol,percent,..., " from "customGrades" plus classKey. The default " , " means no
     * grades. The leading and trailing single-space fields matter: String.split drops trailing
     * empty strings, and the final " " keeps the element count fixed.
     */
    public void loadCustomGrades () {
        // Grade data: comma delimited pairs of grade symbol and percent
        String temp = prefs.getString ("customGrades" + classKey, " , ");
        String[] savedArray = temp.split (",");
        // Two placeholder fields, then pairs. For example, " ,A,90,B,80, " splits into 6 elements,
        // giving (6-2)/2 = 2 grades, and " , " gives 2 elements and 0 grades.
        customGradeCount = (savedArray.length - 2) / 2;
        for ( int i = 0; i < customGradeCount; i++ ) {
            customGradeSymbols[i] = savedArray[2 * i + 1];
            customGradePercents[i] = savedArray[2 * i + 2];
            customGradeSymbolViews[i].setText (customGradeSymbols[i]);
            customGradePercentViews[i].setText (customGradePercents[i]);
        }
        // Shows the first customGradeCount of the 30 prebuilt rows with a "%" after the percent,
        // and hides the rest with GONE so they take no space.
        for ( int i = 0; i < 30; i++ ) {
            if ( i < customGradeCount ) {
                customGradeRows[i].setVisibility (View.VISIBLE);
                customGradeSymbolViews[i].setText (customGradeSymbols[i]);
                customGradePercentViews[i].setText (customGradePercents[i] + "%");
            } else {
                customGradeRows[i].setVisibility (View.GONE);
            }

        }
    }

    /**
     * Reads " ,flag,symbol,percent,..., " from "gradeScale" plus classKey. The default is a
     * 13-step letter scale with the flag off.
     */
    public void loadGradeScale () {  // load the grade scale
        String temp = prefs.getString ("gradeScale" + classKey, " ,false,A+,97,A,93,A-,90,B+,87,B,83,B-,80,C+,77,C,73,C-,70,D+,67,D,63,D-,60,F,0, ");
        String[] savedArray = temp.split (",");
        // Three non-pair fields: the leading placeholder, the flag and the trailing " ". The
        // default string splits into 29 elements, giving (29-3)/2 = 13 rows.
        gradeScaleCount = (savedArray.length - 3) / 2;
        // Any flag text other than exactly "true" counts as off.
        if ( savedArray[1].equals ("true") ) { useScale = true; } else { useScale = false; }
        for ( int i = 0; i < gradeScaleCount; i++ ) {
            scaleSymbols[i] = savedArray[2 * i + 2];
            scalePercents[i] = savedArray[2 * i + 3];
        }
        for ( int i = 0; i < 30; i++ ) {
            if ( i < gradeScaleCount ) {
                scaleRows[i].setVisibility (View.VISIBLE);
                scaleSymbolViews[i].setText (scaleSymbols[i]);
            } else {
                scaleRows[i].setVisibility (View.GONE);
            }
        }
        // The switch mirrors the stored flag. It is set after the rows, since its listener saves
        // the symbols from the row views.
        useScaleSwitch.setChecked (useScale);
    }

    /**
     * Row 0 is open-ended upward. Every later row runs from its own lower limit up to the previous
     * row's lower limit. A row whose lower limit is not below the row above is coloured red.
     */
    public void updateRangeLabels () {
        // For example, a first row at 97 shows "> 97%".
        scaleRangeViews[0].setText ("> " + formatNumber (scalePercents[0]) + "%");
        for (int i = 1; i < gradeScaleCount; i++) {
            if ( !scaleSymbols[i].equals ("")) {
                // For example, row A at 93 under A+ at 97 shows "93 - 97%". The numbers pass
                // through formatNumber, so a comma locale shows "93,5" for a stored "93.5".
                scaleRangeViews[i].setText (formatNumber (scalePercents[i]) + " - " + formatNumber (scalePercents[i-1]) + "%");
                double lower = 0;
                double higher = 0;
                // A percent that does not parse leaves its bound at 0, which affects only the
                // colour test, not the text.
                try {
                    higher = Double.parseDouble (scalePercents[i-1]);
                } catch (NumberFormatException nfe) {
                }
                try {
                    lower = Double.parseDouble (scalePercents[i]);
                } catch (NumberFormatException nfe) {
                }
                // Equal limits count as overlap too. For example, A at 93 followed by A- at 95
                // turns the A- range red, since 95 >= 93.
                if ( lower >= higher ) {
                    scaleRangeViews[i].setTextColor (Color.RED);  // mark overlap
                } else {
                    scaleRangeViews[i].setTextColor (Color.BLACK);
                }
            } else {
                // A row with a blank symbol shows no range and keeps its previous colour.
                scaleRangeViews[i].setText ("");
            }
        }

    }

    /**
     * index is either an existing row or gradeScaleCount, the blank slot the add button prepared.
     * Saving writes to that slot and then stores and redraws the whole scale.
     */
    public void showScaleEditDialog (int index) {

        final int i = index;

        AlertDialog.Builder optionPopupBuilder = new AlertDialog.Builder (this);
        optionPopupBuilder.setTitle (getString (R.string.EnterSymbolAndLowerPercent));

        LinearLayout layout = new LinearLayout (this);
        layout.setOrientation ( LinearLayout.VERTICAL);
        layout.setPadding (paddingUnit * 3, paddingUnit, paddingUnit * 3, paddingUnit);

        final EditText symbolInput = new EditText (this);
        symbolInput.setSingleLine (true);
        symbolInput.setHint (getString (R.string.Symbol));
        symbolInput.setText (scaleSymbols[i]);
        symbolInput.setWidth (100);
        symbolInput.setLines (1);
        symbolInput.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        layout.addView (symbolInput);

        final EditText percentInput = new EditText (this);
        percentInput.setSingleLine (true);
        percentInput.setHint (getString (R.string.LowerPercentLimit));
        // The stored percent always uses '.', so it is reformatted to the locale's separator for
        // editing. A null or unparsable value gives an empty field.
        percentInput.setText (formatNumber (scalePercents[i]));
        percentInput.setWidth (100);
        percentInput.setLines (1);
        percentInput.setInputType (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Accepts only a minus sign, digits and the locale's decimal separator. This replaces the
        // key handling of the numeric input type set above.
        percentInput.setKeyListener (DigitsKeyListener.getInstance ("-0123456789" + decimalSeparator));
        if ( i < 29 ) {
            layout.addView (percentInput);  // last row does not need mininum percentage
        }

        optionPopupBuilder.setView (layout);

        optionPopupBuilder.setPositiveButton (getString (R.string.Save), new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int quickSave) {
                // store symbol
                String temp = symbolInput.getText ().toString ();
                // Commas and newlines are removed because a comma would break the stored pair
                // format on the next load.
                temp = temp.replace (",", "");
                scaleSymbols[i] = temp.replace ("\n", "");
                scaleSymbolViews[i].setText (scaleSymbols[i]);
                // Slot 29 has no percent field, so its percent keeps whatever the array held,
                // which is "" for a newly added last row.
                if ( i < 29 ) {
                    temp = percentInput.getText ().toString ();  // store percent
                    // Stored percents always use '.', so that the BigDecimal and Double parsing
                    // elsewhere accepts them whatever the locale.
                    if ( decimalSeparator.equals (",") ) {
                        temp = temp.replace (",", ".");  // allows European user to enter , as dec separator
                    }
                    temp = temp.replace ("\n", "");
                    // A blank percent is stored as "0" instead of an empty field.
                    if ( temp.equals ("") ) {
                        scalePercents[i] = "0";
                    } else {
                        scalePercents[i] = temp;
                    }
                }
                // The count must grow before saveScale, because saveScale only writes rows below
                // gradeScaleCount.
                if ( i == gradeScaleCount ) {  // new row
                    gradeScaleCount++;
                }
                // This dialog is only reachable in scale mode, so mode is "scale" here and
                // saveScale writes the string.
                saveScale (mode);
                refreshScaleRows (); // also sets the scaleSymbol
                updateRangeLabels ();
                InputMethodManager imm = (InputMethodManager) getSystemService (Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow (symbolInput.getWindowToken (), 0);
            }
        });
        // Delete is offered only for existing rows. A slot opened by the add button (index equal
        // to the count) gets only Save and Cancel.
        if ( i < gradeScaleCount ) {
            optionPopupBuilder.setNeutralButton (getString (R.string.DeleteText),new DialogInterface.OnClickListener () {
                public void onClick (DialogInterface dialog, int quickDelete) {
                    deleteScaleRow (i);
                    refreshScaleRows ();
                    updateRangeLabels ();
                    InputMethodManager imm = (InputMethodManager) getSystemService (Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow (symbolInput.getWindowToken (), 0);
                }
            });
        }
        optionPopupBuilder.setNegativeButton (getString (R.string.Cancel), new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int quickCancel) {
                InputMethodManager imm = (InputMethodManager) getSystemService (Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow (symbolInput.getWindowToken (), 0);
            }
        });

        optionPopupBuilder.show ();

        // Opens the keyboard on the symbol field. Every button closes it again through the symbol
        // field's window token.
        symbolInput.requestFocus ();
        InputMethodManager imm = (InputMethodManager) getSystemService (Service.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput (InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Re-applies the array contents to the 30 rows without reading preferences or touching the
     * switch. It is used after an edit that has already updated the arrays.
     */
    public void refreshScaleRows () {
        for ( int i = 0; i < 30; i++ ) {
            if ( i < gradeScaleCount ) {
                scaleRows[i].setVisibility (View.VISIBLE);
                scaleSymbolViews[i].setText (scaleSymbols[i]);
            } else {
                scaleRows[i].setVisibility (View.GONE);
            }
        }
    }

    /**
     * Rebuilds the stored string without the deleted row, keeping the current switch state. For
     * example, deleting row 1 of A 90, B 80, C 70 with the switch off stores " ,false,A,90,C,70,
     * ".
     */
    public void deleteScaleRow (int deleteRow) {
        String temp = " ," + useScaleSwitch.isChecked () + ",";
        for ( int i = 0; i < gradeScaleCount; i++ ) {
            if ( i != deleteRow ) {
                temp = temp + scaleSymbols[i] + ",";
                temp = temp + scalePercents[i] +",";
            }
        }
        gradeScaleCount--;
        temp = temp + " ";
        prefsEditor.putString ("gradeScale" + classKey, temp);
        prefsEditor.commit ();
        loadGradeScale ();  // the arrays and rows follow what is stored
    }

    /**
     * Same flow as showScaleEditDialog but for custom grades. The index is an existing row or
     * customGradeCount for a new one, and each save commits the full list.
     */
    public void showCustomGradeDialog (int index) {

        final int i = index;

        AlertDialog.Builder optionPopupBuilder = new AlertDialog.Builder (this);
        optionPopupBuilder.setTitle (getString (R.string.EnterSymbolAndPercent));

        LinearLayout layout = new LinearLayout (this);
        layout.setOrientation ( LinearLayout.VERTICAL);
        layout.setPadding (paddingUnit * 5, paddingUnit, paddingUnit * 5, paddingUnit);

        LinearLayout layout2 = new LinearLayout (this);
        layout2.setOrientation ( LinearLayout.VERTICAL);
        layout2.setPadding (paddingUnit * 5, paddingUnit, paddingUnit * 4, paddingUnit);

        LinearLayout layout3 = new LinearLayout (this);
        layout3.setOrientation ( LinearLayout.VERTICAL);
        layout3.setPadding (paddingUnit, paddingUnit, paddingUnit, 0);

        TextInputLayout inputLayout1 = new TextInputLayout (this);
        inputLayout1.setHint (getString (R.string.Symbol));

        final TextInputEditText symbolInput = new TextInputEditText (this);
        symbolInput.setId (View.generateViewId ());
        symbolInput.setSingleLine (true);
        symbolInput.setText (customGradeSymbols[i]);
        symbolInput.setWidth (100);
        symbolInput.setLines (1);
        symbolInput.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        inputLayout1.addView (symbolInput);
        layout3.addView (inputLayout1);

        LinearLayout layout4 = new LinearLayout (this);
        layout4.setOrientation ( LinearLayout.VERTICAL);
        layout4.setPadding (paddingUnit, paddingUnit, paddingUnit, 0);

        TextInputLayout inputLayout2 = new TextInputLayout (this);
        inputLayout2.setHint (getString (R.string.Percent));

        final TextInputEditText percentInput = new TextInputEditText (this);
        percentInput.setSingleLine (true);
        percentInput.setId (View.generateViewId ());
        percentInput.setText (customGradePercents[i]);
        percentInput.setWidth (100);
        percentInput.setLines (1);
        // A plain number class without the decimal flag: the keyboard offers whole numbers.
        percentInput.setInputType (InputType.TYPE_CLASS_NUMBER);
        inputLayout2.addView (percentInput);
        layout4.addView (inputLayout2);

        layout2.addView (layout3);
        layout2.addView (layout4);

        layout.addView (layout2);

        optionPopupBuilder.setView (layout);

        optionPopupBuilder.setPositiveButton (getString (R.string.Save), new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int quickSave) {
                String temp = symbolInput.getText ().toString ();
                temp = temp.replace (",", "");
                temp = temp.replace ("\n", "");
                // A blank symbol saves nothing, even when editing an existing row, and the dialog
                // just closes.
                if ( !temp.equals ("") ) {  // need at least custom symbol
                    customGradeSymbols[i] = temp;
                    temp = percentInput.getText ().toString ();
                    temp = temp.replace (",", "");
                    temp = temp.replace ("\n", "");
                    if ( temp.equals ("") ) {
                        customGradePercents[i] = "0";
                    } else {
                        customGradePercents[i] = temp;
                    }
                    // The count grows before saveCustomGrades so the new pair is included in the
                    // written string.
                    if ( i == customGradeCount ) {  // new row
                        customGradeCount++;
                    }
                    saveCustomGrades ();
                    refreshCustomRows ();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService (Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow (symbolInput.getWindowToken (), 0);
            }
        });
        optionPopupBuilder.setNegativeButton (getString (R.string.Cancel), new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int quickCancel) {
                InputMethodManager imm = (InputMethodManager) getSystemService (Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow (symbolInput.getWindowToken (), 0);
            }
        });
        // Delete appears only for existing rows. The slot opened by the add button equals
        // customGradeCount.
        if ( i != customGradeCount ) {
            optionPopupBuilder.setNeutralButton (getString (R.string.DeleteText),new DialogInterface.OnClickListener () {
                public void onClick (DialogInterface dialog, int quickSave) {
                    deleteCustomGrade (i);
                    refreshCustomRows ();
                    InputMethodManager imm = (InputMethodManager) getSystemService (Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow (symbolInput.getWindowToken (), 0);
                }
            });
        }

        optionPopupBuilder.show ();

        symbolInput.requestFocus ();
        InputMethodManager imm = (InputMethodManager) getSystemService (Service.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput (InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Creates all 30 rows for both lists once, plus the use-scale switch and the column headers.
     * Everything after this only changes text and visibility, so rows are never added or removed
     * later.
     */
    public void buildRows () {

        customGradesList = new LinearLayout (this);
        customGradesList.setOrientation (LinearLayout.VERTICAL);
        customGradesList.setGravity (Gravity.CENTER_HORIZONTAL);

        int columnWidth1 = (int) (scaleFactor * 140);
        int columnWidth2 = (int) (scaleFactor * 60);

        for (int i = 0; i < 30; i++) {

            customGradeRows[i] = new LinearLayout (this);
            customGradeRows[i].setGravity (Gravity.CENTER);
            customGradeRows[i].setBackgroundResource (R.drawable.border_bottom_grayline_transparent);

            customGradeRowInners[i] = new LinearLayout (this);
            customGradeRowInners[i].setOrientation (LinearLayout.HORIZONTAL);
            customGradeRowInners[i].setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            customGradeRowInners[i].setGravity (Gravity.CENTER);
            // The tag is 200 plus the row index. customGradeClickListener subtracts 200 to find
            // which row was tapped.
            customGradeRowInners[i].setTag (200 + i);
            customGradeRowInners[i].setOnClickListener (customGradeClickListener);
            customGradeRowInners[i].setClickable (true);
            customGradeRowInners[i].setBackgroundResource (selectableBackground.resourceId);

            customGradeSymbolViews[i] = new TextView (this);
            customGradeSymbolViews[i].setWidth (columnWidth1);
            // This starting text is replaced by loadCustomGrades before any row is shown.
            customGradeSymbolViews[i].setText (scaleSymbols[i]);
            customGradeSymbolViews[i].setTextSize (baseTextSize);
            customGradeSymbolViews[i].setSingleLine (false);
            customGradeSymbolViews[i].setTextColor (Color.BLACK);
            customGradeSymbolViews[i].setPadding (paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);

            customGradePercentViews[i] = new TextView (this);
            customGradePercentViews[i].setPadding (paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);
            customGradePercentViews[i].setWidth (columnWidth2);
            customGradePercentViews[i].setTextSize (baseTextSize);  // base text size
            customGradePercentViews[i].setTextColor (Color.BLACK);
            customGradePercentViews[i].setGravity (Gravity.CENTER);

            customGradeRowInners[i].addView (customGradeSymbolViews[i]);
            customGradeRowInners[i].addView (customGradePercentViews[i]);

            customGradeRows[i].addView (customGradeRowInners[i]);

            customGradesList.addView (customGradeRows[i]);

        }

        gradeScaleList = new LinearLayout (this);
        gradeScaleList.setOrientation (LinearLayout.VERTICAL);
        gradeScaleList.setGravity (Gravity.CENTER_HORIZONTAL);

        LinearLayout switchHolder = new LinearLayout (this);
        switchHolder.setOrientation (LinearLayout.HORIZONTAL);
        switchHolder.setGravity (Gravity.CENTER);

        // Adding 0.5 before the int cast rounds the scaled 45 to the nearest pixel instead of
        // truncating.
        final int switchHeight = (int) ((scaleFactor * 45) + 0.5f);
        useScaleSwitch = new SwitchCompat (this);
        useScaleSwitch.setMinHeight (switchHeight);
        useScaleSwitch.setChecked (useScale);
        useScaleSwitch.setTextSize (baseTextSize +2);
        // The listener also fires when loadGradeScale calls setChecked with a changed value, which
        // is why the rows are filled before that call.
        useScaleSwitch.setOnCheckedChangeListener (new OnCheckedChangeListener () {
            @Override
            public void onCheckedChanged (CompoundButton compoundButton, boolean b) {
                if ( b ) { useScale = true; }  else { useScale = false; }
                // saveScale rewrites the whole scale string using the new switch state. In grades
                // mode it writes nothing.
                saveScale (mode);
            }
        });

        TextView switchLabel = new TextView (this);
        switchLabel.setText (getString (R.string.UseScale));
        switchLabel.setTextColor (Color.BLACK);
        switchLabel.setPadding (paddingUnit, paddingUnit * 3, paddingUnit, paddingUnit * 4);
        switchLabel.setTextSize (18);
        switchHolder.addView (switchLabel);

        switchHolder.addView (useScaleSwitch);

        gradeScaleList.addView (switchHolder);


        int columnWidth_gradeSymbol = (int) (scaleFactor * 100);
        int columnWidth_gradeRange = (int) (scaleFactor * 100);
        int columnWidth_number = (int) (scaleFactor * 40);

        gradeSymbolHeader = new TextView (this);
        gradeSymbolHeader.setText (getString (R.string.GradeSymbol));
        gradeSymbolHeader.setTextSize (baseTextSize +2); // slightly larger then base
        gradeSymbolHeader.setTextColor (Color.rgb (54, 54, 54));
        // The symbol header spans both the row-number column and the symbol column (plus 2 px), so
        // it sits above both.
        gradeSymbolHeader.setWidth (columnWidth_gradeSymbol + columnWidth_number + 2);
        gradeSymbolHeader.setGravity (Gravity.CENTER);
        gradeSymbolHeader.setTypeface (null, Typeface.BOLD);
        gradeRangeHeader = new TextView (this);
        gradeRangeHeader.setText (getString (R.string.GradeRange));
        gradeRangeHeader.setTextSize (baseTextSize +2); // slightly larger then base
        gradeRangeHeader.setTextColor (Color.rgb (54, 54, 54));
        gradeRangeHeader.setWidth (columnWidth_gradeRange);
        gradeRangeHeader.setGravity (Gravity.CENTER);
        gradeRangeHeader.setTypeface (null, Typeface.BOLD);

        LinearLayout tempLayout = new LinearLayout (this);
        tempLayout.setOrientation (LinearLayout.HORIZONTAL);
        tempLayout.setGravity (Gravity.CENTER);
        tempLayout.addView (gradeSymbolHeader);
        tempLayout.addView (gradeRangeHeader);

        gradeScaleList.addView (tempLayout);

        for (int i = 0; i < 30; i++) {

            scaleRows[i] = new LinearLayout (this);
            scaleRows[i].setGravity (Gravity.CENTER);
            scaleRows[i].setBackgroundResource (R.drawable.border_bottom_grayline_transparent);

            scaleRowInners[i] = new LinearLayout (this);
            scaleRowInners[i].setOrientation (LinearLayout.HORIZONTAL);
            scaleRowInners[i].setGravity (Gravity.CENTER);
            scaleRowInners[i].setLayoutParams (new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            scaleRowInners[i].setClickable (true);
            scaleRowInners[i].setBackgroundResource (selectableBackground.resourceId);
            // The tag is 400 plus the row index. scaleRowClickListener subtracts 400 to recover
            // it.
            scaleRowInners[i].setTag (400 + i);
            scaleRowInners[i].setOnClickListener (scaleRowClickListener);

            scaleRowNumberViews[i] = new TextView (this);
            // Row numbers are shown 1-based: slot 0 reads " 1.".
            scaleRowNumberViews[i].setText (" " + (i + 1) + ".");
            scaleRowNumberViews[i].setTextSize (baseTextSize -2);
            scaleRowNumberViews[i].setWidth ((columnWidth_number));
            scaleRowNumberViews[i].setGravity (Gravity.CENTER);

            scaleSymbolViews[i] = new TextView (this);
            scaleSymbolViews[i].setWidth (columnWidth_gradeSymbol);
            scaleSymbolViews[i].setText (scaleSymbols[i]);
            scaleSymbolViews[i].setTextSize (baseTextSize);
            scaleSymbolViews[i].setTextColor (Color.BLACK);
            scaleSymbolViews[i].setPadding (paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);

            scaleRangeViews[i] = new TextView (this);
            scaleRangeViews[i].setPadding (paddingUnit, paddingUnit * 2, paddingUnit, paddingUnit * 2);
            scaleRangeViews[i].setWidth (columnWidth_gradeRange);
            scaleRangeViews[i].setTextSize (baseTextSize);
            scaleRangeViews[i].setTextColor (Color.BLACK);
            scaleRangeViews[i].setGravity (Gravity.CENTER);

            scaleRowInners[i].addView (scaleRowNumberViews[i]);
            scaleRowInners[i].addView (scaleSymbolViews[i]);
            scaleRowInners[i].addView (scaleRangeViews[i]);

            scaleRows[i].addView (scaleRowInners[i]);

            gradeScaleList.addView (scaleRows[i]);

        }


    }

    /**
     * Writes " ,symbol,percent,..., " for the live rows. For example, A 90 and B 80 give "
     * ,A,90,B,80, ", which loadCustomGrades reads back as 2 grades.
     */
    public void saveCustomGrades () {
        String temp1 = " ,";
        for ( int i = 0; i < customGradeCount; i++ ) {
            temp1 = temp1 + customGradeSymbols[i] + ",";
            temp1 = temp1 + customGradePercents[i] +",";
        }
        temp1 = temp1 + " ";
        prefsEditor.putString ("customGrades" + classKey , temp1);
        prefsEditor.commit ();
    }

    /**
     * Re-applies the arrays to the 30 custom rows without reading preferences, and adds "%" after
     * each percent as loadCustomGrades does.
     */
    public void refreshCustomRows () {
        for ( int i = 0; i < 30; i++ ) {
            if ( i < customGradeCount ) {
                customGradeRows[i].setVisibility (View.VISIBLE);
                customGradeSymbolViews[i].setText (customGradeSymbols[i]);
                customGradePercentViews[i].setText (customGradePercents[i] + "%");
            } else {
                customGradeRows[i].setVisibility (View.GONE);
            }
        }
    }

    /**
     * Writes every live pair except deleteRow and commits. For example, deleting row 0 of A 90, B
     * 80 stores " ,B,80, ".
     */
    public void deleteCustomGrade (int deleteRow) {
        String temp = " ,";
        for ( int i = 0; i < customGradeCount; i++ ) {
            if ( i != deleteRow ) {
                temp = temp + customGradeSymbols[i] + ",";
                temp = temp + customGradePercents[i] +",";
            }
        }
        customGradeCount--;
        temp = temp + " ";
        prefsEditor.putString ("customGrades" + classKey, temp);
        prefsEditor.commit ();
        loadCustomGrades ();  // the arrays and rows follow what is stored
    }

    /**
     * Each menu item id is the class index itself, so the click handler can use it directly as
     * selectedClass.
     */
    public void showClassList (View view) {

        PopupMenu menu = new PopupMenu (this, view);

        for ( int i = 0; i < visibleClasses; i++ ) {
            menu.getMenu ().add (0, i , 0, classNames[i] );
        }

        menu.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener () {
            public boolean onMenuItemClick (MenuItem item) {
                selectedClass = item.getItemId ();  // class 0 is 0
                // The key and flags are rebuilt before refreshView so that the reload reads the
                // newly chosen class's preferences.
                classKey = currentYear * 10000 + currentTerm * 100 + selectedClass;
                standardsEnabled = prefs.getBoolean ("standardEnabled" + classKey, false);
                categoryEnabled = prefs.getBoolean ("categoryEnabled" + classKey, false);
                refreshView ();
                classButton.setText (classNames[selectedClass]);
                return true;
            }
        });
        // show Popup menu
        menu.show ();
    }

    /**
     * Item id 0 means points and id 1 means standards. The choice is stored per class under
     * "standardEnabled" plus classKey.
     */
    public void showGradeSystemMenu (View view) {

        PopupMenu menu = new PopupMenu (this, view);
        menu.getMenu ().add (0, 0 , 0, getString (R.string.PointsSystem) );
        menu.getMenu ().add (0, 1 , 0, getString (R.string.Standards) );

        menu.setOnMenuItemClickListener (new PopupMenu.OnMenuItemClickListener () {
            public boolean onMenuItemClick (MenuItem item) {
                if (item.getItemId ()==0) {
                    standardsEnabled = false;
                } else {
                    standardsEnabled = true;
                }
                prefsEditor.putBoolean ("standardEnabled" + classKey, standardsEnabled);
                prefsEditor.commit ();
                // refreshView updates the button label and, in grades mode, switches between the
                // custom grade rows and the standards notice.
                refreshView ();
                return true;
            }
        });
        // show Popup menu
        menu.show ();
    }

    OnClickListener customGradeClickListener = new OnClickListener () {
        @Override
        public void onClick (View view) {
            // The row's tag is a boxed Integer set in buildRows. Subtracting the 200 offset gives
            // the array index passed to the dialog.
            int i = (int) view.getTag () - 200;
            showCustomGradeDialog (i);
        }
    };

    OnClickListener scaleRowClickListener = new OnClickListener () {
        @Override
        public void onClick (View view) {
            // Same scheme with the 400 offset used by the scale rows.
            int i = (int) view.getTag () - 400;
            showScaleEditDialog (i);
        }
    };

    /**
     * Turns a stored '.'-decimal percent string into display text using the locale's separator,
     * with grouping every three digits and up to 8 fraction digits. For example, "93.5" shows as
     * "93,5" when the separator is ",", and "1234.25" shows as "1,234.25" when it is ".".
     */
    public String formatNumber (String input) {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols ();
        DecimalFormat formatter;
        if ( decimalSeparator.equals (".") ) {
            dfs.setDecimalSeparator ('.');
            dfs.setGroupingSeparator (',');
            formatter = new DecimalFormat ("###,###.###", dfs);
        } else {
            dfs.setDecimalSeparator (',');
            dfs.setGroupingSeparator ('.');
            formatter = new DecimalFormat ("###,###.###", dfs);
        }
        formatter.setRoundingMode (RoundingMode.HALF_UP);
        formatter.setMinimumFractionDigits (0);
        formatter.setMaximumFractionDigits (8);
        formatter.setParseBigDecimal (true);
        String displayString = "";
        try {
            if ( input != null ) {  // no percent stored yet
                // BigDecimal throws NumberFormatException for "" or any non-numeric text. That is
                // caught below, so such values display as an empty string.
                displayString = formatter.format (new BigDecimal (input));
            }
        } catch (NumberFormatException e) {
        }  // do nothing
        return displayString;
    }

    /**
     * A simple one-button alert. The Dismiss handler does nothing beyond the default close.
     */
    public void showMessage (String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder (GradeScale.this);
        builder.setTitle (title);
        builder.setMessage (message);
        builder.setPositiveButton (getString (R.string.Dismiss), new DialogInterface.OnClickListener () {
            public void onClick (DialogInterface dialog, int which) {
            }
        });
        builder.show ();
    }

}
