/*
 * Builds a settings screen for the random-call feature with four switches (voice on, first name
 * only, one call per student, highlight called students), each mirrored in a boolean field and
 * committed to the "UserDB" preferences as soon as it changes. Each row is clickable and toggles
 * its switch, which fires the switch's listener, so saving happens in one place per setting. The
 * one-call switch gates the highlight switch: turning it off clears and disables highlighting. A
 * further row opens the system text-to-speech settings and is not added when Build.MANUFACTURER is
 * "Amazon".
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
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
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingsRandomOptions extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Display display;

    String deviceType;
    String market;

    SwitchCompat firstNameCheckBox;
    SwitchCompat highlightCheckBox;
    SwitchCompat ttsCheckBox;
    SwitchCompat callOneTimeCheckBox;
    TextView deviceSpeechSettingsText;

    int screenHeight, screenWidth;
    int privateMode = 0;

    int fontSize;
    int textSize;
    int padding;

    float scale;

    /**
     * These four flags mirror preference keys of the same names; each switch listener updates its
     * flag and commits right away.
     */
    boolean speakFirstNameOnly;
    boolean highlightStudents;
    boolean randomVoiceEnabled;
    boolean callOneTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get attr value for selectable background
        TypedValue outValue = new TypedValue();
        // Resolves the borderless ripple background; its resourceId becomes the background of
        // every clickable row below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        prefs = getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        // Missing keys default to callOneTime true, speakFirstNameOnly false, randomVoiceEnabled
        // true, highlightStudents false.
        callOneTime = prefs.getBoolean("callOneTime", true);
        speakFirstNameOnly = prefs.getBoolean("speakFirstNameOnly", false);
        randomVoiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);
        highlightStudents = prefs.getBoolean("highlightStudents", false);

        padding = (int) (scale*5);

        //disable landscape orientation on phones and small tablets
        if(!deviceType.equals("ltablet") && !deviceType.equals("mtablet"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DecimalFormatSymbols.getInstance(Locale.getDefault());

        //Get font sizes
        if(deviceType.equals("ltablet"))
        {
            // fontSize comes from preferences with a per-device default; textSize is fixed per
            // device type and sizes the labels here (labels use textSize+3, switches textSize+2).
            fontSize = prefs.getInt("fontSize", 18);
            textSize = 16;

        }
        else if(deviceType.equals("mtablet"))
        {
            fontSize = prefs.getInt("fontSize", 16);
            textSize = 14;
        }
        else
        {
            textSize = 14;
            fontSize = prefs.getInt("fontSize", 14);
        }

        Point size = new Point();
        display = SettingsRandomOptions.this.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        //setup sizes
        int giantLabelWidth = 0;

        // Label width leaves room for the switch. Examples: portrait "ltablet" 1600 wide gives
        // 960, portrait "mtablet" gives half the width, landscape tablets get 0.3 of it, and
        // "phone"/"stablet" 1080 wide gives 756.
        if (!deviceType.equals("phone") && !deviceType.equals("stablet")) {
            if (screenWidth < screenHeight)
                if (deviceType.equals("ltablet"))
                    giantLabelWidth = (int) (screenWidth * 0.6);
                else
                    giantLabelWidth = (int) (screenWidth * 0.5);
            else
                giantLabelWidth = (int) (screenWidth * .3);

        } else
            giantLabelWidth = (int) (screenWidth * .7);

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        final LinearLayout menuLayout = new LinearLayout(this);
        menuLayout.setOrientation(LinearLayout.VERTICAL);

        // On "ltablet" and "mtablet" the rows are inset; in landscape a width of 2560 gives 640px
        // on each side, leaving the middle half for content.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
                if (screenWidth < screenHeight)
                    menuLayout.setPadding(screenWidth/10, 0, screenWidth /10, 0);
                else
                    menuLayout.setPadding(screenWidth /4, padding, screenWidth /4, padding);
        }

        //Set Up Toolbar
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable backArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);

        toolbar.setTitleTextColor(Color.WHITE);

        getSupportActionBar().setTitle(getString(R.string.RandomSettings));

        toolbar.setElevation(10f);
        contentLayout.addView(toolbar);

        //Create Scroll Layout
        ScrollView scrollLayout = new ScrollView(this);
        // Scrollbar stays visible instead of fading.
        scrollLayout.setScrollbarFadingEnabled(false);
        scrollLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollLayout.setFillViewport(true);

        //Display Settings

        //General Settings
        int padding = (int) (scale*5);

        //TTS SWitch
        LinearLayout ttsSwitchLayout = new LinearLayout(this);
        ttsSwitchLayout.setOrientation(LinearLayout.HORIZONTAL);
        ttsSwitchLayout.setGravity(Gravity.CENTER_VERTICAL);
        ttsSwitchLayout.setPadding(padding * 3, padding*2, padding, padding*2);
        ttsSwitchLayout.setClickable(true);
        ttsSwitchLayout.setBackgroundResource(outValue.resourceId);//Add the selectable Item effect
        // Toggling the switch here fires its OnCheckedChangeListener, which persists the new
        // value.
        ttsSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsCheckBox.isChecked())
                    ttsCheckBox.setChecked(false);
                else
                    ttsCheckBox.setChecked(true);
            }
        });

        TextView ttsLabel = new TextView(this);
        ttsLabel.setText(getString(R.string.TTS));
        ttsLabel.setTextSize(textSize+3);
        ttsLabel.setTextColor(Color.rgb(30,30,30));
        ttsLabel.setWidth(giantLabelWidth);

        ttsCheckBox = new SwitchCompat(this);
        ttsCheckBox.setChecked(randomVoiceEnabled);
        ttsCheckBox.setTextSize(textSize+2);
        // Saves the voice flag as soon as it changes.
        ttsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked)
                    randomVoiceEnabled = true;
                else
                    randomVoiceEnabled = false;

                prefsEditor.putBoolean("randomVoiceEnabled", randomVoiceEnabled);
                prefsEditor.commit();
            }
        });
        ttsSwitchLayout.addView(ttsLabel);
        ttsSwitchLayout.addView(ttsCheckBox);


        //Student Call layout
        LinearLayout studentCallLayout = new LinearLayout(this);
        studentCallLayout.setOrientation(LinearLayout.HORIZONTAL);
        studentCallLayout.setGravity(Gravity.CENTER_VERTICAL);
        studentCallLayout.setPadding(padding * 3, padding*2, padding, padding*2);
        studentCallLayout.setClickable(true);
        studentCallLayout.setBackgroundResource(outValue.resourceId);//Add the selectable Item effect
        studentCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callOneTimeCheckBox.isChecked())
                    callOneTimeCheckBox.setChecked(false);
                else
                    callOneTimeCheckBox.setChecked(true);
            }
        });

        TextView studentCallLabel = new TextView(this);
        studentCallLabel.setText(getString(R.string.StudentAvailability));
        studentCallLabel.setTextSize(textSize + 3);
        studentCallLabel.setTextColor(Color.rgb(30, 30, 30));
        studentCallLabel.setWidth(giantLabelWidth);

        callOneTimeCheckBox = new SwitchCompat(this);
        callOneTimeCheckBox.setChecked(callOneTime);
        callOneTimeCheckBox.setTextSize(textSize+2);
        // Keeps the rule that highlighting can stay on only while callOneTime is on: checking
        // re-enables the highlight switch; unchecking clears it if set and disables it.
        callOneTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked)
                {
                    callOneTime = true;
                    highlightCheckBox.setEnabled(true);
                }
                else
                {
                    callOneTime = false;
                    //disabling highlighted students if highlight mode is true and not allowed to repeat
                    if(highlightCheckBox.isChecked())
                    {
                        highlightStudents = false;
                        // setChecked(false) fires the highlight listener, which also stores false
                        // and commits; the put below repeats that value ahead of the commit here.
                        highlightCheckBox.setChecked(highlightStudents);
                        prefsEditor.putBoolean("highlightStudents", highlightStudents);
                    }
                    highlightCheckBox.setEnabled(false);
                }

                prefsEditor.putBoolean("callOneTime", callOneTime);
                prefsEditor.commit();

            }
        });
        studentCallLayout.addView(studentCallLabel);
        studentCallLayout.addView(callOneTimeCheckBox);

        //Highlight students
        LinearLayout highlightStudentLayout = new LinearLayout(this);
        highlightStudentLayout.setOrientation(LinearLayout.HORIZONTAL);
        highlightStudentLayout.setGravity(Gravity.CENTER_VERTICAL);
        highlightStudentLayout.setPadding(padding * 3, padding*2, padding, padding*2);
        highlightStudentLayout.setClickable(true);
        highlightStudentLayout.setBackgroundResource(outValue.resourceId);//Add the selectable Item effect
        highlightStudentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row stays clickable after the switch is disabled, so this check stops a row
                // tap from changing highlighting while callOneTime is off.
                if (!highlightCheckBox.isEnabled())
                    return;
                if (highlightCheckBox.isChecked())
                    highlightCheckBox.setChecked(false);
                else
                    highlightCheckBox.setChecked(true);
            }
        });

        TextView highlightStudentLabel = new TextView(this);
        highlightStudentLabel.setText(getString(R.string.HighlightCalledStudents));
        highlightStudentLabel.setTextSize(textSize+3);
        highlightStudentLabel.setTextColor(Color.rgb(30,30,30));
        highlightStudentLabel.setWidth(giantLabelWidth);

        highlightCheckBox = new SwitchCompat(this);
        highlightCheckBox.setChecked(highlightStudents);
        highlightCheckBox.setTextSize(textSize+2);
        highlightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked)
                    highlightStudents = true;
                else
                    highlightStudents = false;

                prefsEditor.putBoolean("highlightStudents", highlightStudents);
                prefsEditor.commit();
            }
        });

        //Initialize highlight checkbox enabled state
        if(!callOneTime)
            highlightCheckBox.setEnabled(false);

        highlightStudentLayout.addView(highlightStudentLabel);
        highlightStudentLayout.addView(highlightCheckBox);

        //Tts Settings Layout
        LinearLayout ttsSettingsLayout = new LinearLayout(this);
        ttsSettingsLayout.setOrientation(LinearLayout.VERTICAL);
        ttsSettingsLayout.setGravity(Gravity.CENTER_VERTICAL);
        ttsSettingsLayout.setPadding(padding * 3, padding*2, padding, padding*2);
        ttsSettingsLayout.setClickable(true);
        ttsSettingsLayout.setBackgroundResource(outValue.resourceId);//Add the selectable Item effect
        // Opens the system text-to-speech settings via the "com.android.settings.TTS_SETTINGS"
        // action; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        ttsSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        TextView ttsSettingsLabel = new TextView(this);
        ttsSettingsLabel.setText(getString(R.string.LanguageAndSpeed));
        ttsSettingsLabel.setTextSize(textSize + 3);
        ttsSettingsLabel.setTextColor(Color.rgb(30, 30, 30));

        // Grey subtitle under the row title, same text size as the switches.
        deviceSpeechSettingsText = new TextView(this);
        deviceSpeechSettingsText.setText(getString(R.string.DeviceSpeechSettings));
        deviceSpeechSettingsText.setTextSize(textSize + 2);

        deviceSpeechSettingsText.setTextColor(Color.rgb(120, 120, 120));

        ttsSettingsLayout.addView(ttsSettingsLabel);
        ttsSettingsLayout.addView(deviceSpeechSettingsText);

        //Add Settings Icon
        ImageView settingsIconImage = new ImageView(this);
        settingsIconImage.setImageResource(R.drawable.vector_settings);
        settingsIconImage.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        // Same action as the TTS settings row.
        settingsIconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //First Name Only
        LinearLayout fNameCallLayout = new LinearLayout(this);
        fNameCallLayout.setOrientation(LinearLayout.HORIZONTAL);
        fNameCallLayout.setGravity(Gravity.CENTER_VERTICAL);
        fNameCallLayout.setPadding(padding * 3, padding*2, padding, padding*2);
        fNameCallLayout.setClickable(true);
        fNameCallLayout.setBackgroundResource(outValue.resourceId);//Add the selectable Item effect
        fNameCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstNameCheckBox.isChecked())
                    firstNameCheckBox.setChecked(false);
                else
                    firstNameCheckBox.setChecked(true);
            }
        });

        TextView fNameCallLabel = new TextView(this);
        fNameCallLabel.setText(getString(R.string.SpeakFirstNameOnly));
        fNameCallLabel.setTextSize(textSize+3);
        fNameCallLabel.setWidth(giantLabelWidth);
        fNameCallLabel.setTextColor(Color.rgb(30,30,30));

        firstNameCheckBox = new SwitchCompat(this);
        firstNameCheckBox.setChecked(speakFirstNameOnly);
        firstNameCheckBox.setTextSize(textSize+2);
        firstNameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked)
                    speakFirstNameOnly = true;
                else
                    speakFirstNameOnly = false;

                prefsEditor.putBoolean("speakFirstNameOnly", speakFirstNameOnly);
                prefsEditor.commit();
            }
        });

        //initialize the firstCheckbox states
        firstNameCheckBox.setChecked(speakFirstNameOnly);

        //add the checkbox and label to the layout
        fNameCallLayout.addView(fNameCallLabel);
        fNameCallLayout.addView(firstNameCheckBox);

        //create edit layout to hold checkboxes
        LinearLayout textToSpeechLayout = new LinearLayout(this);
        textToSpeechLayout.setOrientation(LinearLayout.VERTICAL);
        textToSpeechLayout.addView(ttsSwitchLayout);
        textToSpeechLayout.addView(fNameCallLayout);
        textToSpeechLayout.addView(studentCallLayout);
        textToSpeechLayout.addView(highlightStudentLayout);

        // The TTS settings row is skipped when Build.MANUFACTURER equals "Amazon".
        if(!Build.MANUFACTURER.equals("Amazon"))
            textToSpeechLayout.addView(ttsSettingsLayout);

            menuLayout.addView(textToSpeechLayout);
        scrollLayout.addView(menuLayout);
        contentLayout.addView(scrollLayout);

        setContentView(contentLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home)
        {
            // No save is needed on exit because every switch commits its value when toggled.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
