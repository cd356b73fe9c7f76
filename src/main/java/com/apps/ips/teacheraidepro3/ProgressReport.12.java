package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.repackaged.org.apache.commons.codec.binary.Base64;
import com.google.api.services.gmail.Gmail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/* This activity displays a summary of performance and behavior for
 * an individual student.
 */
public class ProgressReport extends AppCompatActivity {
    float density;
    String reportTitle;
    int paddingUnit;
    boolean standardEnabled;
    boolean reportReady;
    TextView studentNameView;
    TextView classNameView;
    TextView countLabel;
    String accountEmail;
    boolean authorized;
    Gmail gmailService;
    GoogleAccountCredential credential;
    long rangeStart;
    long rangeEnd;
    boolean firstNameFirst;
    boolean sendToStudents;
    boolean sendToParents;
    boolean advisorEmailsEnabled;
    int pageIndex;
    int pageTotal;
    int advisorEmailCount;
    int customGradeCount;
    boolean weightingEnabled;
    DataHelper dataHelper;
    SharedPreferences prefs;
    boolean dataLoaded;
    boolean dataChanged;
    int year;
    int month;
    int studentIndex;
    int classId;
    int attendanceCount2;
    int assignmentCount;
    int studentCount;
    int defaultClassIndex;
    int chartWidth = 200;
    int chartHeight = 200;
    int tableWidth = 200;
    int rowSpacing = 20;
    int selectedTab = 0;
    final String[] attendanceCodes;
    String[] attendanceLabels;
    String[] attendanceText;
    boolean[] attendanceEnabled;
    int[] attendanceColors;
    String[] barLabels;
    int classCount;
    int[] classIndexes;
    String[] firstNames;
    String[] lastNames;
    String[] studentEmails;
    String[] parentEmails;
    String[] advisorEmails;
    String[] studentIds;
    String[] parentNames;
    String[] studentNotes;
    Long[] entryDates;
    String[] assignmentCategories;
    String[] assignmentScores;
    String[] classNames;
    final HttpTransport httpTransport;
    final JsonFactory jsonFactory;
    String studentKey;
    String[] customGrades;

    // This class moves and fades the header as the user scrolls.
    private class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {

        /**
         * The range is 150 dp converted to pixels. density must already be set when this listener
         * is constructed.
         */
        private int scrollRange = (int)(150 * density);

        public ScrollParallaxListener() {
        }

        @Override
        public void onScrollChanged() {
            // Compute the position within the scroll range, limiting it to [0 .. scrollRange].
            int scrollY = reportScroll.getScrollY();
            // Clamping keeps the alpha below within 0 to 1, even during overscroll or past the
            // range. For example, at density 2 the range is 300 px, and a scroll of 150 gives a
            // shift of 75 and an alpha of 0.5.
            scrollY = Math.max(scrollY, 0);
            scrollY = Math.min(scrollY, scrollRange);

            // Integer division moves the header at half the scroll speed, which produces the
            // parallax effect.
            headerLayout.setTranslationY(scrollY / 2);
            headerLayout.setAlpha(1 - ((float) scrollY / scrollRange));
        }
    }

    // *********************************************************************************************
    //                                   Progress Report Dialogs
    // *********************************************************************************************
    public void showPdfReaderDialog() {
        // Create the alert dialog with a link to a PDF reader in the store.
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.Alert))
                .setMessage(getString(R.string.PDRReaderMessage))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.PDFReader),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Uri uri = Uri.parse("market://details?id=com.google.android.apps.pdfviewer");

                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                        }
                )
                .setNegativeButton(getString(R.string.Dismiss),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) { }
                        }
                );

        // Show the alert.
        builder.create().show();
    }

    public void showEmailStatus() {
        // Create formatted view to show send status.
        LinearLayout layout = new LinearLayout(this);

        layout.setOrientation(LinearLayout.VERTICAL);

        int rasterSize = (int)(5 * density);
        // A line is shown only for each recipient group that is turned on, with the count kept for
        // that group.
        if (sendToStudents) {
            TextView link = new TextView(this);

            link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            link.setText(getString(R.string.StudentEmailsSent) + pageIndex);
            link.setPadding(rasterSize,rasterSize,rasterSize,rasterSize);
            layout.addView(link);
        }
        if (sendToParents) {
            TextView link = new TextView(this);

            link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            link.setText(getString(R.string.ParentEmailsSent) + pageTotal);
            link.setPadding(rasterSize,rasterSize,rasterSize,rasterSize);
            layout.addView(link);
        }
        if (advisorEmailsEnabled) {
            TextView link = new TextView(this);

            link.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            link.setText(getString(R.string.AdvisorEmailsSent) + advisorEmailCount);
            link.setPadding(rasterSize,rasterSize,rasterSize,rasterSize);
            layout.addView(link);
        }

        // Create the alert dialog to display the emails sent.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.MessageSentStatus));
        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.Dismiss),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }
        );

        builder.show();
    }

    public void loadCustomGrades() {
        // Load the custom grades from shared preferences.
        String gradeList = prefs.getString("customGrades" + classId, " , ");
        String[] customGradesList = gradeList.split(",");

        // The stored list keeps grade names at the odd positions, with one entry before the first
        // name and one after the last. For example, "h,A,x,B,y,t" splits into 6 parts, giving (6 -
        // 2) / 2 = 2 grades, "A" and "B". The default " , " splits into two blanks, so the count
        // is 0 and nothing is copied.
        customGradeCount = (customGradesList.length - 2)/2;
        for (int gradeIndex = 0; gradeIndex < customGradeCount; gradeIndex++) {
            // Grades are written into the existing customGrades array, which is never resized
            // here. It must already hold at least customGradeCount slots.
            customGrades[gradeIndex] = customGradesList[gradeIndex*2 + 1];
        }
    }

    // **********************************************************************************************
    //                                    Gmail Log In Support
    // **********************************************************************************************
    public void initGmailService() {
        // Get the Gmail account.
        accountEmail = prefs.getString("GmailAccountName", null);

        // Generate credential using email account.
        if (accountEmail != null) {
            credential.setSelectedAccountName(accountEmail);
            gmailService = new com.google.api.services.gmail.Gmail.Builder(
                    httpTransport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
            // authorized reflects only that an account name is stored, not that the token works.
            // credential must already exist before this runs.
            authorized = true;
        }
        else {
            authorized = false;
        }
    }

    // This function verifies a valid email address.
    public boolean isValidEmail(String email) {
        // The top-level domain must have 2 to 4 letters, so longer ones such as ".museum" are
        // rejected. The local part allows only word characters, dots and hyphens. A null address
        // throws an exception instead of returning false.
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    // This function builds a Mime based email.
    public static MimeMessage buildMimeMessage(String to, String from, String subject,
                                               String bodyText, String attachmentFilePath) throws MessagingException {
        Properties props = new Properties();
        // The session is used only to build the message. Sending goes through the Gmail API, so no
        // mail properties are needed.
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);
        // An address that cannot be parsed throws here as a MessagingException.
        InternetAddress tAddress = new InternetAddress(to);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(Message.RecipientType.TO, tAddress);
        email.setSubject(subject);

        MimeBodyPart msgTextBodyPart = new MimeBodyPart();

        msgTextBodyPart.setContent(bodyText, "text/plain");
        // Setting this header after setContent adds the UTF-8 charset to the text part.
        msgTextBodyPart.setHeader("Content-Type","text/plain; charset=\"UTF-8\"");

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(msgTextBodyPart);

        MimeBodyPart msgAttachmentBodyPart = new MimeBodyPart();
        // The attachment is required, and the file is read through the DataHandler when the
        // message is written out.
        FileDataSource fds = new FileDataSource(attachmentFilePath);
        DataHandler dh = new DataHandler(fds);

        msgAttachmentBodyPart.setDataHandler(dh);
        msgAttachmentBodyPart.setFileName(getFileName(attachmentFilePath));
        multipart.addBodyPart(msgAttachmentBodyPart);

        email.setContent(multipart);

        return email;
    }

    // This function encodes a Mime based email to Gmail format.
    public static com.google.api.services.gmail.model.Message toGmailMessage(MimeMessage email) throws IOException, MessagingException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        email.writeTo(buffer);

        byte[] rawMessage = buffer.toByteArray();
        // The Gmail API's raw field expects the complete RFC 822 message as URL-safe Base64.
        String encodedEmail = Base64.encodeBase64URLSafeString(rawMessage);
        com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();

        message.setRaw(encodedEmail);

        return(message);
    }

    // This function uses Gmail API to send an email message.
    public static void sendMessage(Gmail gmailService, String userId, MimeMessage email) throws IOException, MessagingException{
        com.google.api.services.gmail.model.Message message = toGmailMessage(email);

        // userId names the mailbox the call acts for. Failures are thrown as IOException to the
        // caller.
        message = gmailService.users().messages().send(userId, message).execute();
    }

    // This function gets the file name from the path.
    public static String getFileName(String filePath) {
        // This keeps the text after the last slash and drops any query part. For example,
        // "dir/Report.pdf?x=1" becomes "Report.pdf". A path with no slash does not match and is
        // returned unchanged.
        return filePath.replaceFirst(".*/([^/?]+).*", "$1");
    }

    int[] categoryCounts;
    TextView[] categoryViews;

    public void showClassList(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int classNum = 0; classNum < classCount; classNum++) {
            popup.getMenu().add(Menu.NONE, classNum, Menu.NONE, classNames[classIndexes[classNum]]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The menu item Id is the position in classIndexes, not the class index itself, so
                // it is mapped through classIndexes here.
                studentIndex = classIndexes[item.getItemId()];

                // Set the class Id.
                classId = year * 10000 + month * 100 + studentIndex;

                classNameView.setText(classNames[studentIndex]);

                // Get the weighting enabled flag from shared preferences using the class Id.
                weightingEnabled = prefs.getBoolean("weightingEnabled" + classId, false);
                // classId is set above before anything keyed on it is read. Both the weighting
                // flag and the custom grades are looked up with the new Id.
                loadCustomGrades();

                // Reload the data for the selected class.
                loadAttendance();
                loadAssignments();
                loadNotes();

                updateTabs();
                updateGradeLabel();

                return true;
            }
        });

        popup.show();
    }

    int commentStep;

    public void showStudentList(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for (int studentNum = 0; studentNum < studentCount; studentNum++) {
            if (firstNameFirst) {
                popup.getMenu().add(Menu.NONE, studentNum, Menu.NONE,
                        firstNames[studentNum] + " " + lastNames[studentNum]);
            } else {
                popup.getMenu().add(Menu.NONE, studentNum, Menu.NONE,
                        lastNames[studentNum] + ", " + firstNames[studentNum]);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // commentStep holds the chosen student's position in the name and email arrays.
                // studentKey is set from it before any reload, because the grade lookup uses
                // studentKey.
                commentStep = item.getItemId();
                studentKey = firstNames[commentStep] + lastNames[commentStep] + studentEmails[commentStep];
                if (firstNameFirst) {
                    studentNameView.setText(firstNames[commentStep] + " " +
                            lastNames[commentStep]);
                } else {
                    studentNameView.setText(lastNames[commentStep] + ", " +
                            firstNames[commentStep]);
                }

                // Force use of the default class.
                studentIndex = defaultClassIndex;
                classNameView.setText(classNames[studentIndex]);

                // Reload the data for the selected student.
                checkDuplicateStudents();
                loadAttendance();
                loadAssignments();
                loadNotes();
                updateTabs();
                updateGradeLabel();

                return true;
            }
        });

        popup.show();
    }

    public void showCategoryMenu(View view, final int categoryIndex) {
        PopupMenu popup = new PopupMenu(this, view);

        // Create the category string list.
        int categoryNum = 0;
        // The first pass only counts the non-blank labels so that the arrays below can be sized
        // exactly. The tables are assumed to hold 12 slots.
        for (int i = 0; i < 12; i++) {
            if (!attendanceLabels[i].equals("")) {
                categoryNum++;
            }
        }

        final String[] labels = new String[categoryNum];
        final String[] codes = new String[categoryNum];
        final int[] colors = new int[categoryNum];
        categoryNum = 0;
        for (int i = 0; i < 12; i++) {
            // Create the category entries for the popup menu.
            if (!attendanceLabels[i].equals("")) {
                // Generate the category entries with padding for alignment.
                if (attendanceLabels[i].length() == 1) {
                    // Shorter labels get more spaces so the text after the parentheses lines up
                    // roughly: 1 character gets 4 spaces, 2 characters get 2, and anything longer
                    // gets 1.
                    labels[categoryNum] = "(" + attendanceLabels[i] + ")    " + attendanceText[i];
                } else if (attendanceLabels[i].length() == 2) {
                    labels[categoryNum] = "(" + attendanceLabels[i] + ")  " + attendanceText[i];
                } else {
                    labels[categoryNum] = "(" + attendanceLabels[i] + ") " + attendanceText[i];
                }

                codes[categoryNum] = attendanceCodes[i];
                colors[categoryNum] = attendanceColors[i];
                categoryNum++;
            }
        }

        // Add the popup menu items to the category menu.
        for (int catNum = 0; catNum < labels.length; catNum++) {
            popup.getMenu().add(Menu.NONE, catNum, Menu.NONE, labels[catNum]);
        }

        // Set the listener for the category click.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                for (int catNum = 0; catNum < 12; catNum++) {
                    // Menu Ids index the compacted arrays, which skip blank labels. The click is
                    // mapped back to the full 12-slot tables by matching the code.
                    if (codes[item.getItemId()].equals(attendanceCodes[catNum])) {
                        categoryViews[categoryIndex].setText(attendanceLabels[catNum]);
                    }
                }

                categoryViews[categoryIndex].setTextColor(colors[item.getItemId()]);
                // The stored category is the code, not the label shown on screen.
                assignmentCategories[categoryIndex] = codes[item.getItemId()];

                // Save the category code.
                saveAttendance();

                // Update the colored category chips.
                updateCategoryChips();
                buildAttendanceChart();

                return true;
            }
        });

        popup.show();
    }

    public void showGradeMenu(View view, final int gradeIndex) {
        PopupMenu popup = new PopupMenu(this, view);

        int gradeNum = 0;
        for (int i = 0; i < 5; i++) {
            if (!barLabels[i].equals("")) {
                gradeNum++;
            }
        }

        // Reserve entries for the missing, absent, exempt and empty values.
        gradeNum += 4;
        // The array length is the number of non-blank labels plus exactly the four fixed entries
        // appended below, so those four writes fill it completely.
        final String[] labels = new String[gradeNum];
        final String[] values = new String[gradeNum];

        gradeNum = 0;
        for (int i = 0; i < 5; i++) {
            if (!barLabels[i].equals("")) {
                labels[gradeNum] = barLabels[i];
                // The value keeps the original slot number even when earlier labels are blank. For
                // example, labels {"A", "", "C", "", ""} give S1 and S3, so a stored score still
                // points at the same slot.
                values[gradeNum] = "S" + (i+1);
                gradeNum++;
            }
        }

        labels[gradeNum] = getString(R.string.MissingValue);
        values[gradeNum] = "MISSING";
        gradeNum++;
        labels[gradeNum] = getString(R.string.AbsentValue);
        values[gradeNum] = "ABSENT";
        gradeNum++;

        // Add exempt to the grades list.
        labels[gradeNum] = getString(R.string.ExemptValue);
        values[gradeNum] = "EXEMPT";
        gradeNum++;

        // Add blank value to the end of the grades list.
        labels[gradeNum] = getString(R.string.EmptyValue);
        // This is the final slot, so gradeNum is not advanced after it.
        values[gradeNum] = "";

        for (int catNum = 0; catNum < labels.length; catNum++) {
            popup.getMenu().add(Menu.NONE, catNum, Menu.NONE, labels[catNum]);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                GradeCalculator calculations = new GradeCalculator();

                assignmentScores[gradeIndex] = values[item.getItemId()];
                updateGradeCell(gradeIndex);
                saveScores();

                // Update the user grade tab.
                double grade = calculations.getStudentGrade(ProgressReport.this, studentKey, classId);
                // A grade of -1 means no grade could be computed, so N/A is shown instead of a
                // percentage.
                if (grade == -1) {
                    countLabel.setText(getString(R.string.Grade) + ": N/A");
                } else {
                    countLabel.setText(getString(R.string.Grade) + ": " + formatNumber(grade) + "%");
                }

                // Update the charts for the current grading mode.
                if (standardEnabled) {
                    computeScoreCounts();
                    buildGradeScaleChart();
                } else {
                    computeAssignmentHistogram();
                    buildAssignmentChart();
                }

                return true;
            }
        });

        popup.show();
    }

    public void showCustomGradeMenu(View view, final EditText gradeField) {
        PopupMenu popup = new PopupMenu(this, view);

        for (int catNum = 0; catNum < customGradeCount; catNum++) {
            popup.getMenu().add(Menu.NONE, catNum, Menu.NONE, customGrades[catNum]);
        }

        // The three fixed entries take the Ids right after the custom grades. The click handler
        // uses only the item title, so the Ids do not affect what is written.
        popup.getMenu().add(Menu.NONE, customGradeCount, Menu.NONE, getString(R.string.MissingValue));
        popup.getMenu().add(Menu.NONE, customGradeCount + 1, Menu.NONE, getString(R.string.AbsentValue));
        popup.getMenu().add(Menu.NONE, customGradeCount + 2, Menu.NONE, getString(R.string.ExemptValue));

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The field receives the displayed title, so for the fixed entries it gets the
                // localized string text.
                gradeField.setText(item.getTitle());

                return true;
            }
        });

        popup.show();
    }

    public void updateCategoryChips() {
        // Compute the category counts.
        for (int i = 0; i < 12; i++) {
            categoryCounts[i] = 0;
        }

        for (int i = 0; i < attendanceCount2; i++) {
            // Only entries dated inside the report range are counted, and both ends are included.
            // Each date is unboxed from Long, so a null date throws a NullPointerException.
            if ((entryDates[i] >= rangeStart) && (entryDates[i] <= rangeEnd)) {
                for (int j = 0; j < 12; j++) {
                    if (assignmentCategories[i].equals(attendanceCodes[j])) {
                        categoryCounts[j]++;
                    }
                }
            }
        }

        // Remove the old category chip views.
        attendanceRow.removeAllViews();

        // Add the category chips that have entries.
        TextView[] categoryChips = new TextView[12];
        TextView[] categorySpacers = new TextView[12];
        for (int i = 0; i < 12; i++) {
            // Only categories with at least one entry in range get a chip. The chips follow the
            // 12-slot order, and each one is followed by a blank spacer view.
            if (categoryCounts[i] > 0) {
                categoryChips[0] = new TextView(this);
                categoryChips[0].setText(attendanceLabels[i] + " " + categoryCounts[i]);
                categoryChips[0].setPadding(paddingUnit, 0, paddingUnit, 0);
                categoryChips[0].setBackgroundColor(attendanceColors[i]);
                categoryChips[0].setTextColor(Color.WHITE);
                categoryChips[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                categorySpacers[0] = new TextView(this);
                categorySpacers[0].setText("  ");
                categorySpacers[0].setTextColor(Color.rgb(80,80,80));
                categorySpacers[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                attendanceRow.addView(categoryChips[0]);
                attendanceRow.addView(categorySpacers[0]);
            }
        }
    }

    // Flag to set menu expanded.
    boolean menuOpen;

    LinearLayout dismissButtonLayout;
    LinearLayout customNoteContainer;
    LinearLayout commentSection;
    LinearLayout addPanel;
    LinearLayout customRow;
    LinearLayout commentRow;
    LinearLayout addRow;
    LinearLayout attendanceRow;
    FloatingActionButton actionFab;
    TextView dateView;
    TextView classView;
    TextView addLabel;
    TextView customNoteLabel;

    // Animation objects.
    private Animation addPanelOpenAnim;
    private Animation addPanelCloseAnim;
    private Animation commentSectionOpenAnim;
    private Animation commentSectionCloseAnim;
    private Animation customRowOpenAnim;
    private Animation customRowCloseAnim;

    public void cancelEditMode() {
        menuOpen = false;

        // Disable clicks on the main view.
        dismissButtonLayout.setClickable(false);
        dismissButtonLayout.setBackgroundColor(Color.TRANSPARENT);

        // Collapse the menu leaving the FABs showing.
        collapseMenuPanels();
    }

    public void collapseMenuPanels () {
        // Change settings icon to add icon.
        actionFab.setImageDrawable(getDrawable(R.drawable.vector_add));

        // Hide the add label.
        addLabel.setVisibility(View.GONE);

        // Close the add panel.
        addPanel.startAnimation(addPanelCloseAnim);
        // A view animation moves only the drawing, not the touch area. Turning clicks off is what
        // stops the hidden rows from still reacting to taps.
        addRow.setClickable(false);

        // Close the comment section.
        commentSection.startAnimation(commentSectionCloseAnim);
        commentRow.setClickable(false);

        // Close the add custom note.
        customRow.startAnimation(customRowCloseAnim);
        customNoteContainer.setClickable(false);
    }

    public void expandMenuPanels() {
        // Round all of the view corners in the add custom note section.
        customNoteLabel.setBackgroundResource(R.drawable.rounded_rectangle);
        dateView.setBackgroundResource(R.drawable.rounded_rectangle);
        classView.setBackgroundResource(R.drawable.rounded_rectangle);

        // Change add icon to settings icon.
        actionFab.setImageDrawable(getDrawable(R.drawable.vector_settings));

        // Enable clicks on the panel rows.
        addRow.setClickable(true);
        commentRow.setClickable(true);
        customNoteContainer.setClickable(true);

        // Show the add label.
        addLabel.setVisibility(View.VISIBLE);

        // Show the add panel.
        addPanel.startAnimation(addPanelOpenAnim);

        // Show the comment section.
        commentSection.startAnimation(commentSectionOpenAnim);

        // Show the add custom note.
        customRow.startAnimation(customRowOpenAnim);
    }
}
