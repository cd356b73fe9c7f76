/*
 * Exercises linking, backup, restore, sync, photo backup and master-list import for Google Drive
 * and Dropbox through the app's own screens, then checks the files held by CloudServers.drive and
 * CloudServers.dropbox and the UserDB preferences. linkDrive and linkDropbox open Cloud Options
 * and finish each sign-in. Each round-trip helper then opens Backup restore and changes
 * preferences between the upload and the download, so a passing assert shows the value came back
 * from the service. The helpers call idle() after every step that starts a transfer. Each test
 * links Drive first and Dropbox second with the same helper, and the first test shows that linking
 * Dropbox clears the Drive account.
 */
package com.apps.ips.teacheraidepro3;

import static com.apps.ips.teacheraidepro3.SettingsDataTest.clickSecond;
import static com.apps.ips.teacheraidepro3.SettingsDataTest.external;
import static com.apps.ips.teacheraidepro3.SettingsDataTest.read;
import static com.apps.ips.teacheraidepro3.SettingsDataTest.storeClass;
import static com.apps.ips.teacheraidepro3.SettingsDataTest.write;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.click;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.openHub;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.openScreen;
import static com.apps.ips.teacheraidepro3.SettingsHubTest.prefs;
import static com.apps.ips.teacheraidepro3.SettingsPersonalizeTest.clickRow;
import static com.apps.ips.teacheraidepro3.SettingsPersonalizeTest.dialogEdits;
import static com.apps.ips.teacheraidepro3.SettingsPersonalizeTest.press;
import static com.apps.ips.teacheraidepro3.StudentsTest.clickItem;
import static com.apps.ips.teacheraidepro3.StudentsTest.headerMenu;
import static com.apps.ips.teacheraidepro3.StudentsTest.idle;
import static com.apps.ips.teacheraidepro3.StudentsTest.next;
import static com.apps.ips.teacheraidepro3.StudentsTest.openList;
import static com.apps.ips.teacheraidepro3.StudentsTest.popupChoose;
import static com.apps.ips.teacheraidepro3.StudentsTest.sheetChoose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.apps.ips.teacheraidepro3.cloud.CloudServers;
import com.apps.ips.teacheraidepro3.cloud.DriveServer;
import com.apps.ips.teacheraidepro3.cloud.DropboxSignIn;
import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/** The Drive and Dropbox jobs, from the start, on the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * GOOGLE is the device account the Drive chooser answers with; DROPBOX is the e-mail the
     * Dropbox sign-in answer carries and the status texts later show.
     */
    static final String GOOGLE = "teacher@gmail.com", DROPBOX = "ann@school.org";

    @Before
    public void setUp() {
        // a transfer runs where it is started; its result shows once the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // Granted once here for every test, including the storage access the backup, sync and
        // photo tests rely on when they read files through external().
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The only account of type com.google on the device, with the same name linkDrive hands
        // back from the chooser.
        shadowOf(AccountManager.get(app)).addAccount(new Account(GOOGLE, "com.google"));
    }

    /**
     * Opens the settings hub, clicks Cloud Options and builds the screen from the intent that
     * click started; setup() takes it to resumed, and the controller is returned so linkDropbox
     * can pause and resume it.
     */
    static ActivityController<SettingsCloudAccount> cloudOptions() {
        return Robolectric.buildActivity(SettingsCloudAccount.class, click(openHub(), "Cloud Options")).setup();
    }

    /** Cloud options → Use drive → the account chooser answers with the device's Google account. */
    static SettingsCloudAccount linkDrive() {
        SettingsCloudAccount cloud = cloudOptions().get();
        cloud.driveSwitch.setChecked(true);
        // Turning the switch on starts the account chooser for a result; its intent is taken here
        // and answered with GOOGLE, as if the user had picked it.
        Intent chooser = shadowOf(cloud).getNextStartedActivityForResult().intent;
        shadowOf(cloud).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE));
        // Lets the work the app posts after the answer run, so the stored account name and the
        // Drive folder exist before the caller asserts.
        idle();
        return cloud;
    }

    /** Cloud options → Use dropbox → the SDK's AuthActivity → the sign-in page → back on the screen. */
    static SettingsCloudAccount linkDropbox() {
        ActivityController<SettingsCloudAccount> cloud = cloudOptions();
        cloud.get().dropboxSwitch.setChecked(true);
        // AuthActivity is built from the intent next() takes from the cloud screen after the
        // switch was turned on.
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, next(cloud.get()));
        // Paused first, because the cloud screen leaves the foreground while AuthActivity is in
        // front; it is resumed only after the answer, when it can find the finished sign-in.
        cloud.pause();
        auth.setup();
        idle();
        // The sign-in page AuthActivity opened gets DropboxSignIn's answer for DROPBOX, and that
        // answer is delivered back to AuthActivity as a new intent.
        auth.newIntent(DropboxSignIn.answer(next(auth.get()), DROPBOX));
        cloud.resume();
        idle();
        return cloud.get();
    }

    /**
     * Text of the newest alert dialog, where the sync and restore checks read the app's result
     * message.
     */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void linksDriveWithTheAppFolderAndDropboxWithItsEmail() {
        SettingsCloudAccount cloud = linkDrive();
        // Linking Drive stores the account under driveAccountName, shows it on the screen and
        // makes one TeacherAidePro (v3) folder under root.
        assertEquals(GOOGLE, prefs().getString("driveAccountName", null));
        assertEquals(GOOGLE, cloud.driveStatusText.getText().toString());
        DriveServer.Item folder = CloudServers.drive.named("TeacherAidePro (v3)").get(0);
        assertEquals("application/vnd.google-apps.folder", folder.mimeType);
        assertEquals(Collections.singletonList("root"), folder.parents);
        // linked anew, the folder is found, not made again
        cloud.driveSwitch.setChecked(false);
        assertNull(prefs().getString("driveAccountName", null));
        linkDrive();
        assertEquals(1, CloudServers.drive.named("TeacherAidePro (v3)").size());

        cloud = linkDropbox();
        assertEquals(DROPBOX, cloud.dropboxStatusText.getText().toString());
        assertNotNull(prefs().getString("dropboxToken", null));
        // Linking Dropbox has left driveAccountName empty, so one service is linked at a time, and
        // Backup restore reports the Dropbox link with its e-mail.
        assertNull(prefs().getString("driveAccountName", null));
        SettingsBackupRestore backup = openScreen("Backup restore", SettingsBackupRestore.class);
        idle();
        assertEquals("Linked to dropbox\n  " + DROPBOX, backup.cloudStatusText.getText().toString());
    }

    /** Backup → new file, then over it with changed data; the data changed again; Restore → from the service. */
    static File yearRoundTrip(String name, String source) throws IOException {
        SettingsBackupRestore backup = openScreen("Backup restore", SettingsBackupRestore.class);
        // The first Backup goes through New file, so the service gets a new file named after the
        // typed name plus .txt.
        clickRow(backup, "Backup");
        clickItem("New file");
        dialogEdits().get(0).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
        // Changed before the second Backup, which picks the existing name.txt and so writes over
        // that file.
        prefs().edit().putString("as0AnnLee7", " ,5, ").commit();
        clickRow(backup, "Backup");
        clickItem(name + ".txt");
        idle();
        // Both keys change after the upload, and the asserts below pass only if Restore fetched
        // the overwritten file: as0AnnLee7 comes back as ,5, rather than ,1, and title0 returns to
        // its backed-up ,Quiz 1, instead of ,Other,.
        prefs().edit().putString("as0AnnLee7", " ,1, ").putString("title0", " ,Other, ").commit();
        clickRow(backup, "Restore");
        // source is the service's entry in the restore list; choosing it lists that service's
        // files, and idle() lets the listing arrive before the file is clicked.
        clickItem(source);
        idle();
        clickItem(name + ".txt");
        idle();
        assertEquals(" ,5, ", prefs().getString("as0AnnLee7", ""));
        assertEquals(" ,Quiz 1, ", prefs().getString("title0", ""));
        // The local copy under TAPro3/UserBackup, which the caller compares with the bytes the
        // service holds.
        return external("TAPro3/UserBackup/" + name + ".txt");
    }

    @Test
    public void backsUpTheYearToEachServiceAndRestoresIt() throws IOException {
        storeClass();
        linkDrive();
        // a quote in the name goes through the app's escaped query
        File saved = yearRoundTrip("Ann's class", "Drive userbackup");
        // One file after two backups under the same name shows the second backup replaced the
        // first rather than adding a copy.
        assertEquals(1, CloudServers.drive.named("Ann's class.txt").size());
        assertEquals(read(saved), new String(CloudServers.drive.named("Ann's class.txt").get(0).bytes, "UTF-8"));
        linkDropbox();
        saved = yearRoundTrip("Fall", "Dropbox user backup");
        assertEquals(read(saved), new String(CloudServers.dropbox.read("/UserBackup/Fall.txt"), "UTF-8"));
    }

    /**
     * Settings backup asks for no name: clickSecond picks the second Backup row, and Restore later
     * offers the fixed file TAProSettingsUserBackup.txt. The two flags are set, backed up, flipped
     * and then restored, so the asserts fail if the restore kept the flipped values.
     */
    static void settingsRoundTrip(String source) {
        prefs().edit().putBoolean("callOneTime", false).putBoolean("speakFirstNameOnly", true).commit();
        SettingsBackupRestore backup = openScreen("Backup restore", SettingsBackupRestore.class);
        clickSecond(backup, "Backup");
        idle();
        prefs().edit().putBoolean("callOneTime", true).putBoolean("speakFirstNameOnly", false).commit();
        clickSecond(backup, "Restore");
        clickItem(source);
        idle();
        clickItem("TAProSettingsUserBackup.txt");
        idle();
        assertFalse(prefs().getBoolean("callOneTime", true));
        assertTrue(prefs().getBoolean("speakFirstNameOnly", false));
    }

    @Test
    public void backsUpSettingsToEachServiceAndRestoresThem() {
        linkDrive();
        settingsRoundTrip("Drive backup folder");
        linkDropbox();
        settingsRoundTrip("Dropbox backup folder");
    }

    /** Use multiple devices: Sync to, the data and settings changed, Sync from. */
    static void syncRoundTrip(String from) {
        prefs().edit().putString("as0AnnLee7", " ,9, ").putBoolean("callOneTime", false).commit();
        SettingsBackupRestore backup = openScreen("Backup restore", SettingsBackupRestore.class);
        // The same Sync to and Sync from buttons serve whichever service is linked, and each one
        // asks for a confirmation that is answered with the positive button.
        backup.driveSyncToButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Year 1 Data and settings synced successfully", message());
        // The local file written for the sync no longer exists once the upload is done.
        assertFalse(external("TAPro3/CloudBackup/BackupDataForCloudSync.txt").exists());
        prefs().edit().putString("as0AnnLee7", " ,2, ").putBoolean("callOneTime", true).commit();
        backup.driveSyncFromButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The message names the linked service, here from; as0AnnLee7 and callOneTime return to
        // the synced ,9, and false, replacing the ,2, and true set in between.
        assertEquals("Year 1 Data and settings updated from " + from, message());
        assertEquals(" ,9, ", prefs().getString("as0AnnLee7", ""));
        assertFalse(prefs().getBoolean("callOneTime", true));
    }

    @Test
    public void syncsToEachServiceAndBackFromIt() {
        storeClass();
        linkDrive();
        syncRoundTrip("drive");
        linkDropbox();
        syncRoundTrip("dropbox");
    }

    static void photosRoundTrip() throws IOException {
        SettingsBackupRestore backup = openScreen("Backup restore", SettingsBackupRestore.class);
        // The photo is written locally, backed up after the Backup photos confirmation, deleted
        // and then restored, so its text can only come back from the service.
        File photo = write("TAPro3/Photos/Ann_Lee_7.jpg", "jpeg of Ann");
        backup.photosBackupButton.performClick();
        assertEquals("Backup photos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(photo.delete());
        backup.photosRestoreButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("jpeg of Ann", read(photo));
    }

    @Test
    public void backsUpPhotosToEachServiceAndRestoresThem() throws IOException {
        linkDrive();
        photosRoundTrip();
        assertEquals("jpeg of Ann", new String(CloudServers.drive.named("Ann_Lee_7.jpg").get(0).bytes, "UTF-8"));
        linkDropbox();
        photosRoundTrip();
        assertEquals("jpeg of Ann", new String(CloudServers.dropbox.read("/Photos/Ann_Lee_7.jpg"), "UTF-8"));
        // a photo whose size equals its name's length (13) is still sent and fetched when it differs
        File bo = write("TAPro3/Photos/Bo_Park_8.jpg", "13 bytes of B");
        // The server copy is 1234 zero bytes and the local file is 13 bytes, so Backup must
        // replace the server copy with the local text.
        CloudServers.dropbox.write("/Photos/Bo_Park_8.jpg", new byte[1234]);
        SettingsBackupRestore backup = openScreen("Backup restore", SettingsBackupRestore.class);
        backup.photosBackupButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("13 bytes of B", new String(CloudServers.dropbox.read("/Photos/Bo_Park_8.jpg"), "UTF-8"));
        // The server copy is reset to 1234 bytes; Restore must bring it down, so the local file
        // ends at 1234 bytes instead of 13.
        CloudServers.dropbox.write("/Photos/Bo_Park_8.jpg", new byte[1234]);
        backup.photosRestoreButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1234, bo.length());
    }

    /** Students → master list → Import options → the service's entry, then the file if any is offered. */
    static void importMasterList(String entry, String file) {
        // Removes the master list and both student records first, so the values asserted after an
        // import can only come from the imported CSV.
        prefs().edit().remove("allStudentsList0").remove("year0AnnLee7").remove("year0BoPark").commit();
        ManageStudentList list = openList();
        // Header menu item 0 opens the import choices and entry picks the service from the sheet;
        // idle() lets that service's file list arrive before the file is chosen.
        popupChoose(headerMenu(list, "Year Year 1 master list"), 0);
        sheetChoose(entry);
        idle();
        if (file != null) {
            clickItem(file);
            idle();
        }
    }

    @Test
    public void importsTheExportedMasterListFromEachService() throws IOException {
        String ann = " ,Ann,Lee,7,,0,M,555,a@b.c,,,available,,,,,,,,0,Email,,,,,0,Email,,, ";
        // Two students in master list 0. Bo's record is Ann's with Ann,Lee,7 replaced by Bo,Park,
        // so his third field is empty, which matches the empty field after Park in
        // allStudentsList0.
        prefs().edit().putString("cn0", " ,Algebra,Biology, ").putString("allStudentsList0", " ,Ann,Lee,7,Bo,Park,, ")
                .putString("year0AnnLee7", ann).putString("year0BoPark", ann.replace("Ann,Lee,7", "Bo,Park,")).commit();
        // Menu item 1 with Email master list exports the seeded list to
        // TAPro3/CSVExport/MasterStudentList.csv, and those bytes are then put on each service.
        popupChoose(headerMenu(openList(), "Year Year 1 master list"), 1);
        sheetChoose("Email master list");
        byte[] csv = Files.readAllBytes(external("TAPro3/CSVExport/MasterStudentList.csv").toPath());

        linkDrive();
        // the first look makes the app's CSVImport folder on Drive, where the file is then put
        importMasterList("From drive", null);
        // The file is added with the CSVImport folder's id as its parent, so the second import
        // lists it.
        CloudServers.drive.add("MasterStudentList.csv", "text/csv", CloudServers.drive.named("CSVImport").get(0).id, csv);
        importMasterList("From drive", "MasterStudentList.csv");
        assertEquals(" ,Ann,Lee,7,Bo,Park,, ", prefs().getString("allStudentsList0", ""));
        assertEquals(ann, prefs().getString("year0AnnLee7", ""));

        linkDropbox();
        CloudServers.dropbox.write("/CSVImport/MasterStudentList.csv", csv);
        importMasterList("From dropbox", "MasterStudentList.csv");
        assertEquals(" ,Ann,Lee,7,Bo,Park,, ", prefs().getString("allStudentsList0", ""));
        assertEquals(ann.replace("Ann,Lee,7", "Bo,Park,"), prefs().getString("year0BoPark", ""));
    }

    @Test
    public void restoringFromAnEmptyServiceSaysNoFilesPresent() {
        linkDropbox();
        // Dropbox was linked with no user backup uploaded, so Restore from it has no files to
        // offer.
        clickRow(openScreen("Backup restore", SettingsBackupRestore.class), "Restore");
        clickItem("Dropbox user backup");
        idle();
        assertEquals("No files present", message());
    }
}
