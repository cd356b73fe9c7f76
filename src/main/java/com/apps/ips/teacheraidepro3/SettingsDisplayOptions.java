/*
 * Builds, in code, a settings screen for how student names and dates are displayed, reads the
 * current values from the "UserDB" shared preferences, and writes changes back to the same store.
 * onCreate reads launch extras and stored values, sizes everything from the screen width, builds
 * each row, then calls updateExamples and updateDateExample to fill the preview text. Name-order,
 * student-number, secondary-data and date-format changes are committed as soon as they change. The
 * scroll-view and reverse-order switches are stored only by saveSettings, which runs when the user
 * leaves through the back key or the toolbar home arrow.
 */
package com.apps.ips.teacheraidepro3;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class SettingsDisplayOptions extends AppCompatActivity {

    /**
     * Row holding the reverse-order switch; it is visible only while the scroll-view switch is
     * checked, both at startup and after each click on that switch.
     */
    LinearLayout reverseOrderLayout;
    /**
     * The two example views show a sample student entry and are rewritten by updateExamples;
     * dateExampleView shows today's date and is rewritten by updateDateExample.
     */
    TextView dateExampleView, dateDisplayView, secondaryExampleView, nameExampleView, secondaryDataView;
    String deviceType,market;
    /**
     * preferenceMode 0 is passed straight to getSharedPreferences, which is the private mode.
     * textSize is the base font size in sp, and larger labels add 2 or 4 to it.
     */
    int preferenceMode = 0, visibleClasses, textSize, currentYear, padding,screenHeight,screenWidth,screenWidthDp;
    float scale;
    SwitchCompat scrollViewSwitch, firstNameFirstSwitch, studentNumbersSwitch, reverseOrderSwitch;
    /**
     * Working copies of the stored flags; the click and checked-change listeners update them
     * before they are committed.
     */
    boolean firstNameFirst,showStudentNumbers,useScrollView,reverseOrder;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Replaced in onCreate by the stored value; the date popup sets it to "western", "persian",
     * "islamic" or "hebrew".
     */
    String dateDisplayFormat = "western";
    /**
     * secondaryDataType holds one of "id", "name", "custom1" or "custom2". The custom titles are
     * the second and third entries of the comma-separated custom title list for the current year.
     */
    String secondaryDataType,customTitle1,customTitle2;
    Display display;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the theme's borderless selectable background so that clickable rows and labels
        // can share its resource id for touch feedback.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        preferences = getSharedPreferences("UserDB", preferenceMode);
        preferencesEditor = preferences.edit();
        // The launching intent must carry these extras: deviceType is compared with equals below
        // and would throw if it were missing, and scale drives every pixel size on the screen.
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        currentYear = extras.getInt("currentYear");

        // Only the "ltablet" and "mtablet" device types may rotate; every other device type is
        // locked to portrait.
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        visibleClasses = preferences.getInt("visibleClasses", 10);
        firstNameFirst = preferences.getBoolean("firstNameFirst",true);
        showStudentNumbers = preferences.getBoolean("studentNumbers",false);
        dateDisplayFormat=preferences.getString("dateDisplayFormat", "western");
        secondaryDataType = preferences.getString("secondaryData", "id");
        // The stored value is split on commas, and indexes 1 and 2 are read, so the string must
        // have at least three parts. If nothing is stored for currentYear, the CustomStudent
        // resource string is split instead.
        String[] customTitles = preferences.getString("customTitles"+currentYear, getString(R.string.CustomStudent)).split(",");
        customTitle1 = customTitles[1];
        customTitle2 = customTitles[2];

        // Converts dp-style sizes to pixels with the passed-in density; for example, a scale of
        // 2.0 gives 10 px of padding.
        padding =  (int) (5*scale);
        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Width in dp selects the layout tier below; for example, 1080 px at scale 2.0 gives 540
        // dp.
        screenWidthDp = (int) (screenWidth/scale);
        final ScrollView scrollView = new ScrollView(this);
        scrollView.setScrollbarFadingEnabled(false);
        // Widths above 800 dp use 16 sp text, and all narrower widths use 14 sp.
        if (screenWidthDp > 800) {
            textSize = 16;
        } else if (screenWidthDp > 450) {
            textSize = 14;
        } else {
            textSize = 14;
        }
        // The default used when nothing is stored is true for tablets or widths above 400 dp and
        // false otherwise; a stored value always takes precedence.
        if(deviceType.equals("mtablet") || deviceType.equals("ltablet")){
            useScrollView = preferences.getBoolean("useScrollView",true);
        } else if(screenWidthDp>400){
            useScrollView = preferences.getBoolean("useScrollView",true);
        } else {
            useScrollView = preferences.getBoolean("useScrollView",false);
        }
        reverseOrder = preferences.getBoolean("reverseOrder",false);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable backIcon = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.UIDisplayOptions));
        toolbar.setElevation(10);
        mainLayout.addView(toolbar);
        LinearLayout innerLayout = new LinearLayout(this);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mainLayout.addView(scrollView);
        final int width;
        int width2;
        // width is the settings column width and width2 is the fixed width of each label. For
        // example, at 540 dp and 1080 px, width is 864 and width2 is 540; above 800 dp the column
        // takes half the screen.
        if (screenWidthDp > 800) {
            width = screenWidth/2;
            width2 = (int)(screenWidth*.3);
        } else if (screenWidthDp > 450) {
            width = (int) (screenWidth * .8);
            width2 = (int) (screenWidth * .5);
        } else {
            width = screenWidth;
            width2 = (int) (screenWidth * .55);
        }
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int margin = (int) (5 * scale);
        LinearLayout settingsLayout = new LinearLayout(this);
        settingsLayout.setOrientation(LinearLayout.VERTICAL);
        settingsLayout.setLayoutParams(layoutParams1);
        TextView nameCapTitle = new TextView(this);
        nameCapTitle.setText(getString(R.string.SelectNameCapitalization));
        nameCapTitle.setTextSize(textSize);
        nameCapTitle.setTypeface(null, Typeface.BOLD);
        nameCapTitle.setPadding(margin, margin, margin, margin * 3);
        nameCapTitle.setTextColor(Color.rgb(54, 54, 54));
        // Adds 0.5 before the int cast so the pixel width rounds to nearest; at scale 2.0, 400.5
        // becomes 400.
        int padWidth3 = (int) (200 * scale + 0.5f);
        nameExampleView = new TextView(this);
        nameExampleView.setTextColor(Color.rgb(30, 30, 30));
        nameExampleView.setGravity(Gravity.CENTER);
        nameExampleView.setWidth(padWidth3);
        nameExampleView.setTextSize(textSize + 2);
        secondaryExampleView = new TextView(this);
        secondaryExampleView.setTextColor(Color.rgb(30, 30, 30));
        secondaryExampleView.setGravity(Gravity.CENTER);
        secondaryExampleView.setWidth(padWidth3);
        secondaryExampleView.setPadding(padding*2,0,0,0);
        secondaryExampleView.setTextSize(textSize);
        // Called here because it writes only to nameExampleView and secondaryExampleView, which
        // both exist by this point; the switches it does not touch are created afterwards.
        updateExamples();

        LinearLayout studentNumbersRow = new LinearLayout(this);
        studentNumbersRow.setOrientation(LinearLayout.HORIZONTAL);
        studentNumbersRow.setGravity(Gravity.CENTER_VERTICAL);
        studentNumbersRow.setPadding(margin * 3, margin * 2, margin, margin * 2);
        studentNumbersRow.setClickable(true);
        studentNumbersRow.setBackgroundResource(outValue.resourceId);
        // Tapping anywhere on the row flips the flag and then sets the switch. That fires the
        // switch's checked-change listener, which commits the value and refreshes the examples, so
        // the row needs no save logic of its own.
        studentNumbersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showStudentNumbers) {
                    showStudentNumbers = false;
                } else {
                    showStudentNumbers = true;
                }
                studentNumbersSwitch.setChecked(showStudentNumbers);
            }
        });
        TextView studentNumbersLabel = new TextView(this);
        studentNumbersLabel.setTextSize(textSize);
        studentNumbersLabel.setWidth(width2);
        studentNumbersLabel.setText(getString(R.string.LabelStudentNumbers));
        studentNumbersLabel.setTextColor(Color.rgb(30, 30, 30));
        studentNumbersLabel.setTextSize(textSize+2);
        studentNumbersSwitch = new SwitchCompat(this);
        studentNumbersSwitch.setChecked(showStudentNumbers);
        studentNumbersSwitch.setTextSize(textSize+4);
        // Commits the setting right away and rebuilds the preview, so the sample entry gains or
        // loses its "1. " prefix.
        studentNumbersSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showStudentNumbers = true;
                } else {
                    showStudentNumbers = false;
                }
                preferencesEditor.putBoolean("studentNumbers",showStudentNumbers);
                preferencesEditor.commit();
                updateExamples();
            }
        });

        studentNumbersRow.addView(studentNumbersLabel);
        studentNumbersRow.addView(studentNumbersSwitch);


        LinearLayout firstNamefirstRow = new LinearLayout(this);
        firstNamefirstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstNamefirstRow.setGravity(Gravity.CENTER_VERTICAL);
        firstNamefirstRow.setPadding(margin * 3, margin * 2, margin, margin * 2);
        firstNamefirstRow.setClickable(true);
        firstNamefirstRow.setBackgroundResource(outValue.resourceId);
        // Same pattern as the student-number row: the row tap only changes the switch, and the
        // switch listener does the saving.
        firstNamefirstRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(firstNameFirst) {
                    firstNameFirst = false;
                } else {
                    firstNameFirst = true;
                }
                firstNameFirstSwitch.setChecked(firstNameFirst);
            }
        });
        TextView firstNameFirstLabel = new TextView(this);
        firstNameFirstLabel.setTextSize(textSize);
        firstNameFirstLabel.setWidth(width2);
        firstNameFirstLabel.setText(getString(R.string.LabelFirstNameFirst));
        firstNameFirstLabel.setTextColor(Color.rgb(30, 30, 30));
        firstNameFirstLabel.setTextSize(textSize+2);
        firstNameFirstSwitch = new SwitchCompat(this);
        firstNameFirstSwitch.setChecked(firstNameFirst);
        firstNameFirstSwitch.setTextSize(textSize+4);
        // Commits the name order at once and refreshes the preview between the "First Last" and
        // "Last, First" forms.
        firstNameFirstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    firstNameFirst = true;
                } else {
                    firstNameFirst = false;
                }
                preferencesEditor.putBoolean("firstNameFirst",firstNameFirst);
                preferencesEditor.commit();
                updateExamples();
            }
        });

        firstNamefirstRow.addView(firstNameFirstLabel);
        firstNamefirstRow.addView(firstNameFirstSwitch);

        // secondary data shown for each student
        LinearLayout dataDisplayRow = new LinearLayout(this);
        dataDisplayRow.setOrientation(LinearLayout.HORIZONTAL);
        dataDisplayRow.setGravity(Gravity.CENTER_VERTICAL);
        dataDisplayRow.setPadding(margin * 3, margin * 2, margin, margin * 2);
        TextView secondaryDataTitle = new TextView(this);
        secondaryDataTitle.setTextSize(textSize);
        secondaryDataTitle.setWidth(width2);
        secondaryDataTitle.setText(getString(R.string.SecondaryData));
        secondaryDataTitle.setTextColor(Color.rgb(30, 30, 30));
        secondaryDataTitle.setTextSize(textSize+2);
        secondaryDataView = new TextView(this);
        secondaryDataView.setTextSize(textSize);
        secondaryDataView.setWidth(width2);
        secondaryDataView.setPadding(padding,padding,padding,padding);
        secondaryDataView.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        secondaryDataView.setTextSize(textSize+2);
        secondaryDataView.setBackgroundResource(outValue.resourceId);
        // Opens the secondary-data popup anchored to this label; the choice is committed inside
        // that popup's listener.
        secondaryDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSecondaryData(secondaryDataView);
            }
        });
        dataDisplayRow.addView(secondaryDataTitle);
        dataDisplayRow.addView(secondaryDataView);
        // Labels the current choice. A stored value that matches none of the four types leaves the
        // label empty.
        if (secondaryDataType.equals("id")) {
            secondaryDataView.setText(getString(R.string.StudentID));
        }
        else if(secondaryDataType.equals("name")){
            secondaryDataView.setText(getString(R.string.Name));
        } else if(secondaryDataType.equals("custom1")){
            secondaryDataView.setText(customTitle1);
        } else if(secondaryDataType.equals("custom2")) {
            secondaryDataView.setText(customTitle2);
        }

        LinearLayout dateDisplayRow = new LinearLayout(this);
        dateDisplayRow.setOrientation(LinearLayout.HORIZONTAL);
        dateDisplayRow.setGravity(Gravity.CENTER_VERTICAL);
        dateDisplayRow.setPadding(margin * 3, margin * 2, margin, margin * 2);
        TextView dateDisplayTitle = new TextView(this);
        dateDisplayTitle.setTextSize(textSize);
        dateDisplayTitle.setWidth(width2);
        dateDisplayTitle.setText(getString(R.string.DateDisplayFormat));
        dateDisplayTitle.setTextColor(Color.rgb(30, 30, 30));
        dateDisplayTitle.setTextSize(textSize+2);
        dateDisplayView = new TextView(this);
        dateDisplayView.setTextSize(textSize);
        dateDisplayView.setWidth(width2);
        dateDisplayView.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        dateDisplayView.setTextSize(textSize+2);
        dateDisplayView.setPadding(padding,padding,padding,padding);
        // Any stored format other than western, persian or islamic is labelled as Hebrew.
        if (dateDisplayFormat.equals("western")){
            dateDisplayView.setText(getString(R.string.WesternCalendar));
        } else if (dateDisplayFormat.equals("persian")){
            dateDisplayView.setText(getString(R.string.PersianCalendar));
        } else if (dateDisplayFormat.equals("islamic")){
            dateDisplayView.setText(getString(R.string.IslamicCalendar));
        } else {
            dateDisplayView.setText(getString(R.string.HebrewCalendar));
        }
        dateExampleView = new TextView(this);
        dateExampleView.setTextSize(textSize);
        dateExampleView.setWidth(width2);
        dateExampleView.setPadding(padding,0,padding*2,0);
        dateExampleView.setTextColor(Color.rgb(60,60,60));
        LinearLayout dateDisplayLayout = new LinearLayout(this);
        dateDisplayLayout.setOrientation(LinearLayout.VERTICAL);
        dateDisplayLayout.setBackgroundResource(outValue.resourceId);
        // The whole label-plus-example block is the touch target, and the popup anchors to the
        // format label inside it.
        dateDisplayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateDisplayFormat(dateDisplayView);
            }
        });
        dateDisplayLayout.addView(dateDisplayView);
        dateDisplayLayout.addView(dateExampleView);
        dateDisplayRow.addView(dateDisplayTitle);
        dateDisplayRow.addView(dateDisplayLayout);
        // Must follow the creation of dateExampleView, because the method writes straight into it.
        updateDateExample();

        LinearLayout scrollViewOptionsRow = new LinearLayout(this);
        scrollViewOptionsRow.setOrientation(LinearLayout.HORIZONTAL);
        scrollViewOptionsRow.setGravity(Gravity.CENTER_VERTICAL);
        scrollViewOptionsRow.setPadding(margin * 3, margin * 2, margin, margin * 2);
        TextView scrollViewTitle = new TextView(this);
        scrollViewTitle.setTextSize(textSize);
        scrollViewTitle.setWidth(width2);
        scrollViewTitle.setText(getString(R.string.ScrollViewText));
        scrollViewTitle.setTextColor(Color.rgb(30, 30, 30));
        scrollViewTitle.setTextSize(textSize+2);
        scrollViewSwitch = new SwitchCompat(this);
        scrollViewSwitch.setChecked(useScrollView);
        // A click listener is used instead of a checked-change listener, so toggling only shows or
        // hides the reverse-order row. The value is persisted later by saveSettings.
        scrollViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(scrollViewSwitch.isChecked()){
                    reverseOrderLayout.setVisibility(View.VISIBLE);
                } else {
                    reverseOrderLayout.setVisibility(View.GONE);
                }
            }
        });
        scrollViewOptionsRow.addView(scrollViewTitle);
        scrollViewOptionsRow.addView(scrollViewSwitch);

        reverseOrderLayout = new LinearLayout(this);
        reverseOrderLayout.setOrientation(LinearLayout.HORIZONTAL);
        reverseOrderLayout.setGravity(Gravity.CENTER_VERTICAL);
        reverseOrderLayout.setPadding(margin * 3, margin * 2, margin, margin * 2);
        TextView reverseOrderTitle = new TextView(this);
        reverseOrderTitle.setTextSize(textSize);
        reverseOrderTitle.setWidth(width2);
        reverseOrderTitle.setText(getString(R.string.ReverseOrderText));
        reverseOrderTitle.setTextColor(Color.rgb(30, 30, 30));
        reverseOrderTitle.setTextSize(textSize+2);
        reverseOrderSwitch = new SwitchCompat(this);
        reverseOrderSwitch.setChecked(reverseOrder);
        reverseOrderLayout.addView(reverseOrderTitle);
        reverseOrderLayout.addView(reverseOrderSwitch);

        // Fixes the top-to-bottom order of the screen; reverseOrderLayout goes last so hiding it
        // does not move the rows above.
        settingsLayout.addView(nameCapTitle);
        settingsLayout.addView(nameExampleView);
        settingsLayout.addView(secondaryExampleView);
        settingsLayout.addView(studentNumbersRow);
        settingsLayout.addView(firstNamefirstRow);
        settingsLayout.addView(dataDisplayRow);
        settingsLayout.addView(dateDisplayRow);
        settingsLayout.addView(scrollViewOptionsRow);
        settingsLayout.addView(reverseOrderLayout);

        innerLayout.addView(settingsLayout);
        scrollView.addView(innerLayout);
        // Applies the initial visibility once the row exists, matching the state the scroll-view
        // switch was given from preferences.
        if(scrollViewSwitch.isChecked()){
            reverseOrderLayout.setVisibility(View.VISIBLE);
        } else {
            reverseOrderLayout.setVisibility(View.GONE);
        }
        setContentView(mainLayout);

    }
    /**
     * Builds today's date as "weekday, month day year" from the helper's four separate lookups on
     * the current time, and shows it under the format label. It runs at startup and after each
     * format choice has been committed.
     */
    public void updateDateExample(){
        CalendarSeatingHelper calendarHelper = new CalendarSeatingHelper();
        long currentDate = System.currentTimeMillis();
        String todayDate = calendarHelper.getDayOfWeekName(this, currentDate) + ", " + calendarHelper.getMonthName(this, currentDate) + " " + calendarHelper.getDayOfMonth(this, currentDate) + " " + calendarHelper.getYearString(this, currentDate);
        dateExampleView.setText(todayDate);
    }
    /**
     * Writes all four flags in one synchronous commit. The scroll-view and reverse-order values
     * are read from their switches and stored only here; the other two have already been committed
     * by their listeners and are rewritten unchanged.
     */
    public void saveSettings(){
        preferencesEditor.putBoolean("firstNameFirst",firstNameFirst);
        preferencesEditor.putBoolean("studentNumbers",showStudentNumbers);
        preferencesEditor.putBoolean("useScrollView",scrollViewSwitch.isChecked());
        preferencesEditor.putBoolean("reverseOrder",reverseOrderSwitch.isChecked());
        preferencesEditor.commit();
    }
    @Override
    public void onBackPressed() {
        saveSettings();
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow saves and finishes in the same way as the back key; other items
        // fall through to the superclass.
        switch (item.getItemId()) {
            //respond to menu item selection
            case android.R.id.home:
                saveSettings();
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds both preview lines from firstNameFirst, showStudentNumbers and secondaryDataType.
     * For example, with numbers on, last name first and type "id", it shows "1. " followed by the
     * last name, a comma and the first name, with the fixed sample number below. An unknown type
     * leaves both views unchanged.
     */
    public void updateExamples(){
        String num = "";
        if(showStudentNumbers){
            num = num + "1. ";
        }
        if(firstNameFirst){
            if (secondaryDataType.equals("id")){
                nameExampleView.setText(num+getString(R.string.FirstNameExample) + " " + getString(R.string.LastNameExample));
                secondaryExampleView.setText("37543346");
            }else if(secondaryDataType.equals("name")){
                nameExampleView.setText(num+getString(R.string.FirstNameExample));
                secondaryExampleView.setText(getString(R.string.LastNameExample));
            } else if(secondaryDataType.equals("custom1")){
                nameExampleView.setText(num + getString(R.string.FirstNameExample) + " " + getString(R.string.LastNameExample));
                secondaryExampleView.setText(customTitle1);
            } else if(secondaryDataType.equals("custom2")) {
                nameExampleView.setText(num+getString(R.string.FirstNameExample) + " " + getString(R.string.LastNameExample));
                secondaryExampleView.setText(customTitle2);
            }
        }else{

            // Last-name-first uses a comma only in the "id" case; the custom-title cases join the
            // names with a space.
            if (secondaryDataType.equals("id")) {
                nameExampleView.setText(num+getString(R.string.LastNameExample) + ", " + getString(R.string.FirstNameExample));
                secondaryExampleView.setText("37543346");
            }
            else if(secondaryDataType.equals("name")){
                nameExampleView.setText(num+getString(R.string.LastNameExample));
                secondaryExampleView.setText(getString(R.string.FirstNameExample));
            } else if(secondaryDataType.equals("custom1")){
                nameExampleView.setText(num + getString(R.string.LastNameExample) + " " + getString(R.string.FirstNameExample));
                secondaryExampleView.setText(customTitle1);
            } else if(secondaryDataType.equals("custom2")) {
                nameExampleView.setText(num+getString(R.string.LastNameExample) + " " + getString(R.string.FirstNameExample));
                secondaryExampleView.setText(customTitle2);
            }

        }
    }
    public void selectDateDisplayFormat(View view) {
        // Item ids are the indexes 0 to 3, which the listener maps back to the format strings that
        // onCreate recognises.
        PopupMenu popup = new android.widget.PopupMenu(this, view);
        // the Hebrew calendar is only offered above API 23
        if (Build.VERSION.SDK_INT > 23) {
            String[] itemNames = {getString(R.string.WesternCalendar), getString(R.string.PersianCalendar), getString(R.string.IslamicCalendar), getString(R.string.HebrewCalendar)};
            for (int i = 0; i < 4; i++) {
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, itemNames[i]);
            }
        } else {
            String[] itemNames = {getString(R.string.WesternCalendar), getString(R.string.PersianCalendar), getString(R.string.IslamicCalendar)};
            for (int i = 0; i < 3; i++) {
                popup.getMenu().add(Menu.NONE, i, Menu.NONE, itemNames[i]);
            }
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each id is checked on its own and sets both the stored key value and its label,
                // and the commit happens after the checks. An id that matched none of them would
                // simply recommit the current format.
                if (item.getItemId() == 0) {
                    dateDisplayFormat = "western";
                    dateDisplayView.setText(getString(R.string.WesternCalendar));
                }
                if (item.getItemId() == 1) {
                    dateDisplayFormat = "persian";
                    dateDisplayView.setText(getString(R.string.PersianCalendar));
                }
                if (item.getItemId() == 2) {
                    dateDisplayFormat = "islamic";
                    dateDisplayView.setText(getString(R.string.IslamicCalendar));
                }
                if (item.getItemId() == 3) {
                    dateDisplayFormat = "hebrew";
                    dateDisplayView.setText(getString(R.string.HebrewCalendar));
                }
                preferencesEditor.putString("dateDisplayFormat",dateDisplayFormat);
                preferencesEditor.commit();
                updateDateExample();
                return true;
            }
        });
        popup.show();
    }
    public void selectSecondaryData(View view) {
        // Ids 0 to 3 map to "id", "name", "custom1" and "custom2" in the listener. The menu's
        // second entry uses a two-line name label, while the row afterwards shows the plain Name
        // string.
        PopupMenu popup = new android.widget.PopupMenu(this, view);

        String[] itemNames = {getString(R.string.StudentID), getString(R.string.NameSplitOn2Lines),customTitle1,customTitle2};
        for (int i = 0; i < 4; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, itemNames[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    secondaryDataType = "id";
                    secondaryDataView.setText(getString(R.string.StudentID));
                }
                if (item.getItemId() == 1) {
                    secondaryDataType = "name";
                    secondaryDataView.setText(getString(R.string.Name));
                }
                if (item.getItemId() == 2) {
                    secondaryDataType = "custom1";
                    secondaryDataView.setText(customTitle1);
                }
                if (item.getItemId() == 3) {
                    secondaryDataType = "custom2";
                    secondaryDataView.setText(customTitle2);
                }
                // Commits the chosen type and then redraws the preview, so the secondary line
                // changes at once without leaving the screen.
                preferencesEditor.putString("secondaryData",secondaryDataType);
                preferencesEditor.commit();
                updateExamples();
                return true;
            }
        });
        popup.show();
    }

}
