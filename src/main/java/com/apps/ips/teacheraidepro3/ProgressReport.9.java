package com.apps.ips.teacheraidepro3;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that builds one student's progress report as HTML from data held in its fields and
 * stores the result in reportHtml.
 */
public class ProgressReport extends AppCompatActivity {
    boolean standardEnabled;
    boolean showPercent;
    String reportHtml;
    boolean includeAttendance;
    boolean includeAssignments;
    boolean includeStudentNotes;
    boolean includeCharts;
    boolean compactMode;
    boolean loadedCategoryEnabled;
    boolean loadedWeightingEnabled;
    boolean loadedGradeScaleEnabled;
    long rangeStart;
    long rangeEnd;
    boolean autoSave;
    boolean byPassSubscription;
    int year;
    int month;
    int classId;
    int commentStep;
    int chartBarStart;
    int barHeightLimit = 200;
    int barWidthLimit = 200;
    int barSpacingLimit = 200;
    final int capacity;
    /**
     * Attendance codes, labels and colors are parallel arrays; index h of each describes the same
     * status.
     */
    final String[] attendanceCodes;
    String[] attendanceLabels;
    String[] attendanceColors2;
    String[] barLabels;
    String[] classNames;
    String[] noteTexts;
    String[] positiveKeywords;
    String[] negativeKeywords;

    int categoryCount;
    String[] categoryHeaders;
    String[] categoryWeights;

    int attendanceCount;
    Long[] attendanceDates2;
    String[] attendanceStatuses;
    String[] attendanceComments;

    int assignmentCount;
    String[] assignmentTitles2;
    Long[] assignmentDates3;
    int[] assignmentMaxPoints;
    String[] assignmentCategories3;
    String[] assignmentIds;
    String[] assignmentComments2;

    int loadedNoteCount;
    long[] loadedNoteTimes;
    String[] loadedNoteTexts;

    public void buildReportHtml(String studentFirstName, String studentLastName, String studentPhotoInput, int classIdInput) {
        // Packs year, month and class into one period key, e.g. year 24, month 9, class 3 gives
        // 240903; keys stay distinct only while month and classIdInput each stay within 0 to 99.
        int selectedPeriod = year * 10000 + month * 100 + classIdInput;
        String studentId = "";
        // The student key is first name, last name and photo input joined with no separator; the
        // grade lookups below build the same key.
        studentId = studentFirstName + studentLastName + studentPhotoInput;
       // Runs before any report field is read; the counts and arrays used below are read only
       // after this call.
       loadReport(studentId, classIdInput);
       String reportDate = "";
        CalendarSeatingHelper datePick = new CalendarSeatingHelper();
        reportDate = datePick.getMonthName(ProgressReport.this,System.currentTimeMillis()) + " " + datePick.getDayOfMonth(ProgressReport.this,System.currentTimeMillis() );
        StringBuilder sb = new StringBuilder();
        sb.append("<body style='margin:50;'>");
        sb.append(getStyleSheet());
        // The watermark is added only when neither the subscription bypass nor autoSave is set.
        if(byPassSubscription == false && autoSave == false) {
            sb.append("<div class = \"watermark\">" + getString(R.string.WaterMarkText) + "</div>");
        }
        //Student name
        sb.append("<FONT SIZE=4>" + studentFirstName + " " + studentLastName + ":&nbsp&nbsp" + classNames[classIdInput] + "<BR>");
        sb.append("<FONT SIZE=4>&nbsp&nbsp&nbsp&nbsp"+reportDate+"</FONT><BR><BR>");

        // The attendance section appears only if at least one record falls inside the inclusive
        // range rangeStart to rangeEnd.
        boolean includeColumnMsg = false;
        for(int i = 0;i < attendanceCount;i++){
            if(attendanceDates2[i] >= rangeStart && attendanceDates2[i] <= rangeEnd){
                includeColumnMsg = true;
            }
        }
        //Run logic to verify date range and attendance options.
        if(includeColumnMsg == true && includeAttendance == true) {

            String monthName = "";
            String dateDataRow = "";
            String statusDataRow = "";
            int daysOfAttendanceTable = 0;
            String monthRowWork = "";
            String dateRowWork = "";
            String statusRowWork = "";
            // monthNumberCheck is the month index of the group being built, monthCount counts
            // in-range records seen so far, and monthOuterPointer is the index where the current
            // month began.
            int monthNumberCheck = -1;
            int monthCount = 0;
            int monthOuterPointer = 0;
            for (int ai = 0; ai < attendanceCount; ai++) {
                if(attendanceDates2[ai] >= rangeStart && attendanceDates2[ai] <= rangeEnd) {
                    int monthNumberCheck2 = datePick.getMonthIndex(ProgressReport.this, attendanceDates2[ai]);
                    // The first in-range record opens both rows and starts the first month; later
                    // records either start a new month or extend the current one.
                    if(monthCount == 0){
                        monthName = datePick.getMonthName(ProgressReport.this, attendanceDates2[ai]);
                        String dayOfMonth = datePick.getDayOfMonth(ProgressReport.this, attendanceDates2[ai]);
                        sb.append("<FONT SIZE=4>" + getString(R.string.Attendance) + "</FONT><BR>");
                        dateDataRow = "<TR><TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + dayOfMonth + "&nbsp</B></TD>";

                        if (attendanceStatuses[ai].equals("")) {
                            statusDataRow = "<TR><TD>" + "<FONT SIZE=4>" + "&nbsp</TD>";
                        } else {
                            // attendanceCodes, attendanceLabels and attendanceColors2 are read in
                            // step by index and must each hold at least 12 entries.
                            for (int h = 0; h < 12; h++) {
                                if (attendanceStatuses[ai].equals(attendanceCodes[h])) {
                                    statusDataRow = "<TR><TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=4 FONT COLOR =\"" + attendanceColors2[h] + "\">" + attendanceLabels[h] + "</TD>";
                                }
                            }

                        }
                        monthNumberCheck = monthNumberCheck2;
                    }
                    if(monthCount != 0 && monthNumberCheck2 != monthNumberCheck) {

                        // The colspan is the number of records since the month began, e.g. a month
                        // starting at index 4 and ending when index 9 changes month spans 5
                        // columns.
                        String monthRow2 = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + (ai - monthOuterPointer) + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=4>" + monthName + "</th>";

                        daysOfAttendanceTable += (ai - monthOuterPointer);
                        //max number of days per row.
                        //Start a new attendance table once a row holds more than 30 days.

                        if (daysOfAttendanceTable > 30) {
                            String tableStart = "<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">";
                            String tableEnd = "</TABLE><BR>";
                            String firstTableRow = "<TR>";
                            String finalSb = tableStart + monthRowWork + firstTableRow + dateRowWork + "</TR>" + statusRowWork + "</TR>" + tableEnd;
                            sb.append(finalSb);

                            // The counter restarts with only the month carried into the new table,
                            // so a single month of over 30 days still gets a table of its own.
                            daysOfAttendanceTable = (ai - monthOuterPointer);
                            monthRowWork = monthRow2;
                            dateRowWork = dateDataRow;
                            statusRowWork = statusDataRow;

                        } else {

                            monthRowWork += monthRow2;
                            dateRowWork += dateDataRow;
                            statusRowWork += statusDataRow;

                        }
                        //Get new month.
                        monthName = datePick.getMonthName(ProgressReport.this,attendanceDates2[ai]);
                        // A new month starts its date and status cells over; the cells of earlier
                        // months have already moved into the working rows above.
                        dateDataRow = "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + datePick.getDayOfMonth(ProgressReport.this, attendanceDates2[ai]) + "&nbsp</B></TD>";
                        if (attendanceStatuses[ai].equals("")) {
                            statusDataRow = "<TD " + "BGCOLOR=\"#EBEBEB\"" + ">" + "<FONT SIZE=4>" + "&nbsp</TD>";

                        } else {
                            for (int h = 0; h < 12; h++) {

                                if (attendanceStatuses[ai].equals(attendanceCodes[h])) {
                                    statusDataRow = "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=4 FONT COLOR = \"" + attendanceColors2[h] + "\">" + attendanceLabels[h] + "</TD>";
                                }
                            }

                        }
                        monthNumberCheck = monthNumberCheck2;
                        monthOuterPointer = ai;
                    }else if(monthCount > 0) {
                        SimpleDateFormat monthDate = new SimpleDateFormat("MMMM", Locale.getDefault());
                        Date resultDatetemp = new Date(attendanceDates2[ai]);
                        monthName = datePick.getMonthName(ProgressReport.this,attendanceDates2[ai]);

                        dateDataRow += "<TD BGCOLOR=\"#919191\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + datePick.getDayOfMonth(ProgressReport.this,attendanceDates2[ai]) + "&nbsp</B></TD>";

                        if (attendanceStatuses[ai].equals("")) {
                            statusDataRow += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp</TD>";
                        } else {
                            for (int h = 0; h < 12; h++) {
                                if (attendanceStatuses[ai].equals(attendanceCodes[h])) {
                                    statusDataRow += "<TD BGCOLOR=\"#EBEBEB\" align=\"center\"><FONT SIZE=4 FONT COLOR = \"" + attendanceColors2[h] + "\">" + attendanceLabels[h] + "</TD>";

                                }
                            }
                        }

                    }
                    // Counts only records inside the range, so records outside the range never add
                    // to the column totals.
                    monthCount++;
                }
            }


            // The last month is never closed inside the loop, so its header is built here from the
            // records counted since monthOuterPointer.
            String monthRow = "<th BGCOLOR=\"#0F73C6\" colspan=\"" + (monthCount - monthOuterPointer) + "\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=4>" + monthName + "</th>";
            String finalSb = "";
            // If the last month would push the held columns past 30, the held months get one table
            // and the last month gets its own; otherwise everything is merged into a single table.
            if (daysOfAttendanceTable + (monthCount - monthOuterPointer) > 30) {//Add row at the end.
                String tableStart = "<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">";
                String tableEnd = "</TABLE><BR>";
                String firstTableRow = "<TR>";
                finalSb = tableStart + monthRowWork + firstTableRow + dateRowWork + "</TR>" + statusRowWork + "</TR>" + tableEnd;
                sb.append(finalSb);
                //Just one month on the final row.
                tableStart = "<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">";
                tableEnd = "</TABLE><BR>";
                firstTableRow = "<TR>";
                finalSb = tableStart + monthRow + firstTableRow + dateDataRow + "</TR>" + statusDataRow + "</TR>" + tableEnd;
                sb.append(finalSb);
            } else {
                monthRow = monthRowWork + monthRow;
                dateRowWork = dateRowWork + dateDataRow;
                statusRowWork = statusRowWork + statusDataRow;
                String tableStart = "<TABLE BORDER=\"0\" style=\"border-collapse:collapse;\">";
                String tableEnd = "</TABLE><BR>";
                String firstTableRow = "<TR>";
                finalSb = tableStart + monthRow + firstTableRow + dateRowWork + "</TR>" + statusRowWork + "</TR>" + tableEnd;
                sb.append(finalSb);
            }

            // The comment table is written only when an in-range record has a non-empty comment;
            // comments of in-range records must not be null.
            boolean commentRow = false;
            for (int tri = 0; tri < attendanceCount; tri++) {
                if (attendanceDates2[tri] >= rangeStart && attendanceDates2[tri] <= rangeEnd) {
                    if (attendanceComments[tri].equals("") == false) {
                        commentRow = true;
                    }
                }
            }
            if (commentRow == true) {
                String strComment = "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\">";
                strComment +="<TR><Th class=\"roundLeft\" width=\"20%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.DateMessageText) + "&nbsp</B></Th>";
                strComment += "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Comments) + "&nbsp<B></Th></TR>";

                for (int trn = 0; trn < attendanceCount; trn++) {
                    if (attendanceDates2[trn] >= rangeStart && attendanceDates2[trn] <= rangeEnd) {
                        if (attendanceComments[trn].equals("") == false) {
                            String commentDate = datePick.getMonthName(ProgressReport.this,attendanceDates2[trn])+ " " + datePick.getDayOfMonth(ProgressReport.this,attendanceDates2[trn]) ;
                            strComment += "<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp" + commentDate  + "&nbsp&nbsp" + "</TD>";
                            // Every "*!" in stored text is shown as a comma.
                            strComment += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp" + attendanceComments[trn].replace("*!", ",") + "</TD></TR>";
                        }
                    }
                }
                strComment += "</TABLE>";
                sb.append(strComment + "<BR>");
            }

        }
        // Assignments are shown only when one falls inside the range and includeAssignments is
        // set.
        boolean includeRow = false;
        for(int i = 0;i <assignmentCount;i++){
            if(assignmentDates3[i] >= rangeStart && assignmentDates3[i] <= rangeEnd){
                includeRow = true;
            }
        }
        if(includeRow == true && includeAssignments == true) {
            if (includeCharts == true) {

                // Compact mode uses the grade-count chart at 300 pixels; otherwise the per-item
                // histogram is drawn at 450 pixels.
                if (compactMode == true) {
                    computeGradeCounts();
                    //Draw the Chart
                    Bitmap nChartBitmap = createChartBitmap();
                    //Add Bitmap Chart to the report html as image
                    ByteArrayOutputStream byteStreamNc = new ByteArrayOutputStream();
                    nChartBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStreamNc);
                    String base64valueNc = Base64.encodeBase64String(byteStreamNc.toByteArray());
                    // Scales the height to the fixed 300 pixel width while keeping the aspect
                    // ratio, e.g. 600x400 gives 400 * 300 / 600 = 200; multiplying before dividing
                    // keeps integer truncation from dropping the result to 0.
                    int dstHeight = nChartBitmap.getHeight() * 300 / nChartBitmap.getWidth();
                    // Add it as an img in the HTML
                    String imageNc = "<img src='data:image/png;base64,"
                            + base64valueNc + "' width=\"" + 300 + "\" height=\"" + dstHeight + "\"><BR><BR>";
                    sb.append(imageNc);
                } else {
                    computeItemHistogram(selectedPeriod);
                    //Draw the Chart
                    Bitmap nChartBitmap = renderGradeChartBitmap();
                    //Add Bitmap Chart to the report html as an image
                    ByteArrayOutputStream byteStreamNc = new ByteArrayOutputStream();
                    nChartBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStreamNc);
                    String base64valueNc = Base64.encodeBase64String(byteStreamNc.toByteArray());
                    // Same scaling at 450 pixels wide, e.g. 900x600 gives 600 * 450 / 900 = 300.
                    int dstHeight = nChartBitmap.getHeight() * 450 / nChartBitmap.getWidth();
                    // Add it as an img in the HTML
                    String imageNc = "<img src='data:image/png;base64,"
                            + base64valueNc + "' width=\"" + 450 + "\" height=\"" + dstHeight + "\"><BR><BR>";
                    sb.append(imageNc);
                }
            }
            GradebookCalculator Gradebook01 = new GradebookCalculator();
            //get Student Id
            studentId = studentFirstName + studentLastName + studentPhotoInput;
            // A grade of -1 means no grade can be shown and is printed as GradeNA below.
            double cGrade = Gradebook01.getStudentGrade(ProgressReport.this, studentId, selectedPeriod);
            String cPoints = "";
            // Points are fetched only when standards and weighting are both off; otherwise cPoints
            // stays empty.
            if(standardEnabled == false && loadedWeightingEnabled == false){
                cPoints = Gradebook01.getStudentPoints(ProgressReport.this, studentId, selectedPeriod);
            }
            boolean includeCategoryGrades = true;
            // The category table needs categories enabled and at least one category; otherwise
            // only the single overall grade line is written.
            if (loadedCategoryEnabled == false || categoryCount == 0) {
                includeCategoryGrades = false;
            }
            if(includeCategoryGrades == true){

                // Holds at most 10 categories; gradeValues arrives as earned and possible pairs,
                // so gradeValues.length / 2 must not exceed 10, and categoryCount must not exceed
                // the pairs filled, because unfilled slots are null when compared below.
                String categoryPercent[] = new String[10];
                GradebookCalculator Gradebook02 = new GradebookCalculator();
                float[] gradeValues;
                String studentId2 = "";
                studentId2 = studentFirstName + studentLastName + studentPhotoInput;
                gradeValues = Gradebook02.getCategoryPoints(ProgressReport.this, selectedPeriod, studentId2);
                for (int i = 0; i < gradeValues.length / 2; i++) {
                    // A category with zero possible points is left empty and shown as N/A, which
                    // also avoids dividing by zero.
                    if (gradeValues[i * 2 + 1] == (float) 0.00) {
                        categoryPercent[i] = "";
                    } else {
                        // With showPercent set, the letter grade comes first and the percent
                        // follows in parentheses.
                        if(showPercent == false) {
                            // Percent is earned * 100 / possible, e.g. 45 of 50 gives 90%.
                            categoryPercent[i] = formatNumber(((gradeValues[2 * i] * (float) 100.00) / (gradeValues[2 * i + 1])))  + "%";
                        }else{
                            categoryPercent[i] = Gradebook02.getLetterGrade(ProgressReport.this,(((gradeValues[2 * i] * (float) 100.00) / (gradeValues[2 * i + 1]))), classId) + " ("+ formatNumber(((gradeValues[2 * i] * (float) 100.00) / (gradeValues[2 * i + 1]))) +  "%)";

                        }
                    }
                }
                String htmlPiece = "<TABLE BORDER=\"0\" BGCOLOR=\"#FAFAFA\" cellpadding=\"4\" style=\"border-collapse:collapse;\"><TR>";
                htmlPiece+="<TH class=\"roundLeft\" BGCOLOR=\"#0F73C6\"><FONT SIZE=4>" + getString(R.string.CurrentGrade)+"</TH>";

                for (int i = 0; i < categoryCount; i++) {
                    // Every header but the last is plain; the last one gets the roundRight class.
                    if (i < categoryCount - 1) {
                        if (loadedWeightingEnabled == true) {
                            htmlPiece +=  "<TH BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=4>" + categoryHeaders[i] + "<BR>(" + categoryWeights[i] + "%)</TH>";

                        } else {
                            htmlPiece +=  "<TH BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><FONT SIZE=4>" + categoryHeaders[i] + "</TH>";
                        }
                    } else {
                        if (loadedWeightingEnabled == true) {
                            htmlPiece +=  "<TH class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT SIZE=4>" + categoryHeaders[i] + "<BR>(" + categoryWeights[i] + "%)</TH>";

                        } else {
                            htmlPiece += "<TH class=\"roundRight\"BGCOLOR=\"#0F73C6\"><FONT SIZE=4>" + categoryHeaders[i] + "</TH>";
                        }
                    }

                }

                htmlPiece += "</TR><TR>";
                // The -1 grade gets a GradeNA cell in place of a percent.
                if (cGrade == -1) {
                    htmlPiece +=  "<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4><B>" + getString(R.string.GradeNA) + "</B></TD>";
                } else {
                    if (loadedGradeScaleEnabled == true) {
                        String rGrade = Gradebook01.getLetterGrade(ProgressReport.this, cGrade, selectedPeriod);
                        // Compact or weighted reports leave the points total off the grade.
                        if(compactMode == true || loadedWeightingEnabled == true) {
                            htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + rGrade + "  , " + formatNumber(cGrade) + "%" + "</TD>";
                        }else{
                            htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + rGrade + "  , " + formatNumber(cGrade) + "%" + "&nbsp&nbsp(" + cPoints + ")" + "</TD>";
                        }
                    } else {
                        if(compactMode == true || loadedWeightingEnabled == true) {
                            htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + formatNumber(cGrade) + "%" + "</TD>";
                        }else{
                            htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + formatNumber(cGrade) + "%" + "&nbsp&nbsp(" + cPoints + ")" + "</TD>";

                        }
                    }
                }
                for (int i = 0; i < categoryCount; i++) {
                    if (categoryPercent[i].equals("")) {
                        htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + "N/A" + "</TD>";

                    } else {
                        htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + categoryPercent[i] + "</TD>";
                    }
                }
                htmlPiece+="</TR></TABLE><BR>";
                sb.append(htmlPiece);

            }else {
                if (cGrade == -1) {
                    sb.append("<FONT SIZE=4>" + getString(R.string.GradeNA) + " </FONT><BR>");
                } else {
                    if (loadedGradeScaleEnabled == true) {
                        String rGrade = Gradebook01.getLetterGrade(ProgressReport.this, cGrade, selectedPeriod);
                        if(compactMode == true || loadedWeightingEnabled == true) {
                            sb.append("<FONT SIZE=4>" + getString(R.string.Grade) + ": " + rGrade + "  , " + formatNumber(cGrade) + "%" + " </FONT><BR>");
                        }else{
                            sb.append("<FONT SIZE=4>" + getString(R.string.Grade) + ": " + rGrade + "  , " + formatNumber(cGrade) + "%" + "&nbsp&nbsp(" + cPoints + ")" + " </FONT><BR>");
                        }
                    } else {
                        if(compactMode == true || loadedWeightingEnabled == true) {
                            sb.append("<FONT SIZE=4>" + getString(R.string.Grade) + ": " + formatNumber(cGrade) + "%" + " </FONT><BR>");

                        }else{
                            sb.append("<FONT SIZE=4>" + getString(R.string.Grade) + ": " + formatNumber(cGrade) + "%" + "&nbsp&nbsp(" + cPoints + ")" + "</FONT><BR>");
                        }
                    }
                }
            }
            String htmlPiece = "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\"><TR>";
            // The category column is added only when categories are enabled; without it the fixed
            // widths 15, 35, 20 and 30 percent add up to the whole table.
            if (loadedCategoryEnabled) {

                htmlPiece += "<Th width=\"15%\" class=\"roundLeft\" BGCOLOR=\"#0F73C6\" ><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.DateMessageText) + "&nbsp</B></Th>";
                htmlPiece += "<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Title) + "&nbsp</B></Th>";
                htmlPiece += "<Th BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.CategoryText) + "&nbsp</B></Th>";
                htmlPiece += "<Th width=\"18%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Grade) + "&nbsp</B></Th>";
                htmlPiece += "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Comments) + "&nbsp</B></Th></TR>";

            } else {
                htmlPiece += "<Th class=\"roundLeft\" width=\"15%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.DateMessageText) + "&nbsp</B></Th>";
                htmlPiece += "<Th width=\"35%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Title) + "&nbsp</B></Th>";
                htmlPiece += "<Th width=\"20%\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Grade) + "&nbsp</B></Th>";
                htmlPiece += "<Th width=\"30%\" class=\"roundRight\" BGCOLOR=\"#0F73C6\"><FONT COLOR = \"FFFFFF\"><B><FONT SIZE=4>&nbsp" + getString(R.string.Comments) + "&nbsp</B></Th></TR>";
            }


            for (int i = 0; i < assignmentCount; i++) {
                if (assignmentDates3[i] >= rangeStart && assignmentDates3[i] <= rangeEnd) {
                    String scoreDate = datePick.getMonthName(ProgressReport.this,assignmentDates3[i])+ " " + datePick.getDayOfMonth(ProgressReport.this,assignmentDates3[i]) ;
                    htmlPiece += "<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp" + scoreDate  + "&nbsp&nbsp" + "</TD>";
                    htmlPiece += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp" + assignmentTitles2[i].replace("*!", ",") + "&nbsp&nbsp" + "</TD>";
                    if (loadedCategoryEnabled) {
                        htmlPiece += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp" + assignmentCategories3[i] + "&nbsp&nbsp" + "</TD>";
                    }
                    GradebookCalculator cPointB = new GradebookCalculator();
                    String cPointText = cPointB.getScoreText(ProgressReport.this, assignmentIds[i], selectedPeriod);

                    int cColor = cPointB.getScoreColor(ProgressReport.this, assignmentIds[i], assignmentMaxPoints[i], selectedPeriod);
                    // Masks off the alpha byte so only RGB is written, e.g. 0xFF336699 becomes
                    // "#336699".
                    String hexColor = String.format("#%06X", (0xFFFFFF & cColor));
                    // An empty score text still gets a blank cell, so every row keeps the same
                    // number of columns.
                    if(cPointText.equals("")){

                        htmlPiece += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp&nbsp&nbsp"+"</TD>";

                    }else{
                        // If building the cell throws NumberFormatException, the score is shown
                        // without the "/ max" suffix.
                        try{
                            if(compactMode == true) {

                                htmlPiece += "<TD align=\"center\"" + "BGCOLOR=\"#EBEBEB\"" + ">" + "<FONT SIZE=" + "4" + " FONT COLOR = \"" + hexColor + "\">" + "&nbsp&nbsp" + cPointText + "&nbsp&nbsp" + "</TD>";
                            }else{
                                htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4 FONT COLOR = \"" + hexColor + "\">" + "&nbsp&nbsp" + cPointText + " / " + assignmentMaxPoints[i] + "&nbsp&nbsp" + "</TD>";
                            }
                        }catch (NumberFormatException e){
                            htmlPiece += "<TD align=\"center\"BGCOLOR=\"#EBEBEB\"><FONT SIZE=4 FONT COLOR = \"" + hexColor + "\">" + "&nbsp&nbsp" + cPointText  + "&nbsp&nbsp" + "</TD>";
                        }
                    }
                    htmlPiece += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp" + assignmentComments2[i].replace("*!", ",") + "&nbsp&nbsp" + "</TD></TR>";
                }
            }
            htmlPiece+="</TABLE>";
            sb.append(htmlPiece + "<BR>");
        }
        boolean includeNoteRow = false;
            // The notes section needs at least one note inside the range and includeStudentNotes
            // set.
            for(int i8 = 0; i8 < loadedNoteCount;i8++){
                if(loadedNoteTimes[i8] >= rangeStart && loadedNoteTimes[i8] <= rangeEnd){
                    includeNoteRow = true;
                }
            }
            if(includeNoteRow == true && includeStudentNotes == true) {

                    String noteTitle = "<FONT SIZE=4>" + getString(R.string.Notes) +"</FONT>";
                sb.append(noteTitle);
                String strNote = "<TABLE BORDER=\"0\" cellpadding=\"2\" style=\"border-collapse:collapse;\"><TR>";
                    strNote += "<Th class=\"roundLeft\" width=\"15%\" BGCOLOR=\"#0F73C6\" width=\"10%\"><B><FONT SIZE=4>&nbsp&nbsp" + getString(R.string.DateMessageText)+"&nbsp&nbsp</B></TD>";
                    strNote += "<Th class=\"roundRight\" BGCOLOR=\"#0F73C6\"><B><FONT SIZE=4>&nbsp&nbsp" + getString(R.string.Notes)+"&nbsp&nbsp</B></TD>";

                    strNote += "</TR>";
                    for (int inb = 0; inb < loadedNoteCount; inb++) {

                        if (loadedNoteTimes[inb] >= rangeStart && loadedNoteTimes[inb] <= rangeEnd) {
                            String noteDate = datePick.getMonthName(ProgressReport.this,loadedNoteTimes[inb])+ " " + datePick.getDayOfMonth(ProgressReport.this,loadedNoteTimes[inb]) ;
                            strNote += "<TR><TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>&nbsp&nbsp" + noteDate + "&nbsp&nbsp" + "</TD>";

                            String hexColorNote = "";
                            boolean noteFound = false;
                            // Up to 10 keyword slots are checked and empty slots are skipped;
                            // positive keywords are tried before negative ones, and noteFound
                            // makes sure each note gets exactly one text cell.
                            for (int ig = 0; ig < 10; ig++) {
                                if (noteFound == false && positiveKeywords[ig].equals("") == false) {
                                    if (noteTexts[inb].equals(positiveKeywords[ig])) {
                                        // Positive matches use the first attendance color and
                                        // negative matches the second.
                                        hexColorNote = attendanceColors2[0];
                                        // "|" in a note becomes a line break, and "*!" is shown as
                                        // a comma.
                                        strNote += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4 FONT COLOR = \"" + hexColorNote + "\">" + "&nbsp&nbsp" + loadedNoteTexts[inb].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                                        noteFound = true;
                                    }
                                }
                            }
                            for (int ig = 0; ig < 10; ig++) {
                                if (noteFound == false && negativeKeywords[ig].equals("") == false) {
                                    if (loadedNoteTexts[inb].equals(negativeKeywords[ig])) {
                                        hexColorNote = attendanceColors2[1];
                                        strNote += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4 FONT COLOR = \"" + hexColorNote + "\">" + "&nbsp&nbsp" + loadedNoteTexts[inb].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD></TR>";
                                        noteFound = true;
                                    }
                                }
                            }
                            // A note that matches no keyword is shown in the default color.
                            if (noteFound == false) {
                                strNote += "<TD BGCOLOR=\"#EBEBEB\"><FONT SIZE=4>" + "&nbsp&nbsp" + loadedNoteTexts[inb].replace("*!", ",").replace("|", "<br>") + "&nbsp&nbsp" + "</TD></TR>";

                            }
                        }
                    }
                    strNote +="</TABLE>";
                    sb.append(strNote);
                }
        // The result is stored in reportHtml rather than returned; each call replaces the previous
        // report.
        reportHtml = sb.toString();
    }
}
