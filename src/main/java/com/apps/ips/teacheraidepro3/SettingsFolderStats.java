/*
 * Shows how much storage seven groups of app files take on external storage, and lets the user
 * delete files in each group. onCreate runs the measure methods, which fill the count and MB
 * fields, and then builds one tappable row per group from those fields. Each row's tap opens a
 * dialog: confirmDelete, a pick-to-delete checklist or the auto-backup bottom sheet. Each delete
 * handler removes files, runs the matching measure method again and rewrites that row's TextView,
 * so the count fields, the TextView fields, selectedItems and unusedPhotoFiles are shared between
 * the dialogs and the rows. deleteUnusedPhotos works from the list that the latest
 * findUnusedPhotos call built, so findUnusedPhotos has to run first.
 */
package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SettingsFolderStats provides tools to manage files and folders stored in
 * TAPro3 folder on the device.
 */

public class SettingsFolderStats extends AppCompatActivity {
    /**
     * Opened in onCreate on the "UserDB" file. findUnusedPhotos reads the three student lists from
     * it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int prefsMode = Context.MODE_PRIVATE;
    /**
     * Pixels per dp, passed in by the caller in the "scale" extra. It turns dp values into pixels
     * for spacing and for the bottom-sheet width, and it divides screenWidth to give
     * screenWidthDp.
     */
    float scale;
    /**
     * deviceType decides whether onCreate locks the screen to portrait.
     */
    String deviceType, market;
    /**
     * Most counts hold the number of folder entries plus one, and the row texts subtract one (two
     * for photos) when they show them. userBackupCount holds the plain entry count and is shown as
     * it is. spacing is 5 dp in pixels and is the unit for every padding in the rows.
     */
    int screenWidth, screenHeight, screenWidthDp, spacing, textSizeBase, photoCount, unusedPhotoCount,
            userBackupCount, autoBackupCount, pdfCount, progressReportCount, rosterCount, rubricExportCount;
    /**
     * Each size is a whole-byte total divided by 1,000,000 in long arithmetic, so it holds a whole
     * number of MB before formatSize adds one decimal.
     */
    double photosSizeMb, userBackupSizeMb, autoBackupSizeMb, pdfSizeMb, progressReportSizeMb, rosterSizeMb, rubricExportSizeMb;
    /**
     * These are kept as fields so the delete handlers can rewrite each row's summary line after
     * they measure again.
     */
    TextView photosText, unusedPhotosText, userBackupText, autoBackupText, pdfReportsText, progressReportsText, rostersText, rubricExportsText;
    Display display;
    /**
     * Holds the bare file names, not paths, of Photos-folder entries that match no student.
     * findUnusedPhotos fills slots 0 to unusedPhotoCount - 1, and deleteUnusedPhotos reads them.
     */
    String[] unusedPhotoFiles = new String[1000];
    /**
     * Check state shared by the three multi-choice delete dialogs. Each dialog resets the slots it
     * uses before it shows, and slot i matches entry i of that dialog's name list.
     */
    boolean[] selectedItems = new boolean[200];

    /**
     * Reads the caller's extras and measures every folder group. It then builds one tappable row
     * per group inside a padded column below a toolbar, and each row's click handler opens that
     * group's delete or options dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue outValue = new TypedValue();
        // Resolves the theme's borderless selectable background once. Its resourceId is applied to
        // all seven row layouts so each row shows touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

        prefs = getSharedPreferences("UserDB", prefsMode);
        prefsEditor = prefs.edit();

        // The launching intent has to carry the "scale" and "deviceType" extras, because
        // deviceType is compared with equals just below.
        Bundle bundle = getIntent().getExtras();
        scale = bundle.getFloat("scale");
        deviceType = bundle.getString("deviceType");
        textSizeBase = 16;
        market = bundle.getString("market");

        // Only "ltablet" and "mtablet" may rotate. Every other device type is locked to portrait.
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // textSizeBase ends at 14 whatever the earlier assignment, so the labels use 17 and the
        // detail lines use 16.
        textSizeBase = 14;
////////////////////////////////////////////////////////////////////////////////////////////////////

        // Determine the screen width
        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Converts the pixel width to dp. For example, 1080 px at scale 3.0 gives 360 dp, which
        // picks the narrow padding below.
        screenWidthDp = (int) (screenWidth / scale);

        // Get content view for this screen
        LinearLayout globalLayout = new LinearLayout(this);
        globalLayout.setOrientation (LinearLayout.VERTICAL);
        globalLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Define the fixed toolbar at the top of the screen

        // Build elements for the Toolbar
        Toolbar myToolbar = new Toolbar(this);
        // The toolbar has to become the support action bar before the getSupportActionBar() calls
        // below; otherwise those calls would return null.
        setSupportActionBar(myToolbar);
        myToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));

        // Show the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Set the back arrow
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        myToolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.TitleAppFiles));
        myToolbar.setElevation(10);

        // One spacing unit is 5 dp in pixels, for example 15 px at scale 3.0.
        spacing = (int) (scale*5);
        globalLayout.addView(myToolbar);

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Define layouts for content

        // Define the dominant LinearLayout that holds the other elements on the screen and centers them
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Side padding grows with width. Under 450 dp it is 20 dp per side. Under 700 dp it is a
        // fifth of the width per side. Otherwise it is a third per side plus 5 dp top and bottom,
        // which leaves the middle third; for example, 2400 px keeps 800 px for content.
        if (screenWidthDp < 450) {mainLayout.setPadding(spacing * 4, 0, spacing * 4, 0);}
        else if (screenWidthDp < 700) {mainLayout.setPadding(screenWidth/5, 0, screenWidth/5, 0);}
        else {mainLayout.setPadding(screenWidth / 3, spacing, screenWidth / 3, spacing);}
        globalLayout.addView(mainLayout);

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Add the elements for the dominant LinearLayout

//      Determine how much space is being used by each section
////////////////////////////////////////////////////////////
        measurePhotos();
        // Both photo figures must be ready before the photo row's text is built. measurePhotos
        // sets photoCount and photosSizeMb, and findUnusedPhotos sets unusedPhotoCount and
        // unusedPhotoFiles and writes photoCount again by the same rule.
        findUnusedPhotos();

//      Create views and assign listeners
////////////////////////////////////////////////////////////
        // Set up TextViews for Student Photos Info...
        // Section Layout
        LinearLayout photoStorageLayout = new LinearLayout(this);
        photoStorageLayout.setClickable(true);
        photoStorageLayout.setBackgroundResource(outValue.resourceId);
        photoStorageLayout.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      // Tapping the photo row offers a choice between
                                                      // deleting all photos and deleting unused photos.
                                                      confirmDeletePhotos();
                                                  }
                                              });

        LinearLayout.LayoutParams photoStorageLayoutParams
                = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout photoStorageThisLayout = new LinearLayout(this);
        photoStorageThisLayout.setOrientation(LinearLayout.VERTICAL);
        photoStorageThisLayout.setGravity(Gravity.CENTER_VERTICAL);
        photoStorageThisLayout.setLayoutParams(photoStorageLayoutParams);
        photoStorageThisLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

        // "Student Photos"
        TextView studentPhotosLabel = new TextView(this);
        studentPhotosLabel.setTextSize(textSizeBase + 3);
        studentPhotosLabel.setPadding(spacing * 3, spacing * 2, spacing, 0);
        studentPhotosLabel.setTextColor(Color.rgb(30,30,30));
        studentPhotosLabel.setText(getString(R.string.StudentPhotosInfo));
        photoStorageThisLayout.addView(studentPhotosLabel);

        // "# Photos, #MB"
        photosText = new TextView(this);
        photosText.setTextSize(textSizeBase + 2);
        photosText.setPadding(9 * spacing, 0, spacing, 0);
        photosText.setTextColor(Color.rgb(80, 80, 80));
        photosText.setGravity(Gravity.START);
        // photoCount is entries plus one, so the number shown is the folder's entries minus one.
        // For example, 7 entries give photoCount 8, and 6 is shown.
        photosText.setText((photoCount - 2) + " " + getString(R.string.Photos) + "     " + formatSize(photosSizeMb) + " MB");
        photoStorageThisLayout.addView(photosText);

        // "# Unused Photos"
        unusedPhotosText = new TextView(this);
        unusedPhotosText.setTextSize(textSizeBase + 2);
        unusedPhotosText.setPadding(9 * spacing, 0, spacing, 2 * spacing);
        unusedPhotosText.setTextColor(Color.rgb(80,80,80));
        // unusedPhotoCount is the plain count of unmatched entries, so one fewer is shown. For
        // example, 3 unmatched entries show 2.
        unusedPhotosText.setText((unusedPhotoCount - 1) + " " + getString(R.string.UnusedPhotos));
        photoStorageThisLayout.addView(unusedPhotosText);
        photoStorageLayout.addView(photoStorageThisLayout);

        // Set up TextViews for User Backups (stored on SD card for user access)...
        measureUserBackups();
        // Section layout
        LinearLayout userBackupLayout = new LinearLayout(this);
        // The user-backup row is built after measureUserBackups has set userBackupCount and
        // userBackupSizeMb.
        userBackupLayout.setClickable(true);
        userBackupLayout.setBackgroundResource(outValue.resourceId);
        userBackupLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Opens a checklist of the entries in the UserBackup
                                                    // folder.
                                                    chooseUserBackupsToDelete();
                                                }
                                            });

        LinearLayout.LayoutParams userBackupLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout userBackupThisLayout = new LinearLayout(this);
        userBackupThisLayout.setOrientation(LinearLayout.VERTICAL);
        userBackupThisLayout.setGravity(Gravity.CENTER_VERTICAL);
        userBackupThisLayout.setLayoutParams(userBackupLayoutParams);
        userBackupThisLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        // "User Backups, # Files, #MB"
        TextView userBackupLabel = new TextView(this);
        userBackupLabel.setTextSize(textSizeBase + 3);
        userBackupLabel.setPadding(spacing * 3, spacing * 2, spacing, 0);
        userBackupLabel.setTextColor(Color.rgb(30, 30, 30));
        userBackupLabel.setText(getString(R.string.UserbackupLabel));
        userBackupThisLayout.addView(userBackupLabel);

        userBackupText = new TextView(this);
        userBackupText.setTextSize(textSizeBase + 2);
        userBackupText.setPadding(9 * spacing, 0, spacing, 2 * spacing);
        userBackupText.setTextColor(Color.rgb(80, 80, 80));
        // Unlike the other rows, this one shows userBackupCount as it is, because that count has
        // no extra one added.
        userBackupText.setText(userBackupCount + " " + getString(R.string.Files) + "     " + formatSize(userBackupSizeMb) + " MB");
        userBackupThisLayout.addView(userBackupText);

        userBackupLayout.addView(userBackupThisLayout);

        // Set up TextViews for Auto Backups...
        measureAutoBackups();
        // Section layout
        LinearLayout autoBackupLayout = new LinearLayout(this);
        autoBackupLayout.setClickable(true);
        autoBackupLayout.setBackgroundResource(outValue.resourceId);
        autoBackupLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Opens a bottom sheet offering to delete old auto
                                                    // backups or to email one of them.
                                                    showAutobackupOptions();
                                                }
                                            });

        LinearLayout.LayoutParams autoBackupLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout autoBackupThisLayout = new LinearLayout(this);
        autoBackupThisLayout.setOrientation(LinearLayout.VERTICAL);
        autoBackupThisLayout.setGravity(Gravity.CENTER_VERTICAL);
        autoBackupThisLayout.setLayoutParams(autoBackupLayoutParams);
        autoBackupThisLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

        // "AutoBackups Stored in Memory"
        TextView autoBackupLabel = new TextView(this);
        autoBackupLabel.setTextSize(textSizeBase + 3);
        autoBackupLabel.setPadding(spacing * 3, spacing * 2, spacing, 0);
        autoBackupLabel.setTextColor(Color.rgb(30, 30, 30));
        autoBackupLabel.setText(getString(R.string.AutobackupInfo));
        autoBackupThisLayout.addView(autoBackupLabel);

        // "# Files, #MB"
        autoBackupText = new TextView(this);
        autoBackupText.setTextSize(textSizeBase + 2);
        autoBackupText.setPadding(9 * spacing, 0, spacing, 2 * spacing);
        autoBackupText.setTextColor(Color.rgb(80, 80, 80));
        // autoBackupCount is entries plus one, so subtracting one here shows the exact entry
        // count.
        autoBackupText.setText((autoBackupCount - 1) + " " + getString(R.string.Files) + "     " + formatSize(autoBackupSizeMb) + " MB");
        autoBackupThisLayout.addView(autoBackupText);

        autoBackupLayout.addView(autoBackupThisLayout);

        // Set up TextViews for PDF Reports (SD card storage)...
        measurePdfs();

        // Section Layout
        LinearLayout pdfReportsLayout = new LinearLayout(this);
        pdfReportsLayout.setClickable(true);
        pdfReportsLayout.setBackgroundResource(outValue.resourceId);
        pdfReportsLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Class reports go through the shared confirmDelete
                                                    // dialog with the "classReports" action string.
                                                    confirmDelete("classReports");
                                                }
                                            });

        LinearLayout.LayoutParams pdfReportsLayoutParams
                = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout pdfReportsThisLayout = new LinearLayout(this);
        pdfReportsThisLayout.setOrientation(LinearLayout.VERTICAL);
        pdfReportsThisLayout.setGravity(Gravity.CENTER_VERTICAL);
        pdfReportsThisLayout.setLayoutParams(pdfReportsLayoutParams);
        pdfReportsThisLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

        // "PDF Reports, # Files, #MB"
        TextView pdfReportsLabel = new TextView(this);
        pdfReportsLabel.setTextSize(textSizeBase + 3);
        pdfReportsLabel.setPadding(spacing * 3, spacing * 2, spacing, 0);
        pdfReportsLabel.setTextColor(Color.rgb(30,30,30));
        pdfReportsLabel.setText(getString(R.string.PDFReportsInfo));
        pdfReportsThisLayout.addView(pdfReportsLabel);

        // "# Files, #MB"
        pdfReportsText = new TextView(this);
        pdfReportsText.setTextSize(textSizeBase + 2);
        pdfReportsText.setPadding(9 * spacing, 0, spacing, 2 * spacing);
        pdfReportsText.setTextColor(Color.rgb(80, 80, 80));
        // pdfCount counts every entry in the PDF folder, subfolders included, plus one. The number
        // shown is that total minus one.
        pdfReportsText.setText((pdfCount - 1) + " " + getString(R.string.Files) + "     " + formatSize(pdfSizeMb) + " MB");
        pdfReportsThisLayout.addView(pdfReportsText);

        pdfReportsLayout.addView(pdfReportsThisLayout);

        // Set up TextViews for Progress Reports...
        measureProgressReports();
        // Section Layout
        LinearLayout progressReportsLayout = new LinearLayout(this);
        progressReportsLayout.setClickable(true);
        progressReportsLayout.setBackgroundResource(outValue.resourceId);
        progressReportsLayout.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         // Progress reports use the same confirmation dialog
                                                         // with the "progressReports" action string.
                                                         confirmDelete("progressReports");
                                                     }
                                                 });

        LinearLayout.LayoutParams progressReportsLayoutParams
                = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout progressReportsThisLayout = new LinearLayout(this);
        progressReportsThisLayout.setOrientation(LinearLayout.VERTICAL);
        progressReportsThisLayout.setGravity(Gravity.CENTER_VERTICAL);
        progressReportsThisLayout.setLayoutParams(progressReportsLayoutParams);
        progressReportsThisLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);

        // "Student Progress Reports, # Files, #MB"
        TextView progressReportsLabel = new TextView(this);
        progressReportsLabel.setTextSize(textSizeBase + 3);
        progressReportsLabel.setPadding(spacing * 3, spacing * 2, spacing, 0);
        progressReportsLabel.setTextColor(Color.rgb(30,30,30));
        progressReportsLabel.setText(getString(R.string.ProgressReportsInfo));
        progressReportsThisLayout.addView(progressReportsLabel);

        // "# Files, #MB"
        progressReportsText = new TextView(this);
        progressReportsText.setTextSize(textSizeBase + 2);
        progressReportsText.setPadding(9 * spacing, 0, spacing, 2 * spacing);
        progressReportsText.setTextColor(Color.rgb(80, 80, 80));
        // progressReportCount is entries plus one, so this shows the exact entry count of the
        // ProgressReports folder.
        progressReportsText.setText((progressReportCount - 1) + " " + getString(R.string.Files) + "     " + formatSize(progressReportSizeMb) + " MB");
        progressReportsThisLayout.addView(progressReportsText);

        progressReportsLayout.addView(progressReportsThisLayout);

        // Set up TextViews for Shared Class Lists (SD card storage)
        measureRosters();

        // Section Layout
        LinearLayout rostersLayout = new LinearLayout(this);
        rostersLayout.setClickable(true);
        rostersLayout.setBackgroundResource(outValue.resourceId);
        rostersLayout.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Opens a checklist that offers only plain files
                                                 // from the shared Rosters folder.
                                                 chooseRostersToDelete();
                                             }
                                         });

        LinearLayout.LayoutParams rostersLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout rostersThisLayout = new LinearLayout(this);
        rostersThisLayout.setOrientation(LinearLayout.VERTICAL);
        rostersThisLayout.setGravity(Gravity.CENTER_VERTICAL);
        rostersThisLayout.setLayoutParams(rostersLayoutParams);
        rostersThisLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        // "Shared class lists, # Files, #MB"
        TextView rostersLabel = new TextView(this);
        rostersLabel.setTextSize(textSizeBase + 3);
        rostersLabel.setPadding(spacing * 3, spacing * 2, spacing, 0);
        rostersLabel.setTextColor(Color.rgb(30, 30, 30));
        // This label and the rubric label are literal text, not string resources, so they do not
        // change with the locale.
        rostersLabel.setText("Shared class lists");
        rostersThisLayout.addView(rostersLabel);

        rostersText = new TextView(this);
        rostersText.setTextSize(textSizeBase + 2);
        rostersText.setPadding(9 * spacing, 0, spacing, 2 * spacing);
        rostersText.setTextColor(Color.rgb(80, 80, 80));
        // rosterCount counts plain files only, plus one, so this shows the exact file count.
        // Subfolders are neither counted nor sized.
        rostersText.setText((rosterCount - 1) + " " + getString(R.string.Files) + "     " + formatSize(rosterSizeMb) + " MB");
        rostersThisLayout.addView(rostersText);

        rostersLayout.addView(rostersThisLayout);

        // Set up TextViews for Rubric Exports...
        measureRubricExports();
        // Section layout
        LinearLayout rubricExportsLayout = new LinearLayout(this);
        rubricExportsLayout.setClickable(true);
        rubricExportsLayout.setBackgroundResource(outValue.resourceId);
        rubricExportsLayout.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       // Opens a checklist that offers only plain files
                                                       // from the RubricScorerAssignments folder.
                                                       chooseRubricExportsToDelete();
                                                   }
                                               });

        LinearLayout.LayoutParams rubricExportsLayoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout rubricExportsThisLayout = new LinearLayout(this);
        rubricExportsThisLayout.setOrientation(LinearLayout.VERTICAL);
        rubricExportsThisLayout.setGravity(Gravity.CENTER_VERTICAL);
        rubricExportsThisLayout.setLayoutParams(rubricExportsLayoutParams);
        rubricExportsThisLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        // "RubricScorer Exports, # Files, #MB"
        TextView rubricExportsLabel = new TextView(this);
        rubricExportsLabel.setTextSize(textSizeBase + 3);
        rubricExportsLabel.setPadding(spacing * 3, spacing * 2, spacing, 0);
        rubricExportsLabel.setTextColor(Color.rgb(30, 30, 30));
        rubricExportsLabel.setText("RubricScorer Exports");
        rubricExportsThisLayout.addView(rubricExportsLabel);

        rubricExportsText = new TextView(this);
        rubricExportsText.setTextSize(textSizeBase + 2);
        rubricExportsText.setPadding(9 * spacing, 0, spacing, 2 * spacing);
        rubricExportsText.setTextColor(Color.rgb(80, 80, 80));
        // rubricExportCount counts every entry including subfolders, plus one, so a subfolder adds
        // to the number shown here.
        rubricExportsText.setText((rubricExportCount - 1) + " " + getString(R.string.Files) + "     " + formatSize(rubricExportSizeMb) + " MB");
        rubricExportsThisLayout.addView(rubricExportsText);

        rubricExportsLayout.addView(rubricExportsThisLayout);

//      Add the elements together, in order...
////////////////////////////////////////////////////////////
        mainLayout.addView(photoStorageLayout);
        mainLayout.addView(userBackupLayout);
        mainLayout.addView(autoBackupLayout);
        mainLayout.addView(pdfReportsLayout);
        mainLayout.addView(progressReportsLayout);
        mainLayout.addView(rostersLayout);
        mainLayout.addView(rubricExportsLayout);

/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Set content view
        setContentView(globalLayout);
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////


/////////////////////////////////////////////////////////////////////////////////////////////////////////
// Measure file storage for preferences and stored files (pics, PDFs)...

    public void findUnusedPhotos() {
        // Builds a list of every student key in the three years' lists, then marks each file in the
        // Photos folder that matches none of them as unused. photoCount, unusedPhotoCount and
        // unusedPhotoFiles are all rewritten on each call.
        unusedPhotoCount = 0;
        // Make a list of the currently used photos
        int studentCount;
        String[] allStudentsInfo;
        String studentNameKey;
        String[] currentPhotoNames = new String[2000];
        int currentPhotoCount = 0;
        boolean studentAlreadyListed;

        // Cycle through the three years' lists that students can be added to
        for (int n=0; n<3; n++) {
            // Each list is one comma-separated string, and the default " , " splits into two
            // blanks that give zero students. A student takes three fields starting at index 1,
            // and two further entries belong to no triple. For example, 8 fields give (8-2)/3 = 2
            // students, at indices 1-3 and 4-6.
            allStudentsInfo = prefs.getString("allStudentsList" + n, " , ").split(",");
            studentCount = (allStudentsInfo.length - 2) / 3;
            // Cycle through the students in each list
            for (int i = 0; i < studentCount; i++) {
                // The key joins the three fields with underscores. A photo file is kept when its
                // name without ".jpg" equals one of these keys.
                studentNameKey = (allStudentsInfo[(3 * i + 1)] + "_" + allStudentsInfo[(3 * i + 2)] + "_" + allStudentsInfo[(3 * i + 3)]);

                // A student found in several lists is recorded once. Without this check the
                // same key would take two slots of the 2000-entry array.
                studentAlreadyListed = false;
                for (int k = 0; k < currentPhotoCount; k++) {
                    // The scan does not stop at the first match; it only needs to know whether any
                    // earlier key is equal.
                    if (studentNameKey.equals(currentPhotoNames[k])) {studentAlreadyListed = true;}
                }
                if (!studentAlreadyListed) {
                    currentPhotoNames[currentPhotoCount] = studentNameKey;
                    currentPhotoCount++;
                }
            }
        }

        // Determine for each photo in the folder whether or not it matches a current student
        String root = Environment.getExternalStorageDirectory().toString();
        // This reads the same folder that measurePhotos reads, so both methods see the same
        // entries.
        File photoStorageDir = new File(root + "/TAPro3/Photos");
        File[] photoArray = photoStorageDir.listFiles();
        // photoCount is written with the same entries-plus-one rule that measurePhotos uses, so
        // calling either method leaves the same value.
        photoCount = photoArray.length + 1;
        boolean keepThisPhoto;

        for (int i=0; i<photoArray.length; i++) {
            keepThisPhoto = false;
            for (int k=0; k<currentPhotoCount; k++) {
                // replace removes every ".jpg" in the name, not only a trailing one, and equals is
                // case-sensitive. So "a_b_c.jpg" matches key "a_b_c", but a name ending in ".JPG"
                // matches no key.
                if(photoArray[i].getName().replace(".jpg","").equals(currentPhotoNames[k])) {
                    keepThisPhoto = true;
                }
            }
            if (!keepThisPhoto) {
                // Every entry that matches no key is listed, whatever its kind. deleteUnusedPhotos
                // skips the name ".nomedia" when it deletes.
                unusedPhotoFiles[unusedPhotoCount] = photoArray[i].getName();
                unusedPhotoCount++;
            }
        }
    }

    /**
     * Counts every entry in the Photos folder and adds up their lengths into photosSizeMb.
     * photoCount is entries plus one.
     */
    public void measurePhotos() {
        photoCount = 0;
        String root = Environment.getExternalStorageDirectory().toString();
        File photoStorageDir = new File(root + "/TAPro3/Photos");
        File[] photoArray = photoStorageDir.listFiles();
        photoCount = photoArray.length + 1;

        long photosSizeBytes = 0;
        for (int i=0; i<photoArray.length; i++) {
            photosSizeBytes = photosSizeBytes + photoArray[i].length();
        }
        // The division is done on the long before it widens to double, so 2,600,000 bytes gives
        // 2.0, not 2.6.
        photosSizeMb = photosSizeBytes/1000000;
    }

    /**
     * Same scan on the UserBackup folder, except that userBackupCount is the plain entry count
     * with no extra one.
     */
    public void measureUserBackups() {
        userBackupCount = 0;
        String root = Environment.getExternalStorageDirectory().toString();
        File userBackupDir = new File(root + "/TAPro3/UserBackup");
        File[] userBackupArray = userBackupDir.listFiles();
        userBackupCount = userBackupArray.length;

        long userBackupSizeBytes = 0;
        for (int i=0; i<userBackupArray.length; i++) {
            userBackupSizeBytes = userBackupSizeBytes + userBackupArray[i].length();
        }
        // As in the other measure methods, whole MB only: 999,999 bytes gives 0.0.
        userBackupSizeMb = userBackupSizeBytes/1000000;
    }

    /**
     * Scans the AutoBackup folder; autoBackupCount is entries plus one and autoBackupSizeMb is the
     * whole-MB total.
     */
    public void measureAutoBackups() {
        autoBackupCount = 0;
        String root = Environment.getExternalStorageDirectory().toString();
        File autoBackupDir = new File(root + "/TAPro3/AutoBackup");
        File[] autoBackupArray = autoBackupDir.listFiles();
        autoBackupCount = autoBackupArray.length + 1;

        long autoBackupSizeBytes = 0;
        for (int i=0; i<autoBackupArray.length; i++) {
            autoBackupSizeBytes = autoBackupSizeBytes + autoBackupArray[i].length();
        }
        autoBackupSizeMb = autoBackupSizeBytes/1000000;
    }

    /**
     * Scans the top level of the PDF folder. Subfolder entries such as ProgressReports are counted
     * too, and measureProgressReports measures the files inside that subfolder.
     */
    public void measurePdfs() {
        pdfCount = 0;
        String root = Environment.getExternalStorageDirectory().toString();
        File pdfStorageDir = new File(root + "/TAPro3/PDF");
        File[] pdfArray = pdfStorageDir.listFiles();
        pdfCount = pdfArray.length + 1;

        long pdfSizeBytes = 0;
        for (int i=0; i<pdfArray.length; i++) {
            pdfSizeBytes = pdfSizeBytes + pdfArray[i].length();
        }
        pdfSizeMb = pdfSizeBytes/1000000;
    }

    /**
     * Scans the ProgressReports folder under PDF; progressReportCount is entries plus one.
     */
    public void measureProgressReports() {
        progressReportCount = 0;
        String root = Environment.getExternalStorageDirectory().toString();
        File progressStorageDir = new File(root + "/TAPro3/PDF/ProgressReports");
        File[] progressArray = progressStorageDir.listFiles();
        progressReportCount = progressArray.length + 1;

        long progressSizeBytes = 0;
        for (int i=0; i<progressArray.length; i++) {
            progressSizeBytes = progressSizeBytes + progressArray[i].length();
        }
        progressReportSizeMb = progressSizeBytes/1000000;
    }

    /**
     * Scans the shared Rosters folder and skips subfolders both when counting and when adding
     * bytes.
     */
    public void measureRosters() {
        rosterCount = 0;
        String root = Environment.getExternalStorageDirectory().toString();
        File rosterStorageDir = new File(root + "/IPS_SharedFolder/Rosters");
        File[] rosterArray = rosterStorageDir.listFiles();

        long rosterSizeBytes = 0;
        int rosterSize = 0; // excluding any folders
        for (int i=0; i<rosterArray.length; i++) {
            if (!rosterArray[i].isDirectory()) {
                rosterSizeBytes = rosterSizeBytes + rosterArray[i].length();
                rosterSize++;
            }
        }
        // The plus one is added only after the loop, so for example 4 files and 2 subfolders give
        // rosterCount 5.
        rosterCount = rosterSize + 1;
        rosterSizeMb = rosterSizeBytes/1000000;
    }

    /**
     * Scans the shared RubricScorerAssignments folder. It counts and sizes subfolders as well as
     * files, unlike the rubric checklist, which offers files only.
     */
    public void measureRubricExports() {
        rubricExportCount = 0;
        String root = Environment.getExternalStorageDirectory().toString();
        File rubricStorageDir = new File(root + "/IPS_SharedFolder/RubricScorerAssignments");
        File[] rubricArray = rubricStorageDir.listFiles();
        rubricExportCount = rubricArray.length + 1;

        long rubricSizeBytes = 0;
        for (int i=0; i<rubricArray.length; i++) {
            rubricSizeBytes = rubricSizeBytes + rubricArray[i].length();
        }
        rubricExportSizeMb = rubricSizeBytes/1000000;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////
// Delete the files connected with photos and backups

    public void confirmDeletePhotos() {
        // Item 0 deletes all photos and item 1 deletes unused photos. The click handler maps those
        // two indices to confirmDelete action strings.
        final String[] deletePhotosBy = new String[] {getString(R.string.DeleteAllPhotosText), getString(R.string.DeleteUsedPhotosTitle)};

        if (photoCount > 0) {
            AlertDialog.Builder selectOption = new AlertDialog.Builder(this);
            selectOption.setItems(deletePhotosBy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (arg1 == 0) {confirmDelete("allPhotos");}
                    if (arg1 == 1) {confirmDelete("unusedPhotos");}
                }
            });

            AlertDialog pickStorageType = selectOption.create();
            pickStorageType.show();
        }
        else {showToast(getString(R.string.NoPhotosStoredYet));}
    }

    /**
     * Shows the message as a long toast from this activity.
     */
    private void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Deletes every entry in Photos except ".nomedia", then measures again and rewrites both photo
     * rows.
     */
    public void deleteAllPhotos() {
        String root = Environment.getExternalStorageDirectory().toString();
        File photoStorageDir = new File(root + "/TAPro3/Photos");
        File[] photoArray = photoStorageDir.listFiles();
        photoCount = photoArray.length + 1;

        for (int i=0; i<photoArray.length; i++) {
            // ".nomedia" is kept, so after this loop that entry is the one the folder still holds.
            if (!photoArray[i].getName().equals(".nomedia")) {
                photoArray[i].delete();
            }
        }

        // findUnusedPhotos has to follow measurePhotos here so that the unused list matches what
        // is left on disk before both texts are rebuilt.
        measurePhotos();
        findUnusedPhotos();
        // photosSizeMb is joined directly rather than through formatSize, so it shows as Java
        // prints a double, for example "3.0", with a "." separator in every locale.
        photosText.setText((photoCount - 2) + " " + getString(R.string.Photos) + "    " + photosSizeMb + " MB");
        unusedPhotosText.setText((unusedPhotoCount - 1) + " " + getString(R.string.UnusedPhotos));
    }

    /**
     * Deletes by name from unusedPhotoFiles, so it acts on the list built by the latest
     * findUnusedPhotos call, which ran either in onCreate or after the last photo delete.
     */
    public void deleteUnusedPhotos() {
        String root = Environment.getExternalStorageDirectory().toString();
        for (int i=0; i<unusedPhotoCount; i++) {
            // Each name is joined to the Photos path, because unusedPhotoFiles holds names only,
            // not paths.
            if (!unusedPhotoFiles[i].equals(".nomedia")) {
                File photoToDelete = new File(root + "/TAPro3/Photos/" + unusedPhotoFiles[i]);
                photoToDelete.delete();
            }
        }

        // Measuring again updates photoCount and the unused list, so a second "delete unused"
        // finds nothing left to delete among the files just removed.
        measurePhotos();
        findUnusedPhotos();
        photosText.setText((photoCount - 2) + " " + getString(R.string.Photos) + "    " + photosSizeMb + " MB");
        unusedPhotosText.setText((unusedPhotoCount - 1) + " " + getString(R.string.UnusedPhotos));
    }

    /**
     * One warning dialog serves five actions. The action string picks the message and, on the
     * positive button, the matching delete method. An unknown action shows an empty message and
     * deletes nothing.
     */
    public void confirmDelete(final String action) {
        String message = "";
        if (action.equals("allPhotos")) {message = getString(R.string.DeleteAllPhotosWarning);}
        if (action.equals("unusedPhotos")) {message = getString(R.string.DeleteUnusedPhotos);}
        if (action.equals("autobackupFiles")) {message = getString(R.string.DeleteAutobackupFiles);}
        if (action.equals("classReports")) {message = getString(R.string.DeleteClassPDFFiles);}
        if (action.equals("progressReports")) {message = getString(R.string.DeleteStudentPDFFiles);}

        AlertDialog.Builder deleteWarning_3 = new AlertDialog.Builder(this);
        deleteWarning_3.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.DeleteText),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
                    // action is final so the listener can still read it when the button is
                    // pressed, after confirmDelete has returned.
                    if (action.equals("allPhotos")) {deleteAllPhotos();}
                    if (action.equals("unusedPhotos")) {deleteUnusedPhotos();}
                    if (action.equals("autobackupFiles")) {deleteAutoBackups();}
                    if (action.equals("classReports")) {deleteClassReports();}
                    if (action.equals("progressReports")) {deleteProgressReports();}
                }})
                .setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
                }});
        AlertDialog alertDialog_3 = deleteWarning_3.create();
        alertDialog_3.show();
    }

    /**
     * Deletes only auto-backup files last modified more than 14 days ago, then measures again and
     * rewrites the auto-backup row.
     */
    public void deleteAutoBackups() {
        String root = Environment.getExternalStorageDirectory().toString();
        File autoBackupDir = new File(root + "/TAPro3/AutoBackup");
        File[] autoBackupArray = autoBackupDir.listFiles();
        photoCount = autoBackupArray.length + 1;
        long currentTime = System.currentTimeMillis();

        for (int i=0; i<autoBackupArray.length; i++) {
            // Set for files older than two weeks
            if (autoBackupArray[i].lastModified() + (14 * 24 * 60 * 60 * 1000) < currentTime) {
                // The window is 14 x 24 x 60 x 60 x 1000 = 1,209,600,000 ms, which still fits in
                // an int before it is added to the long timestamp. A file changed 15 days ago
                // passes the test and is deleted; one changed 13 days ago stays.
                autoBackupArray[i].delete();
            }
        }

        measureAutoBackups();
        // The size is joined as a raw double here rather than through formatSize.
        autoBackupText.setText((autoBackupCount - 1) + " " + getString(R.string.Files) + "     " + autoBackupSizeMb + " MB");
    }

    /**
     * Clears the plain files at the top level of the PDF folder, then measures again and rewrites
     * the PDF row.
     */
    public void deleteClassReports() {
        String root = Environment.getExternalStorageDirectory().toString();
        File classReportsDir = new File(root + "/TAPro3/PDF");
        File[] classReportsArray = classReportsDir.listFiles();
        photoCount = classReportsArray.length + 1;

        // Every file in the PDF folder is deleted; its ProgressReports and AtRisk subfolders stay.
        for (int i=0; i<classReportsArray.length; i++) {
            if (!classReportsArray[i].isDirectory()) {classReportsArray[i].delete();}
        }

        // pdfCount still counts the subfolders that were kept, so after a purge the row shows the
        // subfolder count.
        measurePdfs();
        pdfReportsText.setText((pdfCount - 1) + " " + getString(R.string.Files) + "     " + pdfSizeMb + " MB");
    }

    /**
     * Deletes every entry in the ProgressReports folder, then measures again and rewrites its row.
     */
    public void deleteProgressReports() {
        String root = Environment.getExternalStorageDirectory().toString();
        File progressReportsDir = new File(root + "/TAPro3/PDF/ProgressReports");
        File[] progressReportsArray = progressReportsDir.listFiles();
        photoCount = progressReportsArray.length + 1;

        // File.delete removes a subfolder only when it is empty; a subfolder with content stays,
        // and so does its count.
        for (int i=0; i<progressReportsArray.length; i++) {progressReportsArray[i].delete();}

        measureProgressReports();
        progressReportsText.setText((progressReportCount - 1) + " " + getString(R.string.Files) + "     " + progressReportSizeMb + " MB");
    }

    /**
     * Lists UserBackup entry names in a multi-choice dialog. Checked indices go into
     * selectedItems, and the positive button deletes those names, then measures again.
     */
    public void chooseUserBackupsToDelete() {
        String root = Environment.getExternalStorageDirectory().toString();
        File userBackupDir = new File(root + "/TAPro3/UserBackup");
        File[] userBackupArray = userBackupDir.listFiles();
        final String[] userBackupListString = new String[userBackupArray.length];

        // Resets one selectedItems slot per listed name so that no check survives from an earlier
        // dialog.
        for (int i=0; i<userBackupListString.length; i++) {
            userBackupListString[i] = userBackupArray[i].getName();
            selectedItems[i] = false;
        }

        AlertDialog.Builder deleteFilesDialog_2 = new AlertDialog.Builder(this);
        deleteFilesDialog_2.setTitle(getString(R.string.SelectFiledToDelete));
        // Passing null for the checked array starts every box unchecked, which matches the reset
        // above.
        deleteFilesDialog_2.setMultiChoiceItems(userBackupListString, null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        if (isChecked) {
                            // which is the list index, so it lines up with the slot reset for the
                            // same name.
                            selectedItems[which] = true;
                        }
                        else {selectedItems[which] = false;}
                    }
                });

        deleteFilesDialog_2.setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String root = Environment.getExternalStorageDirectory().toString();
                File deleteFile;
                // userBackupCount comes from the latest measureUserBackups, which read the same
                // folder that built this list, so index i names the same file in both.
                for (int i=0; i<userBackupCount; i++) {
                    if (selectedItems[i]) {
                        deleteFile = new File(root + "/TAPro3/UserBackup/" + userBackupListString[i]);
                        deleteFile.delete();
                    }
                }

                measureUserBackups();
                // The count is shown without subtracting, as in onCreate, because userBackupCount
                // has no extra one.
                userBackupText.setText(userBackupCount + " " + getString(R.string.Files) + "     " + userBackupSizeMb + " MB");
            }
        });
        deleteFilesDialog_2.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }});

        final AlertDialog deleteFilesAlert_2 = deleteFilesDialog_2.create();
        deleteFilesAlert_2.show();
    }

    /**
     * Works in two passes. The first counts plain files to size the array; the second copies their
     * names, so dialog index i maps to rosterListString[i]. Subfolders are never offered. With no
     * files, an alert is shown instead of the checklist.
     */
    public void chooseRostersToDelete() {
        String root = Environment.getExternalStorageDirectory().toString();
        File rosterDir = new File(root + "/IPS_SharedFolder/Rosters");
        File[] rosterArray = rosterDir.listFiles();
        // check for folders and only keep files
        int rosterFileCount = 0;
        for (int i = 0; i < rosterArray.length; i++) {
            if (!rosterArray[i].isDirectory()) {
                rosterFileCount++;
            }
        }
        if (rosterFileCount > 0) {
            int countNonFolders = 0;
            final String[] rosterListString = new String[rosterFileCount];
            for (int i = 0; i < rosterArray.length; i++) {
                if (!rosterArray[i].isDirectory()) {
                    // countNonFolders advances only on files, so names pack from 0. For example,
                    // entries [file, folder, file] put names at 0 and 1.
                    rosterListString[countNonFolders] = rosterArray[i].getName();
                    selectedItems[countNonFolders] = false;
                    countNonFolders++;
                }
            }

            AlertDialog.Builder deleteFilesDialog = new AlertDialog.Builder(this);
            deleteFilesDialog.setTitle(getString(R.string.SelectFiledToDelete));
            deleteFilesDialog.setMultiChoiceItems(rosterListString, null,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog, int which,
                                            boolean isChecked) {
                            if (isChecked) {
                                selectedItems[which] = true;
                            } else {
                                selectedItems[which] = false;
                            }
                        }
                    });

            deleteFilesDialog.setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String root = Environment.getExternalStorageDirectory().toString();
                    File deleteFile;
                    // The loop runs to the name list's length, so it reads only the slots reset
                    // above.
                    for (int i = 0; i < rosterListString.length; i++) {
                        if (selectedItems[i]) {
                            deleteFile = new File(root + "/IPS_SharedFolder/Rosters/" + rosterListString[i]);
                            deleteFile.delete();
                        }
                    }
                    measureRosters();
                    // Unlike the photo and backup handlers, this refresh goes through formatSize,
                    // as onCreate does.
                    rostersText.setText((rosterCount - 1) + " " + getString(R.string.Files) + "     " + formatSize(rosterSizeMb) + " MB");
                }
            });
            deleteFilesDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            final AlertDialog deleteFilesAlert = deleteFilesDialog.create();
            deleteFilesAlert.show();
        }
        else {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
        }
    }

    /**
     * Same two-pass pattern as chooseRostersToDelete, applied to RubricScorerAssignments. The
     * checklist holds plain files only, while the row's count from measureRubricExports includes
     * subfolders.
     */
    public void chooseRubricExportsToDelete() {
        String root = Environment.getExternalStorageDirectory().toString();
        File rubricExportsDir = new File(root + "/IPS_SharedFolder/RubricScorerAssignments");
        File[] rubricArray = rubricExportsDir.listFiles();
        // check for folders and only keep files
        int rubricCount = 0;
        for (int i = 0; i < rubricArray.length; i++) {
            if (!rubricArray[i].isDirectory()) {
                rubricCount++;
            }
        }
        if (rubricCount > 0) {
            int countNonFolders = 0;
            final String[] rubricListString = new String[rubricCount];
            for (int i = 0; i < rubricArray.length; i++) {
                if (!rubricArray[i].isDirectory()) {
                    // Names are packed the same way, so dialog index i always refers to
                    // rubricListString[i].
                    rubricListString[countNonFolders] = rubricArray[i].getName();
                    selectedItems[countNonFolders] = false;
                    countNonFolders++;
                }
            }

            AlertDialog.Builder deleteFilesDialog = new AlertDialog.Builder(this);
            deleteFilesDialog.setTitle(getString(R.string.SelectFiledToDelete));
            deleteFilesDialog.setMultiChoiceItems(rubricListString, null,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog, int which,
                                            boolean isChecked) {
                            if (isChecked) {
                                selectedItems[which] = true;
                            } else {
                                selectedItems[which] = false;
                            }
                        }
                    });

            deleteFilesDialog.setPositiveButton(getString(R.string.DeleteText), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String root = Environment.getExternalStorageDirectory().toString();
                    File deleteFile;
                    for (int i = 0; i < rubricListString.length; i++) {
                        if (selectedItems[i]) {
                            deleteFile = new File(root + "/IPS_SharedFolder/RubricScorerAssignments/" + rubricListString[i]);
                            deleteFile.delete();
                        }
                    }
                    measureRubricExports();
                    // The row is rebuilt with the entries-plus-one count minus one, which again
                    // includes any subfolders.
                    rubricExportsText.setText((rubricExportCount - 1) + " " + getString(R.string.Files) + "     " + formatSize(rubricExportSizeMb) + " MB");
                }
            });
            deleteFilesDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            final AlertDialog deleteFilesAlert = deleteFilesDialog.create();
            deleteFilesAlert.show();
        }
        else {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
        }
    }

    /**
     * Fills the shared bottom_sheet layout with a header, a blank description, two option rows and
     * a cancel row. Each option dismisses the sheet before it opens its next dialog.
     */
    public void showAutobackupOptions() {
        final View dialogSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);

        bottomSheetDialog.setContentView(dialogSheetView);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        // Both outside touches and the back key close the sheet without acting.
        bottomSheetDialog.setCancelable(true);

        // Prep the layout
        TextView headerText = dialogSheetView.findViewById(R.id.tvHeader);
        headerText.setText(getString(R.string.AutobackOptions));
        headerText.setTextColor(Color.rgb(130, 130, 130));
        TextView bodyText = dialogSheetView.findViewById(R.id.tvDescription);
        // The description is set to empty text.
        bodyText.setText("");
        bodyText.setTextColor(Color.rgb(130,130,130));

        // Create an option button
        LinearLayout optionButtonLayout = dialogSheetView.findViewById(R.id.ll1);
        // Option rows ll1 and ll2 are made visible here.
        optionButtonLayout.setVisibility(View.VISIBLE);
        // Add text to the button
        TextView optionButtonText = dialogSheetView.findViewById(R.id.tvOption1);
        optionButtonText.setText(getString(R.string.DeleteAutobackupFiles));
        optionButtonText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // initiate menu item function
                        bottomSheetDialog.dismiss();
                        // The sheet is dismissed first, so only the confirmation dialog stays on
                        // screen; confirmDelete then deletes backups older than 14 days.
                        confirmDelete("autobackupFiles");
                    }
                });

        // Create an option button
        LinearLayout optionButtonLayout_2 = dialogSheetView.findViewById(R.id.ll2);
        optionButtonLayout_2.setVisibility(View.VISIBLE);
        // Add text to the button
        TextView optionButtonText_2 = dialogSheetView.findViewById(R.id.tvOption2);
        optionButtonText_2.setText(getString(R.string.EmailAutobackupFile));
        optionButtonText_2.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // initiate menu item function
                        bottomSheetDialog.dismiss();
                        // Opens the list of auto backups to share.
                        emailAutobackup();
                    }
                });

        // Create a cancel button
        final TextView cancelText = dialogSheetView.findViewById(R.id.tvCancel);
        cancelText.setText(getString(R.string.Cancel));
        cancelText.setVisibility(View.VISIBLE);
        // The cancel row is bold so it stands apart from the two options.
        cancelText.setTypeface(null, Typeface.BOLD);
        cancelText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                    }
                }
        );

        // The width is set after show() and capped at 500 dp only when the screen is wider than
        // 500 dp. For example, scale 2.0 gives 1000 px.
        bottomSheetDialog.show();

        // (Make the dialog sheet narrower on a tablet)
        if (screenWidthDp > 500) {
            int dialogMaxWidth = (int) (500 * scale);
            Window dialogWindow = bottomSheetDialog.getWindow();
            dialogWindow.setLayout(dialogMaxWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Lists the auto-backup names. Choosing one shares that file through a send intent that
     * carries a FileProvider content URI and a timestamp in the body.
     */
    public void emailAutobackup() {
        String root = Environment.getExternalStorageDirectory().toString();
        File autoBackupDir = new File(root + "/TAPro3/AutoBackup");
        final File[] autoBackupFiles = autoBackupDir.listFiles();
        // Index i in this name list is the same index in autoBackupFiles, which the click handler
        // relies on to pick the file.
        final String[] autoBackupNames = new String[autoBackupFiles.length];
        for (int i = 0; i < autoBackupFiles.length; i++) {
            // autoBackupNames[i] is filled from autoBackupFiles[i], so the index the dialog
            // reports selects the right file.
            autoBackupNames[i] = autoBackupFiles[i].getName();
        }

        // Create a dialog to show a list to select the autobackup file
        AlertDialog.Builder selectBackupDialog = new AlertDialog.Builder(this);
        selectBackupDialog.setTitle(getString(R.string.ShowAnotherAssignment));
        selectBackupDialog.setItems(autoBackupNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Create a timestamp
                SimpleDateFormat timestampFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
                // The pattern "d-MMM-yyyy hh:mm" uses 12-hour hours with no AM/PM marker and month
                // names from the default locale.
                String dateTime = timestampFormat.format(new Date(System.currentTimeMillis()));

                File backupFile = autoBackupFiles[i];
                // The authority is the package name plus ".provider". FileProvider requires it to
                // match a provider the app declares, and that provider's paths must cover this
                // file, or getUriForFile throws.
                Uri backupUri = FileProvider.getUriForFile(SettingsFolderStats.this,
                        getApplicationContext().getPackageName() + ".provider", backupFile);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String subjectLine = getString(R.string.EmailAutobackupFileSubject);

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectLine);
                // The body repeats the subject line, then a blank line, then the timestamp.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.EmailAutobackupFileSubject) + "\n" + "\n" + dateTime);
                sendIntent.putExtra(Intent.EXTRA_STREAM, backupUri);

                // The type is text/plain whatever the backup file holds.
                sendIntent.setType("text/plain");
                // Grants the receiving app read access to the content URI; without it, the
                // receiver could not open the attachment.
                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // startActivity gets the intent directly, with no chooser.
                startActivity(sendIntent);
            }
        });
        final AlertDialog selectBackup = selectBackupDialog.create();
        selectBackup.show();
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////
// Tools
    public String formatSize(double numberInMb) {
        // Builds the symbols by hand. If the default locale's decimal separator is '.', the
        // decimal is '.' and grouping is ','; any other separator gives ',' for the decimal and
        // '.' for grouping.
        String defaultSeparator = "" + DecimalFormatSymbols.getInstance(java.util.Locale.getDefault()).getDecimalSeparator();

////////////////////////////////////////////////////////
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        if (defaultSeparator.equals(".")) {
            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
        }
        else {
            symbols.setDecimalSeparator(',');
            symbols.setGroupingSeparator('.');
        }

        // With exactly one fraction digit and HALF_UP rounding, 1234.56 formats as "1,234.6" or
        // "1.234,6", and the whole-MB sizes always end in ".0" or ",0".
        DecimalFormat numberFormat = new DecimalFormat("###,###.###", symbols);

        // Round the number
        numberFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Set the min and max to standardize the amount of decimals
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(1);
        return numberFormat.format(numberInMb);
    }

    /**
     * Shows a dialog with only a Dismiss button. setCancelable(false) means neither the back key
     * nor an outside touch closes it.
     */
    public void showAlert(String alertTitle, String alertBody) {
        AlertDialog.Builder somethingIsMissing = new AlertDialog.Builder(this);
        somethingIsMissing.setTitle(alertTitle)
                .setMessage(alertBody)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Dismiss),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
                }});
        AlertDialog alertDialog = somethingIsMissing.create();
        alertDialog.show();
    }

////////////////////////////////////////////////////////////////////////////////////////////////////////
// Define options menu that appears on Toolbar

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_blank for the toolbar; returning true lets the menu show.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    /**
     * The home arrow finishes this activity, and the call still goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
////////////////////////////////////////////////////////////////////////////////////////////////////////
}
