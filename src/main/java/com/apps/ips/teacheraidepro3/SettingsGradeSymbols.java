package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Settings screen for the grade symbols. Points mode shows five percentage bands and standards
 * mode shows five named bins, and each row has a colour swatch. Values are kept in the "UserDB"
 * preferences as comma-joined strings.
 */
public class SettingsGradeSymbols extends AppCompatActivity
{

    float scale;
    int textSize;
    int screenWidth;
    int screenHeight;
    int padding;
    boolean tipsShown;
    String deviceType;
    LinearLayout pointsLayout, standardsLayout, contentLayout;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int privateMode = 0;
    ScrollView scrollView;
    TypedValue selectableBackground;

    TextView pointsTitle, standardsTitle, pointsDivider, standardsDivider;

    LinearLayout[] pointsRows = new LinearLayout[5];
    TextView[] pointsValueViews = new TextView[5];
    TextView[] pointsColorViews = new TextView[5];

    /**
     * Four lower thresholds bound five bands, highest band first. The lowest band has no threshold
     * of its own, so its row cannot be edited. Values are kept as text, not as numbers.
     */
    String[] gradeRangeValues = new String[4];
    /**
     * One colour per band. The standards rows reuse these same five colours by index.
     */
    int[] gradeRangeColors = new int[5];

    TextView[] standardValueViews = new TextView[5];
    TextView[] standardColorViews = new TextView[5];

    /**
     * These three arrays are parallel. Entry i of each makes up one standard and is stored as one
     * title/abbreviation/percent triple.
     */
    String[] standardTitles = new String[5];
    String[] standardAbbreviations = new String[5];
    String[] standardPercents = new String[5];

    String mode = "points";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //
        //  Background resource used by the clickable views.
        //
        selectableBackground = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, selectableBackground, true);

        //
        //  Shared preferences is a database to hold class information.
        //
        prefs = getSharedPreferences ( "UserDB", privateMode);
        prefsEditor = prefs.edit();

        //
        //  Retrieve the data from the previous activity.
        //
        Bundle extras = getIntent().getExtras();
        // A missing "scale" reads as 0, which collapses all scaled padding and sizes. A missing
        // "deviceType" makes the equals check below throw.
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");

        //
        //  Get the width and height of the screen.
        //
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        //
        //  Set the text size.
        //
        textSize = 16;

        //
        //  The device type is important for locking the screen
        //  orientation on small devices.
        //
        if(deviceType.equals("ltablet") || deviceType.equals("mtablet"))
        {
        }
        else
        {
            // Only "ltablet" and "mtablet" may rotate. Every other device type, including unknown
            // ones, is locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //
        //  The padding varies slightly depending on the resolution of the device.
        //
        padding = (int)(5*scale);

        /************************************************************************************
         *
         *
         *  UI CODE STARTS HERE
         *
         *
         *************************************************************************************/
        //
        //  Initial setup of the root content layout view.
        //
        LinearLayout large = new LinearLayout(this);
        large.setBackgroundColor(Color.WHITE);
        large.setGravity(Gravity.CENTER_HORIZONTAL);
        large.setOrientation(LinearLayout.VERTICAL);

        //
        //  And some code for the action bar and the title.  A back button will be placed on the action bar
        //  in order to exit this activity.
        //
        Toolbar myToolbar = new Toolbar(this);
        setSupportActionBar(myToolbar);
        //  Set background color to the action bar.
        myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        //  Set up the back button in the Toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        //Set the title of the Toolbar.
        myToolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.CustomizeGradeTitle));

        //  Gives the Toolbar the appearance of a shadow.
        myToolbar.setElevation(10);

        //  Now actually add the Toolbar to the view.
        large.addView(myToolbar);

        //  Other variables for this view.
        int paddingSmall = (int)(scale * 4);

        /************************************************************************************
         *  Setup the picker for points, standards, and scale.
         ************************************************************************************/
        //  Define the primary view to hold the Points | Standards members.
        LinearLayout modeControl = new LinearLayout(this);
        //  Set the layout parameters.
        modeControl.setOrientation(LinearLayout.HORIZONTAL);
        modeControl.setGravity(Gravity.CENTER);
        modeControl.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        modeControl.setElevation(10);

        //  Points layout.
        LinearLayout pointsMode = new LinearLayout(this);
        pointsMode.setOrientation(LinearLayout.VERTICAL);
        pointsMode.setClickable(true);
        pointsMode.setBackgroundResource(selectableBackground.resourceId);
        // The active tab gets a white title and a white underline. The inactive tab gets a dark
        // grey title and a transparent underline. onRestoreInstanceState repeats the same
        // colouring.
        pointsMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //  Change the interface appropriately.
                pointsTitle.setTextColor(Color.WHITE);
                pointsDivider.setBackgroundColor(Color.WHITE);
                standardsTitle.setTextColor(Color.rgb(30, 30, 30));
                standardsDivider.setBackgroundColor(Color.TRANSPARENT);

                //  Change the editor mode.
                mode = "points";
                updateModeView();
            }
        });

        //  Points text.
        pointsTitle = new TextView(this);
        pointsTitle.setText(getString(R.string.PointsSystem));
        pointsTitle.setTextSize(18);
        pointsTitle.setPadding(4 * padding, 0, 4 * padding, 0);

        //  Points divider.
        pointsDivider = new TextView(this);
        pointsDivider.setHeight(paddingSmall);

        //  Standards layout.
        LinearLayout standardsMode = new LinearLayout(this);
        standardsMode.setOrientation(LinearLayout.VERTICAL);
        standardsMode.setClickable(true);
        standardsMode.setBackgroundResource(selectableBackground.resourceId);
        standardsMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //  Change the interface appropriately.
                pointsTitle.setTextColor(Color.rgb(30, 30, 30));
                pointsDivider.setBackgroundColor(Color.TRANSPARENT);
                standardsTitle.setTextColor(Color.WHITE);
                standardsDivider.setBackgroundColor(Color.WHITE);

                //  Change the editor mode.
                mode = "standards";
                updateModeView();
            }
        });

        //  Standards text.
        standardsTitle = new TextView(this);
        standardsTitle.setText(getString(R.string.Standards));
        standardsTitle.setTextSize(18);
        standardsTitle.setPadding(4 * padding, 0, 4 * padding, 0);

        //  Standards divider.
        standardsDivider = new TextView(this);
        standardsDivider.setHeight(paddingSmall);

        //  Scale layout.
        LinearLayout scaleMode = new LinearLayout(this);
        scaleMode.setOrientation(LinearLayout.VERTICAL);
        scaleMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //  Change the interface appropriately.
                pointsTitle.setTextColor(Color.rgb(30, 30, 30));
                pointsDivider.setBackgroundColor(Color.TRANSPARENT);
                standardsTitle.setTextColor(Color.rgb(30, 30, 30));
                standardsDivider.setBackgroundColor(Color.TRANSPARENT);

                //  Change the editor mode.
                mode = "scale";
                updateModeView();
            }
        });

        //  Add to the parts to the points view.
        pointsMode.addView(pointsTitle);
        pointsMode.addView(pointsDivider);

        //  Add the parts to the standards view.
        standardsMode.addView(standardsTitle);
        standardsMode.addView(standardsDivider);

        //  Add all the parts to the main control.
        modeControl.addView(pointsMode);
        modeControl.addView(standardsMode);

        //  Change the interface appropriately for opening the view.
        pointsTitle.setTextColor(Color.WHITE);
        // This opening highlight matches the default mode "points". onRestoreInstanceState
        // re-applies the highlight if a different mode was saved.
        pointsDivider.setBackgroundColor(Color.WHITE);
        standardsTitle.setTextColor(Color.rgb(30, 30, 30));
        standardsDivider.setBackgroundColor(Color.TRANSPARENT);

        /************************************************************************************
         *  Setup the actual view for the content.
         ************************************************************************************/
        //  The scroll view.
        scrollView = new ScrollView(this);

        //  Define the main content layout for the scroll view.
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // After this setup the steps below must keep their order. buildViews creates the label and
        // swatch views that the loaders fill. loadGradeRanges fills gradeRangeColors, which
        // loadStandards then reads. Each refresh needs its arrays loaded first.
        contentLayout.setPadding(padding, 4*padding, padding, padding);

        //  Now add this to the scroll view.
        scrollView.addView(contentLayout);

        //  Now build the views for the points and standards modes.
        buildViews();

        //  Now load the actual values for the points mode.
        loadGradeRanges();

        //  Update the labels of the grade ranges.
        refreshRangeLabels();

        //  Now load the actual values for the standards mode.
        loadStandards();

        //  Update the labels of the standards and abbreviations.
        refreshStandardLabels();

        //  Now add the views to the root layout.
        large.addView(modeControl);
        large.addView(scrollView);

        //  Now update the mode view.
        updateModeView();

        //  Now make this the content view for this activity.
        setContentView(large);

        /************************************************************************************
         *
         *
         *  UI CODE ENDS HERE
         *
         *
         *************************************************************************************/


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings_grades, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch(id)
        {
            // Each save is committed as soon as it is made, so leaving here loses nothing.
            case android.R.id.home:

                finish();
                break;

            case R.id.Reset:

                showResetDialog();
                break;

            case R.id.Tips:

                if(!tipsShown)
                {
                    showTips();
                }
                showTips();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /*************************************************************************
     *
     *
     *
     *  POINTS STUFF GOES HERE
     *
     *
     *
     **************************************************************************/
    /**
     *  This is a dialog popup when the user customizes the grade scale.
     *
     * @param index The index of the grade range to edit.
     */
    public void showRangeEditor (final int index)
    {
        //
        //  Set the dialog builder.
        //
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String strQuestion = getString(R.string.EnterLowerPercentRange);
        alert.setTitle(strQuestion);

        LinearLayout layout = new LinearLayout (this);
        layout.setPadding(padding*2, padding, padding*2, padding);

        //  Width of the EditText element.
        int editTextWidth = (int)(80*scale);

        //
        //  The EditText element.
        final EditText editPercent = new EditText(this);
        editPercent.setSingleLine(true);
        // index must be 0 to 3. rangeClickListener filters out 4, which would overrun the
        // four-element array.
        editPercent.setText(gradeRangeValues[index] + "");
        editPercent.setWidth(editTextWidth);
        editPercent.setLines(1);
        // The value is never parsed, so the threshold is stored as the text entered, apart from
        // the stripping below.
        editPercent.setInputType(InputType.TYPE_CLASS_NUMBER);

        //  Now add the EditText element to the layout.
        layout.addView(editPercent);

        //  Set the layout.
        alert.setView(layout);

        //
        //  Set the positive and negative response.
        //
        String strPositive = getString(R.string.Save);
        alert.setPositiveButton(strPositive, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Commas and newlines are removed because the comma separates fields in the stored
                // string. A stray comma would shift every later field on load. Empty input becomes
                // "0" so no field is blank. For example, clearing the top threshold saves "
                // ,0,75,60,50, ".
                String percent = editPercent.getText().toString().replace(",", "");
                percent = percent.replace("\n", "");

                if(percent.equals(""))
                {
                    percent = "0";
                    gradeRangeValues[index] = percent;
                }
                else
                {
                    gradeRangeValues[index] = percent;
                }
                // mode is "points" here, since range rows are only on screen in points mode. The
                // value is saved first and then the labels are redrawn.
                saveValues(mode);
                refreshRangeLabels();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editPercent.getWindowToken(), 0);
            }
        });

        String strNegative = getString(R.string.Cancel);
        alert.setNegativeButton(strNegative, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editPercent.getWindowToken(), 0);
            }
        });

        //
        //  Draw the dialog.
        //
        alert.show();
        // The keyboard is forced open after the dialog shows. Because SHOW_FORCED keeps it up,
        // both buttons hide it explicitly.
        editPercent.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * This refreshes the labels for the current range values.
     */
    public void refreshRangeLabels ()
    {
        // Each band runs from its own threshold up to the one above it. With 85, 75, 60, 50 the
        // labels read ">= 85%", "75% - 85%", "60% - 75%", "50% - 60%" and "<50%". Threshold order
        // is not checked.
        pointsValueViews[0].setText(">= " + gradeRangeValues[0] + "%");
        pointsValueViews[1].setText(gradeRangeValues[1] + "% - " + gradeRangeValues[0] + "%");
        pointsValueViews[2].setText(gradeRangeValues[2] + "% - " + gradeRangeValues[1] + "%");
        pointsValueViews[3].setText(gradeRangeValues[3] + "% - " + gradeRangeValues[2] + "%");
        pointsValueViews[4].setText("<" + gradeRangeValues[3] + "%");
    }

    /**
     * This refresh the text labels for the standards
     */
    public void refreshStandardLabels ()
    {
        for(int i = 0; i < 5; i ++)
        {
            // An empty title marks an unused bin. The surrounding newlines keep this label three
            // lines tall, like the used ones.
            if(standardTitles[i].equals(""))
            {
                standardValueViews[i].setText("\n" + getString(R.string.NotUsed) + "\n");
            }
            else
            {
                // A used bin shows three lines. Title "Reading", abbreviation "R" and percent "90"
                // show as "Reading", "(R)" and "90%".
                standardValueViews[i].setText(standardTitles[i] + "\n(" + standardAbbreviations[i] + ")\n" + standardPercents[i] + "%");
            }
        }
    }
    /**
     * This saves the current value.  The mode string determines whether this is points or standards.
     *
     * @param modeSelect The current editor mode.
     */
    public void saveValues(String modeSelect)
    {
        //  For the points mode.
        if(modeSelect.equals("points"))
        {
            // The stored string is wrapped in a leading " ," and a trailing " ". This way
            // split(",") puts field i at index i + 1. The trailing " " also stops split from
            // dropping empty fields at the end. Thresholds 85, 75, 60, 50 are saved as "
            // ,85,75,60,50, ".
            String gradeRangeString = " ,";
            for(int i = 0; i < 4; i ++)
            {
                gradeRangeString = gradeRangeString + gradeRangeValues[i] + ",";
            }
            gradeRangeString = gradeRangeString + " ";
            prefsEditor.putString("gradeRangeValues", gradeRangeString);
        }

        //  For the standards mode.
        if(modeSelect.equals("standards"))
        {
            // This writes fifteen fields: title, abbreviation and percent for each of the five
            // standards in order. loadStandards reads standard i from indices i*3+1 to i*3+3.
            String gradeRangeString = " ,";
            for(int i = 0; i < 5; i ++)
            {
                gradeRangeString = gradeRangeString + standardTitles[i] + ",";
                gradeRangeString = gradeRangeString + standardAbbreviations[i] + ",";
                gradeRangeString = gradeRangeString + standardPercents[i] + ",";
            }
            gradeRangeString = gradeRangeString + " ";
            prefsEditor.putString("standardValues", gradeRangeString);
        }
        // commit writes synchronously. Any mode other than "points" or "standards" writes no key
        // but still commits.
        prefsEditor.commit();

    }

    /**
     * Updates the values for the standards.  These are customized by the user.
     *
     * @param index The index of the standard that this will apply to.
     */
    public void showStandardEditor (final int index)
    {
        //
        //  Set the dialog builder.
        //
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // index is 0-based, and the title shows it 1-based.
        String strQuestion = getString(R.string.CustomizeStandard) + " " + (index + 1);
        alert.setTitle(strQuestion);

        LinearLayout layout = new LinearLayout (this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding*2, padding, padding*2, padding);

        //  This width is used by all three of the EditText elements.
        int editTextWidth = 100;

        //
        //  The EditText elements.
        final EditText editTitle = new EditText(this);
        editTitle.setSingleLine(true);
        editTitle.setText(standardTitles[index]);
        editTitle.setHint("Title");
        editTitle.setWidth(editTextWidth);
        editTitle.setLines(1);
        editTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        final EditText editAbbreviation = new EditText(this);
        editAbbreviation.setSingleLine(true);
        editAbbreviation.setText(standardAbbreviations[index]);
        editAbbreviation.setHint(getString(R.string.Abbreviation));
        editAbbreviation.setWidth(editTextWidth);
        editAbbreviation.setLines(1);
        editAbbreviation.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        final EditText editPercent = new EditText(this);
        editPercent.setSingleLine(true);
        editPercent.setText(standardPercents[index]);
        editPercent.setHint(getString(R.string.PercentValue));
        editPercent.setWidth(editTextWidth);
        editPercent.setLines(1);
        editPercent.setInputType(InputType.TYPE_CLASS_NUMBER);

        //  Now add the EditText elements to the layout.
        layout.addView(editTitle);
        layout.addView(editAbbreviation);
        layout.addView(editPercent);

        //  Set the layout.
        alert.setView(layout);

        //
        //  Set the positive and negative response.
        //
        String strPositive = getString(R.string.Save);
        alert.setPositiveButton(strPositive, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Commas and newlines are removed for the same reason as in the range editor. An
                // empty title is allowed and marks the bin as unused.
                String title = editTitle.getText().toString().replace(",", "");
                title = title.replace("\n", "");
                standardTitles[index] = title;

                String abbreviation = editAbbreviation.getText().toString().replace(",", "");
                abbreviation = abbreviation.replace("\n", "");
                standardAbbreviations[index] = abbreviation;

                String percent = editPercent.getText().toString();
                // Going through parseInt normalises the percent, so "007" is stored as "7". Empty
                // text, non-numeric text, or a number beyond int range is stored as "0".
                try
                {
                    standardPercents[index] = "" + Integer.parseInt(percent);
                }
                catch(NumberFormatException nfe)
                {
                    standardPercents[index] = "0";
                }
                standardTitles[index] = title;

                saveValues(mode);
                refreshStandardLabels();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
            }
        });

        String strNegative = getString(R.string.Cancel);
        alert.setNegativeButton(strNegative, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
            }
        });

        //
        //  Draw the dialog.
        //
        alert.show();
        editTitle.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * This brings up a dialog box asking if the user wishes to reset the values.
     */
    public void showResetDialog ()
    {
        //  Information pertaining to the selection.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.ResetCustomAttendanceTitle);
        builder.setMessage(title)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ResetTitle), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        resetValues();
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        //  Do nothing.
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Puts the current mode back to its default values and saves them.
     */
    public void resetValues ()
    {
        //  For the points mode.
        if(mode.equals("points"))
        {
            String[] defaultValues = " ,85,75,60,50, ".split(",");
            for(int i = 0; i < 4; i ++)
            {
                gradeRangeValues[i] = defaultValues[i + 1];
            }
            refreshRangeLabels();
        }

        //  For the standards mode.
        else if(mode.equals("standards"))
        {
            String[] defaultValues = getString(R.string.StandardsString).split(",");
            for(int i = 0; i < 5; i ++)
            {
                standardTitles[i] = defaultValues[(i*3) + 1];
                standardAbbreviations[i] = defaultValues[(i*3) + 2];
                standardPercents[i] = defaultValues[(i*3) + 3];
            }
            refreshStandardLabels();
        }

        saveValues(mode);

    }

    /**
     *  This updates the view depending on whether the editor is for points
     *  or standards.
     */
    public void updateModeView()
    {
        //  Remove the views that are currently visible.
        contentLayout.removeAllViews();

        //  For the points mode.
        if(mode.equals("points"))
        {
            // Old content is cleared first because a view can have only one parent. A mode other
            // than "points" or "standards" leaves the content area empty.
            contentLayout.addView(pointsLayout);
        }

        //  For the standards mode.
        if(mode.equals("standards"))
        {
            contentLayout.addView(standardsLayout);
        }
    }

    /**
     * Saves the current mode in order to maintain a consistent display.
     *
     * @param savedInstanceState The view instance to be saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Save the current mode.
        savedInstanceState.putString("mode", mode);
    }

    /**
     * This runs after onCreate, so the tab views and layouts already exist when the saved mode is
     * re-applied here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Restore state members from saved instance
        if (savedInstanceState != null)
        {
            //  First set the mode.
            mode = savedInstanceState.getString("mode");

            //  Change the interface appropriately for opening the view.
            if(mode.equals("points"))
            {
                pointsTitle.setTextColor(Color.WHITE);
                pointsDivider.setBackgroundColor(Color.WHITE);
                standardsTitle.setTextColor(Color.rgb(30, 30, 30));
                standardsDivider.setBackgroundColor(Color.TRANSPARENT);

            }
            else if(mode.equals("standards"))
            {
                pointsTitle.setTextColor(Color.rgb(30, 30, 30));
                pointsDivider.setBackgroundColor(Color.TRANSPARENT);
                standardsTitle.setTextColor(Color.WHITE);
                standardsDivider.setBackgroundColor(Color.WHITE);
            }

            //  Now update the mode view.
            updateModeView();
        }
    }

    /**
     *  This loads the grade ranges and colors.
     */
    public void loadGradeRanges()
    {
        //  These are the preloaded values.
        String defaultGradeRangeValues = " ,85,75,60,50, ";

        // The default colours come from resources and are written as decimal ARGB ints, which may
        // be negative. parseInt reads them back exactly.
        int color1 = ContextCompat.getColor(this, R.color.GradeScaleColor1);
        int color2 = ContextCompat.getColor(this, R.color.GradeScaleColor2);
        int color3 = ContextCompat.getColor(this, R.color.GradeScaleColor3);
        int color4 = ContextCompat.getColor(this, R.color.GradeScaleColor4);
        int color5 = ContextCompat.getColor(this, R.color.GradeScaleColor5);
        String defaultGradeRangeColors = " ," + color1 + "," + color2 + "," + color3 + "," + color4 + "," + color5 + ", ";

        int i = 0;
        // The default " ,85,75,60,50, " splits into " ", "85", "75", "60", "50", " ", and indices
        // 1 to 4 are read. A stored string with fewer fields throws
        // ArrayIndexOutOfBoundsException.
        String[] retrievedGradeRangeString = prefs.getString("gradeRangeValues", defaultGradeRangeValues).split(",");
        for(i = 0; i < 4; i ++)
        {
            gradeRangeValues[i] = retrievedGradeRangeString[i + 1];
        }
        i = 0;
        String[] retrievedGradeRangeColors = prefs.getString("gradeRangeColors", defaultGradeRangeColors).split(",");
        for(i = 0; i < 5; i ++)
        {
            // parseInt throws if a stored colour field is not an integer.
            gradeRangeColors[i] = Integer.parseInt(retrievedGradeRangeColors[i + 1]);
        }

        //  Now apply the values to the color views.
        for(i = 0; i < 5; i ++)
        {
            pointsColorViews[i].setBackgroundColor(gradeRangeColors[i]);
        }

    }

    /**
     *  This loads the standards and colors.
     */
    public void loadStandards()
    {
        //  These are the preloaded values.
        String defaultStandardValues = getString(R.string.StandardsString);

        int i = 0;
        // The default resource string must use the same layout. After split it needs at least 16
        // elements, since standard 4 reads indices 13 to 15.
        String[] retrievedStandardValuesString = prefs.getString("standardValues", defaultStandardValues).split(",");
        for(i = 0; i < 5; i ++)
        {
            //  Retrieve the values.
            standardTitles[i] = retrievedStandardValuesString[(i*3) + 1];
            standardAbbreviations[i] = retrievedStandardValuesString[(i*3) + 2];
            standardPercents[i] = retrievedStandardValuesString[(i*3) + 3];
        }

        //  Now apply the colors to the color views.
        for(i = 0; i < 5; i ++)
        {
            // This needs gradeRangeColors, so loadGradeRanges must run first. Standard i takes the
            // colour of band i.
            standardColorViews[i].setBackgroundColor(gradeRangeColors[i]);
        }
    }

    /**
     *  This method initially builds the views.
     */
    public void buildViews()
    {
        /************************************************************************************
         *  Setup points display view.
         ************************************************************************************/
        //  Apply styling to the points view and its interior members.
        pointsLayout = new LinearLayout(this);
        pointsLayout.setOrientation(LinearLayout.VERTICAL);
        pointsLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        //  Some sizing for the colors.
        int colorWidth = (int)(scale * 150 + 0.5f);
        // The +0.5f rounds to the nearest pixel. At scale 1.5, 150 * 1.5 + 0.5 = 225.5 gives 225,
        // and 30 * 1.5 + 0.5 = 45.5 gives 45.
        int colorDim = (int)(scale * 30 + 0.5f);

        //  Offset the rows.
        TextView[] rowOffSet = new TextView[5];

        for(int i = 0; i < 5; i ++)
        {
            //  Define the color boxes.
            pointsColorViews[i] = new TextView(this);
            pointsColorViews[i].setText(" ");
            pointsColorViews[i].setWidth(colorDim);
            pointsColorViews[i].setHeight(colorDim);

            //  Define the clickable text views.
            pointsValueViews[i] = new TextView(this);
            pointsValueViews[i].setWidth(colorWidth);
            // The tag 100 + i carries the row index to rangeClickListener, which subtracts 100.
            // Standards rows use 300 + i, so the two ranges never overlap.
            pointsValueViews[i].setTag(100 + i);
            pointsValueViews[i].setTextSize(textSize);
            pointsValueViews[i].setClickable(true);
            pointsValueViews[i].setPadding(2*padding, padding, 2*padding, padding);
            pointsValueViews[i].setBackgroundResource(selectableBackground.resourceId);
            pointsValueViews[i].setOnClickListener(rangeClickListener);
            pointsValueViews[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

            //  Spacer between the color swatch and the label.
            rowOffSet[i] = new TextView(this);
            rowOffSet[i].setText("     ");

            //  Holds the color swatch and the clickable rectangle.
            pointsRows[i] = new LinearLayout(this);
            pointsRows[i].setOrientation(LinearLayout.HORIZONTAL);
            pointsRows[i].setGravity(Gravity.CENTER);
            pointsRows[i].setPadding(padding, 2 * padding, padding, 2 * padding);

            //  Add the members to the row.
            pointsRows[i].addView(pointsColorViews[i]);
            pointsRows[i].addView(rowOffSet[i]);
            pointsRows[i].addView(pointsValueViews[i]);

            //  Add the row to the points layout.
            pointsLayout.addView(pointsRows[i]);
        }

        /************************************************************************************
         *  Setup standards display view.
         ************************************************************************************/
        //  Apply styling to the standards view and its interior members.
        standardsLayout = new LinearLayout(this);
        standardsLayout.setOrientation(LinearLayout.VERTICAL);
        standardsLayout.setGravity(Gravity.CENTER_HORIZONTAL);


        LinearLayout[] standardsRows = new LinearLayout[5];
        TextView[] rowSpacers = new TextView[5];

        //  Now iterate through the standards list to add the current bins to the bottom of the list.
        for(int i = 0; i < 5; i ++)
        {
            standardValueViews[i] = new TextView(this);
            standardValueViews[i].setWidth(colorWidth);
            standardValueViews[i].setTag(300 + i);
            standardValueViews[i].setTextSize(textSize);
            standardValueViews[i].setGravity(Gravity.CENTER);
            standardValueViews[i].setSingleLine(false);
            standardValueViews[i].setClickable(true);
            standardValueViews[i].setBackgroundResource(selectableBackground.resourceId);

            standardValueViews[i].setOnClickListener(standardClickListener);
            standardValueViews[i].setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));

            rowSpacers[i] = new TextView(this);
            rowSpacers[i].setText("     ");

            //  The color swatch.
            standardColorViews[i] = new TextView(this);
            standardColorViews[i].setText(" ");
            standardColorViews[i].setWidth(colorDim);
            standardColorViews[i].setHeight(colorDim);

            //  Holds the color swatch and the clickable rectangle.
            standardsRows[i] = new LinearLayout(this);
            standardsRows[i].setOrientation(LinearLayout.HORIZONTAL);
            standardsRows[i].setGravity(Gravity.CENTER);
            standardsRows[i].setPadding(padding, 2 * padding, padding, 2*padding);

            //  Add the members to the standards.
            standardsRows[i].addView(standardColorViews[i]);
            standardsRows[i].addView(rowSpacers[i]);
            standardsRows[i].addView(standardValueViews[i]);

            //  Add the standards to the standard layout.
            standardsLayout.addView(standardsRows[i]);
        }

    }

    /**
     * When the grade range is clicked.
     */
    View.OnClickListener rangeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is a boxed Integer and the cast unboxes it. Index 4 is the lowest band,
            // which has no stored threshold to edit.
            int index = (int)(v.getTag())-100;
            if(index != 4)
            {
                showRangeEditor(index);
            }
            else
            {
                showToast(getString(R.string.ValueNotCustomizable));
            }
        }
    };

    /**
     * When the standard bin is clicked.
     */
    View.OnClickListener standardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // All five standards, 0 to 4, can be edited.
            int index = (int)(v.getTag())-300;
            showStandardEditor(index);
        }
    };

    //************************************************************************
    //
    //
    //
    //  TOAST CREATION STUFF
    //
    //
    //
    //
    //*************************************************************************

    private void showToast(String message)
    {
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(this, message, duration);
        toast.show();
    }

    public void showTips()
    {

    }

}
