/*
 * Lets the user link either Dropbox or Google Drive as the cloud account, keeping the choice in
 * the "UserDB" shared preferences under "dropboxToken" or "driveAccountName". The two switches
 * exclude each other: turning one on sets the other off, and each switch's listener clears its own
 * stored account when turned off. Dropbox sign-in starts an OAuth flow from the switch and
 * finishes in onResume, which collects the token through connectDropbox and fetches the account
 * email on a background task. Drive sign-in goes through the GET_ACCOUNTS permission, an account
 * chooser and onActivityResult, after which DriveFolderTask finds or creates the app folder in
 * Drive. onStart restores a saved Drive account before onResume restores a saved Dropbox token.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SettingsCloudAccount extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    /**
     * Density factor from the caller, used to turn dp sizes into pixels, such as the 180 dp label
     * width.
     */
    float scale;
    String deviceType;
    String market;
    int privateMode = 0;
    int screenWidth;
    int screenHeight;
    int dpWidth;
    int spacingUnit;

    // Dropbox stuff
    private static String dropboxAppKey = "YOUR_DROPBOX_APP_KEY";
    /**
     * App key handed to the Dropbox OAuth flow when the switch is turned on.
     */
    Switch dropboxSwitch;
    TextView dropboxStatusText;
    /**
     * Dropbox access token. Null means no Dropbox account is linked, and both the switch listener
     * and onResume branch on that.
     */
    String dropboxToken;
    /**
     * Client built from the token; it is set to null whenever the token is cleared.
     */
    DbxClientV2 dropboxClient;
    TextView dropboxPromoText;

    // Drive stuff
    Switch driveSwitch;
    /**
     * Shows the selected Drive account name, or the no-account message.
     */
    TextView driveStatusText;
    /**
     * Holds the chosen Google account. A null selected account name is what chooseAccount and
     * onStart treat as not linked.
     */
    GoogleAccountCredential driveCredential;
    /**
     * Drive API client, rebuilt each time an account is selected and cleared when Drive is turned
     * off.
     */
    Drive driveService;
    /**
     * Full Drive scope requested by the credential, covering the folder search and creation below.
     */
    private static final String[] driveScopes = {"https://www.googleapis.com/auth/drive"};
    /**
     * Transport and JSON factory shared by every Drive.Builder call in this class.
     */
    final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get theme styles
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        preferences = getSharedPreferences("UserDB", privateMode);
        preferencesEditor = preferences.edit();

        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");

        // Both large and medium tablets keep rotation; every other device is locked to portrait.
        // The extras must carry "deviceType", since equals is called on it.
        if (!deviceType.equals("ltablet") && !deviceType.equals("mtablet")) {
            // Set to portrait mode, small device
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        spacingUnit = (int) (scale * 5);

        // Get screen size
        Point sizePoint = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(sizePoint);
        screenWidth = sizePoint.x;
        screenHeight = sizePoint.y;
        dpWidth = (int) (screenWidth / scale);

        // Google drive service
        driveCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(driveScopes))
                                                .setBackOff(new ExponentialBackOff())
                                                .setSelectedAccountName(preferences.getString("driveAccountName", null));

        // The credential built just above starts with the account saved under "driveAccountName",
        // or none when that key is missing; onStart reads it to restore the Drive switch.
        Toolbar toolbar = new Toolbar(this);

        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setElevation(10);

        LinearLayout allLayout = new LinearLayout(this);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        allLayout.setBackgroundColor(Color.rgb(245,245,245));

        allLayout.addView(toolbar);

        // Create main content layout
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.rgb(245,245,245));

        // Set padding
        if (dpWidth > 900) {
            // Wider than 900 dp pads a quarter of the width on each side, wider than 500 dp pads a
            // sixth, and narrower screens get no side padding. At 1000 dp, for example, the
            // content keeps the middle half of the screen.
            contentLayout.setPadding(screenWidth / 4, spacingUnit, screenWidth / 4, spacingUnit);
        } else if (dpWidth > 500) {
            contentLayout.setPadding(screenWidth / 6, spacingUnit, screenWidth / 6, spacingUnit);
        }

        // Explanation text
        TextView explanationText = new TextView(this);
        explanationText.setTextSize(17);
        explanationText.setTextColor(Color.rgb(60,60,60));
        explanationText.setText(getString(R.string.CloudExplanation));
        explanationText.setPadding(spacingUnit*2,spacingUnit*2,spacingUnit*2,spacingUnit*2);

        // Dropbox row layout
        LinearLayout dropboxLayout = new LinearLayout(this);
        dropboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        dropboxLayout.setPadding(spacingUnit,spacingUnit*2,spacingUnit,spacingUnit*2);

        // Both row labels share this 180 dp width so the two switches line up.
        int textWidthDb = (int) (scale * 180);

        // Dropbox text above switch
        TextView dropboxText = new TextView(this);
        dropboxText.setText(getString(R.string.UseDropbox));
        dropboxText.setWidth(textWidthDb);
        dropboxText.setTextSize(18);
        dropboxText.setPadding(spacingUnit*5, spacingUnit,spacingUnit*4, spacingUnit);
        dropboxText.setTextColor(Color.rgb(90,90,90));

        // Dropbox account
        dropboxStatusText = new TextView(this);
        dropboxStatusText.setTextSize(14);
        dropboxStatusText.setSingleLine(true);
        dropboxStatusText.setTextColor(Color.rgb(120,120,120));
        dropboxStatusText.setPadding(spacingUnit*6, spacingUnit,spacingUnit*4, spacingUnit);

        // Add both to vertical layout
        LinearLayout dropboxLayout2 = new LinearLayout(this);
        dropboxLayout2.setOrientation(LinearLayout.VERTICAL);
        dropboxLayout2.addView(dropboxText);
        dropboxLayout2.addView(dropboxStatusText);

        // Dropbox switch
        dropboxSwitch = new Switch(this);
        dropboxSwitch.setTextSize(18);
        dropboxSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // If turning on and no account yet
                if (b && dropboxToken == null) {
                    // Turning Dropbox on without a token first switches Drive off, whose listener
                    // drops the Drive account, and then opens the Dropbox OAuth screen. The token
                    // is collected in onResume when the user returns.
                    driveSwitch.setChecked(false);
                    Auth.startOAuth2Authentication(SettingsCloudAccount.this, dropboxAppKey);
                } else if (!b && dropboxToken != null) {
                    // Turning off
                    dropboxToken = null;
                    // Turning off with a token removes it from memory and from preferences. When
                    // the Drive listener has already nulled the token before unchecking this
                    // switch, this branch is skipped.
                    preferencesEditor.remove("dropboxToken");
                    preferencesEditor.commit();
                    dropboxStatusText.setText(getString(R.string.NoAccountSelected));
                    dropboxClient = null;
                }
            }
        });

        LinearLayout dropboxImageLayout = new LinearLayout(this);

        dropboxPromoText = new TextView(this);
        dropboxPromoText.setText(getString(R.string.DropboxPromo));
        dropboxPromoText.setGravity(Gravity.CENTER_HORIZONTAL);
        dropboxPromoText.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        dropboxPromoText.setPadding(spacingUnit*2, 0, spacingUnit*2, 0);

        // Tapping the promo text opens its web address in whatever app handles ACTION_VIEW.
        dropboxPromoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://db.tt/REFERRAL_ID"));
                startActivity(intent);
            }
        });

        dropboxImageLayout.addView(dropboxPromoText);

        // Add text, switch and promo to row layout
        dropboxLayout.addView(dropboxLayout2);
        dropboxLayout.addView(dropboxSwitch);
        dropboxLayout.addView(dropboxImageLayout);

        // Google drive row layout
        LinearLayout driveLayout = new LinearLayout(this);
        driveLayout.setOrientation(LinearLayout.HORIZONTAL);
        driveLayout.setPadding(spacingUnit,spacingUnit,spacingUnit,spacingUnit*3);  // extra bottom padding

        // Drive text above switch
        TextView driveText = new TextView(this);
        driveText.setText(getString(R.string.UseDrive));
        driveText.setWidth(textWidthDb);
        driveText.setTextColor(Color.rgb(90,90,90));
        driveText.setTextSize(18);
        driveText.setPadding(spacingUnit*5, spacingUnit,spacingUnit*4, spacingUnit);

        // Drive account
        driveStatusText = new TextView(this);
        driveStatusText.setTextSize(14);
        driveStatusText.setSingleLine(true);
        driveStatusText.setTextColor(Color.rgb(120,120,120));
        driveStatusText.setPadding(spacingUnit*6, spacingUnit,spacingUnit*4,spacingUnit);

        // Add both to vertical layout
        LinearLayout driveLayout2 = new LinearLayout(this);
        driveLayout2.setOrientation(LinearLayout.VERTICAL);
        driveLayout2.addView(driveText);
        driveLayout2.addView(driveStatusText);

        // Drive switch
        driveSwitch = new Switch(this);
        driveSwitch.setTextSize(18);
        driveSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning on
                if (b) {
                    // Turning Drive on clears the Dropbox token first, so when the following
                    // dropboxSwitch.setChecked(false) fires its listener, that listener finds no
                    // token and does nothing more. The account chooser runs only when the
                    // credential has no account yet.
                    dropboxToken = null;
                    preferencesEditor.remove("dropboxToken");
                    preferencesEditor.commit();
                    dropboxClient = null;
                    dropboxSwitch.setChecked(false);
                    if (driveCredential.getSelectedAccountName() == null) {
                        chooseAccount();
                    }
                    dropboxPromoText.setVisibility(View.VISIBLE);
                } else {
                    // Turning off
                    driveCredential.setSelectedAccountName(null);
                    // Turning Drive off forgets the account both in the credential and in
                    // preferences.
                    driveService = null;
                    driveStatusText.setText(getString(R.string.NoAccountSelected));
                    preferencesEditor.remove("driveAccountName");
                    preferencesEditor.commit();
                }
            }
        });

        // Add text and switch to row layout
        driveLayout.addView(driveLayout2);

        driveLayout.addView(driveSwitch);

        contentLayout.addView(explanationText);
        contentLayout.addView(dropboxLayout);

        // The Drive row is added only when Google Play services report SUCCESS. The switch is
        // still created, so onStart and the Dropbox listener can use it either way.
        if (isPlayServicesAvailable())
            contentLayout.addView(driveLayout);

        allLayout.addView(contentLayout);

        setContentView(allLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A saved account checks the Drive switch and builds the service. On the first start the
        // switch is unchecked, so setChecked fires the listener's on branch, which also removes
        // any stored Dropbox token before onResume reads it.
        if (driveCredential.getSelectedAccountName() != null) {
            // Turn remaining one on
            driveSwitch.setChecked(true);
            driveService = new Drive.Builder(httpTransport, jsonFactory, driveCredential)
                            .setApplicationName(getString(R.string.app_name))
                            .build();
            driveStatusText.setText(driveCredential.getSelectedAccountName());
        } else {
            driveStatusText.setText(getString(R.string.NoAccountSelected));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onStart and again on return from the Dropbox OAuth screen. A null token with
        // the switch checked means the user has just come back from sign-in, so connectDropbox
        // picks up the result. A stored token re-checks the switch, whose listener does nothing
        // while a token is present, and then looks up the account email.
        dropboxToken = preferences.getString("dropboxToken", null);
        if (dropboxToken == null && dropboxSwitch.isChecked()) {
            connectDropbox();
        } else if (dropboxToken != null){
            // Already got an account, show it instead of connect button and turn on switch
            dropboxSwitch.setChecked(true);
            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(config, dropboxToken);
            DropboxAccountTask getEmailAddressTask = new DropboxAccountTask();
            // The task does not read its parameters; its result reaches dropboxStatusText on the
            // main thread.
            getEmailAddressTask.execute("hi",null,null);
        } else {
            dropboxStatusText.setText(getString(R.string.NoAccountSelected));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing needs saving on exit, because each switch commits its change immediately.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * EasyPermissions calls this method again once request code 1003 is granted. With GET_ACCOUNTS
     * held, a saved account name is reused directly; otherwise the system account chooser opens
     * with request code 1000, which onActivityResult handles.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            String accountName = preferences.getString("driveAccountName", null);
            if (accountName != null) {
                driveCredential.setSelectedAccountName(accountName);
                driveService = new Drive.Builder(httpTransport, jsonFactory, driveCredential)
                                        .setApplicationName(getString(R.string.app_name))
                                        .build();

            } else {
                startActivityForResult(driveCredential.newChooseAccountIntent(), 1000);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 is the account chooser; 1001 is the authorization screen launched by
        // DriveFolderTask.
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(
                                    AccountManager.KEY_ACCOUNT_NAME);
                    // A chosen account is saved, set on the credential and used to build a fresh
                    // Drive service before the folder lookup runs.
                    if (accountName != null) {
                        preferencesEditor.putString("driveAccountName", accountName);
                        preferencesEditor.commit();
                        driveCredential.setSelectedAccountName(accountName);
                        driveService = new Drive.Builder(
                                httpTransport, jsonFactory, driveCredential)
                                .setApplicationName(getString(R.string.app_name))
                                .build();
                        driveStatusText.setText(driveCredential.getSelectedAccountName());
                        // Get the folder
                        DriveFolderTask driveFolderTask = new DriveFolderTask();
                        driveFolderTask.execute("hi",null,null);
                    } else {
                        // Turn off switch if nothing selected
                        driveStatusText.setText(getString(R.string.NoAccountSelected));
                        // Unchecking runs the Drive listener's off branch, which clears any stored
                        // account.
                        driveSwitch.setChecked(false);
                    }
                }
                break;
            case 1001:
                // Once the user grants access, the folder lookup is retried with the same service.
                if (resultCode == RESULT_OK) {
                    DriveFolderTask driveFolderTask = new DriveFolderTask();
                    driveFolderTask.execute("hi",null,null);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call the callbacks below and rerun
        // chooseAccount.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Don't need to do anything
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Don't need to do anything
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status hides the Drive row.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Auth.getOAuth2Token returns the token from the finished Dropbox sign-in, or null when the
     * user backed out, in which case the switch is turned off again. The token is stored before
     * the switch is checked, so the listener sees a token and does not restart sign-in.
     */
    public void connectDropbox() {
        String tempToken = Auth.getOAuth2Token();
        if (tempToken != null) {
            dropboxToken = tempToken;
            preferencesEditor.putString("dropboxToken", dropboxToken);
            preferencesEditor.commit();
            dropboxSwitch.setChecked(true);
            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(config, dropboxToken);
            DropboxAccountTask getEmailAddressTask = new DropboxAccountTask();
            getEmailAddressTask.execute("hi",null,null);
        } else {
            dropboxSwitch.setChecked(false);
        }
    }

    /**
     * Fetches the linked Dropbox account's email off the main thread, because getCurrentAccount is
     * a network call. The result travels in the email field rather than in the return value, and a
     * DbxException shows the no-account text instead.
     */
    private class DropboxAccountTask extends AsyncTask<String, Void, String> {
        String email = "";

        @Override
        protected String doInBackground(String... s) {
            try {
                FullAccount account = dropboxClient.users().getCurrentAccount();
                email = account.getEmail();
            } catch (DbxException e) {
                email = getString(R.string.NoAccountSelected);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            showEmail(s);
        }

        protected void showEmail(String s) {
            dropboxStatusText.setText(email);
        }
    }

    /**
     * Finds the app's Drive folder, or creates it in the root when it is absent. The query matches
     * the folder name, the folder MIME type and untrashed items, and the loop follows
     * nextPageToken until no page is left; with several matches, the id of the last one is kept.
     */
    private class DriveFolderTask extends AsyncTask<String, Void, String> {
        boolean folderFound = false;
        String errorMessage = "";
        String folderId = "";

        @Override
        protected String doInBackground(String... s) {

            try {

                String pageToken = null;
                do {
                    FileList result = driveService
                            .files()
                            .list()
                            .setQ("name='TeacherAidePro (v3)' and " +
                                    "mimeType='application/vnd.google-apps.folder' and " +
                                    "trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();
                    for (File file : result.getFiles()) {
                        folderId = file.getId();
                        folderFound = true;
                    }

                    pageToken = result.getNextPageToken();
                } while (pageToken != null);

                // If no folder found, create one
                if (!folderFound) {
                    // Creation happens only when no page had a match, and the request asks for
                    // just the new folder's id.
                    File file = new File();
                    file.setParents(Collections.singletonList("root"));
                    file.setName("TeacherAidePro (v3)");
                    file.setMimeType("application/vnd.google-apps.folder");
                    File newFolder = driveService.files().create(file)
                            .setFields("id")
                            .execute();

                    folderId = newFolder.getId();
                }

            } catch (IOException e) {
                // When authorization needs user consent, its consent screen is launched with
                // request code 1001, and onActivityResult reruns this task on success. Other IO
                // errors only record their message.
                errorMessage = e.toString();
                if (e instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(),
                            1001);
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            onFolderResult(s);
        }

        protected void onFolderResult(String s) {
        }

    }
}
