/*
 * Turns an epoch-millisecond instant into day, month and year parts in whichever calendar the
 * stored "dateDisplayFormat" preference names ("western", "persian", "islamic" or "hebrew"), and
 * renders a class seating chart into a bitmap. Each date getter reopens the "UserDB" preferences
 * and rereads the format on every call, so a changed setting takes effect on the next call, and an
 * unmatched value leaves the getter's empty-string or 0 default. formatDate joins three of the
 * getters. createSeatingChart reads active students, saved seat positions and an optional template
 * from the same preferences, builds an off-screen RelativeLayout of seat tiles, measures and lays
 * it out itself, then draws it into a new bitmap.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.icu.util.HebrewCalendar;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import com.ibm.icu.util.PersianCalendar;
import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;

/**
 * Keeps no state between calls except the preferences reference, which every method reassigns
 * before reading it, so nothing from one call affects the next.
 */
public class CalendarSeatingHelper {
    SharedPreferences preferences;
    /**
     * 0 equals Context.MODE_PRIVATE and is the mode passed to every getSharedPreferences call
     * here.
     */
    int prefsMode = 0;

    /**
     * Returns the weekday name for the instant in the configured calendar. Western gives the
     * locale's abbreviation ("EEE"), Persian gives the full ICU name in Persian, and Islamic and
     * Hebrew look the name up in comma-separated string resources. If no branch matches, the
     * result is "".
     */
    public String getDayOfWeekName(Context context, long thisTimeInMillisLong) {
        String displayDate = "";
        String dayOfWeekPattern = "EEE";
        String islamicDayOfWeekString;
        String[] islamicDayOfWeekNames;
        SimpleDateFormat format;

        // Get the date-display format
        preferences = context.getSharedPreferences("UserDB", prefsMode);
        // An unset preference counts as "western", so a fresh install uses Gregorian names.
        displayDate = preferences.getString("dateDisplayFormat", "western");
        format = new SimpleDateFormat(dayOfWeekPattern, Locale.getDefault());

        // Local Variables
        Date date = new Date(thisTimeInMillisLong);

        String dayofWeekName = "";

        // The branches are separate ifs rather than else-ifs, but at most one can match because
        // each compares the same string for equality.
        if (displayDate.equals("western")) {
            dayofWeekName = format.format(date);
        }

        // The Persian branch reads the local year, month and day and rebuilds a GregorianCalendar
        // at local midnight of that day. The ICU conversion therefore works on the calendar day
        // the user sees, not on the exact time of day.
        if (displayDate.equals("persian")) {
            Calendar calendarInstance = Calendar.getInstance();
            calendarInstance.setTime(date);
            Integer nativeDay = calendarInstance.get(Calendar.DAY_OF_MONTH);
            Integer nativeMonth = calendarInstance.get(Calendar.MONTH);
            Integer nativeYear = calendarInstance.get(Calendar.YEAR);
            PersianCalendar PC = new PersianCalendar(new GregorianCalendar(nativeYear, nativeMonth, nativeDay).getTime());
            // "EEEE" is the full weekday name in the fa_IR locale with the Persian calendar,
            // unlike the abbreviated western form.
            dayofWeekName = new com.ibm.icu.text.SimpleDateFormat("EEEE", new com.ibm.icu.util.ULocale("fa_IR@calendar=persian")).format(PC.getTime());
        }

        if (displayDate.equals("islamic")) {
            // Joda's getDayOfWeek follows ISO, 1 = Monday to 7 = Sunday, so
            // IslamicDaysOfWeekNative must list seven names starting with Monday; the minus one
            // maps the day to index 0..6.
            DateTime calendar = new DateTime(thisTimeInMillisLong).withChronology(IslamicChronology.getInstance());
            islamicDayOfWeekString = context.getResources().getString(R.string.IslamicDaysOfWeekNative);
            islamicDayOfWeekNames = islamicDayOfWeekString.split(",");
            dayofWeekName = islamicDayOfWeekNames[calendar.getDayOfWeek() - 1];
        }

        // android.icu.util.HebrewCalendar exists only from API 24, so on older devices a "hebrew"
        // setting matches no branch and the method returns "".
        if (Build.VERSION.SDK_INT > 23) {
            if (displayDate.equals("hebrew")) {
                HebrewCalendar hc = new HebrewCalendar(date);
                String[] hebrewDayNames = context.getResources().getString(R.string.HebrewDaysOfWeekNative).split(",");
                // ICU numbers DAY_OF_WEEK from 1 = Sunday to 7 = Saturday, so
                // HebrewDaysOfWeekNative starts at Sunday, a different order from the Islamic
                // list.
                dayofWeekName = hebrewDayNames[hc.get(HebrewCalendar.DAY_OF_WEEK) - 1];
            }
        }

        return dayofWeekName;
    }

    /**
     * Returns the month name in the configured calendar: the locale's "MMM" abbreviation for
     * western, and an entry from a comma-separated native-name resource for the other three.
     * Returns "" when no branch matches.
     */
    public String getMonthName(Context context, long thisTimeInMillisLong) {
        String displayDate = "";
        String monthPattern = "MMM";
        String[] persianMonthString;
        String[] islamicMonthString;
        SimpleDateFormat format;

        // Get the date-display format
        preferences = context.getSharedPreferences("UserDB", prefsMode);
        displayDate = preferences.getString("dateDisplayFormat", "western");
        format = new SimpleDateFormat(monthPattern, Locale.getDefault());

        // Local Variables
        Date date = new Date(thisTimeInMillisLong);
        String yearMonth = "";

        if (displayDate.equals("western")) {
            yearMonth = format.format(date);
        }

        if (displayDate.equals("persian")) {
            // Same local-midnight rebuild as in getDayOfWeekName, so the Persian month follows the
            // local calendar day.
            Calendar calendarInstance = Calendar.getInstance();
            calendarInstance.setTime(date);
            Integer nativeDay = calendarInstance.get(Calendar.DAY_OF_MONTH);
            Integer nativeMonth = calendarInstance.get(Calendar.MONTH);
            Integer nativeYear = calendarInstance.get(Calendar.YEAR);
            PersianCalendar PC = new PersianCalendar(new GregorianCalendar(nativeYear, nativeMonth, nativeDay).getTime());
            // ICU's MONTH field is zero-based, so p runs 1..12; for example, the first Persian
            // month gives p = 1 and index 0.
            int p = PC.get(PersianCalendar.MONTH) + 1;
            persianMonthString = context.getResources().getString(R.string.PersianMonthsNative).split(",");
            // The month is used as one-based here, so PersianMonthsNative must list the
            // months starting at the one for value 1.
            yearMonth = persianMonthString[p - 1];
        }

        if (displayDate.equals("islamic")) {
            DateTime calendar = new DateTime(thisTimeInMillisLong).withChronology(IslamicChronology.getInstance());
            islamicMonthString = context.getResources().getString(R.string.IslamicMonthsNative).split(",");
            // As above, IslamicMonthsNative is indexed by the month of year minus one.
            yearMonth = islamicMonthString[calendar.getMonthOfYear() - 1];
        }

        if (Build.VERSION.SDK_INT > 23) {
            if (displayDate.equals("hebrew")) {
                HebrewCalendar hc = new HebrewCalendar(date);
                String[] hebrewMonthNative = context.getResources().getString(R.string.HebrewMonthsNative).split(",");
                // ICU's HebrewCalendar numbers MONTH from 0 and has 13 values, including the
                // leap-year Adar I. The resource is indexed directly without an offset and must
                // hold 13 names in that order.
                yearMonth = hebrewMonthNative[hc.get(HebrewCalendar.MONTH)];
            }
        }
        return yearMonth;
    }

    /**
     * Returns a numeric month whose base depends on the branch: western and Hebrew are zero-based
     * (0..11 and 0..12), while Persian and Islamic are one-based (1..12). Callers comparing
     * results across formats must allow for this. An unmatched format returns 0.
     */
    public int getMonthIndex(Context context, long thisTimeInMillisLong) {
        String displayDate = "";
        int monthindex = 0;

        // Get the date-display format
        preferences = context.getSharedPreferences("UserDB", prefsMode);
        displayDate = preferences.getString("dateDisplayFormat", "western");

        // Local Variables
        Date date = new Date(thisTimeInMillisLong);

        if (displayDate.equals("western")) {
            Calendar calendarInstance = new GregorianCalendar();
            calendarInstance.setTimeInMillis(thisTimeInMillisLong);
            // Calendar.MONTH is zero-based, so January yields 0.
            monthindex = calendarInstance.get(Calendar.MONTH);
        }

        if (displayDate.equals("persian")) {
            Calendar calendarInstance = Calendar.getInstance();
            calendarInstance.setTime(date);
            Integer nativeDay = calendarInstance.get(Calendar.DAY_OF_MONTH);
            Integer nativeMonth = calendarInstance.get(Calendar.MONTH);
            Integer nativeYear = calendarInstance.get(Calendar.YEAR);
            PersianCalendar PC = new PersianCalendar(new GregorianCalendar(nativeYear, nativeMonth, nativeDay).getTime());
            // The +1 makes the Persian index one-based, matching the p used in getMonthName.
            monthindex = PC.get(PersianCalendar.MONTH) + 1;
        }

        if (displayDate.equals("islamic")) {
            DateTime calendar = new DateTime(thisTimeInMillisLong).withChronology(IslamicChronology.getInstance());
            // Joda's monthOfYear is already one-based, 1..12.
            monthindex = calendar.getMonthOfYear();
        }

        if (Build.VERSION.SDK_INT > 23) {
            if (displayDate.equals("hebrew")) {
                HebrewCalendar hc = new HebrewCalendar(date);
                monthindex = hc.get(HebrewCalendar.MONTH);
            }
        }
        return monthindex;
    }

    /**
     * Returns the day of the month as text. Western uses pattern "d", so there is no zero padding,
     * and the other calendars format the field with Integer.toString.
     */
    public String getDayOfMonth(Context context, long thisTimeInMillisLong) {
        String displayDate = "";
        String dayOfMonth = "d";
        SimpleDateFormat format;

        // Get the date-display format
        preferences = context.getSharedPreferences("UserDB", prefsMode);
        displayDate = preferences.getString("dateDisplayFormat", "western");
        format = new SimpleDateFormat(dayOfMonth, Locale.getDefault());

        // Local Variables
        Date date = new Date(thisTimeInMillisLong);
        String dayOfMonthString = "";

        if (displayDate.equals("western")) {
            dayOfMonthString = format.format(date);
        }

        if (displayDate.equals("persian")) {
            // Rebuilds the date at local midnight before the Persian conversion, as the other
            // Persian branches do.
            Calendar calendarInstance = Calendar.getInstance();
            calendarInstance.setTime(date);
            Integer nativeDay = calendarInstance.get(Calendar.DAY_OF_MONTH);
            Integer nativeMonth = calendarInstance.get(Calendar.MONTH);
            Integer nativeYear = calendarInstance.get(Calendar.YEAR);
            PersianCalendar PC = new PersianCalendar(new GregorianCalendar(nativeYear, nativeMonth, nativeDay).getTime());
            dayOfMonthString = Integer.toString(PC.get(PersianCalendar.DAY_OF_MONTH));
        }

        if (displayDate.equals("islamic")) {
            DateTime calendar = new DateTime(thisTimeInMillisLong).withChronology(IslamicChronology.getInstance());
            dayOfMonthString = Integer.toString(calendar.getDayOfMonth());
        }

        if (Build.VERSION.SDK_INT > 23) {
            if (displayDate.equals("hebrew")) {
                HebrewCalendar hc = new HebrewCalendar(date);
                dayOfMonthString = Integer.toString(hc.get(HebrewCalendar.DAY_OF_MONTH));
            }
        }
        return dayOfMonthString;
    }

    /**
     * Returns the year number in the configured calendar as text, or "" when no branch matches.
     */
    public String getYearString(Context context, long thisTimeInMillisLong) {
        preferences = context.getSharedPreferences("UserDB", prefsMode);
        String displayDate = preferences.getString("dateDisplayFormat", "western");
        Date date = new Date(thisTimeInMillisLong);
        String yearString = "";

        if (displayDate.equals("western")) {
            yearString = new SimpleDateFormat("yyyy", Locale.getDefault()).format(date);
        }

        if (displayDate.equals("persian")) {
            // Unlike the other Persian branches, this one builds the PersianCalendar straight from
            // the instant, without the local-midnight rebuild.
            yearString = Integer.toString(new PersianCalendar(date).get(PersianCalendar.YEAR));
        }

        if (displayDate.equals("islamic")) {
            yearString = Integer.toString(new DateTime(thisTimeInMillisLong).withChronology(IslamicChronology.getInstance()).getYear());
        }

        if (Build.VERSION.SDK_INT > 23) {
            if (displayDate.equals("hebrew")) {
                // EXTENDED_YEAR gives the continuous Hebrew year number, not an era-relative
                // value.
                yearString = Integer.toString(new HebrewCalendar(date).get(HebrewCalendar.EXTENDED_YEAR));
            }
        }
        return yearString;
    }

    /**
     * Produces "<month> <day>, <year>" in one calendar; each getter rereads the preference
     * separately. When the format matches no branch, all three parts are empty and the result is "
     * , ".
     */
    public String formatDate(Context context, long thisTimeInMillisLong) {
        return getMonthName(context, thisTimeInMillisLong) + " " + getDayOfMonth(context, thisTimeInMillisLong) + ", " + getYearString(context, thisTimeInMillisLong);
    }

    public String formatTime(Context context, long thisTimeInMillisLong) {
        // Uses the device's 12/24-hour setting and always shows ordinary clock time, whatever
        // dateDisplayFormat says.
        return android.text.format.DateFormat.getTimeFormat(context).format(new Date(thisTimeInMillisLong));
    }

    /**
     * Builds a bitmap of one class's seating chart. chartNum 1 selects the first set of seat and
     * template keys, and any other value selects the "Two" keys. The class is identified by
     * classIndex, which is derived from classGrYr, classPeriod and classLGID, while clssName and
     * chartNum appear only in the title.
     */
    public Bitmap createSeatingChart(Context context, String clssName, int chartNum, int classGrYr, int classPeriod, int classLGID) {
        // Lay out the seating chart and render it to a bitmap
        int seatWidth;
        int seatHeight;
        String[] seatingCoordinates;
        float density = context.getResources().getDisplayMetrics().density;
        // Packs the three numbers into one key suffix; for example, 9, 3 and 12 give 90000 + 300 +
        // 12 = 90312.
        int classIndex = classGrYr * 10000 + classPeriod * 100 + classLGID;
        // The 5 dp tile padding converted to pixels.
        int gap = (int) (5 * density);
        preferences = context.getSharedPreferences("UserDB", prefsMode);
        String classKey = "classStudentNames" + classIndex;
        // The default " , " splits into two blank fields, which gives a class size of 0, so a
        // class with no stored list produces a chart without seats.
        String classList = preferences.getString(classKey, " , ");
        String[] nameList = classList.split(",");
        // The list is one leading field, then four fields per student (first name, last name, ID,
        // status), then one trailing field, so the length is 4n + 2. Example: 10 fields give (10 -
        // 2) / 4 = 2 students.
        int classSize = (nameList.length - 2) / 4;
        int classSize2 = 0;
        String[] studentFirstNames = new String[classSize];
        String[] studentLastNames = new String[classSize];
        String[] studentIDs = new String[classSize];
        // Only students whose status field is "active" are kept. They are packed into the first
        // classSize2 slots, so later slots stay null, and every later loop stops at classSize2.
        for (int i = 0; i < classSize; i++) {
            if (nameList[i * 4 + 4].equals("active")) {
                studentFirstNames[classSize2] = nameList[i * 4 + 1];
                studentLastNames[classSize2] = nameList[i * 4 + 2];
                studentIDs[classSize2] = nameList[i * 4 + 3];
                classSize2++;
            }
        }
        RelativeLayout rl = new RelativeLayout(context);
        rl.setBackgroundColor(Color.rgb(250, 250, 250));
        // Tiles are 75 × 90 dp and the photo is 70% of the tile width; at density 2 this gives 150
        // × 180 px with a 105 px photo.
        seatWidth = (int) (75 * density);
        seatHeight = (int) (90 * density);
        int photoSize = (int) (seatWidth * 0.7);
        // Template placeholder slots are 6 px smaller than seat tiles in each direction.
        int newSeatWidth = seatWidth - 6;
        int newSeatHeight = seatHeight - 6;
        int templateInt = 0;
        if (chartNum == 1) {
            String templateAr1 = "seatingChartTemplateInt" + classIndex;
            // A stored template number of 0, which is also the default, means no template is
            // drawn.
            templateInt = preferences.getInt(templateAr1, 0);
        } else {
            String templateAr1 = "seatingChartTemplateIntTwo" + classIndex;
            templateInt = preferences.getInt(templateAr1, 0);
        }
        // Room for 200 template slots. Their coordinates stay in dp until placement, when they are
        // multiplied by density.
        LinearLayout[] template = new LinearLayout[200];
        int[][] templateCoords = new int[200][2];
        // One drawable object is set as the background of every template slot.
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(Color.rgb(200, 200, 200));
        int templateInt2 = 0;
        if (templateInt != 0) {
            // The template key combines the template number with classGrYr, not the full
            // classIndex, so classes sharing a classGrYr value read the same template coordinates.
            String seatingCoordinatesString2 = preferences.getString("templateCoordinates" + templateInt + "-" + classGrYr, " , ");
            seatingCoordinates = seatingCoordinatesString2.split(",");
            // One leading field, then x,y pairs, then one trailing field: (length - 2) / 2 slots.
            templateInt2 = (seatingCoordinates.length - 2) / 2;
            for (int i = 0; i < templateInt2; i++) {
                template[i] = new LinearLayout(context);
                template[i].setOrientation(LinearLayout.VERTICAL);
                template[i].setBackground(gd);
                // Stored coordinates may be decimal; the cast truncates toward zero.
                templateCoords[i][0] = (int) (Double.parseDouble(seatingCoordinates[i * 2 + 1]));
                templateCoords[i][1] = (int) (Double.parseDouble(seatingCoordinates[i * 2 + 2]));
            }
        }
        LinearLayout[] seat = new LinearLayout[classSize2];
        ImageView[] imagePr = new ImageView[classSize2];
        LinearLayout[] imagePrLayout = new LinearLayout[classSize2];
        TextView[] txtViewFirst = new TextView[classSize2];
        TextView[] txtViewLast = new TextView[classSize2];
        FrameLayout[] flBW = new FrameLayout[classSize2];
        TextView[] txtViewFL = new TextView[classSize2];
        int[][] seatingCoordsInt = new int[classSize2][2];
        int seatRecordCount = 0;
        int topGap = (int) (2 * density);
        String seatingCoordinatesString;
        if (chartNum == 1) seatingCoordinatesString = preferences.getString("seatCoordinates" + classIndex, " , ");
        else seatingCoordinatesString = preferences.getString("seatCoordinatesTwo" + classIndex, " , ");
        seatingCoordinates = seatingCoordinatesString.split(",");
        // Seat records hold five fields each: first name, last name, ID, x and y.
        seatRecordCount = (seatingCoordinates.length - 2) / 5; // the number of students with seat coordinates
        boolean seatFound = false;
        // A square filled with the toolbar colour, wrapped as a circular drawable; this one
        // instance is shared by every seat that shows initials instead of a photo.
        Bitmap pBG = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);
        Canvas pBC = new Canvas(pBG);
        pBC.drawColor(android.support.v4.content.ContextCompat.getColor(context, R.color.ToolBarColor));
        pBC.drawBitmap(pBG, 0, 0, null);
        final android.support.v4.graphics.drawable.RoundedBitmapDrawable profileBWMain = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), pBG);
        profileBWMain.setCircular(true);
        profileBWMain.getPaint().setColor(Color.GRAY);
        // One light-grey rounded background shared by all seat tiles.
        GradientDrawable gdBW = new GradientDrawable();
        gdBW.setCornerRadius(10);
        gdBW.setColor(Color.rgb(235, 235, 235));
        for (int i = 0; i < classSize2; i++) {
            for (int j = 0; j < seatRecordCount; j++) {
                // A record matches only when the first name, last name and ID are all equal. The
                // inner loop keeps scanning after a match, so if several records match, the last
                // one sets the position.
                if (studentFirstNames[i].equals(seatingCoordinates[j * 5 + 1]) && studentLastNames[i].equals(seatingCoordinates[j * 5 + 2]) && studentIDs[i].equals(seatingCoordinates[j * 5 + 3])) {
                    double seatX = Double.parseDouble(seatingCoordinates[j * 5 + 4]);
                    seatingCoordsInt[i][0] = (int) seatX; // x
                    double seatY = Double.parseDouble(seatingCoordinates[j * 5 + 5]);
                    seatingCoordsInt[i][1] = (int) seatY; // y
                    seatFound = true;
                }
            }
            // A student with no saved position goes to (30, 10) dp, so several unplaced students
            // end up stacked on the same spot.
            if (seatFound != true) {
                seatingCoordsInt[i][0] = 30; // x
                seatingCoordsInt[i][1] = 10; // y
            }
            // Resets the flag so the next student starts unmatched.
            seatFound = false;

            // Each tile is a vertical column: a photo frame, then the first name, then the last
            // name.
            seat[i] = new LinearLayout(context);
            seat[i].setOrientation(LinearLayout.VERTICAL);
            seat[i].setGravity(Gravity.CENTER_HORIZONTAL);
            seat[i].setBackground(gdBW);
            seat[i].setElevation(5);
            seat[i].setPadding(gap, topGap, gap, topGap);
            imagePr[i] = new ImageView(context);
            flBW[i] = new FrameLayout(context);
            flBW[i].setBackgroundColor(Color.WHITE);
            txtViewFL[i] = new TextView(context);
            txtViewFL[i].setTextColor(Color.WHITE);
            txtViewFL[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            txtViewFL[i].setGravity(Gravity.CENTER);
            // The initials view fills the FrameLayout and is added after the image, so it draws on
            // top of the circular placeholder.
            LinearLayout.LayoutParams prFL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            txtViewFL[i].setLayoutParams(prFL);
            imagePrLayout[i] = new LinearLayout(context);
            imagePrLayout[i].setGravity(Gravity.CENTER_HORIZONTAL);
            flBW[i].addView(imagePr[i]);
            flBW[i].addView(txtViewFL[i]);
            imagePrLayout[i].addView(flBW[i]);
            // The name text size is fixed at 12 dp whatever the number of seats.
            int textSizeBasedOnNumRows = 12;
            txtViewFirst[i] = new TextView(context);
            txtViewFirst[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBasedOnNumRows);
            txtViewFirst[i].setSingleLine(true);
            txtViewFirst[i].setPadding(gap, -2, gap, -2);
            txtViewFirst[i].setTextColor(Color.rgb(30, 30, 30));
            txtViewFirst[i].setText(studentFirstNames[i]);
            txtViewLast[i] = new TextView(context);
            txtViewLast[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeBasedOnNumRows);
            txtViewLast[i].setSingleLine(true);
            txtViewLast[i].setPadding(gap, -2, gap, -2);
            txtViewLast[i].setTextColor(Color.rgb(30, 30, 30));
            txtViewLast[i].setText(studentLastNames[i]);
            seat[i].addView(imagePrLayout[i]);
            seat[i].addView(txtViewFirst[i]);
            seat[i].addView(txtViewLast[i]);
            // Replaces \ / ? : " * > < | with "-" in each part, so a name containing a slash still
            // forms a single file name within the Photos folder.
            String lFNIs = studentFirstNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String lLNIs = studentLastNames[i].replaceAll("[\\\\/?:\"*><|]", "-");
            String lIDNIs = studentIDs[i].replaceAll("[\\\\/?:\"*><|]", "-");
            // The photo looked up is <external storage>/TAPro3/Photos/First_Last_ID.jpg, built
            // from the sanitised parts.
            String fPath = Environment.getExternalStorageDirectory().toString() + "/TAPro3/Photos/" + lFNIs + "_" + lLNIs + "_" + lIDNIs + ".jpg";
            int hasWriteExternalStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // From API 23, if WRITE_EXTERNAL_STORAGE has not been granted, the photo is not read
            // and the tile shows initials instead.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    imagePrLayout[i].setBackgroundColor(Color.rgb(235, 235, 235));
                    flBW[i].setBackgroundColor(Color.rgb(235, 235, 235));
                    imagePr[i].setImageDrawable(profileBWMain);
                    String initials = "";
                    // Initials are the first character of each name, and an empty name is skipped;
                    // for example, "Ana" and "" give "A".
                    if (studentFirstNames[i].length() > 0)
                        initials += studentFirstNames[i].substring(0, 1);
                    if (studentLastNames[i].length() > 0)
                        initials += studentLastNames[i].substring(0, 1);
                    txtViewFL[i].setText(initials);
                } else {
                    File profileImg = new File(fPath);
                    if (profileImg.exists()) {
                        imagePrLayout[i].setBackgroundColor(Color.rgb(235, 235, 235));
                        flBW[i].setBackgroundColor(Color.rgb(235, 235, 235));
                        // Decodes the file through BitmapDrawable; extractThumbnail then
                        // centre-crops and scales it to a photoSize square before it is made
                        // circular.
                        Bitmap myBitmap0 = new BitmapDrawable(context.getResources(), fPath).getBitmap();
                        Bitmap myBitmap = ThumbnailUtils.extractThumbnail(myBitmap0, photoSize, photoSize);
                        android.support.v4.graphics.drawable.RoundedBitmapDrawable d = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), myBitmap);
                        d.setCircular(true);
                        imagePr[i].setImageDrawable(d);
                        // Clears the overlay so no initials are drawn over the photo.
                        txtViewFL[i].setText("");
                    } else {
                        imagePrLayout[i].setBackgroundColor(Color.rgb(235, 235, 235));
                        flBW[i].setBackgroundColor(Color.rgb(235, 235, 235));
                        imagePr[i].setImageDrawable(profileBWMain);
                        String initials = "";
                        if (studentFirstNames[i].length() > 0)
                            initials += studentFirstNames[i].substring(0, 1);
                        if (studentLastNames[i].length() > 0)
                            initials += studentLastNames[i].substring(0, 1);
                        txtViewFL[i].setText(initials);
                    }
                }
            } else {
                // Below API 23 there is no runtime permission to check, so only the file's
                // existence decides between photo and initials.
                File profileImg = new File(fPath);
                if (profileImg.exists()) {
                    imagePrLayout[i].setBackgroundColor(Color.rgb(235, 235, 235));
                    flBW[i].setBackgroundColor(Color.rgb(235, 235, 235));
                    Bitmap myBitmap0 = new BitmapDrawable(context.getResources(), fPath).getBitmap();
                    Bitmap myBitmap = ThumbnailUtils.extractThumbnail(myBitmap0, photoSize, photoSize);
                    android.support.v4.graphics.drawable.RoundedBitmapDrawable d = android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), myBitmap);
                    d.setCircular(true);
                    imagePr[i].setImageDrawable(d);
                    txtViewFL[i].setText("");
                } else {
                    imagePrLayout[i].setBackgroundColor(Color.rgb(235, 235, 235));
                    flBW[i].setBackgroundColor(Color.rgb(235, 235, 235));
                    imagePr[i].setImageDrawable(profileBWMain);
                    String initials = "";
                    if (studentFirstNames[i].length() > 0)
                        initials += studentFirstNames[i].substring(0, 1);
                    if (studentLastNames[i].length() > 0)
                        initials += studentLastNames[i].substring(0, 1);
                    txtViewFL[i].setText(initials);
                }
            }
        }
        // The bounds start at 1366 for the minimums and 0 for the maximums, and are then narrowed
        // to the dp coordinates of every seat and template slot.
        int minXClass = 1366;
        int maxXClass = 0;
        int minYClass = 1366;
        int maxYClass = 0;

        for (int i = 0; i < classSize2; i++) {
            if (seatingCoordsInt[i][0] < minXClass)
                minXClass = seatingCoordsInt[i][0];
            if (seatingCoordsInt[i][0] > maxXClass)
                maxXClass = seatingCoordsInt[i][0];
            if (seatingCoordsInt[i][1] < minYClass)
                minYClass = seatingCoordsInt[i][1];
            if (seatingCoordsInt[i][1] > maxYClass)
                maxYClass = seatingCoordsInt[i][1];
        }
        // Template slots widen the bounds too, so an empty template seat at the edge is not cut
        // off.
        if (templateInt != 0) {
            for (int i = 0; i < templateInt2; i++) {
                if (templateCoords[i][0] < minXClass)
                    minXClass = templateCoords[i][0];
                if (templateCoords[i][0] > maxXClass)
                    maxXClass = templateCoords[i][0];
                if (templateCoords[i][1] < minYClass)
                    minYClass = templateCoords[i][1];
                if (templateCoords[i][1] > maxYClass)
                    maxYClass = templateCoords[i][1];
            }
        }
        // Width is the x-span plus 60 + 40 dp and height is the y-span plus 90 + 40 dp, each with
        // a minimum of 500. Example: x from 30 to 430 gives 400 + 100 = 500. With no seats and no
        // template, the bounds stay at 1366 and 0, the span goes negative, and the minimum of 500
        // applies.
        int widthCL = maxXClass - minXClass + 60 + 40;
        int heightCL = maxYClass - minYClass + 90 + 40;
        if (widthCL < 500) widthCL = 500;
        if (heightCL < 500) heightCL = 500;

        // Shifts the origin 20 dp left and up, then converts it to pixels. Example at density 2:
        // minX 30 becomes 10, which is 20 px, and a seat at x 30 gets leftMargin 60 - 20 = 40 px,
        // which is 20 dp in from the edge.
        minXClass = minXClass - 20;
        int minXClassInt = (int)(minXClass * density);
        minYClass = minYClass - 20;
        int minYClassInt = (int)(minYClass * density);

        // These params carry the unscaled widthCL and heightCL; the pixel size actually used comes
        // from the exact measure specs below.
        rl.setLayoutParams(new LinearLayout.LayoutParams(widthCL, heightCL));
        RelativeLayout.LayoutParams params;

        // From here on, minXClass and minYClass hold pixels, not dp.
        minXClass = minXClassInt;
        minYClass = minYClassInt;

        // Template slots are added before the seats, so seats placed on top of them are drawn over
        // them.
        if (templateInt != 0) {
            for (int i = 0; i < templateInt2; i++) {
                params = new RelativeLayout.LayoutParams(newSeatWidth, newSeatHeight);
                params.leftMargin = (int)(templateCoords[i][0] * density) - minXClass;
                params.topMargin = (int)(templateCoords[i][1] * density) - minYClass;
                rl.addView(template[i], params);
            }
        }
        for (int i = 0; i < classSize2; i++) {
            // Seats use the full tile size, while template slots are 6 px smaller.
            params = new RelativeLayout.LayoutParams(seatWidth, seatHeight);

            params.leftMargin = (int)(seatingCoordsInt[i][0] * density) - minXClass;

            params.topMargin = (int)(seatingCoordsInt[i][1] * density) - minYClass;

            rl.addView(seat[i], params);
        }

        // add title
        TextView layoutTitleText = new TextView(context);
        layoutTitleText.setTextSize(15f);
        layoutTitleText.setTextColor(Color.rgb(30, 30, 30));
        layoutTitleText.setText(clssName + " " + context.getString(R.string.SeatingChartTitle) + " " + chartNum);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Left margin is (widthCL - 200) × density / 2; for widthCL 500 at density 2 that is 300
        // px into a 1000 px-wide chart.
        params.leftMargin = (int)((widthCL - 100 - 100) * density / 2);
        params.topMargin = 0;
        rl.addView(layoutTitleText, params);
        // ##### Measure RL
        rl.measure(View.MeasureSpec.makeMeasureSpec((int) (widthCL * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (heightCL * density), View.MeasureSpec.EXACTLY));
        // The layout is never attached to a window, so it must be measured and laid out here.
        // Without this, getWidth and getHeight would be 0 and createBitmap would throw.
        rl.layout(0, 0, rl.getMeasuredWidth(), rl.getMeasuredHeight());
        // ############### Convert RL to bitmap
        rl.setDrawingCacheEnabled(true);
        int rlHeight = rl.getHeight();
        int rlWidth = rl.getWidth();
        // The bitmap matches the measured size, widthCL × density by heightCL × density; 500 dp at
        // density 2 gives 1000 × 1000 px, about 4 MB at 4 bytes per ARGB_8888 pixel.
        Bitmap bitmap = Bitmap.createBitmap(rlWidth, rlHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        rl.layout(0, 0, rlWidth, rlHeight);
        // draw renders the whole view tree straight into the bitmap's canvas.
        rl.draw(bitmapCanvas);
        rl.setDrawingCacheEnabled(false); // clear drawing cache
        rl.destroyDrawingCache();
        // The caller receives the only reference to the new bitmap.
        return bitmap;
    }
}
