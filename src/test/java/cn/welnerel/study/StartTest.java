/*
 * Runs the app's start from WelcomeActivity against the server through TestApp and checks where it
 * ends. The cases are the bundled course's main screen, an update list without the app, and the
 * update dialog's skip, upgrade and remind-later buttons. Tests that change server state, either
 * the update file or a version, restore it in finally, because the server starts once per JVM and
 * is shared by every later test.
 */
package cn.welnerel.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StudyServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesTheMainScreenOfTheBundledCourse() {
        Intent intent = TestApp.start();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("船舶操纵与避碰", ((TextView) main.findViewById(R.id.textViewHomeCourseName)).getText().toString());
    }

    @Test
    public void anUpdateListWithoutTheAppStillOpensTheMainScreen() throws Exception {
        TestApp.startServer();
        // The update list lives in the server's store dir, taken from server.store or else
        // target/server-store. Its bytes are kept so they can be written back.
        Path updates = Paths.get(System.getProperty("server.store", "target/server-store"), "updates.json");
        byte[] saved = Files.readAllBytes(updates);
        // Lists only system.db with no study.apk entry; the start must still reach MainActivity.
        Files.write(updates, "[{\"name\": \"system.db\", \"version\": 17, \"description\": \"课程数据\"}]".getBytes(StandardCharsets.UTF_8));
        try {
            assertEquals(MainActivity.class.getName(), TestApp.start().getComponent().getClassName());
        } finally {
            Files.write(updates, saved);
        }
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndSkipStoresIt() throws Exception {
        TestApp.startServer();
        // Version 2 for study.apk makes the start show the update dialog.
        StudyServer.setUpdateVersion("study.apk", 2);
        try {
            WelcomeActivity welcome = TestApp.launch();
            assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            assertTrue(TestApp.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null));
            assertEquals(2, SystemData.getSkippedVersion("study.apk"));
        } finally {
            StudyServer.setUpdateVersion("study.apk", 1);
        }
    }

    @Test
    public void upgradeInstallsTheDownloadedApkAndRemindLaterRefreshesSystemDb() throws Exception {
        TestApp.startServer();
        StudyServer.setUpdateVersion("study.apk", 2);
        StudyServer.setUpdateVersion("system.db", 18);
        try {
            WelcomeActivity welcome = TestApp.launch();
            assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
            // The package manager is made to report install permission before the upgrade click.
            shadowOf(welcome.getPackageManager()).setCanRequestPackageInstalls(true);
            first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(TestApp.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null));
            Intent install = shadowOf(welcome).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The downloaded apk is offered through the app's FileProvider, from Download under
            // its external files.
            assertEquals("content://cn.welnerel.study.fileProvider/files/Download/study.apk", install.getData().toString());
            File apk = new File(welcome.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "study.apk");
            // Equal length to the server's copy under cos.root shows the whole file was
            // downloaded.
            assertEquals(new File(System.getProperty("cos.root"), "study.apk").length(), apk.length());

            // A second start sees the same versions and shows a new dialog. Waiting for one other
            // than first keeps the old dialog from being clicked.
            WelcomeActivity again = TestApp.launch();
            assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != first));
            // Removing the version row and zeroing systemDbVersion means 17 afterwards can only
            // come from a freshly loaded system.db.
            SystemData.systemDb.execSQL("DELETE FROM property WHERE name = 'version'"); // only a downloaded file has it
            SystemData.systemDbVersion = 0;
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(TestApp.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null));
            assertEquals(17, SystemData.systemDbVersion); // message 26: system.db downloaded and reloaded
            assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        } finally {
            StudyServer.setUpdateVersion("study.apk", 1);
            StudyServer.setUpdateVersion("system.db", 17);
        }
    }
}
