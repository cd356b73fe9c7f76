/*
 * Exercises BulkMessaging and MessageHistory against seeded preferences. Recipient groups and
 * classes are chosen through multi-choice dialogs. The Send menu item then either builds an
 * ACTION_SEND email intent or, with telephony enabled, sends texts through SmsManager and logs the
 * batch in the HistoryDB preferences. The seed provides two classes, one inactive student, one
 * invalid guardian address and one advisor, so each test can check who is included and who is
 * skipped. Small helpers wrap the dialog clicks and main-looper idling that almost every step
 * needs.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Shared store that the seed writes and that the email test reads back to check the saved
     * settings.
     */
    SharedPreferences prefs;

    @Before
    public void seed() {
        // Student records are keyed by year plus first name, last name and id, so Ann Lee with id
        // 1 in year 0 is year0AnnLee1, and class lists name the same three parts followed by a
        // status.
        prefs = Entries.prefs();
        // Year 0, term 0: class 0 "Algebra" holds Ann (active) and Bob (inactive); class 1 "Biology" holds Cy.
        prefs.edit()
                .putString("cn0", " ,Algebra,Biology, ")
                .putString("classStudentNames0", " ,Ann,Lee,1,active,Bob,Ray,2,inactive, ")
                .putString("classStudentNames1", " ,Cy,Dee,3,active, ")
                .putString("year0AnnLee1", record("Ann", "Lee", "1", "(555) 123-4567", "ann@school.org",
                        "555-000-1111", "mom@home.com", "", "not-an-email"))
                .putString("year0BobRay2", record("Bob", "Ray", "2", "5559999999", "bob@school.org",
                        "", "", "", ""))
                .putString("year0CyDee3", record("Cy", "Dee", "3", "5558888888", "cy@school.org",
                        "", "", "", ""))
                // name, phone, email, extra per advisor
                .putString("advisors", " ,Ms Smith,555-222-3333,smith@school.org,, ")
                .commit();
    }

    /** A student record in the shape the readers split: 7 cell, 8 email, 16/18 and 22/24 the guardians' phone and email. */
    static String record(String first, String last, String id, String cell, String email,
                         String parent1Phone, String parent1Email, String parent2Phone, String parent2Email) {
        // split drops only trailing empty strings, and the template ends with " ", so every field
        // survives; fields not set below keep the template's defaults.
        String[] f = " ,,,,,0,M,,,,,,,,,,,,,0,Email,,,,,0,Email, ".split(",");
        f[1] = first; f[2] = last; f[3] = id; f[7] = cell; f[8] = email;
        f[16] = parent1Phone; f[18] = parent1Email; f[22] = parent2Phone; f[24] = parent2Email;
        StringBuilder s = new StringBuilder();
        // Rejoins with a comma before every field except the first, giving back the template's
        // exact shape.
        for (int i = 0; i < f.length; i++) s.append(i == 0 ? "" : ",").append(f[i]);
        return s.toString();
    }

    static BulkMessaging openMessages() {
        return Entries.open("Messages", BulkMessaging.class).setup().get();
    }

    static void idle() {
        // Runs everything posted to the main looper, which dialog clicks and sends need before
        // their effects can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        // Cast to the framework AlertDialog so that its buttons can be reached.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Ticks the given items of the latest multi-choice dialog and presses Select. */
    static void choose(int... items) {
        AlertDialog dialog = latestDialog();
        for (int item : items) shadowOf(dialog).clickOnItem(item);
        // Pressing Select and then idling lets the screen apply the ticks before the next step
        // reads them.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    void chooseRecipientsAndFirstClass(BulkMessaging messages) {
        messages.recipientsView.performClick();
        // Items 0, 1 and 2 are the three groups later logged as Students, Parents, Advisors, and
        // class item 0 is Algebra.
        choose(0, 1, 2);
        messages.classesView.performClick();
        choose(0);
    }

    @Test
    public void bulkEmailGoesToActiveStudentsParentsAndAdvisorsByBccOrCc() {
        BulkMessaging messages = openMessages();
        // Nothing chosen: only the alert naming both gaps.
        shadowOf(messages).clickMenuItem(R.id.SendMessage);
        // The alert text is the class message and then the recipient message, separated by two
        // newlines.
        assertEquals(messages.getString(R.string.Select1Class) + "\n\n" + messages.getString(R.string.PleaseSelectRecipient),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(messages).getNextStartedActivity());
        chooseRecipientsAndFirstClass(messages);

        // Without telephony the type reads Email; BCC is on by default and ";" joins the addresses.
        shadowOf(messages).clickMenuItem(R.id.SendMessage);
        Intent email = shadowOf(messages).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Bob is inactive and class 1 is not chosen; the invalid second guardian address is left out.
        assertArrayEquals(new String[]{"ann@school.org;mom@home.com;smith@school.org;"},
                email.getStringArrayExtra(Intent.EXTRA_BCC));
        // With BCC on, the CC extra is absent rather than an empty array.
        assertNull(email.getStringArrayExtra(Intent.EXTRA_CC));

        // Comma separator and BCC off: the addresses go one by one into CC, and the choice is kept.
        messages.separatorButton.performClick();
        // Item 0 of the separator list is the comma, as the saved emailSeparator confirms below.
        shadowOf(latestDialog()).clickOnItem(0);
        messages.bccCheckBox.setChecked(false);
        shadowOf(messages).clickMenuItem(R.id.SendMessage);
        email = shadowOf(messages).getNextStartedActivity();
        assertArrayEquals(new String[]{"ann@school.org", "mom@home.com", "smith@school.org"},
                email.getStringArrayExtra(Intent.EXTRA_CC));
        assertNull(email.getStringArrayExtra(Intent.EXTRA_BCC));
        // The defaults passed here (true and ";") differ from the expected values, so these checks
        // prove the new choices were stored.
        assertEquals(false, prefs.getBoolean("bccEnabled", true));
        assertEquals(",", prefs.getString("emailSeparator", ";"));
    }

    @Test
    public void bulkSmsGoesThroughSmsManagerAndIsLoggedInHistory() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these permissions and declaring both telephony features lets the type list
        // offer SMS, unlike the first test, where the type reads Email.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // The phone's SMS service, which SmsManager.divideMessage asks for the subscription.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                // ISms.Default answers every call with a default value, and only asBinder returns
                // a real Binder so the service can be registered.
                return new Binder();
            }
        });
        // Runs AsyncTask work directly on the calling thread, so the sends finish inside the click
        // and the counters can be read right after idling.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        BulkMessaging messages = openMessages();
        chooseRecipientsAndFirstClass(messages);
        messages.messageTypeView.performClick();
        // Item 1 of the type list is SMS, which the label check confirms.
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals(messages.getString(R.string.SMSText), messages.messageTypeView.getText().toString());
        messages.messageInput.setText("Field trip tomorrow");

        shadowOf(messages).clickMenuItem(R.id.SendMessage);
        // Sending texts first asks for confirmation, and only its positive button starts the
        // batch.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Ann's cell, her first guardian's phone, the advisor's phone; Bob is inactive.
        assertEquals(1, messages.studentSmsSent);
        assertEquals(1, messages.parentSmsSent);
        assertEquals(1, messages.advisorSmsSent);
        // The last multipart parameters belong to the final message sent in the batch.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The advisors go last; their number is the record's phone field, digits only.
        assertEquals("5552223333", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        // Even a short text goes out as a multipart message, here with a single part.
        assertEquals(Arrays.asList("Field trip tomorrow"), sms.getLastSentMultipartTextMessageParams().getParts());

        SharedPreferences history = app.getSharedPreferences("HistoryDB", Context.MODE_PRIVATE);
        // The counter goes from 0 to 1, and batch 0 stores the text plus a groups line and a
        // class-names line.
        assertEquals(1, history.getInt("historyNumber", 0));
        assertEquals("Field trip tomorrow", history.getString("historyMessage0", ""));
        assertEquals("Students, Parents, Advisors\nAlgebra", history.getString("historyClasses0", ""));
    }

    @Test
    public void messageHistoryShowsLoggedBatchesAndClearEmptiesIt() {
        SharedPreferences history = RuntimeEnvironment.getApplication().getSharedPreferences("HistoryDB", Context.MODE_PRIVATE);
        // historyNumber is the batch count, and batches 0 and 1 sit under keys ending in their
        // index.
        history.edit().putInt("historyNumber", 2)
                .putLong("historyDateInteger0", 1000L).putString("historyClasses0", "Students\nAlgebra")
                .putString("historyMessage0", "First").putLong("historyDateInteger1", 2000L)
                .putString("historyClasses1", "Parents\nBiology").putString("historyMessage1", "Second").commit();
        BulkMessaging messages = openMessages();
        shadowOf(messages).clickMenuItem(R.id.History);
        // The History item only starts an intent, so the test builds MessageHistory from it.
        Intent historyIntent = shadowOf(messages).getNextStartedActivity();
        MessageHistory screen = Robolectric.buildActivity(MessageHistory.class, historyIntent).setup().get();

        assertEquals(2, screen.historyCount);
        // Index 1 is the second stored batch, so the views follow storage order.
        assertEquals("Parents\nBiology", screen.classViews[1].getText().toString());
        assertEquals("Second", screen.messageViews[1].getText().toString());

        shadowOf(screen).clickMenuItem(R.id.ClearHistory);
        // Clearing removes every key, historyNumber included.
        assertEquals(0, history.getAll().size());
        // The screen starts itself again, and a screen rebuilt from that intent shows no batches.
        Intent restarted = shadowOf(screen).getNextStartedActivity();
        MessageHistory cleared = Robolectric.buildActivity(MessageHistory.class, restarted).setup().get();
        assertEquals(0, cleared.historyCount);
    }
}
