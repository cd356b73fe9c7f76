package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;

/**
 * Activity showing one student's progress report: grade cards, notes grouped by day, and per-month
 * class data read from SharedPreferences.
 */
public class ProgressReport extends AppCompatActivity {

    int availableWidth;
    float density;
    String headerText;
    String subheaderText;
    int paddingUnit;
    boolean standardEnabled;
    boolean featureEnabled;
    String decimalSeparator;
    TextView classNameView;
    LinearLayout chartContainer;
    long rangeStart, rangeEnd;
    int screenWidth;
    TypedValue selectableBackground;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int year, month, classId, attendanceCount2, studentIndex;
    int barHeightLimit = 200;
    int barWidthLimit = 200;
    int barSpacingLimit = 200;
    int capacity = 20;
    final int gradeCount;
    final int rowLimit;
    final String[] attendanceSymbols;
    String[] attendanceText, assignmentCategories, barLabels, attendanceKeys;
    int[] ids, barColors, gradeRangeValues;
    int classCount;
    int[] classIndexes;
    String[] firstNames, lastNames, studentEmails, attendanceCodes2;
    int[] maxPoints;
    String[] assignmentScores;
    TextView[] gradeCells, commentViews;
    String[] classNames;
    TextView[] categoryViews, cellLabels;
    LinearLayout[] entryRows;
    RelativeLayout[] cellContainers;
    LinearLayout[] cardLayouts, dayRows, noteRows;
    TextView[] cardTitles, assignmentNames, gradeCategoryViews;
    LinearLayout[] entryRows2;
    TextView[] dateLabels, entryTextViews;
    LinearLayout[] entryCards, menuButtons;
    ImageView[] menuIcons;
    int noteCount;
    long[] dateMillis;
    String[] noteTexts, commentAuthors, positiveKeywords, negativeKeywords;
    String student_key;
    View.OnClickListener cellClickListener, gradeClickListener, dayClickListener;

    private class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * This is evaluated when the listener is built, so density must already be set.
         */
        private int scrollRange = (int)(density * 150f);

        public ScrollParallaxListener() {}

        @Override
        public void onScrollChanged() {

            // The scroll is clamped to 0..scrollRange so overscroll cannot push the header past
            // its rest position or the alpha outside 0..1.
            int scrollY = Math.min(Math.max(reportScroll.getScrollY(), 0), scrollRange);
            // The header moves at half the scroll speed and fades linearly. For example, density 2
            // gives a 300 px range, and scrollY 150 gives translation 75 and alpha 0.5. Integer
            // division drops odd half pixels.
            headerLayout.setTranslationY(scrollY / 2);
            float headerAlpha = scrollY / (float) scrollRange;
            headerLayout.setAlpha(1 - headerAlpha);
        }
    }

    public void rebuildEntries() {

        CalendarSeatingHelper ch = new CalendarSeatingHelper();

        chartContainer.removeAllViews();

        // Every card is emptied before reuse because each date label and entry row may have only
        // one parent, and adding a row still attached from the previous build would throw. The 200
        // here matches the number of cards created in buildLayout.
        for (int j = 0; j < barSpacingLimit; j++) {
            entryCards[j].removeAllViews();
        }

        if (noteCount > 0) {
            chartContainer.setVisibility(View.VISIBLE);
        } else {
            chartContainer.setVisibility(View.GONE);
        }

        int positive_count = 0, negative_count = 0;

        String[] positive_keywords = new String[10];
        String[] negative_keywords = new String[10];

        for (int i = 0; i < 10; i++) {
            if (!positiveKeywords[i].equals("")) {
                positive_keywords[positive_count] = positiveKeywords[i];
                positive_count++;
            }
            if (!negativeKeywords[i].equals("")) {
                negative_keywords[negative_count] = negativeKeywords[i];
                negative_count++;
            }
        }

        int row_start2 = 0;
        int prev_Year = 0;
        int prev_Day = 0;
        int cardIndex = 0;

        for (int j = 0; j < noteCount; j++) {
            // Both range ends are inclusive. Entries outside the range are skipped but keep their
            // array slots.
            if (dateMillis[j] >= rangeStart && dateMillis[j] <= rangeEnd) {
                // Stored notes encode commas as "*!" and line breaks as "|" because the stored
                // lists are comma separated; this restores both for display.
                entryTextViews[j].setText(noteTexts[j].replace("*!", ",").replace("|", "\n"));
                // Author "N" shows red, "P" shows green, and anything else shows dark gray.
                if (commentAuthors[j].equals("N")) {
                    entryTextViews[j].setTextColor(Color.rgb(206, 65, 59));
                } else if (commentAuthors[j].equals("P")) {
                    entryTextViews[j].setTextColor(Color.rgb(100, 178, 100));
                } else {
                    entryTextViews[j].setTextColor(Color.rgb(40, 40, 40));
                }
                // The first entry in range always starts card 0 and sets the day that later
                // entries are compared with.
                if (row_start2 == 0) {
                    row_start2++;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dateMillis[j]);
                    prev_Year = calendar.get(Calendar.YEAR);
                    prev_Day = calendar.get(Calendar.DAY_OF_YEAR);
                    dateLabels[j].setText(ch.formatDate(this, dateMillis[j]) + " " + ch.formatTime(this, dateMillis[j]));
                    entryCards[cardIndex].addView(dateLabels[j]);
                    entryCards[cardIndex].addView(entryRows2[j]);
                    chartContainer.addView(entryCards[cardIndex]);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dateMillis[j]);
                    int year_Current = calendar.get(Calendar.YEAR);
                    int day_Current = calendar.get(Calendar.DAY_OF_YEAR);
                    // Entries are grouped only against the previous entry shown, by calendar year
                    // and day of year in the default time zone. One card per day therefore holds
                    // only if dateMillis is in date order; an out-of-order entry opens a new card
                    // for a day already shown.
                    if ((year_Current == prev_Year) && ((day_Current == prev_Day))) {
                        entryCards[cardIndex].addView(entryRows2[j]);
                    } else {
                        TextView spacer = new TextView(this);
                        spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        spacer.setText(" ");
                        chartContainer.addView(spacer);
                        dateLabels[j].setText(ch.formatDate(this, dateMillis[j]) + " " + ch.formatTime(this, dateMillis[j]));
                        // cardIndex grows once per change of day, so the number of distinct days
                        // shown must stay within the 200 cards built.
                        cardIndex++;
                        entryCards[cardIndex].addView(dateLabels[j]);
                        entryCards[cardIndex].addView(entryRows2[j]);
                        chartContainer.addView(entryCards[cardIndex]);
                        prev_Day = day_Current;
                        prev_Year = year_Current;
                    }
                }
            }
        }

        // This leaves 50dp of empty space after the last card.
        int spacerHeight = (int) (density * 50f);
        TextView bottomSpacer = new TextView(this);
        bottomSpacer.setHeight(spacerHeight);
        chartContainer.addView(bottomSpacer);

        updateCounts();
    }

    //==============================================================================================
    // METHOD: UPDATE GRADE CELL
    //==============================================================================================
    public void updateGradeCell(int i) {

        String icon_path;
        int drawableValue;

        GradeHelper grades = new GradeHelper();

        icon_path = grades.getGradeText(this, assignmentScores[i], classId);
        drawableValue = grades.getGradeColor(this, assignmentScores[i], maxPoints[i], classId);

        // An empty grade text means no grade, so the cell shows the no-grade text on the blank
        // color.
        if (icon_path.equals("")) {

            gradeCells[i].setText(getString(R.string.NoGradeText));
            String color_as_string = String.format("#%06X", (ContextCompat.getColor(this, R.color.BlankColor) & 0xFFFFFF));
            gradeCells[i].getBackground().setColorFilter(Color.parseColor(color_as_string), PorterDuff.Mode.MULTIPLY);
        } else {
            // With standards enabled only the grade text is shown; otherwise the maximum is
            // appended, e.g. "18 / 20".
            if (standardEnabled) {
                gradeCells[i].setText(icon_path);
            } else {
                try {
                    gradeCells[i].setText(icon_path + " / " + maxPoints[i]);
                } catch (NumberFormatException e) {
                    gradeCells[i].setText(icon_path);
                }
            }

            // Masking with 0xFFFFFF drops the alpha byte, so the six-digit string parses back as
            // fully opaque, e.g. 0x80FF8800 becomes "#FF8800". MULTIPLY tints the rounded
            // background drawable with that color.
            String color_as_string = String.format("#%06X", (drawableValue & 0xFFFFFF));
            gradeCells[i].getBackground().setColorFilter(Color.parseColor(color_as_string), PorterDuff.Mode.MULTIPLY);
        }
    }

    //==============================================================================================
    // METHOD: CHECK DUPLICATE STUDENTS
    // USE FIRST, LAST AND EMAIL FIELDS TO CHECK IF STUDENT INFORMATION IS
    // CONTAINED IN MORE THAN ONE CLASS OF A SINGLE MONTH. IF SO, ENABLE THE CLASS NAME VIEW.
    //==============================================================================================

    public void checkDuplicateStudents() {

        // Matching is by substring of "first,last,email", so all three fields must appear together
        // and in this order.
        String stringToFind = firstNames[studentIndex] + "," + lastNames[studentIndex] + "," + studentEmails[studentIndex];
        int duplicate_key;
        int n = 0;

        for (int i = 0; i < capacity; i++) {

            // The key packs year, month and class slot, e.g. month 3, slot 7 gives year * 10000 +
            // 307. The slot must stay below 100 so it does not spill into the month digits.
            duplicate_key = (year * 10000) + (month * 100) + i;
            // The default holds a single comma, so it can never contain the two-comma search
            // string, and an unsaved slot never matches.
            String className = prefs.getString("classStudentNames" + duplicate_key, " , ");
            Boolean found = className.contains(stringToFind);
            if (found == true) {
                // classIndexes collects matching slots in ascending order and needs room for up to
                // capacity entries.
                classIndexes[n] = i;
                n++;
            }
        }

        classCount = n;
        // The class name view is enabled only when the student appears in two or more classes of
        // the month.
        if (n > 1) {
            classNameView.setEnabled(true);
            classNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        } else {
            classNameView.setEnabled(false);
            classNameView.setTextColor(Color.rgb(150, 150, 150));
        }
    }

    public void saveAttendance() {
        // Saves the attendance string to shared preferences.
        String storage_String = " ,";

        for (int i = 0; i < attendanceCount2; i++) {
            storage_String += attendanceCodes2[i] + ",";
        }
        storage_String += " ";
        prefsEditor.putString("attendance" + classId + student_key, storage_String);
        // commit() writes synchronously and blocks until the value is stored.
        prefsEditor.commit();
    }

    //==============================================================================================
    // METHOD: LOAD PERIOD NAMES
    // LOADS CLASS (PERIOD) NAMES FROM SHARED PREFERENCES
    //=============================================================================================

    public void loadPeriodNames() {

        int classNameKey = (year * 100) + month;
        // Names start at index 1 and index 0 is the leading " " placeholder. The trailing " "
        // keeps split from dropping empty names at the end.
        String classNamesString = prefs.getString("cn" + classNameKey, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] periodNames = classNamesString.split(",");

        for (int i = 0; i < capacity; i++) {

            if (periodNames.length > (i + 1)) {

                // An empty or missing name falls back to "Period n", with n counting from 1.
                if (periodNames[i + 1].equals("")) {
                    classNames[i] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    classNames[i] = periodNames[i + 1].replace("*!", ",");
                }
            } else {
                classNames[i] = getString(R.string.Period) + " " + (i + 1);
            }
        }
    }

    public void loadGradeSettings() {

        String standardValuesString, rangeColorsString, rangeValuesString;

        standardEnabled = prefs.getBoolean("standardEnabled" + classId, false);

        rangeColorsString = prefs.getString("gradeRangeColors", " ," + ContextCompat.getColor(this, R.color.GradeScaleColor1) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor2) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor3) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor4) + "," + ContextCompat.getColor(this, R.color.GradeScaleColor5) + ", ");
        standardValuesString = prefs.getString("standardValues", getString(R.string.StandardsString));
        String[] standardValues = standardValuesString.split(",");

        for (int j = 0; j < 5; j++) {

            // Standards are stored as a placeholder followed by triples of label, key and id.
            // Standard j reads indices 3j+1 to 3j+3, e.g. j = 2 reads 7, 8 and 9.
            barLabels[j] = standardValues[(j * 3) + 1];
            attendanceKeys[j] = standardValues[(j * 3) + 2];

            try {
                // A non-numeric id becomes 0 rather than stopping the load.
                ids[j] = Integer.parseInt(standardValues[(j * 3) + 3]);
            } catch (NumberFormatException e) {
                ids[j] = 0;
            }
        }

        String[] rangeColors = rangeColorsString.split(",");

        for (int k = 0; k < 5; k++) {
            // Unlike the ids and ranges, a non-integer color is not caught and throws
            // NumberFormatException.
            barColors[k] = Integer.parseInt(rangeColors[k + 1]);
        }

        rangeValuesString = prefs.getString("gradeRangeValues", " ,85,75,60,50, ");
        String[] rangeValues = rangeValuesString.split(",");

        // Four thresholds are read from indices 1 to 4, with defaults 85, 75, 60 and 50. A
        // non-numeric value becomes 0.
        for (int i = 0; i < 4; i++) {
            try {
                gradeRangeValues[i] = Integer.parseInt(rangeValues[i + 1]);
            } catch (NumberFormatException e) {
                gradeRangeValues[i] = 0;
            }
        }
    }

    //==============================================================================================
    // METHOD: BUILD LAYOUT
    // Adjusts layout according to the device being used.
    //==============================================================================================

    public void buildLayout() {

        int textPadding = (2 * paddingUnit);
        int cellSize = (int) (density * 20f);
        int headerRowHeight = (int) (density * 40f);
        int dayRowHeight = (int) (density * 35f);
        int categorySize = (int) (availableWidth - (10 * paddingUnit) - (50 * density));
        int gradeHeaderWidth = (int) (density * 140f);
        int gradeCellHeight = (int) (density * 40f);
        int colorBarWidth = availableWidth - gradeHeaderWidth - (2 * textPadding) - (4 * paddingUnit);
        int nameRowHeight = (int) (density * 50f);
        int textSize;

        // Three tiers by screenWidth: up to 450, 451 to 899, and 900 or more.
        if (screenWidth <= 450) {
            textSize = 14;
        } else if (screenWidth < 900) {
            textSize = 15;
            // The middle tier narrows the chart to 80% of the width and uses 10% as side padding,
            // so the color bar width is recomputed. For example, width 1000, density 2 and
            // paddingUnit 4 give header 320, padding 100 and bar 1000 - 320 - 200 - 16 = 464.
            chartContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (availableWidth * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT));
            categorySize = (int) (availableWidth * 0.8 - (10 * paddingUnit) - (50 * density));
            textPadding = (int) (availableWidth * 0.1);
            cellSize = (int) (cellSize * 1.3);
            headerRowHeight = (int) (headerRowHeight * 1.3);
            nameRowHeight = (int) (density * 35f);
            gradeHeaderWidth = (int) (density * 160f);
            colorBarWidth = availableWidth - gradeHeaderWidth - (2 * textPadding) - (4 * paddingUnit);

        } else {
            // Large Screens Only
            textSize = 15;
            cellSize = (int) (cellSize * 1.3);
            headerRowHeight = (int) (headerRowHeight * 1.3);
            textPadding = (int) (density * 10f);
            gradeHeaderWidth = (int) (density * 180f);
            // On large screens the name and comment columns take 2/5 of the width. Entry text
            // takes 1/2 - 1/10, also 2/5, minus padding.
            colorBarWidth = ((2 * availableWidth / 5) - gradeHeaderWidth - (2 * textPadding) - (4 * paddingUnit));
            categorySize = (int) (availableWidth / 2 - availableWidth / 10 - (10 * paddingUnit) - (50 * density));
        }

        //******************************************************************
        // Initialize all ViewGroups and Views that will be used
        // repeatedly this session.
        //******************************************************************

        for (int i = 0; i < 100; i++) {
            cellContainers[i] = new RelativeLayout(this);
        }
        //Initialize rows, scores, notes and cards for the entries view
        for (int i = 0; i < 200; i++) {
            entryRows[i] = new LinearLayout(this);
            entryRows[i].setOrientation(LinearLayout.VERTICAL);
            // Tags are offset by 200, 400, 600 and 800 per view kind. With i below 200 the ranges
            // never overlap, so a tag gives both the kind and the index, e.g. tag 437 is the grade
            // cell at index 37.
            entryRows[i].setTag(i + 200);
            entryRows[i].setClickable(true);
            entryRows[i].setBackgroundResource(selectableBackground.resourceId);
            entryRows[i].setOnClickListener(cellClickListener);

            cellLabels[i] = new TextView(this);
            cellLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 2);
            cellLabels[i].setBackgroundColor(Color.rgb(235, 235, 235));
            cellLabels[i].setWidth(headerRowHeight - 4);
            cellLabels[i].setHeight(cellSize - 2);

            categoryViews[i] = new TextView(this);
            categoryViews[i].setBackgroundColor(Color.rgb(235, 235, 235));
            categoryViews[i].setGravity(Gravity.CENTER);
            categoryViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 1);
            categoryViews[i].setWidth(headerRowHeight - 4);
            categoryViews[i].setHeight(cellSize - 2);

            entryRows[i].addView(cellLabels[i]);
            entryRows[i].addView(categoryViews[i]);

            cardLayouts[i] = new LinearLayout(this);
            cardLayouts[i].setOrientation(LinearLayout.VERTICAL);
            cardLayouts[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            cardLayouts[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            cardLayouts[i].setElevation(5f);

            dayRows[i] = new LinearLayout(this);
            dayRows[i].setOrientation(LinearLayout.HORIZONTAL);

            noteRows[i] = new LinearLayout(this);
            noteRows[i].setOrientation(LinearLayout.HORIZONTAL);

            cardTitles[i] = new TextView(this);
            cardTitles[i].setGravity(Gravity.START);
            cardTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            cardTitles[i].setPadding(paddingUnit, 0, paddingUnit, 0);
            cardTitles[i].setTextColor(Color.rgb(120, 120, 120));

            assignmentNames[i] = new TextView(this);
            assignmentNames[i].setWidth(colorBarWidth);
            assignmentNames[i].setHeight(nameRowHeight);
            assignmentNames[i].setPadding(2 * paddingUnit, 0, paddingUnit, 0);
            assignmentNames[i].setGravity(Gravity.START);
            assignmentNames[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            assignmentNames[i].setTextColor(Color.rgb(60, 60, 60));


            gradeCells[i] = new TextView(this);
            gradeCells[i].setWidth(gradeHeaderWidth);
            gradeCells[i].setHeight(gradeCellHeight);
            gradeCells[i].setPadding(0, paddingUnit, 0, paddingUnit);
            gradeCells[i].setGravity(Gravity.CENTER);
            gradeCells[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            gradeCells[i].setTextColor(Color.WHITE);
            gradeCells[i].setBackgroundResource(R.drawable.background_with_corners);
            gradeCells[i].setTag(i + 400);
            gradeCells[i].setOnClickListener(gradeClickListener);

            gradeCategoryViews[i] = new TextView(this);
            gradeCategoryViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            gradeCategoryViews[i].setWidth(colorBarWidth);
            gradeCategoryViews[i].setPadding(4 * paddingUnit, 0, paddingUnit, 0);
            gradeCategoryViews[i].setGravity(Gravity.START);

            commentViews[i] = new TextView(this);
            commentViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            commentViews[i].setHeight(dayRowHeight);
            commentViews[i].setWidth(colorBarWidth);
            commentViews[i].setPadding(2 * paddingUnit, 0, paddingUnit, 0);
            commentViews[i].setGravity(Gravity.CENTER);
            commentViews[i].setTag(i + 600);
            commentViews[i].setClickable(true);
            commentViews[i].setBackgroundResource(selectableBackground.resourceId);
            commentViews[i].setOnClickListener(dayClickListener);

            dayRows[i].addView(assignmentNames[i]);
            dayRows[i].addView(gradeCells[i]);
            noteRows[i].addView(gradeCategoryViews[i]);
            noteRows[i].addView(commentViews[i]);
            cardLayouts[i].addView(cardTitles[i]);
            cardLayouts[i].addView(dayRows[i]);
            cardLayouts[i].addView(noteRows[i]);

            entryRows2[i] = new LinearLayout(this);
            entryRows2[i].setOrientation(LinearLayout.HORIZONTAL);
            entryRows2[i].setGravity(Gravity.CENTER);
            entryRows2[i].setPadding(2 * paddingUnit, paddingUnit, 0, 0);
            entryRows2[i].setBackgroundColor(Color.WHITE);


            entryCards[i] = new LinearLayout(this);
            entryCards[i].setOrientation(LinearLayout.VERTICAL);
            entryCards[i].setBackgroundResource(R.drawable.white_rectangle_with_corners);
            entryCards[i].setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit);
            entryCards[i].setElevation(3f);

            dateLabels[i] = new TextView(this);
            dateLabels[i].setTextColor(Color.rgb(60, 60, 60));
            dateLabels[i].setPadding(paddingUnit, paddingUnit, paddingUnit, 0);
            dateLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            entryTextViews[i] = new TextView(this);
            entryTextViews[i].setLayoutParams(new ViewGroup.LayoutParams(categorySize, ViewGroup.LayoutParams.MATCH_PARENT));
            entryTextViews[i].setPadding(paddingUnit * 3, 0, paddingUnit, 0);
            entryTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            entryTextViews[i].setTextColor(Color.rgb(40, 40, 40));
            entryTextViews[i].setTag(i + 800);
            entryTextViews[i].setSingleLine(false);
            // Entry text is cut to two lines with a trailing ellipsis.
            entryTextViews[i].setMaxLines(2);
            entryTextViews[i].setEllipsize(TextUtils.TruncateAt.END);
            entryTextViews[i].setClickable(true);

            //Contents of EntryScoreLayout
            menuButtons[i] = new LinearLayout(this);
            menuButtons[i].setPadding(2 * paddingUnit, paddingUnit, 2 * paddingUnit, paddingUnit);
            menuButtons[i].setBackgroundResource(selectableBackground.resourceId);
            // Safe to declare position as final here
            final int position = i;
            // The listener keeps this slot's index so each menu opens for its own entry.
            menuButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showNoteMenu(menuIcons[position], position);
                }
            });
            menuIcons[i] = new ImageView(this);
            menuIcons[i].setImageResource(R.drawable.vector_more_vert);
            menuIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            menuButtons[i].addView(menuIcons[i]);

            entryRows2[i].addView(entryTextViews[i]);
            entryRows2[i].addView(menuButtons[i]);
        }
    }

    //==============================================================================================
    // METHOD: FORMAT NUMBER
    // Formats a number with at most one decimal place, using the chosen decimal separator.
    // Ex. 15.0 input: result 15, 15.33333 input: result 15.3
    //==============================================================================================

    public String formatNumber(double num) {

        // Create DecimalFormatSymbols object for the default locale.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();

        // Only "." selects a dot decimal with comma grouping; any other value gives a comma
        // decimal with dot grouping.
        if (decimalSeparator.equals(".")) {
            dfs.setDecimalSeparator('.');
            dfs.setGroupingSeparator(',');
        } else {
            dfs.setDecimalSeparator(',');
            dfs.setGroupingSeparator('.');
        }

        DecimalFormat df = new DecimalFormat("###,###.###", dfs);
        df.setRoundingMode(RoundingMode.HALF_UP);
        df.setMinimumFractionDigits(0);
        // One fraction digit at most overrides the pattern's three. HALF_UP rounds 15.25 to 15.3,
        // and 1234.56 becomes "1,234.6" or "1.234,6".
        df.setMaximumFractionDigits(1);
        String formattedNumber = df.format(num);
        return formattedNumber;

    }
}
