/*
 * Checks two ways out of the main screen under Robolectric: choosing another course in the
 * my-courses list and handing the result back, and a home button opening its ContentActivity list.
 * Each test reaches the main screen through TestApp.main.
 */
package cn.welnerel.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void choosingAnotherCourseInMyCoursesChangesTheMainScreen() {
        MainActivity main = TestApp.main();
        SystemData.setUserId("demo"); // a logged-in user with both courses, as a login stores them
        SystemData.setMyCourseIds("1_1001");
        main.findViewById(R.id.buttonMainMyCourse).performClick();
        // My courses is started for a result, so its intent is taken from the for-result queue,
        // and the result is passed back to main by hand below.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        MyCourseActivity myCourses = Robolectric.buildActivity(MyCourseActivity.class, intent).setup().get();
        RecyclerView list = myCourses.findViewById(R.id.recyclerViewMyCourse);
        // Measuring and laying out the list in a 480 x 800 box makes it create view holders;
        // without this, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 1 is the second row; the assertions below expect it to be course 1001.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(main).receiveResult(intent, shadowOf(myCourses).getResultCode(), shadowOf(myCourses).getResultIntent());
        // Switching courses loads a user database and a new home layout off the main thread, so
        // both are waited for.
        assertTrue(TestApp.waitFor(() -> SystemData.userDb != null && main.findViewById(R.id.textViewListenHomeCourseName) != null));
        assertEquals("航海英语听力与会话", ((TextView) main.findViewById(R.id.textViewListenHomeCourseName)).getText().toString());
        assertEquals(1001, SystemData.currentCourse.courseId);
    }

    @Test
    public void aHomeButtonOpensItsList() {
        MainActivity main = TestApp.main();
        main.findViewById(R.id.imageButtonHomeDifficult).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        // The list learns which button opened it from the objective extra, a string resource id.
        assertEquals(R.string.home_difficult, intent.getIntExtra("objective", 0));
        Activity content = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        assertTrue(((TextView) content.findViewById(R.id.textViewContentTitle)).getText().toString().startsWith("我的错题"));
    }
}
