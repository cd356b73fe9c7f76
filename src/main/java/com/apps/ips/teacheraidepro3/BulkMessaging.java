/*
 * Lets the user pick recipient groups, classes for the year and term passed in the launching
 * intent, and a message type, then sends one message to every matching contact. Class names, class
 * rosters, per-student records and the advisor list are read from the UserDB preferences as
 * comma-joined strings, and each SMS send is appended to HistoryDB. Email builds an address list
 * and hands it to a mail app through an ACTION_SEND intent. SMS runs on an AsyncTask worker that
 * calls SmsManager once per phone number and then shows per-group counts. The dialogs fill shared
 * selection arrays and flags that the Send menu action reads, so a group, a class and a type must
 * all be chosen first.
 */
package com.apps.ips.teacheraidepro3;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity whose fields are shared by onCreate, the dialog listeners, the menu handler and the
 * SendTask worker.
 */
public class BulkMessaging extends AppCompatActivity {
    /**
     * Per-group counts of numbers handed to sendSms by the worker; reset at the start of each SMS
     * send and shown by showSendStatus.
     */
    public int studentSmsSent;
    public int parentSmsSent;
    public int advisorSmsSent;
    float scale;
    int spacing;
    int textSize;
    int screenWidth;
    int screenHeight;
    int dpWidth;
    /**
     * 0 is Context.MODE_PRIVATE, used for both preference files.
     */
    int privateMode = 0;
    String deviceType;
    /**
     * Number of class slots shown; loops over classNames, classSelected and sendClassFlags run up
     * to this value, so it must not exceed maxClasses.
     */
    int classCount;
    /**
     * Set to the Email or SMS label when a type is applied; the Send action itself decides by the
     * label text of messageTypeView.
     */
    String messageType = "";
    /**
     * Sizes the per-class arrays below; field initialisers run in order, so it must stay declared
     * above them, and changing it later does not resize them.
     */
    int maxClasses = 20;
    String messageText;
    int currentTerm;
    int currentYear;
    int emailCount;
    int historyNumber;
    String lastMessage;
    String[] lastRecipients;
    TextView messageTypeView;
    TextView smsWarning;
    TextView separatorButton;
    TextView separatorLabel;
    LinearLayout bccRow;
    LinearLayout emailOptions;
    LinearLayout separatorRow;
    SharedPreferences.Editor userEditor;
    CheckBox bccCheckBox;
    boolean bccEnabled;
    String gmailUserName;
    String gmailPassword;
    String historyMessage;
    String historyClasses;
    /**
     * Copy of classSelected taken when an SMS send is confirmed, read by the worker thread.
     */
    boolean[] sendClassFlags = new boolean[maxClasses];
    boolean sendToStudents;
    boolean sendToParents;
    boolean sendToAdvisors;
    String[] classNames = new String[maxClasses];
    String selectedClasses;
    /**
     * Index 0 is students, 1 parents, 2 advisors, matching the item order in showRecipientsDialog;
     * the same array is that dialog's checked state.
     */
    boolean[] recipientSelected = new boolean[3];
    String selectedRecipientTypes;
    TextView recipientsView;
    TextView classesView;
    /**
     * Checked state of each class slot, passed to the classes dialog so it reopens showing the
     * previous choice.
     */
    boolean[] classSelected = new boolean[maxClasses];
    boolean noClassesSelected;
    boolean noRecipientsSelected;
    String emailList;
    EditText messageInput;
    SharedPreferences userPrefs;
    SharedPreferences historyPrefs;
    SharedPreferences.Editor historyEditor;
    LinearLayout tipOverlay;
    TextView smsHeader;
    /**
     * Result slot for checkEmail; callers read it right after each call.
     */
    boolean emailValid;
    /**
     * Appended after each collected address; either "," or ";" and persisted under the
     * emailSeparator key.
     */
    String emailSeparator;
    String errorMessage;
    /**
     * Read by onSendFinished to choose between the error dialog and the status dialog.
     */
    boolean sendFailed;
    boolean hasTelephony;
    /**
     * A final field with a constant initialiser, so it can serve as the case label in
     * onRequestPermissionsResult.
     */
    final int permissionRequestCode = 12;
    /**
     * Tracks whether the help overlay is up so the Help menu item can toggle it.
     */
    boolean tipShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypedValue pressedColor = new TypedValue();      // Get item selection color from system theme
        // Resolved once so its resourceId can be the pressed-state background of each clickable
        // TextView below.
        getTheme().resolveAttribute(android.R.attr.selectableItemBackground, pressedColor, true);

// SharedPreferences & Intent Extra
        userPrefs = this.getSharedPreferences("UserDB", privateMode);
        // Editors are kept in fields and reused; every write in this class is followed by commit.
        userEditor = userPrefs.edit();

        historyPrefs = this.getSharedPreferences("HistoryDB", privateMode);
        historyEditor = historyPrefs.edit();

        // BCC defaults to on and the mail account name to empty when nothing is stored yet.
        bccEnabled = userPrefs.getBoolean("bccEnabled",true);
        gmailUserName = userPrefs.getString("GmailUserName","");
        gmailPassword = userPrefs.getString("GmailPassword","");

        // The launching intent must carry currentYear, currentTerm, scale and deviceType; scale
        // converts dp to pixels throughout.
        Bundle extras = getIntent().getExtras();
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        scale = extras.getFloat("scale");
        textSize = 16;
        deviceType = extras.getString("deviceType");
        // Only the two tablet types may rotate; any other deviceType value is locked to portrait.
        if ((!deviceType.equals("ltablet")) && (!deviceType.equals("mtablet")))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        classCount = userPrefs.getInt("visibleClasses",10);
        // For example a scale of 2.0 gives 10 px of spacing.
        spacing = (int) (5.0f * scale);
        emailSeparator = userPrefs.getString("emailSeparator",";");

        // Index of the next history slot; saveHistory writes there and then increments it.
        historyNumber = historyPrefs.getInt("historyNumber",0);

        // Class names for a term are stored under cn plus 100*year+term, so year 3, term 2 reads
        // key cn302. The default holds 21 commas, giving 22 entries, enough for index i+1 up to
        // maxClasses.
        int termKey = (100 * currentYear) + currentTerm;
        String[] classNameArray = userPrefs.getString("cn"+termKey,
                " ,,,,,,,,,,,,,,,,,,,,, ").split(",");
        // Entry 0 is skipped, so slot i uses entry i+1. Blank or missing entries become the Period
        // label with the 1-based slot number, and the stored *! marker is turned back into a
        // comma, since plain commas separate the entries.
        for (int i = 0; i < classCount; i++) {
            if (classNameArray.length > i+1) {
                if (classNameArray[i+1].equals(""))
                    classNames[i] = getString(R.string.Period) + " " + (i+1);
                else
                    classNames[i] = classNameArray[i+1].replace("*!",",");
            }
            else
                classNames[i] = getString(R.string.Period) + " " + (i+1);
        }

        // Sets hasTelephony, which decides the initial message type label below.
        checkTelephony();

      // Get screen size
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        // Width in dp, used to choose the layout tiers here and in showTipScreen.
        dpWidth = (int) (screenWidth / scale);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.WHITE);

        LinearLayout outerLayout = new LinearLayout(this);
        outerLayout.setOrientation(LinearLayout.VERTICAL);
        outerLayout.setBackgroundColor(Color.WHITE);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setPadding(spacing * 2, 0, spacing * 2, 0);

        // Width tiers: wider than 1000 dp keeps content to the middle half, with a quarter of the
        // screen padded on each side, and wider than 720 dp to the middle 80 percent. For example,
        // 2000 px at scale 1.5 is 1333 dp and gets 500 px of padding per side.
        int buttonWidth = (int) (screenWidth - (6 * spacing) - (scale * 20)) / 2;
        if (dpWidth > 1000) {
            buttonWidth = (int) (((screenWidth * 0.5) - (scale * 20) - (spacing * 2)) / 2);
            mainLayout.setPadding(screenWidth / 4, spacing, screenWidth / 4, spacing);
        }
        else if (dpWidth > 720) {
            buttonWidth = (int) (((screenWidth * 0.8) - (scale * 20) - (spacing * 2)) / 2);
            mainLayout.setPadding(screenWidth / 10, 0, screenWidth / 10, 0);
        }

          // Define top toolbar
        Toolbar toolbar = new Toolbar(this);
        // The toolbar is made the support action bar first so that the getSupportActionBar calls
        // below act on it.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Drawable upIcon = getDrawable(R.drawable.vector_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upIcon);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setElevation(10f);
        outerLayout.addView(toolbar);

        // Header width is the screen width less 50 dp, rounded to the nearest pixel.
        int headerWidth = (int) (screenWidth - (50*scale) + 0.5f);
        int padding = (int) (5*scale);

        // Define message task layout
        LinearLayout layoutTask = new LinearLayout(this);
        layoutTask.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutTask.setLayoutParams(topParams);
        layoutTask.setBackgroundColor(Color.WHITE);

        // Define SMS message header
        smsHeader = new TextView(this);
        smsHeader.setWidth(headerWidth);
        smsHeader.setText( "\n" + getString(R.string.SMSMessageHeader) );
        smsHeader.setTextSize(textSize);
        smsHeader.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        smsHeader.setTextColor(Color.rgb(54, 54, 54));
        smsHeader.setTypeface(null, Typeface.BOLD);
        smsHeader.setVisibility(View.GONE);

       // Define text entry area
        messageInput = new EditText(this);
        messageInput.setSingleLine(false);
        messageInput.setMinLines(3);
        messageInput.setTextSize(textSize + 4);
        messageInput.setHint(getString(R.string.ComposeSMSText));
        // Hidden until SMS is applied as the type; the email path does not use the typed text.
        messageInput.setVisibility(View.GONE);
        // The multi-line flag lets Enter insert new lines instead of acting as a single-line
        // action.
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_MULTI_LINE);


        int minWidth = (int) (scale * 200);
      // Define recipients header
        TextView recipientsHeader = new TextView(this);
        recipientsHeader.setWidth(headerWidth);
        recipientsHeader.setText("\n" + getString(R.string.RecipientsHeader));
        recipientsHeader.setTextSize(textSize);
        recipientsHeader.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        recipientsHeader.setTextColor(Color.rgb(54,54,54));
        recipientsHeader.setTypeface(null, Typeface.BOLD);

      // Define recipients select toolbar
        LinearLayout layoutRecipients = new LinearLayout(this);
        layoutRecipients.setOrientation(LinearLayout.HORIZONTAL);
        layoutRecipients.setPadding(padding,padding,padding,padding);

      // Define recipient button
        recipientsView = new TextView(this);
        recipientsView.setText(getString(R.string.Select));
        recipientsView.setMinWidth(minWidth);
        recipientsView.setTextColor(ContextCompat.getColor(this,R.color.UAColor));
        recipientsView.setPadding(padding, padding * 2, padding, padding * 2);
        recipientsView.setTextSize(18);
        recipientsView.setBackgroundResource(pressedColor.resourceId);
        // Tapping opens the multi-choice recipients dialog, which rewrites this label on Select.
        recipientsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRecipientsDialog();
            }
        });
        layoutRecipients.addView(recipientsView);

        // Define classes header
        TextView classesHeader = new TextView(this);
        classesHeader.setWidth(headerWidth);
        classesHeader.setText("\n" + getString(R.string.ClassesHeader));
        classesHeader.setTextSize(textSize);
        classesHeader.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        classesHeader.setTextColor(Color.rgb(54,54,54));
        classesHeader.setTypeface(null, Typeface.BOLD);

        // Define classes select toolbar
        LinearLayout layoutClasses = new LinearLayout(this);
        layoutClasses.setOrientation(LinearLayout.HORIZONTAL);
        layoutClasses.setPadding(padding,padding,padding,padding);

      // Define Select button
        classesView = new TextView(this);
        classesView.setText(getString(R.string.Select));
        classesView.setMinWidth(minWidth);
        classesView.setTextColor(ContextCompat.getColor(this,R.color.UAColor));
        classesView.setPadding(padding, padding * 2, padding, padding * 2);
        classesView.setTextSize(18);
        classesView.setBackgroundResource(pressedColor.resourceId);
        classesView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showClassesDialog();
                     }
        });
        layoutClasses.addView(classesView);

        // Define message type header
        TextView messageTypeHeader = new TextView(this);
        messageTypeHeader.setWidth(headerWidth);
        messageTypeHeader.setText("\n" + getString(R.string.MessageTypeHeader));
        messageTypeHeader.setTextSize(textSize);
        messageTypeHeader.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        messageTypeHeader.setTextColor(Color.rgb(54,54,54));
        messageTypeHeader.setTypeface(null, Typeface.BOLD);

        // Define type of message select toolbar
        messageTypeView = new TextView(this);
        messageTypeView.setTextSize(18);
        messageTypeView.setMinWidth(minWidth);
        messageTypeView.setPadding(padding*2, padding*2, padding*2, padding*2);
        messageTypeView.setBackgroundResource(pressedColor.resourceId);
        // Without telephony the label starts as Email, so Send can go straight to email without
        // opening the type dialog; otherwise it reads Select and Send first asks for a type.
        if (!hasTelephony) {
            messageTypeView.setText(getString(R.string.Email));
            messageTypeView.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        }
        else {
            messageTypeView.setText(getString(R.string.Select));
            messageTypeView.setTextColor(ContextCompat.getColor(this,R.color.UAColor));
        }
        // checkTelephony runs again on each tap, so the SMS warning decision in the dialog uses a
        // fresh value.
        messageTypeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkTelephony();
                showMessageTypeDialog();
            }
        });

      // Warning message for devices w/o telephony capability
        smsWarning = new TextView(this);
        smsWarning.setText(getString(R.string.SMSCapabilityWarning));
        smsWarning.setTextSize(14);
        smsWarning.setTextColor(ContextCompat.getColor(this,R.color.UAColor));
        smsWarning.setPadding(padding*4,0,padding,padding);
        smsWarning.setVisibility(View.GONE);

        // Email options
        //bccRow holds checkbox & title for BCC option
        bccRow = new LinearLayout(this);
        bccRow.setOrientation(LinearLayout.HORIZONTAL);

        bccCheckBox = new CheckBox(this);
        // Each toggle is written to UserDB at once. The listener is attached before setChecked
        // below, so restoring a stored true also writes it back once.
        bccCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bccEnabled = isChecked;
                userEditor.putBoolean("bccEnabled", bccEnabled);
                userEditor.commit();
            }
        });
        TextView bccSelectText = new TextView(this);
        bccSelectText.setTextSize(16);
        bccSelectText.setTextColor(Color.rgb(60,60,60));
        bccSelectText.setText(getString(R.string.UseBCC));

        bccRow.addView(bccCheckBox);
        bccRow.addView(bccSelectText);
        bccCheckBox.setChecked(bccEnabled);

        // Holds separator button & title
        separatorRow = new LinearLayout(this);
        separatorRow.setOrientation(LinearLayout.HORIZONTAL);
        separatorRow.setPadding(padding,padding,padding,padding);

        // Separator button
        separatorButton = new TextView(this);
        separatorButton.setText("   " + emailSeparator + "   ");
        separatorButton.setTextSize(18);
        separatorButton.setTextColor(ContextCompat.getColor(this,R.color.ToolBarColor));
        separatorButton.setBackgroundResource(pressedColor.resourceId);
        // Opens the comma or semicolon choice, which is saved and then shown on this button.
        separatorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSeparatorDialog();
            }
        });

        // Separator title
        separatorLabel = new TextView(this);
        separatorLabel.setText(getString(R.string.EmailSeparator));
        separatorLabel.setTextColor(Color.rgb(60,60,60));
        separatorLabel.setTextSize(16);

        separatorRow.addView(separatorButton);
        separatorRow.addView(separatorLabel);

        emailOptions = new LinearLayout(this);
        emailOptions.setOrientation(LinearLayout.VERTICAL);
        emailOptions.setPadding(padding*3, 0, 0, 0);
        // Email options appear only after Email is picked in the type dialog.
        emailOptions.setVisibility(View.GONE);
        emailOptions.addView(bccRow);
        emailOptions.addView(separatorRow);

        LinearLayout layoutMessageType = new LinearLayout(this);
        layoutMessageType.setOrientation(LinearLayout.VERTICAL);
        layoutMessageType.setGravity(Gravity.CENTER_VERTICAL);


      // Assemble task layout
        layoutTask.addView(recipientsHeader);
        layoutTask.addView(layoutRecipients);
        layoutTask.addView(classesHeader);
        layoutTask.addView(layoutClasses);
        layoutTask.addView(messageTypeHeader);
        layoutMessageType.addView(messageTypeView);
        layoutMessageType.addView(smsWarning);
        layoutMessageType.addView(emailOptions);
        layoutTask.addView(layoutMessageType);
        layoutTask.addView(smsHeader);
        layoutTask.addView(messageInput);

        scrollView.addView(layoutTask);
        mainLayout.addView(scrollView);
        outerLayout.addView(mainLayout);

        setContentView(outerLayout);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reread on every resume so saveHistory numbers the next entry from the stored count, not
        // from a value cached before the pause.
        historyNumber = historyPrefs.getInt("historyNumber",0);
    }

    /**
     * Email is applied at once. SMS is applied at once below API 23; on 23 and above it is applied
     * only when both SEND_SMS and READ_PHONE_STATE are granted. Otherwise it leads to a rationale
     * or a permission request, whose outcome arrives in onRequestPermissionsResult.
     */
    public void showMessageTypeDialog() {
        String emailTypeString = getString(R.string.Email);
        String smsTypeString = getString(R.string.SMSText);

        final CharSequence[] options = {emailTypeString, smsTypeString};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectMessagetype));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selected) {
                // Items are matched by their label strings, so the two labels must differ.
                if (options[selected].equals(emailTypeString)) {
                    messageTypeView.setText(emailTypeString);
                    messageType = emailTypeString;
                    smsWarning.setVisibility(View.GONE);
                    messageInput.setVisibility(View.GONE);
                    emailOptions.setVisibility(View.VISIBLE);
                    messageTypeView.setTextColor(ContextCompat.getColor(BulkMessaging.this,R.color.ToolBarColor));
                }

                // SMS permissions are only checked at runtime on API 23 and above.
                if (options[selected].equals(smsTypeString)) {
                    if (Build.VERSION.SDK_INT < 23) {
                        messageTypeView.setText(smsTypeString);
                        messageType = smsTypeString;
                        messageInput.setVisibility(View.VISIBLE);
                        // Below API 23, SMS can be chosen even without telephony; the warning is
                        // then shown under the type label.
                        if (!hasTelephony)
                            smsWarning.setVisibility(View.VISIBLE);
                        emailOptions.setVisibility(View.GONE);
                        messageTypeView.setTextColor(ContextCompat.
                                getColor(BulkMessaging.this, R.color.ToolBarColor));
                    }
                    else {
                        int sendSMSPermission = ContextCompat.checkSelfPermission(
                                BulkMessaging.this, Manifest.permission.SEND_SMS);
                        int phonePermission = ContextCompat.checkSelfPermission(
                                BulkMessaging.this, Manifest.permission.READ_PHONE_STATE);
                        // Both permissions are required; a grant of only one falls through to the
                        // rationale or request path.
                        if (sendSMSPermission == PackageManager.PERMISSION_GRANTED
                                && phonePermission == PackageManager.PERMISSION_GRANTED) {
                            messageTypeView.setText(smsTypeString);
                            messageType = smsTypeString;
                            messageInput.setVisibility(View.VISIBLE);
                            emailOptions.setVisibility(View.GONE);
                            messageTypeView.setTextColor(ContextCompat.
                                    getColor(BulkMessaging.this, R.color.ToolBarColor));
                        }
                        else {     // If unable to send SMS and read phone status, display explanation
                            // shouldShowRequestPermissionRationale is true after an earlier denial
                            // that did not block further prompts, so the explanation dialog comes
                            // before asking again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    BulkMessaging.this, Manifest.permission.SEND_SMS)
                                    || ActivityCompat.shouldShowRequestPermissionRationale(
                                    BulkMessaging.this, Manifest.permission.READ_PHONE_STATE)) {
                                // Explain why the permissions are needed before asking again
                                showPermissionRationale();
                            }
                            else {  // If rationale is not needed, request permissions
                                ActivityCompat.requestPermissions(BulkMessaging.this,
                                        new String[]{Manifest.permission.SEND_SMS,
                                                Manifest.permission.READ_PHONE_STATE},
                                        permissionRequestCode);
                            }
                        }
                    }
                }
            }
        });
        AlertDialog typeAlertDialog = builder.create();
        typeAlertDialog.show();
    }

    /**
     * Adds one line per recipient group chosen for the send, with the count the worker reached;
     * groups not chosen are left out. The counts are of numbers handed to sendSms, not of
     * confirmed deliveries.
     */
    public void showSendStatus() {
        LinearLayout statusLayout = new LinearLayout(this);
        statusLayout.setOrientation(LinearLayout.VERTICAL);
        int sideSpace = spacing * 2;
        statusLayout.setPadding(sideSpace, spacing, sideSpace, spacing);

        if (sendToStudents) {
            TextView statusText = new TextView(this);
            statusText.setTextSize(18);
            statusText.setText(getString(R.string.StudentSMSSent) + studentSmsSent + "\n");
            statusLayout.addView(statusText);
        }
        if (sendToParents) {
            TextView statusText = new TextView(this);
            statusText.setTextSize(18);
            statusText.setText(getString(R.string.ParentSMSSent) + parentSmsSent + "\n");
            statusLayout.addView(statusText);
        }
        if (sendToAdvisors) {
            TextView statusText = new TextView(this);
            statusText.setTextSize(18);
            statusText.setText(getString(R.string.AdvisorSMSSent) + advisorSmsSent + "\n");
            statusLayout.addView(statusText);
        }

            AlertDialog.Builder statusDialogAlert = new AlertDialog.Builder(this);
            statusDialogAlert.setMessage(getString(R.string.TextStatus));
            statusDialogAlert.setView(statusLayout);
            statusDialogAlert.setPositiveButton(getString(R.string.Dismiss),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                         }
                    });
            statusDialogAlert.show();
    }

    public void showSendError() {
        AlertDialog.Builder errorDialogAlert = new AlertDialog.Builder(this);
        errorDialogAlert.setTitle(getString(R.string.Alert));
        // Puts the current errorMessage under a fixed English lead-in.
        errorDialogAlert.setMessage("SMS message did not send due to the error below." + "\n\n" + errorMessage);
        errorDialogAlert.setPositiveButton(getString(R.string.Dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        errorDialogAlert.show();
    }

    /**
     * divideMessage splits a long text into parts that go out as one multipart SMS. Every
     * non-digit is stripped from the number, so "(12) 345-67" becomes "1234567" and a leading + is
     * dropped too. Any exception is logged rather than thrown, so the caller carries on to the
     * next number. No sent or delivery intents are passed, so the outcome is not reported back.
     */
    private void sendSms(String smsNumber, String smsMessage) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> messageParts = smsManager.divideMessage(smsMessage);

        try {
            String fixedNumber = smsNumber.replaceAll("[\\D]","");
            smsManager.sendMultipartTextMessage(fixedNumber, null, messageParts, null, null);
        } catch (Exception ex) {
            Log.e("TAPro3", ex.toString());
        }
 }

    private void showToast(String toastText) {
        Toast.makeText(BulkMessaging.this, toastText, Toast.LENGTH_SHORT).show();
    }

    public void checkEmail (String address) {
        emailValid = false;
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$" ,Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(address);
        if (matcher.matches())
            emailValid = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bulk_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles Up, Send, Help and History; each path ends in the superclass call below.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;

            case R.id.SendMessage:
                // Recomputes the no-class and no-recipient flags from the checkbox arrays before
                // deciding.
                updateSelectionFlags();
                // The type is read from the label text, so a label still reading Select means no
                // type was chosen. An Email or SMS label then routes the send, and any other label
                // does nothing.
                if (messageTypeView.getText().toString().equals(getString(R.string.Select)))
                    showAlert(getString(R.string.Alert), getString(R.string.SelectEmailorSMSbelow));
                else {
                    if (!noClassesSelected && !noRecipientsSelected) {
                        if (messageTypeView.getText().toString().equals(getString(R.string.Email)))
                            sendEmail();
                        else if (messageTypeView.getText().toString().equals(getString(R.string.SMSText))) {
                            confirmSendSms();
                        }
                    }
                    else {
                        // Each missing choice gets its own alert, and when both are missing the
                        // two messages are combined.
                        if (noClassesSelected && !noRecipientsSelected) {
                            showAlert(getString(R.string.Alert), getString(R.string.Select1Class));
                        }
                        else if (!noClassesSelected && noRecipientsSelected) {
                            showAlert(getString(R.string.Alert), getString(R.string.PleaseSelectRecipient));
                        }
                        else {
                            showAlert(getString(R.string.Alert),
                                    getString(R.string.Select1Class) + "\n\n" +
                                            getString(R.string.PleaseSelectRecipient));
                        }
                    }
                }
                break;

            case R.id.Help:
                // The first tap builds and adds a new overlay and the next hides it; tipOverlay is
                // touched only after showTipScreen has set it.
                if (!tipShown)
                    showTipScreen();
                else {
                    tipOverlay.setVisibility(View.GONE);
                    tipShown = false;
                }
                break;

            case R.id.History:
                openHistory();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds a full-screen tinted layer over the content with addContentView; a new layer is built
     * on each call, and tapping it hides it. Help text padding follows the same dp width tiers as
     * onCreate.
     */
    public void showTipScreen() {
        tipShown = true;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        tipOverlay = new LinearLayout(this);
        tipOverlay.setOrientation(LinearLayout.VERTICAL);
        tipOverlay.setPadding(spacing * 6, spacing, 0 + spacing, spacing);
        tipOverlay.setBackgroundColor(ContextCompat.getColor(BulkMessaging.this,R.color.TipScreenColor));
        tipOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipOverlay.setVisibility(View.GONE);
                tipShown = false;
            }
        });

        int padding = (int) (10 * scale);

        TextView tipText = new TextView(this);
        tipText.setText(getString(R.string.BulkMessagesHelpText));
        tipText.setTextColor(Color.WHITE);
        if (dpWidth > 1000) {
            tipText.setTextSize(16);
            tipText.setPadding(screenWidth /5, padding*10, screenWidth /5, padding);
        }
        else if (dpWidth > 720) {
            tipText.setTextSize(16);
            tipText.setPadding(screenWidth /10, padding*10, screenWidth /10, padding);
        }
        else {
            tipText.setTextSize(14);
            tipText.setPadding(padding, padding * 10, padding, padding);
        }

        tipOverlay.addView(tipText);
        this.addContentView(tipOverlay, params);
    }

    /**
     * Collects the addresses that pass checkEmail, each followed by emailSeparator. They come from
     * every active student in each selected class (field 8 for students, fields 18 and 24 for
     * parents), then from field 3 of each advisor. The list goes as CC or BCC on an ACTION_SEND
     * intent addressed to the stored account name, and a toast reports the count. The body runs
     * only while the type label reads Email.
     */
    public void sendEmail() {
        if (messageTypeView.getText().toString().equals(getString(R.string.Email))) {
            emailCount = 0;
            emailList = "";

        if (sendToStudents || sendToParents) {
            for (int i = 0; i < classCount; i++) {
               if (classSelected[i]) {
                    // The roster key is classStudentNames plus 10000*year + 100*term + slot; year
                    // 3, term 2, slot 4 gives 30204.
                    int classKey = (10000 * currentYear) + (100 * currentTerm) + i;
                    String[] classArray = userPrefs.getString("classStudentNames" + classKey,
                            " , ").split(",");
                    // After one leading entry, each student takes 4 entries: the first three form
                    // the record key and the fourth is the status. A 14-entry roster gives
                    // (14-2)/4 = 3 students, and the default " , " splits into 2 entries, giving
                    // 0.
                    int students = (classArray.length - 2) / 4;

                    for (int j = 0; j < students; j++) {
                        // Only rows whose status entry equals active are used.
                        if (classArray[(j * 4) + 4].equals("active")) {
                            // The record key is year, then the year number, then the three roster
                            // entries joined with no separator; the default record is used when
                            // none is stored.
                            String[] studentArray = userPrefs.getString("year" + currentYear
                                            + classArray[(j * 4) + 1]
                                            + classArray[(j * 4) + 2]
                                            + classArray[(j * 4) + 3],
                                    " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");

                           if (sendToStudents) {
                                String emailTo = studentArray[8];
                                checkEmail(emailTo);
                                if (emailValid) {
                                    emailList += emailTo + emailSeparator;
                                    emailCount++;
                                }
                            }
                           if (sendToParents) {
                               String emailTo = studentArray[18];
                                checkEmail(emailTo);
                                if (emailValid) {
                                    emailList += emailTo + emailSeparator;
                                    emailCount++;
                                }
                                emailTo = studentArray[24];
                                checkEmail(emailTo);
                                if (emailValid) {
                                    emailList += emailTo + emailSeparator;
                                    emailCount++;
                                }
                            }
                        }
                    }
                }
            }
        }

            // The advisor list follows the same layout, one leading entry and then 4 entries per
            // advisor, with entry 3 taken as the address.
            if (sendToAdvisors) {
                String[] emailToArray = userPrefs.getString("advisors", " , ").split(",");
                int advisorCount = (emailToArray.length - 2) / 4;
                for (int i = 0; i < advisorCount; i++) {
                    String emailTo = emailToArray[(i * 4) + 3];
                    checkEmail(emailTo);
                    if (emailValid) {
                        emailList += emailTo + emailSeparator;
                        emailCount++;
                    }

                }
            }
            try {
                // The joined list is split on commas into the array given to the mail app.
                String[] sendToArray = emailList.split(",");
                Intent gmailIntent = new Intent(Intent.ACTION_SEND);
                // The stored account name is the To address; the collected list goes as BCC or CC,
                // depending on the checkbox.
                gmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { gmailUserName });
                if (bccCheckBox.isChecked()) {
                    gmailIntent.putExtra(Intent.EXTRA_BCC, sendToArray);
                    showToast(Integer.toString(emailCount) + " " + getString(R.string.EmailToBCC));
                }
                else {
                    gmailIntent.putExtra(Intent.EXTRA_CC, sendToArray);
                    showToast(Integer.toString(emailCount) + " " + getString(R.string.EmailToCC));
                }
                gmailIntent.setType("plain/text");
                startActivity(gmailIntent);
            }
            catch (ActivityNotFoundException ex) {
                // ActivityNotFoundException means no installed app handles ACTION_SEND.
                showToast("Feature not available until email account set up on device");
            }
        }
    }

    public void openHistory() {
        // Opens the MessageHistory screen and passes deviceType on.
        Intent historyIntent = new Intent(this, MessageHistory.class);
        historyIntent.putExtra("deviceType",deviceType);
        startActivity(historyIntent);
    }

    /**
     * Appends one entry by suffixing keys with the current count and then raising the count. With
     * historyNumber 4 it writes historyDateInteger4, historyClasses4 and historyMessage4 and
     * stores 5. It is called from the SMS worker thread, and commit writes synchronously.
     */
    public void saveHistory() {
        long currentDateInteger = System.currentTimeMillis();
        historyEditor.putLong("historyDateInteger" + historyNumber, currentDateInteger);
        historyEditor.putString("historyClasses" + historyNumber, historyClasses);
        historyEditor.putString("historyMessage" + historyNumber, historyMessage);
        historyNumber = historyNumber + 1;
        historyEditor.putInt("historyNumber", historyNumber);
        historyEditor.commit();
    }

    /**
     * Each flag stays true unless at least one checkbox is set, among the visible class slots or
     * the three recipient slots.
     */
    public void updateSelectionFlags() {
        noClassesSelected = true;
        for (int i = 0; i < classCount; i++) {
            if (classSelected[i])
                noClassesSelected = false;
        }

        noRecipientsSelected = true;
        for (int i = 0; i < 3; i++) {
            if (recipientSelected[i])
                noRecipientsSelected = false;
        }
    }



/**
 * On Send, it captures the typed text and copies classSelected into sendClassFlags, so the worker
 * uses the choices made at that moment, then starts a SendTask. Cancel does nothing.
 */
public void confirmSendSms() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.SMSAlertMessage)).setCancelable(true).setPositiveButton(getString(R.string.Send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        messageText = messageInput.getText().toString();
                        for (int i = 0; i < classCount; i++) {
                            if (classSelected[i])
                                sendClassFlags[i] = true;
                            else
                                sendClassFlags[i] = false;
                        }
                        new SendTask().execute(new String[]{"hi", null, null});
                    }
                }).setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends SMS off the UI thread. onPreExecute shows a spinner that can't be cancelled,
     * doInBackground calls sendMessages on the worker, and onPostExecute hands the Long result to
     * onSendFinished on the UI thread.
     */
    private class SendTask extends AsyncTask{
        /**
         * Built with the task, so each send needs a new SendTask constructed on the UI thread; an
         * AsyncTask instance runs only once.
         */
        ProgressDialog sendProgressDialog = new ProgressDialog(BulkMessaging.this);

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because confirmSendSms passes a String array to execute.
            String[] tasks = (String[])params;
            return sendMessages(tasks);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast matches the Long returned by sendMessages.
            onSendFinished((Long)o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            sendProgressDialog.setMessage(getString(R.string.BulkSMSMessage));
            sendProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sendProgressDialog.setCancelable(false);
            sendProgressDialog.show();
            }

        /**
         * Resets the counters, then walks the same roster and record layout as sendEmail but reads
         * phone fields instead. These are 7 for students, 16 and 22 for parents, and entry 2 for
         * advisors, skipping blank ones. Each nonblank field is texted once, so a number stored in
         * two fields is texted twice. Afterwards the send is saved to history and 0 is returned.
         */
        protected Long sendMessages(String... tasks) {
            studentSmsSent = 0;
            parentSmsSent = 0;
            advisorSmsSent = 0;

            if (sendToStudents || sendToParents) {
                for (int i = 0; i < classCount; i++) {
                    // Uses the snapshot taken at confirmation, not the live checkbox array.
                    if (sendClassFlags[i]) {
                        int classKey = (10000 * currentYear) + (100 * currentTerm) + i;
                        String[] classArray = userPrefs.getString("classStudentNames" + classKey,
                                " , ").split(",");
                        int students = (classArray.length - 2) / 4;

                        for (int j = 0; j < students; j++) {
                            if (classArray[(j * 4) + 4].equals("active")) {
                                String[] studentArray = userPrefs.getString("year" + currentYear
                                                + classArray[(j * 4) + 1]
                                                + classArray[(j * 4) + 2]
                                                + classArray[(j * 4) + 3],
                                        " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ").split(",");
                                if (sendToStudents) {
                                    String phoneTo = studentArray[7];
                                    if (!phoneTo.equals("")) {
                                        sendSms(phoneTo, messageText);
                                        studentSmsSent++;
                                    }
                                }
                                if (sendToParents) {
                                    String phoneTo = studentArray[16];
                                    if (!phoneTo.equals("")) {
                                        sendSms(phoneTo, messageText);
                                        parentSmsSent++;
                                    }
                                    phoneTo = studentArray[22];
                                    if (!phoneTo.equals("")) {
                                        sendSms(phoneTo, messageText);
                                        parentSmsSent++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (sendToAdvisors) {
                // Advisor numbers are first gathered into a fixed array of 30, with k counting how
                // many were stored; the second loop sends to those k numbers.
                String[] phoneToArray = new String[30];
                String[] advisorArray = userPrefs.getString("advisors", " , ").split(",");
                int advisorCount = (advisorArray.length - 2) / 4;
                int k = 0;
                for (int i = 0; i < advisorCount; i++) {
                     if (!advisorArray[(i * 4) + 2].equals("")) {
                        phoneToArray[k] = advisorArray[(i * 4) + 2];
                        k++;
                    }
                }
                for (int i = 0; i < k; i++ ) {
                    String phoneTo = phoneToArray[i];
                    if (!phoneTo.equals("")) {
                        sendSms(phoneTo, messageText);
                        advisorSmsSent++;
                    }
                }
            }

            // Sets the flag that onSendFinished reads on the UI thread once this method returns.
            sendFailed = false;
            lastRecipients = "".split(",");
            lastMessage = messageText;
            // The history text is the recipient label and the class label from the dialogs, one
            // per line, for example "Students, Parents" then "Period 1, Period 3".
            historyClasses = selectedRecipientTypes + "\n" + selectedClasses;
            historyMessage = messageText;
            saveHistory();
            return 0L;
        }

        /**
         * Dismisses the spinner if it is still showing, then shows the error or status dialog,
         * depending on sendFailed.
         */
        protected void onSendFinished(Long result) {
            super.onPostExecute(result);
            if (sendProgressDialog.isShowing()) {
                sendProgressDialog.dismiss();
            }
            if (sendFailed)
                showSendError();
            else
                showSendStatus();
        }
    }

    /**
     * Item 0 picks a comma and item 1 a semicolon. The choice is shown on the button and committed
     * to UserDB under emailSeparator, which onCreate reads back.
     */
    public void showSeparatorDialog() {
        String[] selections = {getString(R.string.UseComma),getString(R.string.UseSemicolon)};
        AlertDialog.Builder separatorDialog = new AlertDialog.Builder(this);
                separatorDialog.setTitle(getString(R.string.SelectOption));
                separatorDialog.setItems(selections, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            emailSeparator = ",";
                        if (which == 1)
                            emailSeparator = ";";
                        separatorButton.setText("  " + emailSeparator + "   ");
                        userEditor.putString("emailSeparator",emailSeparator);
                        userEditor.commit();
                    }
                });
                separatorDialog.show();
    }

    /**
     * When both results are granted, SMS is applied as the type just as the type dialog does. A
     * denial that can still be explained leaves the type unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode: {    // checking for SMS permission
                // grantResults follows the order of the request: index 0 is SEND_SMS and index 1
                // is READ_PHONE_STATE. An empty array, as when the request is interrupted, goes to
                // the denied path.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    messageTypeView.setText(getString(R.string.SMSText));
                    messageType = getString(R.string.SMSText);
                    messageInput.setVisibility(View.VISIBLE);
                    emailOptions.setVisibility(View.GONE);
                    messageTypeView.setTextColor(ContextCompat.getColor(BulkMessaging.this,R.color.ToolBarColor));
                }
                else {
                    // If neither permission needs a rationale any more, send the user to the app settings
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.SEND_SMS)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)){
                    }
                    else {
                        showPermissionDeniedDialog();
                    }
                }
            }
        }
    }

    /**
     * Offers this app's details page in system settings, addressed by a package: URI built from
     * getPackageName, where the permissions can be switched on by hand. FLAG_ACTIVITY_NEW_TASK
     * opens it as its own task, and Exit just closes the dialog.
     */
    public void showPermissionDeniedDialog() {
        String message = getString(R.string.ApproveSMSAndPhoneStateDenied);
        AlertDialog.Builder builder = new AlertDialog.Builder(BulkMessaging.this);
        builder.setMessage(message).setCancelable(true).setPositiveButton(getString(R.string.AppSettings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent settingsIntent =
                                new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(settingsIntent);
                        showToast(getString(R.string.TapOnPermissonsBox));
                    }
                }).setNegativeButton(R.string.Exit,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertPermission = builder.create();
        alertPermission.show();
    }

    /**
     * Explains why both permissions are needed. Retry requests them again with the same request
     * code, so the answer reaches onRequestPermissionsResult.
     */
    public void showPermissionRationale() {
        final String[] permissions = {Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE};
        AlertDialog.Builder builder = new AlertDialog.Builder(BulkMessaging.this);
        builder.setTitle(getString(R.string.Alert));
        builder.setMessage(getString(R.string.ApproveSMSAndPhoneStateExplanation)).setCancelable(true).setPositiveButton(getString(R.string.Retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(BulkMessaging.this,
                                permissions,
                                permissionRequestCode);
                    }
                }).setNegativeButton(getString(R.string.Dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void checkTelephony() {
        // FEATURE_TELEPHONY is absent on devices that cannot place calls or texts, such as
        // Wi-Fi-only tablets, and then hasTelephony is false.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
            hasTelephony = true;
        else
            hasTelephony = false;
    }

    /**
     * Shows Students, Parents and Advisors as checkboxes backed by recipientSelected. Toggles
     * change that array at once, even if the dialog is then cancelled; only Select copies it into
     * the sendTo flags and rebuilds the label.
     */
    public void showRecipientsDialog() {
        String[] recipientTypes = {getString(R.string.Students), getString(R.string.Parents),
                getString(R.string.Advisors)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectRecipients));
        builder.setMultiChoiceItems(recipientTypes, recipientSelected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked)
                    recipientSelected[which] = true;
                else
                    recipientSelected[which] = false;
            }
        });

        builder.setPositiveButton(getString(R.string.Select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Joins the chosen labels with ", ", adding the separator only after the first
                // one, so students plus advisors gives "Students, Advisors".
                String separator = ", ";
                String text = "";
                int count = 0;
                if (recipientSelected[0]) {
                    text = text + getString(R.string.Students);
                    count++;
                }
                if (recipientSelected[1]) {
                    if (count == 0)
                        text = text + getString(R.string.Parents);
                    else
                        text = text + separator + getString(R.string.Parents);
                    count++;
                }
                if (recipientSelected[2]) {
                    if (count == 0)
                        text = text + getString(R.string.Advisors);
                    else
                        text = text + separator + getString(R.string.Advisors);
                    count++;
                }
                sendToStudents = recipientSelected[0];
                sendToParents = recipientSelected[1];
                sendToAdvisors = recipientSelected[2];
                selectedRecipientTypes = text;
                // With nothing chosen, the label goes back to Select in its initial colour.
                if (count > 0) {
                    recipientsView.setTextColor(ContextCompat.getColor(BulkMessaging.this,R.color.ToolBarColor));
                    recipientsView.setText(text);
                }
                else {
                    recipientsView.setTextColor(ContextCompat.getColor(BulkMessaging.this,R.color.UAColor));
                    recipientsView.setText(getString(R.string.Select));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog recipientsAlertDialog = builder.create();
        recipientsAlertDialog.show();
    }

    /**
     * Lists the first classCount class names with checkboxes backed by classSelected. Select joins
     * the checked names in slot order into selectedClasses and the button label.
     */
    public void showClassesDialog() {
        final String[] classes;
        classes = new String[classCount];
        for (int i = 0; i < classCount; i++)
            classes[i] = classNames[i];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectRecipients));
        builder.setMultiChoiceItems(classes, classSelected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked)
                    classSelected[which] = true;
                else
                    classSelected[which] = false;
            }
        });

        builder.setPositiveButton(getString(R.string.Select), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String separator = ", ";
                String text = "";
                int count = 0;
                for (int i = 0; i < classCount; i++) {
                    if (classSelected[i]) {
                        // The first checked name gets no separator, so checking slots 0 and 2 with
                        // default names gives "Period 1, Period 3".
                        if (i == 0 || count == 0)
                            text = text + classes[i];
                        else
                            text = text + separator + classes[i];
                        count++;
                    }
                }
                selectedClasses = text;
                if (count > 0) {
                    classesView.setTextColor(ContextCompat.getColor(BulkMessaging.this,R.color.ToolBarColor));
                    classesView.setText(text);
                }
                else {
                    classesView.setTextColor(ContextCompat.getColor(BulkMessaging.this,R.color.UAColor));
                    classesView.setText(getString(R.string.Select));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog classesAlertDialog = builder.create();
        classesAlertDialog.show();
    }

    /**
     * Only the Dismiss button closes this alert; setCancelable(false) makes back presses and
     * outside taps do nothing.
     */
    public void showAlert(String alertTitle, String alertMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(alertTitle)
                .setMessage(alertMessage)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }
                );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
