package com.apps.ips.teacheraidepro3;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Picture;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds progress report PDFs by rendering report HTML in an off-screen WebView and drawing it
 * onto PdfDocument pages, then opens or emails them. Student arrays are indexed by commentStep or
 * by row. advisorKeys, pdfPages and fileSelected are indexed by advisor and must hold at least
 * advisorCount entries.
 */
public class ProgressReport extends android.support.v7.app.AppCompatActivity {


    ProgressDateDialogFragment dataStore;
    String[] classNames;
    String[] firstNames;
    String[] lastNames;
    String[] studentEmails2;
    String[] studentEmails;
    String[] parent1Names;
    String[] parent1Emails;
    String[] parent2Names;
    String[] parent2Emails;
    String[] advisorNames;
    String[] advisorEmails;
    int classCount;
    int studentCount;
    int[] classIndexes;
    int[] ids;
    int studentIndex;
    SharedPreferences prefs;
    String reportHtml;
    int[] barColors;
    String[] attendanceKeys;
    boolean isReady;
    int columnCount;
    int cellWidth = 200;
    int cellHeight = 200;
    int cellPadding = 20;

    PdfDocument pdfCopy;

    int commentStep;
    String[] advisorKeys;
    int advisorCount;
    PdfDocument[] pdfPages;
    boolean[] fileSelected;

    boolean sendToStudents;
    boolean sendToParents;
    boolean advisorEmailsEnabled;

    boolean useAdobeReader;
    boolean hasAttendance;

    /**
     * Lets the user pick a single-class or all-classes report for the student at commentStep.
     * Action "view" opens the PDF, and any other value emails it.
     */
    public void chooseReportScope(final String action) {

        //export or send options dialog box
        String[] options = {getString(R.string.OnlyThisClass), getString(R.string.ForAllClasses)};
        AlertDialog.Builder options_box = new AlertDialog.Builder(this);
        options_box.setTitle(getString(R.string.SelectStudentReportOption)+firstNames[commentStep]+" "+lastNames[commentStep]);
        options_box.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    exportCurrentReport(action);
                }
                if (which == 1) {
                    startAllClassesReport(action);
                }

            }
        });
        options_box.create().show();
    }

    /**
     * Starts an empty shared document. Every class page is appended to it before it is written
     * once at the end.
     */
    public void startAllClassesReport(final String action) {
        pdfCopy = new PdfDocument();
        renderAllClassPages(action, 0);
    }

    /**
     * Renders one class page for the student at commentStep. It then calls itself for the next
     * index from inside the WebView callback, so only one WebView loads at a time and pages land
     * in pdfCopy in order.
     */
    public void renderAllClassPages(final String action, final int classIndex) {

        //get the html
        buildReportHtml(firstNames[commentStep], lastNames[commentStep], studentEmails[commentStep], classIndexes[classIndex]);

        final int width;
        final int height;
        // Both sizes keep the 1:1.4 width-to-height ratio. PdfDocument page sizes are in points,
        // so the larger pair gives a larger page.
        if (Build.VERSION.SDK_INT < 23) {
            height = 1400;
            width = 1000;
        } else {
            height = 2800;
            width = 2000;
        }

        final WebView wv = new WebView(this);
        wv.layout(0, 0, width, height);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.loadDataWithBaseURL("http://www.classroom.example", reportHtml, "text/html", "utf-8", null);

        // onNewPicture fires on every redraw. Pictures before the load reaches 100 percent, or
        // with zero content height, are ignored. The first call with content taller than 1400
        // rescales and returns, and the next call draws the page.
        wv.setPictureListener(new WebView.PictureListener() {

            boolean scaled = false;             // set once the page has been rescaled to fit

            @Override
            public void onNewPicture(WebView view, Picture picture) {

                int progress;
                progress = view.getProgress();
                if (progress == 100 && wv.getContentHeight() > 0) {

                    //scale the page
                    if (view.getContentHeight() > 1400 && !scaled) {
                        double scaleFactor;
                        // Integer arithmetic happens before the double assignment. With height
                        // 2800 and content height 3500, 280000 / 3500 = 80, and minus 1 gives an
                        // initial scale of 79 percent.
                        scaleFactor = height * 100 / wv.getContentHeight() - 1;
                        int integerScale;
                        integerScale = (int) scaleFactor;
                        wv.setInitialScale(integerScale);
                        // Turned off so the fixed initial scale governs the redraw instead of
                        // fitting to the viewport.
                        wv.getSettings().setLoadWithOverviewMode(false);
                        wv.getSettings().setUseWideViewPort(false);
                        wv.invalidate();
                        // The flag makes the rescale happen only once. If the content is still
                        // taller afterwards, the page is drawn as it is.
                        scaled = true;

                    } else {
                        // Removed before drawing so later redraws cannot add a second page or
                        // start the next class twice.
                        view.setPictureListener(null);
                        try {

                            //render the html to a pdf page
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                            PdfDocument.Page page = pdfCopy.startPage(pageInfo);
                            wv.draw(page.getCanvas());
                            pdfCopy.finishPage(page);

                            // The document is written only when classIndex equals the last entry
                            // of classIndexes. Any other value recurses with classIndex + 1.
                            if (classIndex == classIndexes[classCount - 1]) {

                                try {
                                    //write the pdf to a file
                                    String namePart1 = firstNames[commentStep].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[commentStep].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentEmails[commentStep].replaceAll("[\\\\/?:\"*><|]", "-");
                                    final File filename = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + namePart1 + "_All_Classes_Progress_Report.pdf");
                                    pdfCopy.writeTo(new FileOutputStream(filename));
                                    // After closing, pdfCopy takes no more pages. A new
                                    // all-classes report needs startAllClassesReport to run again.
                                    pdfCopy.close();

                                    // The authority must match the FileProvider declared for the
                                    // app, and the file must sit under one of its configured
                                    // paths. Otherwise getUriForFile throws
                                    // IllegalArgumentException.
                                    Uri docUri = FileProvider.getUriForFile(ProgressReport.this, "com.apps.ips.teacheraidepro3.provider", filename);
                                    Intent intent = null;

                                    //export to any pdf app
                                    if (action.equals("view")) {
                                        // Called right before useAdobeReader and hasAttendance are
                                        // read to pick the viewer package.
                                        detectPdfViewers();
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(docUri, "application/pdf");
                                        if (useAdobeReader) {
                                            intent.setPackage("com.adobe.reader");
                                        } else if (hasAttendance) {
                                            intent.setPackage("com.google.android.apps.pdfviewer");
                                        }
                                        // Grants the receiving app read access to the content URI.
                                        // Without it the viewer cannot open the file.
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(intent);


                                        //email it
                                    } else {
                                        emailReport(docUri);
                                    }

                                } catch (IOException e) {
                                    showToast(e.toString());
                                }


                            } else {
                                renderAllClassPages(action, classIndex + 1);
                            }

                        } catch (ActivityNotFoundException ex) {
                            // startActivity throws ActivityNotFoundException when no app, or not
                            // the package set above, can handle the intent.
                            showPdfReaderDialog();
                        }

                    }
                }

            }
        });

    }


    /**
     * Renders one page for the student at commentStep and the class at studentIndex, then opens or
     * emails that single file.
     */
    public void exportCurrentReport(final String action) {

        //get the html for the current student
        buildReportHtml(firstNames[commentStep], lastNames[commentStep], studentEmails[commentStep], studentIndex);

        final String namePart1 = firstNames[commentStep].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[commentStep].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentEmails[commentStep].replaceAll("[\\\\/?:\"*><|]", "-");
        String classPart = classNames[studentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        // The path is fixed before loading so the callback can write to it. A report with the same
        // name is overwritten.
        final File filename = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + namePart1 + "_" + classPart + "_Progress_Report.pdf");
        final int width;
        final int height;
        if (Build.VERSION.SDK_INT < 23) {
            height = 1400;
            width = 1000;
        } else {
            height = 2800;
            width = 2000;
        }

        final WebView wv = new WebView(this);
        wv.layout(0, 0, width, height);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.loadDataWithBaseURL("http://www.classroom.example", reportHtml, "text/html", "utf-8", null);

        wv.setPictureListener(new WebView.PictureListener() {

            boolean scaled = false;             // set once the page has been rescaled to fit

            @Override
            public void onNewPicture(WebView view, Picture picture) {

                int progress;
                progress = view.getProgress();
                if (progress == 100 && wv.getContentHeight() > 0) {

                    //scale the page
                    if (wv.getContentHeight() > 1400 && !scaled) {

                        double scaleFactor;
                        scaleFactor = height * 100 / wv.getContentHeight() - 1;
                        int integerScale;
                        integerScale = (int) scaleFactor;
                        wv.setInitialScale(integerScale);
                        wv.getSettings().setLoadWithOverviewMode(false);
                        wv.getSettings().setUseWideViewPort(false);
                        wv.invalidate();
                        scaled = true;

                    } else {
                        view.setPictureListener(null);
                        try {

                            //render the html to a pdf page
                            PdfDocument pdfDocument = new PdfDocument();
                            // Each call uses a fresh document, so each file holds exactly one
                            // page.
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                            wv.draw(page.getCanvas());
                            pdfDocument.finishPage(page);

                            try {
                                //save the pdf to a file and export it to any app
                                pdfDocument.writeTo(new FileOutputStream(filename));
                                pdfDocument.close();

                                Uri docUri = FileProvider.getUriForFile(ProgressReport.this, "com.apps.ips.teacheraidepro3.provider", filename);
                                Intent intent = null;

                                //view PDF in other app
                                if (action.equals("view")) {
                                    detectPdfViewers();
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(docUri, "application/pdf");
                                    if (useAdobeReader) {
                                        intent.setPackage("com.adobe.reader");
                                    } else if (hasAttendance) {
                                        intent.setPackage("com.google.android.apps.pdfviewer");
                                    }
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent);

                                    //email it
                                } else {
                                    emailCurrentReport();
                                }

                            } catch (IOException e) {
                                showToast(e.toString());
                            }
                        } catch (ActivityNotFoundException ex) {
                            showPdfReaderDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Collects which recipient groups get the batch emails. The checked state starts all false to
     * match the null selection passed to setMultiChoiceItems.
     */
    public void showSendOptions() {

        final String[] sendOptions = {getString(R.string.Students), getString(R.string.Parents), getString(R.string.Advisors)};
        final boolean[] studentOptions = new boolean[3];

        AlertDialog.Builder sendToBox = new AlertDialog.Builder(this);
        sendToBox.setTitle(getString(R.string.AllStudentsSendReport));
        sendToBox.setMultiChoiceItems(sendOptions, null, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    // If the user checked the item, add it to the selected items
                    studentOptions[which] = true;
                } else {
                    studentOptions[which] = false;
                }
            }
        });

        // The flags change only on Send. Cancel leaves the previous values in place.
        sendToBox.setPositiveButton(getString(R.string.Send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (studentOptions[0]) {
                    sendToStudents = true;
                } else {
                    sendToStudents = false;
                }
                if (studentOptions[1]) {
                    sendToParents = true;
                } else {
                    sendToParents = false;
                }
                if (studentOptions[2]) {
                    advisorEmailsEnabled = true;
                } else {
                    advisorEmailsEnabled = false;
                }
                //Send the email
                startReportExport();
            }
        });
        sendToBox.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        });
        sendToBox.show();
    }


    public void startReportExport() {
        exportReportForRow(0);
    }


    /**
     * Renders the report for one student row of the class at studentIndex and saves it, then
     * chains to row + 1 from the WebView callback. The last row writes the advisor files and
     * starts ReportSendTask.
     */
    public void exportReportForRow(final int row) {
        String namePart1;

        //get report for student in that row
        namePart1 = firstNames[row].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[row].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + studentEmails[row].replaceAll("[\\\\/?:\"*><|]", "-");
        final String classPart = classNames[studentIndex].replaceAll("[\\\\/?:\"*><|]", "-");
        final File filename = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + namePart1 + "_" + classPart + "_Progress_Report.pdf");

        //delete the existing report
        if (filename.exists()) {
            // Deleting first means a failed write leaves no old report behind under this name.
            filename.delete();
        }

        //initialize the pdf copies for advisors  -- ONLY DO THIS ON FIRST PASS
        if (row == 0 && advisorEmailsEnabled) {

            //for each advisor in the advisor table
            for (int i = 0; i < advisorCount; ++i) {
                //initialize selected filed to false
                fileSelected[i] = false;

                //search through the students of the class
                for (int s = 0; s < studentCount; ++s) {

                    //if the student has that advisor
                    if (advisorNames[s].equals(advisorKeys[i])) {

                        //that advisor is included
                        fileSelected[i] = true;

                    }
                }
            }

            //create an array of pdf objects, one for each advisor
            for (int c = 0; c < advisorCount; ++c) {

                //only initialize documents for advisors receiving files
                if (fileSelected[c]) {

                    //first delete the existing report
                    namePart1 = advisorKeys[c].replaceAll("[\\\\/?:\"*><|]", "-");
                    File dst = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + namePart1 + "_Progress_Reports_For_" + classPart + ".pdf");
                    if (dst.exists()) {
                        dst.delete();
                    }

                    // Advisor documents are created only on row 0, and only for advisors named by
                    // at least one student in advisorNames. Later rows append to them, so
                    // advisorEmailsEnabled must keep its value for the whole batch.
                    pdfPages[c] = new PdfDocument();

                }

            }
        }

        //get the html
        buildReportHtml(firstNames[row], lastNames[row], studentEmails[row], studentIndex);

        final int width;
        final int height;
        if (Build.VERSION.SDK_INT < 23) {
            height = 1400;
            width = 1000;
        } else {
            height = 2800;
            width = 2000;
        }

        final WebView wv = new WebView(this);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        final String html = reportHtml;
        wv.loadDataWithBaseURL("http://www.classroom.example", html, "text/html", "utf-8", null);
        wv.layout(0, 0, width, height);
        wv.setPictureListener(new WebView.PictureListener() {

            boolean scaled = false;

            @Override
            public void onNewPicture(WebView view, Picture picture) {
                int progress;
                progress = view.getProgress();
                if (progress == 100 && wv.getContentHeight() > 0) {

                    //scale the page
                    if (wv.getContentHeight() > 1400 && !scaled) {
                        // Here the flag is set before rescaling, with the same effect: one rescale
                        // per row.
                        scaled = true;
                        double scaleFactor;
                        scaleFactor = height * 100 / wv.getContentHeight() - 1;
                        int integerScale;
                        integerScale = (int) scaleFactor;
                        wv.invalidate();
                        wv.setInitialScale(integerScale);
                        wv.getSettings().setLoadWithOverviewMode(false);
                        wv.getSettings().setUseWideViewPort(false);

                    } else {
                        view.setPictureListener(null);

                        try {
                            //render the html to a pdf page
                            PdfDocument pdfDocument = new PdfDocument();
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                            wv.draw(page.getCanvas());
                            pdfDocument.finishPage(page);

                            try {
                                //save the pdf to a file
                                pdfDocument.writeTo(new FileOutputStream(filename));
                                pdfDocument.close();
                            } catch (IOException e) {
                                showToast(e.toString());
                            }

                            //append it to each advisor's copy of the report
                            if (advisorEmailsEnabled) {
                                for (int c = 0; c < advisorCount; ++c) {

                                    // advisorNames is indexed by student row and advisorKeys by
                                    // advisor, so a row's page goes only into its own advisor's
                                    // document. The same WebView is drawn a second time onto that
                                    // page.
                                    if (advisorNames[row].equals(advisorKeys[c]) && fileSelected[c]) {
                                        PdfDocument.PageInfo pageInfo2 = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                                        PdfDocument.Page page2 = pdfPages[c].startPage(pageInfo2);
                                        wv.draw(page2.getCanvas());
                                        pdfPages[c].finishPage(page2);
                                    }

                                }
                            }

                            //do the next report
                            if (row < studentCount - 1) {
                                // Recursing only after this row's page is finished keeps rows
                                // strictly in order. A row past studentCount - 1 matches neither
                                // branch and does nothing.
                                exportReportForRow(row + 1);

                                //if it is the last one, send the emails
                            } else if (row == studentCount - 1) {

                                //save the advisor reports to files
                                if (advisorEmailsEnabled) {
                                    for (int p = 0; p < advisorCount; ++p) {
                                        if (fileSelected[p]) {
                                            String namePart = advisorKeys[p].replaceAll("[\\\\/?:\"*><|]", "-");
                                            // This is the same name as the file deleted on row 0,
                                            // so each batch replaces the previous advisor file.
                                            File newFileName = new File(Environment.getExternalStorageDirectory().toString() + "/TAPro3/PDF/ProgressReports/" + namePart + "_Progress_Reports_For_" + classPart + ".pdf");
                                            try {
                                                pdfPages[p].writeTo(new FileOutputStream(newFileName));
                                                pdfPages[p].close();

                                            } catch (IOException e) {
                                                showToast(e.toString());
                                            }

                                        }
                                    }
                                }

                                //send the email reports
                                ReportSendTask sendTask = new ReportSendTask();
                                // Runs only after the last row's page and every selected advisor
                                // file have been written.
                                sendTask.execute("hi", null, null);
                            }

                        } catch (ActivityNotFoundException ex) {
                            showToast("Feature not available until email account set up on device");
                        }
                    }
                }
            }
        });
    }


    /**
     * Emails a single report. The recipient picker is built from the student's non-empty addresses
     * in a fixed order: student, parent 1, parent 2, advisor.
     */
    public void emailReport(final Uri pdfUri) {

        //emailKey holds the addresses and nameKey the labels shown for them
        String[] emailKey;
        String[] nameKey;

        //count the addresses that are filled in
        int totalEmails = 0;

        if (!studentEmails2[commentStep].equals("")) {
            totalEmails += 1;
        }
        if (!parent1Emails[commentStep].equals("")) {
            totalEmails += 1;
        }
        if (!parent2Emails[commentStep].equals("")) {
            totalEmails += 1;
        }
        if (!advisorEmails[commentStep].equals("")) {
            totalEmails += 1;
        }


        // Counting first sizes both arrays exactly, so j ends equal to totalEmails.
        emailKey = new String[totalEmails];
        nameKey = new String[totalEmails];
        int j = 0;
        if (!studentEmails2[commentStep].equals("")) {
            nameKey[j] = firstNames[commentStep] + " " + lastNames[commentStep];
            emailKey[j] = studentEmails2[commentStep];
            j++;
        }
        if (!parent1Emails[commentStep].equals("")) {
            nameKey[j] = getString(R.string.Parent) + " 1 - " + parent1Names[commentStep];
            emailKey[j] = parent1Emails[commentStep];
            j++;
        }
        if (!parent2Emails[commentStep].equals("")) {
            nameKey[j] = getString(R.string.Parent) + " 2 - " + parent2Names[commentStep];
            emailKey[j] = parent2Emails[commentStep];
            j++;
        }
        if (!advisorEmails[commentStep].equals("")) {
            nameKey[j] = getString(R.string.AdvisorHeader) + " - " + advisorNames[commentStep];
            emailKey[j] = advisorEmails[commentStep];
            j++;
        }


        //if there are no addresses, send it without the selection screen
        if (j == 0) {

            //make the current time stamp
            SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
            // hh is the 12-hour hour and the pattern has no AM/PM marker, so 9:05 and 21:05 both
            // print as 09:05.
            Date resultdate = new Date(System.currentTimeMillis());
            String timestamp = sdf.format(resultdate);

            try {
                // No EXTRA_EMAIL is set, so the user enters recipients in the chosen app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ProgressReport));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.PleaseFindProgressReportFor)
                        + " " + firstNames[commentStep] + " " + lastNames[commentStep] + "\n\n" + timestamp);
                intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                intent.setType("pdf/application");
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                showAlert(getString(R.string.Alert), getString(R.string.NoEmailAppAvailable));
            }

            //else, email it from here
        } else {
            //otherwise, show a dialog to choose which address to send to
            final String[] emailAccounts = new String[j];
            // Final copies so the click listener can read them.
            for (int m = 0; m < j; ++m) {
                emailAccounts[m] = nameKey[m];
            }
            final String[] emailKeys = new String[j];
            for (int k = 0; k < j; ++k) {
                emailKeys[k] = emailKey[k];
            }
            // Starts all false to match the null checked list given to setMultiChoiceItems.
            final boolean[] checkedEmails = new boolean[j];

            //dialog for choosing recipients
            AlertDialog.Builder emailBox = new AlertDialog.Builder(this);
            emailBox.setTitle(getString(R.string.EmailReportTo));
            emailBox.setMultiChoiceItems(emailAccounts, null, new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (isChecked) {
                        // If the user checked the item, add it to the selected items
                        checkedEmails[which] = true;
                    } else {
                        checkedEmails[which] = false;
                    }
                }
            });

            //send button
            emailBox.setPositiveButton(getString(R.string.SelectEmailApp), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    //assemble the recipients
                    String recipients = "";
                    // Checked addresses are joined in list order, each followed by a comma. With
                    // nothing checked the string stays empty.
                    for (int i = 0; i < checkedEmails.length; ++i) {
                        if (checkedEmails[i]) {
                            recipients += emailKeys[i] + ",";
                        }
                    }

                    //make the current time stamp
                    SimpleDateFormat sdf = new SimpleDateFormat("d-MMM-yyyy hh:mm", Locale.getDefault());
                    Date resultdate = new Date(System.currentTimeMillis());
                    String timestamp = sdf.format(resultdate);

                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipients});
                        intent.putExtra(Intent.EXTRA_SUBJECT, classNames[studentIndex] + " " + getString(R.string.ProgressReport));
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.PleaseFindProgressReportFor)
                                + " " + firstNames[commentStep] + " " + lastNames[commentStep] + "\n\n" + timestamp);
                        intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                        intent.setType("pdf/application");
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        showAlert(getString(R.string.Alert), getString(R.string.NoEmailAppAvailable));
                    }
                }
            });

            //cancel button
            emailBox.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User cancelled the dialog
                }
            });
            emailBox.show();
        }
    }

    /**
     * Moves the header at half the scroll speed and fades it out over the first scrollRange
     * pixels.
     */
    private class ScrollParallaxListener implements ViewTreeObserver.OnScrollChangedListener {

        private int scrollRange;

        public ScrollParallaxListener() {
            // A density of 2 gives a range of 300 pixels.
            scrollRange = (int) (density * 150);
        }

        @Override
        public void onScrollChanged() {
            int scrollY = reportScroll.getScrollY();
            // Clamped to 0..scrollRange so overscroll cannot push the header down and the alpha
            // stays within 0..1.
            scrollY = Math.max(scrollY, 0);
            scrollY = Math.min(scrollY, scrollRange);
            // The halving is integer division. At scrollY 150 of 300 the header moves 75 pixels
            // and its alpha is 0.5.
            headerLayout.setTranslationY(scrollY / 2);
            float ratio = ((float) scrollY) / ((float) scrollRange);
            headerLayout.setAlpha(1 - ratio);
        }
    }
}
