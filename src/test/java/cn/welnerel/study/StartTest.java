package cn.welnerel.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StudyServer;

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
    public void aNewerVersionShowsTheUpdateDialogAndSkipStoresIt() throws Exception {
        TestApp.startServer();
        StudyServer.setUpdateVersion("study.apk", 2);
        try {
            WelcomeActivity welcome = TestApp.launch();
            assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            assertTrue(TestApp.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null));
            assertEquals(2, SystemData.getSkipCount("study.apk"));
        } finally {
            StudyServer.setUpdateVersion("study.apk", 1);
        }
    }
}
