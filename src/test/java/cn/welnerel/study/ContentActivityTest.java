/*
 * Robolectric tests of the chapter-list screens, opened from the main screen's home buttons. The
 * helpers build each next screen from the intent the last click started. They also force a measure
 * and a fixed 480 by 1600 layout on the RecyclerView, so its rows exist as children that can be
 * read. The test walks the chapter tree and checks the per-row question counts. It also checks
 * that a percent sign in a name shows as stored, that the auto-next switch persists, and that
 * clearing the collect list resets its counts.
 */
package cn.welnerel.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 16: the chapter lists of the text course (tree, sub-lists, counts, auto-next switch, clearing). */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    /** The activity that a's last click started. */
    static <T extends Activity> T next(Activity a, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    static String title(ContentActivity list) {
        return ((TextView) list.findViewById(R.id.textViewContentTitle)).getText().toString();
    }

    static RecyclerView rows(ContentActivity list) {
        RecyclerView rv = list.findViewById(R.id.recyclerViewContent);
        // Without a layout pass a RecyclerView has no child views to read, and 480 by 1600 leaves
        // room for the few rows checked.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    static String row(ContentActivity list, int i) {
        // i is a child index, so it reaches only rows that were laid out.
        return ((TextView) rows(list).getChildAt(i).findViewById(R.id.textViewItemContent)).getText().toString();
    }

    /** Opens the home button's list on the main screen of a fresh start. */
    static ContentActivity home(int button) {
        MainActivity main = TestApp.main();
        main.findViewById(button).performClick();
        return next(main, ContentActivity.class);
    }

    @Test
    public void treeCountsSwitchAndClear() {
        ContentActivity list = home(R.id.imageButtonHomeExercise);
        // The title carries the total count, and each top-level row shows its number, name and own
        // count.
        assertEquals("章节练习 ( 25 题)", title(list));
        assertEquals("1 船舶操纵性能 ( 9 题)", row(list, 0));
        assertEquals("3 综合分析 ( 3 题)", row(list, 2));

        // Clicking a row's button opens that chapter's sub-list, with the row's text as the new
        // title.
        rows(list).getChildAt(0).findViewById(R.id.buttonItemContent).performClick();
        ContentActivity sub = next(list, ContentActivity.class);
        assertEquals("1 船舶操纵性能 ( 9 题)", title(sub));
        assertEquals("1.1 旋回性能 ( 4 题)", row(sub, 0));
        assertEquals("1.2 锚泊操纵 ( 5 题)", row(sub, 1));
        SystemData.userDb.execSQL("update content set name = '锚泊操纵 100%' where id = 1020000"); // a name with a percent sign
        // A fresh home list is opened so the rows are read again after the name change in userDb.
        ContentActivity again = home(R.id.imageButtonHomeExercise);
        rows(again).getChildAt(0).findViewById(R.id.buttonItemContent).performClick();
        // The row must show the stored name with its percent sign intact.
        assertEquals("1.2 锚泊操纵 100% ( 5 题)", row(next(again, ContentActivity.class), 1));

        ((SwitchCompat) list.findViewById(R.id.switchContentAutoNext)).setChecked(true);
        // Setting the switch writes exercise_auto_next right away, without leaving the screen.
        assertTrue(SystemData.prefs.getBoolean("exercise_auto_next", false));

        // a collected question shows in the collect list until its marks are cleared
        SystemData.userDb.execSQL("update question set collect = 1 where id = 7");
        ContentActivity collect = home(R.id.imageButtonHomeCollect);
        assertEquals("1 船舶操纵性能 ( 1 题)", row(collect, 0));
        collect.findViewById(R.id.textViewContentClear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's click reaches its listener only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(collect.isFinishing());
        // After clearing, the chapter row stays but its count drops to 0.
        assertEquals("1 船舶操纵性能 ( 0 题)", row(home(R.id.imageButtonHomeCollect), 0));
    }
}
