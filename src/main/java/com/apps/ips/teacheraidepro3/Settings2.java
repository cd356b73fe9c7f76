/*
 * Builds the app's settings hub entirely in code: a toolbar over a scroll view of tappable rows,
 * each of which opens its own settings activity. Each row receives values this screen got in its
 * own launch extras, such as the display scale, device type, store name, year, term and
 * subscription flags. onCreate first creates every row view once, then places those same views
 * either in single-column sections (screens up to 580 dp wide) or in raised cards with two rows
 * per line. The backup, folder and CSV export rows need storage permission on Android 6 and above;
 * their request codes let onRequestPermissionsResult open the right screen once the user answers,
 * and two dialog methods cover the rationale and permanent-denial cases. The linked-accounts rows
 * depend on a Google Play services check.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Activity behind the settings menu; its fields are filled once from the launch extras in onCreate
 * and are then copied into the intents of the screens it opens, so it keeps no other state between
 * taps.
 */
public class Settings2 extends AppCompatActivity {

    /**
     * Outermost vertical container holding the toolbar and then the scroll view; it only becomes
     * the content view after both layout branches have finished filling it.
     */
    LinearLayout rootLayout;
    /**
     * Pixels per dp as sent by the caller; every pixel size on this screen is a dp value
     * multiplied by it, so at scale 2.0 a 60 dp row is 120 px tall and a 5 dp margin is 10 px.
     */
    float scale;
    /**
     * Device class from the caller; only "ltablet" and "mtablet" leave rotation free, and any
     * other value, including an unknown one, locks portrait. It must not be null, because equals
     * is called on it directly in onCreate.
     */
    String deviceType;
    /**
     * Base text size in sp; row labels use it plus 4 (16 sp), and it is passed on unchanged as
     * "fontSize" to the subscription screen only.
     */
    int baseFontSize;
    /**
     * Store name from the caller; the value "Amazon" keeps the security row out of both layouts.
     * It must not be null, because equals is called on it while the sections are built.
     */
    String market;
    /**
     * Default display of the window manager, read once to size the layout; rotation rebuilds the
     * activity, so the size is read again then.
     */
    Display display;
    /**
     * Display width in pixels; it drives the side padding on wide screens and the fixed width of
     * the left row in each two-row line.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Display width in dp (pixels divided by scale); it alone chooses between the single-column
     * layout (580 or less) and the card layout, and whether side padding is added (over 720).
     */
    int screenWidthDp;
    int spacingUnit;
    /**
     * Year index forwarded to the display, term names, backup and CSV export screens; getInt
     * returns 0 when the extra is missing, so the 0 default is also what arrives without it.
     */
    int currentYear = 0;
    /**
     * Term index forwarded only to the CSV export screen, on both the direct path and the path
     * after the permission is granted.
     */
    int currentTerm = 0;
    /**
     * Passed only to the CSV export screen together with isSubscriptionActive; nothing on this
     * screen reads either flag.
     */
    boolean byPassSubscription;
    boolean isSubscriptionActive;

    /**
     * Request codes for the storage permission; the code sent with a request comes back in
     * onRequestPermissionsResult and decides which screen opens. They must stay distinct, and they
     * stay final constants because the switch there uses them as case labels.
     */
    final int folderPermissionRequestCode = 10;
    final int backupPermissionRequestCode = 11;
    final int exportPermissionRequestCode = 12;

    /**
     * Reads the launch extras, builds the toolbar, creates all settings rows with their click
     * handlers, then arranges them for the screen width before setting the content view. Rows must
     * be fully built before the layout branch runs, because both branches only place existing
     * views and change their widths.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras; getExtras returns null otherwise and the first
        // getFloat would throw. A missing "scale" reads as 0, which makes every dp size 0 px and
        // the dp width infinite after the float division, so it would fall into the widest layout.
        Bundle settingsBundle = getIntent().getExtras();
        scale = settingsBundle.getFloat("scale");
        deviceType = settingsBundle.getString("deviceType");
        baseFontSize = 12; // sp
        market = settingsBundle.getString("market");
        currentYear = settingsBundle.getInt("currentYear");
        currentTerm = settingsBundle.getInt("currentTerm");
        byPassSubscription = settingsBundle.getBoolean("byPassSubscription");
        isSubscriptionActive = settingsBundle.getBoolean("isSubscriptionActive");
        spacingUnit = (int) (scale * 5);

        // Phones (anything not marked as a large or medium tablet) are held in portrait, so only
        // tablets can reach the wider card layout by rotating.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.rgb(245, 245, 245));

        Toolbar mToolbar = new Toolbar(this);
        // The code-built toolbar becomes the action bar before getSupportActionBar is used, since
        // that call returns the toolbar only after this registration.
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        // Enables the up arrow; its taps reach onOptionsItemSelected as android.R.id.home, which
        // finishes this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        mToolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.MenuSettings));
        // Elevation only draws a shadow on API 21 and above; the toolbar is added to the root
        // first so it sits above the scroll view.
        mToolbar.setElevation(10);
        rootLayout.addView(mToolbar);

        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        // getSize fills the point with the display's width and height in pixels; only the width is
        // used for layout decisions below.
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Integer dp width from the pixel width, e.g. 1080 px at scale 2.625 gives 411 dp (single
        // column), while 1600 px at scale 2.0 gives 800 dp (cards with side padding).
        screenWidthDp = (int) (screenWidth / scale);

        ScrollView topScroll = new ScrollView(this);
        topScroll.setBackgroundColor(Color.rgb(245, 245, 245)); // very light gray
        // Keeps the scrollbar visible instead of fading, hinting that the list runs past the
        // screen on short displays.
        topScroll.setScrollbarFadingEnabled(false);
        LinearLayout scrollContent = new LinearLayout(this);
        scrollContent.setOrientation(LinearLayout.VERTICAL);

        // Very wide screens get a tenth of the width as padding on each side, e.g. 160 px each
        // side at 1600 px; clipping is turned off so card shadows can draw into that padding.
        if (screenWidthDp > 720) {
            scrollContent.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
            scrollContent.setClipToPadding(false);
            scrollContent.setClipChildren(false);
        }

        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectable item background once; its resource id is given to every
        // row so each shows the standard pressed highlight.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // At scale 2.0 this gives a 10 px margin unit and a 120 px row height; icons use six units
        // of horizontal padding and labels three units on the left.
        int itemIconMargin = (int) (5 * scale);
        int itemHeight = (int) (60 * scale);


        /*******************************************************************************************
         * Setup the "Bulk Email" row and elements
         *******************************************************************************************/
        final LinearLayout emailOptionsRow = new LinearLayout(this);
        // Every row below follows the same pattern: a horizontal, vertically centred, clickable
        // row of fixed height, holding a tinted icon and a full-size container that wraps a 16 sp
        // label. Each row starts at full parent width; the card layout later narrows some of them.
        emailOptionsRow.setOrientation(LinearLayout.HORIZONTAL);
        emailOptionsRow.setGravity(Gravity.CENTER_VERTICAL);
        emailOptionsRow.setClickable(true);
        emailOptionsRow.setBackgroundResource(outValue.resourceId);
        emailOptionsRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        ImageView emailIV = new ImageView(this);
        emailIV.setImageResource(R.drawable.vector_email);
        // MULTIPLY blends the icon with the toolbar colour, so white parts of the icon take that
        // colour and dark parts stay dark.
        emailIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        // Thirty dp of horizontal padding on both sides of the icon gives a fixed left gutter, so
        // labels line up across all rows.
        emailIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        LinearLayout emailSettingsLL = new LinearLayout(this);
        emailSettingsLL.setGravity(Gravity.CENTER_VERTICAL);
        emailSettingsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView emailTV = new TextView(this);
        emailTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        emailTV.setTextSize(baseFontSize + 4);
        emailTV.setTextColor(Color.rgb(60, 60, 60));
        emailTV.setText(getString(R.string.BulkEmailSettings));
        // Opens the bulk email options with scale, device type and store name; no year or
        // subscription values are sent.
        emailOptionsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailBulkSettingsIntent = new Intent(Settings2.this, SettingsBulkEmailOptions.class);
                emailBulkSettingsIntent.putExtra("scale", scale);
                emailBulkSettingsIntent.putExtra("deviceType", deviceType);
                emailBulkSettingsIntent.putExtra("market", market);
                startActivity(emailBulkSettingsIntent);
            }
        });

        // The icon is added before the label container, so it sits on the left and the container
        // takes the rest of the row's width.
        emailSettingsLL.addView(emailTV);
        emailOptionsRow.addView(emailIV);
        emailOptionsRow.addView(emailSettingsLL);


        /*******************************************************************************************
         * Setup the "Display" row
         *******************************************************************************************/
        final LinearLayout displayOptionsRow = new LinearLayout(this);
        // Display options row; same structure as the email row, with its click handler attached
        // before its children are created.
        displayOptionsRow.setOrientation(LinearLayout.HORIZONTAL);
        displayOptionsRow.setGravity(Gravity.CENTER_VERTICAL);
        displayOptionsRow.setClickable(true);
        displayOptionsRow.setBackgroundResource(outValue.resourceId);
        displayOptionsRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        // Besides scale, device type and store name, this screen receives the current year index.
        displayOptionsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent uiDisplayIntent = new Intent(Settings2.this, SettingsDisplayOptions.class);
                uiDisplayIntent.putExtra("scale", scale);
                uiDisplayIntent.putExtra("deviceType", deviceType);
                uiDisplayIntent.putExtra("market", market);
                uiDisplayIntent.putExtra("currentYear", currentYear);
                startActivity(uiDisplayIntent);
            }
        });

        LinearLayout displaySettingsLL = new LinearLayout(this);
        displaySettingsLL.setGravity(Gravity.CENTER_VERTICAL);
        displaySettingsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView displayIV = new ImageView(this);
        displayIV.setImageResource(R.drawable.l_action_display);
        displayIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        displayIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        TextView displayTV = new TextView(this);
        displayTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        displayTV.setTextColor(Color.rgb(60, 60, 60));
        displayTV.setTextSize(baseFontSize + 4);
        displayTV.setText(getString(R.string.UIDisplayOptions));
        displaySettingsLL.addView(displayTV);
        displayOptionsRow.addView(displayIV);
        displayOptionsRow.addView(displaySettingsLL);

        /*******************************************************************************************
         * Setup the "Random Options" row
         *******************************************************************************************/
        final LinearLayout randomOptionsRow = new LinearLayout(this);
        // Random options row, shown with a dice icon; it is placed last in the narrow personalize
        // section and beside the display row in the card layout.
        randomOptionsRow.setOrientation(LinearLayout.HORIZONTAL);
        randomOptionsRow.setGravity(Gravity.CENTER_VERTICAL);
        randomOptionsRow.setClickable(true);
        randomOptionsRow.setBackgroundResource(outValue.resourceId);
        randomOptionsRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        randomOptionsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends scale, device type and store name only.
                Intent idIntent = new Intent(Settings2.this, SettingsRandomOptions.class);
                idIntent.putExtra("scale", scale);
                idIntent.putExtra("deviceType", deviceType);
                idIntent.putExtra("market", market);
                startActivity(idIntent);
            }
        });
        LinearLayout diceSettingsLL = new LinearLayout(this);
        diceSettingsLL.setGravity(Gravity.CENTER_VERTICAL);
        diceSettingsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView diceIV = new ImageView(this);
        diceIV.setImageResource(R.drawable.vector_dice);
        diceIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        diceIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        TextView diceTV = new TextView(this);
        diceTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        diceTV.setTextColor(Color.rgb(60, 60, 60));
        diceTV.setTextSize(baseFontSize + 4);
        diceTV.setText(getString(R.string.RandomSettings));
        diceSettingsLL.addView(diceTV);
        randomOptionsRow.addView(diceIV);
        randomOptionsRow.addView(diceSettingsLL);

        /*******************************************************************************************
         * Setup the "Term Names" row
         *******************************************************************************************/
        final LinearLayout termOptionRow = new LinearLayout(this);
        // Term names row; in the card layout it is the only row on its line.
        termOptionRow.setOrientation(LinearLayout.HORIZONTAL);
        termOptionRow.setGravity(Gravity.CENTER_VERTICAL);
        termOptionRow.setClickable(true);
        termOptionRow.setBackgroundResource(outValue.resourceId);
        termOptionRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        LinearLayout termSettingsLL = new LinearLayout(this);
        termSettingsLL.setGravity(Gravity.CENTER_VERTICAL);
        termSettingsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView termTV = new TextView(this);
        termTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        termTV.setTextColor(Color.rgb(60, 60, 60));
        termTV.setTextSize(baseFontSize + 4);
        termTV.setText(getString(R.string.TermSettings));
        ImageView termIV = new ImageView(this);
        termIV.setImageResource(R.drawable.vector_label);
        termIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        termIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        // The term names screen receives scale, device type and the current year, but no store
        // name.
        termOptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent termOptionsIntent = new Intent(Settings2.this, SettingsTermNames.class);
                termOptionsIntent.putExtra("scale", scale);
                termOptionsIntent.putExtra("deviceType", deviceType);
                termOptionsIntent.putExtra("currentYear", currentYear);
                startActivity(termOptionsIntent);
            }
        });
        termSettingsLL.addView(termTV);
        termOptionRow.addView(termIV);
        termOptionRow.addView(termSettingsLL);

        /*******************************************************************************************
         * Setup the "Customize Attendance" row
         *******************************************************************************************/
        final LinearLayout attendanceOptionRow = new LinearLayout(this);
        // Attendance customisation row; in the card layout it is the left half of its line, so it
        // is the one given the fixed width there.
        attendanceOptionRow.setOrientation(LinearLayout.HORIZONTAL);
        attendanceOptionRow.setGravity(Gravity.CENTER_VERTICAL);
        attendanceOptionRow.setClickable(true);
        attendanceOptionRow.setBackgroundResource(outValue.resourceId);
        attendanceOptionRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        LinearLayout attendanceSettingsLL = new LinearLayout(this);
        attendanceSettingsLL.setGravity(Gravity.CENTER_VERTICAL);
        attendanceSettingsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView attendanceTV = new TextView(this);
        attendanceTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        attendanceTV.setTextColor(Color.rgb(60, 60, 60));
        attendanceTV.setTextSize(baseFontSize + 4);
        attendanceTV.setText(getString(R.string.CustomizeAttendanceButttonText));
        ImageView attendanceIV = new ImageView(this);
        attendanceIV.setImageResource(R.drawable.vector_check);
        attendanceIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        attendanceIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        // Only scale and device type are passed to the attendance screen.
        attendanceOptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent attendanceOptionsIntent = new Intent(Settings2.this, SettingsAttendance.class);
                attendanceOptionsIntent.putExtra("scale", scale);
                attendanceOptionsIntent.putExtra("deviceType", deviceType);
                startActivity(attendanceOptionsIntent);
            }
        });
        attendanceSettingsLL.addView(attendanceTV);
        attendanceOptionRow.addView(attendanceIV);
        attendanceOptionRow.addView(attendanceSettingsLL);

        // Cloud Setup
        final LinearLayout cloudOptionRow = new LinearLayout(this);
        // Cloud options row; its label is set from a literal string rather than a string resource,
        // so it is not translated with the others.
        cloudOptionRow.setOrientation(LinearLayout.HORIZONTAL);
        cloudOptionRow.setGravity(Gravity.CENTER_VERTICAL);
        cloudOptionRow.setClickable(true);
        cloudOptionRow.setBackgroundResource(outValue.resourceId);
        cloudOptionRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        LinearLayout cloudSettingsLL = new LinearLayout(this);
        cloudSettingsLL.setGravity(Gravity.CENTER_VERTICAL);
        cloudSettingsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView cloudTV = new TextView(this);
        cloudTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        cloudTV.setTextColor(Color.rgb(60, 60, 60));
        cloudTV.setTextSize(baseFontSize + 4);
        cloudTV.setText("Cloud Options");
        ImageView cloudIV = new ImageView(this);
        cloudIV.setImageResource(R.drawable.vector_cloud);
        cloudIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        cloudIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        // Opens the cloud account screen with scale, device type and store name.
        cloudOptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cloudSettingsIntent = new Intent(Settings2.this, SettingsCloudAccount.class);
                cloudSettingsIntent.putExtra("scale", scale);
                cloudSettingsIntent.putExtra("deviceType", deviceType);
                cloudSettingsIntent.putExtra("market", market);
                startActivity(cloudSettingsIntent);
            }
        });
        cloudSettingsLL.addView(cloudTV);
        cloudOptionRow.addView(cloudIV);
        cloudOptionRow.addView(cloudSettingsLL);

        // Google Classroom Setup
        final LinearLayout classroomOptionRow = new LinearLayout(this);
        // Google Classroom row; also labelled with a literal string, and only shown when Google
        // Play services report success.
        classroomOptionRow.setOrientation(LinearLayout.HORIZONTAL);
        classroomOptionRow.setGravity(Gravity.CENTER_VERTICAL);
        classroomOptionRow.setClickable(true);
        classroomOptionRow.setBackgroundResource(outValue.resourceId);
        classroomOptionRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        LinearLayout classroomSettingsLL = new LinearLayout(this);
        classroomSettingsLL.setGravity(Gravity.CENTER_VERTICAL);
        classroomSettingsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView classroomTV = new TextView(this);
        classroomTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        classroomTV.setTextColor(Color.rgb(60, 60, 60));
        classroomTV.setTextSize(baseFontSize + 4);
        classroomTV.setText("Google Classroom");
        ImageView classroomIV = new ImageView(this);
        classroomIV.setImageResource(R.drawable.vector_classroom);
        classroomIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        classroomIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        // Only scale and device type are passed to the classroom screen.
        classroomOptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent classroomSettingsIntent = new Intent(Settings2.this, SettingsGoogleClassroom.class);
                classroomSettingsIntent.putExtra("scale", scale);
                classroomSettingsIntent.putExtra("deviceType", deviceType);
                startActivity(classroomSettingsIntent);
            }
        });
        classroomSettingsLL.addView(classroomTV);
        classroomOptionRow.addView(classroomIV);
        classroomOptionRow.addView(classroomSettingsLL);

        /*******************************************************************************************
         * Setup the "Customize Grades" row
         *******************************************************************************************/
        final LinearLayout gradeOptionRow = new LinearLayout(this);
        // Grade symbols row; in the card layout it is the right half of its line and keeps the
        // full-width parameters set here, so it fills whatever width the attendance row leaves.
        gradeOptionRow.setOrientation(LinearLayout.HORIZONTAL);
        gradeOptionRow.setGravity(Gravity.CENTER_VERTICAL);
        gradeOptionRow.setClickable(true);
        gradeOptionRow.setBackgroundResource(outValue.resourceId);
        gradeOptionRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        LinearLayout gradeSettingsLL = new LinearLayout(this);
        gradeSettingsLL.setGravity(Gravity.CENTER_VERTICAL);
        gradeSettingsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView gradeTV = new TextView(this);
        gradeTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        gradeTV.setTextColor(Color.rgb(60, 60, 60));
        gradeTV.setTextSize(baseFontSize + 4);
        gradeTV.setText(getString(R.string.CustomizeGradeTitle));
        ImageView gradeIV = new ImageView(this);
        gradeIV.setImageResource(R.drawable.l_action_grade);
        gradeIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        gradeIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        // Opens the grade symbols screen with scale and device type.
        gradeOptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gradeScaleOptionsIntent = new Intent(Settings2.this, SettingsGradeSymbols.class);
                gradeScaleOptionsIntent.putExtra("scale", scale);
                gradeScaleOptionsIntent.putExtra("deviceType", deviceType);
                startActivity(gradeScaleOptionsIntent);
            }
        });
        gradeSettingsLL.addView(gradeTV);
        gradeOptionRow.addView(gradeIV);
        gradeOptionRow.addView(gradeSettingsLL);

        /*******************************************************************************************
         * Setup the "Quick Notes" row
         *******************************************************************************************/
        final LinearLayout qNotesOptionsRow = new LinearLayout(this);
        // Quick notes row; left half of its line in the card layout.
        qNotesOptionsRow.setOrientation(LinearLayout.HORIZONTAL);
        qNotesOptionsRow.setGravity(Gravity.CENTER_VERTICAL);
        qNotesOptionsRow.setClickable(true);
        qNotesOptionsRow.setBackgroundResource(outValue.resourceId);
        qNotesOptionsRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        ImageView qNoteIV = new ImageView(this);
        qNoteIV.setImageResource(R.drawable.vector_ic_customnote);
        qNoteIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        qNoteIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        LinearLayout qNoteSettingsLL = new LinearLayout(this);
        qNoteSettingsLL.setGravity(Gravity.CENTER_VERTICAL);
        qNoteSettingsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView qNoteTV = new TextView(this);
        qNoteTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        qNoteTV.setTextColor(Color.rgb(60, 60, 60));
        qNoteTV.setTextSize(baseFontSize + 4);
        qNoteTV.setText(getString(R.string.QuickNotes));

        // Only scale and device type are passed to the quick notes screen.
        qNotesOptionsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent qNotesOptionsIntent = new Intent(Settings2.this, SettingsQuickNotes.class);
                qNotesOptionsIntent.putExtra("scale", scale);
                qNotesOptionsIntent.putExtra("deviceType", deviceType);
                startActivity(qNotesOptionsIntent);
            }
        });
        qNoteSettingsLL.addView(qNoteTV);
        qNotesOptionsRow.addView(qNoteIV);
        qNotesOptionsRow.addView(qNoteSettingsLL);



        /*******************************************************************************************
         * Setup the "Advisor Info" row
         *******************************************************************************************/
        final LinearLayout advisorInfoRow = new LinearLayout(this);
        // Advisor info row; right half of the quick notes line in the card layout, filling the
        // remaining width.
        advisorInfoRow.setOrientation(LinearLayout.HORIZONTAL);
        advisorInfoRow.setGravity(Gravity.CENTER_VERTICAL);
        advisorInfoRow.setClickable(true);
        advisorInfoRow.setBackgroundResource(outValue.resourceId);
        advisorInfoRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        ImageView advIconIV = new ImageView(this);
        advIconIV.setImageResource(R.drawable.vector_advisor);
        advIconIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        advIconIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        LinearLayout advisorLL = new LinearLayout(this);
        advisorLL.setGravity(Gravity.CENTER_VERTICAL);
        advisorLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView advisorTV = new TextView(this);
        advisorTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        advisorTV.setTextColor(Color.rgb(60, 60, 60));
        advisorTV.setTextSize(baseFontSize + 4);
        advisorTV.setText(getString(R.string.AdvisorInfo));
        // Opens the advisors screen with scale and device type.
        advisorInfoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent advisorSettingsIntent = new Intent(Settings2.this, SettingsAdvisors.class);
                advisorSettingsIntent.putExtra("scale", scale);
                advisorSettingsIntent.putExtra("deviceType", deviceType);
                startActivity(advisorSettingsIntent);
            }
        });
        advisorLL.addView(advisorTV);
        advisorInfoRow.addView(advIconIV);
        advisorInfoRow.addView(advisorLL);



        /*******************************************************************************************
         * Setup the "Subscription" rows
         *******************************************************************************************/
        final LinearLayout subscriptionRow = new LinearLayout(this);
        // Subscription row; it is the first section in the narrow layout and the first card in the
        // wide layout.
        subscriptionRow.setOrientation(LinearLayout.HORIZONTAL);
        subscriptionRow.setGravity(Gravity.CENTER_VERTICAL);
        subscriptionRow.setClickable(true);
        subscriptionRow.setBackgroundResource(outValue.resourceId);
        subscriptionRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        ImageView subIconIV = new ImageView(this);
        subIconIV.setImageResource(R.drawable.vector_money);
        subIconIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        subIconIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        LinearLayout subscriptionLL = new LinearLayout(this);
        subscriptionLL.setGravity(Gravity.CENTER_VERTICAL);
        subscriptionLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView subscriptionTV = new TextView(this);
        subscriptionTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        subscriptionTV.setTextColor(Color.rgb(60, 60, 60));
        subscriptionTV.setTextSize(baseFontSize + 4);
        subscriptionTV.setText(getString(R.string.Subscription));
        // The only row that also forwards baseFontSize, under the key "fontSize", along with
        // scale, device type and store name.
        subscriptionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent subscriptionIntent = new Intent(Settings2.this, SettingsSubscription.class);
                subscriptionIntent.putExtra("scale", scale);
                subscriptionIntent.putExtra("fontSize", baseFontSize);
                subscriptionIntent.putExtra("deviceType", deviceType);
                subscriptionIntent.putExtra("market", market);
                startActivity(subscriptionIntent);
            }
        });
        subscriptionLL.addView(subscriptionTV);
        subscriptionRow.addView(subIconIV);
        subscriptionRow.addView(subscriptionLL);


        /*******************************************************************************************
         * Setup the "Backup/Restore" row and elements
         *******************************************************************************************/
        final LinearLayout backupOptionsRow = new LinearLayout(this);
        // Backup and restore row; one of the three rows that need storage permission before their
        // screen is opened.
        backupOptionsRow.setOrientation(LinearLayout.HORIZONTAL);
        backupOptionsRow.setGravity(Gravity.CENTER_VERTICAL);
        backupOptionsRow.setClickable(true);
        backupOptionsRow.setBackgroundResource(outValue.resourceId);
        backupOptionsRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        ImageView backupIV = new ImageView(this);
        backupIV.setImageResource(R.drawable.vector_storage);
        backupIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        backupIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        LinearLayout backupLL = new LinearLayout(this);
        backupLL.setGravity(Gravity.CENTER_VERTICAL);
        backupLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView backupTV = new TextView(this);
        backupTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        backupTV.setTextColor(Color.rgb(60, 60, 60));
        backupTV.setTextSize(baseFontSize + 4);
        backupTV.setText(getString(R.string.BackupRestore));

        // Same three-step flow as the folder and export rows: open at once when permission is not
        // needed or already granted, otherwise explain or ask. Whatever is put into the intent
        // here must match the backup case in onRequestPermissionsResult, which opens the same
        // screen after a grant.
        backupOptionsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23, storage permission is granted at install time, so the screen opens
                // with no runtime check.
                if (Build.VERSION.SDK_INT < 23) {
                    Intent uiBackupIntent = new Intent(Settings2.this, SettingsBackupRestore.class);
                    uiBackupIntent.putExtra("scale", scale);
                    uiBackupIntent.putExtra("deviceType", deviceType);
                    uiBackupIntent.putExtra("currentYear", currentYear);
                    uiBackupIntent.putExtra("market", market);
                    startActivity(uiBackupIntent);
                }else { // SDK version greater than or equal M, so check for permission
                    // From API 23 on, the grant can be missing or revoked at any time, so it is
                    // checked on every tap rather than cached.
                    int permissionCheck = ContextCompat.checkSelfPermission(Settings2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        Intent uiBackupIntent = new Intent(Settings2.this, SettingsBackupRestore.class);
                        uiBackupIntent.putExtra("scale", scale);
                        uiBackupIntent.putExtra("deviceType", deviceType);
                        uiBackupIntent.putExtra("currentYear", currentYear);
                        uiBackupIntent.putExtra("market", market);
                        startActivity(uiBackupIntent);
                    }else { // need to request permission
                        // True after the user has denied the request before without asking not to
                        // be asked again; the dialog then explains the need and offers to ask once
                        // more with the backup code.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Settings2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showPermissionRationaleDialog("backup");
                        }else { // no rationale needed, so issue request
                            // The answer comes back asynchronously in onRequestPermissionsResult
                            // with code 11, which opens the backup screen on a grant or shows the
                            // app settings prompt on a denial.
                            ActivityCompat.requestPermissions(Settings2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, backupPermissionRequestCode);
                        }
                    }
                }
            }
        });
        backupLL.addView(backupTV);
        backupOptionsRow.addView(backupIV);
        backupOptionsRow.addView(backupLL);

        /*******************************************************************************************
         * Setup the "App Folder Stats" row
         *******************************************************************************************/
        final LinearLayout folderStatRow = new LinearLayout(this);
        // App folder stats row; it uses the folder request code and action "folder", which is also
        // the fallback used by both dialog methods.
        folderStatRow.setOrientation(LinearLayout.HORIZONTAL);
        folderStatRow.setGravity(Gravity.CENTER_VERTICAL);
        folderStatRow.setClickable(true);
        folderStatRow.setBackgroundResource(outValue.resourceId);
        folderStatRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        ImageView statIconIV = new ImageView(this);
        statIconIV.setImageResource(R.drawable.vector_folder);
        statIconIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        statIconIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        LinearLayout statsLL = new LinearLayout(this);
        statsLL.setGravity(Gravity.CENTER_VERTICAL);
        statsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView statsTV = new TextView(this);
        statsTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        statsTV.setTextColor(Color.rgb(60, 60, 60));
        statsTV.setTextSize(baseFontSize + 4);
        statsTV.setText(getString(R.string.TitleAppFiles));
        // Sends only scale and device type; the grant path in onRequestPermissionsResult must send
        // the same extras.
        folderStatRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < 23){
                    Intent uiFileStatsIntent = new Intent(Settings2.this, SettingsFolderStats.class);
                    uiFileStatsIntent.putExtra("scale", scale);
                    uiFileStatsIntent.putExtra("deviceType", deviceType);
                    startActivity(uiFileStatsIntent);
                }else { // version is Marshmallow or above, so check for permission
                    int permissionCheck = ContextCompat.checkSelfPermission(Settings2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        Intent uiFileStatsIntent = new Intent(Settings2.this, SettingsFolderStats.class);
                        uiFileStatsIntent.putExtra("scale", scale);
                        uiFileStatsIntent.putExtra("deviceType", deviceType);
                        startActivity(uiFileStatsIntent);
                    }else { // need to request permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Settings2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showPermissionRationaleDialog("folder");
                        }else { // no rationale needed, so issue request
                            // Answered in onRequestPermissionsResult under code 10.
                            ActivityCompat.requestPermissions(Settings2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, folderPermissionRequestCode);
                        }
                    }
                }

            }
        });
        statsLL.addView(statsTV);
        folderStatRow.addView(statIconIV);
        folderStatRow.addView(statsLL);

        /*******************************************************************************************
         * Setup the "Export CSV" row
         *******************************************************************************************/
        final LinearLayout exportCSVRow = new LinearLayout(this);
        // CSV export row; it forwards the most values of any row, including term and both
        // subscription flags.
        exportCSVRow.setOrientation(LinearLayout.HORIZONTAL);
        exportCSVRow.setGravity(Gravity.CENTER_VERTICAL);
        exportCSVRow.setClickable(true);
        exportCSVRow.setBackgroundResource(outValue.resourceId);
        exportCSVRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        LinearLayout exportCSVTVContainer = new LinearLayout(this);
        exportCSVTVContainer.setGravity(Gravity.CENTER_VERTICAL);
        exportCSVTVContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView exportCSVTV = new TextView(this);
        exportCSVTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        exportCSVTV.setTextColor(Color.rgb(60, 60, 60));
        exportCSVTV.setTextSize(baseFontSize + 4);
        exportCSVTV.setText(getString(R.string.ExportCSV));
        ImageView exportCSVIV = new ImageView(this);
        exportCSVIV.setImageResource(R.drawable.vector_export);
        exportCSVIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        exportCSVIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        // Six extras are sent to the export screen, and the export case in
        // onRequestPermissionsResult repeats the same six; a key added in one place must be added
        // to both, or the screen opened after a grant will see a default value.
        exportCSVRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < 23) {
                    Intent uiExportCSVIntent = new Intent(Settings2.this, SettingsCSVExport.class);
                    uiExportCSVIntent.putExtra("scale", scale);
                    uiExportCSVIntent.putExtra("deviceType", deviceType);
                    uiExportCSVIntent.putExtra("currentYear", currentYear);
                    uiExportCSVIntent.putExtra("currentTerm", currentTerm);
                    uiExportCSVIntent.putExtra("byPassSubscription", byPassSubscription);
                    uiExportCSVIntent.putExtra("isSubscriptionActive", isSubscriptionActive);
                    startActivity(uiExportCSVIntent);
                }else { // SDK version greater than or equal M, so check for permission
                    int permissionCheck = ContextCompat.checkSelfPermission(Settings2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        Intent uiExportCSVIntent = new Intent(Settings2.this, SettingsCSVExport.class);
                        uiExportCSVIntent.putExtra("scale", scale);
                        uiExportCSVIntent.putExtra("deviceType", deviceType);
                        uiExportCSVIntent.putExtra("currentYear", currentYear);
                        uiExportCSVIntent.putExtra("currentTerm", currentTerm);
                        uiExportCSVIntent.putExtra("byPassSubscription", byPassSubscription);
                        uiExportCSVIntent.putExtra("isSubscriptionActive", isSubscriptionActive);
                        startActivity(uiExportCSVIntent);
                    }else { // need to request permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Settings2.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showPermissionRationaleDialog("exportCSV");
                        }else { // no rationale needed, so issue request
                            // Answered in onRequestPermissionsResult under code 12.
                            ActivityCompat.requestPermissions(Settings2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, exportPermissionRequestCode);
                        }
                    }
                }
            }
        });
        exportCSVTVContainer.addView(exportCSVTV);
        exportCSVRow.addView(exportCSVIV);
        exportCSVRow.addView(exportCSVTVContainer);

        /*******************************************************************************************
         * Setup the "Security" row
         *******************************************************************************************/
        final LinearLayout securityOptions = new LinearLayout(this);
        // Security row; it is left out of both layouts when the store name is "Amazon", but its
        // click handler is still set up.
        securityOptions.setOrientation(LinearLayout.HORIZONTAL);
        securityOptions.setGravity(Gravity.CENTER_VERTICAL);
        securityOptions.setClickable(true);
        securityOptions.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        securityOptions.setBackgroundResource(outValue.resourceId);
        ImageView keyIV = new ImageView(this);
        keyIV.setImageResource(R.drawable.vector_key);
        keyIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        keyIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        LinearLayout securityContainer = new LinearLayout(this);
        securityContainer.setGravity(Gravity.CENTER_VERTICAL);
        securityContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView securityTitle = new TextView(this);
        securityTitle.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        securityTitle.setTextColor(Color.rgb(60, 60, 60));
        securityTitle.setTextSize(baseFontSize + 4);
        securityTitle.setText(getString(R.string.Security));
        // Opens the security screen with scale and device type.
        securityOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent securitySettingsIntent = new Intent(Settings2.this, SettingsSecurity.class);
                securitySettingsIntent.putExtra("scale", scale);
                securitySettingsIntent.putExtra("deviceType", deviceType);
                startActivity(securitySettingsIntent);
            }
        });
        securityContainer.addView(securityTitle);
        securityOptions.addView(keyIV);
        securityOptions.addView(securityContainer);

        /*******************************************************************************************
         * Setup the "TeacherAide Apps" row and elements
         *******************************************************************************************/
        final LinearLayout otherAppsRow = new LinearLayout(this);
        // Other apps row; last in the narrow layout and right half of the misc line in the card
        // layout.
        otherAppsRow.setOrientation(LinearLayout.HORIZONTAL);
        otherAppsRow.setGravity(Gravity.CENTER_VERTICAL);
        otherAppsRow.setClickable(true);
        otherAppsRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        otherAppsRow.setBackgroundResource(outValue.resourceId);
        ImageView otherAppsIV = new ImageView(this);
        otherAppsIV.setImageResource(R.drawable.vector_apps);
        otherAppsIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        otherAppsIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        LinearLayout otherAppsLL = new LinearLayout(this);
        otherAppsLL.setGravity(Gravity.CENTER_VERTICAL);
        otherAppsLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView otherAppsTV = new TextView(this);
        otherAppsTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        otherAppsTV.setTextColor(Color.rgb(60, 60, 60));
        otherAppsTV.setTextSize(baseFontSize + 4);
        otherAppsTV.setText(getString(R.string.MenuOtherApps));
        // This screen and the social media screen get store name and device type but no scale.
        otherAppsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent otherAppsIntent = new Intent(Settings2.this, OtherApps.class);
                otherAppsIntent.putExtra("market", market);
                otherAppsIntent.putExtra("deviceType", deviceType);
                startActivity(otherAppsIntent);
            }
        });
        otherAppsLL.addView(otherAppsTV);
        otherAppsRow.addView(otherAppsIV);
        otherAppsRow.addView(otherAppsLL);




        /*******************************************************************************************
         * Setup the "Social Media" row and elements
         *******************************************************************************************/
        final LinearLayout socialRow = new LinearLayout(this);
        // Social media row; left half of the misc line in the card layout.
        socialRow.setOrientation(LinearLayout.HORIZONTAL);
        socialRow.setGravity(Gravity.CENTER_VERTICAL);
        socialRow.setClickable(true);
        socialRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        socialRow.setBackgroundResource(outValue.resourceId);
        ImageView socialIV = new ImageView(this);
        socialIV.setImageResource(R.drawable.vector_social_help);
        socialIV.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        socialIV.setPadding(itemIconMargin * 6, itemIconMargin, itemIconMargin * 6, itemIconMargin);
        LinearLayout socialLL = new LinearLayout(this);
        socialLL.setGravity(Gravity.CENTER_VERTICAL);
        socialLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView socialTV = new TextView(this);
        socialTV.setPadding(itemIconMargin * 3, 0, itemIconMargin, 0);
        socialTV.setTextColor(Color.rgb(60, 60, 60));
        socialTV.setTextSize(baseFontSize + 4);
        socialTV.setText(getString(R.string.SocialMedia));
        // Sends store name and device type only.
        socialRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent socialIntent = new Intent(Settings2.this, SocialMedia.class);
                socialIntent.putExtra("market", market);
                socialIntent.putExtra("deviceType", deviceType);
                startActivity(socialIntent);
            }
        });
        socialLL.addView(socialTV);
        socialRow.addView(socialIV);
        socialRow.addView(socialLL);


        // Arrange the rows into sections: narrow screens get one row per item,
        // wider screens get cards with two items per line
        LinearLayout settingsLL = new LinearLayout(this);
        // Vertical holder for the narrow layout's sections; the card layout adds its cards
        // straight to scrollContent instead.
        settingsLL.setOrientation(LinearLayout.VERTICAL);

    // At 580 dp or less every row sits on its own line inside sections that have a bottom grey
    // border; e.g. a 411 dp phone lands here, while a 600 dp tablet (1200 px at scale 2.0) takes
    // the card branch.
    if (screenWidthDp <= 580) { // fits phones and small tablets

        // Subscription section holds one row and no header, since the row label already names it.
        LinearLayout subscriptionSection = new LinearLayout(this);
        subscriptionSection.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        subscriptionSection.addView(subscriptionRow);
        settingsLL.addView(subscriptionSection);

        LinearLayout appDataSection = new LinearLayout(this);
        appDataSection.setOrientation(LinearLayout.VERTICAL);
        appDataSection.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        TextView appDataTV = new TextView(this);
        appDataTV.setText(getString(R.string.AppData));
        appDataTV.setTypeface(null, Typeface.BOLD);
        appDataTV.setTextSize(14f);
        appDataTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        appDataTV.setPadding(itemIconMargin * 6, itemIconMargin * 2, itemIconMargin, itemIconMargin * 2);
        // Label containers are made transparent so that only the row's own pressed highlight shows
        // behind the text.
        backupLL.setBackgroundColor(Color.TRANSPARENT);
        exportCSVTVContainer.setBackgroundColor(Color.TRANSPARENT);
        statsLL.setBackgroundColor(Color.TRANSPARENT);
        securityContainer.setBackgroundColor(Color.TRANSPARENT);
        appDataSection.addView(appDataTV);
        // App data order here is backup, export, folder stats, then security; the card layout
        // pairs backup with export and folder stats with security.
        appDataSection.addView(backupOptionsRow);
        appDataSection.addView(exportCSVRow);
        appDataSection.addView(folderStatRow);
        // The security row is only placed for stores other than "Amazon"; this comparison throws
        // if the store name extra was missing.
        if (!market.equals("Amazon")) {
            appDataSection.addView(securityOptions);
        }
        settingsLL.addView(appDataSection);

        // Personalize section lists display, term, attendance, grade, quick notes, advisor and
        // random rows, each below a bold 14 sp header in the toolbar colour.
        LinearLayout personalizeSection = new LinearLayout(this);
        personalizeSection.setOrientation(LinearLayout.VERTICAL);
        personalizeSection.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        TextView personalizeTV = new TextView(this);
        personalizeTV.setText(getString(R.string.PersonalizeOptions));
        personalizeTV.setTypeface(null, Typeface.BOLD);
        personalizeTV.setTextSize(14f);
        personalizeTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        personalizeTV.setPadding(itemIconMargin * 6, itemIconMargin * 2, itemIconMargin, itemIconMargin * 2);
        termSettingsLL.setBackgroundColor(Color.TRANSPARENT);
        attendanceSettingsLL.setBackgroundColor(Color.TRANSPARENT);
        gradeSettingsLL.setBackgroundColor(Color.TRANSPARENT);
        qNoteSettingsLL.setBackgroundColor(Color.TRANSPARENT);
        advisorLL.setBackgroundColor(Color.TRANSPARENT);
        diceSettingsLL.setBackgroundColor(Color.TRANSPARENT);
        displaySettingsLL.setBackgroundColor(Color.TRANSPARENT);
        personalizeSection.addView(personalizeTV);
        personalizeSection.addView(displayOptionsRow);
        personalizeSection.addView(termOptionRow);
        personalizeSection.addView(attendanceOptionRow);
        personalizeSection.addView(gradeOptionRow);
        personalizeSection.addView(qNotesOptionsRow);
        personalizeSection.addView(advisorInfoRow);
        personalizeSection.addView(randomOptionsRow);
        settingsLL.addView(personalizeSection);

        // Linked accounts holds classroom, bulk email and cloud rows; the whole section, cloud row
        // included, is left out when Play services are not ready.
        LinearLayout linkedAccountSection = new LinearLayout(this);
        linkedAccountSection.setOrientation(LinearLayout.VERTICAL);
        linkedAccountSection.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        TextView linkedAccountsTV = new TextView(this);
        linkedAccountsTV.setText(getString(R.string.Linkedaccounts));
        linkedAccountsTV.setTypeface(null, Typeface.BOLD);
        linkedAccountsTV.setTextSize(14f);
        linkedAccountsTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        linkedAccountsTV.setPadding(itemIconMargin * 6, itemIconMargin * 2, itemIconMargin, itemIconMargin * 2);
        classroomSettingsLL.setBackgroundColor(Color.TRANSPARENT);
        emailSettingsLL.setBackgroundColor(Color.TRANSPARENT);
        linkedAccountSection.addView(linkedAccountsTV);
        linkedAccountSection.addView(classroomOptionRow);
        linkedAccountSection.addView(emailOptionsRow);
        linkedAccountSection.addView(cloudOptionRow);
        // Play services are checked once while building; if they become ready later the section
        // only appears after the activity is recreated.
        if (isPlayServicesAvailable()) {
            settingsLL.addView(linkedAccountSection);
        }

        // The misc header goes straight into settingsLL without a bordered section, so it is the
        // last block and has no bottom line.
        TextView miscTV = new TextView(this);
        miscTV.setText(getString(R.string.Miscellaneous));
        miscTV.setTypeface(null, Typeface.BOLD);
        miscTV.setTextSize(14f);
        miscTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        miscTV.setPadding(itemIconMargin * 6, itemIconMargin * 2, itemIconMargin, itemIconMargin * 2);
        // setBackgroundColor replaces the row's resolved selectable background with a plain
        // transparent colour, so the social row loses its pressed highlight in this layout; the
        // other apps row keeps its highlight.
        socialRow.setBackgroundColor(Color.TRANSPARENT);
        socialLL.setBackgroundColor(Color.TRANSPARENT);
        settingsLL.addView(miscTV);
        settingsLL.addView(socialRow);
        settingsLL.addView(otherAppsRow);
        // Nesting is settingsLL in scrollContent in topScroll in rootLayout; a ScrollView accepts
        // a single direct child, hence the extra holder.
        scrollContent.addView(settingsLL);
        topScroll.addView(scrollContent);
        rootLayout.addView(topScroll);
    }else { // larger phones and tablets
        // Width given to the left row of each line; half the screen fills a line when there is no
        // side padding, e.g. 600 px each at 1200 px wide.
        int buttonWidth = screenWidth / 2;
        // With the one-tenth padding on each side only eight tenths of the width remain, so each
        // half is 8/20 of the screen, e.g. 640 px of the 1280 px left at 1600 px.
        if (screenWidthDp > 720) {
            buttonWidth = (screenWidth*8)/20;
        }

        // Build the "Subscription" card
        LinearLayout subscriptionCard = new LinearLayout(this);
        // Each card is a vertical holder on a rounded white background with a shadow, headed by a
        // bold 14 sp title in the toolbar colour.
        subscriptionCard.setOrientation(LinearLayout.VERTICAL);
        subscriptionCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        subscriptionCard.setElevation(10f);
        TextView subTV = new TextView(this);
        subTV.setText(getString(R.string.Subscription));
        subTV.setTypeface(null, Typeface.BOLD);
        subTV.setTextSize(14f);
        subTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        subTV.setPadding(itemIconMargin * 6, itemIconMargin * 2, itemIconMargin, itemIconMargin * 2);
        subscriptionCard.addView(subTV);
        subscriptionCard.addView(subscriptionRow);
        // New layout parameters replace the full-width ones set at creation; a row holds one
        // parameter object, so setting it again simply overrides the earlier size.
        subscriptionRow.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));

        // Build the "Personalize" card, containing display, random options, term, attendance,
        // grades, quick notes, advisors
        LinearLayout personalizeCard = new LinearLayout(this);
        // The personalize card shows lines in the order term, display and random, attendance and
        // grade, then notes and advisors, which differs from the order the lines are built.
        personalizeCard.setOrientation(LinearLayout.VERTICAL);
        personalizeCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        personalizeCard.setElevation(10f);
        TextView personalizeTV = new TextView(this);
        personalizeTV.setText(getString(R.string.PersonalizeOptions));
        personalizeTV.setTypeface(null, Typeface.BOLD);
        personalizeTV.setTextSize(14f);
        personalizeTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        personalizeTV.setPadding(itemIconMargin * 6, itemIconMargin * 2, itemIconMargin, itemIconMargin * 2);

        // Add term options row
        LinearLayout termLine = new LinearLayout(this);
        termLine.setOrientation(LinearLayout.HORIZONTAL);
        // The term row is alone on its line but still gets the fixed half width, so its right half
        // stays empty and it lines up with the left rows below.
        termOptionRow.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));
        termLine.addView(termOptionRow);

        // Add attendance and grade options row
        LinearLayout attendanceGradeLine = new LinearLayout(this);
        attendanceGradeLine.setOrientation(LinearLayout.HORIZONTAL);
        // Only the left row of each pair gets the fixed width; the right row keeps its full-width
        // parameters and takes whatever space is left on the horizontal line.
        attendanceOptionRow.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));
        attendanceGradeLine.addView(attendanceOptionRow);
        attendanceGradeLine.addView(gradeOptionRow);

        // Add notes and advisors options row
        LinearLayout notesAdvisorLine = new LinearLayout(this);
        notesAdvisorLine.setOrientation(LinearLayout.HORIZONTAL);
        qNotesOptionsRow.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));
        notesAdvisorLine.addView(qNotesOptionsRow);
        notesAdvisorLine.addView(advisorInfoRow);

        // Add display and random options row
        LinearLayout displayRandomLine = new LinearLayout(this);
        displayRandomLine.setOrientation(LinearLayout.HORIZONTAL);
        displayOptionsRow.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));
        displayRandomLine.addView(displayOptionsRow);
        displayRandomLine.addView(randomOptionsRow);
        personalizeCard.addView(personalizeTV);
        personalizeCard.addView(termLine);
        personalizeCard.addView(displayRandomLine);
        personalizeCard.addView(attendanceGradeLine);
        personalizeCard.addView(notesAdvisorLine);

        // Build the "App Data" card
        LinearLayout appDataCard = new LinearLayout(this);
        // App data card: backup beside export, then folder stats beside security.
        appDataCard.setOrientation(LinearLayout.VERTICAL);
        appDataCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        appDataCard.setElevation(10f);
        TextView appDataTV = new TextView(this);
        appDataTV.setText(getString(R.string.AppData));
        appDataTV.setTypeface(null, Typeface.BOLD);
        appDataTV.setTextSize(14f);
        appDataTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        appDataTV.setPadding(itemIconMargin * 6, itemIconMargin * 2, itemIconMargin, itemIconMargin * 2);
        LinearLayout backupExportLine = new LinearLayout(this);
        backupExportLine.setOrientation(LinearLayout.HORIZONTAL);
        backupOptionsRow.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));
        backupExportLine.addView(backupOptionsRow);
        backupExportLine.addView(exportCSVRow);

        LinearLayout folderSecurityLine = new LinearLayout(this);
        folderSecurityLine.setOrientation(LinearLayout.HORIZONTAL);
        folderStatRow.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));
        // Security gets a fixed width too, so when it is left out the folder row still keeps its
        // half width instead of stretching.
        securityOptions.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));
        folderSecurityLine.addView(folderStatRow);
        if (!market.equals("Amazon")) {
            folderSecurityLine.addView(securityOptions);
        }
        appDataCard.addView(appDataTV);
        appDataCard.addView(backupExportLine);
        appDataCard.addView(folderSecurityLine);

        // Build the "Linked Accounts" card
        LinearLayout linkedAccountsCard = new LinearLayout(this);
        // Linked accounts card: bulk email beside classroom on one line, cloud alone on the next.
        linkedAccountsCard.setOrientation(LinearLayout.VERTICAL);
        linkedAccountsCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        linkedAccountsCard.setElevation(10f);
        TextView linkedAccountsTV = new TextView(this);
        linkedAccountsTV.setText(getString(R.string.Linkedaccounts));
        linkedAccountsTV.setTypeface(null, Typeface.BOLD);
        linkedAccountsTV.setTextSize(14f);
        linkedAccountsTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        linkedAccountsTV.setPadding(itemIconMargin * 6, itemIconMargin * 2, itemIconMargin, itemIconMargin * 2);
        LinearLayout emailClassroomLine = new LinearLayout(this);
        emailClassroomLine.setOrientation(LinearLayout.HORIZONTAL);
        emailOptionsRow.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));
        emailClassroomLine.addView(emailOptionsRow);
        emailClassroomLine.addView(classroomOptionRow);

        LinearLayout cloudLine = new LinearLayout(this);
        cloudLine.setOrientation(LinearLayout.HORIZONTAL);
        cloudOptionRow.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));
        cloudLine.addView(cloudOptionRow);
        linkedAccountsCard.addView(linkedAccountsTV);
        // Only the email and classroom line depends on Play services here; the cloud line is
        // always added, unlike the narrow layout, which hides the whole section.
        if (isPlayServicesAvailable()) {
            linkedAccountsCard.addView(emailClassroomLine);
        }
        linkedAccountsCard.addView(cloudLine);

        // Build the "Miscellaneous" card
        LinearLayout miscCard = new LinearLayout(this);
        // Misc card pairs the social media row (fixed width) with the other apps row (remaining
        // width) on one line.
        miscCard.setOrientation(LinearLayout.VERTICAL);
        miscCard.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        miscCard.setElevation(10f);
        TextView miscTV = new TextView(this);
        miscTV.setText(getString(R.string.Miscellaneous));
        miscTV.setTypeface(null, Typeface.BOLD);
        miscTV.setTextSize(14f);
        miscTV.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        miscTV.setPadding(itemIconMargin * 6, itemIconMargin * 2, itemIconMargin, itemIconMargin * 2);
        LinearLayout socialAppsLine = new LinearLayout(this);
        socialAppsLine.setOrientation(LinearLayout.HORIZONTAL);
        socialRow.setLayoutParams(new LinearLayout.LayoutParams(
                buttonWidth,
                itemHeight));
        socialAppsLine.addView(socialRow);
        socialAppsLine.addView(otherAppsRow);
        miscCard.addView(miscTV);
        miscCard.addView(socialAppsLine);

        // Empty text views give spacing between the cards
        TextView emptyTextView = new TextView(this);
        // Empty 6 sp text views act as spacers between cards; cards are added in the order
        // subscription, app data, personalize, linked accounts, misc.
        emptyTextView.setText("");
        emptyTextView.setTextSize(6f);
        scrollContent.addView(emptyTextView);
        scrollContent.addView(subscriptionCard);
        TextView emptyTextView2 = new TextView(this);
        emptyTextView2.setText("");
        emptyTextView2.setTextSize(6f);
        scrollContent.addView(emptyTextView2);
        scrollContent.addView(appDataCard);
        TextView emptyTextView3 = new TextView(this);
        emptyTextView3.setText("");
        emptyTextView3.setTextSize(6f);
        scrollContent.addView(emptyTextView3);
        scrollContent.addView(personalizeCard);
        TextView emptyTextView4 = new TextView(this);
        emptyTextView4.setText("");
        emptyTextView4.setTextSize(6f);
        scrollContent.addView(emptyTextView4);
        scrollContent.addView(linkedAccountsCard);
        TextView emptyTextView5 = new TextView(this);
        emptyTextView5.setText("");
        emptyTextView5.setTextSize(6f);
        scrollContent.addView(emptyTextView5);
        scrollContent.addView(miscCard);
        TextView emptyTextView6 = new TextView(this);
        emptyTextView6.setText("");
        // The last spacer is taller (20 sp) so the final card's shadow and bottom edge are not cut
        // off at the end of the scroll.
        emptyTextView6.setTextSize(20f);
        scrollContent.addView(emptyTextView6);
        topScroll.addView(scrollContent);
        rootLayout.addView(topScroll);
    }
        // Runs after either branch, so the content view always receives the completed tree with
        // toolbar and scroll view.
        setContentView(rootLayout);
    }

    // Handle the app bar item selection
    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        // Inflates a menu resource named menu_blank; returning true keeps the options menu
        // enabled.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and simply finishes this screen,
        // returning to whichever activity launched it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        // Every item, home included, still reaches the superclass, which returns its own default
        // result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Receives the answer to any storage request made here; the request code selects which
        // screen to open, and an unknown code matches no case and does nothing.
        switch (requestCode) {
            case folderPermissionRequestCode:
                // An empty result array, which occurs when the request is interrupted, counts as a
                // denial, so only an explicit grant opens the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // createAppFolders(true) is called on a freshly constructed TeacherAidePro
                    // object before the folder stats screen opens; the backup and export cases do
                    // the same.
                    new TeacherAidePro().createAppFolders(true);
                    Intent uiFileStatsIntent = new Intent(Settings2.this, SettingsFolderStats.class);
                    uiFileStatsIntent.putExtra("scale", scale);
                    uiFileStatsIntent.putExtra("deviceType", deviceType);
                    startActivity(uiFileStatsIntent);
                } else {
                    // A denial here sends the user to the prompt that links to the app's system
                    // settings page.
                    showSettingsPromptDialog("folder");
                }
                return;
            case backupPermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new TeacherAidePro().createAppFolders(true);
                    Intent uiBackupIntent = new Intent(Settings2.this, SettingsBackupRestore.class);
                    uiBackupIntent.putExtra("scale", scale);
                    uiBackupIntent.putExtra("deviceType", deviceType);
                    uiBackupIntent.putExtra("currentYear", currentYear);
                    uiBackupIntent.putExtra("market", market);
                    startActivity(uiBackupIntent);
                } else {
                    showSettingsPromptDialog("backup");
                }
                return;
            case exportPermissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new TeacherAidePro().createAppFolders(true);
                    Intent uiExportCSVIntent = new Intent(Settings2.this, SettingsCSVExport.class);
                    uiExportCSVIntent.putExtra("scale", scale);
                    uiExportCSVIntent.putExtra("deviceType", deviceType);
                    uiExportCSVIntent.putExtra("currentYear", currentYear);
                    uiExportCSVIntent.putExtra("currentTerm", currentTerm);
                    uiExportCSVIntent.putExtra("byPassSubscription", byPassSubscription);
                    uiExportCSVIntent.putExtra("isSubscriptionActive", isSubscriptionActive);
                    startActivity(uiExportCSVIntent);
                } else {
                    showSettingsPromptDialog("exportCSV");
                }
                return;

        }

    }

    /**
     * Shown after a denial; it explains what is now unavailable and offers to open the app's
     * system settings page, where the permission can be granted by hand.
     */
    public void showSettingsPromptDialog(String action) {

        String messageText;
        // The action picks the message; "folder" and any unknown action share the same folder
        // text, and every message ends with the SelectAppSettings string.
        if (action.equals("folder")){
            messageText = getString(R.string.ApproveFolderStorageDenied) + getString(R.string.SelectAppSettings);
        }else if (action.equals("backup")) {
            messageText = "The storage permission has been denied so the backup/restore screen is not available." + getString(R.string.SelectAppSettings);
        }else if (action.equals("exportCSV")) {
            messageText = "The storage permission has been denied so CSV files cannot be exported." + getString(R.string.SelectAppSettings);
        }else {
            messageText = getString(R.string.ApproveFolderStorageDenied) + getString(R.string.SelectAppSettings);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageText)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.AppSettings),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Targets this package's details page through a "package" URI;
                                // NEW_TASK makes the settings screen open in its own task.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // The toast appears over the settings page as it opens, telling
                                // the user which entry to tap.
                                showToast(getString(R.string.TapOnPermissonsBox));
                            }
                        })
                .setNegativeButton(R.string.Exit,
                        new DialogInterface.OnClickListener() {
                            // The exit button only closes the dialog; the user stays on the
                            // settings menu with permission still denied.
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when the system says a rationale is due; it explains the need for storage access and
     * lets the user retry the request or confirm the denial.
     */
    public void showPermissionRationaleDialog(final String action){

        String messageText;
        // Assigned exactly once in each branch, so the retry listener can capture it; an unknown
        // action falls back to the folder text and code.
        int requestCode;
        if (action.equals("folder")){
            messageText = getString(R.string.ApproveFolderStorage) + "\n\n" + getString(R.string.AreYouSureDenyPermission);
            requestCode = folderPermissionRequestCode;
        }else if (action.equals("backup")){
            messageText = "The storage permission is needed to save and restore backup files.\n\n" + getString(R.string.AreYouSureDenyPermission);
            requestCode = backupPermissionRequestCode;
        }else if (action.equals("exportCSV")){
            messageText = "The storage permission is needed to save and export CSV files.\n\n" + getString(R.string.AreYouSureDenyPermission);
            requestCode = exportPermissionRequestCode;
        }else {
            messageText = getString(R.string.ApproveFolderStorage) + "\n\n" + getString(R.string.AreYouSureDenyPermission);
            requestCode = folderPermissionRequestCode;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.PermissionDenied));
        builder.setMessage(messageText).setCancelable(true)
                .setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retrying with the same request code means the later result is routed to
                        // the case that opens the screen the user first tapped.
                        ActivityCompat.requestPermissions(Settings2.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                })
                .setNegativeButton(getString(R.string.ImSure), new DialogInterface.OnClickListener() {
                    // Confirming the denial just closes the dialog; no request is sent and no
                    // screen opens.
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Long-duration toast helper, used only by the app settings prompt.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Returns true only when the Play services status is SUCCESS; user-recoverable errors such as
     * a needed update return false at once, and every other status also fails the final
     * comparison.
     */
    private boolean isPlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            return false;
        }
        return resultCode == ConnectionResult.SUCCESS;
    }
}
