/*
 * Lets the tests start the app the same way. startServer brings the server up once per JVM, and
 * launch clears the login and update state in SystemData, then builds WelcomeActivity. start waits
 * until that activity has a user database and a started intent, and main builds MainActivity from
 * it. waitFor is the one wait loop, idling the main looper so that results posted by background
 * threads get handled.
 */
package cn.welnerel.study;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

/**
 * Test support: the server replacement (started once per JVM) and the app's own start, WelcomeActivity, which
 * copies the bundled databases, reloads SystemData (settings, system.db, yangti.db, the current course and its
 * user database from the storage stand-in), runs the update check and opens MainActivity.
 */
public final class TestApp {
    /**
     * Null until the first startServer. After that it holds the server's handle or the exception
     * from a failed start, so later calls never retry.
     */
    private static Object serverHandle;

    private TestApp() {
    }

    /**
     * Synchronized so that two callers cannot both try to start the server.
     */
    public static synchronized void startServer() {
        if (serverHandle == null) {
            try {
                serverHandle = server.StudyServer.start(8686);
            } catch (Exception e) { // the port is taken: a server replacement is already running
                serverHandle = e;
            }
        }
    }

    /** Before launch/start/main: the start opens courseId, as a user owning courses 1 and 1001 who last chose it. */
    public static void chooseCourse(int courseId) {
        // commit writes synchronously, so the values are in place before a start reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("mydata", 0).edit()
                .putInt("last_course_id", courseId).putString("string_my_course_ids", "1_1001").commit();
    }

    /** Starts WelcomeActivity and returns it; its background work is still under way (see waitFor). */
    public static WelcomeActivity launch() {
        startServer();
        // These SystemData fields are static, so they are cleared to keep an earlier launch's
        // login, cookie, course codes and update list out of this start.
        SystemData.loginToken = null;
        SystemData.cookie = null;
        SystemData.courseCodes = null;
        SystemData.updateList = null;
        // the host's media: every audio source plays as a 300 ms clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** The whole start: returns the intent with which WelcomeActivity opens the main screen. */
    public static Intent start() {
        WelcomeActivity welcome = launch();
        // Both must hold: a user database is loaded and an activity has been started. If they do
        // not within about 10 s, the start counts as failed.
        if (!waitFor(() -> SystemData.userDb != null && shadowOf(welcome).peekNextStartedActivity() != null)) {
            throw new IllegalStateException("the start did not reach the main screen");
        }
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The start, then the main screen it opens. */
    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class, start()).setup().get();
    }

    /** Runs the main looper until done holds (background threads post to it), for up to 10 seconds. */
    public static boolean waitFor(BooleanSupplier done) {
        // 500 rounds of 20 ms give about 10 s, plus the time spent idling. An interrupt ends the
        // wait and returns false.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
