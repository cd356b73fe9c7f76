/*
 * Lets the user rename the class periods of one year and term and choose how many classes are
 * visible, storing both in the "UserDB" shared preferences. onCreate reads the year, term, scale
 * and device type from the launching intent and loads term and period names through
 * loadTermsAndPeriods. It then builds the whole layout in code: a toolbar, a seek bar row, and a
 * scrolling list of 20 editable names, each with a delete icon. Edited names and the seek bar
 * value are written only by saveSettings, which runs on the toolbar up arrow, the back key and
 * onSaveInstanceState. A delete icon opens a confirmation dialog that clears that period's data
 * through BackupRestoreActivity.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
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
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsClassNames extends AppCompatActivity {

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Mode 0 is the private mode value passed to getSharedPreferences.
     */
    int privateMode = 0;

    /**
     * Display density factor from the caller, used to turn dp into pixels; for example,
     * spacingUnit is 5 dp, which is 15 px when scale is 3.
     */
    float scale;
    String deviceType;
    int screenWidth;
    int screenHeight;
    int dpWidth;
    int spacingUnit;
    /**
     * Zero-based year and term indexes. The title shows currentYear + 1, and the two combine into
     * the preference key currentYear * 100 + currentTerm.
     */
    int currentYear;
    int currentTerm;

    /**
     * Number of classes shown, from 1 to periodCount, because seek bar progress 0..19 maps to
     * progress + 1; it defaults to 10 when nothing is stored.
     */
    int visibleClasses;
    TextView visibleClassesLabel;
    SeekBar visibleClassesSeekBar;

    /**
     * Fixed number of period slots. It sizes the arrays below, the seek bar range and the number
     * of saved fields, so changing it changes the stored string format.
     */
    int periodCount = 20;

    /**
     * Six term names, indexed by currentTerm for the toolbar title.
     */
    String[] termNames = new String[6];
    String[] periodNames = new String[periodCount];

    /**
     * One edit field and one delete icon per period, kept so saveSettings and confirmDelete can
     * read the current text by index.
     */
    EditText[] periodEdits = new EditText[periodCount];
    ImageView[] deleteIcons = new ImageView[periodCount];

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Preferences and extras are read after super.onCreate. The extras must carry
        // "deviceType", since equals is called on it below.
        preferences = getSharedPreferences("UserDB", privateMode);
        preferencesEditor = preferences.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        deviceType = extras.getString("deviceType");

        visibleClasses = preferences.getInt("visibleClasses",10);

        spacingUnit = (int) (scale * 5);

        // Only large tablets ("ltablet") keep free rotation; every other device type is locked to
        // portrait.
        if (!deviceType.equals("ltablet")) {
            // Set to portrait mode, small device
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Get screen size
        Point sizePoint = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(sizePoint);
        screenWidth = sizePoint.x;
        screenHeight = sizePoint.y;
        // Width in dp decides the side padding below; for example, 1080 px at scale 3 gives 360
        // dp.
        dpWidth = (int) (screenWidth / scale);

        LinearLayout termLayout = new LinearLayout(this);
        termLayout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);

        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setElevation(10);
        termLayout.addView(toolbar);

        int rightPadding;
        int editWidth;

        // Side padding grows with width: under 450 dp it is a tenth of the screen, under 700 dp a
        // fifth, otherwise a quarter. At 360 dp on a 1080 px screen, rightPadding is 108 and
        // editWidth is 1080 * 0.9 - 216 = 756 px.
        if (dpWidth < 450) {
            rightPadding = screenWidth / 10;
        } else if (dpWidth < 700) {
            rightPadding = screenWidth / 5;
        } else {
            rightPadding = screenWidth / 4;
        }

        editWidth = (int) (screenWidth * 0.9 - rightPadding * 2);

        LinearLayout[] periodLayouts = new LinearLayout[periodCount];

        // Setup top two items
        LinearLayout visibleClassesLayout = new LinearLayout(this);
        visibleClassesLayout.setOrientation(LinearLayout.HORIZONTAL);
        visibleClassesLayout.setPadding(rightPadding,spacingUnit*3, rightPadding,spacingUnit*2);
        visibleClassesLayout.setGravity(Gravity.CENTER);

        visibleClassesLabel = new TextView(this);
        visibleClassesLabel.setTextSize(18);
        visibleClassesLabel.setText(visibleClasses + " " + getString(R.string.VisibleClasses));

        LinearLayout seekBarLayout = new LinearLayout(this);
        seekBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

        visibleClassesSeekBar = new SeekBar(this);
        // Progress runs from 0 to periodCount - 1 and is shifted by one, so at least one class is
        // always visible; 10 stored classes sets progress 9.
        visibleClassesSeekBar.setMax(periodCount - 1);
        visibleClassesSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        visibleClassesSeekBar.setMinimumWidth(300);
        visibleClassesSeekBar.setProgress(visibleClasses -1);

        visibleClassesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only the field and label change here; the value reaches preferences when
                // saveSettings runs.
                visibleClasses = progress + 1;
                visibleClassesLabel.setText(visibleClasses + " " + getString(R.string.VisibleClasses));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        visibleClassesLayout.addView(visibleClassesLabel);
        seekBarLayout.addView(visibleClassesSeekBar);
        visibleClassesLayout.addView(seekBarLayout);


        // Setup classes list
        loadTermsAndPeriods();
        // loadTermsAndPeriods has just filled periodNames and termNames, and both the loop below
        // and the toolbar title read them, so it must run first.
        LinearLayout periodListLayout = new LinearLayout(this);
        periodListLayout.setOrientation(LinearLayout.VERTICAL);
        periodListLayout.setPadding(rightPadding, spacingUnit, rightPadding, spacingUnit);

        for (int i = 0; i < periodCount; i++) {
            periodLayouts[i] = new LinearLayout(this);
            periodLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
            periodLayouts[i].setGravity(Gravity.CENTER);

            periodEdits[i] = new EditText(this);
            // The hint shows the default name when the field is emptied. An empty field is saved
            // as an empty field and reloaded as "Period n".
            periodEdits[i].setHint(getString(R.string.Period) + " " + (i+1));
            periodEdits[i].setText(periodNames[i]);
            periodEdits[i].setWidth(editWidth);
            periodEdits[i].setSingleLine(true);
            periodEdits[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            deleteIcons[i] = new ImageView(this);
            deleteIcons[i].setImageResource(R.drawable.vector_delete);
            deleteIcons[i].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
            // Copied into a final local so each click listener keeps its own row index rather than
            // the loop variable.
            final int index = i;        // for onClickListener

            deleteIcons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(index);
                }
            });

            periodLayouts[i].addView(periodEdits[i]);
            periodLayouts[i].addView(deleteIcons[i]);

            periodListLayout.addView(periodLayouts[i]);
        }

        // Set toolbar title
        getSupportActionBar().setTitle(getString(R.string.Year) + " " + (currentYear+1) +", " + termNames[currentTerm]);

        // Only the period list scrolls; the toolbar and seek bar row stay fixed above it. The
        // title set just above indexes termNames with currentTerm, so currentTerm must be 0..5.
        android.widget.ScrollView sv = new android.widget.ScrollView(this);
        sv.addView(periodListLayout);

        termLayout.addView(visibleClassesLayout);
        termLayout.addView(sv);
        setContentView(termLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow saves before closing; other items fall through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            saveSettings();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses comma-separated strings whose field 0 is a placeholder, so name n sits at index n +
     * 1. Term names come from "termNames" + year and period names from "cn" + (year * 100 + term).
     * A missing key uses a default of blank fields, and any empty field falls back to "Term n" or
     * "Period n".
     */
    public void loadTermsAndPeriods() {
        // Load term names
        String[] termStringTemp = preferences.getString("termNames" + currentYear," ,,,,,,, ").split(",");
        // Exactly six terms are read, from indexes 1..6; the default string splits into eight
        // parts, which is enough for all of them.
        for (int i = 0; i < 6; i++) {
            if(termStringTemp[i+1].equals("")) {
                termNames[i] = getString(R.string.Term) + " " + (i+1);
            } else {
                termNames[i] = termStringTemp[i+1];
            }
        }

        // Load period names
        int key = currentYear * 100 + currentTerm;
        // For example, year 2 and term 1 give key 201 and preference "cn201". The length check
        // covers strings with fewer than 20 name fields, since split drops trailing empty fields.
        String[] cnTemp = preferences.getString("cn" + key, " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        for (int i = 0; i < periodCount; i++) {
            if(cnTemp.length <= i+1) {
                periodNames[i] = getString(R.string.Period) + " " + (i + 1);
            } else if(cnTemp[i+1].equals("")) {
                periodNames[i] = getString(R.string.Period) + " " + (i+1);
            } else {
                periodNames[i] = cnTemp[i+1];
            }
        }
    }

    /**
     * Builds " ," then each of the 20 names followed by a comma, then a trailing space. The
     * leading blank fills field 0, which loadTermsAndPeriods skips, and the trailing blank stops
     * split from discarding empty last names. commit writes synchronously before the caller
     * finishes the activity.
     */
    public void saveSettings() {

        preferencesEditor.putInt("visibleClasses",visibleClasses);

        String periodString = " ,";
        for (int i = 0; i < periodCount; i++) {
            // Commas are replaced by spaces so a name like "Math, AP" cannot split into two fields
            // and shift every later period.
            String tempString = periodEdits[i].getText().toString().replace(",", " ");
            periodString = periodString + tempString + ",";
        }

        periodString = periodString + " ";
        int key = currentYear * 100 + currentTerm;

        preferencesEditor.putString("cn" + key, periodString);
        preferencesEditor.commit();
    }

    @Override
    public void onBackPressed() {
        // The back key saves the same way as the up arrow.
        saveSettings();
        finish();
    }

    /**
     * Asks before clearing stored data for the period at this zero-based index in the current year
     * and term. The dialog title and the confirmation message use the text currently in that row's
     * edit field, not the saved name.
     */
    public void confirmDelete(final int period) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(periodEdits[period].getText().toString() + " " + getString(R.string.Alert));
        builder.setMessage(getString(R.string.AllDataWillBeDeleted));
        builder.setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clear any data for class and show confirmation message
                BackupRestoreActivity miscMethods = new BackupRestoreActivity();
                // Clearing is delegated to a BackupRestoreActivity instance created only to call
                // this method, with this activity as the context.
                miscMethods.clearPeriodData(SettingsClassNames.this, currentYear, currentTerm, period, true);
                showAlert(getString(R.string.Alert), String.format(getResources().getString(R.string.AllClassDataHasBeenDeleted), periodEdits[period].getText().toString()));
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Just dismiss, do nothing
            }
        });
        builder.show();
    }

    /**
     * Shows a one-button dialog whose button only dismisses it.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Just dismiss, do nothing
            }
        });
        builder.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving here also keeps the names when the system may destroy the activity, not only on
        // explicit back navigation.
        saveSettings();
    }
}
