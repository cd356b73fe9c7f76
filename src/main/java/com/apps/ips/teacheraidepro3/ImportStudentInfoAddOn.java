/*
 * Imports student roster data from a Google Sheet by running an Apps Script function, then stores
 * the rows in the app's SharedPreferences records. onCreate builds a scrollable grid and reads the
 * document id, session state and account from the launching intent. onStart confirms or picks the
 * Google account, and fetchIfAuthorized checks Play services, the account and the network before
 * FetchSheetDataTask runs the script off the UI thread. The returned rows become comma-separated
 * lines that fill cellValues, and buildGrid then populateTable draw them under one "Select" header
 * per column. After the user gives each column a category, readColumnSelections records which
 * column holds which category, and the period picker leads to saveStudentData, which merges rows
 * into the year's master list and optionally into one class.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.script.Script;
import com.google.api.services.script.model.ExecutionRequest;
import com.google.api.services.script.model.Operation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity launched with add-on extras; it implements the EasyPermissions callbacks so that the
 * GET_ACCOUNTS permission result can be routed back through EasyPermissions.
 */
public class ImportStudentInfoAddOn extends AppCompatActivity implements
        EasyPermissions.PermissionCallbacks {

    /**
     * Registered in onCreate for connectivity broadcasts and unregistered in onDestroy, so it only
     * runs while the activity exists.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Refreshes the shared flag on every connectivity change; the toast appears only when
            // the connection is lost.
            networkConnected = isNetworkConnected();
            if (!networkConnected) {
                Toast.makeText(context, R.string.no_network,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Distinct request codes let onActivityResult and EasyPermissions tell apart the account
     * picker, the authorization screen, the Play services dialog and the permission request.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    /**
     * OAuth scope requested for the credential; it grants spreadsheet access to the script call.
     */
    private static final String[] SCOPES = { "https://www.googleapis.com/auth/spreadsheets" };

    /**
     * Updated by the receiver and at the end of onCreate, but fetchIfAuthorized queries the
     * network again rather than reading this flag.
     */
    private boolean networkConnected;
    private NetworkChangeReceiver networkReceiver;

    /**
     * periodCount fixes the period picker at 20 class entries plus the master-list entry;
     * selectedPeriod is -1 when only the master list is chosen.
     */
    int currentMarkingPeriod, currentYear, firstRunState, selectedPeriod,
            periodCount = 20;

    float density;
    double layoutScale;
    LinearLayout headerLayout;
    TableRow selectRow;
    TextView cornerCell;
    TableLayout rowNumberTable, dataTable;
    TextView[] rowNumberViews;
    TextView[] headerLabels;
    TextView periodSelectText;
    /**
     * Indexed [row][column]; created by buildGrid and attached to rows by populateTable.
     */
    TextView[][] cellViews;
    LinearLayout[] selectLayouts;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Slot k is true when some column is mapped to category k (0 first name, 1 last name, 2 ID,
     * then gender through parent 2 email up to 15); filled by readColumnSelections.
     */
    boolean[] columnSelected;
    /**
     * For each category slot set in columnSelected, the sheet column index that holds it;
     * saveStudentData reads cellValues through it.
     */
    int[] columnIndex;
    TableRow[] rowNumberRows;
    TableRow[] dataRows;
    /**
     * Raw cell text per row and column, filled in onPostExecute and capped at maxRows by
     * maxColumns.
     */
    String[][] cellValues;
    /**
     * Header and body scroll views are linked by listeners in onCreate so the column headers stay
     * aligned with the cells.
     */
    private ObservableHorizontalScrollView headerScroll = null;
    private ObservableHorizontalScrollView bodyScroll = null;

    int rowCount, columnCount, allocatedRows, allocatedDataRows, textSize,
            maxRows, maxColumns, maxHeaderCount;
    /**
     * sheetNotWorking blocks header resizing after a one-cell response; fetchSucceeded is reset to
     * true before each fetch and cleared by any failure in the background work.
     */
    boolean sheetNotWorking, fetchSucceeded, masterRosterOnly, dataLoaded;
    String studentGender,
            studentCell, studentAddress, studentEmail, studentAdvisor,
            parent1Name, parent1Phone1, parent1Phone2, parent1Email,
            parent2Name, parent2Phone1, parent2Phone2, parent2Email,
            sessionState, documentId, screenSizeClass;

    /**
     * Passed as the SharedPreferences mode; 0 is Context.MODE_PRIVATE.
     */
    int privateMode = 0;
    int screenWidth;
    int screenHeight;
    Account account;

    GoogleAccountCredential credential;
    Script scriptService;
    /**
     * Transport and JSON factory are shared by every Script service instance built in onStart and
     * onActivityResult.
     */
    final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    /**
     * Identifies the Apps Script project whose function named below is run with the add-on session
     * state.
     */
    String scriptId = "SCRIPT_ID_PLACEHOLDER";
    String scriptFunctionName = "getSelectedCells";

    /**
     * Shared by all column header labels; buildGrid stores each label's column index as its tag,
     * so a tap opens the category picker for that column.
     */
    View.OnClickListener selectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int column = (int) v.getTag();
            showColumnPicker(column);
        }

    };

    // extends the read timeout of every request for long-running script executions
    private static HttpRequestInitializer withReadTimeout(
            final HttpRequestInitializer initializer) {

        // Wraps the credential so authorization still happens first, then sets the read timeout to
        // 380000 ms, a little over six minutes.
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
                initializer.initialize(request);
                request.setReadTimeout(380000);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The document id, session state and account arrive as add-on extras; the session state is
        // sent with every script execution and the account name is compared in onStart.
        documentId = getIntent()
                .getStringExtra("com.google.android.apps.docs.addons.DocumentId");
        sessionState = getIntent().getStringExtra(
                "com.google.android.apps.docs.addons.SessionState");
        account = getIntent().getParcelableExtra(
                "com.google.android.apps.docs.addons.Account");
        int backgroundResource;

        // Capacity limits: data beyond 200 rows or 50 columns is truncated when a response is
        // loaded.
        maxRows = 200;
        maxColumns = 50;
        maxHeaderCount = 200;

        columnSelected = new boolean[maxColumns];
        columnIndex = new int[maxColumns];

        // Cell views are sized by maxHeaderCount rows (200), which matches maxRows, so every
        // loaded row has a view slot.
        cellViews = new TextView[maxHeaderCount][maxColumns];
        rowNumberViews = new TextView[maxHeaderCount];
        selectLayouts = new LinearLayout[maxColumns];
        headerLabels = new TextView[maxColumns];

        rowNumberRows = new TableRow[maxRows];
        dataRows = new TableRow[maxRows];
        cellValues = new String[maxRows][maxColumns];
        rowCount = 0;
        columnCount = 0;
        allocatedRows = 0;
        allocatedDataRows = 0;
        dataLoaded = false;

        // Resolves the borderless ripple background from the theme so the period picker area gives
        // touch feedback.
        TypedValue outValue = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
                outValue, true);
        backgroundResource = outValue.resourceId;

        // Current year, marking period and first-run state are read once here; the year and
        // marking period form the keys used by the period picker and saveStudentData.
        prefs = getSharedPreferences("UserDB", this.privateMode);
        prefsEditor = prefs.edit();
        currentYear = prefs.getInt("currentYear", 0);
        currentMarkingPeriod = prefs.getInt("currentMP", 0);
        firstRunState = prefs.getInt("firstRunDialog", 0);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        textSize = 14;

        layoutScale = 1.3;
        density = getResources().getDisplayMetrics().density;
        // Screen size class comes from the smallest side in dp: 1080x1920 px at density 3 gives
        // 360x640 dp, smallest 360, so "phone" and a portrait lock; below 720 gives "mtablet",
        // otherwise "ltablet".
        int widthDp = (int) (screenWidth / density);
        int heightDp = (int) (screenHeight / density);
        int smallestWidth = (widthDp > heightDp) ? heightDp : widthDp;
        if (smallestWidth < 480) {
            screenSizeClass = "phone";
        } else if (smallestWidth < 720) {
            screenSizeClass = "mtablet";
        } else {
            screenSizeClass = "ltablet";
        }
        // Tablets keep their current orientation and phones are forced to portrait.
        if (screenSizeClass.equals("ltablet") || screenSizeClass.equals("mtablet"))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
        else
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        float textScale = density;
        int smallPad = (int) (5 * density);
        int padding = (int) (4 * textScale);

        // Row numbers live in their own table beside the data table, so only the data table
        // scrolls horizontally while both scroll vertically together inside gridScroll.
        rowNumberTable = new TableLayout(this);
        rowNumberTable.setBackgroundColor(Color.rgb(60, 60, 60));

        dataTable = new TableLayout(this);
        dataTable.setBackgroundColor(Color.rgb(60, 60, 60));

        LinearLayout rootlayout = new LinearLayout(this);
        rootlayout.setOrientation(LinearLayout.VERTICAL);
        rootlayout.setBackgroundColor(Color.rgb(240,240,240));
        Toolbar toolbar= new Toolbar(this);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable backArrow= getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getString(R.string.DataFromGoogleSheet));
        rootlayout.addView(toolbar);

        headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout bodyContainer = new LinearLayout(this);
        bodyContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout gridLayout = new LinearLayout(this);
        gridLayout.setOrientation(LinearLayout.HORIZONTAL);
        ScrollView gridScroll = new ScrollView(this);
        gridScroll.setScrollbarFadingEnabled(false);
        gridScroll.setHorizontalFadingEdgeEnabled(false);

        headerScroll = new ObservableHorizontalScrollView(this);
        headerScroll.setScrollbarFadingEnabled(false);
        bodyScroll = new ObservableHorizontalScrollView(this);
        bodyScroll.setScrollbarFadingEnabled(false);

        // keep the header and body horizontally scrolled in step
        headerScroll.setScrollViewListener(new ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                bodyScroll.scrollTo(x, y);
            }});
        bodyScroll.setScrollViewListener(new ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
                headerScroll.scrollTo(x, y);
            }});

        // Corner width uses the same 20 dp formula as the row-number cells in buildGrid; the extra
        // 4 px covers those cells' 2 px left and right margins so the header starts where the data
        // columns start.
        int cornerHeight = (int) ((30 * density * layoutScale) + 0.5f);
        int cornerWidth = (int) ((20 * density * layoutScale) + 0.5f);

        cornerCell = new TextView(this);
        cornerCell.setWidth(cornerWidth+4);
        cornerCell.setHeight(cornerHeight);
        cornerCell.setBackgroundColor(Color.rgb(240,240,240));
        selectRow = new TableRow(this);

        // View tree: the corner and the header scroller form the top strip; row numbers plus the
        // horizontally scrolled data table sit inside one vertical ScrollView.
        headerContainer.addView(cornerCell);
        headerContainer.addView(headerScroll);
        headerScroll.addView(headerLayout);
        bodyScroll.addView(dataTable);
        bodyContainer.addView(bodyScroll);
        gridLayout.addView(rowNumberTable);
        gridLayout.addView(bodyContainer);
        gridScroll.addView(gridLayout);


        TextView classPickerLabel = new TextView(this);
        classPickerLabel.setText(getString(R.string.AddSheetImportDataFormat));
        classPickerLabel.setTextSize(textSize);
        classPickerLabel.setTextColor(Color.rgb(30, 30, 30));
        classPickerLabel.setGravity(Gravity.START);
        classPickerLabel.setPadding(3 * smallPad, 2 * smallPad, smallPad, 0);
        LinearLayout classPickerLayout = new LinearLayout(this);
        classPickerLayout.setOrientation(LinearLayout.VERTICAL);
        classPickerLayout.setGravity(Gravity.CENTER_VERTICAL);
        classPickerLayout.setBackgroundResource(backgroundResource);
        TextView periodSelectLable = new TextView(this);
        periodSelectLable.setText(getString(R.string.ExportTo));
        periodSelectLable.setTextSize(textSize + 3);
        periodSelectLable.setTextColor(Color.rgb(30, 30, 30));
        periodSelectLable.setGravity(Gravity.START);
        periodSelectLable.setPadding(3 * smallPad, 2 * smallPad, smallPad, 0);
        periodSelectText = new TextView(this);
        periodSelectText.setTextSize(textSize + 2);
        periodSelectText.setTextColor(Color.rgb(120, 120, 120));
        periodSelectText.setText(getString(R.string.SelectPeriod));
        periodSelectText.setGravity(Gravity.START);
        periodSelectText.setPadding(3 * smallPad, 0, smallPad, 2 * smallPad);
        // Tapping the destination area first re-reads the column mappings; it needs every column
        // labelled (none left at "Select") and at least one of first name, last name or ID before
        // the period picker opens.
        classPickerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                readColumnSelections();
                if (allHeadersSelected) {
                    if (columnSelected[0] || columnSelected[1]
                            || columnSelected[2])
                        showPeriodPicker();
                    else {
                        showAlert(getString(R.string.Alert),
                                getString(R.string.NameOrIDMustBePresent));
                    }
                } else {
                    showAlert(getString(R.string.Alert),
                            getString(R.string.importSelectAllHeaders));
                }
            }
        });

        classPickerLayout.addView(periodSelectLable);
        classPickerLayout.addView(periodSelectText);

        // Connectivity changes are tracked through the legacy broadcast; the flag is then
        // initialized once directly.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
        networkConnected = isNetworkConnected();
        // Initialize credentials and service object.
        credential = GoogleAccountCredential
                .usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        ScrollView infoScroller = new ScrollView(this);
        infoScroller.setScrollbarFadingEnabled(false);
        LinearLayout vertLayout = new LinearLayout(this);
        vertLayout.setOrientation(LinearLayout.VERTICAL);
        // On wide screens the instructions and picker occupy a left panel two fifths of the screen
        // width, with the grid to its right.
        vertLayout.setLayoutParams(new LinearLayout.LayoutParams(2 * screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
        vertLayout.setPadding(padding, padding, padding, padding);

        LinearLayout gradesLayout = new LinearLayout(this);
        gradesLayout.setOrientation(LinearLayout.VERTICAL);
        gradesLayout.setPadding(padding, padding, padding, padding);

        LinearLayout horizontalLayout = new LinearLayout(this);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        infoScroller.addView(vertLayout);
        horizontalLayout.addView(infoScroller);
        horizontalLayout.addView(gradesLayout);

        TextView spacer = new TextView(this);
        spacer.setText(" ");

        // Below 700 dp width everything stacks vertically; otherwise the side-by-side layout is
        // used.
        if (widthDp < 700) {
            rootlayout.addView(classPickerLabel);
            rootlayout.addView(spacer);
            rootlayout.addView(classPickerLayout);
            rootlayout.addView(headerContainer);
            rootlayout.addView(gridScroll);

        } else {
            vertLayout.addView(classPickerLabel);
            vertLayout.addView(spacer);
            vertLayout.addView(classPickerLayout);
            gradesLayout.addView(headerContainer);
            gradesLayout.addView(gridScroll);
            rootlayout.addView(horizontalLayout);
        }
        setContentView(rootlayout);
    }

    /**
     * Annotated so EasyPermissions calls this again after GET_ACCOUNTS is granted, which then
     * opens the account picker.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.ScriptAccessContacts),
                    REQUEST_PERMISSION_GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    /**
     * The Up button only closes the activity; the superclass still handles the item afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // respond to the action bar's Up/Home button
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        if (networkReceiver != null)
            unregisterReceiver(networkReceiver);
    }
    /**
     * Runs on every start: before the first-run flag is set it only shows a blocking alert;
     * otherwise it needs GET_ACCOUNTS, then a saved account that matches the add-on account,
     * before building the Script service and fetching.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (firstRunState == 0) {
            showFirstRunAlert();
        } else {
            if (EasyPermissions.hasPermissions(this,
                    Manifest.permission.GET_ACCOUNTS)) {
                String savedAccount = prefs.getString("script_account",
                        null);
                if (savedAccount != null) {
                    // A saved account is reused only if it equals the account passed by the
                    // add-on; a different saved name is removed and the picker is shown instead.
                    if (savedAccount.equals(account.name)) {
                        credential.setSelectedAccountName(savedAccount);
                        scriptService = new Script.Builder(
                                httpTransport,
                                jsonFactory,
                                withReadTimeout(credential))
                                .setApplicationName(
                                        getString(R.string.app_name))
                                .build();
                        fetchIfAuthorized();
                    } else {
                            prefsEditor.remove("script_account");
                            prefsEditor.commit();
                            startActivityForResult(
                                    credential.newChooseAccountIntent(),
                                    REQUEST_ACCOUNT_PICKER);
                    }
                } else {
                    startActivityForResult(
                            credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                }
            } else {
                EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.ScriptAccessContacts),
                        REQUEST_PERMISSION_GET_ACCOUNTS,
                        Manifest.permission.GET_ACCOUNTS);
            }
        }
    }

    /**
     * Results of the three request codes: authorization success retries the fetch, denial closes
     * the activity; a picked account is saved, applied and used to build the service; a failed
     * Play services dialog triggers another check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_AUTHORIZATION:
                if (resultCode == RESULT_OK) {
                    fetchIfAuthorized();
                } else {
                    showErrorAndFinish("Authorization not provided.");
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // Requires an OK result with extras; otherwise nothing happens and no fetch
                // starts.
                if (resultCode == RESULT_OK && data != null
                        && data.getExtras() != null) {
                    String accountName = data
                            .getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        prefsEditor.putString("script_account",
                                accountName);
                        prefsEditor.commit();
                        credential.setSelectedAccountName(accountName);
                        scriptService = new Script.Builder(httpTransport,
                                jsonFactory, withReadTimeout(credential))
                                .setApplicationName(
                                        getString(R.string.app_name)).build();
                        fetchIfAuthorized();
                    }
                }
                break;
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != RESULT_OK) {
                    checkPlayServices();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the activity with a cancelled result for the caller.
     */
    public void cancel(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Used when authorization is refused: shows the message, marks the result cancelled and
     * finishes.
     */
    private void showErrorAndFinish(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns false when no active network exists as well as when it exists but is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A user-resolvable problem shows the Play services dialog and returns false; any other
     * non-success status also returns false, only without a dialog.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showPlayServicesError(connectionStatusCode);
            return false;
        }
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Posted to the UI thread so it can be called from any thread; the dialog result returns
     * through REQUEST_GOOGLE_PLAY_SERVICES.
     */
    void showPlayServicesError(final int connectionStatusCode) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GoogleApiAvailability apiAvailability =  GoogleApiAvailability.getInstance();
                apiAvailability.getErrorDialog(
                        ImportStudentInfoAddOn.this,
                        connectionStatusCode,
                        REQUEST_GOOGLE_PLAY_SERVICES)
                        .show();
            }
        });
    }

    /**
     * Runs the script with no parameters; a script-side error becomes an IOException carrying the
     * formatted message, otherwise the rows are parsed and may be null when the response has no
     * result.
     */
    private List<String> runScriptForRows(String functionName) throws IOException {
        List<String> responseRows = null;
        Operation op = executeScript(functionName, null);
        if (op.getError() != null) {
            throw new IOException(buildErrorMessage(op));
        }

        responseRows = parseResponseRows(op);

        return responseRows;
    }

    /**
     * Builds the message from the first error detail: its errorMessage, then one
     * "function:lineNumber" line per script stack entry when a trace is present.
     */
    private String buildErrorMessage(Operation op) {
        if (op.getError() == null) {
            return null;
        }

        Map<String, Object> err = op.getError().getDetails().get(0);
        List<Map> trace = (List<Map>) err.get("scriptStackTraceElements");
        StringBuilder msg = new StringBuilder(getString(R.string.script_error));
        msg.append(err.get("errorMessage"));

        if (trace != null) {
            msg.append(getString(R.string.script_error_trace));
            for (Map elem : trace) {
                msg.append("\n  ");
                msg.append(elem.get("function"));
                msg.append(":");
                msg.append(elem.get("lineNumber"));
            }
        }

        msg.append("\n");
        return msg.toString();
    }

    // turns each returned row into one comma-terminated line of cleaned cell values
    private List<String> parseResponseRows(Operation op) {
        // Returns null when the response or its "result" entry is missing; otherwise one string
        // per sheet row.
        List<String> responseRows = null;
        if (op.getResponse() != null
                && op.getResponse().get("result") != null) {
            List<List> result = (List<List>) (op.getResponse().get("result"));
            responseRows = new ArrayList<>();

            StringBuilder recordBuilder = new StringBuilder();
            String cell, row;

            for (List rowLines : result) {
                for (Object rowCell : rowLines) {
                    // Commas are stripped and line breaks become spaces so later splitting on ","
                    // and "\n" keeps cells and rows apart; cells ["Ann", "Lee, Jr"] give "Ann,Lee
                    // Jr, \n".
                    cell = rowCell.toString().replace(",", "").replace("\n", " ").replace("\r", " ");
                    cell = cell.trim();
                    row = cell + ",";
                    recordBuilder.append(row);
                }
                // Each row ends in " \n", so after joining and splitting on newlines every row
                // line ends with a ", " fragment that onPostExecute subtracts when counting
                // columns.
                recordBuilder.append(" \n");
                {
                    responseRows.add(recordBuilder.toString());
                    recordBuilder.setLength(0);
                }

            }
        }

        return responseRows;
    }

    /**
     * Blocking network call, so it must run off the UI thread; it relies on scriptService having
     * been built in onStart or onActivityResult.
     */
    private Operation executeScript(String functionName, List<Object> params)
            throws IOException {


        ExecutionRequest request = new ExecutionRequest().setFunction(
                functionName).setDevMode(false)
                .setSessionState(sessionState);
        if (params != null) {
            request.setParameters(params);
        }
        // Executes the request synchronously and returns the Operation, whose error or response
        // the callers inspect.
        return scriptService.scripts().run(scriptId, request).execute();
    }

    /**
     * Creates fresh views for the current rowCount and columnCount; it only builds them, and
     * populateTable attaches them.
     */
    public void buildGrid() {

        int coreValueHorPad = (int) (5 * density);
        // Pixel sizes from dp: at density 2, (80 * 2 * 1.3) + 0.5 gives 208 px for the minimum
        // cell width and 52 px for the row-number width.
        int boxWidth = (int) ((80 * density * layoutScale) + 0.5f);
        int actionHeight = (int) ((45 * density * layoutScale) + 0.5f);
        int rowNumberWidth = (int) ((20 * density * layoutScale) + 0.5f);
        int boxHeight = (int) ((30 * density * layoutScale));

        for (int i = 0; i < columnCount; i++) {

            selectLayouts[i] = new LinearLayout(this);

            headerLabels[i] = new TextView(this);
            headerLabels[i].setGravity(Gravity.CENTER);
            headerLabels[i].setText(getString(R.string.Select));
            headerLabels[i].setTypeface(null, Typeface.BOLD);
            headerLabels[i].setBackgroundColor(Color.rgb(248,120,120));
            headerLabels[i].setTextColor(Color.WHITE);
            // The tag stores the column index read back by selectClickListener.
            headerLabels[i].setTag(i);
            headerLabels[i].setSingleLine(false);
            headerLabels[i].setHeight(actionHeight);
            headerLabels[i].setOnClickListener(selectClickListener);
            selectLayouts[i].addView(headerLabels[i]);
        }
        // Row numbers are shown 1-based, while rows are indexed from 0.
        for (int i = 0; i < rowCount; i++) {
            rowNumberViews[i] = new TextView(this);
            rowNumberViews[i].setTextColor(Color.BLACK);
            rowNumberViews[i].setBackgroundColor(Color.LTGRAY);
            rowNumberViews[i].setWidth(rowNumberWidth);
            rowNumberViews[i].setText("" + (i + 1));
            rowNumberViews[i].setHeight(boxHeight);
            rowNumberViews[i].setGravity(Gravity.CENTER);
            rowNumberRows[i] = new TableRow(this);
            dataRows[i] = new TableRow(this);
            for (int j = 0; j < columnCount; j++) {
                cellViews[i][j] = new TextView(this);
                cellViews[i][j].setTextColor(Color.rgb(60,60,60));
                cellViews[i][j].setBackgroundColor(Color.WHITE);
                cellViews[i][j].setMinWidth(boxWidth);
                cellViews[i][j].setHeight(boxHeight);
                cellViews[i][j].setPadding(coreValueHorPad, 0, coreValueHorPad, 0);
                cellViews[i][j].setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Clears both tables and the header strip, then re-adds the row numbers, one header per column
     * and the data rows with the text from cellValues; buildGrid must run first so the views
     * exist.
     */
    public void populateTable() {
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
        int leftMargin = 2;
        int topMargin = 1;
        int rightMargin = 2;
        int bottomMargin = 1;

        // Every cell gets a 2 px horizontal and 1 px vertical margin, which together with the
        // header widths in syncHeaderWidths keeps the columns lined up.
        tableRowParams.setMargins(leftMargin, topMargin, rightMargin,
                bottomMargin);

        rowNumberTable.removeAllViews();
        selectRow.removeAllViews();
        dataTable.removeAllViews();
        headerLayout.removeAllViews();
        for (int i = 0; i < allocatedRows; i++) {
            rowNumberRows[i].removeAllViews();
        }
        for (int i = 0; i < allocatedDataRows; i++) {
            dataRows[i].removeAllViews();
        }

        for (int i = 0; i < allocatedRows; i++) {
            dataRows[i].removeAllViews();

        }

        // Each row-number row and data row is added as its own table row so the two tables have
        // matching heights per row.
        for (int i = 0; i < rowCount; i++) {
            rowNumberRows[i].addView(rowNumberViews[i], tableRowParams);
            rowNumberTable.addView(rowNumberRows[i], new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
        for (int i = 0; i < columnCount; i++) {
            selectRow.addView(selectLayouts[i], tableRowParams);
        }
        headerLayout.addView(selectRow);

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                cellViews[i][j].setText(cellValues[i][j]);
                dataRows[i].addView(cellViews[i][j], tableRowParams);
            }
            dataTable.addView(dataRows[i], new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Offers "Ignore" plus every category whose label is not already on some column header; the
     * chosen label is written onto the tapped header and turns it green.
     */
    public void showColumnPicker(final int columnNumber) {
        String studentFirstNameToken = getString(R.string.importStudentFirstName);
        String studentLastNameToken = getString(R.string.importStudentLastName);
        String studentIDToken = getString(R.string.importStudentID);
        String studentGenderToken = getString(R.string.importStudentGender);
        String studentCellToken = getString(R.string.importStudentCell);
        String studentAddressToken = "Student address";
        String studentEmailToken = getString(R.string.importStudentEmail);
        String studentAdvisorToken = getString(R.string.importStudentAdvisor);
        String parent1NameToken = getString(R.string.importParent1Name);
        String parent1Phone1Token = getString(R.string.importParent1Phone1);
        String parent1Phone2Token = getString(R.string.importParent1Phone2);
        String parent1EmailToken = getString(R.string.importParent1Email);
        String parent2NameToken = getString(R.string.importParent2Name);
        String parent2Phone1Token = getString(R.string.importParent2Phone1);
        String parent2Phone2Token = getString(R.string.importParent2Phone2);
        String parent2EmailToken = getString(R.string.importParent2Email);
        String[] categories = {studentFirstNameToken, studentLastNameToken,
                studentIDToken, studentGenderToken, studentCellToken,
                studentAddressToken, studentEmailToken,
                studentAdvisorToken, parent1NameToken,
                parent1Phone1Token, parent1Phone2Token,
                parent1EmailToken, parent2NameToken,
                parent2Phone1Token, parent2Phone2Token,
                parent2EmailToken};
        // Choices are collected as one comma-separated string and split back into an array, with
        // "Ignore" always first.
        String categorieString = getString(R.string.importIgnore) + ",";

        // offer only the categories not yet assigned to a column
        for (int i = 0; i < categories.length; i++) {
            boolean alreadyAssigned = false;
            for (int j = 0; j < columnCount; j++) {
                // The header text itself records the assignment, so a category already on any
                // column, including the tapped one, is left out of the list.
                if (headerLabels[j].getText().toString().equals(categories[i]))
                    alreadyAssigned = true;
            }
            if (!alreadyAssigned) {
                categorieString += categories[i] + ",";
            }
        }

        final String choices[] = categorieString.split(",");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.selectImportCategory));
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                headerLabels[columnNumber].setText(choices[item]);
                headerLabels[columnNumber].setBackgroundColor(Color.rgb(0, 176, 0));
            }
        });
        builder.show();
    }

    /**
     * Set by readColumnSelections; false when any column header still shows "Select".
     */
    boolean allHeadersSelected;

    /**
     * Rebuilds columnSelected and columnIndex from the header texts; the categories list has
     * "Ignore" at index 0, so header category j+1 maps to slot j.
     */
    public void readColumnSelections() {
        String studentFirstNameToken = getString(R.string.importStudentFirstName);
        String studentLastNameToken = getString(R.string.importStudentLastName);
        String studentIDToken = getString(R.string.importStudentID);
        String studentGenderToken = getString(R.string.importStudentGender);
        String studentCellToken = getString(R.string.importStudentCell);
        String studentAddressToken = "Student address";
        String studentEmailToken = getString(R.string.importStudentEmail);
        String studentAdvisorToken = getString(R.string.importStudentAdvisor);
        String parent1NameToken = getString(R.string.importParent1Name);
        String parent1Phone1Token = getString(R.string.importParent1Phone1);
        String parent1Phone2Token = getString(R.string.importParent1Phone2);
        String parent1EmailToken = getString(R.string.importParent1Email);
        String parent2NameToken = getString(R.string.importParent2Name);
        String parent2Phone1Token = getString(R.string.importParent2Phone1);
        String parent2Phone2Token = getString(R.string.importParent2Phone2);
        String parent2EmailToken = getString(R.string.importParent2Email);

        String[] categories = {getString(R.string.importIgnore),
                studentFirstNameToken, studentLastNameToken,
                studentIDToken, studentGenderToken, studentCellToken,
                studentAddressToken, studentEmailToken,
                studentAdvisorToken, parent1NameToken,
                parent1Phone1Token, parent1Phone2Token,
                parent1EmailToken, parent2NameToken,
                parent2Phone1Token, parent2Phone2Token,
                parent2EmailToken};
        // Clears all 16 category slots, one fewer than the list length because "Ignore" has no
        // slot.
        for (int i = 0; i < categories.length - 1; i++) {
            columnSelected[i] = false;
        }
        allHeadersSelected = true;

        for (int i = 0; i < columnCount; i++) {
            if (headerLabels[i].getText().toString().equals(
                    getString(R.string.Select))) {
                allHeadersSelected = false;
            } else if (!headerLabels[i].getText().toString().equals(
                    getString(R.string.importIgnore))) {
                // If two headers carried the same category, the later column would win, but the
                // picker already hides assigned categories.
                for (int j = 0; j < categories.length - 1; j++) {
                    if (headerLabels[i].getText().toString()
                            .equals(categories[j + 1])) {
                        columnSelected[j] = true;
                        columnIndex[j] = i;
                    }
                }
            }
        }
    }

    /**
     * Lists the master-list option first, then 20 class names from the stored class-name record
     * for the current year and marking period, using "Period n" for empty or missing entries.
     */
    public void showPeriodPicker() {
        int classKey;
        String[] periods = new String[periodCount + 1];
        periods[0] = getString(R.string.MasterListOnly);
        String classTitle;
        // Year 3 with marking period 2 gives class-name key "cn302"; token i+1 of that record
        // names period i.
        classKey = currentYear * 100 + currentMarkingPeriod;
        String classString = prefs.getString("cn" + classKey,
                " ,,,,,,,,,,,,,,,,,,,,, ");
        String[] classTokens = classString.split(",");
        for (int i = 0; i < periodCount; i++) {
            if (classTokens.length > i + 1) {
                classTitle = classTokens[i + 1];
                if (classTitle.equals("")) {
                    periods[i + 1] = getString(R.string.Period) + " " + (i + 1);
                } else {
                    // Stored titles encode commas as "*!" so the record can be split on commas;
                    // they are restored here for display.
                    classTitle = classTitle.replace("*!", ",");
                    periods[i + 1] = classTitle;
                }
            } else {
                periods[i + 1] = getString(R.string.Period) + " " + (i + 1);
            }

        }
        masterRosterOnly = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ImportAddOnStudents));
        builder.setItems(periods, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Item 0 maps to -1, meaning master list only; items 1 to 20 map to periods 0 to
                // 19 and are saved as the current period.
                selectedPeriod = item - 1;
                String periodAlert = "";
                if (selectedPeriod >= 0) {
                    prefsEditor.putInt("currentPeriod", selectedPeriod);
                    periodAlert = getString(R.string.MasterRosterAnd) + " "
                            + periods[selectedPeriod + 1];
                } else {
                    periodAlert = getString(R.string.MasterRosterOnly);
                    masterRosterOnly = true;
                }
                saveStudentData();
                showImportComplete(periodAlert);
            }
        });
        builder.show();
    }


    /**
     * "View class" starts the app's own launcher intent and closes this activity; the other button
     * just closes it.
     */
    public void showImportComplete(String periodImportedTo) {
        AlertDialog.Builder importCompleteAlert = new AlertDialog.Builder(
                this);
        importCompleteAlert
                .setTitle(getString(R.string.StudentDataHasBeenImportedTo) + " "
                        + periodImportedTo + ".")
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ViewClass),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                PackageManager manager = getPackageManager();
                                Intent i = manager.getLaunchIntentForPackage("com.apps.ips.teacheraidepro3");
                                startActivity(i);
                                finish();
                            }
                        })
                .setNegativeButton(getString(R.string.ReturnToSheets),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                finish();
                            }
                        });
        AlertDialog alert = importCompleteAlert.create();
        alert.show();
    }

    // writes the imported rows to the year's master roster and, unless master-only, to the selected class
    public void saveStudentData() {
        // Record formats: the master list is " ," followed by first,last,ID, triplets and a
        // trailing space, and each class list is the same with a fourth "active" field per
        // student.
        int classKey;
        String allStudentsKey, allStudentsString,
                allStudentsList;
        int studentCount, classStudentCount;
        String studentKey, studentRecord, potentialName;
        String classListKey, classListTitle, classListString;

        // The master list is per year and defaults to " , ", which splits into two fragments and
        // so counts zero students.
        allStudentsKey = "allStudentsList" + currentYear;
        allStudentsString = prefs.getString(allStudentsKey,
                " , ");
        String[] allStudentRecords = allStudentsString.split(",");
        // Three fields per student plus the two padding fragments: " ,Ann,Lee,42, " splits into 5
        // pieces, so (5 - 2) / 3 = 1 student.
        studentCount = (allStudentRecords.length - 2) / 3;
        allStudentsList = allStudentsString;
        allStudentsString = allStudentsString.trim();
        allStudentsList = allStudentsList.trim();

        // Class key adds the period: year 3, marking period 2, period 5 gives 30205; with
        // master-only selectedPeriod is -1, but that key is only used when masterRosterOnly is
        // false.
        classKey = currentYear * 10000 + currentMarkingPeriod * 100
                + selectedPeriod;
        classListKey = "classStudentNames" + classKey;
        classListString = prefs.getString(classListKey, " , ");
        String[] classRecords = classListString.split(",");
        // Each class entry has four fields (first, last, ID, status), hence the division by 4.
        classStudentCount = (classRecords.length - 2) / 4;
        classListString = classListString.trim();

        for (int i = 0; i < rowCount; i++) {
            String studentFirstName = "";
            String studentLastName = "";
            String studentID = "";
            studentGender = "";
            studentCell = "";
            studentAddress = "";
            studentEmail = "";
            studentAdvisor = "";
            parent1Name = "";
            parent1Phone1 = "";
            parent1Phone2 = "";
            parent1Email = "";
            parent2Name = "";
            parent2Phone1 = "";
            parent2Phone2 = "";
            parent2Email = "";


            // Commas are removed from every imported value so it fits into the comma-separated
            // records as a single field.
            if (columnSelected[0])
                studentFirstName = cellValues[i][columnIndex[0]].replace(",", "").trim();
            if (columnSelected[1])
                studentLastName = cellValues[i][columnIndex[1]].replace(",", "").trim();
            if (columnSelected[2])
                studentID = cellValues[i][columnIndex[2]].replace(",", "").trim();

            // A student's storage key is first name, last name and ID concatenated; rows where all
            // three are empty are skipped entirely.
            studentKey = studentFirstName + studentLastName + studentID;

            if (!studentKey.equals("")) {
                potentialName = studentFirstName + "," + studentLastName + ","
                        + studentID + ",";
                classListTitle = potentialName;

                boolean studentAlreadyExists = false;
                // Existence is a substring match of "first,last,ID," against the master list, so
                // "Ann,Lee,42," matches an existing entry with exactly those three fields.
                if (allStudentsList.contains(potentialName)) {
                    studentAlreadyExists = true;
                }
                // Only "M" or "F" are accepted; any other gender value is stored as empty.
                if (columnSelected[3]) {
                    studentGender = cellValues[i][columnIndex[3]].replace(",", "").trim();
                    if (studentGender.equals("M") || studentGender.equals("F")) {
                    } else {
                        studentGender = "";
                    }
                }
                if (columnSelected[4])
                    studentCell = cellValues[i][columnIndex[4]].replace(",", "").trim();
                // Address commas are kept as "!*" instead of being removed, so the address stays
                // one field.
                if (columnSelected[5])
                    studentAddress = cellValues[i][columnIndex[5]].replace(",", "!*").trim();
                if (columnSelected[6])
                    studentEmail = cellValues[i][columnIndex[6]].replace(",", "").trim();
                if (columnSelected[7])
                    studentAdvisor = cellValues[i][columnIndex[7]].replace(",", "").trim();
                if (columnSelected[8])
                    parent1Name = cellValues[i][columnIndex[8]].replace(",", "").trim();
                if (columnSelected[9])
                    parent1Phone1 = cellValues[i][columnIndex[9]].replace(",", "").trim();
                if (columnSelected[10])
                    parent1Phone2 = cellValues[i][columnIndex[10]].replace(",", "").trim();
                if (columnSelected[11])
                    parent1Email = cellValues[i][columnIndex[11]].replace(",", "").trim();
                if (columnSelected[12])
                    parent2Name = cellValues[i][columnIndex[12]].replace(",", "").trim();
                if (columnSelected[13])
                    parent2Phone1 = cellValues[i][columnIndex[13]].replace(",", "").trim();
                if (columnSelected[14])
                    parent2Phone2 = cellValues[i][columnIndex[14]].replace(",", "").trim();
                if (columnSelected[15])
                    parent2Email = cellValues[i][columnIndex[15]].replace(",", "").trim();
                if (studentAlreadyExists) {
                    // merge imported values into the existing record, keeping old values where nothing was imported
                    String studentOldRecord = prefs.getString("year" + currentYear
                            + studentKey, " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email,,, ");
                    String[] oldRecordStrings = studentOldRecord.split(",");
                    // Merged field order matches a new record: 4 and 5 copied, 6 gender, 7 cell, 8
                    // email, 9 address, 10 advisor, 11 to 14 copied, 15 to 18 parent 1, 19 and 20
                    // copied, 21 to 24 parent 2, 25 and 26 copied.
                    studentRecord = " ,";
                    studentRecord += studentFirstName + ",";
                    studentRecord += studentLastName + ",";
                    studentRecord += studentID + ",";
                    studentRecord += oldRecordStrings[4] + ",";
                    studentRecord += oldRecordStrings[5] + ",";
                    // Each imported field replaces the stored one only when non-empty, so blank
                    // cells or unmapped columns keep the previous values.
                    if (!studentGender.equals(""))
                        studentRecord += studentGender + ",";
                    else
                        studentRecord += oldRecordStrings[6] + ",";
                    if (!studentCell.equals(""))
                        studentRecord += studentCell + ",";
                    else
                        studentRecord += oldRecordStrings[7] + ",";
                    if (!studentEmail.equals(""))
                        studentRecord += studentEmail + ",";
                    else
                        studentRecord += oldRecordStrings[8] + ",";
                    if (!studentAddress.equals(""))
                        studentRecord += studentAddress + ",";
                    else
                        studentRecord += oldRecordStrings[9] + ",";
                    if (!studentAdvisor.equals(""))
                        studentRecord += studentAdvisor + ",";
                    else
                        studentRecord += oldRecordStrings[10] + ",";

                    studentRecord += oldRecordStrings[11] + ",";
                    studentRecord += oldRecordStrings[12] + ",";
                    studentRecord += oldRecordStrings[13] + ",";
                    studentRecord += oldRecordStrings[14] + ",";
                    if (!parent1Name.equals(""))
                        studentRecord += parent1Name + ",";
                    else
                        studentRecord += oldRecordStrings[15] + ",";
                    if (!parent1Phone1.equals(""))
                        studentRecord += parent1Phone1 + ",";
                    else
                        studentRecord += oldRecordStrings[16] + ",";
                    if (!parent1Phone2.equals(""))
                        studentRecord += parent1Phone2 + ",";
                    else
                        studentRecord += oldRecordStrings[17] + ",";
                    if (!parent1Email.equals(""))
                        studentRecord += parent1Email + ",";
                    else
                        studentRecord += oldRecordStrings[18] + ",";
                    studentRecord += oldRecordStrings[19] + ",";
                    studentRecord += oldRecordStrings[20] + ",";
                    if (!parent2Name.equals(""))
                        studentRecord += parent2Name + ",";
                    else
                        studentRecord += oldRecordStrings[21] + ",";
                    if (!parent2Phone1.equals(""))
                        studentRecord += parent2Phone1 + ",";
                    else
                        studentRecord += oldRecordStrings[22] + ",";
                    if (!parent2Phone2.equals(""))
                        studentRecord += parent2Phone2 + ",";
                    else
                        studentRecord += oldRecordStrings[23] + ",";
                    if (!parent2Email.equals(""))
                        studentRecord += parent2Email + ",";
                    else
                        studentRecord += oldRecordStrings[24] + ",";

                    studentRecord += oldRecordStrings[25] + ",";
                    studentRecord += oldRecordStrings[26] + ",";
                    // The last two slots copy old values only when the old record has more than 28
                    // or 29 fragments; otherwise they are written empty, and the record always
                    // ends with ", ".
                    if (oldRecordStrings.length > 28)
                        studentRecord += oldRecordStrings[27] + ",";
                    else
                        studentRecord += ",";
                    if (oldRecordStrings.length > 29)
                        studentRecord += oldRecordStrings[28] + ", ";
                    else
                        studentRecord += ", ";
                    prefsEditor.putString("year" + currentYear
                            + studentKey, studentRecord);
                } else if (studentCount < 1999) {
                    // New records are added only while the year holds fewer than 1999 students;
                    // fixed defaults fill the fields that are not imported, such as "0",
                    // "available" and "Email".
                    studentRecord = " ,";
                    studentRecord += studentFirstName + ",";
                    studentRecord += studentLastName + ",";
                    studentRecord += studentID + ",";
                    studentRecord += ",";
                    studentRecord += "0,";
                    studentRecord += studentGender + ",";
                    studentRecord += studentCell + ",";
                    studentRecord += studentEmail + ",";
                    studentRecord += studentAddress + ",";
                    studentRecord += studentAdvisor + ",";
                    studentRecord += "available,";
                    studentRecord += ",";
                    studentRecord += ",";
                    studentRecord += ",";
                    studentRecord += parent1Name + ",";
                    studentRecord += parent1Phone1 + ",";
                    studentRecord += parent1Phone2 + ",";
                    studentRecord += parent1Email + ",";
                    studentRecord += "0,";
                    studentRecord += "Email,";
                    studentRecord += parent2Name + ",";
                    studentRecord += parent2Phone1 + ",";
                    studentRecord += parent2Phone2 + ",";
                    studentRecord += parent2Email + ",";
                    studentRecord += "0,";
                    studentRecord += "Email,,, ";
                    // Appending the triplet keeps the in-memory master list current, so a repeated
                    // row later in the same sheet is treated as existing and merged.
                    allStudentsList = allStudentsList + studentFirstName + ",";
                    allStudentsList = allStudentsList + studentLastName + ",";
                    allStudentsList = allStudentsList + studentID + ",";

                    prefsEditor.putString("year" + currentYear
                            + studentKey, studentRecord);
                    studentCount++;
                }
                // With a class chosen, a student is added only if the class list lacks the same
                // "first,last,ID," text and the class has fewer than 99 students.
                if (!masterRosterOnly) {
                    if (!classListString.contains(potentialName)
                            && classStudentCount < 99) {
                        classListString += classListTitle;
                        classListString += "active,";
                        // The class's date and title records decide how many attendance and
                        // assignment entries the new student needs; " ,d1,d2, " splits into 4
                        // pieces, giving 2 dates.
                        String studentClassDatesRecord = prefs.getString("date"
                                + classKey, " , ");
                        String[] studentClassDatesArray = studentClassDatesRecord
                                .split(",");
                        int studentClassDatesCount = studentClassDatesArray.length - 2;
                        String studentClassTitlesRecord = prefs.getString("title"
                                + classKey, " , ");
                        String[] studentClassTitlesArray = studentClassTitlesRecord
                                .split(",");
                        int studentClassTitlesCount = studentClassTitlesArray.length - 2;
                        String studentAttendanceRecord = " ,";
                        String studentAssignmentRecord = " ,";
                        String studentAttendanceComments = " ,";
                        String studentAssignmentComments = " ,";

                        // A newly added student gets "E" for every existing date and "EXEMPT" for
                        // every existing assignment, with matching empty comment slots, so the new
                        // records line up with existing columns.
                        for (int k = 0; k < studentClassDatesCount; k++) {
                            studentAttendanceRecord += "E,";
                            studentAttendanceComments += ",";
                        }
                        studentAttendanceRecord += " ";
                        studentAttendanceComments += " ";
                        for (int k = 0; k < studentClassTitlesCount; k++) {
                            studentAssignmentRecord += "EXEMPT,";
                            studentAssignmentComments += ",";
                        }
                        studentAssignmentRecord += " ";
                        studentAssignmentComments += " ";
                        prefsEditor.putString("attendance" + classKey
                                + studentKey, studentAttendanceRecord);
                        prefsEditor.putString("as" + classKey
                                + studentKey, studentAssignmentRecord);
                        prefsEditor.putString("attendanceCom" + classKey
                                + studentKey, studentAttendanceComments);
                        prefsEditor.putString("assignmentCom" + classKey
                                + studentKey, studentAssignmentComments);
                        classStudentCount++;
                    }
                }
            }
            // The lists are re-wrapped in single spaces and committed after every row, including
            // skipped rows, so rows processed before an interruption stay saved.
            allStudentsString = " " + allStudentsList + " ";
            prefsEditor.putString(allStudentsKey, allStudentsString);
            if (!masterRosterOnly) {
                prefsEditor.putString(classListKey, " " + classListString + " ");
            }
            prefsEditor.commit();
        }
    }

    /**
     * Header labels cannot know their width until the data cells are laid out, so after 250 ms
     * each header takes the width of the cell below it in the first row; nothing happens after a
     * one-cell response.
     */
    public void syncHeaderWidths()
    {
        if (!sheetNotWorking)
        {  // handler posted runnable so the header layout has a chance to render and populate sizing arrays beore updating width
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    int rowCount = ImportStudentInfoAddOn.this.rowCount;
                    for (int i = 0; i < columnCount; i++) {
                        headerLabels[i].setWidth(cellViews[0][i].getWidth());}
                }
            }, 250);
        }

    }

    /**
     * Runs the header width sync on every focus change, which also covers the first layout after
     * the window appears.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        syncHeaderWidths();
    }

    /**
     * Forwards the system result to EasyPermissions, which calls the callbacks below and reruns
     * methods annotated with AfterPermissionGranted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }
    /**
     * Shown while the first-run flag is 0; it cannot be cancelled and dismissing it closes the
     * activity without fetching.
     */
    public void showFirstRunAlert() {

        AlertDialog.Builder firstRunAlert = new AlertDialog.Builder(this);
        firstRunAlert.setTitle(getString(R.string.Alert))
                .setMessage(getString(R.string.AddOnOpenFirstAlert))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {

                                finish();
                            }
                        });
        AlertDialog alert = firstRunAlert.create();
        alert.show();
    }
    /**
     * General dismiss-only alert used for validation messages and import warnings.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder customAlert = new AlertDialog.Builder(this);
        customAlert
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                            }
                        });
        AlertDialog alert = customAlert.create();
        alert.show();
    }

    /**
     * Fetches only when Play services are usable, an account is selected and the network is
     * connected; a missing account opens the picker, whose result calls this method again.
     */
    private void fetchIfAuthorized() {
        if (checkPlayServices()) {
            if (credential.getSelectedAccountName() == null) {
                chooseAccount();
            } else {
                if ( !isNetworkConnected()) {
                    showToast("No network connection available.");
                } else {
                    // The argument strings are not read by doInBackground.
                    new FetchSheetDataTask().execute("hi", null, null);
                }
            }
        }
    }

    /**
     * Shows a blocking spinner, runs the script on a background thread, and on the UI thread turns
     * the flattened text into the grid.
     */
    public class FetchSheetDataTask extends AsyncTask<String, Void, Long> {

        ProgressDialog progressDialog = new ProgressDialog(ImportStudentInfoAddOn.this);
        /**
         * resultText holds all rows joined into one string; errorText keeps the last exception
         * text.
         */
        String resultText = "default", errorText = "default";

        /**
         * Any failure clears fetchSucceeded; an authorization failure also opens the consent
         * screen, whose result retries the fetch through onActivityResult.
         */
        @Override
        protected Long doInBackground(String... str) {
            try {
                List<String> responseLines = runScriptForRows(scriptFunctionName);
                Log.e("TAPROO", responseLines.toString());
                resultText = TextUtils.join("", responseLines);
            } catch (GooglePlayServicesAvailabilityIOException e) {
                fetchSucceeded = false;
            } catch (UserRecoverableAuthIOException e) {
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                fetchSucceeded = false;
            } catch (Exception e) {
                fetchSucceeded = false;
                errorText = e.getMessage() + "  " + e.toString();
            }
            return 0L;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reset before each run so only a failure in this run stops the grid from loading.
            fetchSucceeded = true;
            progressDialog.setMessage(getString(R.string.ImportDataFromGoogleSheet));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(Long result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (fetchSucceeded) {
                // The comma is quoted as a regex literal for the split.
                String delimiter = Pattern.quote(",");
                String[] rowLines = resultText.split("\n");
                rowCount = rowLines.length;
                // Column count is fragments in the first row minus the trailing " " fragment:
                // "Ann,Lee,42, " splits into 4 pieces, so 3 columns.
                columnCount = rowLines[0].split(delimiter).length - 1;
                Log.e("TAPROO", "r: " + rowCount + " c: " + columnCount);
                boolean tableStale = false;
                // A response that flattens to a single cell in a single row is treated as the
                // add-on not returning sheet data.
                if (rowCount == 1 && columnCount == 1) {
                    showAlert(getString(R.string.Alert),
                            getString(R.string.SheetAddonNotWorking));
                    sheetNotWorking = true;
                } else {
                    sheetNotWorking = false;
                    // More than 200 rows are cut to 200 and the user is warned afterwards; extra
                    // columns beyond 50 are dropped without a warning.
                    if (rowCount > maxRows) {
                        rowCount = maxRows;
                        tableStale = true;
                    }
                    if (columnCount > maxColumns) {
                        columnCount = maxColumns;
                    }

                    // Every row is split with the same delimiter and copied cell by cell into
                    // cellValues for the first columnCount columns.
                    for (int i = 0; i < rowCount; i++) {
                        String[] rowFragments = rowLines[i].split(delimiter);
                        for (int j = 0; j < columnCount; j++) {
                            cellValues[i][j] = (rowFragments[j]);
                        }
                    }

                    // Build the views, attach them, then schedule the header width sync, in that
                    // order because each step uses the previous step's views.
                    buildGrid();
                    populateTable();
                    syncHeaderWidths();

                    if (tableStale) {
                        showAlert(getString(R.string.Alert),
                                getString(R.string.ScriptMaxStudentsMessage));
                    }
                }
            }
            // Set after every completed task, whether or not data was loaded.
            dataLoaded=true;
        }
    }
}
