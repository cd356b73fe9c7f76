package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Imports a TAPro 2 backup from external storage for a selected term or for all terms.
 */

public class ImportFromVersion2 extends AppCompatActivity {

    //instantiate a globally accessible float to hold the standard scale for the device size and density
    float scale;
    //current year passed in by the launching activity
    int currentYear = 0;
    //int to hold the selected term: (0 - 5) or 10 for full year
    int selectedTerm = -1;
    //Textview that the user clicks on to choose the term to import
    TextView termView;
    //Device type passed in by the launching activity (ltablet, mtablet, ...)
    String deviceType;
    //dimensions of the screen
    int screenWidth, screenHeight;
    //global int to hold the padding so it can be scaled to all devices
    int scaledPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get the info an intent bundle from the launching activity
        Bundle bundle = getIntent().getExtras();
        //get the scale from the bundle
        scale = bundle.getFloat("scale");
        //get the current year from the bundle
        currentYear = bundle.getInt("currentYear");
        //get the device type
        deviceType = bundle.getString("deviceType");
        //scale the padding
        scaledPadding = (int) (5.0f * scale);
        //lock large and medium tablets to their current orientation
        if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
            // LOCKED keeps whatever orientation the tablet had when the screen opened.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            //for small tablets and phones require portrait ONLY
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //get the size of the screen
        Point windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);
        screenWidth = windowSize.x;
        screenHeight = windowSize.y;

        //set up layout
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        //set up a toolbar that functions as an actionbar
        Toolbar toolbar = new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Context.getDrawable(int) and setElevation both need API 21 or higher.
        Drawable upArrow = this.getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setElevation(10);

        mainLayout.addView(toolbar);


        //show instructions for importing
        TextView instructions = new TextView(this);
        instructions.setTextSize(17);
        instructions.setTextColor(Color.rgb(30, 30, 30));
        //pad the view
        if (screenWidth < screenHeight){// portrait orientation
            // Portrait padding follows the scale. With scaledPadding 10 this gives 40, 40, 30 and
            // 40 px.
            instructions.setPadding(scaledPadding * 4, scaledPadding * 4, scaledPadding * 3, scaledPadding * 4);
        } else {
            // In landscape the side padding is a quarter of the width each, so at 1920 px the text
            // gets 480 px on both sides and the middle half of the screen.
            instructions.setPadding(screenWidth / 4, scaledPadding * 2, screenWidth / 4, scaledPadding * 3);
        }
        instructions.setText(getString(R.string.ImportVersion2Description));

        //show the term to import. The user has to select the term to import before choosing the file
        termView = new TextView(this);
        termView.setGravity(Gravity.CENTER_HORIZONTAL);
        termView.setText(getString(R.string.SelectTerm));
        termView.setPadding(scaledPadding, scaledPadding, scaledPadding, scaledPadding * 3);
        termView.setTextSize(19);
        termView.setTextColor(ContextCompat.getColor(this, R.color.UAColor));
        termView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTermPicker();
            }
        });

        //show the button to click on to show the list of TAPro 2 backup files
        final TextView fileChooser = new TextView(this);
        fileChooser.setGravity(Gravity.CENTER_HORIZONTAL);
        fileChooser.setText(getString(R.string.HintsImportV2Text));
        fileChooser.setTextSize(20);
        fileChooser.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        fileChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check that the user has picked a term before picking the file
                if (selectedTerm == -1){
                    showAlert(getString(R.string.Alert), getString(R.string.SelectTermFirst));
                } else {
                    //first check that the user has a V2 backup on the device
                    File fileRestoreDirectory = new File(Environment.getExternalStorageDirectory() + "/TAPro2/UserBackup");
                    // Only the folder's existence is checked here. An empty or unreadable folder
                    // is reported by showBackupChooser instead.
                    if(fileRestoreDirectory.exists()){
                        showBackupChooser();
                    } else {
                        showAlert(getString(R.string.Alert), getString(R.string.NoV2BackupExists));
                    }
                }
            }
        });

        //provide helpful Youtube Link
        TextView VideoTutorial = new TextView(this);
        VideoTutorial.setGravity(Gravity.CENTER_HORIZONTAL);
        VideoTutorial.setText(getString(R.string.YouTubeTutorial));
        VideoTutorial.setPadding(scaledPadding, scaledPadding * 5, scaledPadding, scaledPadding);
        VideoTutorial.setTextSize(20);
        VideoTutorial.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        VideoTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYouTubeTutorial();
            }
        });

        //put it all together
        mainLayout.addView(instructions);
        mainLayout.addView(termView);
        mainLayout.addView(fileChooser);
        mainLayout.addView(VideoTutorial);

        setContentView(mainLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;

        }
        // The home item finishes the activity and then still falls through to the superclass,
        // whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    //open the YouTube Tutorial video
    public void openYouTubeTutorial(){
        //the video code = TAsvMYg_wDw
        // Check whether the YouTube app exists on the device so that we can open a YouTube link with it
        boolean isInstalled = true;
        //then check if the youtube App is installed
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, and that
            // is the only thing that clears isInstalled.
            ApplicationInfo info = getPackageManager().getApplicationInfo("com.google.android.youtube", 0);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        //if it is installed, open the video with the YouTube App, otherwise open it with the browser
        if (isInstalled) {
            // The vnd.youtube scheme is handled by the YouTube app, while the https form below
            // opens in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "TAsvMYg_wDw")));
        }
        else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + "TAsvMYg_wDw")));
        }
    }

    //method that uses the alertdialog to show a list of files to choose from after the user clicks on the Choose
    //Import File textview
    public void showBackupChooser() {

        String extPath = Environment.getExternalStorageDirectory().toString(); // Gets the path of the external directory

        //an array to hold the list of files in the UserBackup folder from TAPro2
        final File[] files = new File(extPath + "/TAPro2/UserBackup").listFiles();
        //a String array that will hold the names of the backup files to present to the user
        final String[] backupFileNames;
        //count the files (listFiles returns null when the folder can't be read)
        int numOfFiles = files == null ? 0 : files.length;
        //then declare the array size
        if (numOfFiles > 0){
            // This branch is reached only with at least one entry. listFiles returns every entry
            // in the folder, subfolders included, in no guaranteed order, and the dialog lists
            // them in that order.
            backupFileNames = new String[numOfFiles];

            //then store the names of those files:
            for (int i = 0; i < files.length; i++) {
                backupFileNames[i] = (files[i].getName());
            }

            //present the user with the list of files to chose from
            AlertDialog.Builder builder = new AlertDialog.Builder(ImportFromVersion2.this);
            builder.setTitle(getString(R.string.SelectV2Backup));
            builder.setItems(backupFileNames, new DialogInterface.OnClickListener() {
                // whichOne indexes files directly because backupFileNames was filled in the same
                // order. The confirmation is shown once restoreBackupFile returns, and no result
                // from it is checked.
                @Override
                public void onClick(DialogInterface dialog, int whichOne) {
                    //get an instance of the restore class to access the restore method
                    BackupRestoreActivity restoreActivity = new BackupRestoreActivity();
                    //get the path of the backup
                    String backupPath = files[whichOne].getPath();
                    //and then restore
                    restoreActivity.restoreBackupFile(ImportFromVersion2.this, backupPath, currentYear, selectedTerm);
                    // 10 is the value the term picker assigns to "1 - 6", so this text covers the
                    // whole year.
                    if (selectedTerm == 10){ //if the all terms are selected
                        showAlert(getString(R.string.Alert), getString(R.string.V2ImportConfirmation));
                    } else {//then only one term is selected
                        showAlert(getString(R.string.Alert), getString(R.string.V2ImportConfirmationOneTerm));
                    }
                }
            });
            AlertDialog choseFileAlert = builder.create();
            choseFileAlert.show();

        } else {
            showAlert(getString(R.string.Alert), getString(R.string.NoFilesPresent));
        }
    }

    //show menu for choosing the term: all terms (1 - 6) or a single term
    public void showTermPicker(){
        //an array of the term names
        final String[] termNames = new String[] {getString(R.string.Term) + " 1 - 6", getString(R.string.Term) + " 1",
                getString(R.string.Term) + " 2", getString(R.string.Term) + " 3", getString(R.string.Term) + " 4",
                getString(R.string.Term) + " 5", getString(R.string.Term) + " 6"};
        //put up options for the user to chose from
        AlertDialog.Builder builder = new AlertDialog.Builder(ImportFromVersion2.this);
        builder.setTitle(getString(R.string.SelectV2TermToImport));
        // The terms array maps list positions to term values, so it must keep the same length and
        // order as termNames. Position 0 ("1 - 6") maps to 10 and positions 1 to 6 map to 0 to 5,
        // so single terms are zero-based.
        final int[] terms = new int[]{10, 0, 1, 2, 3, 4, 5};//10 is an indicator that the user has selected 1 - 6
        builder.setItems(termNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //show the chosen term
                termView.setText(termNames[which]);
                //store the currently selected
                selectedTerm = terms[which];
                //recolor the term view
                termView.setTextColor(ContextCompat.getColor(ImportFromVersion2.this, R.color.PColor));
            }
        });
        AlertDialog termPickerAlert = builder.create();
        termPickerAlert.show();
    }

    //method to popup an alert
    public void showAlert(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
