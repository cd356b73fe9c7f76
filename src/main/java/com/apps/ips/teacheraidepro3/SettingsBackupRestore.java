/*
 * Runs a settings screen, built entirely in code, where the user backs up, restores and deletes
 * the current year's data file, backs up and restores settings files, and moves student photos and
 * sync files between device storage and linked Dropbox or Drive accounts. Click handlers open
 * choice dialogs. The chosen action either calls the backup and settings helpers on local files or
 * starts a background task that talks to a cloud service. Dialogs and tasks pass choices through
 * activity fields: list tasks fill the name, path and id arrays and their counts, pickers set the
 * selected index or id, and download tasks read them. onStart refreshes the Drive account and
 * onResume the Dropbox token each time the screen returns, and cloud options are offered only when
 * one of them is set. Most Drive tasks first find or create the top-level app folder and a named
 * subfolder inside it, because every later query needs those folder ids.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registered as EasyPermissions callbacks so the GET_ACCOUNTS request made in chooseAccount
 * reports back through onRequestPermissionsResult, which passes the result to the library.
 */
public class SettingsBackupRestore extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Mode passed to getSharedPreferences in onCreate; the same "UserDB" store supplies the
     * Dropbox token, the Drive account name and the year names.
     */
    int privateMode = Context.MODE_PRIVATE;
    SharedPreferences prefs;
    /**
     * Editor taken once in onCreate and kept for the life of the activity; onActivityResult uses
     * it to store the chosen Drive account name.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Base spacing in pixels, 5 dp scaled by density; layout code multiplies it, for example
     * padding*3 for label indents and padding*2 for row tops.
     */
    int padding;
    /**
     * Index of the current year from the launching intent. It indexes the three-slot yearNames
     * array, so it must be 0, 1 or 2, and it is passed to every restoreBackup call so only that
     * year is replaced.
     */
    int year;
    int screenWidth;
    int screenHeight;
    /**
     * Screen width in dp, used for the 900 dp breakpoints in the main padding and the cloud status
     * width.
     */
    int screenWidthDp;
    float density;
    /**
     * Device class from the launching intent: "ltablet" and "mtablet" keep rotation enabled,
     * "phone" and "stablet" get smaller tip text, and the value is passed to every backup and
     * settings helper call.
     */
    String deviceType;
    /**
     * Only forwarded to the cloud account settings screen when it is opened.
     */
    String market;
    LinearLayout rootLayout;
    TextView yearLabel;
    TextView driveSyncToButton;
    TextView driveSyncFromButton;
    TextView photosBackupButton;
    TextView photosRestoreButton;
    /**
     * Shows which cloud account is linked; written by onResume, by FetchDropboxAccountTask when
     * the account lookup finishes, and by onActivityResult after an account is picked.
     */
    TextView cloudStatusText;
    ImageView settingsIcon;

    // Drive variables
    final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    /**
     * Together with httpTransport above, created once per activity and shared by every Drive
     * service built in onStart, chooseAccount and onActivityResult.
     */
    final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    /**
     * Holds the selected Google account. A null account name is how the rest of the class tells
     * that Drive is not linked, both in the button guards and in the dialogs.
     */
    GoogleAccountCredential driveCredential;
    /**
     * Built only when an account name is set. Every Drive task calls it without a null check, so
     * those tasks are only started behind a test on the credential's selected account.
     */
    com.google.api.services.drive.Drive driveService;
    /**
     * Single OAuth scope given to the credential in onCreate; the tasks below list, create and
     * delete files by name under the user's Drive root, not only in an app-private area.
     */
    static final String[] DRIVE_SCOPES = { DriveScopes.DRIVE };

    //View variables
    LinearLayout tipsOverlay;
    /**
     * True while the tips overlay is visible; showTips sets it, and both the menu toggle and the
     * overlay's own click clear it.
     */
    boolean tipsShowing = false;
    /**
     * Display names for the three years, filled by loadYearNames from fields 1 to 3 of the stored
     * list.
     */
    String[] yearNames = new String[3];

    // Dropbox variables
    String dropboxToken;
    /**
     * dropboxToken above is null when Dropbox is not linked and is re-read from prefs in every
     * onResume, so a token added or removed on the cloud settings screen takes effect on return.
     * This client is created in onResume only when a token exists, and the Dropbox tasks use it
     * after a dropboxToken test.
     */
    DbxClientV2 dropboxClient;

    // Used by either Dropbox or Drive
    String selectedFileName;
    /**
     * selectedFileName above is set on the UI thread just before an upload task starts, then read
     * by doInBackground for the upload and by showResult for the email attachment. emailAfterSave
     * is set by the new-file dialog buttons, false for Save and true for Save and Email; the
     * upload tasks' showResult checks it to choose between an email intent and an alert.
     */
    boolean emailAfterSave;

    // Drive variables
    String selectedBackupName;
    /**
     * Drive file id chosen in a picker, stored next to its name; the Drive download tasks fetch
     * the file by this id because Drive names need not be unique.
     */
    String selectedBackupId;

    // Restore from Dropbox or Drive
    String[] backupNames = new String[400];
    /**
     * Parallel arrays filled by the two Drive list tasks: slot i holds a file's name and its id,
     * for i from 0 up to backupCount - 1, and the pickers map a tapped row index back to the id.
     */
    String[] backupIds = new String[400];
    /**
     * Set in showRestoreSourceDialog; ListDriveUserBackupsTask uses the AutoBackup subfolder only
     * for "autoBackup" and UserBackup for any other value, including this initial empty string.
     */
    String driveBackupType = "";
    /**
     * Set in showRestoreSourceDialog; ListDropboxBackupsTask lists /UserBackup only for
     * "userBackup" and /AutoBackup for any other value, the reverse default of driveBackupType.
     */
    String dropboxBackupType = "";
    /**
     * Number of valid entries in backupNames and backupIds; each Drive list task resets it to 0
     * before counting files.
     */
    int backupCount;
    // Restore settings from Dropbox or Drive
    String[] settingsNames = new String[400];
    /**
     * Filled by both Dropbox list tasks, the data backup one as well as the settings one: names
     * for the picker and lower-case Dropbox paths for the download call, parallel by index.
     */
    String[] settingsPaths = new String[400];
    /**
     * Count of valid entries in settingsNames and settingsPaths; reset to 0 at the start of each
     * Dropbox listing, so a failed call reads as an empty folder.
     */
    int settingsCount;
    /**
     * Row index tapped in a Dropbox picker; the Dropbox download tasks read settingsPaths at this
     * index on their worker thread.
     */
    int selectedIndex;

    /**
     * Builds the whole screen in code: a toolbar over a scroll view holding the data backup row,
     * settings row, photos row, cloud account row and multi-device sync row, with the button rows
     * sharing one set of weighted layout params. The Drive credential is created here without an
     * account; onStart fills it in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // this is use for selectableItemBackground
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground to a drawable resource id, which every
        // clickable label reuses so taps show the standard touch feedback.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Store named "UserDB"; the Dropbox token, the Drive account name and the year list are
        // all read from it below.
        prefs = getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();

        // get extras sent from previous activity
        Bundle extras = getIntent().getExtras();
        // The launching activity must supply scale, currentYear, deviceType and market; deviceType
        // is dereferenced just below, so a missing value stops onCreate with a
        // NullPointerException.
        density = extras.getFloat("scale");
        year = extras.getInt("currentYear");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");

        // set padding for layout
        padding = (int) (5 * density);

        // Only "ltablet" and "mtablet" may rotate; every other device class is locked to portrait.
        // The padding above is 5 dp in pixels, for example 10 px at density 2.0.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }

        // get dimensions of current display
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Display size in pixels, kept for the breakpoints here and for the orientation check in
        // showTips, which uses the values captured at creation.
        screenWidth = size.x;
        // screenWidthDp below divides pixels by density, for example 1080 px at density 2.625
        // gives 411 dp.
        screenHeight = size.y;
        // get dp equivalents
        screenWidthDp = (int) (screenWidth / density);

        // LAYOUT SETUP
        // create layout that will hold toolbar and main layout
        rootLayout = new LinearLayout(this);
        // Vertical root: the toolbar is added first and the scroll view last, so the toolbar stays
        // put while only the content below it scrolls.
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        // create root scroll view
        ScrollView rootScrollView = new ScrollView(this);
        // create main layout
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Centers each child horizontally, which matters for the cloud account row whose width is
        // a fixed fraction of the screen.
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // main layout padding depends on screen width
        if (screenWidthDp > 900) {
            // Screens wider than 900 dp get a quarter of the pixel width as side padding.
            // Otherwise the next test compares pixel width, not dp, against 650: 1080 px gives 108
            // px on each side, and narrower screens keep no padding.
            layout.setPadding(screenWidth/4, padding, screenWidth/4, padding); }
        else if (screenWidth > 650) {
            layout.setPadding(screenWidth/10, 0, screenWidth/10, 0); }
        // Set up toolbar
        Toolbar toolbar = new Toolbar(this);
        // setSupportActionBar must run before the getSupportActionBar calls below, which return
        // the toolbar-backed bar only after this call.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        // set up the action bar's home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // get back arrow from drawable
        Drawable arrowDrawable = getDrawable(R.drawable.vector_arrow_back);
        // set back arrow on the action bar
        getSupportActionBar().setHomeAsUpIndicator(arrowDrawable);
        // title color
        toolbar.setTitleTextColor(Color.WHITE);
        // Elevation casts a shadow over the content below; the toolbar is then added as the first
        // child of rootLayout.
        toolbar.setElevation(10);
        rootLayout.addView(toolbar);

        // The credential is created with no selected account; onStart and chooseAccount set the
        // account name. The exponential back-off spaces out retries of token requests.
        driveCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(DRIVE_SCOPES))
                .setBackOff(new ExponentialBackOff());

        // layout params for individual items in layout
        LinearLayout.LayoutParams lparamsItem = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Shared params for every button cell: weight 1 splits each horizontal row into equal
        // columns, and blank labels fill the third column of the two-button rows so their buttons
        // line up with the three-button backup row.
        lparamsItem.gravity = Gravity.CENTER;
        lparamsItem.weight = (float) 1;

        // YEAR NAME TITLE
        yearLabel = new TextView(this);
        // Text is left empty here and filled from yearNames in onStart and again after each
        // restore.
        yearLabel.setTextSize(18);
        yearLabel.setTextColor(Color.rgb(30,30,30));
        yearLabel.setPadding(padding*3, padding*2, padding, padding);

        // BACKUP/RESTORE/DELETE
        // Main layout for Backup/Restore
        LinearLayout backupButtonLayout = new LinearLayout(this);
        // Row with the three data-file actions (back up, restore, delete), all working on the
        // current year's data file.
        backupButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        backupButtonLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        backupButtonLayout.setPadding(padding, padding, padding, padding * 3);
        // Title for backup
        TextView backupLabel = new TextView(this);
        backupLabel.setText(getString(R.string.Backup));
        backupLabel.setPadding(padding, padding, padding, padding);
        backupLabel.setTextColor(ContextCompat.getColor(this, R.color.PColor));
        backupLabel.setLayoutParams(lparamsItem);
        backupLabel.setGravity(Gravity.CENTER);
        backupLabel.setTextSize(18);
        backupLabel.setBackgroundResource(outValue.resourceId);
        // Backup first asks whether to write a new name or overwrite an existing file from the
        // device UserBackup folder.
        backupLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show dialog asking if backing up an existing file or new file
                showBackupFileChooser();
            }
        });
        // Title for restore
        TextView restoreLabel = new TextView(this);
        restoreLabel.setText(getString(R.string.Restore));
        restoreLabel.setPadding(padding, padding, padding, padding);
        restoreLabel.setTextColor(ContextCompat.getColor(this, R.color.TUColor));
        restoreLabel.setLayoutParams(lparamsItem);
        restoreLabel.setGravity(Gravity.CENTER);
        restoreLabel.setTextSize(18);
        restoreLabel.setBackgroundResource(outValue.resourceId);
        // Restore offers the device folders and, for each linked service, its cloud folders.
        restoreLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show dialog asking if restoring from device or cloud
                showRestoreSourceDialog();
            }
        });
        // Title for delete
        TextView deleteLabel = new TextView(this);
        deleteLabel.setText(getString(R.string.DeleteText));
        deleteLabel.setPadding(padding, padding, padding, padding);
        deleteLabel.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        deleteLabel.setLayoutParams(lparamsItem);
        deleteLabel.setGravity(Gravity.CENTER);
        deleteLabel.setTextSize(18);
        deleteLabel.setBackgroundResource(outValue.resourceId);
        // Delete lists only the two device backup folders.
        deleteLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show dialog asking which device folder to delete from
                showDeleteSourceDialog();
            }
        });
        // add items to layout
        backupButtonLayout.addView(backupLabel);
        backupButtonLayout.addView(restoreLabel);
        backupButtonLayout.addView(deleteLabel);

        // SETTINGS
        // Title
        TextView settingsLabel = new TextView(this);
        settingsLabel.setText(getString(R.string.Settings));
        settingsLabel.setTextSize(18);
        settingsLabel.setTextColor(Color.rgb(30,30,30));
        settingsLabel.setPadding(padding*3,padding*2,padding,padding);
        // Main layout for settings
        LinearLayout settingsButtonLayout = new LinearLayout(this);
        settingsButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        settingsButtonLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        settingsButtonLayout.setPadding(padding,padding*2,padding,padding*3);
        // Backup settings
        TextView settingsBackupLabel = new TextView(this);
        settingsBackupLabel.setText(getString(R.string.Backup));
        settingsBackupLabel.setPadding(padding,padding,padding,padding);
        settingsBackupLabel.setTextColor(ContextCompat.getColor(this, R.color.PColor));
        settingsBackupLabel.setLayoutParams(lparamsItem);
        settingsBackupLabel.setGravity(Gravity.CENTER);
        settingsBackupLabel.setTextSize(18);
        settingsBackupLabel.setBackgroundResource(outValue.resourceId);
        // Settings backup writes one fixed-name file on the device and then uploads it to at most
        // one cloud service.
        settingsBackupLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupSettings();
            }
        });
        // Restore settings
        TextView settingsRestoreLabel = new TextView(this);
        settingsRestoreLabel.setText(getString(R.string.Restore));
        settingsRestoreLabel.setPadding(padding,padding,padding,padding);
        settingsRestoreLabel.setTextColor(ContextCompat.getColor(this, R.color.TUColor));
        settingsRestoreLabel.setLayoutParams(lparamsItem);
        settingsRestoreLabel.setGravity(Gravity.CENTER);
        settingsRestoreLabel.setTextSize(18);
        settingsRestoreLabel.setBackgroundResource(outValue.resourceId);
        // Settings restore offers the device folder plus the folder of at most one linked service.
        settingsRestoreLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsRestoreSourceDialog();
            }
        });
        // blank item for settings
        TextView blankSettingsLabel = new TextView(this);
        blankSettingsLabel.setText("");
        blankSettingsLabel.setLayoutParams(lparamsItem);
        blankSettingsLabel.setGravity(Gravity.CENTER);
        blankSettingsLabel.setTextSize(18);
        // add items to layout
        settingsButtonLayout.addView(settingsBackupLabel);
        settingsButtonLayout.addView(settingsRestoreLabel);
        settingsButtonLayout.addView(blankSettingsLabel);

        // DROPBOX AND DRIVE PHOTOS BACKUP/RESTORE
        // Title
        TextView cloudButtonsLabel = new TextView(this);
        cloudButtonsLabel.setText(getString(R.string.StudentPhotosDropbox));
        cloudButtonsLabel.setTextSize(18);
        cloudButtonsLabel.setTextColor(Color.rgb(30,30,30));
        cloudButtonsLabel.setPadding(padding*3,padding*2,padding,padding);
        // Main layout for cloud backup/restore buttons
        LinearLayout photosButtonLayout = new LinearLayout(this);
        photosButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        photosButtonLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        photosButtonLayout.setPadding(padding,padding*2,padding,padding*3);
        // photos backup button
        photosBackupButton = new TextView(this);
        photosBackupButton.setText(getString(R.string.Backup));
        photosBackupButton.setPadding(padding,padding,padding,padding);
        photosBackupButton.setLayoutParams(lparamsItem);
        photosBackupButton.setGravity(Gravity.CENTER);
        photosBackupButton.setTextSize(18);
        photosBackupButton.setBackgroundResource(outValue.resourceId);
        // Photo actions need at least one linked service; with neither, the user gets an alert
        // instead of the confirm dialog.
        photosBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropboxToken == null && driveCredential.getSelectedAccountName() == null) {
                    showAlert(getString(R.string.Alert),getString(R.string.EnableCloudOptionFirst));
                } else {
                    confirmBackupPhotos();
                }
            }
        });
        // photos restore button
        photosRestoreButton = new TextView(this);
        photosRestoreButton.setText(getString(R.string.Restore));
        photosRestoreButton.setPadding(padding,padding,padding,padding);
        photosRestoreButton.setLayoutParams(lparamsItem);
        photosRestoreButton.setGravity(Gravity.CENTER);
        photosRestoreButton.setTextSize(18);
        photosRestoreButton.setBackgroundResource(outValue.resourceId);
        photosRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropboxToken == null && driveCredential.getSelectedAccountName() == null) {
                    showAlert(getString(R.string.Alert),getString(R.string.EnableCloudOptionFirst));
                } else {
                    confirmRestorePhotos();
                }
            }
        });
        // blank item for photos
        TextView blankPhotosLabel = new TextView(this);
        blankPhotosLabel.setText("");
        blankPhotosLabel.setLayoutParams(lparamsItem);
        blankPhotosLabel.setGravity(Gravity.CENTER);
        blankPhotosLabel.setTextSize(18);
        // add items to layout
        photosButtonLayout.addView(photosBackupButton);
        photosButtonLayout.addView(photosRestoreButton);
        photosButtonLayout.addView(blankPhotosLabel);

        // CLOUD BACKUP ACCOUNTS
        // Title
        TextView cloudAccountsLabel = new TextView(this);
        cloudAccountsLabel.setText(getString(R.string.CloudBackupOptions));
        cloudAccountsLabel.setTextSize(18);
        cloudAccountsLabel.setTextColor(Color.rgb(30,30,30));
        cloudAccountsLabel.setPadding(padding*3,padding*2,padding,padding);
        // Main layout for cloud account buttons
        LinearLayout cloudAccountsLayout = new LinearLayout(this);
        cloudAccountsLayout.setOrientation(LinearLayout.HORIZONTAL);
        cloudAccountsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        cloudAccountsLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        cloudAccountsLayout.setGravity(Gravity.CENTER);
        // status
        cloudStatusText = new TextView(this);
        cloudStatusText.setTextSize(16);
        // The status text takes 70% of the pixel width below 900 dp and 30% above it, leaving room
        // for the settings icon beside it; for example 1080 px gives 756 px.
        if (screenWidthDp < 900) { cloudStatusText.setWidth(screenWidth * 7/10); }
        else { cloudStatusText.setWidth(screenWidth * 3/10); }
        cloudStatusText.setTextColor(Color.rgb(60,60,60));
        cloudStatusText.setPadding(padding*5, padding, padding, padding);
        // cloud account settings button
        settingsIcon = new ImageView(this);
        settingsIcon.setImageResource(R.drawable.vector_settings);
        // MULTIPLY blends the toolbar color into the icon's pixels, tinting it to match the bar.
        settingsIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        settingsIcon.setPadding(padding,padding*2,padding,padding*2);
        // Opens the cloud account screen. When that screen closes, onStart and onResume run again
        // and re-read the Drive account name and the Dropbox token this screen depends on.
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cloudSettings = new Intent(SettingsBackupRestore.this, SettingsCloudAccount.class);
                cloudSettings.putExtra("scale", density);
                cloudSettings.putExtra("deviceType", deviceType);
                cloudSettings.putExtra("market", market);
                startActivity(cloudSettings);
            }
        });
        // add cloud account items to layout
        cloudAccountsLayout.addView(cloudStatusText);
        cloudAccountsLayout.addView(settingsIcon);

        // COMMON SYNC LOCATION
        // Title
        TextView driveCommonLabel = new TextView(this);
        driveCommonLabel.setText(getString(R.string.UseMultipleDevices));
        driveCommonLabel.setTextSize(18);
        driveCommonLabel.setTextColor(Color.rgb(30,30,30));
        driveCommonLabel.setPadding(padding*3,padding*2,padding,padding);
        // Main layout for buttons
        LinearLayout commonSyncLayout = new LinearLayout(this);
        // Sync row holding the Sync To and Sync From buttons; the weighted params give each half
        // of the row.
        commonSyncLayout.setOrientation(LinearLayout.HORIZONTAL);
        // blank item for sync
        TextView blankSyncLabel = new TextView(this);
        blankSyncLabel.setText("");
        blankSyncLabel.setTextSize(18);
        blankSyncLabel.setGravity(Gravity.CENTER);
        blankSyncLabel.setLayoutParams(lparamsItem);
        blankSyncLabel.setPadding(padding,padding,padding,padding);
        // Sync to cloud button
        driveSyncToButton = new TextView(this);
        driveSyncToButton.setText(getString(R.string.SyncTo));
        driveSyncToButton.setTextSize(18);
        driveSyncToButton.setGravity(Gravity.CENTER);
        driveSyncToButton.setLayoutParams(lparamsItem);
        driveSyncToButton.setPadding(padding,padding,padding,padding);
        driveSyncToButton.setBackgroundResource(outValue.resourceId);
        // Sync To writes fresh data and settings files and uploads them to every linked service.
        driveSyncToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropboxToken == null && driveCredential.getSelectedAccountName() == null) {
                    showAlert(getString(R.string.Alert),getString(R.string.EnableCloudOptionFirst));
                } else {
                    confirmSyncToCloud();
                }
            }
        });
        // Sync from cloud button
        driveSyncFromButton = new TextView(this);
        driveSyncFromButton.setText(getString(R.string.SyncFrom));
        driveSyncFromButton.setTextSize(18);
        driveSyncFromButton.setGravity(Gravity.CENTER);
        driveSyncFromButton.setLayoutParams(lparamsItem);
        driveSyncFromButton.setPadding(padding,padding,padding,padding);
        driveSyncFromButton.setBackgroundResource(outValue.resourceId);
        // Sync From downloads those files and replaces this year's data and the settings with
        // them.
        driveSyncFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropboxToken == null && driveCredential.getSelectedAccountName() == null) {
                    showAlert(getString(R.string.Alert),getString(R.string.EnableCloudOptionFirst));
                } else {
                    confirmSyncFromCloud();
                }
            }
        });
        // add drive items to layout
        commonSyncLayout.addView(driveSyncToButton);
        commonSyncLayout.addView(driveSyncFromButton);

        // tint photo and sync buttons
        photosBackupButton.setTextColor(getResources().getColor(R.color.PColor));
        photosRestoreButton.setTextColor(getResources().getColor(R.color.TUColor));
        driveSyncToButton.setTextColor(getResources().getColor(R.color.PColor));
        driveSyncFromButton.setTextColor(getResources().getColor(R.color.TUColor));

        // add new items to layout
        layout.addView(yearLabel);
        // Sections appear top to bottom in the order added: year title, data row, settings,
        // photos, cloud account and multi-device sync.
        layout.addView(backupButtonLayout);
        layout.addView(settingsLabel);
        layout.addView(settingsButtonLayout);
        layout.addView(cloudButtonsLabel);
        layout.addView(photosButtonLayout);
        layout.addView(cloudAccountsLabel);
        layout.addView(cloudAccountsLayout);
        layout.addView(driveCommonLabel);
        layout.addView(commonSyncLayout);

        // add layout to scroll view
        rootScrollView.addView(layout);

        // add scroll view to root layout
        rootLayout.addView(rootScrollView);

        // The root view holds the toolbar and scroll view; showTips later layers its overlay over
        // this with addContentView.
        setContentView(rootLayout);
    }

    /**
     * Runs on first show and again whenever the activity returns from being stopped, so the year
     * title and the Drive account reflect current prefs before any button is used.
     */
    @Override
    protected void onStart() {
        super.onStart();

        loadYearNames();
        // yearNames has three slots, so a year index outside 0 to 2 would throw here.
        yearLabel.setText(yearNames[year]);

        // set credential if Drive account is present
        driveCredential.setSelectedAccountName(prefs.getString("driveAccountName", (null)));
        // A missing pref passes null to setSelectedAccountName above, which clears any earlier
        // selection; the service is only rebuilt when an account is present.
        if (driveCredential.getSelectedAccountName() != null) {
            // Rebuilt on every start so the service always carries the credential's current
            // account.
            driveService = new com.google.api.services.drive.Drive.Builder(
                    httpTransport, jsonFactory, driveCredential).setApplicationName(getString(R.string.app_name)).build(); }
    }

    /**
     * Inflates the menu that holds the tips toggle item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_backup_restore, menu);
        return true;
    }

    /**
     * Home closes this screen; the tips item shows the overlay or hides it, depending on
     * tipsShowing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // default response for when menu item is pressed
        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
            case R.id.TipsOverlay:
                // Hiding only sets the overlay to GONE; each later showTips call adds a fresh
                // overlay view on top.
                if (!tipsShowing) { showTips(); }
                else { tipsOverlay.setVisibility(View.GONE); tipsShowing = false; }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the Dropbox state on every resume. With a token the client is rebuilt and the
     * account e-mail is fetched in the background; otherwise the status shows the Drive account or
     * a hint to open cloud settings. When both services are linked, the Dropbox status is the one
     * shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // check if a string for dropbox token is stored in preferences
        dropboxToken = prefs.getString("dropboxToken", null);
        // if dropbox token stored, token is present
        if (dropboxToken != null) {
            // create new dropbox client
            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(config, dropboxToken);
            // None of the tasks in this class read their execute arguments; they work from
            // activity fields such as dropboxClient.
            new FetchDropboxAccountTask().execute("hi",null,null); }
        else if (driveCredential.getSelectedAccountName() != null) {
            cloudStatusText.setText(getString(R.string.LinkedToDrive) + "\n  " + driveCredential.getSelectedAccountName()); }
        else { cloudStatusText.setText(getString(R.string.GoToCloudSettings)); }
    }

    // pick what file to save file to
    public void showBackupFileChooser() {
        // Lists the device UserBackup folder with a new-file entry at index 0, so a tapped index
        // maps to files[which - 1]: files a.txt and b.txt give options [new, a.txt, b.txt], and
        // which 2 picks b.txt. File.listFiles returns null for a missing folder, so the folder
        // must already exist.
        String path = Environment.getExternalStorageDirectory().toString();
        File[] files = new File(path + "/TAPro3/UserBackup").listFiles();
        final String[] fileOptions = new String[files.length + 1];
        fileOptions[0] = getString(R.string.NewFile);
        for (int x = 0; x < files.length; x++) {
            fileOptions[x+1] = files[x].getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.NewOrExistingFile));
        builder.setItems(fileOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 switches to the name dialog; any other entry writes a fresh export of
                // the current year to that existing file's path.
                if (which == 0) { showNewBackupFileDialog(); }
                else {
                    String path = Environment.getExternalStorageDirectory().toString();
                    BackupRestoreActivity bras = new BackupRestoreActivity();
                    // The export finishes on the UI thread before any upload starts, so each
                    // upload task reads the completed file.
                    bras.exportBackup(SettingsBackupRestore.this,path + "/TAPro3/UserBackup/" + fileOptions[which], deviceType);

                    // Both services may upload when both are linked; saved only records whether
                    // any upload started, and the device-only alert appears when none did.
                    boolean saved = false;
                    // check if dropbox is enabled
                    if (dropboxToken != null) {
                        saved = true;
                        selectedFileName = fileOptions[which];
                        // selectedFileName is set before execute so doInBackground, which runs
                        // later on a worker thread, sees the chosen name.
                        new UploadUserBackupToDropboxTask().execute("hi",null,null); }
                    // check if Drive is enabled
                    if (driveCredential.getSelectedAccount() != null) {
                        saved = true;
                        selectedFileName = fileOptions[which];
                        new UploadUserBackupToDriveTask().execute("hi",null,null); }
                    // give confirmation if not uploading to external cloud service
                    if (!saved) { showAlert(getString(R.string.Alert),getString(R.string.FileHasBeenSaved)); }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // dialog for entering a new file name
    public void showNewBackupFileDialog() {
        // Asks for a new backup name. Save and Save and Email run the same save-and-upload steps
        // and differ only in emailAfterSave and the no-cloud outcome.
        final AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
        LinearLayout backupFileLayout = new LinearLayout(this);
        backupFileLayout.setPadding(padding*3, padding, padding*3, padding);
        final EditText fileNameInput = new EditText(this);
        fileNameInput.setHint("file name");
        fileNameInput.setWidth((int) (200*density));
        fileNameInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        backupFileLayout.addView(fileNameInput);
        // open the keyboard on creation
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the dialog appears; each button handler hides it again
        // through the input's window token.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        popDialog.setTitle(getString(R.string.EnterFileName));
        popDialog.setView(backupFileLayout);
        // Buttons
        // save button
        popDialog.setPositiveButton(getString(R.string.Save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // save file
                        String fileName = fileNameInput.getText().toString() + ".txt";
                        // The typed name gets ".txt" appended, so "math" is saved as "math.txt",
                        // and an empty entry yields a file named ".txt".
                        saveBackupFile(fileName);
                        // Set before any upload task starts, because the tasks' showResult reads
                        // it to choose between email and an alert.
                        emailAfterSave = false;
                        boolean saved = false;
                        // check if uploading to external cloud service
                        if (dropboxToken != null) {
                            saved = true;
                            selectedFileName = fileName;
                            new UploadUserBackupToDropboxTask().execute("hi",null,null); }
                        // check if Drive is enabled
                        if (driveCredential.getSelectedAccount() != null) {
                            saved = true;
                            selectedFileName = fileName;
                            new UploadUserBackupToDriveTask().execute("hi",null,null); }
                        // give confirmation if not uploading to external cloud service
                        if (!saved) { showAlert(getString(R.string.Alert),getString(R.string.BackupFileSaved)); }
                        // close keyboard
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
                    }
                });
        // save and email button
        popDialog.setNeutralButton(getString(R.string.SaveAndEmail),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // save file
                        String fileName = fileNameInput.getText().toString() + ".txt";
                        saveBackupFile(fileName);
                        // Same as the Save button but marks the save for email; when a cloud
                        // upload starts, that task's showResult sends the email after its upload
                        // has run.
                        emailAfterSave = true;
                        boolean saved = false;
                        // check if uploading to external cloud service
                        if (dropboxToken != null) {
                            saved = true;
                            selectedFileName = fileName;
                            new UploadUserBackupToDropboxTask().execute("hi",null,null); }
                        // check if Drive is enabled
                        if (driveCredential.getSelectedAccount() != null) {
                            saved = true;
                            selectedFileName = fileName;
                            new UploadUserBackupToDriveTask().execute("hi",null,null); }
                        // give confirmation if not uploading to external cloud service
                        if (!saved) {
                            // Reached only with no linked service; emailAfterSave was set true
                            // just above, so this sends the file at once.
                            if (emailAfterSave) {
                                String path = Environment.getExternalStorageDirectory().toString();
                                File file = new File(path + "/TAPro3/UserBackup/" + fileName);
                                // The FileProvider authority is the package name plus ".provider",
                                // which has to match the provider entry in the app manifest; it
                                // turns the file into a content URI another app can open.
                                Uri pathUri = FileProvider.getUriForFile(SettingsBackupRestore.this, getApplicationContext()
                                        .getPackageName() + ".provider", file);
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        getString(R.string.BackupFileEmailSubject));
                                emailIntent.putExtra(Intent.EXTRA_TEXT,
                                        getString(R.string.BackupFileEmailMessage));
                                emailIntent.putExtra(Intent.EXTRA_STREAM, pathUri);
                                emailIntent.setType("text/plain");
                                // Grants the receiving app read access to the content URI; without
                                // it that app cannot open the attachment.
                                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(emailIntent);
                            } else {
                                showAlert(getString(R.string.Alert),getString(R.string.BackupFileSaved));
                            }
                        }
                        // close keyboard
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
                    }
                });
        // cancel button
        popDialog.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    // Cancel saves nothing and only closes the keyboard.
                    public void onClick(DialogInterface dialog, int id) {
                        // close keyboard
                        InputMethodManager imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(fileNameInput.getWindowToken(), 0);
                    }
                });
        popDialog.show();
    }

    /**
     * Exports the current year's data through BackupRestoreActivity to the given name in the
     * device UserBackup folder; both dialog paths in showNewBackupFileDialog use it.
     */
    public void saveBackupFile(String fileName) {
        String path = Environment.getExternalStorageDirectory().toString();
        BackupRestoreActivity bras = new BackupRestoreActivity();
        bras.exportBackup(SettingsBackupRestore.this,path + "/TAPro3/UserBackup/" + fileName, deviceType);
    }

    // dialog for what source to restore from
    public void showRestoreSourceDialog() {
        // Options depend on which services are linked. With Drive only there are four entries:
        // device user, Drive user, device auto and Drive auto backups. The handler compares the
        // tapped label text rather than the index because positions shift between these layouts.
        final String[] restoreOptions;
        // check if dropbox is enabled and Drive is enabled, add options for both
        if (dropboxToken != null && driveCredential.getSelectedAccount() != null) {
            restoreOptions = new String[]{getString(R.string.DeviceUserBackup),
                    getString(R.string.DropboxUserBackup), getString(R.string.DriveUserbackup),
                    getString(R.string.DeviceAutoBackup), getString(R.string.DropboxAutoBackup),
                    getString(R.string.DriveAutobackup)}; }
        // check for neither or just one enabled
        else if (dropboxToken != null) {
            restoreOptions = new String[]{getString(R.string.DeviceUserBackup),
                    getString(R.string.DropboxUserBackup), getString(R.string.DeviceAutoBackup),
                    getString(R.string.DropboxAutoBackup)}; }
        else if (driveCredential.getSelectedAccount() != null) {
            restoreOptions = new String[]{getString(R.string.DeviceUserBackup),
                    getString(R.string.DriveUserbackup), getString(R.string.DeviceAutoBackup),
                    getString(R.string.DriveAutobackup)}; }
        else {
            restoreOptions = new String[]{getString(R.string.DeviceUserBackup),
                    getString(R.string.DeviceAutoBackup)}; }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectRestoreLocation));
        builder.setItems(restoreOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (restoreOptions[which].equals(getString(R.string.DeviceUserBackup))) {
                    restoreFromDeviceFolder("UserBackup"); }
                if (restoreOptions[which].equals(getString(R.string.DeviceAutoBackup))) {
                    restoreFromDeviceFolder("AutoBackup"); }
                if (restoreOptions[which].equals(getString(R.string.DropboxUserBackup))) {
                    // The Dropbox branches record the folder type in dropboxBackupType, which
                    // ListDropboxBackupsTask then reads on its worker thread.
                    dropboxBackupType = "userBackup";
                    new ListDropboxBackupsTask().execute("hi",null,null); }
                if (restoreOptions[which].equals(getString(R.string.DropboxAutoBackup))) {
                    dropboxBackupType = "autoBackup";
                    new ListDropboxBackupsTask().execute("hi",null,null); }
                if (restoreOptions[which].equals(getString(R.string.DriveUserbackup))) {
                    // Both Drive branches share one task; driveBackupType decides which Drive
                    // subfolder it lists.
                    driveBackupType = "userBackup";
                    new ListDriveUserBackupsTask().execute("hi",null,null); }
                if (restoreOptions[which].equals(getString(R.string.DriveAutobackup))) {
                    driveBackupType = "autoBackup";
                    new ListDriveUserBackupsTask().execute("hi",null,null); }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists the files in the given folder under the device app directory and restores the tapped
     * one over the current year, then reloads the year names and the title so they show whatever
     * the restore stored.
     */
    public void restoreFromDeviceFolder(String folder) {
        // get list of backup files
        String path = Environment.getExternalStorageDirectory().toString();
        final File[] files = new File(path + "/TAPro3/" + folder).listFiles();
        // An empty folder shows the no-files alert; a missing folder makes listFiles return null,
        // so the folder must exist.
        if (files.length > 0) {
            final String[] backupFiles = new String[files.length];
            // get list of file names
            for (int x = 0; x < files.length; x++) {
                backupFiles[x] = files[x].getName(); }
            // list those files in dialog and get which file selected
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.SelectFileToRestore));
            builder.setItems(backupFiles, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int which) {
                    BackupRestoreActivity bras = new BackupRestoreActivity();
                    // files is final so the click handler can use the exact File it listed; its
                    // path goes to restoreBackup with the current year index.
                    bras.restoreBackup(SettingsBackupRestore.this, files[which].getPath(),
                            year, deviceType);
                    loadYearNames();
                    yearLabel.setText(yearNames[year]);
                    showAlert(getString(R.string.Alert),getString(R.string.CurrentYearDataHasBeenReplaced));
                }
            });
            AlertDialog alert = builder.create();
            alert.show(); }
        else {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent)); }
    }

    /**
     * Offers the two device backup folders for deletion.
     */
    public void showDeleteSourceDialog() {
        final String[] deleteOptions = new String[]{getString(R.string.DeviceUserBackup),
                getString(R.string.DeviceAutoBackup)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectDeleteLocation));
        builder.setItems(deleteOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (deleteOptions[which].equals(getString(R.string.DeviceUserBackup))) {
                    deleteFromDeviceFolder("UserBackup"); }
                if (deleteOptions[which].equals(getString(R.string.DeviceAutoBackup))) {
                    deleteFromDeviceFolder("AutoBackup"); }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Delete backup files from device
    public void deleteFromDeviceFolder(String folder) {
        // get list of backup files
        String path = Environment.getExternalStorageDirectory().toString();
        // Same listing as restoreFromDeviceFolder; tapping a name deletes that file at once, with
        // no second confirmation.
        final File[] files = new File(path + "/TAPro3/" + folder).listFiles();
        if (files.length > 0) {
            final String[] backupFiles = new String[files.length];
            // get list of file names
            for (int x = 0; x < files.length; x++) {
                backupFiles[x] = files[x].getName(); }
            // list those files in dialog and get which file selected
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.SelectFileToDelete));
            builder.setItems(backupFiles, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int which) {
                    files[which].delete();
                }
            });
            AlertDialog alert = builder.create();
            alert.show(); }
        else {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent)); }
    }

    /**
     * Saves the settings to the fixed path TAProSettingsUserBackup.txt in the device
     * SettingsBackup folder, then uploads it. Unlike the data backup, the else-if sends it only to
     * Dropbox when both services are linked, and to Drive only when Dropbox is not.
     */
    public void backupSettings() {
        // save settings backup file on device
        String path = Environment.getExternalStorageDirectory().toString();
        SettingsFile sf = new SettingsFile();
        sf.saveSettings(this,path + "/TAPro3/SettingsBackup/TAProSettingsUserBackup.txt", deviceType);
        // check if dropbox is enabled
        if (dropboxToken != null) {
            new UploadSettingsToDropboxTask().execute("hi",null,null); }
        // check if Drive is enabled
        else if (driveCredential.getSelectedAccount() != null) {
            new UploadSettingsToDriveTask().execute("hi",null, null); }
        else {
            showAlert(getString(R.string.Alert),getString(R.string.SettingsFileSavedToDevice)); }
    }

    // dialog for what source to restore from
    public void showSettingsRestoreSourceDialog() {
        // At most one cloud folder is listed: with both services linked only the Dropbox entry
        // appears, the same preference backupSettings uses.
        final String[] restoreOptions;
        // check if dropbox is enabled
        if (dropboxToken != null) {
            restoreOptions = new String[]{getString(R.string.DeviceBackupFolder),
                    getString(R.string.DropboxBackupFolder)}; }
        // check if Drive is enabled
        else if (driveCredential.getSelectedAccount() != null) {
            restoreOptions = new String[]{getString(R.string.DeviceBackupFolder),
                    getString(R.string.DriveBackupFolder)}; }
        else { restoreOptions = new String[]{getString(R.string.DeviceBackupFolder)}; }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.SelectSettingsRestoreLocation));
            builder.setItems(restoreOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Branches match by label: the device entry reads the local SettingsBackup
                    // folder, and each cloud entry starts the matching list task, whose result
                    // opens a picker.
                    if (restoreOptions[which].equals(getString(R.string.DeviceBackupFolder))) {
                        restoreSettingsFromDeviceFolder("SettingsBackup"); }
                    if (restoreOptions[which].equals(getString(R.string.DropboxBackupFolder))) {
                        new ListDropboxSettingsTask().execute("hi",null,null); }
                    if (restoreOptions[which].equals(getString(R.string.DriveBackupFolder))) {
                        new ListDriveBackupFilesTask().execute("hi",null, null); }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
    }

    // restore settings from device backup folder
    public void restoreSettingsFromDeviceFolder(String folder) {
        // get list of backup files
        String path = Environment.getExternalStorageDirectory().toString();
        // Same listing flow as restoreFromDeviceFolder, but the tapped file is applied as settings
        // through SettingsFile.loadSettings, which takes the path first and the activity second.
        final File[] files = new File(path + "/TAPro3/" + folder).listFiles();
        if (files.length > 0) {
            final String[] backupFiles = new String[files.length];
            // get list of file names
            for (int x = 0; x < files.length; x++) {
                backupFiles[x] = files[x].getName(); }
            // list those files in dialog and get which file selected
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.SelectSettingsFileToRestore));
            builder.setItems(backupFiles, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int which) {
                    SettingsFile sf = new SettingsFile();
                    sf.loadSettings(files[which].getPath(), SettingsBackupRestore.this, deviceType);
                    showAlert(getString(R.string.Alert),getString(R.string.SettingsUpdated));
                }
            });
            AlertDialog alert = builder.create();
            alert.show(); }
        else {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent)); }
    }

    /**
     * Shared one-button alert; the Dismiss handler is empty because the dialog closes itself on a
     * button tap.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder alertReg = new AlertDialog.Builder(this);
        alertReg.setTitle(title);
        alertReg.setMessage(message);
        alertReg.setPositiveButton(getString(R.string.Dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                });
        alertReg.show();
    }

    /**
     * AlertDialog.setItems shows the whole array it is given, so only the first settingsCount
     * names are copied; the field array holds nulls, or names left from an earlier listing, past
     * that count.
     */
    public void showDropboxSettingsPicker() {
        // copy the file names to new array
        String[] settingsArray = new String[settingsCount];
        for (int x = 0; x< settingsCount; x++) {
            settingsArray[x] = settingsNames[x];
        }
        // list those files in dialog and get which file selected
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectFileToRestore));
        builder.setItems(settingsArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                // The index goes into a field because the download task reads
                // settingsPaths[selectedIndex] on its worker thread.
                selectedIndex = which;
                new DownloadDropboxSettingsTask().execute("hi",null,null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the result of ListDropboxBackupsTask, which also fills settingsNames and
     * settingsCount, so it reads the same arrays as showDropboxSettingsPicker.
     */
    public void showDropboxBackupPicker() {
        // copy the file names to new array
        String[] backupArray = new String[settingsCount];
        for (int x = 0; x< settingsCount; x++) {
            backupArray[x] = settingsNames[x];
        }
        // list those files in dialog and get which file selected
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectFileToRestore));
        builder.setItems(backupArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                selectedIndex = which;
                new DownloadDropboxBackupTask().execute("hi",null,null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the SettingsBackup listing from ListDriveBackupFilesTask, copying the first
     * backupCount names; with a count of 0 the dialog shows only its title.
     */
    public void showDriveSettingsPicker() {
        // copy the file names to new array
        String[] backupArray = new String[backupCount];
        for (int x = 0; x< backupCount; x++) {
            backupArray[x] = backupNames[x];
        }
        // list those files in dialog and get which file selected
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectFileToRestore));
        builder.setItems(backupArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                // Both name and id of the tapped row are stored; the download task uses the id.
                selectedBackupName = backupNames[which];
                selectedBackupId = backupIds[which];
                new DownloadDriveSettingsTask().execute("hi",null,null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the Drive UserBackup or AutoBackup listing; the tapped row's id goes to
     * DownloadDriveBackupTask.
     */
    public void showDriveBackupPicker() {
        // copy the file names to new array
        String[] backupArray = new String[backupCount];
        for (int x = 0; x< backupCount; x++) {
            backupArray[x] = backupNames[x];
        }
        // list those files in dialog and get which file selected
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectFileToRestore));
        builder.setItems(backupArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                selectedBackupName = backupNames[which];
                selectedBackupId = backupIds[which];
                new DownloadDriveBackupTask().execute("hi",null,null);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirms and then runs a sync upload. The message names Dropbox when a token exists and
     * Drive otherwise. On Sync, the current year's data and the settings are written to two fixed
     * staging files in the device CloudBackup folder, then an upload task starts for each linked
     * service, and each task's showResult deletes those staging files.
     */
    public void confirmSyncToCloud() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        if (dropboxToken != null) {
            confirmDialog.setTitle(getString(R.string.SyncToDropbox));
            confirmDialog.setMessage(yearNames[year] + " " + getString(R.string.DataAndSettingsSavedToDropboxSync));
        }
        else {
            confirmDialog.setTitle(getString(R.string.SyncToDrive));
            confirmDialog.setMessage(yearNames[year] + " " + getString(R.string.DataAndSettingsSavedToDriveSync));
        }
        // sync button
        confirmDialog.setPositiveButton(getString(R.string.Sync),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // create a backup to the cloud backup folder
                        String path = Environment.getExternalStorageDirectory().toString();
                        // backup data
                        BackupRestoreActivity bras = new BackupRestoreActivity();
                        // The staging paths are fixed, and SyncToDropboxTask and SyncToDriveTask
                        // read exactly these two names.
                        bras.exportBackup(SettingsBackupRestore.this, path + "/TAPro3/CloudBackup/BackupDataForCloudSync.txt", deviceType);
                        // backup settings
                        SettingsFile sf = new SettingsFile();
                        sf.saveSettings(SettingsBackupRestore.this,path + "/TAPro3/CloudBackup/BackupSettingsForCloudSync.txt", deviceType);
                        // Both tests are plain ifs, so with both services linked the staging files
                        // go to Dropbox and to Drive.
                        if (dropboxToken != null) {
                            new SyncToDropboxTask().execute("hi",null,null); }
                        if (driveCredential.getSelectedAccount() != null) {
                            new SyncToDriveTask().execute("hi",null, null); }
                    }
                });
        confirmDialog.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { } });
        confirmDialog.show();
    }

    /**
     * Confirms replacing this year's data and the settings from the sync files; when both services
     * are linked both download tasks run, and each restores whatever it downloaded.
     */
    public void confirmSyncFromCloud() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        if (dropboxToken != null) {
            confirmDialog.setTitle(getString(R.string.SyncFromDropbox));
            confirmDialog.setMessage(yearNames[year] + " " + getString(R.string.DataAndSettingsWillBeReplacedSync));
        }
        else {
            confirmDialog.setTitle(getString(R.string.SyncFromDrive));
            confirmDialog.setMessage(yearNames[year] + " " + getString(R.string.DataAndSettingsWillBeReplacedSync)); }
        // sync button
        confirmDialog.setPositiveButton("Sync",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dropboxToken != null) {
                            new SyncDataFromDropboxTask().execute("hi",null,null); }
                        if (driveCredential.getSelectedAccount() != null) {
                            new SyncDataFromDriveTask().execute("hi",null, null); }
                    }
                });
        confirmDialog.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { } });
        confirmDialog.show();
    }

    /**
     * The title always uses the Dropbox string and only the message changes; on confirm each
     * linked service gets its own upload task.
     */
    public void confirmBackupPhotos() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        confirmDialog.setTitle(getString(R.string.BackupPhotosToDropbox));
        if (dropboxToken != null) {
            confirmDialog.setMessage(getString(R.string.StudentPhotosWillBeSavedToDropbox)); }
        else {
            confirmDialog.setMessage(getString(R.string.StudentPhotosWillBeSavedToDrive)); }
        // backup photos button
        confirmDialog.setPositiveButton(getString(R.string.BackupPhotos),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dropboxToken != null) {
                            new UploadPhotosToDropboxTask().execute("hi",null,null); }
                        if (driveCredential.getSelectedAccount() != null) {
                            new UploadPhotosToDriveTask().execute("hi",null, null); }
                    }
                });
        confirmDialog.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { } });
        confirmDialog.show();
    }

    /**
     * Confirms a photo restore with no message; each linked service then downloads the photos the
     * device has no same-named, same-sized copy of.
     */
    public void confirmRestorePhotos() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        confirmDialog.setTitle(getString(R.string.RestorePhotos));
        // restore photos button
        confirmDialog.setPositiveButton(getString(R.string.RestorePhotos),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dropboxToken != null) {
                            new RestorePhotosFromDropboxTask().execute("hi",null,null); }
                        if (driveCredential.getSelectedAccount() != null) {
                            new RestorePhotosFromDriveTask().execute("hi",null, null); }
                    }
                });
        confirmDialog.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { } });
        confirmDialog.show();
    }

    // show tips on layout overlay
    public void showTips() {
        // Builds a tinted full-screen overlay with tip text and a tutorial button and adds it over
        // the current content; tapping anywhere on it hides it.
        tipsShowing = true;
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // create layout that covers and is transparent to design tips overlay
        tipsOverlay = new LinearLayout(this);
        tipsOverlay.setOrientation(LinearLayout.VERTICAL);
        tipsOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.TipScreenColor));
        tipsOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsOverlay.setVisibility(View.GONE);
                tipsShowing = false;
            }
        });
        // Tip spacing unit of 10 dp in pixels, for example 20 px at density 2.0, scaled up for the
        // text's top and side padding.
        int tagLineMargin = (int)(10 * density);

        // tip text
        TextView tipsText = new TextView(SettingsBackupRestore.this);
        tipsText.setText(getString(R.string.BackupTips));
        tipsText.setTextColor(Color.WHITE);
        // check if in landscape mode or portrait
        if (screenWidth < screenHeight) {
            // Orientation comes from the size captured in onCreate, so portrait means width was
            // below height at creation; portrait leaves six units of space above the text.
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tipsText.setTextSize((float) 16); }
            else { tipsText.setTextSize((float) 18); }
            tipsText.setPadding(
                    tagLineMargin * 2,
                    tagLineMargin * 6,
                    tagLineMargin * 2,
                    tagLineMargin * 2);
        }
        else {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) {
                tipsText.setTextSize((float) 16); }
            else { tipsText.setTextSize((float) 18); }
            // Landscape indents the text by a fifth of the screen width on each side, for example
            // 400 px on a 2000 px wide screen.
            tipsText.setPadding(screenWidth/5,
                    tagLineMargin * 2,
                    screenWidth/5,
                    tagLineMargin * 2); }

        // tutorial button
        Button moreTipsButton = new Button(SettingsBackupRestore.this);
        moreTipsButton.setText(getString(R.string.YouTubeTutorial));
        moreTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the tutorial link in whichever app handles ACTION_VIEW for that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=vE9Y1xOf4mA")));
            }
        });

        tipsOverlay.addView(tipsText);
        tipsOverlay.addView(moreTipsButton);

        // addContentView layers the overlay over rootLayout instead of replacing it, so hiding the
        // overlay reveals the screen unchanged.
        addContentView(tipsOverlay, lparams);
    }

    /**
     * Reads the comma-separated year list from prefs and keeps fields 1 to 3. With the Year string
     * as "Year", the default " ,Year 1,Year 2,Year 3, " splits into five fields: " ", "Year 1",
     * "Year 2", "Year 3" and " ". The ends are spaces, not empty, so split keeps the trailing
     * field; a stored string with fewer than four fields would throw.
     */
    public void loadYearNames() {
        // use default list if setting not present
        String defaultNamesString = " ," +
                getString(R.string.Year) + " 1," +
                getString(R.string.Year) + " 2," +
                getString(R.string.Year) + " 3, ";
        // Year Names
        String yearNamesString = prefs.getString("yearNames", defaultNamesString);
        String[] yearData = yearNamesString.split(",");
        yearNames[0] = yearData[1]; yearNames[1] = yearData[2]; yearNames[2] = yearData[3]; // starts at 1, ends at 3
    }

    // check that a file lies within the given folder
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Appending the separator keeps a sibling folder that shares the prefix from matching:
        // /TAPro3/Photos2/a.jpg does not start with /TAPro3/Photos/. Canonical paths resolve ".."
        // and symbolic links first, so a name like "../x.jpg" ends up outside the folder and
        // returns false.
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    // -------- DROPBOX SYNC --------
    private class FetchDropboxAccountTask extends AsyncTask<String, String, String> {
        // fetches current Dropbox account
        String accountEmail = ""; boolean linked;
        /**
         * Asks Dropbox for the linked account and records its e-mail, or the no-account text on
         * any Dropbox error; linked tells showResult which status to show. getString here runs on
         * the worker thread and only reads resources.
         */
        @Override protected String doInBackground(String... params) {
            try {
                FullAccount account = dropboxClient.users().getCurrentAccount();
                accountEmail= account.getEmail();
                linked = true;
            } catch (DbxException err) {
                accountEmail = getString(R.string.NoAccountSelected);
                linked = false;
            }
            return null;
        }

        /**
         * Nothing to set up; the status text keeps its old value until the result arrives.
         */
        @Override protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * onPostExecute runs on the UI thread, which is why the status view is updated there and
         * not in doInBackground.
         */
        @Override protected void onPostExecute(String result) { showResult(result); }

        protected void showResult(String result) {
            // An expired or revoked token fails the account call and lands here as not linked,
            // showing the not-working status instead of an e-mail.
            if (linked) {
            cloudStatusText.setText(getString(R.string.LinkedToDropbox) + "\n  " + accountEmail); }
            else { cloudStatusText.setText(getString(R.string.DropboxNotWorking)); }
        }
    }

    /**
     * Lists the Dropbox /UserBackup or /AutoBackup folder into settingsNames and settingsPaths,
     * then opens the backup picker or a no-files alert. The progress dialog is created with the
     * task, so the task has to be constructed on the UI thread, as the restore dialog does.
     */
    private class ListDropboxBackupsTask extends AsyncTask<String, String, String> {
        // fetches current Dropbox files in backup folder
        protected ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override protected String doInBackground(String... params) {
            // set to zero and count items in folder
            ListFolderResult result;
            // Reset before the call so a Dropbox error, which the catch below ignores, leaves a
            // count of 0 and leads to the no-files alert.
            settingsCount = 0;
            try {
                if (dropboxBackupType.equals("userBackup")) {
                    result = dropboxClient.files().listFolder("/UserBackup");
                }
                else {
                    result = dropboxClient.files().listFolder("/AutoBackup");
                }
                // get number of items in Dropbox folder
                settingsCount = result.getEntries().size();
                // Every entry is copied, files and folders alike, so a subfolder of the listed
                // folder also appears in the picker.
                for (int x = 0; x < settingsCount; x++) {
                    settingsNames[x] = result.getEntries().get(x).getName();
                    // getPathLower gives the lower-cased full path, which the download task passes
                    // straight to files().download.
                    settingsPaths[x] = result.getEntries().get(x).getPathLower();
                }
            } catch (DbxException err) { }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Non-cancelable, so the spinner stays on screen until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override protected void onPostExecute(String result) { showResult(result); }

        protected void showResult(String result) {
            // The spinner goes first, then either the picker or the alert appears.
            if (progressDialog != null){ progressDialog.dismiss(); }
            if (settingsCount > 0) { showDropboxBackupPicker(); }
            else {showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent)); }
        }
    }

    /**
     * Same flow as ListDropboxBackupsTask for the Dropbox /Settings folder, ending in the settings
     * picker; it fills the same shared arrays and count.
     */
    private class ListDropboxSettingsTask extends AsyncTask<String, String, String> {
        // fetches current Dropbox files in Settings folder
        protected ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override protected String doInBackground(String... params) {
            // set to zero and count items in folder
            ListFolderResult result;
            settingsCount = 0;
            try {
                result = dropboxClient.files().listFolder("/Settings");
                // get number of items in Dropbox folder
                settingsCount = result.getEntries().size();
                for (int x = 0; x < settingsCount; x++) {
                    settingsNames[x] = result.getEntries().get(x).getName();
                    settingsPaths[x] = result.getEntries().get(x).getPathLower();
                }
            } catch (DbxException err) { }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.ImportingSettingsFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override protected void onPostExecute(String result) { showResult(result); }

        protected void showResult(String result) {
            if (progressDialog != null){ progressDialog.dismiss(); }
            if (settingsCount > 0) { showDropboxSettingsPicker(); }
            else {showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent)); }
        }
    }

    /**
     * Downloads the picked Dropbox backup to the fixed file CloudBackup/DropboxBackupDownload.txt
     * on the device, then on the UI thread restores the current year from that file, reloads the
     * year names and shows an alert.
     */
    private class DownloadDropboxBackupTask extends AsyncTask<String, String, String> {
        // downloads Dropbox file
        protected ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override protected String doInBackground(String... params) {
            String path = Environment.getExternalStorageDirectory().toString();
            // File(parent, child) joins the external storage root and the relative child path; the
            // CloudBackup folder must exist for the stream to open.
            File file = new File(path, "TAPro3/CloudBackup/DropboxBackupDownload.txt");
            // try-with-resources closes the stream even when the download throws; both error types
            // are caught without a message.
            try (OutputStream outputStream = new FileOutputStream(file)) {
                dropboxClient.files().download(settingsPaths[selectedIndex]).download(outputStream);
            } catch (DbxException err) {
            } catch (IOException err) { }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.ImportingFileFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override protected void onPostExecute(String result) { showResult(result); }

        /**
         * The restore runs before the spinner is dismissed, so restoreBackup works on the UI
         * thread while the spinner is still showing.
         */
        protected void showResult(String result) {
            // restore from downloaded file
            String path = Environment.getExternalStorageDirectory().toString();
            BackupRestoreActivity bras = new BackupRestoreActivity();
            bras.restoreBackup(SettingsBackupRestore.this, path + "/TAPro3/CloudBackup/DropboxBackupDownload.txt",
                    year, deviceType);
            loadYearNames();
            yearLabel.setText(yearNames[year]);
            showAlert(getString(R.string.Alert),getString(R.string.CurrentDataReplacedByDropbox));
            if (progressDialog != null){ progressDialog.dismiss(); }
        }
    }

    /**
     * Downloads the picked Dropbox settings file to TAPro3/SettingsFromDropbox.txt and loads it
     * when the file exists, otherwise shows the no-settings alert.
     */
    private class DownloadDropboxSettingsTask extends AsyncTask<String, String, String> {
        // downloads Dropbox settings
        protected ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override protected String doInBackground(String... params) {
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path, "TAPro3/SettingsFromDropbox.txt");
            try {
                OutputStream outputStream = new FileOutputStream(file);
                dropboxClient.files().download(settingsPaths[selectedIndex]).download(outputStream);
            } catch (DbxException err) {
            } catch (IOException err) { }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path + "/TAPro3/SettingsFromDropbox.txt");
            boolean exists = file.exists();
            progressDialog.setMessage(getString(R.string.ImportingSettingsFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override protected void onPostExecute(String result) { showResult(result); }

        protected void showResult(String result) {
            // use new file to load settings
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path + "/TAPro3/SettingsFromDropbox.txt");
            boolean exists = file.exists();
            if (exists) {
                SettingsFile sf = new SettingsFile();
                sf.loadSettings(path + "/TAPro3/SettingsFromDropbox.txt", SettingsBackupRestore.this, deviceType);
                showAlert(getString(R.string.Alert),getString(R.string.SettingsUpdatedFromDropbox)); }
            else { showAlert(getString(R.string.Alert),getString(R.string.NoSettingsFilesAvailable)); }
            if (progressDialog != null){ progressDialog.dismiss(); }
        }
    }

    /**
     * Downloads the two sync files from the Dropbox /Sync folder and, only when both arrive, loads
     * the settings, restores the current year from the data file and deletes both local copies.
     */
    private class SyncDataFromDropboxTask extends AsyncTask<String, String, String> {
        // downloads data and settings sync files from Dropbox
        protected ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        /**
         * Both flags start true and each failed download clears one. They are needed besides
         * exists(), because FileOutputStream creates the local file before the download starts, so
         * a failed download can still leave a file behind.
         */
        boolean dataFileOk = true;
        boolean settingsFileOk = true;
        @Override protected String doInBackground(String... params) {
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path + "/TAPro3/SettingsFromDropboxSync.txt");
            try {
                OutputStream outputStream = new FileOutputStream(file);
                // Remote names must match what SyncToDropboxTask uploads: /Sync/Settings.txt for
                // settings and /Sync/SyncToDropbox.txt for data.
                dropboxClient.files().download("/Sync/Settings.txt").download(outputStream);
            } catch (DbxException | IOException err) {
                settingsFileOk = false;
            }
            file = new File(path + "/TAPro3/DataFromDropboxSync.txt");
            try {
                OutputStream outputStream = new FileOutputStream(file);
                dropboxClient.files().download("/Sync/SyncToDropbox.txt").download(outputStream);
            } catch (DbxException | IOException err) {
                dataFileOk = false;
            }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.SyncingDataFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override protected void onPostExecute(String result) { showResult(result); }

        protected void showResult(String result) {
            // use new file to load settings
            String path = Environment.getExternalStorageDirectory().toString();
            String dataFilePath = path + "/TAPro3/DataFromDropboxSync.txt";
            File dataFile = new File(dataFilePath);
            String settingsFilePath = path + "/TAPro3/SettingsFromDropboxSync.txt";
            File settingsFile = new File(settingsFilePath);
            // All four conditions must hold; a missing file or either failed download restores
            // nothing and shows the no-sync-files alert.
            if (dataFile.exists() && settingsFile.exists() && dataFileOk && settingsFileOk) {
                SettingsFile sf = new SettingsFile();
                // Settings load before the data restore here; SyncDataFromDriveTask does these two
                // steps in the opposite order.
                sf.loadSettings(settingsFilePath, SettingsBackupRestore.this, deviceType);
                BackupRestoreActivity res = new BackupRestoreActivity();
                res.restoreBackup(SettingsBackupRestore.this, dataFilePath, year, deviceType);
                loadYearNames();
                yearLabel.setText(yearNames[year]);
                // The local copies are deleted after a restore so the next sync starts with none;
                // the files on Dropbox stay.
                dataFile.delete();
                settingsFile.delete();
                showAlert(getString(R.string.Alert), yearNames[year] + " "
                        + getString(R.string.DataAndSettingsUpdatedFromDropbox)); }
            else { showAlert(getString(R.string.Alert),getString(R.string.NoSyncFilesPresent)); }
            if (progressDialog != null){ progressDialog.dismiss(); }
        }
    }

    /**
     * Uploads the two staging files from the device CloudBackup folder to the Dropbox /Sync
     * folder, then deletes the staging files and shows the success alert.
     */
    private class SyncToDropboxTask extends AsyncTask<String, String, String> {
        // uploads data and settings sync files to Dropbox
        protected ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override protected String doInBackground(String... params) {
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path + "/TAPro3/CloudBackup/BackupDataForCloudSync.txt");
            try (InputStream inputStream = new FileInputStream(file)) {
                // WriteMode.OVERWRITE replaces the remote file when the path already exists,
                // instead of adding a separate copy.
                dropboxClient.files().uploadBuilder("/Sync/SyncToDropbox.txt")
                        .withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
            } catch (DbxException err) {
            } catch (IOException err) { }
            // Each upload has its own try, so a failure on the data file still lets the settings
            // file upload.
            file = new File(path + "/TAPro3/CloudBackup/BackupSettingsForCloudSync.txt");
            try (InputStream inputStream = new FileInputStream(file)) {
                dropboxClient.files().uploadBuilder("/Sync/Settings.txt")
                        .withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
            } catch (DbxException err) {
            } catch (IOException err) { }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.SyncingDataToDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override protected void onPostExecute(String result) { showResult(result); }

        /**
         * Removes the staging files written in confirmSyncToCloud; the uploaded copies on Dropbox
         * are what SyncDataFromDropboxTask downloads.
         */
        protected void showResult(String result) {
            // delete temp back ups
            showAlert(getString(R.string.Alert), yearNames[year] + " "
                    + getString(R.string.DataAndSettingsSyncedToDropboxSuccessfully));
            File file;
            String path = Environment.getExternalStorageDirectory().toString();
            file = new File(path + "/TAPro3/CloudBackup/BackupDataForCloudSync.txt");
            file.delete();
            file = new File(path + "/TAPro3/CloudBackup/BackupSettingsForCloudSync.txt");
            file.delete();
            if (progressDialog != null){ progressDialog.dismiss(); }

        }
    }

    /**
     * Uploads the fixed settings backup from the device SettingsBackup folder to /Settings on
     * Dropbox under the same name, overwriting the earlier upload.
     */
    private class UploadSettingsToDropboxTask extends AsyncTask<String, String, String> {
        // uploads Settings file to Dropbox
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        File backupFile;
        @Override protected String doInBackground(String... params) {
            String path = Environment.getExternalStorageDirectory().toString();
            backupFile = new File(path + "/TAPro3/SettingsBackup/TAProSettingsUserBackup.txt");
            try (InputStream inputStream = new FileInputStream(backupFile)) {
                dropboxClient.files().uploadBuilder("/Settings/TAProSettingsUserBackup.txt")
                        .withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
            } catch (DbxException err) {
            } catch (IOException err) { }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.SavingToDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override protected void onPostExecute(String result) { showResult(result); }

        protected void showResult(String result) {
            showAlert(getString(R.string.Alert),getString(R.string.FileSavedToDeviceAndDropbox));
            if (progressDialog != null){ progressDialog.dismiss(); }
        }
    }

    /**
     * Uploads selectedFileName from the device UserBackup folder to the same name under
     * /UserBackup on Dropbox, overwriting any file there, then either emails the local file or
     * confirms the save.
     */
    private class UploadUserBackupToDropboxTask extends AsyncTask<String, String, String> {
        // uploads user backup file to Dropbox
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        File backupFile;
        @Override protected String doInBackground(String... params) {
            String path = Environment.getExternalStorageDirectory().toString() + "/TAPro3/UserBackup/" ;
            // selectedFileName is read here on the worker thread; the dialogs set it just before
            // execute.
            backupFile = new File(path, selectedFileName);
            try (InputStream inputStream = new FileInputStream(backupFile)) {
                dropboxClient.files().uploadBuilder("/UserBackup/" + selectedFileName)
                        .withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
            } catch (DbxException err) {
            } catch (IOException err) { }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.SavingToDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override protected void onPostExecute(String result) { showResult(result); }

        protected void showResult(String result) {
            // The email goes out only after the upload attempt finishes, and the attachment is the
            // local file, not the Dropbox copy.
            if (emailAfterSave) {
                String path = Environment.getExternalStorageDirectory().toString();
                File file = new File(path + "/TAPro3/UserBackup/" + selectedFileName);
                Uri pathUri = FileProvider.getUriForFile(SettingsBackupRestore.this, getApplicationContext().getPackageName() + ".provider", file);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Backup file for Teacher Aide Pro");
                emailIntent.putExtra(Intent.EXTRA_TEXT,"This is the backup file.");
                emailIntent.putExtra(Intent.EXTRA_STREAM, pathUri);
                emailIntent.setType("text/plain");
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(emailIntent);
            }
            else {
                showAlert(getString(R.string.Alert),getString(R.string.FileSavedToDeviceAndDropbox));
            }
            if (progressDialog != null){ progressDialog.dismiss(); }
        }
    }

    // -------- END DROPBOX SYNC --------

    // -------- DRIVE SYNC --------
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        // Code 1003 in the annotation matches the request below, so once GET_ACCOUNTS is granted
        // EasyPermissions calls this method again. With the permission, it reuses a saved account
        // name or opens the account picker, whose result returns to onActivityResult with request
        // code 1000.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            // check preferences for Drive account
            String accountName = prefs.getString("driveAccountName", null);
            // A saved name builds the service right away and skips the picker.
            if (accountName != null) {
                driveCredential.setSelectedAccountName(accountName);
                driveService = new com.google.api.services.drive.Drive.Builder(
                        httpTransport, jsonFactory, driveCredential)
                        .setApplicationName(getString(R.string.app_name))
                        .build();
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(
                        driveCredential.newChooseAccountIntent(),
                        1000);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.AccessContactsDriveRationale),
                    1003,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Handles request 1000, the account picker: a chosen name is saved, applied to the credential,
     * used to build the Drive service and shown in the status, and then the app folder is checked
     * for on Drive. A cancel or empty result changes nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Attempt to get a account
            case 1000:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // Save name to prefs and set the selected account name
                        // for the credential.
                        prefsEditor.putString("driveAccountName", accountName);
                        // commit writes to disk before returning, and onStart reads this key on
                        // every later start to rebuild the service.
                        prefsEditor.commit();
                        driveCredential.setSelectedAccountName(accountName);
                        // setup app folder on Drive
                        driveService = new com.google.api.services.drive.Drive.Builder(
                                httpTransport, jsonFactory, driveCredential)
                                .setApplicationName(getString(R.string.app_name))
                                .build();
                        cloudStatusText.setText(getString(R.string.LinkedToDrive) + "\n  " + driveCredential.getSelectedAccountName());
                        // Creates the top-level Drive folder in the background when it is missing,
                        // so later Drive tasks can find it by name.
                        new EnsureDriveFolderTask().execute("hi", null, null);

                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Empty: a grant is acted on through the annotated chooseAccount instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    /**
     * Empty: a denial leaves Drive unlinked and shows nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    /**
     * Finds or creates the top-level app folder, then the UserBackup or AutoBackup subfolder
     * inside it, and lists the subfolder's files into backupNames and backupIds for the backup
     * picker. The steps run in this order because each query needs the folder id found by the one
     * before.
     */
    private class ListDriveUserBackupsTask extends AsyncTask<String, Void, String> {
        // fetches backup files in backup folder stored on Drive
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        boolean appFolderFound = false;
        boolean backupFolderFound = false;
        String errorMessage = "";
        String appFolderId = "";
        String backupFolderId = "";

        @Override
        protected String doInBackground(String... params) {
            // get folder designated for this type of backup
            String folder = "UserBackup";
            // Any value other than "autoBackup" maps to UserBackup.
            if (driveBackupType.equals("autoBackup")) { folder = "AutoBackup"; }

            // pageToken is shared by every paging loop; each loop runs until it is null again, so
            // the next loop starts at the first page.
            String pageToken = null;
            try {
                // Run a query to find all folders in Drive named "TeacherAidePro (v3)"
                // then check if folders returned
                // then add item if not present
                do {
                    // Matches non-trashed folders by exact name; setFields limits the response to
                    // each file's id and name plus the next-page token.
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        // If several folders match, each one overwrites appFolderId, so the last
                        // one listed is used.
                        appFolderId = file.getId();
                        appFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!appFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File backupFileMetadata = new com.google.api.services.drive.model.File();
                    // "root" is the Drive alias for the top of the user's drive, so the new folder
                    // is created there.
                    backupFileMetadata.setParents(Collections.singletonList("root"));
                    backupFileMetadata.setName("TeacherAidePro (v3)");
                    backupFileMetadata.setMimeType("application/vnd.google-apps.folder");
                    // setFields("id") returns just the new folder's id, which the subfolder query
                    // needs next.
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(backupFileMetadata).setFields("id").execute();
                    appFolderId = folder2.getId();
                }

                // Same find-or-create step one level down, matching the subfolder name with
                // appFolderId among its parents.
                do {
                    // Now search inside of the TeacherAidePro Folder for the backup folder
                    // then check if folders returned
                    // then add item if not present
                    FileList result = driveService.files().list()
                            .setQ("name = '" + folder + "' and '" + appFolderId + "' " +
                                    "in parents and mimeType = 'application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        backupFolderId = file.getId();
                        backupFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!backupFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File backupFileMetadata = new com.google.api.services.drive.model.File();
                    backupFileMetadata.setParents(Collections.singletonList(appFolderId));
                    backupFileMetadata.setName(folder);
                    backupFileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(backupFileMetadata).setFields("id").execute();
                    backupFolderId = folder2.getId();
                }

                // reset backupCount to zero and get names from driveService
                backupCount = 0;
                // create request for list of files in the backup folder
                com.google.api.services.drive.model.FileList result = driveService.files().list()
                        .setSpaces("drive")
                        .setQ("'" + backupFolderId + "' in parents")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                // Each child of the subfolder is copied in listing order; backupCount ends as the
                // number of files returned by this single request.
                for (com.google.api.services.drive.model.File file : result.getFiles()) {
                    backupNames[backupCount] = file.getName();
                    backupIds[backupCount] = file.getId();
                    backupCount++; }

            } catch (IOException e) {
                errorMessage = e.toString();
                // A UserRecoverableAuthIOException carries an intent asking the user to grant
                // access; it is launched with request code 1001, and the task then ends with
                // whatever it had collected.
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String output) { showResult(output); }

        protected void showResult(String result) {
            if (progressDialog != null){ progressDialog.dismiss(); }
            // A count of 0, from an empty folder or an error, shows the no-files alert instead of
            // an empty picker.
            if (backupCount > 0) { showDriveBackupPicker(); }
            else {showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent)); }
        }
    }

    /**
     * Downloads the Drive file with selectedBackupId to TAPro3/DriveBackupFile.txt and, on the UI
     * thread, restores the current year from it.
     */
    private class DownloadDriveBackupTask extends AsyncTask<String, Void, String> {
        // downloads backup file from Drive
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override
        protected String doInBackground(String... params) {
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path, "TAPro3/DriveBackupFile.txt");
            try {
                OutputStream outputStream = new FileOutputStream(file);
                // executeMediaAndDownloadTo fetches the file's content, not its metadata, and
                // writes it into the stream.
                driveService.files().get(selectedBackupId).executeMediaAndDownloadTo(outputStream);
            } catch (IOException e) { }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.LoadingBackupFromDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String output) { showResult(output); }

        protected void showResult(String result) {
            // Here the spinner is dismissed before the restore runs.
            if (progressDialog != null){ progressDialog.dismiss(); }
            // restore from downloaded file
            String path = Environment.getExternalStorageDirectory().toString();
            BackupRestoreActivity bras = new BackupRestoreActivity();
            bras.restoreBackup(SettingsBackupRestore.this, path + "/TAPro3/DriveBackupFile.txt",
                    year, deviceType);
            loadYearNames();
            yearLabel.setText(yearNames[year]);
            showAlert(getString(R.string.Alert),getString(R.string.CurrentDataReplacedByDrive));
        }
    }

    // Upload user-chosen backup file to Drive
    private class UploadUserBackupToDriveTask extends AsyncTask<String, Void, String> {
        /**
         * Finds or creates the app folder and its UserBackup subfolder, looks there for a file
         * already named selectedFileName, and replaces it by delete and create, or creates it when
         * absent.
         */
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        boolean appFolderFound = false;
        boolean backupFolderFound = false;
        String errorMessage = "";
        String appFolderId = "";
        String userBackupFolderId = "";

        @Override
        protected String doInBackground(String... params) {
            // Path relative to external storage; it is joined below as path + "/" + fileName, and
            // java.io.File collapses the resulting double slash.
            String fileName = "/TAPro3/UserBackup/" + selectedFileName;
            String pageToken = null;
            // get base file path for the device
            String path = Environment.getExternalStorageDirectory().toString();

            try {
                // Run a query to find all folders in Drive named "TeacherAidePro (v3)"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        appFolderId = file.getId();
                        appFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!appFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File backupFileMetadata = new com.google.api.services.drive.model.File();
                    backupFileMetadata.setParents(Collections.singletonList("root"));
                    backupFileMetadata.setName("TeacherAidePro (v3)");
                    backupFileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(backupFileMetadata).setFields("id").execute();
                    appFolderId = folder2.getId();
                }

                do {
                    // Now search inside of the TeacherAidePro Folder for the folder named "UserBackup"
                    // then check if folders returned
                    // then add item if not present
                    FileList result = driveService.files().list()
                            .setQ("name='UserBackup' and '" + appFolderId + "' " +
                                    "in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        userBackupFolderId = file.getId();
                        backupFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!backupFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File backupFileMetadata = new com.google.api.services.drive.model.File();
                    backupFileMetadata.setParents(Collections.singletonList(appFolderId));
                    backupFileMetadata.setName("UserBackup");
                    backupFileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(backupFileMetadata).setFields("id").execute();
                    userBackupFolderId = folder2.getId();
                }

                File file;
                String fileId = "";
                // The query below escapes backslashes before quotes, so the backslashes added for
                // quotes are not doubled: O'Neil.txt becomes O\'Neil.txt inside the quoted name.
                boolean savedFileFound = false;
                // escape the file name for use inside a quoted Drive query value
                String queryFileName = selectedFileName.replace("\\", "\\\\").replace("'", "\\'");

                // search for backup file in the folder
                do {
                    // Searches only the UserBackup folder; with several same-named files, fileId
                    // ends on the last one listed and only that one is deleted.
                    FileList result = driveService.files().list()
                            .setQ("name='" + queryFileName + "' and '" + userBackupFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file1 : result.getFiles()) {
                        fileId = file1.getId();
                        savedFileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                file = new File(path + "/" + fileName);
                // Uploaded as text/plain from the local file.
                FileContent mediaContent = new FileContent("text/plain", file);
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName(selectedFileName);
                fileMetadata.setParents(Collections.singletonList(userBackupFolderId));

                // Replacing by delete then create gives the upload a new Drive id.
                if (savedFileFound) {
                    // delete old backup and save new backup
                    driveService.files().delete(fileId).execute();
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }
                else {
                    // save new backup
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }
            }
            catch (IOException e) {
                errorMessage = e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.SavingToDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String output) { showResult(output); }

        protected void showResult(String result) {
            // Same email-or-alert choice as the Dropbox upload, with subject and message taken
            // from string resources.
            if (progressDialog != null){ progressDialog.dismiss(); }
            if (emailAfterSave) {
                String path = Environment.getExternalStorageDirectory().toString();
                File file = new File(path + "/TAPro3/UserBackup/" + selectedFileName);
                Uri pathUri = FileProvider.getUriForFile(SettingsBackupRestore.this, getApplicationContext().getPackageName() + ".provider", file);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.BackupFileEmailSubject));
                emailIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.BackupFileEmailMessage));
                emailIntent.putExtra(Intent.EXTRA_STREAM, pathUri);
                emailIntent.setType("text/plain");
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(emailIntent);
            }
            else {
                showAlert(getString(R.string.Alert),getString(R.string.FileSavedToDeviceAndDrive));
            }
        }
    }

    /**
     * Finds or creates the app folder and its SettingsBackup subfolder, lists the subfolder into
     * backupNames and backupIds, then opens the Drive settings picker. Errors are caught with no
     * message, leaving backupCount at 0 if the reset was reached, or at the previous listing's
     * count otherwise.
     */
    private class ListDriveBackupFilesTask extends AsyncTask<String, Void, String> {
        // fetches files in settings backup folder stored on Drive
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        boolean succeeded = true;

        @Override
        protected String doInBackground(String... params) {
            String pageToken = null;
            try {
                String projectFolderId = "";
                boolean projectFolderFound = false;
                // Run a query to find all folders in Drive named "TeacherAidePro (v3)"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        projectFolderId = file.getId();
                        projectFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!projectFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File backupFileMetadata = new com.google.api.services.drive.model.File();
                    backupFileMetadata.setParents(Collections.singletonList("root"));
                    backupFileMetadata.setName("TeacherAidePro (v3)");
                    backupFileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder = driveService.files().create(backupFileMetadata).setFields("id").execute();
                    projectFolderId = folder.getId();
                }

                String backupFolderId = "";
                boolean backupFilesFolderFound = false;
                // Now search inside of the TeacherAidePro Folder for the folder named "SettingsBackup"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SettingsBackup' and '" + projectFolderId + "' " +
                                    "in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        backupFolderId = file.getId();
                        backupFilesFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!backupFilesFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File backupFileMetadata = new com.google.api.services.drive.model.File();
                    backupFileMetadata.setParents(Collections.singletonList(projectFolderId));
                    backupFileMetadata.setName("SettingsBackup");
                    backupFileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(backupFileMetadata).setFields("id").execute();
                    backupFolderId = folder2.getId();
                }

                // reset backupCount to zero and get names from driveService
                backupCount = 0;
                // create request for list of files in the SettingsBackup folder
                com.google.api.services.drive.model.FileList result = driveService.files().list()
                        .setSpaces("drive")
                        .setQ("'" + backupFolderId + "' in parents")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                for (com.google.api.services.drive.model.File file : result.getFiles()) {
                    backupNames[backupCount] = file.getName();
                    backupIds[backupCount] = file.getId();
                    backupCount++; }

            } catch (IOException e) { }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.DownloadingDriveSettingsFilesList));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String output) { showResult(output); }

        protected void showResult(String result) {
            if (progressDialog != null){ progressDialog.dismiss(); }
            // Opens the picker even for zero files; showDriveSettingsPicker then shows a list with
            // no rows.
            showDriveSettingsPicker();
        }
    }

    /**
     * Downloads the Drive settings file with selectedBackupId to
     * TAPro3/DriveSettingsBackupFile.txt and loads it when the file is present.
     */
    private class DownloadDriveSettingsTask extends AsyncTask<String, Void, String> {
        // downloads settings file from Drive
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        @Override
        protected String doInBackground(String... params) {
            String path = Environment.getExternalStorageDirectory().toString();
            // File(parent, child) joins the two parts into one path under external storage even
            // though the child starts with a slash.
            File file = new File(path, "/TAPro3/DriveSettingsBackupFile.txt");
            try {
                OutputStream outputStream = new FileOutputStream(file);
                driveService.files().get(selectedBackupId).executeMediaAndDownloadTo(outputStream);
            } catch (IOException e) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.DownloadingSettingsFromDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String output) { showResult(output); }

        protected void showResult(String result) {
            if (progressDialog != null){ progressDialog.dismiss(); }
            // restore from downloaded file
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path + "/TAPro3/DriveSettingsBackupFile.txt");
            boolean exists = file.exists();
            if (exists) {
                SettingsFile sf = new SettingsFile();
                sf.loadSettings(path + "/TAPro3/DriveSettingsBackupFile.txt", SettingsBackupRestore.this, deviceType);
                showAlert(getString(R.string.Alert),getString(R.string.SettingsUpdated)); }
            else { showAlert(getString(R.string.Alert),getString(R.string.NoSettingsFilesAvailable)); }
        }
    }

    /**
     * Uploads the device settings backup file into SettingsBackup in the Drive app folder under
     * the fixed name TAProSettingsUserBackup.txt, deleting an existing file of that name first.
     */
    private class UploadSettingsToDriveTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        boolean appFolderFound = false;
        boolean backupFolderFound = false;
        String errorMessage = "";
        String appFolderId = "";
        String backupFolderId = "";

        @Override
        protected String doInBackground(String... params) {
            // get base file path for the device
            String path = Environment.getExternalStorageDirectory().toString();
            String pageToken = null;

            try {
                // Run a query to find all folders in Drive named "TeacherAidePro (v3)"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        appFolderId = file.getId();
                        appFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!appFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File backupFileMetadata = new com.google.api.services.drive.model.File();
                    backupFileMetadata.setParents(Collections.singletonList("root"));
                    backupFileMetadata.setName("TeacherAidePro (v3)");
                    backupFileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(backupFileMetadata).setFields("id").execute();
                    appFolderId = folder2.getId();
                }

                do {
                    // Now search inside of the TeacherAidePro Folder for the folder named "SettingsBackup"
                    // then check if folders returned
                    // then add item if not present
                    FileList result = driveService.files().list()
                            .setQ("name='SettingsBackup' and '" + appFolderId + "' in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        backupFolderId = file.getId();
                        backupFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!backupFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File backupFileMetadata = new com.google.api.services.drive.model.File();
                    backupFileMetadata.setParents(Collections.singletonList(appFolderId));
                    backupFileMetadata.setName("SettingsBackup");
                    backupFileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(backupFileMetadata).setFields("id").execute();
                    backupFolderId = folder2.getId();
                }

                File file;
                String settingsBackupFileId = "";
                boolean savedFileFound = false;

                // search for settings backup file in the folder
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TAProSettingsUserBackup.txt" + "' and '" + backupFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file1 : result.getFiles()) {
                        settingsBackupFileId = file1.getId();
                        savedFileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // java.io.File collapses the double slash, so this is the same path backupSettings
                // writes.
                file = new File(path + "//TAPro3/SettingsBackup/TAProSettingsUserBackup.txt");
                FileContent mediaContent = new FileContent("text/plain", file);
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName("TAProSettingsUserBackup.txt");
                fileMetadata.setParents(Collections.singletonList(backupFolderId));

                if (savedFileFound) {
                    driveService.files().delete(settingsBackupFileId).execute();
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }
                else {
                    // save new backup
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }
            }

            catch (IOException e) {
                errorMessage = e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.SavingToDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String output) { showResult(output); }

        protected void showResult(String result) {
            if (progressDialog != null){ progressDialog.dismiss(); }
            showAlert(getString(R.string.Alert),getString(R.string.FileSavedToDeviceAndDrive)); }
    }

    /**
     * Makes sure the top-level app folder exists on Drive, creating it under root when the query
     * finds none; the folder id is not used afterwards.
     */
    private class EnsureDriveFolderTask extends AsyncTask<String,Void,String> {
        // creates the app folder on Drive if not present
        boolean folderFound = false;
        String errorMessage = "";
        String folderId = "";

        @Override
        protected String doInBackground(String... params) {
            String pageToken = null;
            try {
                // Run a query to find all folders in Drive named "TeacherAidePro (v3)"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!folderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(fileMetadata).setFields("id").execute();
                    folderId = folder2.getId();
                }
            } catch (IOException io) {
                errorMessage = io.toString();
                if (io instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) io).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String output) { showResult(output); }

        /**
         * Nothing to show: the task only prepares the folder for later Drive tasks.
         */
        protected void showResult(String result) { }
    }

    /**
     * Downloads into the device Photos folder each file in Dropbox /Photos that has no local file
     * with the same name and byte size, overwriting a local file of that name whose size differs.
     * The folder is listed twice: first for the count that sizes the arrays, then to fill them.
     */
    private class RestorePhotosFromDropboxTask extends AsyncTask<String, String, String> {
        // downloads Dropbox files in Photos folder to local Photos folder
        protected ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        int remoteFileCount;
        @Override protected String doInBackground(String... params) {
            // get local photos files, count and name
            String path = Environment.getExternalStorageDirectory().toString();
            // listFiles returns null for a missing folder, so the device Photos folder must exist.
            File[] photoFiles = new File(path + "/TAPro3/Photos").listFiles();
            // count and make lists of file names and sizes
            int localFileCount = photoFiles.length;
            long[] localFileSize = new long[localFileCount];
            String[] localFileName = new String[localFileCount];
            for (int x = 0; x < localFileCount; x++) {
                localFileName[x] = photoFiles[x].getName();
                localFileSize[x] = photoFiles[x].length();
            }
            // get remote photos filenames and size
            ListFolderResult result;
            try {
                result = dropboxClient.files().listFolder("/Photos");
                remoteFileCount = result.getEntries().size();
            }
            catch (DbxException err) { remoteFileCount = 0; }
            // A failed first listing gives a count of 0, so no downloads happen.
            long[] remoteFileSize = new long[remoteFileCount];
            String[] remoteFileName = new String[remoteFileCount];
            try {
                result = dropboxClient.files().listFolder("/Photos");
                for (int x = 0; x < remoteFileCount; x++) {
                    remoteFileName[x] = result.getEntries().get(x).getName();
                    // The cast requires every entry in /Photos to be a file, because only file
                    // metadata carries a size.
                    remoteFileSize[x] = ((FileMetadata) result.getEntries().get(x)).getSize();
                }
            }
            catch (DbxException err) { }
            // check each file from Dropbox
            path = Environment.getExternalStorageDirectory().toString() + "/TAPro3/Photos/";
            // download to local file if not present
            for (int x = 0; x < remoteFileCount; x++) {
                // Stays true unless some local file has the same name and size. Only then is the
                // download skipped.
                boolean fileNotOnDropbox = true;
                for (int y = 0; y < localFileCount; y++) {
                    // A match needs both name and size: local a.jpg of 2048 bytes against remote
                    // a.jpg of 4096 bytes still downloads.
                    if (localFileName[y].equals(remoteFileName[x])
                            && localFileSize[y] == remoteFileSize[x]) {
                        fileNotOnDropbox = false; }
                }
                if (fileNotOnDropbox) {
                    File file = new File(path, remoteFileName[x]);
                    try (OutputStream outputStream = new FileOutputStream(file)) {
                        dropboxClient.files().download("/Photos/" + remoteFileName[x]).download(outputStream);
                    } catch (DbxException err) {
                    } catch (IOException err) { }
                }
            }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.RestoringPhotosFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override protected void onPostExecute(String result) { showResult(result); }

        /**
         * Only dismisses the spinner; no result message is shown.
         */
        protected void showResult(String result) {
            if (progressDialog != null) { progressDialog.dismiss(); }
        }
    }

    /**
     * Counterpart of the Dropbox photo restore: uploads each device photo that has no file in
     * Dropbox /Photos with the same name and size, overwriting a remote file of that name.
     */
    private class UploadPhotosToDropboxTask extends AsyncTask<String, String, String> {
        // uploads student photos to Dropbox Photos folder
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        int remoteFileCount;
        @Override protected String doInBackground(String... params) {
            // get local photos files, count and name
            String path = Environment.getExternalStorageDirectory().toString();
            File[] photoFiles = new File(path + "/TAPro3/Photos").listFiles();
            // count and make lists of file names and sizes
            int localFileCount = photoFiles.length;
            long[] localFileSize = new long[localFileCount];
            String[] localFileName = new String[localFileCount];
            for (int x = 0; x < localFileCount; x++) {
                localFileName[x] = photoFiles[x].getName();
                localFileSize[x] = photoFiles[x].length();
            }
            // get remote photos filenames and size
            ListFolderResult result;
            try {
                result = dropboxClient.files().listFolder("/Photos");
                remoteFileCount = result.getEntries().size();
            }
            catch (DbxException err) { remoteFileCount = 0; }
            long[] remoteFileSize = new long[remoteFileCount];
            String[] remoteFileName = new String[remoteFileCount];
            try {
                result = dropboxClient.files().listFolder("/Photos");
                for (int x = 0; x < remoteFileCount; x++) {
                    remoteFileName[x] = result.getEntries().get(x).getName();
                    remoteFileSize[x] = ((FileMetadata) result.getEntries().get(x)).getSize();
                }
            }
            catch (DbxException err) { }
            // check each file
            path = Environment.getExternalStorageDirectory().toString() + "/TAPro3/Photos/";
            for (int x = 0; x < localFileCount; x++) {
                // Stays true unless some remote file has the same name and size. Only then is the
                // upload skipped.
                boolean fileNotOnDropbox = true;
                // Any remote entry with equal name and size skips the upload; three local files
                // with one exact match lead to two uploads.
                for (int y = 0; y < remoteFileCount; y++) {
                    if (localFileName[x].equals(remoteFileName[y])
                            && localFileSize[x] == remoteFileSize[y]) {
                        fileNotOnDropbox = false; }
                }
                if (fileNotOnDropbox) {
                    File file = new File(path, localFileName[x]);
                    try (InputStream inputStream = new FileInputStream(file)) {
                        dropboxClient.files().uploadBuilder("/Photos/" + localFileName[x])
                                .withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
                    } catch (DbxException err) {
                    } catch (IOException err) { }
                }
            }
            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.UploadingPhotosToDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override protected void onPostExecute(String result) { showResult(result); }

        protected void showResult(String result) {
            if (progressDialog != null){ progressDialog.dismiss(); }
        }
    }

    /**
     * Finds or creates the app and Sync folders on Drive, downloads SyncToDrive.txt and
     * Settings.txt into the device CloudBackup folder, and restores from them when both local
     * files exist.
     */
    private class SyncDataFromDriveTask extends AsyncTask<String, Void, String> {
        // downloads data and settings from Drive
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        /**
         * Each flag is set when its file is found in the Sync folder, and only a found file is
         * downloaded.
         */
        boolean dataFileFound = false;
        boolean settingsFileFound = false;
        @Override
        protected String doInBackground(String... params) {
            // get file id of the directory for backup and sync
            String syncFolderId = "";
            boolean syncFolderFound = false;
            String folderId = "";
            String pageToken = null;
            boolean folderFound = false;
            try {
                // Run a query to find all folders in Drive named "TeacherAidePro (v3)"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!folderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder = driveService.files().create(fileMetadata).setFields("id").execute();
                    folderId = folder.getId();
                }

                // Now search inside of the app folder for the folder named "Sync"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "Sync" + "' and '" + folderId + "' " +
                                    "in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        syncFolderId = file.getId();
                        syncFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!syncFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderId));
                    fileMetadata.setName("Sync");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder = driveService.files().create(fileMetadata).setFields("id").execute();
                    syncFolderId = folder.getId();
                }

                // get the data file from Drive
                String path = Environment.getExternalStorageDirectory().toString();
                path = path + "/TAPro3/CloudBackup/";
                // Downloads land in the device CloudBackup folder, the same folder where
                // confirmSyncToCloud stages uploads.
                File file = new File(path + "DataFromDriveSync.txt");
                String fileId = "";
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SyncToDrive.txt' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file1 : result.getFiles()) {
                        fileId = file1.getId();
                        dataFileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // Only a found file is downloaded; the stream writes the Drive content into the
                // local file.
                if (dataFileFound) {
                    OutputStream outputStream = new FileOutputStream(file);
                    driveService.files().get(fileId).executeMediaAndDownloadTo(outputStream);
                }

                // get the settings file from Drive
                file = new File(path + "SettingsFromDriveSync.txt");
                fileId = "";
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Settings.txt' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file1 : result.getFiles()) {
                        fileId = file1.getId();
                        settingsFileFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (settingsFileFound) {
                    OutputStream outputStream = new FileOutputStream(file);
                    driveService.files().get(fileId).executeMediaAndDownloadTo(outputStream);
                }
            }
            catch (IOException io) {
                if (io instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) io).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.SyncingDataFromDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String output) { showResult(output); }

        protected void showResult(String result) {
            // use new file to load settings
            String path = Environment.getExternalStorageDirectory().toString();
            String dataFilePath = path + "/TAPro3/CloudBackup/DataFromDriveSync.txt";
            File dataFile = new File(dataFilePath);
            String settingsFilePath = path + "/TAPro3/CloudBackup/SettingsFromDriveSync.txt";
            File settingsFile = new File(settingsFilePath);
            // The restore runs only when both local files exist; here the data restore comes
            // before the settings load.
            if (dataFile.exists() && settingsFile.exists()) {
                // restore data from downloaded file
                BackupRestoreActivity bras = new BackupRestoreActivity();
                bras.restoreBackup(SettingsBackupRestore.this, dataFilePath,
                        year, deviceType);
                loadYearNames();
                yearLabel.setText(yearNames[year]);
                // restore settings from downloaded file
                SettingsFile sf = new SettingsFile();
                sf.loadSettings(settingsFilePath, SettingsBackupRestore.this, deviceType);
                // delete files after successful restore
                dataFile.delete();
                settingsFile.delete();
                showAlert(getString(R.string.Alert), yearNames[year] + " "
                        + getString(R.string.DataAndSettingsUpdatedFromDrive));
            }
            else { showAlert(getString(R.string.Alert),getString(R.string.NoSyncFilesPresent)); }
            if (progressDialog != null){ progressDialog.dismiss(); }
        }
    }

    /**
     * Finds or creates the app and Sync folders on Drive and uploads the two staging files as
     * SyncToDrive.txt and Settings.txt, deleting any same-named file first; showResult then
     * deletes the staging files.
     */
    private class SyncToDriveTask extends AsyncTask<String, Void, String> {
        // uploads data and settings to Drive
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        File cloudFile;
        @Override protected String doInBackground(String... params) {
            // get file id of the directory for backup and sync
            String folderId = "";
            String pageToken = null;
            boolean folderFound = false;
            try {
                // Run a query to find all folders in Drive named "TeacherAidePro (v3)"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        folderId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!folderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder = driveService.files().create(fileMetadata).setFields("id").execute();
                    folderId = folder.getId();
                }

                // get file id of the sync folder
                String syncFolderId = "";
                boolean syncFolderFound = false;
                // Now search inside of the app folder for the folder named "Sync"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "Sync" + "' and '" + folderId + "' " +
                                    "in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        syncFolderId = file.getId();
                        syncFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!syncFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderId));
                    fileMetadata.setName("Sync");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder = driveService.files().create(fileMetadata).setFields("id").execute();
                    syncFolderId = folder.getId();
                }

                // upload the data file to Drive
                String path = Environment.getExternalStorageDirectory().toString();
                path = path + "/TAPro3/CloudBackup/";
                // Staging file written by confirmSyncToCloud; on Drive it gets the name
                // SyncToDrive.txt, which SyncDataFromDriveTask searches for.
                File file = new File(path + "BackupDataForCloudSync.txt");
                String fileId = "";
                boolean found = false;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='SyncToDrive.txt' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file1 : result.getFiles()) {
                        fileId = file1.getId();
                        found = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                FileContent mediaContent = new FileContent("text/plain", file);
                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName("SyncToDrive.txt");
                fileMetadata.setParents(Collections.singletonList(syncFolderId));
                // Delete then create replaces the remote file; with several matches only the last
                // one listed is deleted.
                if (found) {
                    driveService.files().delete(fileId).execute();
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }
                else {
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }

                // upload the settings file to Drive
                file = new File(path + "BackupSettingsForCloudSync.txt");
                fileId = "";
                found = false;
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='Settings.txt' and '" + syncFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file1 : result.getFiles()) {
                        fileId = file1.getId();
                        found = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                // The settings file goes up second, with its own search and replace under the name
                // Settings.txt.
                mediaContent = new FileContent("text/plain", file);
                fileMetadata = new com.google.api.services.drive.model.File();
                fileMetadata.setName("Settings.txt");
                fileMetadata.setParents(Collections.singletonList(syncFolderId));
                if (found) {
                    driveService.files().delete(fileId).execute();
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }
                else {
                    driveService.files().create(fileMetadata, mediaContent)
                            .setFields("id")
                            .execute();
                }
            }
            catch (IOException io) {
                if (io instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) io).getIntent(), 1001);
                }
            }

            return null;
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.SyncingDataToDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override protected void onPostExecute(String result) { showResult(result); }

        protected void showResult(String result) {
            // The alert is shown first, then the staging files are deleted and the spinner
            // dismissed.
            showAlert(getString(R.string.Alert), yearNames[year] + " "
                    + getString(R.string.DataAndSettingsSyncedToDropboxSuccessfully));
            String path = Environment.getExternalStorageDirectory().toString();
            path = path + "/TAPro3/CloudBackup/";
            cloudFile = new File(path + "BackupDataForCloudSync.txt");
            cloudFile.delete();
            cloudFile = new File(path + "BackupSettingsForCloudSync.txt");
            cloudFile.delete();
            if (progressDialog != null){ progressDialog.dismiss(); }
        }
    }

    /**
     * Uploads each device photo except .nomedia to the Photos folder on Drive. Each photo is
     * looked up by name: a Drive file of the same size is left alone, one of a different size is
     * replaced by delete and create, and no match creates a new file.
     */
    private class UploadPhotosToDriveTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        boolean appFolderFound = false;
        boolean backupFolderFound = false;
        String errorMessage = "";
        String appFolderId = "";
        String backupFolderId = "";

        @Override
        protected String doInBackground(String... params) {
            // get photo files id saved on local device
            String path = Environment.getExternalStorageDirectory().toString();
            // The device Photos folder must exist, since listFiles returns null otherwise.
            File[] photoFiles = new File(path + "/TAPro3/Photos").listFiles();
            // count and make lists of file names and sizes
            int localFileCount = photoFiles.length;
            long[] localFileSize = new long[localFileCount];
            String[] localFileName = new String[localFileCount];
            for (int x = 0; x < localFileCount; x++) {
                localFileName[x] = photoFiles[x].getName();
                localFileSize[x] = photoFiles[x].length();
            }
            String pageToken = null;

            try {
                // Run a query to find all folders in Drive named "TeacherAidePro (v3)"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        appFolderId = file.getId();
                        appFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!appFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File backupFileMetadata = new com.google.api.services.drive.model.File();
                    backupFileMetadata.setParents(Collections.singletonList("root"));
                    backupFileMetadata.setName("TeacherAidePro (v3)");
                    backupFileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(backupFileMetadata).setFields("id").execute();
                    appFolderId = folder2.getId();
                }

                do {
                    // Now search inside of the TeacherAidePro Folder for the folder named "Photos"
                    // then check if folders returned
                    // then add item if not present
                    FileList result = driveService.files().list()
                            .setQ("name='Photos' and '" + appFolderId + "' " +
                                    "in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        backupFolderId = file.getId();
                        backupFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!backupFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File backupFileMetadata = new com.google.api.services.drive.model.File();
                    backupFileMetadata.setParents(Collections.singletonList(appFolderId));
                    backupFileMetadata.setName("Photos");
                    backupFileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(backupFileMetadata).setFields("id").execute();
                    backupFolderId = folder2.getId();
                }

                File file;
                String photoFileId = "";

                for (int x = 0; x < localFileCount; x++) {

                    // .nomedia is the Android marker file that keeps the media scanner out of a
                    // folder, so it is not uploaded.
                    if (!localFileName[x].equals(".nomedia")) {
                        // search for backup file in the folder
                        boolean onDriveFileFound = false;
                        boolean onDriveFileSizeOk = false;
                        // escape the file name for use inside a quoted Drive query value
                        String queryFileName = localFileName[x].replace("\\", "\\\\").replace("'", "\\'");
                        do {
                            // Asks for size as well, so each match can be compared with the local
                            // byte count.
                            FileList result = driveService.files().list()
                                    .setQ("name='" + queryFileName + "' and '" + backupFolderId + "' in parents")
                                    .setSpaces("drive")
                                    .setFields("nextPageToken, files(id, name, size)")
                                    .setPageToken(pageToken)
                                    .execute();
                            for (com.google.api.services.drive.model.File file1 : result.getFiles()) {
                                photoFileId = file1.getId();
                                // Local a.jpg of 2048 bytes against a Drive a.jpg of 2048 bytes
                                // sets onDriveFileSizeOk and the photo is skipped; 4096 bytes on
                                // Drive leads to replacement.
                                if (file1.getSize() == localFileSize[x]) {
                                    onDriveFileSizeOk = true;
                                }
                                onDriveFileFound = true;
                            }
                            pageToken = result.getNextPageToken();
                        } while (pageToken != null);

                        // photoFileId holds the last matching file, so that one is deleted before
                        // the new upload.
                        if (onDriveFileFound && !onDriveFileSizeOk) {
                            // delete old photo file and save new photo file
                            driveService.files().delete(photoFileId).execute();
                            file = new File(path + "/TAPro3/Photos/" + localFileName[x]);
                            // Uploaded as image/jpeg whatever the file's extension.
                            FileContent mediaContent = new FileContent("image/jpeg", file);
                            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                            fileMetadata.setName(localFileName[x]);
                            fileMetadata.setParents(Collections.singletonList(backupFolderId));
                            driveService.files().create(fileMetadata, mediaContent)
                                    .setFields("id")
                                    .execute();

                        } else if (!onDriveFileFound && !onDriveFileSizeOk) {
                            // file doesn't exist on Drive, save new file
                            file = new File(path + "/TAPro3/Photos/" + localFileName[x]);
                            // Reached when nothing matched by name; onDriveFileSizeOk can only
                            // become true after a match, so its test always holds here.
                            FileContent mediaContent = new FileContent("image/jpeg", file);
                            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                            fileMetadata.setName(localFileName[x]);
                            fileMetadata.setParents(Collections.singletonList(backupFolderId));
                            driveService.files().create(fileMetadata, mediaContent)
                                    .setFields("id")
                                    .execute();
                        }
                    }

                }
            }
            catch (IOException e) {
                errorMessage = e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.UploadingPhotosToDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String output) { showResult(output); }

        protected void showResult(String result) {
            if (progressDialog != null){ progressDialog.dismiss(); }
        }
    }

    /**
     * Finds or creates the app and Photos folders on Drive, pages through every file in Photos,
     * and downloads each one that has no device file with the same name and byte size into the
     * device Photos folder.
     */
    private class RestorePhotosFromDriveTask extends AsyncTask<String, Void, String> {
        // downloads photos from Drive to local device
        ProgressDialog progressDialog = new ProgressDialog(SettingsBackupRestore.this);
        boolean appFolderFound = false;
        boolean photosFolderFound = false;
        String errorMessage = "";
        String appFolderId = "";
        String photosFolderId = "";

        @Override
        protected String doInBackground(String... params) {
            // get photo files id saved on local device
            String path = Environment.getExternalStorageDirectory().toString();
            File[] photoFiles = new File(path + "/TAPro3/Photos").listFiles();
            // count and make lists of file names and sizes
            int localFileCount = photoFiles.length;
            long[] localFileSize = new long[localFileCount];
            String[] localFileName = new String[localFileCount];
            for (int x = 0; x < localFileCount; x++) {
                localFileName[x] = photoFiles[x].getName();
                localFileSize[x] = photoFiles[x].length();
            }
            String pageToken = null;
            try {
                // Run a query to find all folders in Drive named "TeacherAidePro (v3)"
                // then check if folders returned
                // then add item if not present
                do {
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        appFolderId = file.getId();
                        appFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!appFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(fileMetadata).setFields("id").execute();
                    appFolderId = folder2.getId();
                }

                do {
                    // Now search inside of the TeacherAidePro Folder for the folder named "Photos"
                    // then check if folders returned
                    // then add item if not present
                    FileList result = driveService.files().list()
                            .setQ("name='Photos' and '" + appFolderId + "' " +
                                    "in parents and mimeType='application/vnd.google-apps.folder'")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        photosFolderId = file.getId();
                        photosFolderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
                if (!photosFolderFound) {
                    // folder doesn't exist, make it
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(appFolderId));
                    fileMetadata.setName("Photos");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File folder2 = driveService.files().create(fileMetadata).setFields("id").execute();
                    photosFolderId = folder2.getId();
                }

                // check the photos and process
                String externalPath = Environment.getExternalStorageDirectory().toString();
                do {
                    FileList result = driveService.files().list()
                            .setQ("'" + photosFolderId + "' in parents")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name, size)")
                            .setPageToken(pageToken)
                            .execute();
                    for (com.google.api.services.drive.model.File file : result.getFiles()) {
                        String name = file.getName();
                        // size is a boxed Long from the requested fields; longValue unboxes it for
                        // the comparison below.
                        Long size = file.getSize();
                        boolean onDropboxFileFound = false;
                        // A match needs both name and size: b.jpg of 1000 bytes on Drive against
                        // 1200 bytes locally is downloaded over the local copy.
                        for (int x = 0; x < localFileCount; x++) {
                            if (localFileName[x].equals(name)
                                    && localFileSize[x] == size.longValue()) {
                                onDropboxFileFound = true;
                            }
                        }
                        if (!onDropboxFileFound) {
                            // File(parent, child) joins the storage root with the child path
                            // despite its leading slash.
                            File photosFolder = new File(externalPath, "/TAPro3/Photos");
                            File file1 = new File(externalPath, "/TAPro3/Photos/" + name);
                            // The Drive name becomes a path part, so the check skips any name that
                            // resolves outside the Photos folder, such as one starting with "../".
                            if (isInsideFolder(photosFolder, file1)) {
                                FileOutputStream outputStream = new FileOutputStream(file1);
                                driveService.files().get(file.getId()).executeMediaAndDownloadTo(outputStream);
                            }
                        }
                    }
                    pageToken = result.getNextPageToken();
                } while (pageToken != null);
            }
            catch (IOException e) {
                errorMessage = e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 1001);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // show progress dialog
            progressDialog.setMessage(getString(R.string.RestoringPhotosFromDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String output) { showResult(output); }

        /**
         * Only dismisses the spinner; no summary is shown.
         */
        protected void showResult(String result) {
            if (progressDialog != null){ progressDialog.dismiss(); }
        }
    }

    // -------- END DRIVE SYNC --------
}
