package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProgressReport extends AppCompatActivity {

    int availableWidth;
    float density;
    int paddingUnit;
    TextView countLabel;
    LinearLayout headerLayout;
    LinearLayout assignmentGraphLayout;
    int histogramPeak;
    int histogramPeakOther;
    long rangeStart;
    long rangeEnd;
    int screenWidth;
    SharedPreferences prefs;
    int studentCount;
    int attendanceCount;
    int numDays;
    int assignmentCount2;
    int numComments;
    int barWidthLimit = 200;
    String[] barLabels;
    int[] barColors;
    Long[] assignmentDates2;
    String[] assignmentScores2;
    int[] assignmentHistogram;
    int[] chartGradeCounts;
    int[] barValues;
    int assignmentCount3;
    Long[] assignmentDates3;
    String[] assignmentIds2;


    public void buildAssignmentChart(){
        // Clearing first keeps repeated calls from stacking more than one chart in the header.
        headerLayout.removeAllViews();

        int barHeight = (int) (120 * density);
        int k = 0;
        // check to see if there are any assignments in the selected range
        for (int i = 0; i < assignmentCount2; i++){
            if (assignmentDates2[i] >= rangeStart && assignmentDates2[i] <= rangeEnd)
                k++;
        }

        if (k > 0) { // only display chart if there are assignments in the selected range
            headerLayout.setVisibility(View.VISIBLE);
            assignmentGraphLayout.setVisibility(View.VISIBLE);

            // Ten bars share 80% of the width after 26 paddingUnits. For example, with width 1000
            // and paddingUnit 10: (800 - 260) / 10 = 54.
            int barWidth = (int)((availableWidth * .8 - paddingUnit*26) / 10.0);
            if (screenWidth > 900){
                barHeight = (int) (200 * density);
                // On wide screens the chart uses half the width. availableWidth / 2 is integer
                // division.
                barWidth = (int)((availableWidth / 2 * .8 - paddingUnit * 13 * 2) / 10.0);
            }

            // This equals the bar width plus barRow's paddingUnit on each side, so the percent
            // labels line up with the bars.
            int labelWidth = barWidth + paddingUnit * 2; // 2 * paddingUnit allows space for bar padding
            LinearLayout graphLayout2 = new LinearLayout(this);
            graphLayout2.setOrientation(LinearLayout.HORIZONTAL);
            int gradient1 = Gravity.BOTTOM;
            // Gravity constants use separate bits, so adding them here has the same effect as
            // OR-ing them.
            graphLayout2.setGravity(gradient1 + Gravity.START);
            graphLayout2.setPadding(0, paddingUnit, 0, paddingUnit);
            graphLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));


            TextView usernameCaption = new TextView(this);
            usernameCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            usernameCaption.setTextColor(Color.rgb(30, 30, 30));
            usernameCaption.setText(getString(R.string.AssignmentDistribution));
            gradient1 = Gravity.CENTER_VERTICAL;
            usernameCaption.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);

            LinearLayout histogramLayout = new LinearLayout(this);
            histogramLayout.setOrientation(LinearLayout.VERTICAL);

            // axis labels: zero at the bottom
            TextView histogramLabel = new TextView(this);
            histogramLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel.setTextColor(Color.rgb(30, 30, 30));
            histogramLabel.setGravity(Gravity.BOTTOM);
            if (histogramPeak > 0)
                histogramLabel.setText("0");
            else
                histogramLabel.setText("");
            histogramLabel.setHeight(barHeight / 3);


            // half of the peak in the middle
            TextView histogramLabel2 = new TextView(this);
            histogramLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel2.setTextColor(Color.rgb(30, 30, 30));
            gradient1 = Gravity.CENTER_VERTICAL;
            histogramLabel2.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);
            // The middle label is shown only for an even peak, so half the peak is a whole number.
            // For example, a peak of 6 gives labels 6, 3 and 0, while a peak of 5 leaves the
            // middle blank.
            if (histogramPeak % 2 == 0 && histogramPeak > 0)
                histogramLabel2.setText(histogramPeak / 2 + "");
            else
                histogramLabel2.setText("");
            histogramLabel2.setHeight(barHeight / 3);

            TextView histogramLabel3 = new TextView(this);
            histogramLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel3.setTextColor(Color.rgb(30, 30, 30));
            histogramLabel3.setGravity(Gravity.TOP);
            if (histogramPeak > 0)
                histogramLabel3.setText(histogramPeak + "");
            else
                histogramLabel3.setText("");
            // Each of the three labels is a third of the bar height. The top one gets an extra
            // paddingUnit to match graphLayout2's top padding, so the peak label lines up with the
            // top of a full bar.
            histogramLabel3.setHeight(barHeight / 3 + paddingUnit);


            // add TextViews to histogram container
            histogramLayout.addView(histogramLabel3);
            histogramLayout.addView(histogramLabel2);
            histogramLayout.addView(histogramLabel);

            // add histogram rows to histogram container
            graphLayout2.addView(histogramLayout);



            LinearLayout labelRowLayout = new LinearLayout(this);
            labelRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            gradient1 = Gravity.CENTER_VERTICAL;
            labelRowLayout.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);

            TextView notationLabel = new TextView(this);
            // A blank spacer before the first range label.
            notationLabel.setWidth(paddingUnit * 2);
            labelRowLayout.addView(notationLabel);


            LinearLayout[] barRow = new LinearLayout[10];
            TextView[] barBorder = new TextView[10];
            TextView[] rangeLabel = new TextView[10];

            for (int i = 0; i < 10; i++){
                barRow[i] = new LinearLayout(this);
                barRow[i].setOrientation(LinearLayout.VERTICAL);
                barRow[i].setPadding(paddingUnit, 0, paddingUnit, paddingUnit);
                barRow[i].setClipToPadding(false);

                barBorder[i] = new TextView(this);
                barBorder[i].setWidth(barWidth);
                barBorder[i].setText(" ");
                barBorder[i].setElevation(5);
                // Bar height scales to the tallest bin. For example, with a count of 3, a peak of
                // 6 and barHeight 240 px, the bar is 120 px tall. Integer division rounds short
                // bars down, to 0 px for a count of 0. histogramPeak is at least 1 after
                // computeScoreCounts, so call that method first.
                barBorder[i].setHeight(assignmentHistogram[i] * barHeight / histogramPeak);

                // Colour bands: 0–40% share GradeScaleColor5, then 50%, 60% and 70% each get their
                // own colour, and 80–90% share GradeScaleColor1.
                if (i < 5){
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor5));
                }
                else if(i < 6){
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor4));
                }
                else if(i < 7){
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor3));
                }
                else if(i < 8){
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor2));
                }
                else{
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor1));
                }

                rangeLabel[i] = new TextView(this);
                rangeLabel[i].setWidth(labelWidth);
                // Each label shows the lower bound of its 10% bin, from 0% to 90%.
                rangeLabel[i].setText((i * 10) + "%");
                gradient1 = Gravity.CENTER_VERTICAL;
                rangeLabel[i].setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);
                rangeLabel[i].setTextColor(Color.rgb(30, 30, 30));
                rangeLabel[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                barRow[i].addView(barBorder[i]);

                labelRowLayout.addView(rangeLabel[i]);
                graphLayout2.addView(barRow[i]);

            }

            headerLayout.addView(usernameCaption);

            headerLayout.addView(graphLayout2);
            LinearLayout divider = new LinearLayout(this);
            divider.setOrientation(LinearLayout.HORIZONTAL);
            divider.setBackgroundColor(Color.rgb(30, 30, 30));
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            headerLayout.addView(divider);

            headerLayout.addView(labelRowLayout);

            countLabel.setText(getString(R.string.Grade) + ": %");
        }
        else { // no assignments in the selected range
            headerLayout.setVisibility(View.GONE);
            assignmentGraphLayout.setVisibility(View.GONE);

            countLabel.setText(getString(R.string.NoAssignmentsAvailable));
        }
    }


    public Bitmap renderGradeChartBitmap(){
        // encode grades chart as a bitmap
        if (assignmentCount3 > 0){
        LinearLayout graphLayout2 = new LinearLayout(this);
        graphLayout2.setOrientation(LinearLayout.VERTICAL);
        graphLayout2.setBackgroundColor(Color.rgb(240, 240, 240));

        int gradient1;

        LinearLayout bars;
            bars = new LinearLayout(this);

        bars.setOrientation(LinearLayout.HORIZONTAL);
        gradient1 = Gravity.BOTTOM;
        bars.setGravity(gradient1 + Gravity.START);
        bars.setPadding(0, 5, 0, 5);

        TextView usernameCaption = new TextView(this);
        usernameCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
            usernameCaption.setHeight(30);

        usernameCaption.setTextColor(Color.rgb(30, 30, 30));
        usernameCaption.setText(getString(R.string.AssignmentDistribution));
        gradient1 = Gravity.CENTER_VERTICAL;
        usernameCaption.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);

            LinearLayout histogramLayout = new LinearLayout(this);
            histogramLayout.setOrientation(LinearLayout.VERTICAL);
            histogramLayout.setPadding(5, 0, 5, 0);


        // axis labels: zero at the bottom
        TextView histogramLabel = new TextView(this);
            histogramLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        histogramLabel.setTextColor(Color.rgb(30, 30, 30));
        histogramLabel.setGravity(Gravity.BOTTOM);
        if (histogramPeakOther > 0)
            histogramLabel.setText("0");
        else
            histogramLabel.setText("");
            histogramLabel.setHeight(50);


        // half of the peak in the middle
        TextView histogramLabel2 = new TextView(this);
            histogramLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        histogramLabel2.setTextColor(Color.rgb(30, 30, 30));
        gradient1 = Gravity.CENTER_VERTICAL;
        histogramLabel2.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);
        if (histogramPeakOther % 2 == 0 && histogramPeakOther > 0)
            histogramLabel2.setText(histogramPeakOther / 2 + "");
        else
            histogramLabel2.setText("");
            histogramLabel2.setHeight(50);

        TextView histogramLabel3 = new TextView(this);
            histogramLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        histogramLabel3.setTextColor(Color.rgb(30, 30, 30));
        histogramLabel3.setGravity(Gravity.TOP);
        if (histogramPeakOther > 0)
            histogramLabel3.setText(histogramPeakOther + "");
        else
            histogramLabel3.setText("");
            // 56 + 50 + 50 = 156 px, so the axis labels span the 150 px maximum bar height plus
            // the top padding.
            histogramLabel3.setHeight(56);


        // add TextViews to histogram container
        histogramLayout.addView(histogramLabel3);
        histogramLayout.addView(histogramLabel2);
        histogramLayout.addView(histogramLabel);

        // add histogram rows to histogram container
        bars.addView(histogramLayout);

        LinearLayout labelRowLayout = new LinearLayout(this);
        labelRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            labelRowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 25));

        TextView notationLabel = new TextView(this);
        notationLabel.setWidth(10);
            notationLabel.setHeight(25);
        notationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        labelRowLayout.addView(notationLabel);


        LinearLayout[] barRow = new LinearLayout[10];
        TextView[] barBorder = new TextView[10];
        TextView[] rangeLabel = new TextView[10];

        for (int i = 0; i < 10; i++){
            barRow[i] = new LinearLayout(this);
            barRow[i].setOrientation(LinearLayout.VERTICAL);
            barRow[i].setPadding(5, 0, 5, 5);
            barRow[i].setClipToPadding(false);

            barBorder[i] = new TextView(this);
            // Fixed pixel sizes are used here instead of density-scaled ones, because the bitmap
            // size is fixed.
            barBorder[i].setWidth(33);
            barBorder[i].setText(" ");
            barBorder[i].setElevation(5);
            // Bars are at most 150 px tall. histogramPeakOther is at least 1 after
            // computeGradeCounts, so this division never divides by zero once that method has run.
            // Integer division truncates: with a count of 2 and a peak of 3 the bar is 100 px.
            barBorder[i].setHeight(chartGradeCounts[i] * 150 / histogramPeakOther);

            if (i < 5){
                barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor5));
            }
            else if(i < 6){
                barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor4));
            }
            else if(i < 7){
                barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor3));
            }
            else if(i < 8){
                barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor2));
            }
            else{
                barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.GradeScaleColor1));
            }

            rangeLabel[i] = new TextView(this);
            // 43 px is the 33 px bar plus 5 px of padding on each side, so the labels align with
            // the bars.
            rangeLabel[i].setWidth(43);
                rangeLabel[i].setHeight(25);
            rangeLabel[i].setText((i * 10) + "%");
            gradient1 = Gravity.CENTER_HORIZONTAL;
            rangeLabel[i].setGravity(gradient1);
            rangeLabel[i].setTextColor(Color.rgb(30, 30, 30));
            rangeLabel[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5);

            barRow[i].addView(barBorder[i]);

            labelRowLayout.addView(rangeLabel[i]);
            bars.addView(barRow[i]);

        }

        LinearLayout divider = new LinearLayout(this);
        divider.setOrientation(LinearLayout.HORIZONTAL);
        divider.setBackgroundColor(Color.rgb(30, 30, 30));
        // This matches the fixed 450 px bitmap width.
        divider.setLayoutParams(new LinearLayout.LayoutParams(450, 1));

            graphLayout2.addView(usernameCaption);

            graphLayout2.addView(bars);
            graphLayout2.addView(divider);
            graphLayout2.addView(labelRowLayout);

            // The view is never attached to a window, so it must be measured and laid out by hand
            // before draw(). The exact 450 x 221 px size keeps the bitmap the same on every
            // device, whatever its density.
            graphLayout2.measure(View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(221, View.MeasureSpec.EXACTLY));
        graphLayout2.layout(0, 0, graphLayout2.getMeasuredWidth(), graphLayout2.getMeasuredHeight());

            Bitmap returnedBitmap = Bitmap.createBitmap(graphLayout2.getMeasuredWidth(), graphLayout2.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        // An int of -1 is 0xFFFFFFFF, which is opaque white. This fills the bitmap's transparent
        // pixels before the grey chart is drawn on top.
        returnedBitmap.eraseColor(-1);
        Canvas canvas = new Canvas(returnedBitmap);
        graphLayout2.draw(canvas);
        return returnedBitmap;
        }
        return null;
    }


    public void computeGradeCounts(){
        // The peak starts at 1, not 0, so the later bar-height division always has a non-zero
        // divisor, even when nothing is counted.
        histogramPeakOther = 1;
        for (int i = 0; i < 6; i++){
            barValues[i] = 0;
        }

        for (int i = 0; i < assignmentCount2; i++){
            // The date range includes both ends. Empty and EXEMPT entries are not counted at all.
            // The date and id arrays must have at least assignmentCount2 entries.
            if (assignmentDates3[i] >= rangeStart && assignmentDates3[i] <= rangeEnd && !assignmentIds2[i].equals("") && !assignmentIds2[i].equals("EXEMPT")) {
                if (assignmentIds2[i].equals("MISSING") || assignmentIds2[i].equals("ABSENT"))
                    barValues[0]++;
                else{
                    for (int j = 0; j < 5; j++){
                        // The mapping is reversed, unlike computeScoreCounts: S1 goes to
                        // barValues[5] and S5 goes to barValues[1]. Index 0 holds missing and
                        // absent entries.
                        if (assignmentIds2[i].equals("S" + (j+1)))
                            barValues[5-j]++;
                    }
                }
            }
        }

        for (int i = 0; i < 6; i++){
            if (histogramPeakOther < barValues[i])
                histogramPeakOther = barValues[i];
        }
    }

    public void computeScoreCounts(){
        // The peak starts at 1 so the bar heights in both charts never divide by zero. With no
        // counted scores every bar is 0 px tall.
        histogramPeak = 1;
        for (int i = 0; i < 6; i++){
            assignmentHistogram[i] = 0;
        }

        for (int i = 0; i < assignmentCount2; i++){
            // Only scores dated inside [rangeStart, rangeEnd] are counted. Blank and EXEMPT scores
            // are skipped. MISSING and ABSENT go to bin 0, and S1 to S5 go to bins 1 to 5.
            if (assignmentDates2[i] >= rangeStart && assignmentDates2[i] <= rangeEnd && !assignmentScores2[i].equals("") && !assignmentScores2[i].equals("EXEMPT")) {
                if (assignmentScores2[i].equals("MISSING") || assignmentScores2[i].equals("ABSENT"))
                    assignmentHistogram[0]++;
                else{
                    for (int j = 0; j < 5; j++){
                        if (assignmentScores2[i].equals("S" + (j+1)))
                            assignmentHistogram[1+j]++;
                    }
                }
            }
        }

        for (int i = 0; i < 6; i++){
            if (histogramPeak < assignmentHistogram[i])
                histogramPeak = assignmentHistogram[i];
        }
    }


    public void buildGradeScaleChart(){
        // Cleared first, so when there are no assignments the header stays empty.
        headerLayout.removeAllViews();

        int barHeight = (int) (150 * density);

        if (assignmentCount2 > 0) {
            // Starts at 1 for the always-shown missing bar, then adds one for each non-empty scale
            // label. For example, 3 labels give barCount 4.
            int barCount = 1;
            for (int i = 0; i < 5; i++){
                if (!barLabels[i].equals(""))
                    barCount++;
            }

            // Leaves 5 * paddingUnit on each side, plus 3 * paddingUnit of row padding on each
            // side of every bar. For example, with width 1000, paddingUnit 10 and 4 bars: (1000 -
            // 100 - 240) / 4 = 165.
            int barWidth = (availableWidth - paddingUnit * 5*2 - paddingUnit * barCount*3*2) / barCount;
            if (screenWidth > 900){
                barHeight = (int) (200 * density);
                barWidth = (int) ((availableWidth/2 - availableWidth*0.1 - paddingUnit * barCount*3*2) / barCount);
            }

            // This equals the bar width plus barRow's left and right padding of 3 * paddingUnit,
            // so each label sits under its bar.
            int labelWidth = barWidth + paddingUnit * 3*2; // 2 * 3 * paddingUnit allows space for bar padding
            LinearLayout graphLayout2 = new LinearLayout(this);
            graphLayout2.setOrientation(LinearLayout.HORIZONTAL);
            int gradient1 = Gravity.BOTTOM;
            graphLayout2.setGravity(gradient1 + Gravity.START);
            graphLayout2.setPadding(0, paddingUnit, 0, paddingUnit);
            graphLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


            TextView usernameCaption = new TextView(this);
            usernameCaption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            usernameCaption.setTextColor(Color.rgb(30, 30, 30));
            usernameCaption.setText(getString(R.string.AssignmentDistribution));
            gradient1 = Gravity.CENTER_VERTICAL;
            usernameCaption.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);

            headerLayout.addView(usernameCaption);

            LinearLayout histogramLayout = new LinearLayout(this);
            histogramLayout.setOrientation(LinearLayout.VERTICAL);

            // axis labels: zero at the bottom
            TextView histogramLabel = new TextView(this);
            histogramLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel.setTextColor(Color.rgb(30, 30, 30));
            histogramLabel.setGravity(Gravity.BOTTOM);
            if (histogramPeak > 0)
                histogramLabel.setText("0");
            else
                histogramLabel.setText("");
            histogramLabel.setHeight(barHeight / 3);


            // half of the peak in the middle
            TextView histogramLabel2 = new TextView(this);
            histogramLabel2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel2.setTextColor(Color.rgb(30, 30, 30));
            gradient1 = Gravity.CENTER_VERTICAL;
            histogramLabel2.setGravity(gradient1 + Gravity.CENTER_HORIZONTAL);
            if (histogramPeak % 2 == 0 && histogramPeak > 0)
                histogramLabel2.setText(histogramPeak / 2 + "");
            else
                histogramLabel2.setText("");
            histogramLabel2.setHeight(barHeight / 3);

            TextView histogramLabel3 = new TextView(this);
            histogramLabel3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            histogramLabel3.setTextColor(Color.rgb(30, 30, 30));
            histogramLabel3.setGravity(Gravity.TOP);
            if (histogramPeak > 0)
                histogramLabel3.setText(histogramPeak + "");
            else
                histogramLabel3.setText("");
            histogramLabel3.setHeight(barHeight / 3 + paddingUnit);


            // add TextViews to histogram container
            histogramLayout.addView(histogramLabel3);
            histogramLayout.addView(histogramLabel2);
            histogramLayout.addView(histogramLabel);

            // add histogram rows to histogram container
            graphLayout2.addView(histogramLayout);



            LinearLayout labelRowLayout = new LinearLayout(this);
            labelRowLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout[] barRow = new LinearLayout[10];
            TextView[] barBorder = new TextView[10];
            TextView[] rangeLabel = new TextView[10];

            for (int i = 0; i < 6; i++){
                barRow[i] = new LinearLayout(this);
                barRow[i].setOrientation(LinearLayout.VERTICAL);
                barRow[i].setPadding(paddingUnit*3, 0, paddingUnit*3, paddingUnit);
                barRow[i].setClipToPadding(false);

                barBorder[i] = new TextView(this);
                barBorder[i].setWidth(barWidth);
                barBorder[i].setText(" ");
                barBorder[i].setElevation(5);

                if (i == 0){
                    barBorder[i].setHeight(assignmentHistogram[i] * barHeight / histogramPeak);
                    barBorder[i].setBackgroundColor(ContextCompat.getColor(this, R.color.MIColor));
                }
                else {
                    // Bars run from the highest score to the lowest. Bar 1 takes
                    // assignmentHistogram[5] (S5) with barLabels[4], and bar 5 takes
                    // assignmentHistogram[1] (S1) with barLabels[0]. Colours are indexed the same
                    // way, by 5 - i.
                    barBorder[i].setHeight(assignmentHistogram[6-i] * barHeight / histogramPeak);
                    barBorder[i].setBackgroundColor(barColors[5-i]);
                }

                rangeLabel[i] = new TextView(this);
                rangeLabel[i].setWidth(labelWidth);
                rangeLabel[i].setPadding(paddingUnit, 0, paddingUnit, 0);
                rangeLabel[i].setSingleLine(false);
                rangeLabel[i].setMaxLines(2);

                if (i == 0)
                    rangeLabel[i].setText(getString(R.string.MissingValue));
                else
                    rangeLabel[i].setText(barLabels[5 - i]);

                gradient1 = Gravity.CENTER;
                rangeLabel[i].setGravity(gradient1);
                rangeLabel[i].setTextColor(Color.rgb(30, 30, 30));
                rangeLabel[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                barRow[i].addView(barBorder[i]);

                if (i == 0){
                    graphLayout2.addView(barRow[i]);
                    labelRowLayout.addView(rangeLabel[i]);
                }
                else {
                    // A bar is built for every scale level, but it is only shown when its label is
                    // non-empty. This matches the barCount used for the width, so the shown bars
                    // fill the row.
                    if (i > 0 && !barLabels[5 - i].equals("")){
                        graphLayout2.addView(barRow[i]);
                        labelRowLayout.addView(rangeLabel[i]);
                    }
                }
            }

            headerLayout.addView(graphLayout2);
            LinearLayout divider = new LinearLayout(this);
            divider.setOrientation(LinearLayout.HORIZONTAL);
            divider.setBackgroundColor(Color.rgb(30, 30, 30));
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
            headerLayout.addView(divider);

            headerLayout.addView(labelRowLayout);

            countLabel.setText(getString(R.string.Grade) + ": %");
        }
        else { // no assignments available
            countLabel.setText(getString(R.string.NoAssignmentsAvailable));
        }
    }

}
