/*
 * Lets the user rename three school years and the six terms in each year, choose how many terms
 * each year shows, and clear the data stored for a term. onCreate builds the whole screen in code
 * and reads the starting year from the launch extras. Tapping a year tab changes currentYear, and
 * the name, seek bar and term rows are then refilled from SharedPreferences for that year. Names
 * are saved as comma-joined strings with a " ," prefix and a trailing " " as soon as a dialog is
 * saved. The per-year visible-term counts stay in memory until back, home or onSaveInstanceState
 * writes them.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsTermNames extends AppCompatActivity {
    /**
     * Passed as the SharedPreferences mode; 0 is Context.MODE_PRIVATE.
     */
    int mode = 0;
    float scale;
    /**
     * Index of the selected year, which must be 0, 1 or 2. It indexes yearNames and
     * visibleTermCounts and is the suffix of the "termNames" preference key, so it must change
     * before term names are loaded or saved.
     */
    int currentYear;
    String deviceType;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * screenWidth and screenHeight are in pixels; screenWidthDp is screenWidth divided by the
     * density scale; padding is 5 dp converted to pixels.
     */
    int screenWidth, screenHeight, screenWidthDp, padding;
    TextView yearNameView, visibleTermsLabel;
    LinearLayout yearTabs;
    SeekBar visibleTermsSeekBar;
    /**
     * Visible-term count for each of the three years, kept between 1 and 6 by the seek bar mapping
     * and defaulting to 6 when nothing is stored.
     */
    int[] visibleTermCounts = new int[3];
    TextView year1Label, year2Label, year3Label;
    TextView year1Indicator, year2Indicator, year3Indicator;
    String[] yearNames = new String[3];
    /**
     * Holds the six term names of the current year only; loadTermNames overwrites it on every year
     * switch.
     */
    String[] termNames = new String[6];
    TextView[] termViews = new TextView[6];
    ImageView[] deleteIcons = new ImageView[6];
    //-----------------------------------------------------------------------------------------
    // onCreate
    //-----------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get ripple effect resource to apply to buttons
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground so its resourceId can give the tabs and
        // name rows a touch ripple.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        prefs = getSharedPreferences("UserDB", mode);
        editor = prefs.edit();
        // read launch extras
        final Bundle extras = getIntent().getExtras();
        // The launch intent must carry extras, or this line throws. scale is the density factor;
        // with scale 2.0, padding becomes 10 px.
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");
        visibleTermCounts[0] = prefs.getInt("visibleTerms0", 6);
        visibleTermCounts[1] = prefs.getInt("visibleTerms1", 6);
        visibleTermCounts[2] = prefs.getInt("visibleTerms2", 6);
        padding = (int) (5 * scale);
        // lock to portrait orientation on small devices
        if (!(deviceType.equals("ltablet")) && !(deviceType.equals("mtablet"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // calculate height/width available
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Converts pixel width to dp, e.g. 1080 px / 2.625 gives 411 dp, which selects the narrow
        // branch below.
        screenWidthDp = (int) (screenWidth / scale);
        //-----------------------------------------------------------------------------------------
        // Create linear layout to contain everything
        //-----------------------------------------------------------------------------------------
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        //-----------------------------------------------------------------------------------------
        // create tool bar with title and back button
        //-----------------------------------------------------------------------------------------
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        // show back arrow in toolbar
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        // set back arrow icon to custom icon
        Drawable arrowDrawable = getDrawable(R.drawable.vector_arrow_back);
        ab.setHomeAsUpIndicator(arrowDrawable);
        // set title color to white
        toolbar.setTitleTextColor(Color.WHITE);
        // set elevation for shadow effect
        toolbar.setElevation(10);
        // set toolbar title
        ab.setTitle(getString(R.string.TermSettings));
        // add toolbar to layout
        layout.addView(toolbar);
        //-----------------------------------------------------------------------------------------
        // side padding based on screen width
        //-----------------------------------------------------------------------------------------
        int dynamicPadding;
        // Wider screens get proportionally larger side margins. For 1080 px at 411 dp,
        // dynamicPadding is 108 and itemWidth is 1080*0.9 - 216 = 756 px.
        if (screenWidthDp < 450) {
            dynamicPadding = (screenWidth / 10);
        } else if (screenWidthDp < 700) {
            dynamicPadding = (screenWidth / 5);
        } else {
            dynamicPadding = (screenWidth / 4);
        }
        // calculate item width
        int itemWidth = (int) ((screenWidth * .9) - dynamicPadding * 2);
        // load year names
        loadYearNames();
        int tabIndicatorHeight = (int) (4 * scale);
        // create tab bar to contain all the tab items
        yearTabs = new LinearLayout(this);
        yearTabs.setOrientation(LinearLayout.HORIZONTAL);
        yearTabs.setGravity(Gravity.CENTER);
        yearTabs.setPadding(padding, padding, padding, padding);
        yearTabs.setBackgroundColor(Color.WHITE);
        //-----------------------------------------------------------------------------------------
        // create "year 1" button and label
        //-----------------------------------------------------------------------------------------
        LinearLayout year1Layout = new LinearLayout(this);
        year1Layout.setClickable(true);
        year1Layout.setBackgroundResource(outValue.resourceId);
        year1Layout.setOrientation(LinearLayout.VERTICAL);
        // Highlights this tab, greys the others and makes year 0 current. It then refreshes the
        // name, seek bar, label and term rows. The views it touches are created later in onCreate,
        // but clicks can only arrive after onCreate has finished.
        year1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                year1Label.setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                year1Indicator.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                year2Label.setTextColor(Color.rgb(120, 120, 120));
                year2Indicator.setBackgroundColor(Color.TRANSPARENT);
                year3Label.setTextColor(Color.rgb(120, 120, 120));
                year3Indicator.setBackgroundColor(Color.TRANSPARENT);
                // Set before setProgress and loadTermNames. The seek bar listener writes into
                // visibleTermCounts[currentYear], and loadTermNames picks its preference key from
                // currentYear.
                currentYear = 0;
                yearNameView.setText(yearNames[0]);
                // Progress is count minus one, e.g. 4 visible terms gives progress 3. The change
                // listener then stores the same count back.
                visibleTermsSeekBar.setProgress(visibleTermCounts[0] - 1);
                visibleTermsLabel.setText(visibleTermCounts[0] + " " + getString(R.string.VisibleTerms));
                loadTermNames();
                for (int i = 0; i < 6; i++) {
                    termViews[i].setText(termNames[i]);
                }
            }
        });
        year1Label = new TextView(this);
        year1Label.setText(getString(R.string.Year) + " 1");
        year1Label.setTextSize(18);
        year1Label.setPadding(padding * 2, padding, padding * 2, 0);
        // create indicator
        year1Indicator = new TextView(this);
        // An empty TextView of tabIndicatorHeight serves as the coloured underline; its background
        // is switched between the toolbar colour and transparent.
        year1Indicator.setHeight(tabIndicatorHeight);
        // add views to layout
        year1Layout.addView(year1Label);
        year1Layout.addView(year1Indicator);
        //-----------------------------------------------------------------------------------------
        // create "year 2" button label
        //-----------------------------------------------------------------------------------------
        LinearLayout year2Layout = new LinearLayout(this);
        year2Layout.setClickable(true);
        year2Layout.setBackgroundResource(outValue.resourceId);
        year2Layout.setOrientation(LinearLayout.VERTICAL);
        year2Layout.setGravity(Gravity.CENTER);
        year2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                year1Label.setTextColor(Color.rgb(120, 120, 120));
                year1Indicator.setBackgroundColor(Color.TRANSPARENT);
                year2Label.setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                year2Indicator.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                year3Label.setTextColor(Color.rgb(120, 120, 120));
                year3Indicator.setBackgroundColor(Color.TRANSPARENT);
                // Same sequence as the year 1 tab, but for index 1.
                currentYear = 1;
                yearNameView.setText(yearNames[1]);
                visibleTermsLabel.setText(visibleTermCounts[1] + " " + getString(R.string.VisibleTerms));
                visibleTermsSeekBar.setProgress(visibleTermCounts[1] - 1);
                loadTermNames();
                for (int i = 0; i < 6; i++) {
                    termViews[i].setText(termNames[i]);
                }
            }
        });
        year2Label = new TextView(this);
        year2Label.setText(getString(R.string.Year) + " 2");
        year2Label.setTextSize(18);
        year2Label.setPadding(padding * 2, padding, padding * 2, 0);
        // create indicator
        year2Indicator = new TextView(this);
        year2Indicator.setHeight(tabIndicatorHeight);
        // add views to layout
        year2Layout.addView(year2Label);
        year2Layout.addView(year2Indicator);
        //-----------------------------------------------------------------------------------------
        // create "year 3" button and label
        //-----------------------------------------------------------------------------------------
        LinearLayout year3Layout = new LinearLayout(this);
        year3Layout.setClickable(true);
        year3Layout.setBackgroundResource(outValue.resourceId);
        year3Layout.setOrientation(LinearLayout.VERTICAL);
        year3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                year1Label.setTextColor(Color.rgb(120, 120, 120));
                year1Indicator.setBackgroundColor(Color.TRANSPARENT);
                year2Label.setTextColor(Color.rgb(120, 120, 120));
                year2Indicator.setBackgroundColor(Color.TRANSPARENT);
                year3Label.setTextColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                year3Indicator.setBackgroundColor(ContextCompat.getColor(SettingsTermNames.this, R.color.ToolBarColor));
                // Same sequence as the year 1 tab, but for index 2.
                currentYear = 2;
                yearNameView.setText(yearNames[2]);
                visibleTermsSeekBar.setProgress(visibleTermCounts[2] - 1);
                visibleTermsLabel.setText(visibleTermCounts[2] + " " + getString(R.string.VisibleTerms));
                loadTermNames();
                for (int i = 0; i < 6; i++) {
                    termViews[i].setText(termNames[i]);
                }
            }
        });
        year3Label = new TextView(this);
        year3Label.setText(getString(R.string.Year) + " 3");
        year3Label.setTextSize(18);
        year3Label.setPadding(padding * 2, padding, padding * 2, 0);
        // create indicator
        year3Indicator = new TextView(this);
        year3Indicator.setHeight(tabIndicatorHeight);
        // add views to layout
        year3Layout.addView(year3Label);
        year3Layout.addView(year3Indicator);
        // add tab items to tab bar
        yearTabs.addView(year1Layout);
        yearTabs.addView(year2Layout);
        yearTabs.addView(year3Layout);
        // set tab indicator visibility
        if (currentYear == 0) {
            year1Label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            year1Indicator.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            year2Label.setTextColor(Color.rgb(120, 120, 120));
            year2Indicator.setBackgroundColor(Color.TRANSPARENT);
            year3Label.setTextColor(Color.rgb(120, 120, 120));
            year3Indicator.setBackgroundColor(Color.TRANSPARENT);
        } else if (currentYear == 1) {
            year1Label.setTextColor(Color.rgb(120, 120, 120));
            year1Indicator.setBackgroundColor(Color.TRANSPARENT);
            year2Label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            year2Indicator.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            year3Label.setTextColor(Color.rgb(120, 120, 120));
            year3Indicator.setBackgroundColor(Color.TRANSPARENT);
        } else {
            year1Label.setTextColor(Color.rgb(120, 120, 120));
            year1Indicator.setBackgroundColor(Color.TRANSPARENT);
            year2Label.setTextColor(Color.rgb(120, 120, 120));
            year2Indicator.setBackgroundColor(Color.TRANSPARENT);
            year3Label.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            year3Indicator.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        }
        //-----------------------------------------------------------------------------------------
        // year name row
        //-----------------------------------------------------------------------------------------
        LinearLayout yearNameLayout = new LinearLayout(this);
        yearNameLayout.setPadding(dynamicPadding, padding * 2, dynamicPadding, padding * 3);
        yearNameLayout.setOrientation(LinearLayout.VERTICAL);
        // year name label
        yearNameView = new TextView(this);
        // The hint shows "Year N" when the stored name is empty.
        yearNameView.setHint(getString(R.string.Year) + " " + (currentYear + 1));
        yearNameView.setText(yearNames[currentYear]);
        yearNameView.setWidth(itemWidth);
        yearNameView.setGravity(Gravity.CENTER);
        yearNameView.setTextSize(20);
        yearNameView.setBackgroundResource(outValue.resourceId);
        yearNameView.setPadding(padding, padding, padding, padding);
        yearNameView.setSingleLine(true);
        yearNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        // The text is not typed here; tapping opens editYearName, which edits through a dialog.
        yearNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        yearNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editYearName();
            }
        });
        yearNameLayout.addView(yearNameView);
        //-----------------------------------------------------------------------------------------
        // create visible terms seek bar
        //-----------------------------------------------------------------------------------------
        LinearLayout seekLayout = new LinearLayout(this);
        seekLayout.setOrientation(LinearLayout.HORIZONTAL);
        seekLayout.setPadding(dynamicPadding, padding * 3, dynamicPadding, padding * 2);
        seekLayout.setGravity(Gravity.CENTER);
        // label
        visibleTermsLabel = new TextView(this);
        visibleTermsLabel.setTextSize(18);
        visibleTermsLabel.setText(visibleTermCounts[currentYear] + " " + getString(R.string.VisibleTerms));
        // layout to wrap around seekbar to add padding
        LinearLayout seekBarWrapper = new LinearLayout(this);
        seekBarWrapper.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBarWrapper.setPadding(0, padding * 2, 0, padding);
        // seek bar
        visibleTermsSeekBar = new SeekBar(this);
        // Progress 0..5 maps to 1..6 visible terms.
        visibleTermsSeekBar.setMax(5);
        visibleTermsSeekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        visibleTermsSeekBar.setMinimumWidth(300);
        visibleTermsSeekBar.setProgress(visibleTermCounts[currentYear] - 1);
        visibleTermsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar spinner) {
            }

            public void onStartTrackingTouch(SeekBar spinner) {
            }

            // Fires for user drags and for programmatic setProgress changes. It only updates
            // memory and the label; saveVisibleTerms persists the value later.
            public void onProgressChanged(SeekBar spinner, int pos, boolean fromUser) {
                visibleTermCounts[currentYear] = pos + 1;
                visibleTermsLabel.setText(visibleTermCounts[currentYear] + " " + getString(R.string.VisibleTerms));
            }
        });
        // add views
        seekLayout.addView(visibleTermsLabel);
        seekBarWrapper.addView(visibleTermsSeekBar);
        seekLayout.addView(seekBarWrapper);
        //-----------------------------------------------------------------------------------------
        // load term names
        //-----------------------------------------------------------------------------------------
        loadTermNames();
        //-----------------------------------------------------------------------------------------
        // create dynamic term views
        //-----------------------------------------------------------------------------------------
        LinearLayout termLayout = new LinearLayout(this);
        termLayout.setOrientation(LinearLayout.VERTICAL);
        termLayout.setPadding(dynamicPadding, padding * 2, dynamicPadding, padding);
        // create layout to contain each row
        LinearLayout[] newLayout = new LinearLayout[6];
        for (int i = 0; i < 6; i++) {
            // initialize layout
            newLayout[i] = new LinearLayout(this);
            newLayout[i].setOrientation(LinearLayout.HORIZONTAL);
            newLayout[i].setPadding(padding, padding, padding, padding);
            newLayout[i].setGravity(Gravity.CENTER);
            // create text view
            termViews[i] = new TextView(this);
            // The hint "Term N" is shown only if the text is empty, which can happen right after a
            // blank name is saved in the dialog.
            termViews[i].setHint(getString(R.string.Term) + " " + (i + 1));
            termViews[i].setText(termNames[i]);
            termViews[i].setWidth(itemWidth);
            termViews[i].setTextSize(18);
            termViews[i].setBackgroundResource(outValue.resourceId);
            termViews[i].setPadding(padding, padding, padding, padding);
            termViews[i].setGravity(Gravity.CENTER);
            termViews[i].setSingleLine(true);
            termViews[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
            termViews[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // A final copy of the loop index, so each row's click listeners capture their own term
            // number.
            final int termIndex = i;
            termViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editTermName(termIndex);
                }
            });
            // delete icon
            deleteIcons[i] = new ImageView(this);
            deleteIcons[i].setImageResource(R.drawable.vector_delete);
            // MULTIPLY tints the delete icon with the toolbar colour.
            deleteIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor),
                    android.graphics.PorterDuff.Mode.MULTIPLY);
            deleteIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks before clearing the term's data; the term's name is left unchanged.
                    confirmDeleteTerm(termIndex);
                }
            });
            // add stuff to layout
            newLayout[i].addView(termViews[i]);
            newLayout[i].addView(deleteIcons[i]);
            // add row to term layout
            termLayout.addView(newLayout[i]);
        }
        // add everything to scroll view
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(termLayout);
        //-----------------------------------------------------------------------------------------
        // Add stuff to the layout
        //-----------------------------------------------------------------------------------------
        layout.addView(yearTabs);
        layout.addView(yearNameLayout);
        layout.addView(seekLayout);
        layout.addView(scrollView);
        // show everything when activity is created
        setContentView(layout);
    }

    //-----------------------------------------------------------------------------------------
    // standard toolbar functions
    //-----------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates an empty menu so the toolbar shows only the title and back arrow.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar back button
        if (item.getItemId() == android.R.id.home) {
            saveVisibleTerms();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //-----------------------------------------------------------------------------------------
    // Miscellaneous methods
    //-----------------------------------------------------------------------------------------
    public void loadYearNames() {
        // Names sit at indices 1..3 because every stored string begins with " ,". The default
        // string ends with a comma, so split drops the trailing empty field and still yields four
        // parts. A saved string such as " ,A,,C, " splits to " ", "A", "", "C", " ", keeping the
        // empty middle name.
        String yearNamesString = prefs.getString("yearNames", " ," + getString(R.string.Year) + " 1," + getString(R.string.Year) + " 2," + getString(R.string.Year) + " 3,");
        String[] storedYearNames = yearNamesString.split(",");
        yearNames[0] = storedYearNames[1];
        yearNames[1] = storedYearNames[2];
        yearNames[2] = storedYearNames[3];
    }
    public void editYearName() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.EditYearName));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        // set edit text width
        int editWidth = (int) (180 * scale);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setWidth(editWidth);
        input.setText(yearNames[currentYear]);
        input.setHint(getString(R.string.Year) + " " + (currentYear + 1));
        // Places the cursor after the existing text so the user can append or delete straight
        // away.
        input.setSelection(input.getText().length());
        layout.addView(input);
        alert.setView(layout);
        alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Commas become "*!" so a name cannot add fields to the comma-joined string, and
                // line breaks are removed to keep it single-line. An empty name is stored as
                // empty.
                yearNames[currentYear] = input.getText().toString().replace(",", "*!").replace("\n", "").replace("\r", "");
                yearNameView.setText(yearNames[currentYear]);
                // Writes all three year names at once. The seek bar counts are not saved here.
                saveYearNames();
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) SettingsTermNames.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) SettingsTermNames.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        alert.create().show();
    }
    public void editTermName(final int termIndex) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.EditTermName));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        // set edit text width
        int editWidth = (int) (180 * scale);
        // Uses the same dialog layout and width as editYearName, with the current text of term
        // termIndex.
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setWidth(editWidth);
        input.setText(termNames[termIndex]);
        input.setHint(getString(R.string.Term) + " " + (termIndex + 1));
        input.setSelection(input.getText().length());
        layout.addView(input);
        alert.setView(layout);
        alert.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Uses the same sanitising as year names. The result goes only into the current
                // year's slot, because termNames holds one year at a time.
                termNames[termIndex] = input.getText().toString().replace(",", "*!").replace("\n", "").replace("\r", "");
                termViews[termIndex].setText(termNames[termIndex]);
                // Saves under the key for currentYear, so it must still be the year whose names
                // were loaded.
                saveTermNames();
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) SettingsTermNames.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) SettingsTermNames.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        alert.create().show();
    }
    public void loadTermNames() {
        // load term names
        String termNamesString = prefs.getString("termNames" + currentYear, " ,,,,,,, ");
        String[] termNamesTemp = termNamesString.split(",");
        for (int i = 0; i < 6; i++) {
            // Empty stored names show the "Term N" default after a reload. A name cleared in the
            // dialog stays blank until the year is reloaded.
            if (termNamesTemp[i + 1].equals("")) {
                termNames[i] = getString(R.string.Term) + " " + (i + 1);
            } else {
                termNames[i] = termNamesTemp[i + 1];
            }
        }
    }
    public void saveYearNames() {
        // Builds the same layout loadYearNames reads, e.g. names A, B, C give " ,A,B,C, ".
        String yearNamesString = " ,";
        for (int i = 0; i < 3; i++) {
            yearNamesString += yearNames[i] + ",";
        }
        yearNamesString += " ";
        editor.putString("yearNames", yearNamesString);
        editor.commit();
    }
    /**
     * Stores one int key per year, matching the keys read in onCreate.
     */
    public void saveVisibleTerms() {
        editor.putInt("visibleTerms0", visibleTermCounts[0]);
        editor.putInt("visibleTerms1", visibleTermCounts[1]);
        editor.putInt("visibleTerms2", visibleTermCounts[2]);
        editor.commit();
    }
    public void saveTermNames() {
        // For example, with currentYear 1 the six names are stored as " ,n1,n2,n3,n4,n5,n6, "
        // under "termNames1".
        String termNamesString = " ,";
        for (int i = 0; i < 6; i++) {
            termNamesString += termNames[i] + ",";
        }
        termNamesString += " ";
        editor.putString("termNames" + currentYear, termNamesString);
        editor.commit();
    }
    @Override
    public void onBackPressed() {
        // Saves the counts and finishes directly instead of calling the superclass handler.
        saveVisibleTerms();
        finish();
    }
    public void confirmDeleteTerm(final int term) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The title uses the term's current display name.
        alert.setTitle(termNames[term] + " " + getString(R.string.Alert));
        alert.setMessage(getString(R.string.AllTermDataWillBeDeleted));
        alert.setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Creates a BackupRestoreActivity object only to call clearClassData. It passes
                // this activity as the context, the current year, the term index and true.
                BackupRestoreActivity BRA = new BackupRestoreActivity();
                BRA.clearClassData(SettingsTermNames.this, currentYear, term, true);
                // The string resource is a format that receives the term's name.
                showAlert(getString(R.string.Alert), String.format(getString(R.string.AllTermDataHasBeenDeleted), termNames[term]));
            }
        });
        alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }
    /**
     * Shows a message with a single dismiss button that does nothing beyond closing the dialog.
     */
    public void showAlert(String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }
    //-----------------------------------------------------------------------------------------
    // save instance state
    //-----------------------------------------------------------------------------------------
    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Also persists the counts whenever the system saves state, such as when the activity goes
        // to the background. Seek bar changes are then kept even if the activity never reaches the
        // back handlers.
        super.onSaveInstanceState(state);
        saveVisibleTerms();
    }
}
