/*
 * Practice-screen tests for chapter 1: checking the answers of each widget type and the error and
 * total counts they store in the user database, collecting, deleting and restoring a question, and
 * opening an inline image in the zoom screen with made-up pinch gestures. chapter1 opens the
 * chapter from a home list, page turns the ViewPager to a question by its id and returns that
 * page's first widget, and stats reads the stored counters as one string. The deleted-questions
 * home list reopens the same chapter and shows only the questions marked deleted.
 */
package cn.welnerel.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.study.BaseWidget;
import app.study.FillBlankWidget;
import app.study.QuestionListFragment;
import app.study.QuestionView;
import app.study.QuestionWidget;

/** Jobs 17 and 22: practice in chapter 1 of the text course (answers, statistics, collect, delete, image zoom). */
@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    /** Chapter 1 of the given home list, opened by tapping its row. */
    static ExerciseActivity chapter1(int button) {
        // Opens the home list for button, taps row 0 and returns the ExerciseActivity that the tap
        // started.
        ContentActivity list = ContentActivityTest.home(button);
        ContentActivityTest.rows(list).getChildAt(0).performClick();
        return ContentActivityTest.next(list, ExerciseActivity.class);
    }

    /** Turns to the page of question id and returns its first widget. */
    static BaseWidget page(ExerciseActivity e, int id) {
        // Pages follow the order of questions, so the page index is found by scanning for the id.
        // An id that is not there runs past the end and throws.
        int p = 0;
        while (e.questions.get(p).questionId != id) p++;
        e.pager.setCurrentItem(p);
        // Idling lets the pager create that page's fragment before its widgets are read; fragments
        // is indexed like questions.
        shadowOf(Looper.getMainLooper()).idle();
        return ((QuestionListFragment) e.fragments.get(p)).items.get(0);
    }

    static String stats(int id) {
        // Formats the row as "error/total collect c del d". One wrong answer and then a right one
        // gives "1/2 collect 0 del 0".
        Cursor c = SystemData.userDb.rawQuery("select error, total, collect, del from question where id = " + id, null);
        c.moveToFirst();
        String s = c.getInt(0) + "/" + c.getInt(1) + " collect " + c.getInt(2) + " del " + c.getInt(3);
        c.close();
        return s;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersAreCheckedAndCounted() {
        ExerciseActivity e = chapter1(R.id.imageButtonHomeExercise);
        // Chapter 1 holds 9 practice questions.
        assertEquals(9, e.total);

        QuestionView single = (QuestionView) page(e, 1);  // four options, key B (shuffled on load)
        int right = single.question.key.charAt(0) - 'A';
        // (right + 1) % 4 always picks a wrong option and wraps D round to A: for right = 3 it
        // taps child 1. The wrong tap and then the right tap both count, so the accuracy is 1 of
        // 2, shown as 50%.
        single.optionGroup.getChildAt(2 * ((right + 1) % 4) + 1).performClick();
        assertEquals(0, single.question.resultState);
        single.optionGroup.getChildAt(2 * right + 1).performClick();
        assertEquals(1, single.question.resultState);
        assertEquals("回答正确！", ShadowToast.getTextOfLatestToast());
        assertEquals("1/2", single.studyNumberView.getText().toString());
        assertEquals("50%", single.accuracyView.getText().toString());
        assertEquals("1/2 collect 0 del 0", stats(1));
        single.editMyKeyButton.performClick();  // my key: C, then again confirming the preselected A
        // clickOnItem(2) chooses C in the list dialog, and the positive button saves it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C", single.myKeyView.getText().toString());
        single.editMyKeyButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A", single.myKeyView.getText().toString());

        QuestionWidget multiple = (QuestionWidget) page(e, 7);  // key ABD: two of the three are not enough
        String key = multiple.question.key;
        ((CheckBox) multiple.optionGroup.getChildAt(2 * (key.charAt(0) - 'A') + 1)).setChecked(true);
        ((CheckBox) multiple.optionGroup.getChildAt(2 * (key.charAt(1) - 'A') + 1)).setChecked(true);
        multiple.submitButton.performClick();
        assertEquals(0, multiple.question.resultState);
        ((CheckBox) multiple.optionGroup.getChildAt(2 * (key.charAt(2) - 'A') + 1)).setChecked(true);
        multiple.submitButton.performClick();
        assertEquals(1, multiple.question.resultState);
        assertEquals("1/2 collect 0 del 0", stats(7));

        FillBlankWidget blank = (FillBlankWidget) page(e, 8);  // key 3_三
        // "4" is judged wrong and "三" right, so the stored counts again read one error in two
        // answers.
        blank.blank1.setText("4");
        blank.submitButton.performClick();
        assertEquals(0, blank.question.resultState);
        blank.blank1.setText("三");
        blank.submitButton.performClick();
        assertEquals(1, blank.question.resultState);
        assertEquals("1/2 collect 0 del 0", stats(8));

        e.findViewById(R.id.buttonExerciseDisplay).performClick();  // show answers
        // The display button shows the note layout with the answer on pages already built.
        assertEquals(View.VISIBLE, blank.noteLayout.getVisibility());
        e.findViewById(R.id.buttonExerciseNumber).performClick();  // number grid: page 8 holds question 8
        ExerciseNumberListActivity grid = ContentActivityTest.next(e, ExerciseNumberListActivity.class);
        // Grid view ids start at 0, so id 7 is question 8, labelled with its number and its last
        // result.
        assertEquals("008:正确", ((TextView) grid.findViewById(7)).getText().toString());
    }

    @Test
    public void collectDeleteAndRestore() {
        ExerciseActivity e = chapter1(R.id.imageButtonHomeExercise);
        page(e, 4);
        Button collect = e.findViewById(R.id.buttonExerciseCollect);
        Button delete = e.findViewById(R.id.buttonExerciseDelete);
        // Question 4 was never answered, so after collecting and deleting only collect and del
        // change.
        collect.performClick();
        assertEquals("已收藏", collect.getText().toString());
        delete.performClick();
        confirm();
        // Confirming the delete turns the same button into a restore button.
        assertEquals("恢复", delete.getText().toString());
        assertEquals("0/0 collect 1 del 1", stats(4));

        ExerciseActivity deleted = chapter1(R.id.imageButtonHomeDelete);
        // The deleted-questions list holds only question 4.
        assertEquals(1, deleted.total);
        Button restore = deleted.findViewById(R.id.buttonExerciseDelete);
        assertEquals("恢复", restore.getText().toString());
        // Restoring needs no confirmation. It clears del but keeps collect.
        restore.performClick();
        assertEquals("本题已恢复", ShadowToast.getTextOfLatestToast());
        assertEquals("0/0 collect 1 del 0", stats(4));
    }

    @Test
    public void inlineImageOpensZoom() {
        ExerciseActivity e = chapter1(R.id.imageButtonHomeExercise);
        QuestionView q = (QuestionView) page(e, 1);  // its stem holds <img>c1fig1.png</img>, fetched from storage
        // The image in the stem is fetched in the background, so the test waits until the stem
        // text holds exactly one clickable span.
        assertTrue(TestApp.waitFor(() -> q.stemView.getText() instanceof Spanned
                && ((Spanned) q.stemView.getText()).getSpans(0, q.stemView.length(), ClickableSpan.class).length == 1));
        ((Spanned) q.stemView.getText()).getSpans(0, q.stemView.length(), ClickableSpan.class)[0].onClick(q.stemView);
        // Calling the span's onClick directly opens ImageZoomActivity with the image at its 320 px
        // width.
        ImageZoomActivity zoom = ContentActivityTest.next(e, ImageZoomActivity.class);
        BitmapDrawable image = (BitmapDrawable) zoom.imageView.getDrawable();
        assertNotNull(image);
        assertEquals(320, image.getBitmap().getWidth());
        touch(zoom.imageView, MotionEvent.ACTION_DOWN, 100, 100);  // two fingers 5 px apart, then spread: no pinch
        // ACTION_POINTER_DOWN, with pointer index 1 shifted into the index bits, reports the
        // second finger going down.
        touch(zoom.imageView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 105, 100);
        touch(zoom.imageView, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        touch(zoom.imageView, MotionEvent.ACTION_UP, 100, 100);
        touch(zoom.imageView, MotionEvent.ACTION_DOWN, 100, 100);  // 100 px apart spread to 200: twice the size
        touch(zoom.imageView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // The spread from 100 px to 200 px gives a scale of 200 / 100 = 2, which is read from the
        // MSCALE_X entry of the image matrix.
        touch(zoom.imageView, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        float[] matrix = new float[9];
        zoom.imageView.getImageMatrix().getValues(matrix);
        assertEquals(2f, matrix[Matrix.MSCALE_X], 0.001f);
    }

    /** A touch event of action with one pointer per x, y pair. */
    static void touch(View view, int action, float... xy) {
        // One pointer per x, y pair, so an odd trailing value is ignored. Pointer ids follow the
        // order of the pairs.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0, with no meta state, a precision of 1 on both axes,
        // and device, edge flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
