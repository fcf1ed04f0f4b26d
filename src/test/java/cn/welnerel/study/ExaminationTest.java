/*
 * Exercises the exam screen: drawing the questions of a chapter test or a mock exam, answering
 * each question type, the not-done counter, the number grid, marking, submitting, the scored
 * result with its remark, and review. Chapter tests are opened from a home-screen list through
 * ContentActivityTest helpers. The widget helper then jumps straight to a question by setting
 * currentIndex and calling showQuestion, and reads that page's widgets from the
 * QuestionListFragment in frameLayoutExamination. The result and review screens read
 * SystemData.itemList, so score() and the empty-review case fill it by hand to test those screens
 * alone.
 */
package cn.welnerel.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.study.FillBlankWidget;
import app.study.Question;
import app.study.QuestionListFragment;
import app.study.QuestionView;
import app.study.QuestionWidget;

/** Job 18: the text exam (chapter test and mock: draw, answer, mark, submit, result, review). */
@RunWith(RobolectricTestRunner.class)
public class ExaminationTest {

    /** The chapter test of row i of the exam list on the main screen. */
    static ExaminationActivity chapter(int row) {
        // Opens the exam list from the home button, taps row i and returns the ExaminationActivity
        // that the tap started.
        ContentActivity list = ContentActivityTest.home(R.id.imageButtonHomeExamination);
        ContentActivityTest.rows(list).getChildAt(row).performClick();
        return ContentActivityTest.next(list, ExaminationActivity.class);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Shows question i and returns the widget at index w of its page. */
    @SuppressWarnings("unchecked")
    static <T> T widget(ExaminationActivity e, int i, int w) {
        // currentIndex is set before showQuestion so the activity's current question matches the
        // page shown. Idling the main looper lets the fragment commit before it is looked up.
        e.currentIndex = i;
        e.showQuestion(i);
        shadowOf(Looper.getMainLooper()).idle();
        QuestionListFragment f = (QuestionListFragment) e.getSupportFragmentManager().findFragmentById(R.id.frameLayoutExamination);
        // For an ordinary question the widget is at index 0; for a group, the tests below use
        // indexes 1 and 2 for its two parts. A wrong T fails with a ClassCastException at the
        // caller's assignment.
        return (T) f.items.get(w);
    }

    /** Taps option letter (0 = A) of a single-choice widget. */
    static void choose(QuestionView v, int letter) {
        // Options alternate with other views in optionGroup, so option n is child 2n+1: A is child
        // 1 and C is child 5.
        v.optionGroup.getChildAt(2 * letter + 1).performClick();
    }

    /**
     * Idling after the click runs the work that the dialog's button posts.
     */
    static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chapterTestAnswerMarkSubmitAndReview() {
        ExaminationActivity e = chapter(0);  // chapter 1: types 4, 2, 1, 3, 103, 104, 201, 300, one of each
        assertEquals(8, e.totalCount);
        assertEquals("8", text(e, R.id.textViewExaminationNotDone));
        // Holds the index of the fill-in question, so the test can return to it later; -1 means
        // none has been seen yet.
        int fill = -1;
        for (int i = 0; i < e.totalCount; i++) {
            int category = e.questions.get(i).category;
            // The category decides the kind: below 10 single choice, below 200 multiple choice,
            // below 300 fill-in. From 300 up (the free answer) the question is left alone. A
            // single choice is answered with its key's first letter, so key "C" gives 2 and taps
            // child 5.
            if (category < 10) {  // single choice: answer it right
                QuestionView v = widget(e, i, 0);
                choose(v, v.question.key.charAt(0) - 'A');
                assertEquals(1, v.question.resultState);
            } else if (category < 200) {  // multiple choice: tick the key's letters
                QuestionWidget v = widget(e, i, 0);
                // Multiple choice is ticked from question.answer, one click per letter.
                for (char letter : v.question.answer.toCharArray()) v.optionGroup.getChildAt(2 * (letter - 'A') + 1).performClick();
            } else if (category < 300) {
                fill = i;
            }
        }
        // Six of the eight questions were answered, so two remain.
        assertEquals("2", text(e, R.id.textViewExaminationNotDone));  // the fill-in and the free answer

        e.findViewById(R.id.buttonExaminationSelect).performClick();  // the number grid: pick question 3
        Intent grid = shadowOf(e).getNextStartedActivity();
        ExaminationNumberListActivity numbers = Robolectric.buildActivity(ExaminationNumberListActivity.class, grid).setup().get();
        // The grid's views have ids 0 to n-1, and the first is labelled "001:" followed by the
        // chosen letter. Clicking id 2 picks question 3. Robolectric does not deliver the result
        // by itself, so receiveResult passes it back.
        assertTrue(((TextView) numbers.findViewById(0)).getText().toString().matches("001:[A-D]"));
        numbers.findViewById(2).performClick();
        shadowOf(e).receiveResult(grid, android.app.Activity.RESULT_OK, shadowOf(numbers).getResultIntent());
        assertEquals("3", text(e, R.id.textViewExaminationCurrent));
        e.findViewById(R.id.buttonExaminationNext).performClick();
        assertEquals("4", text(e, R.id.textViewExaminationCurrent));

        widget(e, 0, 0);
        // Marking sets collect to 1 in the question table of the user database, found by
        // questionId.
        e.stampButton.performClick();
        assertEquals("已标注", e.stampButton.getText().toString());
        Cursor c = SystemData.userDb.rawQuery("select collect from question where id = " + e.questions.get(0).questionId, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();

        // Opening the fill-in, leaving it and coming back keeps the count at 2, so visiting a page
        // does not count as an answer. Typing the part of the key before "_" lowers it to 1
        // without any submit.
        widget(e, fill, 0);  // the fill-in left empty, another page, then back to it
        widget(e, 0, 0);
        FillBlankWidget blanks = widget(e, fill, 0);
        assertEquals("2", text(e, R.id.textViewExaminationNotDone));
        blanks.blank1.setText(blanks.question.keys.get(0).split("_")[0]);
        assertEquals("1", text(e, R.id.textViewExaminationNotDone));

        e.findViewById(R.id.buttonExaminationSubmit).performClick();  // from the answered fill-in's page
        // Confirming the submit dialog finishes the exam and starts the result screen.
        positive();
        assertTrue(e.isFinishing());
        ExaminationResultActivity result = ContentActivityTest.next(e, ExaminationResultActivity.class);
        assertEquals("章节测试成绩", text(result, R.id.textViewExaminationResultTitle));
        // all right: 4 single choices (1 point each), 2 multiple and 1 fill-in (2 each); the free answer has none
        assertEquals("100.000", text(result, R.id.textViewExaminationResultScore));
        assertEquals("成绩挺好，请继续保持！", text(result, R.id.textViewExaminationResultRemark));

        result.findViewById(R.id.buttonExaminationResultReview).performClick();
        ReviewActivity review = ContentActivityTest.next(result, ReviewActivity.class);
        // The review shows all 8 questions, and its number button reads current/total counting
        // from 1.
        assertEquals(8, review.viewPager.getAdapter().getCount());
        assertEquals("1/8", text(review, R.id.buttonReviewNumber));
        review.viewPager.setCurrentItem(1);
        assertEquals("2/8", text(review, R.id.buttonReviewNumber));
    }

    @Test
    public void notDoneCountsEachQuestionOnceAndAGroupWhenAllItsPartsAreAnswered() {
        ExaminationActivity e = chapter(2);  // chapter 3: one group of two parts (type 999) and one type 4
        assertEquals(2, e.totalCount);
        // The group's position is looked up because the order of the two questions is not fixed.
        int group = e.questions.get(0).category == 999 ? 0 : 1;
        choose(widget(e, group, 1), 0);
        // With only one part of the group answered the count stays 2. Answering the second part
        // drops it to 1.
        assertEquals("2", text(e, R.id.textViewExaminationNotDone));
        choose(widget(e, group, 2), 1);
        assertEquals("1", text(e, R.id.textViewExaminationNotDone));
        QuestionView single = widget(e, 1 - group, 0);
        choose(single, 0);
        // A second choice on the same question does not lower the count again, so answering both
        // questions gives 0.
        choose(single, 1);
        assertEquals("0", text(e, R.id.textViewExaminationNotDone));
    }

    @Test
    public void mockExamDrawsTheMockRowsWithTheFillInAndFreeAnswersLast() {
        MainActivity main = TestApp.main();
        main.findViewById(R.id.imageButtonHomeMock).performClick();
        LoginMockActivity entry = ContentActivityTest.next(main, LoginMockActivity.class);
        positive();  // the unregistered user's licence dialog
        entry.findViewById(R.id.buttonLoginMock).performClick();
        ExaminationActivity e = ContentActivityTest.next(entry, ExaminationActivity.class);
        assertEquals(10, e.totalCount);
        Set<Integer> ids = new HashSet<>();
        ArrayList<Integer> tail = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Question q = e.questions.get(i);
            ids.add(q.questionId);
            if (i >= 6) tail.add(q.category);
            else assertTrue(q.category < 200);
        }
        // Ten distinct ids mean that no question was drawn twice.
        assertEquals(10, ids.size());
        tail.sort(null);
        // The first six are all below 200. The last four, once sorted, are two fill-ins and two
        // free answers.
        assertEquals("[201, 202, 300, 300]", tail.toString());
        // timeLimit is in milliseconds and must fall in the last minute up to 60 minutes.
        assertTrue(e.timeLimit > 59 * 60000 && e.timeLimit <= 60 * 60000);

        // Advancing the main looper 61 minutes runs out the time, which submits with no dialog.
        // Nothing was answered, so the score is 0.000.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(61));  // time up: submitted
        ExaminationResultActivity result = ContentActivityTest.next(e, ExaminationResultActivity.class);
        assertEquals("模拟考试成绩", text(result, R.id.textViewExaminationResultTitle));
        assertEquals("0.000", text(result, R.id.textViewExaminationResultScore));
    }

    @Test
    public void anEmptyChapterSaysSoAndClosesAndAnEmptyReviewOpens() {
        TestApp.start();
        // content_id 9000000 selects a chapter with no questions. The activity shows a dialog and
        // then finishes without starting another screen.
        Intent intent = new Intent().putExtra("title", "空").putExtra("content_id", 9000000).putExtra("content_id_base", 1);
        ExaminationActivity e = Robolectric.buildActivity(ExaminationActivity.class, intent).setup().get();
        positive();  // 没有题目
        assertTrue(e.isFinishing());
        assertEquals(null, shadowOf(e).getNextStartedActivity());
        SystemData.itemList = new ArrayList<>();
        // With an empty itemList the review still opens, and it reads "1/0".
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        assertEquals("1/0", text(review, R.id.buttonReviewNumber));
    }

    /** The result screen for one question worth `right` points answered right and one worth 100 - right wrong. */
    static ExaminationResultActivity score(int right) {
        // Two category-1 questions use difficulty as their points and resultState 1 as right. The
        // points add up to 100, so the score equals right: score(81) gives 81.000.
        ArrayList<Question> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Question q = new Question();
            q.category = 1;
            q.difficulty = i == 0 ? right : 100 - right;
            q.resultState = i == 0 ? 1 : 0;
            list.add(q);
        }
        SystemData.itemList = list;
        Intent intent = new Intent().putExtra("title", "章节测试").putExtra("bar_title", "x");
        return Robolectric.buildActivity(ExaminationResultActivity.class, intent).setup().get();
    }

    @Test
    public void remarkThresholdsAreStrict() {
        TestApp.start();  // course 1: good above 80, poor below 60
        String good = "成绩挺好，请继续保持！", fair = "成绩一般，请查漏补缺，继续提高！";
        String poor = "成绩不理想，请多安排些学习时间，总结经验、奋起直追！";
        assertEquals("81.000", text(score(81), R.id.textViewExaminationResultScore));
        // Every call to score builds a new result activity from a fresh itemList.
        assertEquals(good, text(score(81), R.id.textViewExaminationResultRemark));
        // 80 and 60 both give the fair remark, because the limits are strict: 80 is not above 80
        // and 60 is not below 60.
        assertEquals(fair, text(score(80), R.id.textViewExaminationResultRemark));
        assertEquals(fair, text(score(60), R.id.textViewExaminationResultRemark));
        assertEquals(poor, text(score(59), R.id.textViewExaminationResultRemark));
    }
}
