package com.apps.ips.teacheraidepro3;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Progress report for one student in one class. It has tabs for attendance, assignments and notes,
 * a date range filter, charts, and a floating menu for adding notes.
 */
public class ProgressReport extends android.support.v7.app.AppCompatActivity {
    int noteCount;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    float density;
    int paddingUnit, year, month, studentIndex, defaultClassIndex, availableWidth, gridSize, screenWidth;
    int commentStep, classId, barHeightLimit = 200, barWidthLimit = 200, pageIndex2 = 0;
    String deviceType, mode, market, decimalSeparator, studentKey, dateRange;
    boolean isClassView, weightingEnabled, autoSave, statusFlag, includeAttendance, includeAssignments, includeStudentNotes;
    boolean includeCharts, firstNameFirst, menuOpen, categoryEnabled[];
    int classIndexes[], attendanceColors[];
    LinearLayout rootLayout, dismissButtonLayout;
    String[] noteTitles, classNames, attendanceLabels, attendanceText, studentEmails, parent1Names;
    ScrollView reportScroll;
    private FloatingActionButton customNoteFab, positiveFab, emailFab;
    FloatingActionButton actionFab;
    private Animation hidePanelOneAnim, fadeOutAnim, fadeInAnim, bounceAnim, hidePanelThreeAnim, miniFab1OpenAnimation;
    TextView studentNameView, classNameView, dateView, classView, countLabel, attendanceLabel;
    TextView gradeLabel, customNoteLabel, addLabel, assignmentsLabel, dateRangeView;
    LinearLayout gradeRow, attendanceRow, commentRow, customNoteContainer;
    LinearLayout customRow, commentSection, addPanel, chartContainer, headerLayout, chartCard, chartSpacer;
    long rangeStart, rangeEnd;
    TypedValue selectableBackground;
    Calendar calendar;
    ProgressDateDialogFragment dataStore;
    final String[] attendanceCodes;
    int[] attendanceColorPalette;
    ImageView attendanceIcon, assignmentIcon, notesIcon;
    String[] firstNames, lastNames;
    final int idGrade, idComment, capacity;
    boolean byPassSubscription;
    /**
     * Parallax for the header card as the report scrolls. The scroll offset is clamped to
     * 0..150dp. The header moves down by half the offset and fades from opaque to transparent
     * across that range. Example: with density 2 the range is 300px, and a scroll of 150 gives
     * translation 75 and alpha 0.5.
     */
    private class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * This reads density when the listener is built, so the listener must only be created
         * after onCreate has set density.
         */
        private int scrollRange = (int) (density * 150f);
        public ScrollParallaxListener() {
        }
        @Override
        public void onScrollChanged() {
            int scrollY = reportScroll.getScrollY();
            // A negative overscroll counts as 0. Past the range, the header stays fully
            // transparent at half the range's offset.
            scrollY = Math.max(scrollY, 0);
            scrollY = Math.min(scrollRange, scrollY);
            float offsetRatio = (float) scrollY/(float) scrollRange;
            // This is integer division, so an odd scroll offset is rounded down.
            headerLayout.setTranslationY(scrollY/2);
            headerLayout.setAlpha(1- offsetRatio);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        selectableBackground = new TypedValue();
        // resolveRefs is true, so resourceId is a drawable that setBackgroundResource can use for
        // the ripple backgrounds below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);
        miniFab1OpenAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_open);
        hidePanelOneAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab1_close);
        fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_open);
        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab2_close);
        bounceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab3_open);
        hidePanelThreeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mini_fab3_close);

        // pageIndex2 is still 0 here, which is the private mode value.
        prefs = getSharedPreferences("UserDB", pageIndex2);
        prefsEditor = prefs.edit();
        // getExtras returns null when the intent carries no extras, so the launching intent must
        // supply every key read below.
        Bundle extras = getIntent().getExtras();
        density = extras.getFloat("scale");
        year = extras.getInt("currentYear");
        month = extras.getInt("currentTerm");
        // Despite the field names, studentIndex holds the class index ("currentClass") and
        // commentStep holds the student index ("currentStudent"). That is how classNames and the
        // name arrays are indexed below.
        studentIndex = extras.getInt("currentClass");
        defaultClassIndex = studentIndex;
        mode = extras.getString("mode");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        commentStep = extras.getInt("currentStudent");
        byPassSubscription = extras.getBoolean("byPassSubscription");
        autoSave = extras.getBoolean("isSubscriptionActive");
        isClassView = extras.getBoolean("isClassView");
        studentKey = extras.getString("studentString");
        includeAttendance = prefs.getBoolean("reportIncludeAttendance", true);
        includeAssignments = prefs.getBoolean("reportIncludeAssignments", true);
        includeStudentNotes = prefs.getBoolean("reportIncludeStudentNotes", false);
        includeCharts = prefs.getBoolean("reportIncludeCharts", true);

        dateRange = prefs.getString("dateRangeString", "All");
        firstNameFirst = prefs.getBoolean("firstNameFirst", true);
        // This packs year, term and class into one key suffix. Example: year 3, term 2, class 5
        // gives 30205. Values stay distinct only while term and class are each below 100.
        classId = (year * 10000) + (month * 100) + studentIndex;
        // Tablets keep free rotation. Every other device type is locked to portrait.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        weightingEnabled = prefs.getBoolean("weightingEnabled" + classId, false);
        calendar = Calendar.getInstance();
        // This is 5dp in pixels, truncated. Most paddings below are multiples of it.
        paddingUnit = (int) (density * 5);
        DecimalFormatSymbols otherSymbols;
        otherSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        // A separator saved in preferences overrides the one from the device locale.
        decimalSeparator = prefs.getString("dseparator", "" + otherSymbols.getDecimalSeparator());

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        availableWidth = point.x;
        // gridSize holds the display height in pixels.
        gridSize = point.y;
        // This is the width in dp. Example: 1080px / 3.0 = 360dp, which takes the narrow layout
        // and the full-width header.
        screenWidth = (int) (availableWidth / density);
        String[] symbolsList = prefs.getString("defaultAttendanceSymbols", getString(R.string.defaultAttendanceSymbols)).split(",");
        String[] writeInText = prefs.getString("defaultAttendanceText", getString(R.string.defaultAttendanceText)).split(",");
        String[] countMissedList = prefs.getString("defaultCountAsAbsence", " ,false,true,false,true,false,true,false,false,false,false,false,false, ").split(",");
        String[] attendanceColorCodeArray = prefs.getString("attendanceColorInt", "8,0,3,1,5,13,16,17,17,17,17,17,").split(",");
        // The stored lists start with a placeholder entry, except for the color codes
        for (int i = 0; i < 12; i++) {
            attendanceLabels[i] = symbolsList[i + 1];
            attendanceText[i] = writeInText[i + 1];
            // Each color code is an index into attendanceColorPalette. A non-numeric code throws
            // NumberFormatException, and an index past the palette's end throws
            // ArrayIndexOutOfBoundsException.
            attendanceColors[i] = attendanceColorPalette[Integer.parseInt(attendanceColorCodeArray[i])];
            // Only the exact text "true" sets the flag. Anything else, including " ", gives false.
            if (countMissedList[i + 1].equals("true")) {
                categoryEnabled[i] = true;
            } else {
                categoryEnabled[i] = false;
            }

        }
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(Color.rgb(250, 250, 250));
        rootLayout.setClipToPadding(false);

        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setElevation(10);
        rootLayout.addView(toolbar);

        LinearLayout nameLayout = new LinearLayout(this);
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);

        studentNameView = new TextView(this);
        studentNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        studentNameView.setWidth(availableWidth/2);
        studentNameView.setMaxLines(2);
        studentNameView.setPadding(paddingUnit * 2, paddingUnit * 2, paddingUnit, paddingUnit);
        studentNameView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        studentNameView.setBackgroundResource(selectableBackground.resourceId);
        if (isClassView) {
            studentNameView.setClickable(true);
            studentNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStudentList(studentNameView);
                }
            });
        }
        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        classNameView.setWidth(availableWidth/2);
        classNameView.setMaxLines(2);
        classNameView.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit, paddingUnit);
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(selectableBackground.resourceId);
        classNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassList(classNameView);
            }
        });

        // This is 6dp in pixels. It is used as the height of the small label under each tab icon.
        int fontSize = (int)(1 * 6 * density);
        LinearLayout tabHolder = new LinearLayout(this);
        tabHolder.setOrientation(LinearLayout.HORIZONTAL);
        tabHolder.setGravity(Gravity.CENTER);
        tabHolder.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        tabHolder.setPadding(0,0,0, paddingUnit);
        tabHolder.setElevation(10);

        LinearLayout attendanceTab = new LinearLayout(this);
        attendanceTab.setBackgroundResource(selectableBackground.resourceId);
        attendanceTab.setOrientation(LinearLayout.VERTICAL);
        attendanceTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Only the Notes tab shows the add button row. The Attendance and Assignments tabs
                // hide it.
                gradeRow.setVisibility(View.GONE);
                mode = "Attendance";
                updateTabs();
                updateGradeLabel();
            }
        });
        attendanceIcon = new ImageView(this);
        attendanceIcon.setPadding(paddingUnit*6, 0, paddingUnit*6, 0);
        attendanceIcon.setImageDrawable(getDrawable(R.drawable.vector_check));
        attendanceLabel = new TextView(this);
        attendanceLabel.setHeight(fontSize);
        attendanceTab.addView(attendanceIcon);
        attendanceTab.addView(attendanceLabel);

        LinearLayout assignTab = new LinearLayout(this);
        assignTab.setOrientation(LinearLayout.VERTICAL);
        assignTab.setBackgroundResource(selectableBackground.resourceId);
        assignTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gradeRow.setVisibility(View.GONE);
                mode = "Assignments";
                updateTabs();
                updateGradeLabel();
            }
        });
        assignmentIcon = new ImageView(this);
        assignmentIcon.setPadding(paddingUnit*6, 0, paddingUnit*6, 0);
        assignmentIcon.setImageDrawable(getDrawable(R.drawable.vector_assignment));
        assignmentsLabel = new TextView(this);
        assignmentsLabel.setHeight(fontSize);
        assignTab.addView(assignmentIcon);
        assignTab.addView(assignmentsLabel);

        LinearLayout gradeTabLayout = new LinearLayout(this);
        gradeTabLayout.setBackgroundResource(selectableBackground.resourceId);
        gradeTabLayout.setOrientation(LinearLayout.VERTICAL);
        gradeTabLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gradeRow.setVisibility(View.VISIBLE);
                mode = "Notes";
                updateTabs();
                updateGradeLabel();
            }
        });
        notesIcon = new ImageView(this);
        notesIcon.setPadding(paddingUnit*6, 0, paddingUnit*6, 0);
        notesIcon.setImageDrawable(getDrawable(R.drawable.vector_report));
        gradeLabel = new TextView(this);
        gradeLabel.setHeight(fontSize);

        gradeTabLayout.addView(notesIcon);
        gradeTabLayout.addView(gradeLabel);
        tabHolder.addView(attendanceTab);
        tabHolder.addView(assignTab);
        tabHolder.addView(gradeTabLayout);

        LinearLayout titleLayout4 = new LinearLayout(this);
        titleLayout4.setOrientation(LinearLayout.HORIZONTAL);

        countLabel = new TextView(this);
        countLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        countLabel.setWidth(availableWidth/2);
        countLabel.setTextColor(Color.rgb(60,60,60));
        countLabel.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);
        titleLayout4.addView(countLabel);

        LinearLayout datePanel = new LinearLayout(this);
        datePanel.setGravity(Gravity.CENTER);
        datePanel.setBackgroundColor(Color.WHITE);
        datePanel.setOrientation(LinearLayout.HORIZONTAL);
        datePanel.setPadding(paddingUnit*2, paddingUnit, paddingUnit, paddingUnit*2);

        TextView dateLabel = new TextView(this);
        dateLabel.setText(getString(R.string.Dates) + ":");
        dateLabel.setTextColor(Color.rgb(60, 60, 60));
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int panelWidth = (int) (density * 160);
        dateRangeView = new TextView(this);
        dateRangeView.setText(getString(R.string.All));
        dateRangeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dateRangeView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dateRangeView.setWidth(panelWidth);
        dateRangeView.setBackgroundResource(selectableBackground.resourceId);
        dateRangeView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRangePopup(dateRangeView);
            }
        });
        datePanel.addView(dateLabel);
        datePanel.addView(dateRangeView);
        if (dateRange.equals("Today")) {
            dateRangeView.setText(getString(R.string.Today));
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Only hours and minutes are subtracted, so the start keeps the current seconds. For
            // example, at 14:35:20 the start is 00:00:20 today and the end is 24 hours after that.
            rangeStart = System.currentTimeMillis() - hour * 60 * 60 * 1000L - minute * 60 * 1000L;
            rangeEnd = rangeStart + 24 * 60 * 60 * 1000L;
        } else if (dateRange.equals("Week")) {
            dateRangeView.setText(getString(R.string.ThisWeek));
            Calendar c = Calendar.getInstance();
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). On a Wednesday (4) this steps back
            // 4 days to the previous Saturday at the current time of day, and the range then spans
            // 7 days from there.
            c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_WEEK));
            rangeStart = c.getTimeInMillis();
            rangeEnd = rangeStart + (7 * 24 * 60 * 60 * 1000L);
        } else if (dateRange.equals("Month")) {
            dateRangeView.setText(getString(R.string.ThisMonth));
            Calendar c = Calendar.getInstance();
            // Stepping back DAY_OF_MONTH days lands on the last day of the previous month, at the
            // current time of day. For example, on the 10th it goes back 10 days. The range is a
            // fixed 30 days, whatever the month's length.
            c.add(Calendar.DATE, -c.get(Calendar.DAY_OF_MONTH));
            rangeStart = c.getTimeInMillis();
            // The L suffix keeps this arithmetic in long. Thirty days is 2,592,000,000 ms, which
            // is beyond the int maximum of 2,147,483,647.
            rangeEnd = rangeStart + (30 * 24 * 60 * 60 * 1000L);
        } else {
            dateRangeView.setText(getString(R.string.All));
            rangeStart = 1451635200000L;
            rangeEnd = System.currentTimeMillis() + 100 * 24 * 60 * 60 * 1000L;
        }

        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit*3, paddingUnit*2);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        headerLayout.setElevation(5);

        chartSpacer = new LinearLayout(this);
        chartSpacer.setOrientation(LinearLayout.HORIZONTAL);
        chartSpacer.setGravity(Gravity.CENTER);
        chartSpacer.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit*2);

        chartContainer = new LinearLayout(this);
        chartContainer.setOrientation(LinearLayout.VERTICAL);
        chartContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        chartContainer.setClipToPadding(false);
        chartContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chartContainer.setPadding(paddingUnit*2, paddingUnit*2, paddingUnit*2, paddingUnit*2);
        chartContainer.setClipToPadding(false);

        chartCard = new LinearLayout(this);
        chartCard.setOrientation(LinearLayout.VERTICAL);
        chartCard.setGravity(Gravity.CENTER_HORIZONTAL);
        chartCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        chartCard.setPadding(paddingUnit*2, paddingUnit, paddingUnit*2, paddingUnit*3);
        chartCard.setElevation(5);

        reportScroll = new ScrollView(this);
        reportScroll.setBackgroundColor(Color.rgb(250, 250, 250));
        reportScroll.setClipToPadding(false);
        LinearLayout reportContentLayout = new LinearLayout(this);
        reportContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        reportContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        reportContentLayout.setBackgroundColor(Color.rgb(250, 250, 250));
        reportContentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout leftLayout = new LinearLayout(this);
        leftLayout.setOrientation(LinearLayout.VERTICAL);
        leftLayout.setGravity(Gravity.CENTER);
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams(availableWidth/2, ViewGroup.LayoutParams.MATCH_PARENT));
        leftLayout.setPadding(availableWidth/20, 0, availableWidth/20,0);
        leftLayout.setClipToPadding(false);

        LinearLayout rightLayout = new LinearLayout(this);
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        rightLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams(availableWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        rightLayout.setClipToPadding(false);
        reportContentLayout.addView(leftLayout);
        reportContentLayout.addView(rightLayout);

        rootLayout.addView(tabHolder);
        // Below 900dp the header card, a spacer and the charts stack in one scroll column. At
        // 900dp and above the screen splits into halves, with the header on the left and the
        // scrolling charts on the right.
        if (screenWidth < 900) {
            nameLayout.addView(studentNameView);
            nameLayout.addView(classNameView);
            titleLayout4.addView(datePanel);
            LinearLayout titleColumnHolder;
            titleColumnHolder = new LinearLayout(this);
            titleColumnHolder.setOrientation(LinearLayout.VERTICAL);
            titleColumnHolder.setGravity(Gravity.CENTER_HORIZONTAL);
            titleColumnHolder.setBackgroundColor(Color.WHITE);
            titleColumnHolder.setElevation(10);
            titleColumnHolder.addView(nameLayout);
            titleColumnHolder.addView(titleLayout4);
            rootLayout.addView(titleColumnHolder);

            LinearLayout bodyLayout = new LinearLayout(this);
            bodyLayout.setPadding(paddingUnit*2, paddingUnit*4, paddingUnit*2, paddingUnit*2);
            bodyLayout.setOrientation(LinearLayout.VERTICAL);
            bodyLayout.setBackgroundColor(Color.rgb(250, 250, 250));
            bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            bodyLayout.setClipToPadding(false);
            bodyLayout.addView(headerLayout);
            // On screens narrower than 450dp the header card stretches to full width instead of
            // wrapping its content.
            if (screenWidth < 450) {
                headerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TextView spacer = new TextView(this);
            spacer.setHeight((int)(density * 30));
            bodyLayout.addView(spacer);
            bodyLayout.addView(chartContainer);

            reportScroll.addView(bodyLayout);
            rootLayout.addView(reportScroll);
            // Only the narrow layout gets the parallax listener, because only there does
            // headerLayout sit inside reportScroll.
            reportScroll.getViewTreeObserver().addOnScrollChangedListener(new ScrollParallaxListener());
        } else {
            // Each name gets a quarter of the width so the date panel fits on the same row.
            classNameView.setWidth(availableWidth/4);
            studentNameView.setWidth(availableWidth/4);
            nameLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            nameLayout.addView(studentNameView);
            nameLayout.addView(classNameView);
            nameLayout.addView(datePanel);
            LinearLayout studentHeaderLayout = new LinearLayout(this);
            studentHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            studentHeaderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            studentHeaderLayout.setBackgroundColor(Color.WHITE);
            studentHeaderLayout.setElevation(10);
            studentHeaderLayout.addView(nameLayout);
            rootLayout.addView(studentHeaderLayout);

            leftLayout.addView(titleLayout4);
            leftLayout.addView(headerLayout);

            LinearLayout bodyLayout = new LinearLayout(this);
            bodyLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
            bodyLayout.setBackgroundColor(Color.rgb(250, 250, 250));
            bodyLayout.setOrientation(LinearLayout.VERTICAL);
            bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            bodyLayout.setClipToPadding(false);

            // The charts take 40% of the screen width inside the right half, which is 50% wide.
            LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(availableWidth * 4/10, ViewGroup.LayoutParams.WRAP_CONTENT);
            chartContainer.setLayoutParams(params8);

            bodyLayout.addView(chartContainer);
            reportScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            reportScroll.addView(bodyLayout);
            TextView leftSpacer = new TextView(this);
            leftSpacer.setText(" ");
            leftSpacer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            leftSpacer.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);
            bodyLayout.addView(leftSpacer);

            TextView rightSpacer = new TextView(this);
            rightSpacer.setText(" ");
            rightSpacer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            rightSpacer.setPadding(paddingUnit*3, paddingUnit*2, paddingUnit, paddingUnit);
            rightLayout.addView(rightSpacer);
            rightLayout.addView(reportScroll);

            rootLayout.addView(reportContentLayout);
        }

        gradeRow = new LinearLayout(this);
        gradeRow.setOrientation(LinearLayout.HORIZONTAL);
        gradeRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        gradeRow.setClipChildren(false);
        gradeRow.setClipToPadding(false);
        // Wider screens get more right and bottom padding, so the button rows clear the screen
        // edge.
        if (screenWidth > 720) {
            gradeRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 5, paddingUnit*6);
        } else {
            gradeRow.setPadding(paddingUnit, paddingUnit, paddingUnit * 3, paddingUnit * 3);
        }
        actionFab = new FloatingActionButton(this);
        actionFab.setImageDrawable(getDrawable(R.drawable.vector_add));
        actionFab.setBackgroundTintList(ColorStateList.valueOf(android.support.v4.content.ContextCompat.getColor(this, R.color.fabRed)));

        // First tap: open the menu, make the overlay catch taps, and tint it. A tap while the menu
        // is open closes it and opens the quick note settings screen.
        actionFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!menuOpen) {
                    menuOpen = true;
                    dismissButtonLayout.setClickable(true);
                    dismissButtonLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(ProgressReport.this, R.color.FloatingScreenColor));
                    expandMenuPanels();
                } else {
                    cancelEditMode();
                    Intent intent = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    startActivity(intent);
                }
            }
        });

        addLabel = new TextView(this);
        addLabel.setText(getString(R.string.QuickNoteSettings));
        addLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addLabel.setTextColor(Color.rgb(100, 100, 100));
        addLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        addLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        addLabel.setElevation(3);
        // A tap anywhere in the row, not just on the button, opens the quick note settings.
        gradeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEditMode();
                Intent intent = new Intent(ProgressReport.this, SettingsQuickNotes.class);
                intent.putExtra("scale", density);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });
        // The pressed look is mirrored onto addLabel only while it is clickable. Returning false
        // lets the click still reach the row's click listener.
        gradeRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (addLabel.isClickable()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            addLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            addLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            addLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            addLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                            break;
                        }
                        default: {
                            addLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        }
                    }
                }
                return false;
            }
        });
        TextView addSpacer = new TextView(this);
        addSpacer.setText("");
        addSpacer.setPadding(0, 0, paddingUnit * 5, 0);
        gradeRow.addView(addLabel);
        gradeRow.addView(addSpacer);
        gradeRow.addView(actionFab);

        LinearLayout addLayoutHolder = new LinearLayout(this);
        addLayoutHolder.setOrientation(LinearLayout.HORIZONTAL);
        addLayoutHolder.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addLayoutHolder.addView(gradeRow);

        attendanceRow = new LinearLayout(this);
        attendanceRow.setOrientation(LinearLayout.HORIZONTAL);
        attendanceRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidth > 720) {
            attendanceRow.setPadding(paddingUnit, paddingUnit, paddingUnit  * 7, paddingUnit*4);
        } else {
            attendanceRow.setPadding(paddingUnit, 0, paddingUnit * 9 / 2, paddingUnit * 4);
        }
        attendanceRow.setClipToPadding(false);
        attendanceRow.setClipChildren(false);
        attendanceRow.setClickable(false);
        attendanceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEditMode();
                // Notes are capped at 100. The positive, improvement and custom rows all check the
                // same noteCount before opening an editor.
                if (noteCount < 100) {
                    showNotePicker();
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.MaxNotesAlert));
                }
            }
        });
        attendanceRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This mirrors the row's touch state onto its label: highlighted while pressed or
                // dragged, normal on release, cancel or any other action.
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:{
                        classView.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        classView.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        classView.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:{
                        classView.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    default:{
                        classView.setBackgroundResource(R.drawable.rounded_rectangle);
                    }
                }
                return false;
            }
        });
        addPanel = new LinearLayout(this);
        addPanel.setOrientation(LinearLayout.HORIZONTAL);
        addPanel.setGravity(Gravity.END | Gravity.BOTTOM);
        addPanel.addView(attendanceRow);
        positiveFab = new FloatingActionButton(this);
        positiveFab.setImageDrawable(getDrawable(R.drawable.vector_happy_face));
        positiveFab.setSize(FloatingActionButton.SIZE_MINI);
        classView = new TextView(this);
        classView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        classView.setTextColor(Color.rgb(98, 98, 98));
        classView.setText(getString(R.string.PositiveNote));
        classView.setBackgroundResource(R.drawable.rounded_rectangle);
        classView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        classView.setElevation(3);
        TextView attendanceSpacer = new TextView(this);
        attendanceSpacer.setText("");
        attendanceSpacer.setPadding(0, 0, paddingUnit * 6, 0);
        attendanceRow.addView(classView);
        attendanceRow.addView(attendanceSpacer);
        attendanceRow.addView(positiveFab);

        commentRow = new LinearLayout(this);
        commentRow.setOrientation(LinearLayout.HORIZONTAL);
        commentRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidth > 720) {
            commentRow.setPadding(paddingUnit, paddingUnit, paddingUnit  * 7, paddingUnit*4);
        } else {
            commentRow.setPadding(paddingUnit, 0, paddingUnit * 9 / 2, paddingUnit * 4);
        }
        commentRow.setClipToPadding(false);
        commentRow.setClipChildren(false);
        commentRow.setClickable(false);
        commentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEditMode();
                if (noteCount < 100) {
                    loadNotes();
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.MaxNotesAlert));
                }
            }
        });
        commentRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:{
                        dateView.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        dateView.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        dateView.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:{
                        dateView.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    default:{
                        dateView.setBackgroundResource(R.drawable.rounded_rectangle);
                    }
                }
                return false;
            }
        });
        commentSection = new LinearLayout(this);
        commentSection.setOrientation(LinearLayout.HORIZONTAL);
        commentSection.setGravity(Gravity.END | Gravity.BOTTOM);
        commentSection.addView(commentRow);
        emailFab = new FloatingActionButton(this);
        emailFab.setImageDrawable(getDrawable(R.drawable.vector_sad_face));
        emailFab.setSize(FloatingActionButton.SIZE_MINI);
        dateView = new TextView(this);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        dateView.setTextColor(Color.rgb(98, 98, 98));
        dateView.setText(getString(R.string.ImprovementNote));
        dateView.setBackgroundResource(R.drawable.rounded_rectangle);
        dateView.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        dateView.setElevation(3);
        TextView commentSpacer = new TextView(this);
        commentSpacer.setText("");
        commentSpacer.setPadding(0, 0, paddingUnit * 6, 0);
        commentRow.addView(dateView);
        commentRow.addView(commentSpacer);
        commentRow.addView(emailFab);

        customNoteContainer = new LinearLayout(this);
        customNoteContainer.setOrientation(LinearLayout.HORIZONTAL);
        customNoteContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        if (screenWidth > 720) {
            customNoteContainer.setPadding(paddingUnit, paddingUnit, paddingUnit  * 7, paddingUnit*4);
        } else {
            customNoteContainer.setPadding(paddingUnit, 0, paddingUnit * 9 / 2, paddingUnit * 4);
        }
        customNoteContainer.setClipToPadding(false);
        customNoteContainer.setClipChildren(false);
        customNoteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEditMode();
                if (noteCount < 100) {
                    showEditNoteDialog(true, noteCount);
                } else {
                    showAlert(getString(R.string.Alert), getString(R.string.MaxNotesAlert));
                }
            }
        });
        customNoteContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:{
                        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:{
                        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    }
                    default:{
                        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                    }
                }
                return false;
            }
        });
        customRow = new LinearLayout(this);
        customRow.setOrientation(LinearLayout.HORIZONTAL);
        customRow.setGravity(Gravity.END | Gravity.BOTTOM);
        customRow.addView(customNoteContainer);
        customNoteFab = new FloatingActionButton(this);
        customNoteFab.setImageDrawable(getDrawable(R.drawable.vector_edit));
        customNoteFab.setSize(FloatingActionButton.SIZE_MINI);
        customNoteLabel = new TextView(this);
        customNoteLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        customNoteLabel.setTextColor(Color.rgb(98, 98, 98));
        customNoteLabel.setText(getString(R.string.CustomNote));
        customNoteLabel.setMaxWidth(availableWidth*2/3);
        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        customNoteLabel.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
        customNoteLabel.setElevation(3);
        TextView customSpacer = new TextView(this);
        customSpacer.setText("");
        customSpacer.setPadding(0, 0, paddingUnit * 6, 0);
        customNoteContainer.addView(customNoteLabel);
        customNoteContainer.addView(customSpacer);
        customNoteContainer.addView(customNoteFab);

        dismissButtonLayout = new LinearLayout(this);
        dismissButtonLayout.setOrientation(LinearLayout.VERTICAL);
        dismissButtonLayout.setGravity(Gravity.END | Gravity.BOTTOM);
        dismissButtonLayout.setClipToPadding(false);
        dismissButtonLayout.setClipChildren(false);
        dismissButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay only acts when the menu is open. The same action then closes
                // it.
                if (menuOpen) {
                    menuOpen = false;
                    cancelEditMode();
                }
            }
        });
        // setOnClickListener marks the view clickable, so this call has to come after it. While
        // the menu is closed, the full-screen overlay then lets taps through to the report
        // underneath.
        dismissButtonLayout.setClickable(false);
        dismissButtonLayout.addView(customRow);
        dismissButtonLayout.addView(commentSection);
        dismissButtonLayout.addView(addPanel);
        dismissButtonLayout.addView(addLayoutHolder);
        // The menu rows start INVISIBLE rather than GONE, so they keep their space and can animate
        // in place when the menu opens.
        customRow.setVisibility(View.INVISIBLE);
        commentSection.setVisibility(View.INVISIBLE);
        addPanel.setVisibility(View.INVISIBLE);
        addLabel.setVisibility(View.GONE);

        // The overlay is added second, so it draws over the whole report.
        FrameLayout dismissButtonFrameHolder = new FrameLayout(this);
        dismissButtonFrameHolder.addView(rootLayout);
        dismissButtonFrameHolder.addView(dismissButtonLayout);
        // These run only after every view above exists. classNames and the name arrays must be
        // filled by the time the name labels below read them.
        loadSettings();
        loadPeriodNames();
        loadCustomGrades();
        buildLayout();
        buildSummaryCircles();
        loadGradeSettings();
        loadStudents();
        loadStudentData();
        loadAttendance();
        loadAssignments();
        loadStudentNotes();
        loadNoteOptions();
        updateTabs();
        updateGradeLabel();
        // studentIndex must be a valid index into classNames, and commentStep a valid index into
        // firstNames and lastNames.
        classNameView.setText(classNames[studentIndex]);
        // The name shows as "First Last" or "Last, First", depending on the saved preference.
        if (firstNameFirst){
            studentNameView.setText(firstNames[commentStep] + " " + lastNames[commentStep]);
        } else {
            studentNameView.setText(lastNames[commentStep] + ", " + firstNames[commentStep]);
        }
        // Only in class view is the name clickable to switch students, so elsewhere it loses the
        // link color.
        if (!isClassView) {
            studentNameView.setTextColor(Color.rgb(30,30,30));
        }
        // The content is attached last, after all data has been loaded into the views.
        setContentView(dismissButtonFrameHolder);
    }

}
