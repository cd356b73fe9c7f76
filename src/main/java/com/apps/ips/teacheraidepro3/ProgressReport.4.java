package com.apps.ips.teacheraidepro3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProgressReport extends android.support.v7.app.AppCompatActivity {

    int classId;
    int studentIndex;
    int year, month;
    int columnCount; //number of attendance columns

    long rangeStart, rangeEnd;

    LinearLayout headerLayout, chartSpacer, chartContainer, gradeRow;

    ImageView att_icon, ass_icon, notes_icon;
    TextView countLabel, att_label, ass_label, notes_label;

    TextView emptyView, messageView;

    int attendanceCodes2[];
    int attendanceColors[];
    String assignmentCategories[];

    final String attendanceCodes[];
    boolean categoryEnabled[];

    int noteCount;
    final int gradeCount;
    final int entryLimit;

    int barHeightLimit = 200;

    int barWidthLimit = 200;

    int barSpacingLimit = 200;
    SharedPreferences.Editor prefsEditor;
    boolean autoSave;
    int paddingUnit;

    Long[] entryDates;

    long dateMillis[];
    String noteTexts[];
    String commentAuthors[];

    int defaultClassIndex;
    String negativeKeywords[];
    boolean byPassSubscription;
    int chartGradeCounts[];

    int histogramPeak, histogramPeakOther;

    String mode;
    String studentEmails2[];
    boolean standardEnabled;
    boolean weightingEnabled;
    String studentKey, deviceType;
    boolean showPercent;

    int studentCount;

    float density;

    int assignmentCount;

    Long assignmentDates2[];

    int maxPoints[];
    String assignmentScores[];
    String assignmentIds[];
    int assignmentCount2;
    int assignmentHistogram[];

    Long assignmentDates3[];
    int assignmentMaxPoints[];
    int availableWidth, assignmentCount3, screenWidth;

    /**
     * Gives the header a parallax and fade effect as the report scrolls.
     */
    private class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {

        private int scrollRange = (int) (150*density);

        public ScrollParallaxListener() {

        }

        @Override
        public void onScrollChanged() {
            // The scroll is clamped to 0..scrollRange (150dp). The header moves at half the scroll
            // speed and fades linearly. At density 2, scrollY 150 gives a translation of 75 and an
            // alpha of 0.5.
            final int scrollY = Math.min(Math.max(reportScroll.getScrollY(), 0), scrollRange);
            headerLayout.setTranslationY(scrollY / 2);
            float progress = (float) scrollY / scrollRange;
            headerLayout.setAlpha(1 - progress);
        }
    }




    boolean reportFlag;


    /**
     * Offers the non-empty preset keywords and appends the picked one as a new note.
     */
    public void showNotePicker2() {

        int count = 0;

        // Only non-empty entries among the first 10 keywords become choices. The list is
        // compacted, so which indexes notes, not negativeKeywords.
        for (int k=0;k<10;k++)
            if (!negativeKeywords[k].equals(""))
                count++;

        final String notes[] = new String[count];

        int j = 0;
        for (int k=0;k<10;k++)
            if (!negativeKeywords[k].equals("")) {
                // Stored keywords use "*!" for commas and "|" for newlines. They are decoded for
                // display and encoded again when picked.
                notes[j] = negativeKeywords[k].replace("*!", ",").replace("|", "\n");
                j++;
            }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.SelectNote));

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
            }
        });

        builder.setItems(notes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A picked note is appended at noteCount with type "N" and the current time, then
                // the dates are re-sorted. The summary is refreshed only when this is the first
                // note.
                dateMillis[noteCount] = System.currentTimeMillis();
                noteTexts[noteCount] = notes[which].replace(",", "*!").replace("\n", "|");
                commentAuthors[noteCount] = "N";
                noteCount++;
                sortDates();
                if (noteCount==1)
                    updateSummary();
                rebuildEntries();
            }
        }); //item onclick listener

        AlertDialog alert = builder.create();

        alert.show();

    }//showNotePicker2





    /**
     * Edits the note at index, or creates one there when isNew. The type buttons and Save all
     * write to that slot.
     */
    public void showEditNoteDialog(final boolean isNew, final int index) {

        // The type buttons write commentAuthors[index] immediately, so the original value is kept
        // for Cancel to restore.
        final String originalAuthor = isNew? "" : commentAuthors[index];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.EditNote));

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        if (!isNew)
            input.setText(noteTexts[index].replace("*!", ",").replace("|", "\n"));

        input.setLines(4);
        input.setSingleLine(false);

        layout.addView(input);

        final int w = (int) (density * 100);

        final TextView posView, negView, neutralView;

        posView = new TextView(this);
        negView = new TextView(this);
        neutralView = new TextView(this);

        posView.setText(getString(R.string.Positive));
        posView.setWidth(w - 20);

        posView.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        posView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentAuthors[index] = "P";

                posView.setTextColor(android.support.v4.content.ContextCompat.getColor(ProgressReport.this, R.color.PColor));
                posView.setTypeface(null, Typeface.BOLD);

                negView.setTextColor(Color.rgb(100, 100, 100));
                negView.setTypeface(null, Typeface.NORMAL);

                neutralView.setTextColor(Color.rgb(100, 100, 100));
                neutralView.setTypeface(null, Typeface.NORMAL);
            }
        });

        negView.setText(getString(R.string.NeedsImprovement));
        negView.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);
        negView.setWidth(w + 40);
        negView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentAuthors[index] = "N";

                posView.setTextColor(Color.rgb(100, 100, 100));
                posView.setTypeface(null, Typeface.NORMAL);

                negView.setTextColor(Color.rgb(206, 65, 59));
                negView.setTypeface(null, Typeface.BOLD);

                neutralView.setTextColor(Color.rgb(100, 100, 100));
                neutralView.setTypeface(null, Typeface.NORMAL);
            }
        });

        neutralView.setText(getString(R.string.Neutral));
        neutralView.setWidth(w - 20);
        neutralView.setPadding(paddingUnit * 2, paddingUnit, paddingUnit * 2, paddingUnit);

        neutralView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentAuthors[index] = "";

                posView.setTextColor(Color.rgb(100, 100, 100));
                posView.setTypeface(null, Typeface.NORMAL);

                negView.setTextColor(Color.rgb(100, 100, 100));
                negView.setTypeface(null, Typeface.NORMAL);

                neutralView.setTextColor(Color.rgb(30, 30, 30));
                neutralView.setTypeface(null, Typeface.BOLD);
            }
        });

        // For a new note the slot at noteCount is cleared, so when index equals noteCount the
        // dialog opens with Neutral selected.
        if (isNew)
            commentAuthors[noteCount] = "";

        if (commentAuthors[index].equals("P")) {
            posView.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.ToolBarColor));
            posView.setTypeface(null, Typeface.BOLD);
            negView.setTextColor(Color.rgb(100, 100, 100));
            negView.setTypeface(null, Typeface.NORMAL);
            neutralView.setTextColor(Color.rgb(100, 100, 100));
            neutralView.setTypeface(null, Typeface.NORMAL);
        }
        else if (commentAuthors[index].equals("N")) {
            posView.setTextColor(Color.rgb(100, 100, 100));
            posView.setTypeface(null, Typeface.NORMAL);
            negView.setTextColor(Color.rgb(206, 65, 59));
            negView.setTypeface(null, Typeface.BOLD);
            neutralView.setTextColor(Color.rgb(100, 100, 100));
            neutralView.setTypeface(null, Typeface.NORMAL);
        }
        else {
            posView.setTextColor(Color.rgb(100, 100, 100));
            posView.setTypeface(null, Typeface.NORMAL);
            negView.setTextColor(Color.rgb(100, 100, 100));
            negView.setTypeface(null, Typeface.NORMAL);
            neutralView.setTextColor(Color.rgb(30, 30, 30));
            neutralView.setTypeface(null, Typeface.BOLD);
        }

        LinearLayout titleTypeLayout = new LinearLayout(this);
        titleTypeLayout.setGravity(Gravity.CENTER);
        titleTypeLayout.setPadding(paddingUnit, paddingUnit, paddingUnit, paddingUnit * 2);
        titleTypeLayout.addView(posView);
        titleTypeLayout.addView(negView);
        titleTypeLayout.addView(neutralView);

        layout.addView(titleTypeLayout);

        builder.setView(layout);

        // The dialog is not cancelable, so it closes only through Save or Cancel, where the
        // keyboard is hidden and the type is restored.
        builder.setCancelable(false);

        builder.setPositiveButton(ProgressReport.this.getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

        // Commas and newlines are stored as "*!" and "|". The same mapping is reversed when the
        // text is loaded for editing.
        String value = input.getText().toString().replace(",", "*!").replace("\n", "|");

        noteTexts[index] = value;

        // A new note counts only once saved: noteCount moves to index + 1 and the note gets the
        // current time. A cancelled new note leaves noteCount unchanged, but any type chosen stays
        // in its slot.
        if(isNew){
            dateMillis[index] = System.currentTimeMillis();
            noteCount = index + 1;
        }

        saveNotes();

        rebuildEntries();

                InputMethodManager imm = (InputMethodManager) ProgressReport.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        builder.setNegativeButton(ProgressReport.this.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                if(!isNew){
                    commentAuthors[index] = originalAuthor;
                }

                InputMethodManager imm = (InputMethodManager) ProgressReport.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);


            }
        });

        AlertDialog alert = builder.create();
        alert.show();


        // The keyboard is forced open after show(), and both buttons hide it again.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


    }//showEditNoteDialog

    public void updateCounts() {
        int countPos = 0;
        int countNeg = 0;

        // Only notes dated within rangeStart..rangeEnd, both ends inclusive, are counted. Neutral
        // notes ("") count in neither total.
        for (int k=0;k<noteCount;k++)
            if (dateMillis[k]>=rangeStart && dateMillis[k]<=rangeEnd) {
                if (commentAuthors[k].equals("P")) {
                    countPos++;
                }

                if (commentAuthors[k].equals("N")) {
                    countNeg++;
                }
            }

        // emptyView shows the positive count and messageView the "N" count.
        emptyView.setText("" + countPos);
        messageView.setText("" + countNeg);
    } //updateCounts

    /**
     * Only the Assignments mode sets a grade label here. Other modes leave countLabel untouched.
     */
    public void updateGradeLabel() {

        if (mode.equals("Assignments")) {

            final com.apps.ips.teacheraidepro3.GradeCalculator calculator = new com.apps.ips.teacheraidepro3.GradeCalculator();

            double score = calculator.getStudentGrade(ProgressReport.this, studentKey, classId);
            String pointsLabel = "";
            // The points text is built only when neither standards nor weighting is on, and it is
            // shown only then.
            if (!standardEnabled && !weightingEnabled)
                pointsLabel = calculator.getPointsText(ProgressReport.this, studentKey, classId);

            // A score of -1 from getStudentGrade means no grade is available.
            if (score==-1)
                countLabel.setText(getString(R.string.GradeNA));
            else if (showPercent)
            {
                if (standardEnabled || weightingEnabled)
                    countLabel.setText(getString(R.string.Grade) + ": " + calculator.getLetterGrade(ProgressReport.this, score, classId) + "  (" + formatNumber(score) + "%)");
                else
                    countLabel.setText(getString(R.string.Grade) + ": " + calculator.getLetterGrade(ProgressReport.this, score, classId) + ", " + formatNumber(score) + "%  (" + pointsLabel + ")");
            }
            else
            {
                if (standardEnabled || weightingEnabled)
                    countLabel.setText(getString(R.string.Grade) + ": " + formatNumber(score) + "%");
                else
                    countLabel.setText(getString(R.string.Grade) + ": " + formatNumber(score) + "%  (" + pointsLabel + ")");
            }

        } //isAssignments
    }//updateGradeLabel

    /**
     * Restyles the three tabs for the current mode and rebuilds that mode's chart and lists.
     */
    public void updateTabs() {

        if (mode.equals("Attendance")) {

            gradeRow.setVisibility(View.GONE); //doesn't show grade

            getSupportActionBar().setTitle(getString(R.string.Attendance));

            att_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            att_label.setBackgroundColor(Color.WHITE);

            ass_icon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            ass_label.setBackgroundColor(Color.TRANSPARENT);

            notes_icon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
            notes_label.setBackgroundColor(Color.TRANSPARENT);

            buildAttendanceChart();
            updateCategoryChips();

            populateTimeline();
            populateDetailList();

        } //isAttendance

        else
            if (mode.equals("Assignments")) {

                gradeRow.setVisibility(View.GONE);

                getSupportActionBar().setTitle(getString(R.string.AssignmentsCapitalized));

                att_icon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                att_label.setBackgroundColor(Color.TRANSPARENT);

                ass_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                ass_label.setBackgroundColor(Color.WHITE);

                notes_icon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                notes_label.setBackgroundColor(Color.TRANSPARENT);

                // With standards on, the chart shows score counts on the grade scale. Otherwise it
                // uses the 10-bucket percentage histogram.
                if (standardEnabled) {
                    computeScoreCounts();
                    buildGradeScaleChart();
                }
                else {
                    computeAssignmentHistogram();
                    buildAssignmentChart();
                }

                refreshGrades();

            } //Assignments
            else {

                // Any mode other than Attendance or Assignments is treated as Notes, and only this
                // mode shows gradeRow.
                gradeRow.setVisibility(View.VISIBLE);

                countLabel.setText("");

                getSupportActionBar().setTitle(getString(R.string.Notes));

                att_icon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);
                att_label.setBackgroundColor(Color.TRANSPARENT);

                ass_label.setBackgroundColor(Color.TRANSPARENT);
                ass_icon.setColorFilter(Color.rgb(50, 50, 50), PorterDuff.Mode.MULTIPLY);

                notes_icon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                notes_label.setBackgroundColor(Color.WHITE);

                updateSummary();
                rebuildEntries();
        }

    } //updateTabs

    //analyze certain date range over all attendance fields
    public void buildAttendanceChart() {

        int chartWidth;
        int overSize = (int) (30*density); //max bar width
        int normalHeight = (int) (120*density);

        // removeAllViews also detaches chartSpacer from the previous build. Adding a view that
        // still has a parent throws, so this must run before chartSpacer is added again below.
        headerLayout.removeAllViews();

        int validCount = 0;
        for (int k=0;k<columnCount;k++)
            if (entryDates[k]>=rangeStart && entryDates[k]<=rangeEnd)
                validCount++;

        if (validCount>0) {

            headerLayout.setVisibility(View.VISIBLE);
            chartContainer.setVisibility(View.VISIBLE);

            int percentEntries[] = new int[columnCount];

            //totals keep running, so each bar shows attendance up to that date
            int attendanceCount2 = 0;
            // categoryCount and categoryValue are not reset per entry, so each bar is a running
            // percentage. An entry whose code has categoryEnabled false adds 100, any other
            // matched code adds 0. A code with the flag false followed by one with it true gives
            // bars of 100 and then 50.
            int categoryCount = 0;
            int categoryValue = 0;
            for (int k=0;k<columnCount;k++)
                if (entryDates[k]>=rangeStart && entryDates[k]<=rangeEnd) {

                    for (int l=0;l<12;l++)
                        if (assignmentCategories[k].equals(attendanceCodes[l])) {

                            if (!categoryEnabled[l])
                                categoryValue += 100;

                            categoryCount++;
                        }

                    // An entry whose code matches none of the 12 codes leaves the totals
                    // unchanged, so it repeats the previous bar, or gets 1 if nothing has matched
                    // yet.
                    if (categoryCount>0) {
                        percentEntries[attendanceCount2] = categoryValue /categoryCount;
                        if (percentEntries[attendanceCount2]==0) //prevent zero case
                            percentEntries[attendanceCount2] = 1;
                    }
                    else
                        percentEntries[attendanceCount2] = 1;

                    attendanceCount2++;
                } //valid

            int barSpacing = (int) (5*density);
            chartWidth = (int) ((availableWidth*.8)-(paddingUnit*4));
            int slotCount = attendanceCount2 + 1;
            // Spacing is reserved on both sides of attendanceCount2 + 1 slots. With density 2,
            // availableWidth 1000 and paddingUnit 10, chartWidth is 760 and barSpacing is 10, so
            // 10 entries give (760 - 220) / 10 = 54.
            int barWidth = (chartWidth - barSpacing*slotCount*2)/attendanceCount2;

            // Bars narrower than 5dp get 2dp spacing instead, which leaves more width for the
            // bars.
            if (barWidth < (int) (5 * density)) {
                barSpacing = (int) (2 * density);
                barWidth = (chartWidth - barSpacing*slotCount*2)/attendanceCount2;
            }

            // Wide screens use half the width and a 200dp height. The bar width is recomputed with
            // whichever spacing was chosen above.
            if (screenWidth>900) { //set max height
                normalHeight = (int) (200*density);
                chartWidth = (int) (((availableWidth/2)*.8)-(paddingUnit*4));
                barWidth = (chartWidth - slotCount*barSpacing*2)/attendanceCount2;
            }

            // Bars never exceed 30dp, so a range with few entries leaves the chart partly empty at
            // the end.
            if (barWidth > overSize)
                barWidth = overSize;

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.START | Gravity.BOTTOM);
            layout.setPadding(0, paddingUnit, 0, paddingUnit);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(chartWidth, paddingUnit*3+normalHeight);

            layout.setLayoutParams(layoutParams);

            //one bar per attendance entry in the range
            LinearLayout nameLayouts[] = new LinearLayout[attendanceCount2];
            TextView textViews[] = new TextView[attendanceCount2];

            int count = 0;
            // This loop must use the same date filter and order as the one above, because
            // percentEntries is indexed by count, not by k.
            for (int k=0;k<columnCount;k++)
                if (entryDates[k]>=rangeStart && entryDates[k]<=rangeEnd) {
                    nameLayouts[count] = new LinearLayout(this);
                    nameLayouts[count].setPadding(barSpacing, 0, barSpacing, paddingUnit);
                    nameLayouts[count].setClipToPadding(false);

                    textViews[count] = new TextView(this);

                    // The height scales with the running percentage, and normalHeight is
                    // multiplied before dividing. The clamped value 1 still draws a thin bar.
                    textViews[count].setHeight((int) (normalHeight * percentEntries[count] / 100));
                    textViews[count].setWidth(barWidth);

                    textViews[count].setText(" ");

                    textViews[count].setElevation(5f);

                    for (int l=0;l<12;l++)
                        if (assignmentCategories[k].equals(attendanceCodes[l])) {
                            textViews[count].setBackgroundColor(attendanceColors[l]);
                        } //attendCodes

                    nameLayouts[count].addView(textViews[count]);

                    layout.addView(nameLayouts[count]);

                    count++;
                }


            headerLayout.addView(layout);

            LinearLayout bottomLayout = new LinearLayout(this);

            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setBackgroundColor(Color.rgb(30, 30, 30));

            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);

            bottomLayout.setLayoutParams(layoutParams2);

            headerLayout.addView(bottomLayout);

            headerLayout.addView(chartSpacer); //note ref needs to have been set before

            // A final value of 1 is read as the clamped zero and shown as 0%. Otherwise the
            // running percentage at the last in-range entry is shown.
            if (percentEntries[count-1]==1)
                countLabel.setText("0%");
            else
                countLabel.setText(getString(R.string.Present) + ": " + percentEntries[count-1] + "%");

        } //validCount>0
        else
        {
            countLabel.setText(getString(R.string.NoAttendanceAvailable));
            headerLayout.setVisibility(View.GONE);
            chartContainer.setVisibility(View.GONE);
        }

    } //buildAttenedanceChart

    /**
     * Fills the 10 buckets of chartGradeCounts with the in-range scores, scored against
     * categoryIndex.
     */
    public void computeItemHistogram(int categoryIndex) {

        histogramPeak = 1;
        double value;

        for (int k=0;k<10;k++)
            chartGradeCounts[k] = 0;

        for (int k=0;k<assignmentCount;k++) {

            if (assignmentDates3[k]>=rangeStart && assignmentDates3[k]<=rangeEnd) {

                if (!assignmentIds[k].equals("") && !assignmentIds[k].equals("EXEMPT")) { //valid grade entry

                    // MISSING and ABSENT count in the lowest bucket, while empty and EXEMPT
                    // entries are skipped entirely.
                    if (!assignmentIds[k].equals("MISSING") && !assignmentIds[k].equals("ABSENT")) {

                        com.apps.ips.teacheraidepro3.GradeCalculator gradeCalculator = new com.apps.ips.teacheraidepro3.GradeCalculator();

                        value = gradeCalculator.getScorePercent(ProgressReport.this, assignmentIds[k], assignmentMaxPoints[k], categoryIndex);
                        boolean primaryFound = false;

                        // Bucket l takes values below 9 + 10*l. So 85 lands in bucket 8, 79 also
                        // lands in bucket 8, and 89 or more goes to bucket 9, partly through the
                        // fallback below.
                        for (int l=0;l<10;l++)
                            if (!primaryFound && value<(9+l*10)) {
                                chartGradeCounts[l]++;
                                primaryFound = true; //treat 100% as 90s and so on
                            }

                        if (!primaryFound)
                            chartGradeCounts[9]++; //just in case
                    }
                    else {
                        chartGradeCounts[0]++; //zero case
                    }
                } //valid category and entry


            } //validDate

        } //k loop

        // histogramPeakOther is not reset here, so it keeps the largest bucket count seen over all
        // calls. histogramPeak is reset to 1 here but not updated by this method.
        for (int k=0;k<10;k++)
            if (histogramPeakOther<chartGradeCounts[k])
                histogramPeakOther = chartGradeCounts[k];

    } //computeItemHistogram


    /**
     * Same bucketing as computeItemHistogram, over assignmentScores and maxPoints, scored against
     * classId.
     */
    public void computeAssignmentHistogram() {

        histogramPeak = 1;
        double value;

        for (int k=0;k<10;k++)
            assignmentHistogram[k] = 0;

        for (int k=0;k<assignmentCount2;k++) {

            if (assignmentDates2[k]>=rangeStart && assignmentDates2[k]<=rangeEnd) {

                if (!assignmentScores[k].equals("") && !assignmentScores[k].equals("EXEMPT")) { //valid grade entry

                    if (!assignmentScores[k].equals("MISSING") && !assignmentScores[k].equals("ABSENT")) {

                        com.apps.ips.teacheraidepro3.GradeCalculator gradeCalculator = new com.apps.ips.teacheraidepro3.GradeCalculator();

                        value = gradeCalculator.getScorePercent(ProgressReport.this, assignmentScores[k], maxPoints[k], classId);
                        boolean primaryFound = false;

                        for (int l=0;l<10;l++)
                            if (!primaryFound && value<(9+l*10)) {
                                assignmentHistogram[l]++;
                                primaryFound = true; //treat 100% as 90s and so on
                            }

                        if (!primaryFound)
                            assignmentHistogram[9]++; //just in case
                    }
                    else {
                        assignmentHistogram[0]++; //zero case
                    }
                } //valid grade entry


            } //validDate

        } //k loop

        // The peak starts at 1, so an empty range still gives a nonzero peak.
        for (int k=0;k<10;k++)
            if (histogramPeak<assignmentHistogram[k])
                histogramPeak = assignmentHistogram[k];

    } //computeAssignmentHistogram

}
