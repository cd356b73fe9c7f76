package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ProgressReport extends AppCompatActivity {

    int availableWidth, availableHeight;
    float density;
    int paddingUnit;
    boolean showCategories;
    TextView countLabel;
    LinearLayout headerLayout;
    LinearLayout chartContainer;
    LinearLayout chartCard;
    int histogramPeakOther;
    LinearLayout contentLayout;
    TextView emptyView, messageView;
    long rangeStart, rangeEnd;
    int screenWidth;
    SharedPreferences prefs;
    int attendanceCount2, assignmentCount2;
    int topMargin, toolbarHeight, buttonHeight;
    int barWidthLimit = 200;
    final int capacity;
    final String[] attendanceCodes;
    String[] attendanceLabels;
    int[] attendanceColors;
    String[] barLabels;
    int[] barColors;
    String[] infoLabels, infoValues;
    Long[] entryDates;
    String[] assignmentCategories, assignmentDates, assignmentTitles;
    Long[] assignmentDates2;
    String[] assignmentCategories2, assignmentComments;
    TextView[] commentViews;
    TextView[] categoryViews;
    TextView[] cellLabels;
    LinearLayout[] entryRows;
    RelativeLayout[] cellContainers;
    LinearLayout[] cardLayouts;
    TextView[] assignmentNames, cardTitles, gradeCategoryViews;
    int noteCount;
    int[] barValues;
    int assignmentCount;
    int categoryCount2;
    String[] categoryNames, categoryGrades;

    // ScrollView Listener class to animate header movement.
    private class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * The effect runs over the first 150 dp of scroll. For example, at density 2 the range is
         * 300 px.
         */
        private int scrollRange = (int) (density * 150.0F); // Pixels to scroll before effect ends.

        public ScrollParallaxListener() {}

        /**
         * Scroll is clamped to 0..scrollRange, so overscroll below zero and scrolling past the
         * range both leave the header at its end state. For example, at density 2 a scroll of 150
         * px moves the header down 75 px (integer half) and sets alpha to 0.5.
         */
        @Override public void onScrollChanged() {
            // Get scroll position. Cap at scrollRange.
            int scroll = Math.min(Math.max(reportScroll.getScrollY(), 0), scrollRange);
            // Move header upwards by a fraction of the scroll amount to create parallax.
            headerLayout.setTranslationY(scroll / 2);
            // Calculate progress (0.0 to 1.0) and set transparency on header.
            float progress = (float) scroll / scrollRange;
            // Alpha is 1 at the top and 0 once scrollRange is reached, so the header is fully
            // transparent for any scroll beyond it.
            headerLayout.setAlpha(1.0f - progress);
        }
    }

    // Method that builds bar chart for grades.
    public Bitmap createChartBitmap() {
        // Returns null when there are no assignments, so callers must handle a missing bitmap.
        if(assignmentCount>0){

        // Count non-empty categories.
        int attendanceCount=1;
        // The count starts at 1 because the missing-value bar is always drawn. The bar width below
        // is then (450 - n*30) / n. For example, with all five labels set n is 6 and the width is
        // 45. With none set n is 1 and the width is 420. Because each column adds 30 px of side
        // padding, n columns fill the 450 px chart width, up to integer rounding.
        for(int i=0;i<5;i++){
            if(!barLabels[i].equals("")){
                attendanceCount++;
            }
        }

        // Calculate dynamic bar width.
        int barWidth=(450-(attendanceCount*5*6))/attendanceCount;

        // 1. Chart Container
        LinearLayout chartLayout = new LinearLayout(this);
        // All sizes in this chart are raw pixels, not dp, so the bitmap is always 450 by 260 px
        // whatever the screen density.
        chartLayout.setOrientation(LinearLayout.VERTICAL);

        // 2. Bar Row (contains the Y-axis and the bars).
        LinearLayout barRow = new LinearLayout(this);
        barRow.setOrientation(LinearLayout.HORIZONTAL);
        barRow.setBackgroundColor(Color.WHITE);
        barRow.setGravity(Gravity.START|Gravity.BOTTOM);
        barRow.setPadding(0,5,0,5);

        // 3. Title.
        TextView title=new TextView(this);
        title.setHeight(30);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        title.setTextColor(Color.rgb(30,30,30));
        title.setText(getString(R.string.AssignmentDistribution));
        title.setGravity(Gravity.CENTER);

        // 4. Y-Axis Column.
        LinearLayout yAxis=new LinearLayout(this);
        yAxis.setOrientation(LinearLayout.VERTICAL);

        // 5. 0 Label.
        TextView zeroLabel=new TextView(this);
        zeroLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        zeroLabel.setTextColor(Color.rgb(30,30,30));
        zeroLabel.setGravity(Gravity.BOTTOM);
        // Axis labels are blank when the peak is 0, so an empty histogram shows no scale.
        if(histogramPeakOther>0) {
            zeroLabel.setText("0");
        }else{
            zeroLabel.setText("");
        }
        zeroLabel.setHeight(50);

        // 6. Middle Label (if even).
        TextView midLabel=new TextView(this);
        midLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        midLabel.setTextColor(Color.rgb(30,30,30));
        midLabel.setGravity(Gravity.CENTER);
        // The middle label is shown only for an even peak, so it is always a whole number. For
        // example, a peak of 8 shows 4, while a peak of 7 leaves it blank.
        if(histogramPeakOther%2==0&&histogramPeakOther>0) {
            midLabel.setText(histogramPeakOther / 2 + "");
        }else{
            midLabel.setText("");
        }
        midLabel.setHeight(50);

        // 7. Top Label.
        TextView topLabel=new TextView(this);
        topLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
        topLabel.setTextColor(Color.rgb(30,30,30));
        topLabel.setGravity(Gravity.TOP);
        if(histogramPeakOther>0) {
            topLabel.setText(histogramPeakOther + "");
        }else{
            topLabel.setText("");
        }
        // The three label heights add up to 155 px, roughly the 150 px maximum bar height plus
        // padding, so the top label sits level with a full-height bar.
        topLabel.setHeight(55);

        // 8. Assemble Y-Axis.
        yAxis.addView(topLabel);
        yAxis.addView(midLabel);
        yAxis.addView(zeroLabel);

        // 9. Add to Bar Row.
        barRow.addView(yAxis);

        // 10. Label Row (separate row for X-Axis labels).
        LinearLayout labelRow=new LinearLayout(this);
        labelRow.setOrientation(LinearLayout.HORIZONTAL);

        // Spacer for Y-Axis alignment.
        TextView spacer=new TextView(this);
        spacer.setWidth(20);
        spacer.setGravity(Gravity.TOP);
        labelRow.addView(spacer);

        // 11. Build Bars and Labels (Index Loop).
        for(int i=0;i<6;i++){
            // Logic: Always show Index 0. Only show others if label not empty.
            if(i==0||!barLabels[5-i].equals("")) {
                // Create Bar Column.
                LinearLayout column=new LinearLayout(this);
                column.setOrientation(LinearLayout.VERTICAL);
                column.setBackgroundColor(Color.WHITE);
                column.setPadding(15,15,15,0);
                column.setGravity(Gravity.BOTTOM);
                column.setClipToPadding(false);

                // Create Bar.
                TextView bar=new TextView(this);
                bar.setWidth(barWidth);
                bar.setText(" ");
                bar.setElevation(5);

                // Bar height is 150 * value / peak in integer pixels. For example, a value of 4
                // with a peak of 8 gives 75 px, and a value equal to the peak gives 150 px.
                if(i==0){
                    // Index 0: Missing Value Bar.
                    bar.setHeight((150*barValues[0])/histogramPeakOther);
                    bar.setBackgroundColor(ContextCompat.getColor(this,
                            R.color.MIColor));
                }else{
                    // Index 1-5: Category Bars (Reverse Color).
                    bar.setHeight((150*barValues[i])/histogramPeakOther);
                    // Labels and colors are read in reverse order: i = 1 uses barLabels[4] and
                    // barColors[4], and i = 5 uses index 0. A label is shown only when
                    // barLabels[5-i] is non-empty, matching the count taken above.
                    bar.setBackgroundColor(barColors[4-(i-1)]);
                }
                column.addView(bar);
                // Add column to bar row.
                barRow.addView(column);

                // Create Label.
                TextView label=new TextView(this);
                label.setHeight(25);
                label.setTextColor(Color.rgb(30,30,30));
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,5);
                // Bar width plus the column's horizontal padding.
                label.setWidth(barWidth+30);

                if(i==0){
                    label.setText(getString(R.string.MissingValue));
                }else{
                    // The label is 30 px wider than the bar so it lines up with the padded column
                    // above it.
                    label.setText(barLabels[5-i]);
                }
                // Add label to label row.
                labelRow.addView(label);
            }
        }

        // 12. Base Line.
        LinearLayout baseLine=new LinearLayout(this);
        baseLine.setOrientation(LinearLayout.HORIZONTAL);
        baseLine.setBackgroundColor(Color.rgb(30,30,30));
        // Set width to match chart width (450).
        baseLine.setLayoutParams(new LinearLayout.LayoutParams(450,1));

        // 13. Assemble All Rows.
        chartLayout.addView(title);
        chartLayout.addView(barRow);
        chartLayout.addView(baseLine);
        chartLayout.addView(labelRow);

        // 14. Convert to Bitmap.
        chartLayout.measure(View.MeasureSpec.makeMeasureSpec(450,View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(260,View.MeasureSpec.EXACTLY));
        // Measuring at exactly 450 by 260 fixes the size used for both layout and the bitmap.
        // Views outside that area are clipped.
        chartLayout.layout(0,0,chartLayout.getMeasuredWidth(),chartLayout.getMeasuredHeight());

        Bitmap bitmap=Bitmap.createBitmap(chartLayout.getMeasuredWidth(),chartLayout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        // Filling with white first makes transparent areas white in the resulting image.
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas=new Canvas(bitmap);
        chartLayout.draw(canvas);

        return bitmap;
        }else{
            return null;
        }
    }

    // A method that populates the progress diagram with attendance marks for a more timeline-like view.
    public void populateTimeline(){
        CalendarSeatingHelper helper=new CalendarSeatingHelper();

        // Clearing every container detaches the reused entryRows views. An Android view can have
        // only one parent, and adding one that is still attached throws IllegalStateException.
        // This assumes cellContainers holds at least 100 layouts.
        chartContainer.removeAllViews();
        chartCard.removeAllViews();
        for(int i=0;i<100;i++){
            cellContainers[i].removeAllViews();
        }

        // Count the entries within the date range.
        int attendanceCount=0;
        for(int i=0;i<attendanceCount2;i++){
            if(entryDates[i]>=rangeStart&&entryDates[i]<=rangeEnd){
                attendanceCount++;
            }
        }

        // When no entry is in range, the card stays empty but is still added to chartContainer at
        // the end.
        if(attendanceCount>0){
            // Default dimensions in DP scaled to pixels.
            int rectSize=(int)(20*density);
            int width2=(int)(40*density);
            int textSize=14;

            // Larger dimensions for larger screens.
            if(screenWidth>450){
                // On screens wider than 450, sizes grow by 1.3. For example, at density 2 the cell
                // grows from 40 to 52 px and the column from 80 to 104 px.
                rectSize=(int)(rectSize*1.3);
                width2=(int)(width2*1.3);
                textSize=15;
            }

            // Total width for 7 columns (Sun-Sat).
            chartCard.setLayoutParams(new LinearLayout.LayoutParams(width2*7,ViewGroup.LayoutParams.WRAP_CONTENT));

            // Get short weekday names (Sun, Mon, etc).
            String[] shortWeekdays=DateFormatSymbols.getInstance().getShortWeekdays();
            Calendar calendar=new GregorianCalendar();

            // Detect if Sunday or Saturday entries exist in the list.
            boolean sundayExists=false;
            boolean saturdayExists=false;
            for(int i=0;i<attendanceCount2;i++) {
                if(entryDates[i] >= rangeStart && entryDates[i] <= rangeEnd) {
                    calendar.setTimeInMillis(entryDates[i]);
                    int day=calendar.get(Calendar.DAY_OF_WEEK);
                    if(day==1){
                        sundayExists=true;
                    }
                    if(day==7){
                        saturdayExists=true;
                    }
                }
            }

            // Variables to track month and week changes.
            int currentMonth=-1;
            int cellContainerCount2=0;
            int lastWeek=0;

            for(int i=0;i<attendanceCount2;i++){
                // lastWeek must be restored whenever an entry does not start a new week. Otherwise
                // a skipped out-of-range entry would make the next in-range entry look like a week
                // change.
                int previousWeek=lastWeek;

                // Check if date falls within the selected range.
                if(entryDates[i]>=rangeStart&&entryDates[i]<=rangeEnd){
                    calendar.setTimeInMillis(entryDates[i]);
                    // Get current week number of year.
                    lastWeek=calendar.get(Calendar.WEEK_OF_YEAR);
                    // Get 0-6 index for column position (Sun=0, Sat=6).
                    int dayRelation=calendar.get(Calendar.DAY_OF_WEEK)-1;
                    int month=helper.getMonthIndex(this, entryDates[i]);

                    // Check if we entered a new month or it is the very first entry.
                    if(i==0||month!=currentMonth){
                        // Only add divider and padding if this is not the first month being added.
                        if(currentMonth!=-1){
                            // Create a visual divider line between months.
                            LinearLayout dividerLine=new LinearLayout(this);
                            // A new month header is added whenever the month differs from the
                            // previous in-range entry. Entries of one month therefore share a
                            // header only when they are consecutive in the arrays.
                            dividerLine.setOrientation(LinearLayout.HORIZONTAL);
                            dividerLine.setBackgroundColor(Color.rgb(180,180,180));
                            dividerLine.setLayoutParams(new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 2));

                            LinearLayout divider=new LinearLayout(this);
                            divider.setOrientation(LinearLayout.VERTICAL);
                            divider.setPadding(paddingUnit, paddingUnit * 4, paddingUnit, 0);
                            divider.addView(dividerLine);
                            chartCard.addView(divider);
                        }
                        // Update tracking variable to new month.
                        currentMonth=month;

                        // Add visual spacing and the Month/Year Header.
                        TextView label=new TextView(this);
                        label.setGravity(Gravity.CENTER);
                        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize+5);
                        label.setTextColor(Color.rgb(30,30,30));
                        label.setPadding(0,paddingUnit*3, 0, paddingUnit); // Spacing between months.
                        label.setText(helper.getMonthName(this, entryDates[i]));
                        chartCard.addView(label);

                        // Add the Weekday Header Row (Sun, Mon, etc.).
                        LinearLayout rowContainer=new LinearLayout(this);
                        rowContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                        TextView[] dowLabel=new TextView[7];

                        // Create 7 columns for the weekdays.
                        for(int i2=0;i2<7;i2++){
                            dowLabel[i2]=new TextView(this);
                            dowLabel[i2].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                            dowLabel[i2].setTextColor(Color.rgb(30,30,30));
                            dowLabel[i2].setGravity(Gravity.CENTER);
                            dowLabel[i2].setWidth(width2);
                            // Hidden weekend headers keep their width so every column still lines
                            // up with dayRelation * width2. Short weekday names are indexed by
                            // Calendar.DAY_OF_WEEK, where 1 is Sunday and index 0 is unused, hence
                            // i2 + 1.
                            dowLabel[i2].setHeight(rectSize);

                            // Logic to hide Headers for empty Sunday/Saturday slots.
                            if(i2==0 && !sundayExists){ 
                                // Hide Sunday header if no Sunday entries.
                                dowLabel[i2].setText("");
                            }else if(i2==6 && !saturdayExists){ 
                                // Hide Saturday header if no Saturday entries.
                                dowLabel[i2].setText("");
                            }else{
                                // Display weekday name.
                                dowLabel[i2].setText(shortWeekdays[i2+1]);
                            }
                            rowContainer.addView(dowLabel[i2]);
                        }
                        // Add weekday header row to the card.
                        chartCard.addView(rowContainer);

                        // Increment container index to link with the RelativeLayout for day cells.
                        if(i!=0){
                            // The first entry in the arrays keeps container 0. If the first
                            // in-range entry comes later, container 0 is left unused and the count
                            // starts at 1. The index must stay below the length of cellContainers.
                            cellContainerCount2++;
                        }
                        // Add container for days and reset week counter.
                        chartCard.addView(cellContainers[cellContainerCount2]);
                        // Syncing previousWeek here stops the week check below from opening a
                        // second container for a month's first week.
                        previousWeek=lastWeek;
                    }

                    // If week number changed within the same month, create new container.
                    if(lastWeek!=previousWeek){
                        // A week change replaces this slot with a fresh RelativeLayout, so only
                        // the month's first container is one of the layouts cleared at the top.
                        // Different years give different WEEK_OF_YEAR values, so they also start a
                        // new row.
                        cellContainerCount2++;
                        cellContainers[cellContainerCount2]=new RelativeLayout(this);
                        chartCard.addView(cellContainers[cellContainerCount2]);
                    }else{
                        lastWeek=previousWeek;
                    }

                    // Update the day text.
                    cellLabels[i].setText(" "+helper.getDayOfMonth(this, entryDates[i]));

                    // Determine color and label based on attendance code.
                    // Query 12 possible attendance codes
                    for(int i2=0;i2<12;i2++){
                        // If several codes match, the last one wins. If none match, the view keeps
                        // whatever text and color it had before. This needs at least 12 codes,
                        // labels and colors.
                        if(assignmentCategories[i].equals(attendanceCodes[i2])){
                            categoryViews[i].setText(attendanceLabels[i2]);
                            categoryViews[i].setTextColor(attendanceColors[i2]);
                        }
                    }

                    // Create layout parameters to position the mark on the grid (Row/Col).
                    RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width2-4,rectSize*2-4);
                    // Horizontal position based on day of week.
                    params.leftMargin=dayRelation*width2;
                    // The cell is 4 px smaller than its slot in each direction, leaving a gap
                    // between marks. For example, a Wednesday with a column width of 80 px sits at
                    // a left margin of 240 px.
                    params.topMargin=4;

                    // Place the attendance rectangle in the container.
                    cellContainers[cellContainerCount2].addView(entryRows[i], params);
                }else{
                    lastWeek=previousWeek;
                }
            }
        }
        // chartCard can be added again only because chartContainer was emptied at the start.
        chartContainer.addView(chartCard);
    }

    // A method that inserts a detail list.
    public void populateDetailList(){
        int columnCount=0;
        CalendarSeatingHelper helper=new CalendarSeatingHelper();

        LinearLayout chartCard2=new LinearLayout(this);
        chartCard2.setOrientation(LinearLayout.VERTICAL);
        chartCard2.setPadding(paddingUnit,paddingUnit*3,paddingUnit,paddingUnit);
        LinearLayout[] rows=new LinearLayout[attendanceCount2];
        TextView[] cellDates=new TextView[attendanceCount2];
        TextView[] columnContent=new TextView[attendanceCount2];
        for(int i=0;i<attendanceCount2;i++){
            // Only in-range entries with non-empty text get a row. columnCount therefore counts
            // rows added, not entries scanned.
            if(entryDates[i]>=rangeStart&&entryDates[i]<=rangeEnd&&!assignmentDates[i].equals("")){
                rows[columnCount]=new LinearLayout(this);
                cellDates[columnCount]=new TextView(this);
                cellDates[columnCount].setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                cellDates[columnCount].setTextColor(Color.rgb(90,90,90));
                cellDates[columnCount].setPadding(paddingUnit,paddingUnit,paddingUnit*2,paddingUnit);
                cellDates[columnCount].setText(helper.getMonthName(this,entryDates[i])+" "+helper.getDayOfMonth(this,entryDates[i]));
                columnContent[columnCount]=new TextView(this);
                columnContent[columnCount].setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                columnContent[columnCount].setTextColor(Color.rgb(60,60,60));
                columnContent[columnCount].setPadding(paddingUnit*2,paddingUnit,paddingUnit,paddingUnit);
                // Stored text uses "*!" where a comma is shown.
                columnContent[columnCount].setText(assignmentDates[i].replace("*!",","));
                rows[columnCount].addView(cellDates[columnCount]);
                rows[columnCount].addView(columnContent[columnCount]);
                chartCard2.addView(rows[columnCount]);
                columnCount++;}}
        // This appends to chartContainer without clearing it, so anything already there stays
        // above the list.
        chartContainer.addView(chartCard2);
    }

    // Method that translates grades into different views.
    public void refreshGrades(){
        CalendarSeatingHelper helper=new CalendarSeatingHelper();
        // Clearing first detaches the reused cardLayouts views so they can be added again below.
        chartContainer.removeAllViews();
        int gradeCount=0;
        // Check if there are grade values in date range.
        for(int i=0;i<assignmentCount2;i++){
            if(assignmentDates2[i]>=rangeStart&&assignmentDates2[i]<=rangeEnd){
                gradeCount++;
            }
        }
        // The header and list are hidden when no grade falls in the range, even though the
        // category summary below is still built.
        if(gradeCount>0){
            headerLayout.setVisibility(View.VISIBLE);
            chartContainer.setVisibility(View.VISIBLE);
        }else{
            headerLayout.setVisibility(View.GONE);
            chartContainer.setVisibility(View.GONE);
        }
        if(showCategories){
            // Refresh data before building the category summary.
            loadSavedStudents();
            computeProgressStats();

            LinearLayout categoryContainer=new LinearLayout(this);
            categoryContainer.setGravity(Gravity.CENTER);
            categoryContainer.setOrientation(LinearLayout.VERTICAL);
            categoryContainer.setPadding(paddingUnit,paddingUnit,paddingUnit,paddingUnit);
            categoryContainer.setBackgroundResource(R.drawable.white_rectangle_with_corners);
            categoryContainer.setElevation(5);

            TextView categoryHeader=new TextView(this);
            categoryHeader.setTextSize(16);
            categoryHeader.setGravity(Gravity.CENTER);
            categoryHeader.setTextColor(Color.rgb(60,60,60));
            categoryHeader.setText(getString(R.string.CategoryGrades));
            categoryHeader.setPadding(paddingUnit,paddingUnit, paddingUnit, paddingUnit);
            categoryContainer.addView(categoryHeader);

            TextView[] categoryName=new TextView[categoryCount2];
            TextView[] categoryGrade=new TextView[categoryCount2];
            int width=(int)(180*density);
            for(int i2=0;i2<categoryCount2;i2++){
                LinearLayout categoryRow2=new LinearLayout(this);
                categoryRow2.setOrientation(LinearLayout.HORIZONTAL);
                categoryRow2.setGravity(Gravity.CENTER);
                categoryName[i2]=new TextView(this);
                categoryName[i2].setTextSize(14);
                categoryName[i2].setWidth(width);
                categoryName[i2].setTextColor(Color.rgb(60,60,60));
                categoryName[i2].setText(categoryNames[i2]);
                categoryName[i2].setPadding(paddingUnit*2,paddingUnit, paddingUnit, paddingUnit);
                categoryGrade[i2]=new TextView(this);
                categoryGrade[i2].setTextSize(14);
                categoryGrade[i2].setTextColor(Color.rgb(60,60,60));
                categoryGrade[i2].setText(categoryGrades[i2]);
                categoryGrade[i2].setPadding(paddingUnit,paddingUnit, paddingUnit, paddingUnit);
                categoryRow2.addView(categoryName[i2]);
                categoryRow2.addView(categoryGrade[i2]);
                categoryContainer.addView(categoryRow2);
            }
            chartContainer.addView(categoryContainer);

            TextView spaceView=new TextView(this);
            spaceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
            spaceView.setText(" ");
            chartContainer.addView(spaceView);
        }

        for(int i=0;i<assignmentCount2;i++){
            // Match assignment within date range.
            if(assignmentDates2[i]>=rangeStart&&assignmentDates2[i]<=rangeEnd){
                assignmentNames[i].setText(helper.getMonthName(this,assignmentDates2[i])+" "+helper.getDayOfMonth(this,assignmentDates2[i]));
                cardTitles[i].setText(assignmentTitles[i].replace("*!",","));
                // Set category if categories exist OR display as "Missing".
                if(showCategories){
                    // An empty category and the default category are both treated as not set.
                    if(!assignmentCategories2[i].equals("")&&!assignmentCategories2[i].equals(getString(R.string.defaultCategory))){
                        gradeCategoryViews[i].setText(assignmentCategories2[i]);
                        gradeCategoryViews[i].setTextColor(Color.rgb(100,100,100));
                    }else{
                        // If not there, say "Missing" in red.
                        gradeCategoryViews[i].setText(getString(R.string.CategoryMissing));
                        gradeCategoryViews[i].setTextColor(Color.RED);
                    }
                }else{
                    gradeCategoryViews[i].setText("");
                }
                updateGradeCell(i);
                // Update the comment section.
                if(assignmentComments[i].equals("")){
                    commentViews[i].setText(getString(R.string.AddComments));
                    commentViews[i].setTypeface(null,Typeface.ITALIC);
                    commentViews[i].setTextColor(Color.rgb(180,180,180));
                }else{
                    commentViews[i].setText(assignmentComments[i].replace("*!",","));
                    commentViews[i].setTypeface(null,Typeface.NORMAL);
                    commentViews[i].setTextColor(Color.rgb(100,100,100));
                }

                // Create a spacer to separate the tables.
                TextView spaceView2=new TextView(this);
                spaceView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
                spaceView2.setText(" ");

                // Add completed assignment card and spacer to main container.
                chartContainer.addView(cardLayouts[i]);
                // Each shown card is followed by its own spacer, in array order of the in-range
                // assignments.
                chartContainer.addView(spaceView2);
            }
        }
    }

    // A method that creates summary circles for result summary.
    public void buildSummaryCircles() {
        int circleSize = (int)(80*density);
        // Initialize the main horizontal container and scale it based on screen width.
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Wide screens use 80% of half the available width, others 80% of the full width. For
        // example, an available width of 1000 px gives 400 px or 800 px.
        if (screenWidth>900) {
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams((int)((availableWidth/2) * 0.8),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }else{
            contentLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(availableWidth * 0.8),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        contentLayout.setGravity(Gravity.CENTER);

        // Create the green circle card layout.
        LinearLayout greenCard = new LinearLayout(this);
        greenCard.setOrientation(LinearLayout.HORIZONTAL);
        greenCard.setPadding(paddingUnit * 4, paddingUnit, paddingUnit * 4, paddingUnit * 5);

        FrameLayout greenFrame = new FrameLayout(this);
        greenFrame.setBackgroundResource(R.drawable.green_circle_solid);
        RelativeLayout.LayoutParams greenParams = new RelativeLayout.LayoutParams(circleSize, circleSize);
        greenFrame.setLayoutParams(greenParams);
        emptyView = new TextView(this);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        emptyView.setWidth(circleSize);
        emptyView.setHeight(circleSize);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.WHITE);
        emptyView.setText("0");

        // Assemble green frame and add to green card.
        greenFrame.addView(emptyView);
        greenCard.addView(greenFrame);

        // Create the red circle card layout.
        LinearLayout redCard = new LinearLayout(this);
        redCard.setOrientation(LinearLayout.HORIZONTAL);
        redCard.setPadding(paddingUnit * 4, paddingUnit, paddingUnit* 4, paddingUnit * 5);

        FrameLayout redFrame = new FrameLayout(this);
        redFrame.setBackgroundResource(R.drawable.red_circle_solid);
        // Both circles share one params object, so they are always the same size.
        redFrame.setLayoutParams(greenParams);
        messageView = new TextView(this);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        messageView.setWidth(circleSize);
        messageView.setHeight(circleSize);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        messageView.setText("0");

        // Assemble red frame and add to red card.
        redFrame.addView(messageView);
        redCard.addView(redFrame);

        // Add cards to main summary container.
        contentLayout.addView(greenCard);
        contentLayout.addView(redCard);
    }

    // A method that updates summary circles.
    public void updateSummary(){
        // contentLayout is detached before being re-added, since adding a view that already has a
        // parent throws. buildSummaryCircles must have run first so that contentLayout exists.
        headerLayout.removeAllViews();
        if(noteCount>0){
            headerLayout.setVisibility(View.VISIBLE);
            headerLayout.addView(contentLayout);
        }else{
            headerLayout.setVisibility(View.GONE);
        }
        countLabel.setText("");
    }
}
