/*
 * Shows one school year's master student list beside one class roster, and lets the teacher move
 * students between them, edit the roster, and import or export lists. Each list lives in the
 * "UserDB" shared preferences as a comma-joined string with a blank first and last element, keyed
 * by year, term and class. Each list is parsed into parallel name arrays that drive row views,
 * built once by buildStudentRows and extended by addNewStudentRows. After a data change the code
 * reloads or edits the arrays, builds any missing rows, sorts the master list, and calls
 * filterStudents, which binds text to rows and rebuilds the master lookup keys that the add and
 * delete handlers read. Classroom, Drive and Dropbox work runs in AsyncTask subclasses that fill
 * shared fields in the background and hand results back to the UI in onPostExecute.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.Guardian;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListGuardiansResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ManageStudentList extends AppCompatActivity implements EasyPermissions.PermissionCallbacks
{
    /**
     * Preference file "UserDB", opened in onCreate; the rosters, master list, class names and
     * per-student records in this screen are read from it, with chooseAccount the one place that
     * reads the activity's own preferences instead.
     */
    SharedPreferences prefs;
    /**
     * One editor shared by all writers; puts accumulate until some caller commits, and addStudent
     * and saveClassStudents only put, so their changes reach storage when the code that called
     * them commits afterwards.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Holds the theme's borderless selectable background, resolved once in onCreate; its
     * resourceId becomes the background of the clickable header icons, the class name header and
     * the delete, add and menu icons on each row.
     */
    TypedValue typedValue;
    /**
     * The three import rows and the add-student row live inside fabOverlay; each import row sits
     * inside its own action row, and the open and close animations are started on the action rows
     * rather than the import rows.
     */
    LinearLayout addStudentRow, classroomImportRow, csvImportRow, sheetsImportRow, classroomActionRow, csvActionRow, sheetsActionRow,
            searchResultsLayout, masterListContainer, fabOverlay, rootLayout;
    /**
     * Row view arrays indexed like the name arrays: slot x of a master array shows
     * masterFirstNames[x], and slot x of a class array shows classFirstNames[x]. Views are reused
     * by position, so sorting or removing names only changes which text a slot shows, not which
     * views exist.
     */
    LinearLayout[] masterRowLayouts, masterNameLayouts, classNameLayouts, classRowLayouts;
    TextView newStudentLabel, classNameView, noMatchesText, csvImportLabel, classroomImportLabel, sheetsImportLabel, visibleClassesLabel;
    SeekBar visibleClassesSeekBar;
    ImageView[] masterAddIcons, masterDeleteIcons, classMenuIcons;
    /**
     * Each row stacks last name, then first name, then a smaller secondary line; filterStudents
     * hides the secondary view when its text is empty and moves the bottom padding onto the
     * first-name line.
     */
    TextView[] classFirstNameViews, classLastNameViews, classSecondaryViews, masterFirstNameViews, masterLastNameViews, masterSecondaryViews;
    LinearLayout tipsOverlay;
    /**
     * classStudentList and allStudentsList keep the raw stored strings for the current class and
     * year so records can be appended and written back; the four template strings are filled by
     * buildAttendanceTemplates and stored for each imported roster student by addStudent.
     */
    String className, yearName, classStudentList, allStudentsList, attendanceTemplate, attendanceComTemplate, assignmentTemplate,
            assignmentComTemplate, deviceType, market, dropboxToken;
    /**
     * Master list as parallel arrays, one student per index below masterStudentCount.
     * masterRowKeys[x] holds the "first,last,secondary," key written by filterStudents and read by
     * addStudentToClass and deleteMasterStudent, so it matches the names at x only after
     * filterStudents has run on the present order.
     */
    String[] masterFirstNames, masterLastNames, masterSecondaryInfo, masterRowKeys;
    /**
     * Class roster as parallel arrays below classStudentCount; classStatuses holds "active" for
     * students drawn in dark text, and any other value, such as "inactive", draws the row in the
     * UAColor.
     */
    String[] classFirstNames, classLastNames, classSecondaryInfo, classStatuses;
    /**
     * renderedMasterCount and renderedClassCount count the row views already built;
     * addNewStudentRows builds views only from those counts up to the current student counts, and
     * nothing here lowers them when students are removed, so built rows are kept for reuse.
     */
    int currentYear, currentTerm, currentClass, classKey, masterStudentCount, classStudentCount, renderedMasterCount, renderedClassCount, spacing, selectedCourseIndex,
        courseCount, screenWidth, screenWidthDp, screenHeight, visibleClasses, textSize, visibleResultCount, selectedFileIndex, remoteFileCount;
    /**
     * Fixed capacities for the arrays allocated in the constructor; Java arrays cannot grow, so
     * the class add paths compare classStudentCount with maxClassStudents before writing a new
     * slot.
     */
    int maxMasterStudents = 2000, maxClassStudents = 200, maxClasses = 20, sharedPrefsMode = Context.MODE_PRIVATE;
    float density;
    EditText searchBox;
    private FloatingActionButton classroomImportFab, csvImportFab, sheetsImportFab;
    private Animation miniFab1OpenAnim, miniFab1CloseAnim, miniFab2OpenAnim, miniFab2CloseAnim, miniFab3OpenAnim, miniFab3CloseAnim;
    Classroom classroomService;
    /**
     * Separate credentials for Classroom and Drive because each requests its own scope list;
     * onStart sets their account names from prefs and builds the matching service only when a name
     * is stored.
     */
    GoogleAccountCredential classroomCredential, driveCredential;
    /**
     * Read-only Classroom scopes covering rosters, courses, profile emails and photos, student
     * submissions, the user's coursework and guardian links; the guardian scope is what lets
     * ClassroomRosterLoader fill the contact fields of a new student record.
     */
    private static final String[] classroomScopes = {"https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly", "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos", "https://www.googleapis.com/auth/classroom.student-submissions.students.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.me.readonly", "https://www.googleapis.com/auth/classroom.guardianlinks.students.readonly"};
    /**
     * Full Drive scope, used by DriveFileLister to find or create the import folders and by
     * DriveMasterListDownloader to fetch a chosen file.
     */
    private static final String[] driveScopes = {"https://www.googleapis.com/auth/drive"};
    /**
     * One HTTP transport and one JSON factory are shared by the Classroom and Drive service
     * builders in onStart and onActivityResult.
     */
    final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    /**
     * Filled by ClassroomCourseLoader with up to 100 active courses; index i of courseNames
     * matches index i of courseIds, and courseCount marks how many entries are valid for
     * showCourseChooser.
     */
    String[] courseNames = new String[100];
    String[] courseIds = new String[100];
    Drive driveService;
    /**
     * Names of periods 0 to 19 for the current year and term, with any comma stored as "*!"
     * because the saved list is itself comma-joined; the display, popup and export code turns "*!"
     * back into a comma.
     */
    String[] classNames = new String[maxClasses];
    /**
     * fabExpanded tracks whether the import rows are open; visibleClassesChanged marks a seek bar
     * change not yet saved; tipsShowing lets the Tips menu item toggle the overlay.
     */
    boolean fabExpanded = false, visibleClassesChanged, tipsShowing = false;
    /**
     * These request codes are the case values in onRequestPermissionsResult.
     */
    final int storageExportRequestCode = 13, csvImportRequestCode = 14, importVersion2RequestCode = 15;
    int visibleClassCount = 10;
    /**
     * Created in onStart when a Dropbox token is stored; showMasterImportSheet offers the Dropbox
     * option only when that token is non-null and no Drive account is set.
     */
    DbxClientV2 dropboxClient;
    private static String appKey = "YOUR_DROPBOX_APP_KEY";
    /**
     * Results of the last Drive or Dropbox folder listing: remoteFileNames[i] is shown in the
     * chooser, and dropboxFilePaths[i] or driveFileIds[i] is what the downloader fetches for the
     * chosen index i.
     */
    String[] remoteFileNames = new String[100];
    String[] dropboxFilePaths = new String[100];
    String[] driveFileIds = new String[100];

    /**
     * Allocates every array once at full size from maxMasterStudents or maxClassStudents, so names
     * and views can be stored by index without resizing later.
     */
    public ManageStudentList()
    {
        masterFirstNames = new String[maxMasterStudents];
        masterLastNames = new String[maxMasterStudents];
        masterSecondaryInfo = new String[maxMasterStudents];
        masterRowKeys = new String[maxMasterStudents];
        classFirstNames = new String[maxClassStudents];
        classLastNames = new String[maxClassStudents];
        classSecondaryInfo = new String[maxClassStudents];
        classStatuses = new String[maxClassStudents];
        masterRowLayouts = new LinearLayout[maxMasterStudents];
        masterNameLayouts = new LinearLayout[maxMasterStudents];
        masterFirstNameViews = new TextView[maxMasterStudents];
        masterLastNameViews = new TextView[maxMasterStudents];
        masterSecondaryViews = new TextView[maxMasterStudents];
        masterDeleteIcons = new ImageView[maxMasterStudents];
        masterAddIcons = new ImageView[maxMasterStudents];
        classNameLayouts = new LinearLayout[maxMasterStudents];
        classFirstNameViews = new TextView[maxClassStudents];
        classLastNameViews = new TextView[maxClassStudents];
        classSecondaryViews = new TextView[maxMasterStudents];
        classMenuIcons = new ImageView[maxClassStudents];
        classRowLayouts = new LinearLayout[maxClassStudents];
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // MODE_PRIVATE store named "UserDB"; the editor is created once here and reused by every
        // method of this screen that writes.
        prefs = getSharedPreferences("UserDB", sharedPrefsMode);
        prefsEditor = prefs.edit();
        // Starts false so that visibleClasses is saved only if the seek bar actually moves on this
        // visit.
        visibleClassesChanged = false;

        typedValue = new TypedValue();
        // Resolved with resolveRefs true so resourceId names a drawable that can be set as a
        // background, giving the icon buttons their touch ripple.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
        // Open and close animations for the three import rows; showFabMenu and hideFabMenu start
        // them on the action rows.
        miniFab1OpenAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.mini_fab1_open);
        miniFab1CloseAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.mini_fab1_close);
        miniFab2OpenAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.mini_fab2_open);
        miniFab2CloseAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.mini_fab2_close);
        miniFab3OpenAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.mini_fab3_open);
        miniFab3CloseAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.mini_fab3_close);
        
        // Both credentials retry failed calls with exponential back-off; no account is chosen
        // here, since onStart reads the saved names and only then builds the services.
        classroomCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(classroomScopes)).setBackOff(new ExponentialBackOff());
        driveCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(driveScopes)).setBackOff(new ExponentialBackOff());

        // The launching screen must pass these extras: getExtras() is used directly, and
        // deviceType and market are later compared with equals, so both strings are required.
        final Bundle bundle = getIntent().getExtras();

        currentYear = bundle.getInt("currentYear", 0);
        currentTerm = bundle.getInt("currentTerm", 0);
        currentClass = bundle.getInt("currentClass", 0);
        deviceType = bundle.getString("deviceType");
        className = bundle.getString("className");
        yearName = bundle.getString("yearName");
        market = bundle.getString("market");
        // Number of periods shown in the class picker and written by the export-all option, from 1
        // to 20, with 10 when nothing is saved.
        visibleClasses = prefs.getInt("visibleClasses", 10);
        
        // Large and medium tablets may rotate freely; every other device type is locked to
        // portrait.
        if(deviceType.equals("ltablet") || deviceType.equals("mtablet"))
        {
        }
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        density = getResources().getDisplayMetrics().density;
        // Base unit of 5 dp in pixels used for nearly all padding, e.g. density 2.0 gives 10 px.
        spacing = (int)(5f * density);
        visibleClassCount = prefs.getInt("visibleClasses", 10);

        // Build the list of class names
        int classKey = currentYear * 100 + currentTerm;
        // Class names are keyed by year*100+term, e.g. year 1, term 2 reads "cn102"; the local
        // classKey above shadows the field of the same name, which uses the per-class formula. The
        // default has a blank first and last element around empty ones, so every period gets the
        // fallback name.
        String classNameList = prefs.getString("cn" + classKey, " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classNameArray = classNameList.split(",");
        // Element 0 of the split is the leading blank, so period x reads element x+1; an empty or
        // missing element falls back to the Period string plus x+1, e.g. x = 0 becomes Period 1.
        for(int x = 0; x < maxClasses; x++)
        {
            if(classNameArray.length > x + 1)
            {
                if(classNameArray[x + 1].equals(""))
                    classNames[x] = getString(R.string.Period) + " " + (x + 1);
                else
                    classNames[x] = classNameArray[x + 1];
            }
            else
                classNames[x] = getString(R.string.Period) + " " + (x + 1);
        }

        // Display size in pixels; every width split below is a fraction of screenWidth, and
        // screenWidth against screenHeight decides portrait or landscape in showTipsOverlay.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Width in dp drives all layout breakpoints below, e.g. 1080 px at density 3.0 is 360 dp.
        screenWidthDp = (int) (screenWidth / density);

        final FrameLayout frameContent = new FrameLayout(this);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.rgb(245, 245, 245));
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setPadding(spacing, spacing * 2, spacing, spacing);
        linearLayout.setClipToPadding(false);

        int horizontalMargin, verticalMargin;
        // Below 450 dp the side margin is a tenth of the width and text is 14 dip; from 450 to 699
        // dp it is a fifth; wider screens use a quarter. Text size is 16 dip from 450 dp up.
        if(screenWidthDp < 450)
        {
            horizontalMargin = screenWidth / 10;
            verticalMargin = spacing;
            textSize = 14;
        }
        else if(screenWidthDp < 700)
        {
            horizontalMargin = screenWidth / 5;
            verticalMargin = spacing;
            textSize = 16;
        }
        else
        {
            horizontalMargin = screenWidth / 4;
            verticalMargin = spacing;
            textSize = 16;
        }

        // Visible classes controls
        // ----------------------------------------------------------------------------------------------------
        LinearLayout visibleClassesLayout = new LinearLayout(this);
        visibleClassesLayout.setOrientation(LinearLayout.HORIZONTAL);
        visibleClassesLayout.setPadding(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin * 3);
        visibleClassesLayout.setGravity(Gravity.CENTER);
        
        visibleClassesLabel = new TextView(this);
        visibleClassesLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        visibleClassesLabel.setTextColor(Color.rgb(30, 30, 30));
        visibleClassesLabel.setText(visibleClasses + " " + getString(R.string.VisibleClasses));

        LinearLayout visibleClassesSeekBarLayout = new LinearLayout(this);
        LinearLayout.LayoutParams seekLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        visibleClassesSeekBarLayout.setLayoutParams(seekLayoutParams);

        visibleClassesSeekBar = new SeekBar(this);
        // Progress 0 to 19 maps to 1 to 20 visible classes, so the seek bar cannot select zero
        // classes or more than maxClasses.
        visibleClassesSeekBar.setMax(19);
        visibleClassesSeekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        visibleClassesSeekBar.setMinimumWidth(300);
        visibleClassesSeekBar.setProgress(visibleClasses - 1);
        visibleClassesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b)
            {
                // Only the field and the label change here; the value is written to prefs later,
                // when leaving through the home arrow or back button or when instance state is
                // saved.
                visibleClasses = i + 1;
                visibleClassesLabel.setText(visibleClasses + " " + getString(R.string.VisibleClasses));
                visibleClassesChanged = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        visibleClassesLayout.addView(visibleClassesLabel);
        visibleClassesSeekBarLayout.addView(visibleClassesSeekBar);
        visibleClassesLayout.addView(visibleClassesSeekBarLayout);

        // Display the search box
        // ----------------------------------------------------------------------------------------------------
        int searchBoxWidth;
        // The search box takes two thirds of the width below 480 dp, half below 820 dp, and a
        // quarter on wider screens.
        if(screenWidthDp < 480)
            searchBoxWidth = screenWidth * 2 / 3;
        else if(screenWidthDp < 820)
            searchBoxWidth = screenWidth / 2;
        else
            searchBoxWidth = screenWidth / 4;

        LinearLayout searchBoxLayout = new LinearLayout(this);
        searchBoxLayout.setPadding(spacing * 2, 0, spacing * 2, 0);
        searchBoxLayout.setGravity(Gravity.CENTER_VERTICAL);
        searchBoxLayout.setBackgroundColor(Color.WHITE);
        searchBoxLayout.setElevation(5);
        searchBoxLayout.setLayoutParams(new LinearLayout.LayoutParams(searchBoxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView searchIcon = new ImageView(this);
        searchIcon.setPadding(spacing, spacing, spacing * 2, spacing);
        searchIcon.setImageDrawable(getDrawable(R.drawable.vector_search));
        searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);

        searchBox = new EditText(this);
        searchBox.setBackgroundResource(android.R.color.transparent);
        searchBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        searchBox.setHint(getString(R.string.SearchStudents));
        searchBox.setWidth(searchBoxWidth - (spacing * 6));
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        searchBox.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Each edit re-runs filterStudents, which rebinds both columns; the text is
                // lowercased here and again inside filterStudents.
                filterStudents(searchBox.getText().toString().toLowerCase(Locale.getDefault()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        });

        searchBoxLayout.addView(searchIcon);
        searchBoxLayout.addView(searchBox);

        // Display the master list and daily roster list
        // ----------------------------------------------------------------------------------------------------
        LinearLayout listLayout = new LinearLayout(this);
        listLayout.setOrientation(LinearLayout.HORIZONTAL);
        listLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listLayout.setPadding(0, spacing * 2, 0, spacing * 2);
        listLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        listLayout.setBackgroundResource(R.drawable.white_rectangle_with_corners);
        listLayout.setElevation(5);

        // Each column gets half the width below 450 dp, two fifths below 900 dp, or a quarter on
        // wider screens; buildStudentRows takes room for the icons out of the same split.
        int masterListWidth;
        if(screenWidthDp < 450)
            masterListWidth = screenWidth / 2;
        else if(screenWidthDp < 900)
            masterListWidth = screenWidth * 2 / 5;
        else
            masterListWidth = screenWidth / 4;

        LinearLayout masterLayout = new LinearLayout(this);
        masterLayout.setOrientation(LinearLayout.VERTICAL);
        masterLayout.setLayoutParams(new LinearLayout.LayoutParams(masterListWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        
        LinearLayout masterHeaderLayout = new LinearLayout(this);
        masterHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Header rows are 50 dp tall, e.g. 100 px at density 2.0; the header labels may wrap to
        // two lines inside that height.
        int nameRowHeight = (int)(50 * density);

        TextView masterLabel = new TextView(this);
        masterLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        masterLabel.setSingleLine(false);
        masterLabel.setMaxLines(2);
        masterLabel.setPadding(spacing * 2, spacing, spacing, spacing);
        masterLabel.setHeight(nameRowHeight);
        masterLabel.setWidth(masterListWidth - (spacing * 9));
        // YearMasterTitle is a format string filled with the year name passed in the extras.
        masterLabel.setText(String.format(getResources().getString(R.string.YearMasterTitle), yearName));
        masterLabel.setTextColor(Color.rgb(60, 60, 60));

        final ImageView masterMenuIcon = new ImageView(this);
        masterMenuIcon.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
        masterMenuIcon.setClickable(true);
        masterMenuIcon.setBackgroundResource(typedValue.resourceId);
        masterMenuIcon.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        masterMenuIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        masterMenuIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                masterListOptionsPopup(masterMenuIcon);
            }
        });

        masterHeaderLayout.addView(masterLabel);
        masterHeaderLayout.addView(masterMenuIcon);

        ScrollView masterScrollView = new ScrollView(this);
        // searchResultsLayout is the left, scrollable column; filterStudents clears it and adds
        // back the master rows that match the search.
        searchResultsLayout = new LinearLayout(this);
        searchResultsLayout.setOrientation(LinearLayout.VERTICAL);
        masterScrollView.addView(searchResultsLayout);
        
        masterLayout.addView(masterHeaderLayout);
        masterLayout.addView(masterScrollView);

        int classListWidth;
        if(screenWidthDp < 450)
            classListWidth = screenWidth / 2;
        else if(screenWidthDp < 900)
            classListWidth = screenWidth * 2 / 5;
        else
            classListWidth = screenWidth / 4;

        LinearLayout classLayout = new LinearLayout(this);
        classLayout.setOrientation(LinearLayout.VERTICAL);
        classLayout.setLayoutParams(new LinearLayout.LayoutParams(classListWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout classHeaderLayout = new LinearLayout(this);
        classHeaderLayout.setOrientation(LinearLayout.HORIZONTAL);

        classNameView = new TextView(this);
        classNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        // The class header width is taken from masterListWidth, which the breakpoints make equal
        // to classListWidth.
        classNameView.setWidth(masterListWidth - (spacing * 9));
        classNameView.setText(className);
        classNameView.setSingleLine(false);
        classNameView.setMaxLines(2);
        classNameView.setHeight(nameRowHeight);
        classNameView.setPadding(spacing, spacing, spacing, spacing);
        classNameView.setTextColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        classNameView.setClickable(true);
        classNameView.setBackgroundResource(typedValue.resourceId);
        classNameView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the class name opens a popup of the visible periods; choosing one
                // switches the roster shown on the right.
                showClassList(classNameView);
            }
        });

        final ImageView classMenuIcon = new ImageView(this);
        classMenuIcon.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
        classMenuIcon.setClickable(true);
        classMenuIcon.setBackgroundResource(typedValue.resourceId);
        classMenuIcon.setImageDrawable(getDrawable(R.drawable.vector_more_vert));
        classMenuIcon.setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
        classMenuIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                classRosterPopup(classMenuIcon);
            }
        });

        classHeaderLayout.addView(classNameView);
        classHeaderLayout.addView(classMenuIcon);

        ScrollView classScrollView = new ScrollView(this);
        // This container is the right-hand column; filterStudents clears it and adds
        // classRowLayouts for every roster student.
        masterListContainer = new LinearLayout(this);
        masterListContainer.setOrientation(LinearLayout.VERTICAL);
        masterListContainer.setLayoutParams(new LinearLayout.LayoutParams(classListWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        if(screenWidthDp < 900)
            masterListContainer.setPadding(0, 0, 0, spacing * 10);
        classScrollView.addView(masterListContainer);

        classLayout.addView(classHeaderLayout);
        classLayout.addView(classScrollView);

        LinearLayout dividerLayout = new LinearLayout(this);
        dividerLayout.setBackgroundColor(Color.rgb(30, 30, 30));
        dividerLayout.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        
        listLayout.addView(masterLayout);
        listLayout.addView(dividerLayout);
        listLayout.addView(classLayout);

        // Label used when no student names match a search term
        noMatchesText = new TextView(this);
        noMatchesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Single label reused for every empty search; filterStudents adds it to the results column
        // when nothing matches.
        noMatchesText.setText(getString(R.string.NoMatchingStudentsFound));
        noMatchesText.setPadding(spacing, spacing, spacing, spacing);

        Toolbar toolbar = new Toolbar(this);
        // The toolbar is created in code and installed as the action bar so the options menu and
        // the home arrow work; onOptionsItemSelected handles android.R.id.home.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        toolbar.setTitle("");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setElevation(10);
        rootLayout.addView(toolbar);

        linearLayout.addView(visibleClassesLayout);
        linearLayout.addView(searchBoxLayout);

        // Vertical space between the search box and the lists
        TextView listSpaceLabel = new TextView(this);
        listSpaceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        listSpaceLabel.setText(" ");
        linearLayout.addView(listSpaceLabel);
        linearLayout.addView(listLayout);

        // Display and handle clicks on the add new student button
        // ----------------------------------------------------------------------------------------------------
        addStudentRow = new LinearLayout(this);
        addStudentRow.setOrientation(LinearLayout.HORIZONTAL);
        addStudentRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // Above 720 dp the add button sits 25 dp from the right and 30 dp from the bottom;
        // narrower screens use 15 dp for both.
        if(screenWidthDp > 720)
            addStudentRow.setPadding(spacing, spacing, spacing * 5, spacing * 6);
        else
            addStudentRow.setPadding(spacing, spacing, spacing * 3, spacing * 3);

        addStudentRow.setClipChildren(false);
        addStudentRow.setClipToPadding(false);

        FloatingActionButton addStudentFab = new FloatingActionButton(this);
        addStudentFab.setImageDrawable(getDrawable(R.drawable.vector_add));
        addStudentFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.fabRed)));
        addStudentFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The first tap only opens the import rows and darkens the overlay; a second tap
                // while the menu is open goes straight to the new-student screen.
                if(!fabExpanded)
                {
                    fabExpanded = true;
                    fabOverlay.setClickable(true);
                    fabOverlay.setBackgroundColor(ContextCompat.getColor(ManageStudentList.this, R.color.FloatingScreenColor));
                    showFabMenu();
                }
                else
                    addNewStudent();
            }
        });

        newStudentLabel = new TextView(this);
        newStudentLabel.setText(getString(R.string.NewStudent));
        newStudentLabel.setTextSize(14);
        newStudentLabel.setTextColor(Color.rgb(100, 100, 100));
        newStudentLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        newStudentLabel.setPadding(spacing, spacing, spacing, spacing);
        newStudentLabel.setElevation(3);

        // Tapping anywhere on the add row, including the label, opens the new-student screen
        // directly.
        addStudentRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                addNewStudent();
            }
        });

        addStudentRow.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The label is highlighted only while it reports itself clickable; the listener
                // returns false, so the click listener still receives the tap.
                if(newStudentLabel.isClickable())
                {
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            newStudentLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            newStudentLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                            break;
                        case MotionEvent.ACTION_UP:
                            newStudentLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            newStudentLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                            break;
                        default:
                            newStudentLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                            break;
                    }
                }
                
                return false;
            }
        });

        // Add horizontal space between the add new student button and label
        TextView addStudentSpaceLabel = new TextView(this);
        addStudentSpaceLabel.setText("");
        addStudentSpaceLabel.setPadding(0, 0, spacing * 5, 0);
        
        addStudentRow.addView(newStudentLabel);
        addStudentRow.addView(addStudentSpaceLabel);
        addStudentRow.addView(addStudentFab);
        
        LinearLayout addStudentLinearLayout = new LinearLayout(this);
        addStudentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addStudentLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        addStudentLinearLayout.addView(addStudentRow);

        // Display and handle clicks for the sheets import button
        // ----------------------------------------------------------------------------------------------------
        sheetsImportRow = new LinearLayout(this);
        sheetsImportRow.setOrientation(LinearLayout.HORIZONTAL);
        sheetsImportRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // Import rows sit 35 dp from the right on wide screens, or spacing*9/2 pixels on narrower
        // ones, e.g. 45 px at 10 px per unit, with 20 dp below each row.
        if(screenWidthDp > 720)
            sheetsImportRow.setPadding(spacing, spacing, spacing * 7, spacing * 4);
        else
            sheetsImportRow.setPadding(spacing, 0, spacing * 9 / 2, spacing * 4);

        sheetsImportRow.setClipToPadding(false);
        sheetsImportRow.setClipChildren(false);
        // Starts unclickable; showFabMenu enables this row only when Play Services is available.
        sheetsImportRow.setClickable(false);
        sheetsImportRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The menu is closed first so the overlay stops catching taps before the bottom
                // sheet opens.
                closeFabMenu();
                showSheetsImportSheet();
            }
        });

        sheetsImportRow.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Press and move show the selected rectangle; release, cancel and any other action
                // restore the plain one. Returning false lets the click listener run as well.
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        sheetsImportLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        sheetsImportLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    case MotionEvent.ACTION_UP:
                        sheetsImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        sheetsImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    default:
                        sheetsImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                }

                return false;
            }
        });

        sheetsActionRow = new LinearLayout(this);
        sheetsActionRow.setOrientation(LinearLayout.HORIZONTAL);
        sheetsActionRow.setGravity(Gravity.BOTTOM | Gravity.END);
        sheetsActionRow.addView(sheetsImportRow);

        sheetsImportFab = new FloatingActionButton(this);
        sheetsImportFab.setImageDrawable(getDrawable(R.drawable.vector_import));
        // Mini-size buttons mark the secondary actions; the main add button keeps the normal size.
        sheetsImportFab.setSize(FloatingActionButton.SIZE_MINI);

        sheetsImportLabel = new TextView(this);
        sheetsImportLabel.setTextSize(14);
        sheetsImportLabel.setTextColor(Color.rgb(98, 98, 98));
        sheetsImportLabel.setText(getString(R.string.ImportFromGoogleSheets));
        sheetsImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        sheetsImportLabel.setPadding(spacing, spacing, spacing, spacing);
        sheetsImportLabel.setElevation(3);

        // Add horizontal space between the import button and label
        TextView sheetsSpaceLabel = new TextView(this);
        sheetsSpaceLabel.setText("");
        sheetsSpaceLabel.setPadding(0, 0, spacing * 6, 0);
        
        sheetsImportRow.addView(sheetsImportLabel);
        sheetsImportRow.addView(sheetsSpaceLabel);
        sheetsImportRow.addView(sheetsImportFab);

        // Display and handle clicks for the classroom import button
        // ----------------------------------------------------------------------------------------------------
        classroomImportRow = new LinearLayout(this);
        classroomImportRow.setOrientation(LinearLayout.HORIZONTAL);
        classroomImportRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        if(screenWidthDp > 720)
            classroomImportRow.setPadding(spacing, spacing, spacing * 7, spacing * 4);
        else
            classroomImportRow.setPadding(spacing, 0, spacing * 9 / 2, spacing * 4);

        classroomImportRow.setClipToPadding(false);
        classroomImportRow.setClipChildren(false);
        classroomImportRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeFabMenu();
                // The Classroom path needs a network and a saved account; without an account it
                // opens the Classroom settings screen instead of loading courses.
                if(isNetworkAvailable())
                {
                    if(classroomCredential.getSelectedAccountName() != null)
                    {
                        // Reset so the loader refills courseNames from index 0 rather than
                        // appending to a list from an earlier tap.
                        courseCount = 0;
                        ClassroomCourseLoader ccl = new ClassroomCourseLoader();
                        // The string argument is not read by doInBackground; execute just starts
                        // the task on a background thread.
                        ccl.execute("hi", null, null);
                    }
                    else
                    {
                        Intent intent = new Intent(ManageStudentList.this, SettingsGoogleClassroom.class);
                        intent.putExtra("scale", density);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    }
                }
                else
                    showToast("No network connection available.");
            }
        });
        
        classroomImportRow.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        classroomImportLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        classroomImportLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    case MotionEvent.ACTION_UP:
                        classroomImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        classroomImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    default:
                        classroomImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                }

                return false;
            }
        });

        classroomActionRow = new LinearLayout(this);
        classroomActionRow.setOrientation(LinearLayout.HORIZONTAL);
        classroomActionRow.setGravity(Gravity.BOTTOM | Gravity.END);
        classroomActionRow.addView(classroomImportRow);

        classroomImportFab = new FloatingActionButton(this);
        classroomImportFab.setImageDrawable(getDrawable(R.drawable.vector_import));
        classroomImportFab.setSize(FloatingActionButton.SIZE_MINI);

        classroomImportLabel = new TextView(this);
        classroomImportLabel.setTextSize(14);
        classroomImportLabel.setTextColor(Color.rgb(98, 98, 98));
        classroomImportLabel.setText(getString(R.string.ImportFromGoogleClassroom));
        // The label is capped at two thirds of the screen width, so longer text wraps onto further
        // lines.
        classroomImportLabel.setMaxWidth(screenWidth * 2 / 3);
        classroomImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        classroomImportLabel.setPadding(spacing, spacing, spacing, spacing);
        classroomImportLabel.setElevation(3);
        
        // Add horizontal space between the import button and label
        TextView classroomSpaceLabel = new TextView(this);
        classroomSpaceLabel.setText("");
        classroomSpaceLabel.setPadding(0, 0, spacing * 6, 0);

        classroomImportRow.addView(classroomImportLabel);
        classroomImportRow.addView(classroomSpaceLabel);
        classroomImportRow.addView(classroomImportFab);

        // Display and handle clicks for the CSV import button
        // ----------------------------------------------------------------------------------------------------
        csvImportRow = new LinearLayout(this);
        csvImportRow.setOrientation(LinearLayout.HORIZONTAL);
        csvImportRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        if(screenWidthDp > 720)
            csvImportRow.setPadding(spacing, spacing, spacing * 7, spacing * 4);
        else
            csvImportRow.setPadding(spacing, 0, spacing * 9 / 2, spacing * 4);

        csvImportRow.setClipToPadding(false);
        csvImportRow.setClipChildren(false);
        csvImportRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeFabMenu();
                // Below API 23 permissions are granted at install, so the CSV screen opens at
                // once; on newer systems the write permission is checked, explained when the
                // system asks for a rationale, or requested with csvImportRequestCode, whose
                // result lands in onRequestPermissionsResult.
                if(Build.VERSION.SDK_INT < 23)
                {
                    Intent intent = new Intent(ManageStudentList.this, ImportCSVView.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);
                    intent.putExtra("currentYear", currentYear);
                    intent.putExtra("currentTerm", currentTerm);
                    startActivity(intent);
                }
                else if(ContextCompat.checkSelfPermission(ManageStudentList.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(ManageStudentList.this, ImportCSVView.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);
                    intent.putExtra("currentYear", currentYear);
                    intent.putExtra("currentTerm", currentTerm);
                    startActivity(intent);
                }
                else if(ActivityCompat.shouldShowRequestPermissionRationale(ManageStudentList.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    showPermissionRationale("csvImport");
                else
                    ActivityCompat.requestPermissions(ManageStudentList.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, csvImportRequestCode);
            }
        });
        
        csvImportRow.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        csvImportLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        csvImportLabel.setBackgroundResource(R.drawable.rounded_rectangle_selected);
                        break;
                    case MotionEvent.ACTION_UP:
                        csvImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        csvImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                    default:
                        csvImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
                        break;
                }

                return false;
            }
        });

        csvActionRow = new LinearLayout(this);
        csvActionRow.setOrientation(LinearLayout.HORIZONTAL);
        csvActionRow.setGravity(Gravity.BOTTOM | Gravity.END);
        csvActionRow.addView(csvImportRow);

        csvImportFab = new FloatingActionButton(this);
        csvImportFab.setImageDrawable(getDrawable(R.drawable.vector_import));
        csvImportFab.setSize(FloatingActionButton.SIZE_MINI);

        csvImportLabel = new TextView(this);
        csvImportLabel.setTextSize(14);
        csvImportLabel.setTextColor(Color.rgb(98, 98, 98));
        csvImportLabel.setText(getString(R.string.TitleImportCSV));
        csvImportLabel.setMaxWidth(screenWidth * 2 / 3);
        csvImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        csvImportLabel.setPadding(spacing, spacing, spacing, spacing);
        csvImportLabel.setElevation(3);
        
        // Add horizontal space between the import button and label
        TextView csvSpaceLabel = new TextView(this);
        csvSpaceLabel.setText("");
        csvSpaceLabel.setPadding(0, 0, spacing * 6, 0);

        csvImportRow.addView(csvImportLabel);
        csvImportRow.addView(csvSpaceLabel);
        csvImportRow.addView(csvImportFab);

        // Full-screen layer stacked over rootLayout inside frameContent; it holds the import rows
        // and the add button at the bottom end and is tinted while the menu is open.
        fabOverlay = new LinearLayout(this);
        fabOverlay.setOrientation(LinearLayout.VERTICAL);
        fabOverlay.setGravity(Gravity.BOTTOM | Gravity.END);
        fabOverlay.setClipToPadding(false);
        fabOverlay.setClipChildren(false);
        fabOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only acts while the menu is open: a tap on the tinted area closes it.
                if(fabExpanded)
                {
                    fabExpanded = false;
                    closeFabMenu();
                }
            }
        });
        
        // setOnClickListener marks a view clickable, so clickability is switched off again after
        // it; while off, the overlay does not consume touches and they reach the lists underneath.
        fabOverlay.setClickable(false);
        fabOverlay.addView(classroomActionRow);
        fabOverlay.addView(sheetsActionRow);
        fabOverlay.addView(csvActionRow);
        // The add row is added last, so it sits at the bottom of the bottom-aligned overlay, below
        // the three import rows.
        fabOverlay.addView(addStudentLinearLayout);

        // Import rows start hidden; INVISIBLE keeps their space in the overlay, while the
        // new-student label uses GONE and takes no space until showFabMenu reveals it.
        classroomActionRow.setVisibility(View.INVISIBLE);
        csvActionRow.setVisibility(View.INVISIBLE);
        sheetsActionRow.setVisibility(View.INVISIBLE);
        newStudentLabel.setVisibility(View.GONE);

        // rootLayout is added before fabOverlay, so the overlay draws on top of the lists.
        rootLayout.addView(linearLayout);
        frameContent.addView(rootLayout);
        frameContent.addView(fabOverlay);

        // loadStudentLists reads the counts so buildStudentRows knows how many rows to create; it
        // reads the roster under the field classKey, which onStart recomputes before it reloads
        // the arrays and adds any rows still missing.
        loadStudentLists();
        buildStudentRows();

        setContentView(frameContent);
        // Keeps the keyboard closed on entry even though the search box can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Account names are read from prefs each time the screen starts; a service is built only
        // when a name is stored, so an account chosen on the settings screens takes effect on
        // return.
        classroomCredential.setSelectedAccountName(prefs.getString("classRoomAccountName", null));
        if(classroomCredential.getSelectedAccountName() != null)
        {
            classroomService = new Classroom.Builder(httpTransport, jsonFactory, classroomCredential)
                    .setApplicationName(getString(R.string.app_name)).build();
        }

        driveCredential.setSelectedAccountName(prefs.getString("driveAccountName", null));
        if(driveCredential.getSelectedAccountName() != null)
        {
            driveService = new Drive.Builder(httpTransport, jsonFactory, driveCredential)
                    .setApplicationName(getString(R.string.app_name)).build();
        }

        dropboxToken = prefs.getString("dropboxToken", null);
        if(dropboxToken != null)
        {
            // The Dropbox client is built from the stored token; without a token dropboxClient
            // keeps whatever value it already had.
            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
            dropboxClient = new DbxClientV2(config, dropboxToken);
        }

        // The tips overlay appears on the first visit only, because the flag is set to false and
        // committed straight away.
        if(prefs.getBoolean("addStudentsToClassTips", true))
        {
            showTipsOverlay();
            prefsEditor.putBoolean("addStudentsToClassTips", false);
            prefsEditor.commit();
        }

        // Class key is year*10000 + term*100 + class, e.g. year 1, term 2, period 3 gives 10203,
        // the same formula used by showClassList and onRestoreInstanceState.
        classKey = currentYear * 10000 + currentTerm * 100 + currentClass;
        // Order matters: arrays are reloaded from prefs, missing row views are built, the master
        // list is sorted, filterStudents then binds the sorted names and rebuilds masterRowKeys,
        // and colors come last because they need the class row views.
        reloadStudentArrays();
        addNewStudentRows();
        sortMasterList();
        filterStudents(searchBox.getText().toString());
        updateStudentColors();
    }

    /**
     * Reads only the two counts, not the names: a roster stores 4 fields per student and the
     * master list 3, between a blank first and last element. E.g. " ,Ann,Lee,a@x,active, " splits
     * into 6 parts, so (6-2)/4 = 1 student; the default " , " gives 2 parts and 0 students.
     */
    public void loadStudentLists()
    {
        classStudentList = prefs.getString("classStudentNames" + classKey, " , ");
        String[] classStudentArray = classStudentList.split(",");
        classStudentCount = (classStudentArray.length - 2) / 4;

        allStudentsList = prefs.getString("allStudentsList" + currentYear, " , ");
        String[] allStudentsArray = allStudentsList.split(",");
        masterStudentCount = (allStudentsArray.length - 2) / 3;
    }

    /**
     * Refills the name arrays from storage. The split's element 0 is the leading blank, so master
     * student x has first, last and secondary at x*3+1, x*3+2 and x*3+3; slots at or above the new
     * count keep old values, and the loops elsewhere stop at the counts.
     */
    public void reloadStudentArrays()
    {
        // Reload the master students list
        allStudentsList = prefs.getString("allStudentsList" + currentYear, " , ");
        String[] tempArray = allStudentsList.split(",");

        masterStudentCount = (tempArray.length - 2) / 3;
        for(int x = 0; x < masterStudentCount; x++)
        {
            masterFirstNames[x] = tempArray[x * 3 + 1];
            masterLastNames[x] = tempArray[x * 3 + 2];
            masterSecondaryInfo[x] = tempArray[x * 3 + 3];
        }

        // Reload the class student list
        classStudentList = prefs.getString("classStudentNames" + classKey, " , ");
        tempArray = classStudentList.split(",");

        // Roster students use four fields, the fourth being the status, e.g. student 1 reads
        // elements 5 to 8.
        classStudentCount = (tempArray.length - 2) / 4;
        for(int x = 0; x < classStudentCount; x++)
        {
            classFirstNames[x] = tempArray[x * 4 + 1];
            classLastNames[x] = tempArray[x * 4 + 2];
            classSecondaryInfo[x] = tempArray[x * 4 + 3];
            classStatuses[x] = tempArray[x * 4 + 4];
        }
    }

    /**
     * Creates one row of views for each current roster and master student and records how many
     * were built, so addNewStudentRows only adds rows beyond these counts. Text is not set here;
     * filterStudents binds it. Widths are the onCreate column splits minus 40 dp for the single
     * menu icon on a roster row, or minus 70 dp for the two icons on a master row.
     */
    public void buildStudentRows()
    {
        // Build the class list rows
        int classListWidth;
        renderedClassCount = classStudentCount;

        if(screenWidthDp < 450)
            classListWidth = (int)(screenWidth / 2 - density * 40f);
        else if(screenWidthDp < 900)
            classListWidth = (int)(screenWidth * 2 / 5 - density * 40f);
        else
            classListWidth = (int)(screenWidth / 4 - density * 40f);

        for(int x = 0; x < classStudentCount; x++)
        {
            classNameLayouts[x] = new LinearLayout(this);
            classNameLayouts[x].setOrientation(LinearLayout.VERTICAL);

            classLastNameViews[x] = new TextView(this);
            // The last name comes first in the row and is indented less than the first name and
            // secondary line below it.
            classLastNameViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            classLastNameViews[x].setWidth(classListWidth);
            classLastNameViews[x].setPadding(spacing * 2, spacing, spacing, 0);
            classLastNameViews[x].setTextColor(Color.rgb(60, 60, 60));
            classLastNameViews[x].setSingleLine(true);

            classFirstNameViews[x] = new TextView(this);
            classFirstNameViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            classFirstNameViews[x].setWidth(classListWidth);
            classFirstNameViews[x].setPadding(spacing * 4, 0, spacing, 0);
            classFirstNameViews[x].setTextColor(Color.rgb(60, 60, 60));
            classFirstNameViews[x].setSingleLine(true);

            classSecondaryViews[x] = new TextView(this);
            // The secondary line is 4 dip smaller than the names, e.g. 10 dip when textSize is 14.
            classSecondaryViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
            classSecondaryViews[x].setPadding(spacing * 4, 0, spacing, spacing);
            classSecondaryViews[x].setTextColor(Color.rgb(100,100,100));
            classSecondaryViews[x].setWidth(classListWidth);
            classSecondaryViews[x].setSingleLine(true);

            classNameLayouts[x].addView(classLastNameViews[x]);
            classNameLayouts[x].addView(classFirstNameViews[x]);
            classNameLayouts[x].addView(classSecondaryViews[x]);

            // The listener captures the slot index, not the student, so the menu acts on whichever
            // student occupies slot x when it is tapped.
            final int rowIndex = x;
            classMenuIcons[x] = new ImageView(this);
            classMenuIcons[x].setImageResource(R.drawable.vector_more_vert);
            classMenuIcons[x].setPadding(spacing, spacing, spacing, spacing);
            classMenuIcons[x].setBackgroundResource(typedValue.resourceId);
            classMenuIcons[x].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
            classMenuIcons[x].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showStudentMenu(classMenuIcons[rowIndex], rowIndex);
                }
            });

            classRowLayouts[x] = new LinearLayout(this);
            classRowLayouts[x].setOrientation(LinearLayout.HORIZONTAL);
            classRowLayouts[x].setGravity(Gravity.CENTER_VERTICAL);
            classRowLayouts[x].setPadding(0, 0, 0, spacing);

            classRowLayouts[x].addView(classNameLayouts[x]);
            classRowLayouts[x].addView(classMenuIcons[x]);
        }

        // Build the master list rows
        renderedMasterCount = masterStudentCount;

        int masterListWidth;
        if(screenWidthDp < 450)
            masterListWidth = (int)(screenWidth / 2 - density * 70f);
        else if(screenWidthDp < 900)
            masterListWidth = (int)(screenWidth * 2 / 5 - density * 70f);
        else
            masterListWidth = (int)(screenWidth / 4 - density * 70f);

        for(int x = 0; x < masterStudentCount; x++)
        {
            masterNameLayouts[x] = new LinearLayout(this);
            masterNameLayouts[x].setOrientation(LinearLayout.VERTICAL);

            masterLastNameViews[x] = new TextView(this);
            masterLastNameViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            masterLastNameViews[x].setPadding(spacing * 2, spacing, spacing, 0);
            masterLastNameViews[x].setWidth(masterListWidth);
            masterLastNameViews[x].setSingleLine(true);

            masterFirstNameViews[x] = new TextView(this);
            masterFirstNameViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            masterFirstNameViews[x].setPadding(spacing * 4, 0, spacing, 0);
            masterFirstNameViews[x].setWidth(masterListWidth);
            masterFirstNameViews[x].setSingleLine(true);

            masterSecondaryViews[x] = new TextView(this);
            masterSecondaryViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
            masterSecondaryViews[x].setPadding(spacing * 4, 0, spacing, spacing);
            masterSecondaryViews[x].setWidth(masterListWidth);
            masterSecondaryViews[x].setSingleLine(true);

            masterNameLayouts[x].addView(masterLastNameViews[x]);
            masterNameLayouts[x].addView(masterFirstNameViews[x]);
            masterNameLayouts[x].addView(masterSecondaryViews[x]);

            // Delete student icon
            final int rowIndex = x;
            masterDeleteIcons[x] = new ImageView(this);
            masterDeleteIcons[x].setImageResource(R.drawable.vector_delete);
            masterDeleteIcons[x].setBackgroundResource(typedValue.resourceId);
            masterDeleteIcons[x].setPadding(spacing, spacing, spacing, spacing);
            masterDeleteIcons[x].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
            // Deleting goes through deleteMasterStudent, which refuses while the student is still
            // on any class list of the year.
            masterDeleteIcons[x].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    deleteMasterStudent(rowIndex);
                }
            });

            masterAddIcons[x] = new ImageView(this);
            masterAddIcons[x].setPadding(spacing, spacing, spacing, spacing);
            masterAddIcons[x].setImageResource(R.drawable.vector_arrow_right);
            masterAddIcons[x].setBackgroundResource(typedValue.resourceId);
            masterAddIcons[x].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
            masterAddIcons[x].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The arrow adds the student at this slot to the current roster unless it
                    // already holds maxClassStudents, in which case an alert is shown instead.
                    if(classStudentCount < maxClassStudents)
                        addStudentToClass(rowIndex);
                    else
                    {
                        showAlertDialog(getString(R.string.Alert), getString(R.string.MaxStudentsWarning));
                    }
                }
            });

            masterRowLayouts[x] = new LinearLayout(this);
            masterRowLayouts[x].setOrientation(LinearLayout.HORIZONTAL);
            masterRowLayouts[x].setGravity(Gravity.CENTER_VERTICAL);
            masterRowLayouts[x].setPadding(0, 0, 0, spacing);

            masterRowLayouts[x].addView(masterDeleteIcons[x]);
            masterRowLayouts[x].addView(masterNameLayouts[x]);
            masterRowLayouts[x].addView(masterAddIcons[x]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_manage_students, menu);
        return true;
    }

    /**
     * Shows the version-2 import item only if one of two older package names is installed;
     * getApplicationInfo throws NameNotFoundException when a package is absent, which is how each
     * check becomes false.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean v2Installed = false, tadInstalled = false;
        try
        {
            // Check if Teacher Aide PRO2 is installed
            getPackageManager().getApplicationInfo("com.apps.ips.TeacherAidePro2", 0);
            // Success: The package exists
            v2Installed = true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            v2Installed = false;
        }

        try
        {
            // Check if Teacher Aide DEMO2 is installed
            getPackageManager().getApplicationInfo("com.apps.ips.TeacherAideDemo2", 0);
            //Success: The package exists
            tadInstalled = true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            tadInstalled = false;
        }

        // Toggle the visibility of the import from version 2 menu item
        if(!tadInstalled && !v2Installed)
        {
            MenuItem importV2item = menu.findItem(R.id.ImportV2);
            importV2item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * ImportV2 opens the older-version importer once read access to storage is held, requesting it
     * with importVersion2RequestCode otherwise; TipsOverlay toggles the tips; home saves a changed
     * visible-class count and closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.ImportV2:

                if(Build.VERSION.SDK_INT < 23)
                {
                    Intent intent = new Intent(ManageStudentList.this, ImportFromVersion2.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("currentYear", currentYear);
                    startActivity(intent);
                }
                else if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(ManageStudentList.this, ImportFromVersion2.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("currentYear", currentYear);
                    startActivity(intent);
                }
                else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                {   
                    // When the system says a rationale is due, the request is made only after the
                    // user taps Continue on a Snackbar that stays until acted on.
                    Snackbar.make(rootLayout, getString(R.string.ApproveImportRoster), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.Continue), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ActivityCompat.requestPermissions(ManageStudentList.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, importVersion2RequestCode);
                        }
                    }).show();
                }
                else
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, importVersion2RequestCode);

                break;
            case R.id.TipsOverlay:
                // Hiding sets GONE on the existing overlay; showing again builds a fresh overlay
                // through showTipsOverlay.
                if(tipsShowing == false)
                    showTipsOverlay();
                else
                {
                    tipsOverlay.setVisibility(View.GONE);
                    tipsShowing = false;
                }
                break;
            case android.R.id.home:

                // Save the number of visible classes to shared preferences if changed
                if(visibleClassesChanged)
                {
                    // Cleared before saving so onSaveInstanceState, which checks the same flag,
                    // does not write the value a second time.
                    visibleClassesChanged = false;
                    prefsEditor.putInt("visibleClasses", visibleClasses);
                    prefsEditor.commit();
                }

                finish(); // Close this screen when back button on action bar (An arrow / <-) is pressed
                break;
        }

        // Each handled case breaks rather than returning, so every item, handled or not, also
        // reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the flag and clears the tint before animating the rows out; with clickability off,
     * the overlay lets touches through to the lists again.
     */
    public void closeFabMenu()
    {
        fabExpanded = false;
        fabOverlay.setClickable(false);
        fabOverlay.setBackgroundColor(Color.TRANSPARENT);
        hideFabMenu();
    }

    /**
     * Rebinds both columns: the roster column shows every class student, while the master column
     * shows students whose first or last name contains the search text, ignoring case. An empty
     * search matches everyone, since every string contains "". Master rows already on the roster
     * get a grey background and a hidden add arrow, and masterRowKeys is rebuilt for each matching
     * row.
     */
    public void filterStudents(String searchString)
    {
        searchString = searchString.toLowerCase(Locale.getDefault());
        // Display all class list rows
        masterListContainer.removeAllViews();
        for(int x = 0; x < classStudentCount; x++)
        {
            classLastNameViews[x].setText(classLastNames[x]);
            classFirstNameViews[x].setText(classFirstNames[x]);
            // With no secondary text the secondary line is hidden and the first-name line takes
            // the bottom padding instead; otherwise the secondary line is shown and keeps it.
            if(classSecondaryInfo[x].equals(""))
            {
                classSecondaryViews[x].setVisibility(View.GONE);
                classFirstNameViews[x].setPadding(spacing * 4, 0, spacing, spacing);
            }
            else
            {
                classSecondaryViews[x].setText(classSecondaryInfo[x]);
                classSecondaryViews[x].setVisibility(View.VISIBLE);
                classFirstNameViews[x].setPadding(spacing * 4, 0, spacing, 0);
            }

            masterListContainer.addView(classRowLayouts[x]);
        }

        // Display filtered master list rows and highlight those already added to the roster
        searchResultsLayout.removeAllViews();
        visibleResultCount = 0;
        // One rounded grey drawable is shared by every highlighted master row in this pass.
        GradientDrawable highlightBackground = new GradientDrawable();
        highlightBackground.setCornerRadius(10);
        highlightBackground.setColor(Color.rgb(230, 230, 230));

        for(int x = 0; x < masterStudentCount; x++)
        {
            // Substring match on lowercased names, e.g. a search of "an" matches both "Ann" and
            // "Morgan".
            if(masterFirstNames[x].toLowerCase(Locale.getDefault()).contains(searchString) || masterLastNames[x].toLowerCase(Locale.getDefault()).contains(searchString))
            {
                boolean highlight = false;
                // A master student counts as on the roster only when first name, last name and
                // secondary info all match exactly; the scan costs master count times roster count
                // comparisons.
                for(int y = 0; y < classStudentCount; y++)
                    if(masterFirstNames[x].equals(classFirstNames[y]) && masterLastNames[x].equals(classLastNames[y]) && masterSecondaryInfo[x].equals(classSecondaryInfo[y]))
                        highlight = true;

                masterLastNameViews[x].setText(masterLastNames[x]);
                masterFirstNameViews[x].setText(masterFirstNames[x]);
                if(masterSecondaryInfo[x].equals(""))
                {
                    masterSecondaryViews[x].setVisibility(View.GONE);
                    masterFirstNameViews[x].setPadding(spacing * 4, 0, spacing, spacing);
                }
                else
                {
                    masterSecondaryViews[x].setText(masterSecondaryInfo[x]);
                    masterSecondaryViews[x].setVisibility(View.VISIBLE);
                    masterFirstNameViews[x].setPadding(spacing * 4, 0, spacing, 0);
                }

                searchResultsLayout.addView(masterRowLayouts[x]);

                // Same form as a roster record's first three fields, e.g. "Ann,Lee,a@x,", which
                // addStudentToClass appends with "active," and deleteMasterStudent removes from
                // allStudentsList.
                masterRowKeys[x] = masterFirstNames[x] + "," + masterLastNames[x] + "," + masterSecondaryInfo[x] + ",";

                masterFirstNameViews[x].setTextColor(Color.rgb(30, 30, 30));
                masterLastNameViews[x].setTextColor(Color.rgb(30, 30, 30));
                masterSecondaryViews[x].setTextColor(Color.rgb(30, 30, 30));

                // Hiding the arrow stops a student already on the roster from being added to it a
                // second time from this list.
                if(highlight)
                {
                    masterNameLayouts[x].setBackground(highlightBackground);
                    masterAddIcons[x].setVisibility(View.INVISIBLE);
                }
                else
                {
                    masterNameLayouts[x].setBackgroundColor(Color.TRANSPARENT);
                    masterAddIcons[x].setVisibility(View.VISIBLE);
                }

                visibleResultCount++;
            }
        }

        // noMatchesText is the only child when nothing matches.
        if(visibleResultCount == 0)
            searchResultsLayout.addView(noMatchesText);
    }

    /**
     * Orders the master arrays by last name, with first name breaking ties, using two bubble-sort
     * passes: first by first name, then by last name. Swaps happen only on a strict greater-than,
     * so equal last names keep their first-name order. E.g. Ann Lee, Bob Kim, Al Lee becomes Al
     * Lee, Ann Lee, Bob Kim after the first pass and Bob Kim, Al Lee, Ann Lee after the second.
     */
    public void sortMasterList()
    {
        boolean changed;

        // Collator follows the default locale's rules, so names compare as that locale orders them
        // rather than by raw character codes.
        Collator collator = Collator.getInstance();

        // Sort the master list by first name
        do
        {
            changed = false;

            for(int x = 0; x < masterStudentCount - 1; x++)
            {
                if(collator.compare(masterFirstNames[x], masterFirstNames[x + 1]) > 0)
                {
                    // All three arrays are swapped together so index x keeps describing one
                    // student; row views are untouched, since filterStudents rebinds text by
                    // index.
                    String tempString = masterFirstNames[x + 1];
                    masterFirstNames[x + 1] = masterFirstNames[x];
                    masterFirstNames[x] = tempString;

                    tempString = masterLastNames[x + 1];
                    masterLastNames[x + 1] = masterLastNames[x];
                    masterLastNames[x] = tempString;

                    tempString = masterSecondaryInfo[x + 1];
                    masterSecondaryInfo[x + 1] = masterSecondaryInfo[x];
                    masterSecondaryInfo[x] = tempString;

                    changed = true;
                }
            }
        }
        while(changed);

        // Sort the master list by last name
        do
        {
            changed = false;

            for(int x = 0; x < masterStudentCount - 1; x++)
            {
                if(collator.compare(masterLastNames[x], masterLastNames[x + 1]) > 0)
                {
                    String tempString = masterFirstNames[x + 1];
                    masterFirstNames[x + 1] = masterFirstNames[x];
                    masterFirstNames[x] = tempString;

                    tempString = masterLastNames[x + 1];
                    masterLastNames[x + 1] = masterLastNames[x];
                    masterLastNames[x] = tempString;

                    tempString = masterSecondaryInfo[x + 1];
                    masterSecondaryInfo[x + 1] = masterSecondaryInfo[x];
                    masterSecondaryInfo[x] = tempString;

                    changed = true;
                }
            }
        }
        while(changed);
    }

    /**
     * Appends the master student at rowIndex to the current roster in memory and storage, then
     * stores blank attendance and assignment records sized to the class's existing days and
     * assignments. It reads masterRowKeys[rowIndex], so filterStudents must have run on the
     * present order; the callers check capacity.
     */
    public void addStudentToClass(int rowIndex)
    {
        // Trimming removes the blank ends, the record is appended, and the blanks are restored.
        // E.g. " ,Ann,Lee,a@x,active, " becomes ",Ann,Lee,a@x,active,Bob,Kim,b@x,active," before
        // its blanks return; an empty " , " trims to "," and gains one record.
        classStudentList = classStudentList.trim();
        classStudentList = classStudentList + masterRowKeys[rowIndex] + "active,";
        classStudentList = " " + classStudentList + " ";
        prefsEditor.putString("classStudentNames" + classKey, classStudentList);

        classFirstNames[classStudentCount] = masterFirstNames[rowIndex];
        classLastNames[classStudentCount] = masterLastNames[rowIndex];
        classSecondaryInfo[classStudentCount] = masterSecondaryInfo[rowIndex];
        classStatuses[classStudentCount] = "active";
        classStudentCount++;

        // Retrieve the attendance dates for the current class list
        String dateIds = prefs.getString("date" + classKey, " , ");
        String[] dateIdArray = dateIds.split(",");
        int numberOfDays = dateIdArray.length - 2;

        // The assignment count comes from the class's title list, and each assignment starts as
        // "EXEMPT" with an empty comment.
        String attendanceNotesString = prefs.getString("title" + classKey, " , ");
        String[] attendanceNotesStringArray = attendanceNotesString.split(",");
        int daysWithNotes = attendanceNotesStringArray.length - 2;

        // Create the initial attendance row for the new student
        String attendanceString = " ,", commentString = " ,";
        for(int x = 0; x < numberOfDays; x++)
        {
            attendanceString = attendanceString + "E,";
            commentString = commentString + ",";
        }

        attendanceString = attendanceString + " ";
        commentString = commentString + " ";

        // Create the initial assignment row for the new student
        String assignmentString = " ,";
        String assignmentCommentString = " ,";
        for(int x = 0; x < daysWithNotes; x++)
        {
            assignmentString = assignmentString + "EXEMPT,";
            assignmentCommentString = assignmentCommentString + ",";
        }

        assignmentString = assignmentString + " ";
        assignmentCommentString = assignmentCommentString + " ";

        // Save the student attendance and comment lists to shared prefs
        String attendanceIndex = masterFirstNames[rowIndex] + masterLastNames[rowIndex] + masterSecondaryInfo[rowIndex];
        prefsEditor.putString("attendance" + classKey + attendanceIndex, attendanceString);
        prefsEditor.putString("as" + classKey + attendanceIndex, assignmentString);
        prefsEditor.putString("attendanceCom" + classKey + attendanceIndex, commentString);
        prefsEditor.putString("assignmentCom" + classKey + attendanceIndex, assignmentCommentString);
        // This commit also writes the roster string put at the start of the method.
        prefsEditor.commit();

        // A row is built for the new roster slot before filterStudents adds the rows to the
        // column; colors follow from the statuses.
        addNewStudentRows();
        filterStudents(searchBox.getText().toString());
        updateStudentColors();
    }

    /**
     * Builds the same blank records as addStudentToClass but keeps them in fields, so addStudent
     * can store them for each imported student without reading prefs again; ClassroomRosterLoader
     * calls this before its first addStudent.
     */
    public void buildAttendanceTemplates()
    {
        // Retrieve the attendance dates for the current class list
        String dateIds = prefs.getString("date" + classKey, " , ");
        String[] dateIdArray = dateIds.split(",");
        int numberOfDays = dateIdArray.length - 2;

        String attendanceNotesString = prefs.getString("title" + classKey, " , ");
        String[] attendanceNotesStringArray = attendanceNotesString.split(",");
        int daysWithNotes = attendanceNotesStringArray.length - 2;

        // Create the initial attendance row for a daily template
        attendanceTemplate = " ,";
        attendanceComTemplate = " ,";
        for(int x = 0; x < numberOfDays; x++)
        {
            attendanceTemplate = attendanceTemplate + "E,";
            attendanceComTemplate = attendanceComTemplate + ",";
        }

        attendanceTemplate = attendanceTemplate + " ";
        attendanceComTemplate = attendanceComTemplate + " ";

        // Create the initial assignment row template
        assignmentTemplate = " ,";
        assignmentComTemplate = " ,";
        for(int x = 0; x < daysWithNotes; x++)
        {
            assignmentTemplate = assignmentTemplate + "EXEMPT,";
            assignmentComTemplate = assignmentComTemplate + ",";
        }

        assignmentTemplate = assignmentTemplate + " ";
        assignmentComTemplate = assignmentComTemplate + " ";
    }

    /**
     * Adds a Classroom student to the master arrays and, if absent, to the roster arrays and
     * string, storing records through prefsEditor without committing; ClassroomRosterLoader
     * commits once in onPostExecute. classStudentList must be in its trimmed form, which
     * showCourseChooser prepares, because records are appended to it directly.
     */
    public void addStudent(String fName, String lName, String email, String contName1, String contEmail1, String contName2, String contEmail2)
    {
        // Add student to the master list and then add a student row in the class student lists
        String firstName = fName, lastName = lName, emailAddress = email;
        boolean studentExists = false;

        // Add the new student to the master list only if unique
        String existingEmail = "";
        // An existing master student matches when first and last name agree ignoring case and
        // element 8 of the stored per-year record equals the incoming email; the first match is
        // used, and its stored spelling goes onto the roster.
        for(int x = 0; x < masterStudentCount; x++)
            if(studentExists == false && fName.toLowerCase().equals(masterFirstNames[x].toLowerCase()) && lName.toLowerCase().equals(masterLastNames[x].toLowerCase()))
            {
                // The record key uses the incoming names plus the stored secondary info, and a
                // missing record falls back to a default whose element 8 is empty.
                existingEmail = prefs.getString("year" + currentYear + fName + lName + masterSecondaryInfo[x], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ");
                String[] existingEmailArray = existingEmail.split(",");
                if(existingEmailArray[8].equals(email))
                {
                    firstName = masterFirstNames[x];
                    lastName = masterLastNames[x];
                    emailAddress = masterSecondaryInfo[x];
                    studentExists = true;
                }
            }

        if(studentExists == false)
        {
            // New record layout after the leading blank: 1 first, 2 last, 3 email as secondary, 5
            // "0", 6 "M", 8 email again, 15 and 18 the first contact's name and email, 21 and 24
            // the second's. It splits into 30 elements, above the 28-field minimum of
            // importMasterListCsv.
            prefsEditor.putString("year" + currentYear + fName + lName + email,
                    " ," + fName + "," + lName + "," + email + ",,0,M,," + email + ",,,,,,," + contName1 + ",,," + contEmail1
                            + ",0,Email," + contName2 + ",,," + contEmail2 + ",0,Email,,, ");
            masterFirstNames[masterStudentCount] = fName;
            masterLastNames[masterStudentCount] = lName;
            masterSecondaryInfo[masterStudentCount] = email;
            masterStudentCount++;
        }

        // The presence test is a substring match on the joined string, and the 199 limit means an
        // import stops adding to the roster once it holds 199 students.
        if(!classStudentList.contains(firstName + "," + lastName + "," + emailAddress + ",") && classStudentCount < 199)
        {
            classStudentList = classStudentList + firstName + "," + lastName + "," + emailAddress + "," + "active,";
            classFirstNames[classStudentCount] = firstName;
            classLastNames[classStudentCount] = lastName;
            classSecondaryInfo[classStudentCount] = emailAddress;
            classStatuses[classStudentCount] = "active";
            classStudentCount++;

            // Save the student attendance and comment lists to shared prefs
            String attendanceIndex = firstName + lastName + emailAddress;
            // The templates come from buildAttendanceTemplates, which must have run before this
            // call.
            prefsEditor.putString("attendance" + classKey + attendanceIndex, attendanceTemplate);
            prefsEditor.putString("as" + classKey + attendanceIndex, assignmentTemplate);
            prefsEditor.putString("attendanceCom" + classKey + attendanceIndex, attendanceComTemplate);
            prefsEditor.putString("assignmentCom" + classKey + attendanceIndex, assignmentComTemplate);
        }
    }

    /**
     * Deletes the master student at rowIndex only if no class in terms 0 to 5 and periods 0 to 19
     * of the current year lists them; otherwise it shows which classes do. Either way the master
     * string is written back, then the arrays are reloaded, sorted and refiltered.
     */
    public void deleteMasterStudent(int rowIndex)
    {
        String removalConfirmationMessage = masterFirstNames[rowIndex] + " " + masterLastNames[rowIndex] + " " + getString(R.string.RemoveStudentsFromClassBeforeDeletion) + "\n";
        String classListSubstring = "\n" + masterFirstNames[rowIndex] + " " + masterLastNames[rowIndex] + ": ";

        String assignedLists, lookupKey = masterFirstNames[rowIndex] + "," + masterLastNames[rowIndex] + "," + masterSecondaryInfo[rowIndex] + ",";
        boolean okayToDelete = true;
        int classKey;
        // Every combination is read, e.g. term index 2, period 4 of year 1 reads
        // classStudentNames10204; a match is a substring test on "first,last,secondary,".
        for(int term = 0; term < 6; term++)
            for(int period = 0; period < maxClasses; period++)
            {
                classKey = currentYear * 10000 + term * 100 + period;
                assignedLists = prefs.getString("classStudentNames" + classKey, " , ");
                if(assignedLists.contains(lookupKey))
                {
                    // Terms are shown 1-based, and class names turn "*!" back into commas.
                    classListSubstring = classListSubstring + " " + getString(R.string.Term) + " " + (term + 1) + "  " + classNames[period].replace("*!", ",") + ", ";
                    okayToDelete = false;
                }
            }

        if(okayToDelete)
        {
            // String.replace removes every occurrence of the key from the master string, and the
            // student's per-year record key is removed as well.
            allStudentsList = allStudentsList.replace(masterRowKeys[rowIndex], "");
            prefsEditor.remove("year" + currentYear + masterFirstNames[rowIndex] + masterLastNames[rowIndex] + masterSecondaryInfo[rowIndex]);
        }
        else
        {
            classListSubstring = removalConfirmationMessage + classListSubstring + "\n";
            showMessageDialog(getString(R.string.Alert), classListSubstring);
        }

        // Written even when the deletion was refused, which stores the unchanged list.
        prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);
        prefsEditor.commit();

        // Reload the master students list
        allStudentsList = prefs.getString("allStudentsList" + currentYear, " , ");
        String[] tempArray = allStudentsList.split(",");

        // Row views are not removed; filterStudents only adds rows below the new count, so the
        // view at the old last slot is simply left out.
        masterStudentCount = (tempArray.length - 2) / 3;
        for(int x = 0; x < masterStudentCount; x++)
        {
            masterFirstNames[x] = tempArray[x * 3 + 1];
            masterLastNames[x] = tempArray[x * 3 + 2];
            masterSecondaryInfo[x] = tempArray[x * 3 + 3];
        }

        sortMasterList();
        filterStudents(searchBox.getText().toString());
    }

    /**
     * Builds views only for slots between the rendered counts and the current counts, e.g. with 5
     * roster rows built and 7 students it builds rows 5 and 6, then raises the rendered count to
     * 7. Falling counts are left alone, so rows built earlier are reused when the lists grow
     * again.
     */
    public void addNewStudentRows()
    {
        // Add new class list rows to accommodate students added from the master list
        int classListWidth;
        if(screenWidthDp < 450)
            classListWidth = (int)(screenWidth / 2 - density * 40f);
        else if(screenWidthDp < 900)
            classListWidth = (int)(screenWidth * 2 / 5 - density * 40f);
        else
            classListWidth = (int)(screenWidth / 4 - density * 40f);

        if(classStudentCount > renderedClassCount)
        {
            for(int x = renderedClassCount; x < classStudentCount; x++)
            {
                classNameLayouts[x] = new LinearLayout(this);
                classNameLayouts[x].setOrientation(LinearLayout.VERTICAL);

                classLastNameViews[x] = new TextView(this);
                classLastNameViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                classLastNameViews[x].setWidth(classListWidth);
                classLastNameViews[x].setPadding(spacing * 2, spacing, spacing, 0);
                classLastNameViews[x].setTextColor(Color.rgb(60, 60, 60));

                classFirstNameViews[x] = new TextView(this);
                classFirstNameViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                classFirstNameViews[x].setWidth(classListWidth);
                classFirstNameViews[x].setPadding(spacing * 4, 0, spacing, 0);
                classFirstNameViews[x].setTextColor(Color.rgb(60, 60, 60));

                classSecondaryViews[x] = new TextView(this);
                classSecondaryViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
                classSecondaryViews[x].setWidth(classListWidth);
                classSecondaryViews[x].setPadding(spacing * 4, 0, spacing, spacing);
                classSecondaryViews[x].setTextColor(Color.rgb(100, 100, 100));

                classNameLayouts[x].addView(classLastNameViews[x]);
                classNameLayouts[x].addView(classFirstNameViews[x]);
                classNameLayouts[x].addView(classSecondaryViews[x]);

                // As in buildStudentRows, each listener captures its slot index rather than a
                // student.
                final int rowIndex = x;
                classMenuIcons[x] = new ImageView(this);
                classMenuIcons[x].setImageResource(R.drawable.vector_more_vert);
                classMenuIcons[x].setPadding(spacing, spacing, spacing, spacing);
                classMenuIcons[x].setBackgroundResource(typedValue.resourceId);
                classMenuIcons[x].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
                classMenuIcons[x].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        showStudentMenu(classMenuIcons[rowIndex], rowIndex);
                    }
                });

                classRowLayouts[x] = new LinearLayout(this);
                classRowLayouts[x].setOrientation(LinearLayout.HORIZONTAL);
                classRowLayouts[x].setGravity(Gravity.CENTER_VERTICAL);
                classRowLayouts[x].setPadding(0, 0, 0, spacing);

                classRowLayouts[x].addView(classNameLayouts[x]);
                classRowLayouts[x].addView(classMenuIcons[x]);
            }

            renderedClassCount = classStudentCount;
        }

        // Add new master list rows for newly added master students
        int masterListWidth;
        if(screenWidthDp < 450)
            masterListWidth = screenWidth / 2 - (int)(density * 70f);
        else if(screenWidthDp < 900)
            masterListWidth = screenWidth * 2 / 5 - (int)(density * 70f);
        else
            masterListWidth = screenWidth / 4 - (int)(density * 70f);

        if(masterStudentCount > renderedMasterCount)
        {
            for(int x = renderedMasterCount; x < masterStudentCount; x++)
            {
                masterNameLayouts[x] = new LinearLayout(this);
                masterNameLayouts[x].setOrientation(LinearLayout.VERTICAL);

                masterLastNameViews[x] = new TextView(this);
                masterLastNameViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                masterLastNameViews[x].setPadding(spacing * 2, spacing, spacing, 0);
                masterLastNameViews[x].setWidth(masterListWidth);

                masterFirstNameViews[x] = new TextView(this);
                masterFirstNameViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                masterFirstNameViews[x].setPadding(spacing * 4, 0, spacing, 0);
                masterFirstNameViews[x].setWidth(masterListWidth);

                masterSecondaryViews[x] = new TextView(this);
                masterSecondaryViews[x].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize - 4);
                masterSecondaryViews[x].setPadding(spacing * 4, 0, spacing, spacing);
                masterSecondaryViews[x].setWidth(masterListWidth);
                masterSecondaryViews[x].setSingleLine(true);

                masterNameLayouts[x].addView(masterLastNameViews[x]);
                masterNameLayouts[x].addView(masterFirstNameViews[x]);
                masterNameLayouts[x].addView(masterSecondaryViews[x]);

                masterRowLayouts[x] = new LinearLayout(this);
                masterRowLayouts[x].setOrientation(LinearLayout.HORIZONTAL);
                masterRowLayouts[x].setGravity(Gravity.CENTER_VERTICAL);
                masterRowLayouts[x].setPadding(0, 0, 0, spacing);

                // Delete student icon
                final int rowIndex = x;
                masterDeleteIcons[x] = new ImageView(this);
                masterDeleteIcons[x].setImageResource(R.drawable.vector_delete);
                masterDeleteIcons[x].setBackgroundResource(typedValue.resourceId);
                masterDeleteIcons[x].setPadding(spacing, spacing, spacing, spacing);
                masterDeleteIcons[x].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);
                masterDeleteIcons[x].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        deleteMasterStudent(rowIndex);
                    }
                });

                masterAddIcons[x] = new ImageView(this);
                masterAddIcons[x].setPadding(spacing, spacing, spacing, spacing);
                masterAddIcons[x].setImageResource(R.drawable.vector_arrow_right);
                masterAddIcons[x].setBackgroundResource(typedValue.resourceId);
                masterAddIcons[x].setColorFilter(ContextCompat.getColor(this, R.color.ToolBarColor), android.graphics.PorterDuff.Mode.MULTIPLY);

                masterAddIcons[x].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(classStudentCount < maxClassStudents)
                            addStudentToClass(rowIndex);
                        else
                        {
                            showAlertDialog(getString(R.string.Alert), getString(R.string.MaxStudentsWarning));
                        }
                    }
                });

                masterRowLayouts[x].addView(masterDeleteIcons[x]);
                masterRowLayouts[x].addView(masterNameLayouts[x]);
                masterRowLayouts[x].addView(masterAddIcons[x]);
            }

            renderedMasterCount = masterStudentCount;
        }
    }

    /**
     * Builds a new full-screen tips layer on each call and adds it over the content with
     * addContentView; tapping anywhere on it hides it. The text depends on the market extra, and
     * the padding on whether the stored width is below the stored height.
     */
    public void showTipsOverlay()
    {
        tipsShowing = true;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        tipsOverlay = new LinearLayout(this);
        tipsOverlay.setOrientation(LinearLayout.VERTICAL);
        tipsOverlay.setPadding(spacing, spacing * 10, spacing, spacing);
        tipsOverlay.setBackgroundColor(ContextCompat.getColor(this, R.color.TipScreenColor));
        tipsOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                tipsOverlay.setVisibility(View.GONE);
                tipsShowing = false;
            }
        });

        int padding = (int)(10 * density);

        TextView tipsTextView = new TextView(this);
        tipsTextView.setTextColor(Color.WHITE);
        // market must be non-null here, since equals is called on it.
        if(market.equals("Amazon"))
            tipsTextView.setText(getString(R.string.AddStudentsToClassTipsAmazon));
        else
            tipsTextView.setText(getString(R.string.AddStudentsToClassTips));

        if(screenWidth < screenHeight)
        {
            // Portrait Mode
            if(deviceType.equals("phone") || deviceType.equals("stablet"))
                tipsTextView.setTextSize(16);
            else
                tipsTextView.setTextSize(18);

            tipsTextView.setPadding(padding * 2, padding * 6, padding * 2, padding * 2);
        }
        else
        {
            // Landscape mode
            if(deviceType.equals("phone") || deviceType.equals("stablet"))
                tipsTextView.setTextSize(16);
            else
                tipsTextView.setTextSize(18);

            // In landscape a fifth of the screen width pads each side of the text.
            tipsTextView.setPadding(screenWidth / 5, padding * 2, screenWidth / 5, padding * 2);
        }

        LinearLayout buttonLayout = new LinearLayout(this);

        TextView youTubeLabel = new TextView(this);
        youTubeLabel.setText(getString(R.string.YouTubeTutorial));
        youTubeLabel.setTextSize(22);
        youTubeLabel.setTextColor(Color.WHITE);
        youTubeLabel.setTypeface(null, Typeface.BOLD);
        youTubeLabel.setPadding(spacing * 4, spacing * 3, spacing, spacing);
        youTubeLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the tutorial video link with a generic view intent, leaving the choice of
                // app to the system.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=ryxJo-YQl0A")));
            }
        });
        
        buttonLayout.addView(youTubeLabel);
        tipsOverlay.addView(tipsTextView);
        tipsOverlay.addView(buttonLayout);

        addContentView(tipsOverlay, params);
    }

    /**
     * Called from doInBackground, so the dialog is posted to the UI thread; 1002 is the request
     * code handed to the error dialog.
     */
    void showPlayServicesErrorDialog(final int connectionStatusCode)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, ManageStudentList.this, 1002);
                dialog.show();
            }
        });
    }

    /**
     * Returns true only for SUCCESS; a user-recoverable problem returns false just as other
     * failures do, so the Sheets and Classroom rows stay disabled in both cases.
     */
    private boolean isPlayServicesAvailable()
    {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode))
            return false;
        else
        {
            return connectionStatusCode == ConnectionResult.SUCCESS;
        }
    }

    /**
     * An active network must exist and report connected; a null network info counts as offline.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Lets background tasks show a toast, since the toast is created on the UI thread through
     * runOnUiThread.
     */
    public void showToastOnUiThread(final String message)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showToast(message);
            }
        });
    }

    /**
     * Shows the courses found by ClassroomCourseLoader, or an alert when none were found; picking
     * one records its index and starts the roster download.
     */
    public void showCourseChooser()
    {
        if(courseCount > 0)
        {
            // The dialog needs an array of exactly courseCount names, so they are copied out of
            // the 100-slot array.
            String[] classNameArray = new String[courseCount];
            for(int x = 0; x < courseCount; x++)
                classNameArray[x] = courseNames[x];

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.SelectRosterToImport));
            builder.setItems(classNameArray, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    selectedCourseIndex = which;
                    // addStudent appends records straight onto classStudentList, so its blank ends
                    // are trimmed here and restored in ClassroomRosterLoader.onPostExecute.
                    classStudentList = classStudentList.trim();

                    ClassroomRosterLoader crl = new ClassroomRosterLoader();
                    crl.execute("hi", null, null);
                }
            });

            builder.show();
        }
        else
            showAlertDialog(getString(R.string.Alert), getString(R.string.NoGoogleClassesFound));
    }

    /**
     * Downloads the teacher's course list in the background behind a non-cancellable spinner and
     * then opens the course chooser.
     */
    public class ClassroomCourseLoader extends AsyncTask<String, String, Object>
    {
        ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        protected void onPreExecute()
        {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.ClassroomNamesDownloading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(String... params)
        {
            try
            {
                // This fetches at most two pages of 30 of the teacher's courses. Only ACTIVE courses
                // are kept.
                ListCoursesResponse response = classroomService.courses().list().setPageSize(30).setTeacherId("me").execute();
                List<Course> courseList = response.getCourses();

                if(courseList != null)
                {
                    for(Course course : courseList)
                    {
                        // Courses whose state is not ACTIVE are skipped, and at most 100 are kept
                        // across both pages.
                        if(course.getCourseState().equals("ACTIVE"))
                            if(courseCount < 100)
                            {
                                courseNames[courseCount] = course.getName();
                                courseIds[courseCount] = course.getId();
                                courseCount++;
                            }
                    }
                }

                if(response.getNextPageToken() != null)
                {
                    // Build another request, passing in the provided nextPageToken value
                    response = classroomService.courses().list().setPageToken(response.getNextPageToken()).setPageSize(30).setTeacherId("me").execute();
                    courseList = response.getCourses();

                    if(courseList != null)
                    {
                        for(Course course : courseList)
                            if(course.getCourseState().equals("ACTIVE") && courseCount < 100)
                            {
                                courseNames[courseCount] = course.getName();
                                courseIds[courseCount] = course.getId();
                                courseCount++;
                            }
                    }
                }
            }
            catch(GooglePlayServicesAvailabilityIOException e)
            {
                // Play Services problems show the system error dialog, an auth error the user can
                // fix opens the consent screen with request code 1001, and anything else becomes a
                // toast; in all three cases the method returns null and onPostExecute still runs.
                showPlayServicesErrorDialog(e.getConnectionStatusCode());
            }
            catch(UserRecoverableAuthIOException e)
            {
                startActivityForResult(e.getIntent(), 1001);
            }
            catch(Exception e)
            {
                showToastOnUiThread("The following error occurred:\n" + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object obj)
        {
            // The spinner is dismissed before the chooser opens; after an error courseCount may
            // still be 0, and showCourseChooser then shows the no-classes alert.
            if(progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            showCourseChooser();
        }
    }

    /**
     * Downloads the chosen course's students, with up to two guardians each, into the master and
     * roster arrays through addStudent, then saves both lists once in onPostExecute. The contact
     * fields are reset at the start of each student, so one student's guardians do not carry over
     * to the next.
     */
    public class ClassroomRosterLoader extends AsyncTask<String, String, Long>
    {
        ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);
        String contName1 = "", contEmail1 = "", contName2 = "", contEmail2 = "";
        boolean studentsPresent = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.BePatientStudentRosterDownloading));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected Long doInBackground(String... arg0)
        {
            // Fills the blank record templates that addStudent stores for each new roster student.
            buildAttendanceTemplates();

            ListStudentsResponse responseStudents = null;
            List<Student> studentList = null;
            try
            {
                // First page of students; an IOException leaves studentList null, so this page
                // adds no one.
                responseStudents = classroomService.courses().students().list(courseIds[selectedCourseIndex]).execute();
                studentList = responseStudents.getStudents();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

            // studentsPresent becomes true as soon as a page returns a list, even if no student on
            // it is then added.
            if(studentList != null)
            {
                studentsPresent = true;
                for(Student student : studentList)
                {
                    String firstName = "", lastName = "", emailAddress = "";
                    contName1 = "";
                    contEmail1 = "";
                    contName2 = "";
                    contEmail2 = "";

                    if(student.getProfile() != null)
                    {
                        if(student.getProfile().getName().getGivenName() != null)
                            firstName = student.getProfile().getName().getGivenName();

                        if(student.getProfile().getName().getFamilyName() != null)
                            lastName = student.getProfile().getName().getFamilyName();

                        if(student.getProfile().getEmailAddress() != null)
                            emailAddress = student.getProfile().getEmailAddress();

                        // Guardians are looked up only for students with an email address; the
                        // first guardian fills contact 1, the second contact 2, and later
                        // guardians are counted but not stored.
                        if(!emailAddress.equals(""))
                        {
                            ListGuardiansResponse listGuardiansResponse = null;
                            List<Guardian> guardianList = null;
                            try
                            {
                                // The guardians request is keyed by the student's email address.
                                listGuardiansResponse = classroomService.userProfiles().guardians().list(emailAddress).execute();
                                guardianList = listGuardiansResponse.getGuardians();
                            }
                            catch(IOException e)
                            {
                                e.printStackTrace();
                            }

                            if(guardianList != null)
                            {
                                int contactCount = 0;
                                for(Guardian guardian : guardianList)
                                {
                                    if(contactCount == 0)
                                    {
                                        contName1 = guardian.getGuardianProfile().getName().getFullName();
                                        contEmail1 = guardian.getInvitedEmailAddress();
                                    }
                                    if(contactCount == 1)
                                    {
                                        contName2 = guardian.getGuardianProfile().getName().getFullName();
                                        contEmail2 = guardian.getInvitedEmailAddress();
                                    }
                                    contactCount++;
                                }
                            }

                        }

                        // Students with neither a first nor a last name are skipped, and additions
                        // stop at maxClassStudents; addStudent applies its own 199 limit to the
                        // roster.
                        if(!(firstName.equals("") && lastName.equals("")))
                            if(classStudentCount < maxClassStudents)
                                addStudent(firstName, lastName, emailAddress, contName1, contEmail1, contName2, contEmail2);
                    }
                }
            }

            // Up to two more pages are fetched, each only when the previous response carried a
            // next-page token, so at most three pages are read.
            if(responseStudents != null && responseStudents.getNextPageToken() != null)
            {
                // Build another request, passing in the provided nextPageToken value
                try
                {
                    responseStudents = classroomService.courses().students().list(courseIds[selectedCourseIndex]).setPageToken(responseStudents.getNextPageToken()).execute();
                    studentList = responseStudents.getStudents();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    // Clearing the response on failure makes the third-page check below see null
                    // and stop.
                    responseStudents = null;
                    studentList = null;
                }

                if(studentList != null)
                {
                    studentsPresent = true;
                    for(Student student : studentList)
                    {
                        String firstName = "", lastName = "", emailAddress = "";
                        contName1 = "";
                        contEmail1 = "";
                        contName2 = "";
                        contEmail2 = "";

                        if(student.getProfile() != null)
                        {
                            if(student.getProfile().getName().getGivenName() != null)
                                firstName = student.getProfile().getName().getGivenName();

                            if(student.getProfile().getName().getFamilyName() != null)
                                lastName = student.getProfile().getName().getFamilyName();

                            if(student.getProfile().getEmailAddress() != null)
                                emailAddress = student.getProfile().getEmailAddress();

                            if(!emailAddress.equals(""))
                            {
                                ListGuardiansResponse listGuardiansResponse = null;
                                List<Guardian> guardianList = null;
                                try
                                {
                                    listGuardiansResponse = classroomService.userProfiles().guardians().list(emailAddress).execute();
                                    guardianList = listGuardiansResponse.getGuardians();
                                }
                                catch(IOException e)
                                {
                                    e.printStackTrace();
                                }

                                if(guardianList != null)
                                {
                                    int contactCount = 0;
                                    for(Guardian guardian : guardianList)
                                    {
                                        if(contactCount == 0)
                                        {
                                            contName1 = guardian.getGuardianProfile().getName().getFullName();
                                            contEmail1 = guardian.getInvitedEmailAddress();
                                        }

                                        if(contactCount == 1)
                                        {
                                            contName2 = guardian.getGuardianProfile().getName().getFullName();
                                            contEmail2 = guardian.getInvitedEmailAddress();
                                        }

                                        contactCount++;
                                    }
                                }

                            }

                            if(!(firstName.equals("") && lastName.equals("")))
                                if(classStudentCount < maxClassStudents)
                                    addStudent(firstName, lastName, emailAddress, contName1, contEmail1, contName2, contEmail2);
                        }
                    }
                }

                if(responseStudents != null && responseStudents.getNextPageToken() != null)
                {
                    // Build another request, passing in the provided nextPageToken value
                    try
                    {
                        responseStudents = classroomService.courses().students().list(courseIds[selectedCourseIndex]).setPageToken(responseStudents.getNextPageToken()).execute();
                        studentList = responseStudents.getStudents();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                        studentList = null;
                    }

                    if(studentList != null)
                    {
                        studentsPresent = true;
                        for(Student student : studentList)
                        {
                            String firstName = "", lastName = "", emailAddress = "";
                            contName1 = "";
                            contEmail1 = "";
                            contName2 = "";
                            contEmail2 = "";

                            if(student.getProfile() != null)
                            {
                                if(student.getProfile().getName().getGivenName() != null)
                                    firstName = student.getProfile().getName().getGivenName();

                                if(student.getProfile().getName().getFamilyName() != null)
                                    lastName = student.getProfile().getName().getFamilyName();

                                if(student.getProfile().getEmailAddress() != null)
                                    emailAddress = student.getProfile().getEmailAddress();

                                if(!emailAddress.equals(""))
                                {
                                    ListGuardiansResponse listGuardiansResponse = null;
                                    List<Guardian> guardianList = null;
                                    try
                                    {
                                        listGuardiansResponse = classroomService.userProfiles().guardians().list(emailAddress).execute();
                                        guardianList = listGuardiansResponse.getGuardians();
                                    }
                                    catch(IOException e)
                                    {
                                        e.printStackTrace();
                                    }

                                    if(guardianList != null)
                                    {
                                        int contactCount = 0;
                                        for(Guardian guardian : guardianList)
                                        {
                                            if(contactCount == 0)
                                            {
                                                contName1 = guardian.getGuardianProfile().getName().getFullName();
                                                contEmail1 = guardian.getInvitedEmailAddress();
                                            }

                                            if(contactCount == 1)
                                            {
                                                contName2 = guardian.getGuardianProfile().getName().getFullName();
                                                contEmail2 = guardian.getInvitedEmailAddress();
                                            }

                                            contactCount++;
                                        }
                                    }

                                }

                                if(!(firstName.equals("") && lastName.equals("")))
                                    if(classStudentCount < maxClassStudents)
                                        addStudent(firstName, lastName, emailAddress, contName1, contEmail1, contName2, contEmail2);
                            }
                        }
                    }
                }
            }

            // The returned value is not read by onPostExecute.
            return 0L;
        }

        @Override
        protected void onPostExecute(Long arg0)
        {
            progressDialog.dismiss();

            // allStudentsList is rebuilt from the arrays rather than appended, so it covers every
            // master student including those addStudent added, inside the same blank ends.
            if(studentsPresent)
            {
                // Save the master list of all students to preferences
                allStudentsList = " ,";
                for(int x = 0; x < masterStudentCount; x++)
                {
                    allStudentsList = allStudentsList + masterFirstNames[x] + ",";
                    allStudentsList = allStudentsList + masterLastNames[x] + ",";
                    allStudentsList = allStudentsList + masterSecondaryInfo[x] + ",";
                }
                prefsEditor.putString("allStudentsList" + currentYear, allStudentsList + " ");

                // Restores the blank ends trimmed in showCourseChooser before storing; this commit
                // also writes the records addStudent put.
                classStudentList = " " + classStudentList + " ";
                prefsEditor.putString("classStudentNames" + classKey, classStudentList);
                prefsEditor.commit();

                closeFabMenu();
                // Sort, then rows, then filter, the same order onStart uses; roster colors are not
                // refreshed here.
                sortMasterList();
                addNewStudentRows();
                filterStudents(searchBox.getText().toString());
            }
            else
            {
                // No page returned a list, for example when the course has no students or each
                // request failed.
                showAlertDialog(getString(R.string.Alert), getString(R.string.NoClassroomStudentsAddedYet));
                closeFabMenu();
            }
        }
    }

    /**
     * Annotated with request code 1003 so EasyPermissions calls it again once GET_ACCOUNTS is
     * granted. It reads the saved name from the activity's own preferences through getPreferences,
     * not from UserDB, and otherwise launches the account picker, whose result arrives in
     * onActivityResult as request 1000.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount()
    {
        if(EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS))
        {
            // Use the stored account name or let the user choose one
            String accountName = getPreferences(Context.MODE_PRIVATE).getString("classRoomAccountName", null);
            if(accountName != null)
                classroomCredential.setSelectedAccountName(accountName);
            else
                // Start a dialog from which the user can choose an account
                startActivityForResult(classroomCredential.newChooseAccountIntent(), 1000);
        }
        else // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(this, getString(R.string.ClassroomAccessRequest), 1003, new String[] {Manifest.permission.GET_ACCOUNTS});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // Request 1000 is the account picker: a chosen name is saved to UserDB, a new
            // Classroom service is built with it, and ClassroomAccountChecker makes a first call
            // to confirm access.
            case 1000:
                if(resultCode == RESULT_OK)
                {
                    if(data != null && data.getExtras() != null)
                    {
                        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        if(accountName != null)
                        {
                            classroomCredential.setSelectedAccountName(accountName);
                            prefsEditor.putString("classRoomAccountName", accountName);
                            prefsEditor.commit();

                            classroomService = new Classroom.Builder(httpTransport, jsonFactory, classroomCredential).setApplicationName(getString(R.string.app_name)).build();

                            ClassroomAccountChecker cr = new ClassroomAccountChecker();
                            cr.execute("hi", null, null);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Makes one small course-list request so any needed consent or Play Services prompt appears
     * right after an account is linked; errors are handled as in ClassroomCourseLoader, and the
     * linking message is shown afterwards whatever the outcome.
     */
    public class ClassroomAccountChecker extends AsyncTask<String, String, Object>
    {
        ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        protected Object doInBackground(String... params)
        {
            try
            {
                // Page size 1 keeps the check small, and the response itself is not read.
                ListCoursesResponse response = classroomService.courses().list().setPageSize(1).setTeacherId("me").execute();
            }
            catch(GooglePlayServicesAvailabilityIOException e)
            {
                showPlayServicesErrorDialog(e.getConnectionStatusCode());
            }
            catch(UserRecoverableAuthIOException e)
            {
                startActivityForResult(e.getIntent(), 1001);
            }
            catch(Exception e)
            {
                showToastOnUiThread("The following error occurred:\n" + e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.LinkingToClassroomAccount));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object obj)
        {
            if(progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }

            showAlertDialog(getString(R.string.Alert), getString(R.string.LinkingToClassroomAccountMessage));
        }
    }

    /**
     * Bottom sheet built from the bottom_sheet layout: option 1 opens the Sheets app if its
     * package is installed, option 2 opens a video tutorial, and Cancel closes the sheet.
     */
    public void showSheetsImportSheet()
    {
        View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final BottomSheetDialog mBottomSheetDialog2 = new BottomSheetDialog(this);
        mBottomSheetDialog2.setContentView(sheetView);
        mBottomSheetDialog2.setCanceledOnTouchOutside(true);
        mBottomSheetDialog2.setCancelable(true);
        NestedScrollView nestedScrollView = (NestedScrollView)sheetView.findViewById(R.id.svNested);
        nestedScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleText = (TextView)sheetView.findViewById(R.id.tvHeader);
        titleText.setText(getString(R.string.ImportDataFromSheets));
        titleText.setTextColor(Color.rgb(130,130,130));

        TextView descLabel = (TextView)sheetView.findViewById(R.id.tvDescription);
        descLabel.setVisibility(View.VISIBLE);
        descLabel.setText(getString(R.string.ImportFromSheetsDescription));
        descLabel.setTextColor(Color.rgb(130, 130, 130));

        LinearLayout locCurrentLayout = (LinearLayout)sheetView.findViewById(R.id.ll1);
        locCurrentLayout.setVisibility(View.VISIBLE);
        TextView locCurrentText = (TextView)sheetView.findViewById(R.id.tvOption1);
        locCurrentText.setText(getString(R.string.OpenSheets));
        locCurrentText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
                try
                {
                    // getApplicationInfo throws when the package is absent, which leads to the
                    // install prompt; the launch intent is fetched only after that check passes.
                    getPackageManager().getApplicationInfo("com.google.android.apps.docs.editors.sheets", 0);
                    // Success: App exists
                    Intent startIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.docs.editors.sheets");
                    startActivity(startIntent);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    showAlertDialog(getString(R.string.Alert), getString(R.string.PleaseInstallSheets));
                }

            }
        });

        LinearLayout locImportLayout = (LinearLayout)sheetView.findViewById(R.id.ll2);
        locImportLayout.setVisibility(View.VISIBLE);
        TextView locImportText = (TextView)sheetView.findViewById(R.id.tvOption2);
        locImportText.setText(getString(R.string.YouTubeTutorial));
        locImportText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=bj2BW8GA9Xg")));
            }
        });

        TextView cancelText = (TextView)sheetView.findViewById(R.id.tvCancel);
        cancelText.setText(getString(R.string.Cancel));
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setTypeface(null, Typeface.BOLD);
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
            }
        });

        mBottomSheetDialog2.show();

        // When In Landscape Mode
        if(screenWidthDp > 500)
        {
            // On screens wider than 500 dp the sheet's window is set to 500 dp wide, e.g. 1000 px
            // at density 2.0; the layout is set after show().
            int width = (int)(500 * density);
            mBottomSheetDialog2.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Forwards every result to EasyPermissions, which handles the GET_ACCOUNTS request from
     * chooseAccount, then handles the storage codes. For export and CSV import, a denial after
     * which the system would show no rationale leads to the app-settings dialog; for the version-2
     * import any denial does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        switch(requestCode)
        {
            case storageExportRequestCode:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before reading element 0.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    showExportRosterDialog();
                else if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    showPermissionDeniedSettings("listExport");
                break;
            case csvImportRequestCode:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(ManageStudentList.this, ImportCSVView.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);
                    intent.putExtra("currentYear", currentYear);
                    intent.putExtra("currentTerm", currentTerm);
                    startActivity(intent);
                }
                else if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    showPermissionDeniedSettings("csvImport");
                break;
            case importVersion2RequestCode:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(ManageStudentList.this, ImportFromVersion2.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("currentYear", currentYear);
                    startActivity(intent);
                }
                else
                    showPermissionDeniedDialog();
                break;
        }
    }

    private void showToast(String input)
    {
        Toast toast = Toast.makeText(this, input, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Title and message dialog whose single button closes it; deleteMasterStudent uses it to list
     * the classes blocking a deletion.
     */
    public void showMessageDialog(String message1, String message2)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(message1).setMessage(message2).setCancelable(true).setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Offers the app settings page, with a toast telling the user which box to tap; the Exit
     * button just closes the dialog.
     */
    public void showPermissionDeniedDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(getString(R.string.ImportV2PermissionDenied)).setCancelable(true).setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                // NEW_TASK starts the settings page in its own task.
                appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                showToast(getString(R.string.TapOnPermissonsBox));
                startActivity(appSettings);
            }
        }).setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Generic alert with one dismiss button, used for most notices on this screen.
     */
    public void showAlertDialog(String title, String message)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title).setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Saves the chosen period under "currentClassInt" so onRestoreInstanceState can reopen the
     * same roster, and writes a pending visible-class change before the screen may be destroyed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("currentClassInt", currentClass);

        // Save the number of visible classes to shared preferences if changed
        if(visibleClassesChanged)
        {
            visibleClassesChanged = false;
            prefsEditor.putInt("visibleClasses", visibleClasses);
            prefsEditor.commit();
        }
    }

    /**
     * Runs after onStart, so it reloads the roster for the saved period over the one onStart
     * loaded, then builds missing rows, refilters and recolors. The header name comes straight
     * from the stored names list, where element currentClass+1 holds period currentClass.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState != null)
        {
            currentClass = savedInstanceState.getInt("currentClassInt");
            classKey = currentYear * 10000 + currentTerm * 100 + currentClass;

            // Set the title of the class list drop down menu
            int classNamesKey = currentYear * 100 + currentTerm;
            String classNameList = prefs.getString("cn" + classNamesKey, " ,,,,,,,,,,,,,,,,,,,,, ");
            String[] classNameArray = classNameList.split(",");

            // An empty stored name shows the fallback Period string, e.g. period 0 shows Period 1.
            if(classNameArray[currentClass + 1].equals(""))
                classNameView.setText(getString(R.string.Period) + " " + (currentClass + 1));
            else
                classNameView.setText(classNameArray[currentClass + 1]);

            classStudentList = prefs.getString("classStudentNames" + classKey, " , ");
            String[] classStudentArray = classStudentList.split(",");

            classStudentCount = (classStudentArray.length - 2) / 4;
            for(int x = 0; x < classStudentCount; x++)
            {
                classFirstNames[x] = classStudentArray[x * 4 + 1];
                classLastNames[x] = classStudentArray[x * 4 + 2];
                classSecondaryInfo[x] = classStudentArray[x * 4 + 3];
                classStatuses[x] = classStudentArray[x * 4 + 4];
            }

            addNewStudentRows();
            filterStudents(searchBox.getText().toString());
            updateStudentColors();
        }
    }

    /**
     * Closes the menu, removes the temporary photo file if present, and opens EditStudent for a
     * new student when the roster has room; at maxClassStudents a toast is shown instead.
     */
    public void addNewStudent()
    {
        closeFabMenu();
        deleteTempPhoto();
        if(classStudentCount < maxClassStudents)
        {
            Intent intent = new Intent(ManageStudentList.this, EditStudent.class);
            intent.putExtra("scale", density);
            intent.putExtra("deviceType", deviceType);
            intent.putExtra("currentYear", currentYear);
            intent.putExtra("currentTerm", currentTerm);
            intent.putExtra("currentClass", currentClass);
            // Same extras as the edit path in showStudentMenu, but with newStudent true and an
            // empty loadNameString.
            intent.putExtra("newStudent", true);
            intent.putExtra("loadNameString", "");
            startActivity(intent);
        }
        else
            showToast(getString(R.string.MaxStudentsWarning));
    }

    /**
     * Resets label backgrounds left highlighted by an earlier touch, then animates the rows in.
     * The CSV row is always made clickable; the Sheets and Classroom rows become clickable and
     * animate only when Play Services is available.
     */
    public void showFabMenu()
    {
        sheetsImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        classroomImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        csvImportLabel.setBackgroundResource(R.drawable.rounded_rectangle);

        csvImportRow.setClickable(true);
        newStudentLabel.setVisibility(View.VISIBLE);
        csvActionRow.startAnimation(miniFab1OpenAnim);

        if(isPlayServicesAvailable())
        {
            sheetsImportRow.setClickable(true);
            classroomImportRow.setClickable(true);
            sheetsActionRow.startAnimation(miniFab2OpenAnim);
            classroomActionRow.startAnimation(miniFab3OpenAnim);
        }
    }

    /**
     * Reverse of showFabMenu: the label is hidden and rows made unclickable while the close
     * animations run; the Sheets and Classroom rows are touched only under the same Play Services
     * check that opened them.
     */
    public void hideFabMenu()
    {
        newStudentLabel.setVisibility(View.GONE);
        csvActionRow.startAnimation(miniFab2CloseAnim);
        csvImportRow.setClickable(false);

        if(isPlayServicesAvailable())
        {
            sheetsImportRow.setClickable(false);
            classroomImportRow.setClickable(false);
            sheetsActionRow.startAnimation(miniFab1CloseAnim);
            classroomActionRow.startAnimation(miniFab3CloseAnim);
        }
    }

    /**
     * Export bottom sheet: export the current class, export all visible classes, or open the
     * other-apps screen; each option dismisses the sheet before acting.
     */
    public void showExportSheet()
    {
        View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final BottomSheetDialog mBottomSheetDialog2 = new BottomSheetDialog(this);
        mBottomSheetDialog2.setContentView(sheetView);
        mBottomSheetDialog2.setCanceledOnTouchOutside(true);
        mBottomSheetDialog2.setCancelable(true);

        TextView titleText = (TextView)sheetView.findViewById(R.id.tvHeader);
        titleText.setText(getString(R.string.ExportStudentList));
        titleText.setTextColor(Color.rgb(130, 130, 130));

        TextView descLabel = (TextView)sheetView.findViewById(R.id.tvDescription);
        descLabel.setVisibility(View.VISIBLE);
        descLabel.setText(getString(R.string.ClassListExportMessage));
        descLabel.setTextColor(Color.rgb(130, 130, 130));

        LinearLayout locImportLayout = (LinearLayout)sheetView.findViewById(R.id.ll1);
        locImportLayout.setVisibility(View.VISIBLE);

        TextView locImportText = (TextView)sheetView.findViewById(R.id.tvOption1);
        // The current period's name is shown with its commas restored.
        locImportText.setText(getString(R.string.Export) + " " + classNames[currentClass].replace("*!", ","));
        locImportText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
                exportRosterFile("current");
            }
        });

        LinearLayout locOtherLayout = (LinearLayout)sheetView.findViewById(R.id.ll3);
        locOtherLayout.setVisibility(View.VISIBLE);
        TextView locOtherText = (TextView)sheetView.findViewById(R.id.tvOption3);
        locOtherText.setText(getString(R.string.MenuOtherApps));
        locOtherText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
                Intent intent = new Intent(ManageStudentList.this, OtherApps.class);
                intent.putExtra("market", market);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        });

        LinearLayout exportLayout = (LinearLayout)sheetView.findViewById(R.id.ll2);
        exportLayout.setVisibility(View.VISIBLE);

        TextView locExportText = (TextView)sheetView.findViewById(R.id.tvOption2);
        locExportText.setText(getString(R.string.ExportAllClasses));
        locExportText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
                exportRosterFile("all");
            }
        });

        TextView cancelText = (TextView)sheetView.findViewById(R.id.tvCancel);
        cancelText.setText(getString(R.string.Cancel));
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setTypeface(null, Typeface.BOLD);
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
            }
        });

        mBottomSheetDialog2.show();

        // When In Landscape Mode
        if(screenWidthDp > 500)
        {
            int width = (int)(500 * density);
            mBottomSheetDialog2.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Writes roster text files into a shared Rosters folder on external storage: "current" writes
     * the shown class, any other value writes one file per visible period. Each file has a "Class
     * Roster" line, a count line, then one line per student built from elements 1, 2, 3, 7 and 8
     * of the student's per-year record. Commas and slashes in names are handled as the comment
     * below says.
     */
    public void exportRosterFile(String pd)
    {
        String extr = Environment.getExternalStorageDirectory().toString();

        if(pd.equals("current"))
            try
            {
                // Commas in the class name were stored as "*!" and are restored for the file name;
                // a slash, which no file name can hold, becomes "-".
                File fileName = new File(extr + "/IPS_SharedFolder/Rosters/Teacher_Aide-" + classNames[currentClass].replace("*!", ",").replace("/", "-") + ".txt");
                BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));

                bw.write("Class Roster");
                bw.newLine();
                // The count line uses the in-memory roster count, matching the number of student
                // lines written below.
                bw.write("" + classStudentCount);
                bw.newLine();

                for(int y = 0; y < classStudentCount; y++)
                {
                    // A student with no per-year record falls back to the default string, whose
                    // name fields are empty.
                    String studentInfo = prefs.getString("year" + currentYear + classFirstNames[y] + classLastNames[y] + classSecondaryInfo[y], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ");
                    String[] studentInfoArray = studentInfo.split(",");

                    // Lines for the current class start with a blank field and end with ", ",
                    // while the lines written for all classes below have neither.
                    bw.write(" ,");
                    bw.write(studentInfoArray[1] + ",");
                    bw.write(studentInfoArray[2] + ",");
                    bw.write(studentInfoArray[3] + ",");
                    bw.write(studentInfoArray[7] + ",");
                    bw.write(studentInfoArray[8] + ", ");
                    bw.newLine();
                }

                bw.flush();
                bw.close();
                // The saved notice is shown only when writing finished; an IOException is printed
                // and no notice appears.
                showAlertDialog(getString(R.string.Alert), getString(R.string.RosterSavedForOtherApps));
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        else
        {
            // Each visible class gets its own file, its roster read under its own class key.
            for(int x = 0; x < visibleClasses; x++)
            try
            {
                File fileName = new File(extr + "/IPS_SharedFolder/Rosters/Teacher_Aide-" + classNames[x].replace("*!", ",").replace("/", "-") + ".txt");
                BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
                // Each period's roster is read under its own key, e.g. period 4 of year 1, term 2
                // reads classStudentNames10204, and counted with the same (length-2)/4 rule.
                String[] roster = prefs.getString("classStudentNames" + (currentYear * 10000 + currentTerm * 100 + x), " , ").split(",");

                bw.write("Class Roster");
                bw.newLine();
                bw.write("" + (roster.length - 2) / 4);
                bw.newLine();

                for(int y = 0; y < (roster.length - 2) / 4; y++)
                {
                    String studentInfo = prefs.getString("year" + currentYear + roster[y * 4 + 1] + roster[y * 4 + 2] + roster[y * 4 + 3], " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ");
                    String[] studentInfoArray = studentInfo.split(",");

                    bw.write(studentInfoArray[1] + ",");
                    bw.write(studentInfoArray[2] + ",");
                    bw.write(studentInfoArray[3] + ",");
                    bw.write(studentInfoArray[7] + ",");
                    bw.write(studentInfoArray[8] + ",");

                    bw.newLine();
                }

                bw.flush();
                bw.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

            // Shown once after the loop, whether or not writing some of the files failed.
            showAlertDialog(getString(R.string.Alert), getString(R.string.ClassRosterSavedMessage));
        }
    }

    /**
     * Reached when the export storage permission is granted; offers to open the other-apps screen
     * or dismiss.
     */
    public void showExportRosterDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ExportRoster)).setMessage(getString(R.string.ExportRosterMessage)).setCancelable(true).setPositiveButton(getString(R.string.MenuOtherApps), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                Intent intent = new Intent(ManageStudentList.this, OtherApps.class);
                intent.putExtra("market", market);
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
            }
        }).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Popup of the first visibleClasses period names, each item's id set to its period index so
     * the selection maps straight to currentClass.
     */
    public void showClassList(View v)
    {
        PopupMenu popup = new PopupMenu(this, v);

        for(int x = 0; x < visibleClasses; x++)
            popup.getMenu().add(Menu.NONE, x, Menu.NONE, classNames[x].replace("*!", ","));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                currentClass = item.getItemId();
                classNameView.setText(classNames[currentClass].replace("*!", ","));

                // New key for the chosen period, e.g. period 5 in year 0, term 1 gives 105; the
                // roster arrays are refilled from it, rows are added if the new class is larger,
                // and the columns are rebound and recolored.
                classKey = currentYear * 10000 + currentTerm * 100 + currentClass;

                classStudentList = prefs.getString("classStudentNames" + classKey, " , ");
                String[] classStudentArray = classStudentList.split(",");

                classStudentCount = (classStudentArray.length - 2) / 4;
                for(int x = 0; x < classStudentCount; x++)
                {
                    classFirstNames[x] = classStudentArray[x * 4 + 1];
                    classLastNames[x] = classStudentArray[x * 4 + 2];
                    classSecondaryInfo[x] = classStudentArray[x * 4 + 3];
                    classStatuses[x] = classStudentArray[x * 4 + 4];
                }

                addNewStudentRows();
                filterStudents(searchBox.getText().toString());
                updateStudentColors();

                return true;
            }
        });

        popup.show();
    }

    /**
     * Item ids 0, 1 and 2 open the import sheet, the export sheet and the remove-unassigned sheet.
     */
    public void masterListOptionsPopup(View v)
    {
        PopupMenu popup = new PopupMenu(this, v);
        String[] menuItems = new String[3];
        menuItems[0] = getString(R.string.ImportOptions);
        menuItems[1] = getString(R.string.ExportOptions);
        menuItems[2] = getString(R.string.RemoveNamesNotInClass);
        for(int x = 0; x < menuItems.length; x++)
            popup.getMenu().add(Menu.NONE, x, Menu.NONE, menuItems[x]);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if(item.getItemId() == 0)
                    showMasterImportSheet();
                if(item.getItemId() == 1)
                    showMasterExportSheet();
                if(item.getItemId() == 2)
                    showRemoveStudentsSheet();

                return true;
            }
        });

        popup.show();
    }

    /**
     * Confirmation sheet; its first option calls removeUnassignedStudents and then closes, and
     * Cancel only closes.
     */
    public void showRemoveStudentsSheet()
    {
        View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final BottomSheetDialog mBottomSheetDialog2 = new BottomSheetDialog(this);
        mBottomSheetDialog2.setContentView(sheetView);
        mBottomSheetDialog2.setCanceledOnTouchOutside(true);
        mBottomSheetDialog2.setCancelable(true);

        TextView titleText = (TextView)sheetView.findViewById(R.id.tvHeader);
        titleText.setText(getString(R.string.RemoveStudentsFromMasterList));
        titleText.setTextColor(Color.rgb(130,130,130));

        TextView descLabel = (TextView)sheetView.findViewById(R.id.tvDescription);
        descLabel.setVisibility(View.VISIBLE);
        descLabel.setText(getString(R.string.RemoveStudentsDescription));
        descLabel.setTextColor(Color.rgb(130, 130, 130));

        LinearLayout importLayout = (LinearLayout)sheetView.findViewById(R.id.ll1);
        importLayout.setVisibility(View.VISIBLE);
        TextView importText = (TextView)sheetView.findViewById(R.id.tvOption1);
        importText.setText(getString(R.string.RemoveStudents));
        importText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                removeUnassignedStudents();
                mBottomSheetDialog2.dismiss();
            }
        });

        TextView cancelText = (TextView)sheetView.findViewById(R.id.tvCancel);
        cancelText.setText(getString(R.string.Cancel));
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setTypeface(null, Typeface.BOLD);
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
            }
        });

        mBottomSheetDialog2.show();

        // When In Landscape Mode
        if(screenWidthDp > 500)
        {
            int width = (int)(500 * density);
            mBottomSheetDialog2.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * For each master student, searches terms 0 to 5 and all maxClasses periods of the current
     * year; students listed nowhere are cut from allStudentsList and lose their per-year record.
     * The list is then saved, reloaded, sorted and refiltered, and the notice is shown even when
     * nobody was removed.
     */
    public void removeUnassignedStudents()
    {
        String assignedLists, lookupKey;
        boolean okayToDelete;
        int classKey;

        for(int x = 0; x < masterStudentCount; x++)
        {
            lookupKey = masterFirstNames[x] + "," + masterLastNames[x] + "," + masterSecondaryInfo[x] + ",";
            okayToDelete = true;
            for(int y = 0; y < 6; y++)
                for(int z = 0; z < maxClasses; z++)
                {
                    classKey = currentYear * 10000 + y * 100 + z;
                    assignedLists = prefs.getString("classStudentNames" + classKey, " , ");
                    if(assignedLists.contains(lookupKey))
                        okayToDelete = false;
                }

            if(okayToDelete)
            {
                // The key is cut from the string while the loop keeps reading the arrays, which
                // hold their old contents until the reload below.
                allStudentsList = allStudentsList.replace(lookupKey, "");
                prefsEditor.remove("year" + currentYear + masterFirstNames[x] + masterLastNames[x] + masterSecondaryInfo[x]);
            }
        }

        prefsEditor.putString("allStudentsList" + currentYear, allStudentsList);
        prefsEditor.commit();

        // Reload the master students list
        allStudentsList = prefs.getString("allStudentsList" + currentYear, " , ");
        String[] tempArray = allStudentsList.split(",");

        masterStudentCount = (tempArray.length - 2) / 3;
        for(int x = 0; x < masterStudentCount; x++)
        {
            masterFirstNames[x] = tempArray[x * 3 + 1];
            masterLastNames[x] = tempArray[x * 3 + 2];
            masterSecondaryInfo[x] = tempArray[x * 3 + 3];
        }

        sortMasterList();
        filterStudents(searchBox.getText().toString());

        showAlertDialog(getString(R.string.Alert), getString(R.string.AllStudentsNotAssignedDeleted));
    }

    /**
     * Import sheet: option 1 copies the master list from the other year; option 2 is Drive when a
     * Drive account is set, otherwise Dropbox when a token is stored, otherwise a link to the
     * cloud settings screen.
     */
    public void showMasterImportSheet()
    {
        View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final BottomSheetDialog mBottomSheetDialog2 = new BottomSheetDialog(this);
        mBottomSheetDialog2.setContentView(sheetView);
        mBottomSheetDialog2.setCanceledOnTouchOutside(true);
        mBottomSheetDialog2.setCancelable(true);

        TextView titleText = (TextView)sheetView.findViewById(R.id.tvHeader);
        titleText.setText(getString(R.string.MasterListImportOptions));
        titleText.setTextColor(Color.rgb(130,130,130));

        TextView descLabel = (TextView)sheetView.findViewById(R.id.tvDescription);
        descLabel.setVisibility(View.VISIBLE);
        descLabel.setText(getString(R.string.MasterListImportMessage));
        descLabel.setTextColor(Color.rgb(130, 130, 130));

        String yearName;
        // Year 0 labels the option Year 2, and any other year labels it Year plus currentYear.
        if(currentYear == 0)
            yearName = getString(R.string.Year) + " " + (currentYear + 2);
        else
            yearName = getString(R.string.Year) + " " + currentYear;

        LinearLayout locCurrentLayout = (LinearLayout)sheetView.findViewById(R.id.ll1);
        locCurrentLayout.setVisibility(View.VISIBLE);
        TextView locCurrentText = (TextView)sheetView.findViewById(R.id.tvOption1);
        locCurrentText.setText(getString(R.string.Import) + " " + yearName + " " + getString(R.string.List));
        locCurrentText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                importMasterListFromOtherYear();
                mBottomSheetDialog2.dismiss();
            }
        });

        LinearLayout locImportLayout = (LinearLayout)sheetView.findViewById(R.id.ll2);
        locImportLayout.setVisibility(View.VISIBLE);
        TextView locImportText = (TextView)sheetView.findViewById(R.id.tvOption2);

        // Drive is checked first, so with both services linked only Drive is offered.
        if(driveCredential.getSelectedAccountName() != null)
        {
            locImportText.setText(getString(R.string.FromDrive));
            locImportText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mBottomSheetDialog2.dismiss();
                    DriveFileLister driveFileLister = new DriveFileLister();
                    driveFileLister.execute("hi", null, null);
                }
            });
        }
        else if(dropboxToken != null)
        {
            locImportText.setText(getString(R.string.FromDropbox));
            locImportText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mBottomSheetDialog2.dismiss();
                    DropboxFileLister dropboxFileLister = new DropboxFileLister();
                    dropboxFileLister.execute("hi", null, null);
                }
            });
        }
        else
        {
            locImportText.setText(getString(R.string.EnableCloudOptions));
            locImportText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mBottomSheetDialog2.dismiss();
                    Intent intent = new Intent(ManageStudentList.this, SettingsCloudAccount.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("market", market);
                    startActivity(intent);
                }
            });
        }

        TextView cancelText = (TextView)sheetView.findViewById(R.id.tvCancel);
        cancelText.setText(getString(R.string.Cancel));
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setTypeface(null, Typeface.BOLD);
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
            }
        });

        mBottomSheetDialog2.show();

        // When In Landscape Mode
        if(screenWidthDp > 500)
        {
            int width = (int)(500 * density);
            mBottomSheetDialog2.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Merges the other year's master list into the current year, switching between years 0 and 1:
     * each student not already listed is added only if their record exists in the other year, and
     * that record is copied under the current year's key.
     */
    public void importMasterListFromOtherYear()
    {
        int otherYear;
        if(currentYear == 0)
            otherYear = 1;
        else
            otherYear = 0;

        String tempStudentList = prefs.getString("allStudentsList" + otherYear, " , ");
        String[] tempStudentArray = tempStudentList.split(",");
        int tempStudentCount = (tempStudentArray.length - 2) / 3;
        // Two leading spaces plus the trimmed list keep a blank first element for the split, e.g.
        // " ,Ann,Lee,a@x, " becomes "  ,Ann,Lee,a@x,"; the trailing blank is added when saving.
        String currentStudentList = "  " + allStudentsList.trim();

        for(int x = 0; x < tempStudentCount; x++)
        {
            String firstName = tempStudentArray[x * 3 + 1], lastName = tempStudentArray[x * 3 + 2], secInfo = tempStudentArray[x * 3 + 3];
            String lookupString = firstName + "," + lastName + "," + secInfo + ",";
            String newStudentIndex = tempStudentArray[x * 3 + 1] + tempStudentArray[x * 3 + 2] + tempStudentArray[x * 3 + 3];

            // The duplicate test is a substring match on "first,last,secondary,".
            if(!currentStudentList.contains(lookupString))
            {
                String studentOtherYear = prefs.getString("year" + otherYear + newStudentIndex, "");

                // The default here is empty, so a listed student with no stored record in the
                // other year is skipped rather than given a blank record.
                if(!studentOtherYear.equals(""))
                {
                    prefsEditor.putString("year" + currentYear + newStudentIndex, studentOtherYear);
                    currentStudentList = currentStudentList + lookupString;
                }
            }
        }

        prefsEditor.putString("allStudentsList" + currentYear, currentStudentList + " ");
        prefsEditor.commit();

        // After saving, the arrays are reloaded from prefs and the usual sort, rows, filter and
        // colors sequence runs.
        reloadStudentArrays();
        sortMasterList();
        addNewStudentRows();
        filterStudents(searchBox.getText().toString());
        updateStudentColors();

        showAlertDialog(getString(R.string.Alert), getString(R.string.MasterListSuccessfullyImported));
    }

    /**
     * Lists the "/CSVImport" folder in Dropbox into the shared remote arrays; a Dropbox error is
     * swallowed and leaves remoteFileCount at 0, which onPostExecute reports as no files.
     */
    private class DropboxFileLister extends AsyncTask<String, String, String>
    {
        ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            remoteFileCount = 0;

            try
            {
                // Only the first batch returned by listFolder is read; the stored paths are the
                // lowercased ones the downloader passes back to Dropbox.
                ListFolderResult result = dropboxClient.files().listFolder("/CSVImport");
                remoteFileCount = result.getEntries().size();
                for(int x = 0; x < remoteFileCount; x++)
                {
                    remoteFileNames[x] = result.getEntries().get(x).getName();
                    dropboxFilePaths[x] = result.getEntries().get(x).getPathLower();
                }
            }
            catch(DbxException e)
            {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(progressDialog != null)
                progressDialog.dismiss();

            if(remoteFileCount > 0)
                showDropboxFileChooser();
            else
                showAlertDialog(getString(R.string.Alert), getString(R.string.NoFilesPresent));
        }
    }

    /**
     * Finds or creates a root-level folder by name, then a CSVImport folder inside it, then lists
     * the files in that folder. When several folders match, the last id seen is used. An
     * IOException at any step is swallowed, leaving whatever count had been reached.
     */
    private class DriveFileLister extends AsyncTask<String, String, String>
    {
        ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);
        boolean folderFound = false, csvFolderFound = false;
        String csvFileCountText = "", folderId = "", csvFolderId = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.RetrievingFileListFromDrive));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            try
            {
                // Check if the TeacherAidePro (v3) folder already exists
                String pageToken = null;
                do
                {
                    // The query matches non-trashed folders with exactly that name, paging until
                    // no token remains; only id and name are requested.
                    FileList result = driveService.files().list()
                            .setQ("name='" + "TeacherAidePro (v3)" + "' and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for(com.google.api.services.drive.model.File file : result.getFiles())
                    {
                        folderId = file.getId();
                        folderFound = true;
                    }
                    pageToken = result.getNextPageToken();
                }
                while(pageToken != null);

                // When no such folder exists one is created under root, so the next listing finds
                // it.
                if(!folderFound)
                {
                    // Create the TeacherAidePro (v3) folder if one doesn't already exist
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList("root"));
                    fileMetadata.setName("TeacherAidePro (v3)");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata).setFields("id").execute();
                    folderId = file.getId();
                }

                // Check for an existing CSVImport folder
                int csvFileCount = 0;
                pageToken = null;
                do
                {
                    // The CSVImport query is limited to children of folderId, so a folder of that
                    // name elsewhere is not matched.
                    FileList result = driveService.files().list()
                            .setQ("name='" + "CSVImport" + "' and '" + folderId + "' in parents and mimeType='application/vnd.google-apps.folder' and trashed = false")
                            .setSpaces("drive")
                            .setFields("nextPageToken, files(id, name)")
                            .setPageToken(pageToken)
                            .execute();

                    for(com.google.api.services.drive.model.File file : result.getFiles())
                    {
                        csvFolderId = file.getId();
                        csvFolderFound = true;
                        csvFileCount++;
                    }

                    pageToken = result.getNextPageToken();
                }
                while(pageToken != null);

                csvFileCountText = "" + csvFileCount;

                // A newly created CSVImport folder is empty, so the listing below finds nothing
                // and the user sees the no-files alert.
                if(!csvFolderFound)
                {
                    // The CSVImport folder doesn't exist yet so create one
                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setParents(Collections.singletonList(folderId));
                    fileMetadata.setName("CSVImport");
                    fileMetadata.setMimeType("application/vnd.google-apps.folder");
                    com.google.api.services.drive.model.File file = driveService.files().create(fileMetadata).setFields("id").execute();
                    csvFolderId = file.getId();
                }

                remoteFileCount = 0;
                // Only the first page of the folder's contents is read, and it lists every child,
                // with no filter on file type.
                FileList result = driveService.files().list()
                        .setSpaces("drive")
                        .setQ("'" + csvFolderId + "' in parents")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();

                for(com.google.api.services.drive.model.File file : result.getFiles())
                {
                    remoteFileNames[remoteFileCount] = file.getName();
                    driveFileIds[remoteFileCount] = file.getId();
                    remoteFileCount++;
                }
            }
            catch(IOException e)
            {

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(progressDialog != null)
                progressDialog.dismiss();

            if(remoteFileCount > 0)
                showDriveFileChooser();
            else
                showAlertDialog(getString(R.string.Alert), getString(R.string.NoFilesPresent));
        }
    }

    /**
     * Lists the fetched names; the chosen index is stored so the downloader can look up the
     * matching Dropbox path.
     */
    public void showDropboxFileChooser()
    {
        String[] fileNames = new String[remoteFileCount];
        for(int x = 0; x < remoteFileCount; x++)
            fileNames[x] = remoteFileNames[x];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectMasterListFile));
        builder.setItems(fileNames, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                selectedFileIndex = which;

                // Download the master file from Dropbox and import the data
                DropboxMasterListDownloader dmld = new DropboxMasterListDownloader();
                dmld.execute("hi", null, null);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Downloads the chosen Dropbox file to a fixed local path, then hands it to
     * importMasterListCsv on the UI thread. Download errors are ignored here; importMasterListCsv
     * then reads whatever file is at that path and does nothing if none exists.
     */
    private class DropboxMasterListDownloader extends AsyncTask<String, String, String>
    {
        ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.ImportingFileFromDropbox));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            String extr = Environment.getExternalStorageDirectory().toString();
            File downloadedFile = new File(extr, "TAPro3/CSVImport/" + "MasterListImport.csv");

            // try-with-resources closes the output stream before onPostExecute reads the file.
            try(OutputStream outputStream = new FileOutputStream(downloadedFile))
            {
                dropboxClient.files().download(dropboxFilePaths[selectedFileIndex]).download(outputStream);
            }
            catch(DbxException | IOException e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            importMasterListCsv();

            if(progressDialog != null)
                progressDialog.dismiss();
        }
    }

    public void showDriveFileChooser()
    {
        String[] fileNames = new String[remoteFileCount];
        for(int x = 0; x < remoteFileCount; x++)
            fileNames[x] = remoteFileNames[x];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectFileToRestore));
        builder.setItems(fileNames, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                selectedFileIndex = which;
                DriveMasterListDownloader ddb = new DriveMasterListDownloader();
                ddb.execute("hi", null, null);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the same fixed local path as the Dropbox downloader, so both services feed the one
     * importer; the spinner is dismissed before the import runs.
     */
    private class DriveMasterListDownloader extends AsyncTask<String, String, String>
    {
        ProgressDialog progressDialog = new ProgressDialog(ManageStudentList.this);

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.ImportMasterListBePatient));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0)
        {
            String extr = Environment.getExternalStorageDirectory().toString();
            File backupFile = new File(extr, "TAPro3/CSVImport/" + "MasterListImport.csv");

            try
            {
                OutputStream outputStream = new FileOutputStream(backupFile);
                // executeMediaAndDownloadTo writes the file's content into the stream.
                driveService.files().get(driveFileIds[selectedFileIndex]).executeMediaAndDownloadTo(outputStream);
            }
            catch(IOException e)
            {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(progressDialog != null)
                progressDialog.dismiss();

            importMasterListCsv();
        }
    }

    /**
     * Reads the downloaded file and, when its first line is the expected master-list header,
     * merges each new student into the current year: the raw line becomes the per-year record and
     * the student's key is appended to the master string. A file with another first line saves
     * nothing and shows an alert; a missing file does nothing.
     */
    public void importMasterListCsv()
    {
        String extr = Environment.getExternalStorageDirectory().toString() + "/TAPro3/CSVImport/MasterListImport.csv";
        File importFile = new File(extr);

        if(importFile.exists())
        {
            // Starts from the trimmed master string so keys append directly; the blanks are
            // restored when saving below.
            String currentStudentList = allStudentsList.trim();
            int lineCount = 0;
            boolean validFile = false;

            try
            {
                BufferedReader br = new BufferedReader(new FileReader(importFile));
                validFile = false;
                String line;
                while((line = br.readLine()) != null)
                {
                    // The first line identifies a master list file
                    if(lineCount == 0)
                    {
                        // The header must match exactly, case included; the header line itself is
                        // not imported.
                        if(line.equals("Teacher Aide Pro Master Student List"))
                            validFile = true;

                        lineCount++;
                        continue;
                    }

                    if(validFile)
                    {
                        String[] studentInfoArray = line.split(",");
                        // Only lines that split into at least 28 fields (older 28-field and
                        // current 30-field records) are imported. Other lines after a valid header
                        // are skipped without notice.
                        if(studentInfoArray.length >= 28)
                        {
                            // Elements 1 to 3 are first name, last name and secondary info, the
                            // same positions addStudent writes, so a file written by
                            // emailMasterList can be read back here.
                            String firstName = studentInfoArray[1], lastName = studentInfoArray[2], secInfo = studentInfoArray[3];
                            // Students already present, including those from earlier lines of this
                            // file, are skipped because the running string is searched.
                            if(!currentStudentList.contains(firstName + "," + lastName + "," + secInfo + ","))
                            {
                                currentStudentList = currentStudentList + firstName + "," + lastName + "," + secInfo + ",";
                                prefsEditor.putString("year" + currentYear + firstName + lastName + secInfo, line);
                            }
                        }

                        lineCount++;
                    }
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

            if(validFile)
            {
                prefsEditor.putString("allStudentsList" + currentYear, " " + currentStudentList + " ");
                prefsEditor.commit();

                reloadStudentArrays();
                sortMasterList();
                addNewStudentRows();
                filterStudents(searchBox.getText().toString());
                updateStudentColors();

                showAlertDialog(getString(R.string.Alert), getString(R.string.MasterListSuccessfullyImported));
            }
            else
                showAlertDialog(getString(R.string.Alert), getString(R.string.NotAValidMasterList));
        }
    }

    /**
     * Single-option sheet that emails the master list, plus Cancel.
     */
    public void showMasterExportSheet()
    {
        View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        final BottomSheetDialog mBottomSheetDialog2 = new BottomSheetDialog(this);
        mBottomSheetDialog2.setContentView(sheetView);
        mBottomSheetDialog2.setCanceledOnTouchOutside(true);
        mBottomSheetDialog2.setCancelable(true);

        TextView titleText = (TextView)sheetView.findViewById(R.id.tvHeader);
        titleText.setText(getString(R.string.MasterListExportOptions));
        titleText.setTextColor(Color.rgb(130,130,130));

        TextView descLabel = (TextView)sheetView.findViewById(R.id.tvDescription);
        descLabel.setVisibility(View.VISIBLE);
        descLabel.setText(getString(R.string.MasterListExportMessage));
        descLabel.setTextColor(Color.rgb(130, 130, 130));

        LinearLayout locCurrentLayout = (LinearLayout)sheetView.findViewById(R.id.ll1);
        locCurrentLayout.setVisibility(View.VISIBLE);

        TextView locCurrentText = (TextView)sheetView.findViewById(R.id.tvOption1);
        locCurrentText.setText(getString(R.string.EmailMasterList));
        locCurrentText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
                emailMasterList();
            }
        });

        TextView cancelText = (TextView)sheetView.findViewById(R.id.tvCancel);
        cancelText.setText(getString(R.string.Cancel));
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setTypeface(null, Typeface.BOLD);
        cancelText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mBottomSheetDialog2.dismiss();
            }
        });

        mBottomSheetDialog2.show();

        // When In Landscape Mode
        if(screenWidthDp > 500)
        {
            int width = (int)(500 * density);
            mBottomSheetDialog2.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Writes a header line and each master student's stored per-year record, one per line, to a
     * CSV file on external storage, then shares it through a send intent. The header is the one
     * importMasterListCsv checks, so the file can be imported again. Students without a stored
     * record are left out.
     */
    public void emailMasterList()
    {
        String masterListString = "Teacher Aide Pro Master Student List\n";
        for(int x = 0; x < masterStudentCount; x++)
        {
            String studentLine = prefs.getString("year" + currentYear + masterFirstNames[x] + masterLastNames[x] + masterSecondaryInfo[x], "");
            if(!studentLine.equals(""))
                masterListString = masterListString + studentLine + "\n";
        }
        
        String extr = Environment.getExternalStorageDirectory().toString();
        File fileName = new File(extr + "/TAPro3/CSVExport/MasterStudentList.csv");
        
        try
        {
            BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
            bw.write(masterListString);
            
            bw.flush();
            bw.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
        // The message body ends with the current date and time formatted for the device's locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
        String reportDate = dateFormat.format(new Date(System.currentTimeMillis()));

        // FileProvider with authority package name plus ".provider" turns the file into a content
        // URI, and the read-grant flag lets the receiving app open it.
        Uri triviaBookUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", fileName);

        Intent triviaBookIntent = new Intent(Intent.ACTION_SEND);
        triviaBookIntent.putExtra(Intent.EXTRA_SUBJECT, "Master student list");
        triviaBookIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.MasterStudentListEmailBody) + "\n\n" + reportDate);
        triviaBookIntent.putExtra(Intent.EXTRA_STREAM, triviaBookUri);
        triviaBookIntent.setType("text/plain");
        triviaBookIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(triviaBookIntent);
    }

    /**
     * Explains why storage access is needed for the given page and offers Retry, which requests
     * WRITE_EXTERNAL_STORAGE again; the other button closes the dialog.
     */
    public void showPermissionRationale(String page)
    {
        String reason = "";
        // The default request code is csvImportRequestCode. Only "listExport" uses
        // storageExportRequestCode, so a retry is routed back to the matching case in
        // onRequestPermissionsResult.
        int requestCode = csvImportRequestCode;
        switch(page)
        {
            case "listExport":
                reason = getString(R.string.ApproveListExportStorage) + "\n\n" + getString(R.string.AreYouSureDenyPermission);
                requestCode = storageExportRequestCode;
                break;
            case "csvImport":
                reason = getString(R.string.ApproveCSVImportStorage) + "\n\n" + getString(R.string.AreYouSureDenyPermission);
                break;
            default:
                // Any page other than the two named gets the PDF wording.
                reason = getString(R.string.ApprovePDFStorage) + "\n\n" + getString(R.string.AreYouSureDenyPermission);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.PermissionDenied));
        final int retryCode = requestCode;
        builder.setMessage(reason)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        ActivityCompat.requestPermissions(ManageStudentList.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, retryCode);
                    }
                })
                .setNegativeButton(getString(R.string.ImSure), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Used once the system will not show the request again; points the user to the app settings
     * page, where the permission has to be turned on by hand.
     */
    public void showPermissionDeniedSettings(String page)
    {
        String reason = "";
        switch(page)
        {
            case "listExport":
                reason = getString(R.string.ApproveListExportStorageDenied) + getString(R.string.SelectAppSettings);
                break;
            case "csvImport":
                reason = getString(R.string.ApproveCSVImportStorageDenied) + getString(R.string.SelectAppSettings);
                break;
            default:
                reason = getString(R.string.ApprovePDFStorageDenied) + getString(R.string.SelectAppSettings);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(reason)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(appSettings);
                        showToast(getString(R.string.TapOnPermissonsBox));
                    }
                })
                .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {

    }

    /**
     * Removes a fixed temporary photo file under the app's external folder if it exists; the
     * result of delete is not checked.
     */
    public void deleteTempPhoto()
    {
        String extr = Environment.getExternalStorageDirectory().toString();
        File photoFile = new File(extr + "/TAPro3/Photos/" + "TempPhoto.jpg");

        if(photoFile.exists())
            photoFile.delete();
    }

    /**
     * Per-student roster menu with ids 0 to 3: edit, copy to another class, toggle active status,
     * and remove. The status item's label depends on the student's current status.
     */
    public void showStudentMenu(View v, int rowIndex)
    {
        PopupMenu popup = new PopupMenu(this, v);
        String[] menuItems = new String[4];
        menuItems[0] = getString(R.string.EditStudentInfo);
        menuItems[1] = getString(R.string.CopyToAnotherClass);
        if(classStatuses[rowIndex].equals("active"))
            menuItems[2] = getString(R.string.MarkInactive);
        else
            menuItems[2] = getString(R.string.MarkActive);
        menuItems[3] = getString(R.string.Remove);

        for(int x = 0; x < 4; x++)
            popup.getMenu().add(Menu.NONE, x, Menu.NONE, menuItems[x]);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if(item.getItemId() == 0)
                {
                    Intent intent = new Intent(ManageStudentList.this, EditStudent.class);
                    intent.putExtra("scale", density);
                    intent.putExtra("deviceType", deviceType);
                    intent.putExtra("currentYear", currentYear);
                    intent.putExtra("currentTerm", currentTerm);
                    intent.putExtra("currentClass", currentClass);
                    intent.putExtra("newStudent", false);
                    // EditStudent receives the student key as first, last and secondary joined
                    // without separators, the same form the per-student prefs keys use.
                    intent.putExtra("loadNameString", classFirstNames[rowIndex] + classLastNames[rowIndex] + classSecondaryInfo[rowIndex]);
                    startActivity(intent);
                }

                if(item.getItemId() == 1)
                    showCopyStudentDialog(rowIndex);

                // Toggling recolors the row at once and writes the whole roster string through
                // saveClassStudents, which only puts, so the commit follows here.
                if(item.getItemId() == 2)
                {
                    if(classStatuses[rowIndex].equals("active"))
                    {
                        classStatuses[rowIndex] = "inactive";
                        classFirstNameViews[rowIndex].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor));
                        classLastNameViews[rowIndex].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor));
                        classSecondaryViews[rowIndex].setTextColor(ContextCompat.getColor(ManageStudentList.this, R.color.UAColor));
                    }
                    else
                    {
                        classStatuses[rowIndex] = "active";
                        classFirstNameViews[rowIndex].setTextColor(Color.rgb(30, 30, 30));
                        classLastNameViews[rowIndex].setTextColor(Color.rgb(30, 30, 30));
                        classSecondaryViews[rowIndex].setTextColor(Color.rgb(30, 30, 30));
                    }
                    saveClassStudents();
                    prefsEditor.commit();
                }

                // Removal asks for confirmation before anything is deleted.
                if(item.getItemId() == 3)
                    confirmRemoveStudent(rowIndex);

                return true;
            }
        });

        popup.show();
    }

    /**
     * Confirmation dialog; its Remove button calls removeClassStudent with the same slot index.
     */
    public void confirmRemoveStudent(int rowIndex)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.Remove) + " " + classFirstNames[rowIndex] + " " + classLastNames[rowIndex]);
        alertDialog.setMessage(getString(R.string.RemoveStudentAlertText));
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(getString(R.string.Remove), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                removeClassStudent(rowIndex);
            }
        });

        alertDialog.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Rewrites the roster without the student at rowIndex and removes that student's attendance,
     * assignment, comment and notes keys for this class only; the master list and other classes
     * are left as they are. The roster arrays are then reloaded from storage, which moves later
     * students up one slot.
     */
    public void removeClassStudent(int rowIndex)
    {
        String studentKey = classFirstNames[rowIndex] + classLastNames[rowIndex] + classSecondaryInfo[rowIndex];

        // E.g. removing slot 1 from Ann, Bob, Cy writes " ," then Ann's four fields, then Cy's,
        // then a trailing blank.
        String outputString = " ,";
        for(int x = 0; x < classStudentCount; x++)
            if(x != rowIndex)
            {
                outputString = outputString + classFirstNames[x] + ",";
                outputString = outputString + classLastNames[x] + ",";
                outputString = outputString + classSecondaryInfo[x] + ",";
                outputString = outputString + classStatuses[x] + ",";
            }
        outputString = outputString + " ";
        prefsEditor.putString("classStudentNames" + classKey, outputString);

        prefsEditor.remove("attendance" + classKey + studentKey);
        prefsEditor.remove("attendanceCom" + classKey + studentKey);
        prefsEditor.remove("as" + classKey + studentKey);
        prefsEditor.remove("assignmentCom" + classKey + studentKey);
        prefsEditor.remove("sNotes" + classKey + studentKey);
        prefsEditor.commit();

        // Update the class list
        classStudentList = prefs.getString("classStudentNames" + classKey, " , ");
        String[] tempArray = classStudentList.split(",");

        classStudentCount = (tempArray.length - 2) / 4;
        for(int x = 0; x < classStudentCount; x++)
        {
            classFirstNames[x] = tempArray[x * 4 + 1];
            classLastNames[x] = tempArray[x * 4 + 2];
            classSecondaryInfo[x] = tempArray[x * 4 + 3];
            classStatuses[x] = tempArray[x * 4 + 4];
        }

        addNewStudentRows();
        filterStudents(searchBox.getText().toString());
        updateStudentColors();
    }

    /**
     * Copies the roster student at rowIndex into another visible period of the same year and term,
     * carrying over attendance for matching calendar days, assignment results for matching
     * assignments, and notes.
     */
    public void showCopyStudentDialog(int rowIndex)
    {
        // There is one slot for each visible class except the current one, so visibleClasses - 1
        // entries, or visibleClasses when the current class is not among the visible ones.
        int slotCount = currentClass < visibleClasses ? visibleClasses - 1 : visibleClasses;
        String[] classArray = new String[slotCount];
        final int[] classPeriod = new int[slotCount];
        int classCount = 0;

        for(int x = 0; x < visibleClasses; x++)
            if(x != currentClass)
            {
                // classPeriod maps each list position back to its period, since the current period
                // is left out, e.g. current period 1 with four visible gives positions 0, 1, 2 for
                // periods 0, 2, 3.
                classPeriod[classCount] = x;

                // An empty stored name is listed with the fallback Period string.
                if(!classNames[x].equals(""))
                    classArray[classCount] = classNames[x].replace("*!", ",");
                else
                    classArray[classCount] = getString(R.string.Period) + " " + (x + 1);

                classCount++;
            }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Copy) + " " + classFirstNames[rowIndex] + " " + classLastNames[rowIndex] + " " + getString(R.string.To));
        builder.setItems(classArray, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The target key uses the chosen period with the current year and term.
                int ck = currentYear * 10000 + currentTerm * 100 + classPeriod[which];

                String lookupString = classFirstNames[rowIndex] + "," + classLastNames[rowIndex] + "," + classSecondaryInfo[rowIndex] + ",";
                String classStudentListString = prefs.getString("classStudentNames" + ck, " , ");
                String[] classStudentArray = classStudentListString.split(",");

                int targetClassStudentCount = (classStudentArray.length - 2) / 4;

                // The copy limit for the target class is one below maxClassStudents.
                if(targetClassStudentCount < maxClassStudents - 1)
                {
                    // A student already on the target roster is not copied again; the test is a
                    // substring match on the record's first three fields.
                    if(!classStudentListString.contains(lookupString))
                    {
                        classStudentListString = " " + classStudentListString.trim();
                        // The target roster is rebuilt from its trimmed form, with a leading blank
                        // and a trailing ", " after the new status.
                        classStudentListString = classStudentListString + lookupString + "active, ";
                        prefsEditor.putString("classStudentNames" + ck, classStudentListString);

                        String studentKey = classFirstNames[rowIndex] + classLastNames[rowIndex] + classSecondaryInfo[rowIndex];

                        // Retrieve the existing dates and attendance for the selected student
                        String existingDates = prefs.getString("date" + classKey, " , ");
                        String[] existingDateArray = existingDates.split(",");
                        int numberOfDays = existingDateArray.length - 2;
                        Long[] dateList = new Long[numberOfDays];

                        // Stored dates are epoch milliseconds, or epoch seconds where they hold a
                        // decimal point, as everywhere else the date lists are read.
                        for(int x = 0; x < numberOfDays; x++)
                            dateList[x] = existingDateArray[x + 1].contains(".") ? (long) (1000 * Double.parseDouble(existingDateArray[x + 1])) : Long.parseLong(existingDateArray[x + 1]);

                        String existingAttendance = prefs.getString("attendance" + classKey + studentKey, " , ");
                        String[] existingAttendanceArray = existingAttendance.split(",");

                        String existingComments = prefs.getString("attendanceCom" + classKey + studentKey, " , ");
                        String[] existingCommentArray = existingComments.split(",");

                        // Retrieve the target class dates
                        String targetClassDateString = prefs.getString("date" + ck, " , ");
                        String[] targetClassDateArray = targetClassDateString.split(",");
                        int targetClassDateCount = targetClassDateArray.length - 2;
                        Long[] targetClassDateList = new Long[targetClassDateCount];
                        for(int x = 0; x < targetClassDateCount; x++)
                            targetClassDateList[x] = targetClassDateArray[x + 1].contains(".") ? (long) (1000 * Double.parseDouble(targetClassDateArray[x + 1])) : Long.parseLong(targetClassDateArray[x + 1]);

                        Calendar targetClassCalendar = new GregorianCalendar();
                        Calendar existingClassCalendar = new GregorianCalendar();

                        String compiledAttendanceString = " ,", compiledCommentString = " ,";
                        // For each target day the first source day on the same calendar date
                        // supplies the value; days without a match get "E" and an empty comment.
                        // E.g. source days 1 and 3 with target days 1, 2, 3 give source day 1, E,
                        // source day 3.
                        for(int x = 0; x < targetClassDateCount; x++)
                        {
                            targetClassCalendar.setTimeInMillis(targetClassDateList[x]);

                            boolean dateFound = false;
                            for(int y = 0; y < numberOfDays; y++)
                            {
                                existingClassCalendar.setTimeInMillis(dateList[y]);

                                if(targetClassCalendar.get(Calendar.MONTH) == existingClassCalendar.get(Calendar.MONTH) && targetClassCalendar.get(Calendar.DATE) == existingClassCalendar.get(Calendar.DATE) && targetClassCalendar.get(Calendar.YEAR) == existingClassCalendar.get(Calendar.YEAR))
                                    if(dateFound == false)
                                    {
                                        compiledAttendanceString = compiledAttendanceString + existingAttendanceArray[y + 1] + ",";

                                        // A comment list shorter than the attendance list yields
                                        // an empty comment instead of reading past its end.
                                        if(existingCommentArray.length < y + 2)
                                            compiledCommentString = compiledCommentString + "" + ",";
                                        else
                                            compiledCommentString = compiledCommentString + existingCommentArray[y + 1] + ",";

                                        dateFound = true;
                                    }
                            }

                            if(dateFound == false)
                            {
                                compiledAttendanceString = compiledAttendanceString + "E,";
                                compiledCommentString = compiledCommentString + "" + ",";
                            }
                        }

                        compiledAttendanceString = compiledAttendanceString + " ";
                        compiledCommentString = compiledCommentString + " ";

                        prefsEditor.putString("attendance" + ck + studentKey, compiledAttendanceString);
                        prefsEditor.putString("attendanceCom" + ck + studentKey, compiledCommentString);

                        // Assignment data is copied only when both classes have the same standards
                        // setting; otherwise every target assignment is set to EXEMPT with an
                        // empty comment.
                        boolean standardsEnabled = prefs.getBoolean("standardEnabled" + classKey, false), newStandardsEnabled = prefs.getBoolean("standardEnabled" + ck, false);
                        if(standardsEnabled == newStandardsEnabled)
                        {
                            // Retrieve the current class assignment titles and values for the selected student
                            String existingAssignments = prefs.getString("title" + classKey, " , ");
                            String[] existingAssignmentArray = existingAssignments.split(",");
                            int numberOfAssignments = existingAssignmentArray.length - 2;

                            String existingMaxPoints = prefs.getString("mxp" + classKey, " , ");
                            String[] existingMaxPointsArray = existingMaxPoints.split(",");

                            existingAttendance = prefs.getString("as" + classKey + studentKey, " , ");
                            existingAttendanceArray = existingAttendance.split(",");

                            existingComments = prefs.getString("assignmentCom" + classKey + studentKey, " , ");
                            existingCommentArray = existingComments.split(",");

                            // Retrieve the target class assignment titles
                            String tcaTitles = prefs.getString("title" + ck, " , ");
                            String[] tcaTitleArray = tcaTitles.split(",");
                            int tcaCount = tcaTitleArray.length - 2;

                            String tcaMaxPoints = prefs.getString("mxp" + ck, " , ");
                            String[] tcaMaxPointsArray = tcaMaxPoints.split(",");

                            compiledAttendanceString = " ,";
                            compiledCommentString = " ,";

                            for(int x = 0; x < tcaCount; x++)
                            {
                                boolean titleFound = false;
                                for(int y = 0; y < numberOfAssignments; y++)
                                {
                                    // Assignments match when both the title and the max points
                                    // agree, and the first match is used.
                                    if(tcaTitleArray[x + 1].equals(existingAssignmentArray[y + 1]) && tcaMaxPointsArray[x + 1].equals(existingMaxPointsArray[y + 1]))
                                        if(titleFound == false)
                                        {
                                            compiledAttendanceString = compiledAttendanceString + existingAttendanceArray[y + 1] + ",";
                                            compiledCommentString = compiledCommentString + existingCommentArray[y + 1] + ",";

                                            titleFound = true;
                                        }
                                }

                                if(titleFound == false)
                                {
                                    compiledAttendanceString = compiledAttendanceString + "EXEMPT,";
                                    compiledCommentString = compiledCommentString + "" + ",";
                                }
                            }

                            compiledAttendanceString = compiledAttendanceString + " ";
                            compiledCommentString = compiledCommentString + " ";

                            prefsEditor.putString("as" + ck + studentKey, compiledAttendanceString);
                            prefsEditor.putString("assignmentCom" + ck + studentKey, compiledCommentString);
                        }
                        else
                        {
                            // Retrieve the target class assignment titles
                            String tcaTitles = prefs.getString("title" + ck, " , ");
                            String[] tcaTitleArray = tcaTitles.split(",");
                            int tcaCount = tcaTitleArray.length - 2;

                            compiledAttendanceString = " ,";
                            compiledCommentString = " ,";
                            for(int x = 0; x < tcaCount; x++)
                            {
                                compiledAttendanceString = compiledAttendanceString + "EXEMPT,";
                                compiledCommentString = compiledCommentString + "" + ",";
                            }

                            compiledAttendanceString = compiledAttendanceString + " ";
                            compiledCommentString = compiledCommentString + " ";

                            prefsEditor.putString("as" + ck + studentKey, compiledAttendanceString);
                            prefsEditor.putString("assignmentCom" + ck + studentKey, compiledCommentString);
                        }

                        // Copy the set of student notes to the new class
                        String existingNotes = prefs.getString("sNotes" + classKey + studentKey, " , ");
                        // Notes are copied whole, replacing any notes the student already had in
                        // the target class.
                        prefsEditor.putString("sNotes" + ck + studentKey, existingNotes);

                        // One commit writes the roster, attendance, assignment and notes changes
                        // together; the shown roster does not change, since the copy goes to
                        // another class.
                        prefsEditor.commit();
                    }
                    else
                        showAlertDialog(getString(R.string.Alert), getString(R.string.StudentAlreadyPresentInClass));
                }
                else
                    showAlertDialog(getString(R.string.Alert), getString(R.string.ClassHasMaxStudents));
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Roster header menu with ids 0 to 3: rename the class, remove all students, reset the class,
     * and export.
     */
    public void classRosterPopup(View v)
    {
        PopupMenu popup = new PopupMenu(this, v);
        String[] menuItems = new String[4];
        menuItems[0] = getString(R.string.EditClassNames);
        menuItems[1] = getString(R.string.RemoveAllStudents);
        menuItems[2] = getString(R.string.ResetClass);
        menuItems[3] = getString(R.string.ExportClassLists);

        for(int x = 0; x < menuItems.length; x++)
            popup.getMenu().add(Menu.NONE, x, Menu.NONE, menuItems[x]);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if(item.getItemId() == 0)
                    showEditClassNameDialog();
                if(item.getItemId() == 1)
                    confirmRemoveAllStudents();
                if(item.getItemId() == 2)
                    confirmResetClass();
                if(item.getItemId() == 3)
                    showExportSheet();

                return true;
            }
        });

        popup.show();
    }

    /**
     * Non-cancellable confirmation; Reset passes this screen, the year, term and period to
     * BackupRestoreActivity.clearPeriodData, then empties the roster arrays in memory and redraws
     * the now-empty roster column.
     */
    public void confirmResetClass()
    {
        AlertDialog.Builder alertViewBuilder = new AlertDialog.Builder(this);
        alertViewBuilder.setCancelable(false);
        alertViewBuilder.setTitle(getString(R.string.ResetClass));
        alertViewBuilder.setMessage(getString(R.string.ResetClassMessage));

        alertViewBuilder.setPositiveButton(getString(R.string.ResetTitle), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                BackupRestoreActivity bra = new BackupRestoreActivity();
                bra.clearPeriodData(ManageStudentList.this, currentYear, currentTerm, currentClass, true);
                showAlertDialog(getString(R.string.Alert), String.format(getResources().getString(R.string.AllClassDataHasBeenDeleted), classNames[currentClass].replace("*!", ",")));

                classStudentList = prefs.getString("classStudentNames" + classKey, " , ");

                classStudentCount = 0;
                // Every slot up to maxClassStudents is cleared, not only those below the old
                // count.
                for(int x = 0; x < maxClassStudents; x++)
                {
                    classFirstNames[x] = "";
                    classLastNames[x] = "";
                    classSecondaryInfo[x] = "";
                    classStatuses[x] = "";
                }

                addNewStudentRows();
                filterStudents(searchBox.getText().toString());
            }
        });

        alertViewBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        alertViewBuilder.create().show();
    }

    /**
     * Removes each roster student's per-class records and then the roster key itself; reading the
     * removed key returns the default " , ".
     */
    public void confirmRemoveAllStudents()
    {
        AlertDialog.Builder alertViewBuilder = new AlertDialog.Builder(this);
        alertViewBuilder.setCancelable(false);
        alertViewBuilder.setTitle(getString(R.string.DeleteClassStudentsHeader) + " " + classNames[currentClass].replace("*!", ","));
        alertViewBuilder.setMessage(getString(R.string.AllStudentsDeleteMessage));

        alertViewBuilder.setPositiveButton(getString(R.string.RemoveAllStudents), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                for(int x = 0; x < classStudentCount; x++)
                {
                    String studentKey = classFirstNames[x] + classLastNames[x] + classSecondaryInfo[x];
                    prefsEditor.remove("attendance" + classKey + studentKey);
                    prefsEditor.remove("attendanceCom" + classKey + studentKey);
                    prefsEditor.remove("as" + classKey + studentKey);
                    prefsEditor.remove("assignmentCom" + classKey + studentKey);
                    prefsEditor.remove("sNotes" + classKey + studentKey);
                }

                prefsEditor.remove("classStudentNames" + classKey);
                prefsEditor.commit();

                // Update the class array list
                classStudentList = prefs.getString("classStudentNames" + classKey, " , ");
                String[] classStudentArray = classStudentList.split(",");
                // The default splits into 2 parts, so (2-2)/4 = 0 and filterStudents shows no
                // roster rows.
                classStudentCount = (classStudentArray.length - 2) / 4;

                addNewStudentRows();
                filterStudents(searchBox.getText().toString());
            }
        });

        alertViewBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        alertViewBuilder.create().show();
    }

    /**
     * Edits the current period's name. On save, commas become "*!" and line breaks are dropped so
     * the name stays one element of the comma-joined list, then all maxClasses names are written
     * back under "cn" plus year*100+term.
     */
    public void showEditClassNameDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.EditClassNames));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(spacing * 2, spacing, spacing * 2, spacing);

        final int inputWidth = (int)(density * 180);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setWidth(inputWidth);
        // The field shows the stored name with commas restored, and the cursor is placed at its
        // end.
        input.setText(classNames[currentClass].replace("*!", ","));
        input.setHint(getString(R.string.Period) + " " + (currentClass + 1));
        input.setSelection(input.getText().length());

        layout.addView(input);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                classNames[currentClass] = input.getText().toString().replace(",", "*!").replace("\n", "").replace("\r", "");
                // The header shows the typed text as entered, while the array keeps the encoded
                // form.
                classNameView.setText(input.getText().toString());

                // Save the class names to shared preferences
                String classList2 = " ,";
                // The saved string starts with " ," and ends with a blank, so period x lands at
                // element x+1 when onCreate reads it.
                for(int x = 0; x < maxClasses; x++)
                    classList2 = classList2 + classNames[x] + ",";

                int cKey = currentYear * 100 + currentTerm;
                prefsEditor.putString("cn" + cKey, classList2 + " ");
                prefsEditor.commit();

                // The keyboard is hidden on both buttons.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Rebuilds the roster string from the arrays in the four-field format with blank ends and puts
     * it without committing; the caller commits.
     */
    public void saveClassStudents()
    {
        String outputString = " ,";
        for(int x = 0; x < classStudentCount; x++)
        {
            outputString = outputString + classFirstNames[x] + ",";
            outputString = outputString + classLastNames[x] + ",";
            outputString = outputString + classSecondaryInfo[x] + ",";
            outputString = outputString + classStatuses[x] + ",";
        }
        outputString = outputString + " ";

        prefsEditor.putString("classStudentNames" + classKey, outputString);
    }

    /**
     * Colors roster rows by status: "active" in dark grey, any other value in the UAColor. It
     * needs row views for every index below classStudentCount, so callers run addNewStudentRows
     * first.
     */
    public void updateStudentColors()
    {
        for(int x = 0; x < classStudentCount; x++)
        {
            if(classStatuses[x].equals("active"))
            {
                classFirstNameViews[x].setTextColor(Color.rgb(30, 30, 30));
                classLastNameViews[x].setTextColor(Color.rgb(30, 30, 30));
                classSecondaryViews[x].setTextColor(Color.rgb(30, 30, 30));
            }
            else
            {
                classFirstNameViews[x].setTextColor(ContextCompat.getColor(this, R.color.UAColor));
                classLastNameViews[x].setTextColor(ContextCompat.getColor(this, R.color.UAColor));
                classSecondaryViews[x].setTextColor(ContextCompat.getColor(this, R.color.UAColor));
            }
        }
    }

    /**
     * Saves a pending visible-class change, then finishes; the superclass is not called, so finish
     * alone closes the screen.
     */
    @Override
    public void onBackPressed()
    {
        // Save the number of visible classes to shared preferences if changed
        if(visibleClassesChanged)
        {
            visibleClassesChanged = false;
            prefsEditor.putInt("visibleClasses", visibleClasses);
            prefsEditor.commit();
        }

        finish();
    }
}
