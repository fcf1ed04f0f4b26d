/*
 * Drives the listening course, 1001, under Robolectric from its home screen. Each test opens a
 * home button's list, picks a chapter and follows the started intents into the practice, exam,
 * review and conversation screens. setUp seeds the preferences so the start opens course 1001,
 * then reaches MainActivity through TestApp.main. The helpers work together: next() pulls the
 * wanted activity off the started-intent queue, answer() fills in a page by its fragment type and
 * returns its play control, and audioReady and playing read each type's own loader and player.
 */
package cn.welnerel.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.study.AudioQuestionFragment;
import app.study.DialogueFragment;
import app.study.QuestionFragment;
import app.study.Type401Fragment;
import app.study.Type403Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Jobs 19-21: the listening course (1001) from its home screen. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {
    /**
     * The main screen built in setUp; every test starts its navigation from its home buttons.
     */
    private MainActivity main;

    /**
     * Runs before each test. The media provider and the preferences must be in place before
     * TestApp.main runs the start. commit writes synchronously, so the start sees the course ids
     * and last course.
     */
    @Before
    public void setUp() {
        // Robolectric's MediaPlayer plays any source as 300 ms of sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // my courses 1 and 1001 (added in MyCourseActivity), the listening course chosen last
        RuntimeEnvironment.getApplication().getSharedPreferences("mydata", 0).edit()
                .putString("string_my_course_ids", "1_1001").putInt("last_course_id", 1001).commit();
        main = TestApp.main();
        // Guards the rest of the test: if the start opened another course, every list, count and
        // score below would be off.
        assertEquals(1001, SystemData.currentCourse.courseId);
    }

    /**
     * Idles first so that starts posted to the main looper are queued. It then drops queued
     * intents until one names type, and the skipped ones are consumed. It fails with the class
     * name if none matches; otherwise it builds and sets up the activity and idles again, so the
     * activity's posted work has run when it is returned.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        idle();
        Intent intent; // started activities are one queue for the app: skip others (e.g. the permission request)
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        assertNotNull(type.getName(), intent);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** A home button, then chapter `position` of the list it opens. */
    private <T extends Activity> T openChapter(int button, int position, Class<T> type) {
        main.findViewById(button).performClick();
        ContentActivity list = next(main, ContentActivity.class);
        // Calls the list's listener directly with a throwaway view and id 0; only position selects
        // the chapter.
        list.itemClickListener.onItemClick(new View(list), 0, position);
        return next(list, type);
    }

    /**
     * Runs only what is already queued on the main looper and does not wait for background
     * threads; waitFor covers those.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's audio (fetched from storage when the page is made) is on the phone. */
    private static boolean audioReady(Fragment page) {
        // Type401Fragment is tested before QuestionFragment, so a page that is both counts as a
        // 401. A QuestionFragment is ready only when both of its loaders are cached. Any other
        // page is cast to DialogueFragment, so an unexpected type throws ClassCastException.
        if (page instanceof Type401Fragment) return ((Type401Fragment) page).questionAudioLoader.cached;
        if (page instanceof QuestionFragment) return ((QuestionFragment) page).dialogAudioLoader.cached
                && ((QuestionFragment) page).questionAudioLoader.cached;
        if (page instanceof Type403Fragment) return ((Type403Fragment) page).stemLoader.cached;
        if (page instanceof AudioQuestionFragment) return ((AudioQuestionFragment) page).audioTask.cached;
        return ((DialogueFragment) page).audioLoader.cached;
    }

    /**
     * Uses the same type order as audioReady. A player not yet created counts as not playing
     * rather than failing.
     */
    private static boolean playing(Fragment page) {
        MediaPlayer player = page instanceof Type401Fragment ? ((Type401Fragment) page).questionPlayer
                : page instanceof QuestionFragment ? ((QuestionFragment) page).dialogPlayer
                : page instanceof Type403Fragment ? ((Type403Fragment) page).stemPlayer
                : page instanceof AudioQuestionFragment ? ((AudioQuestionFragment) page).mediaPlayer
                : ((DialogueFragment) page).notePlayer;
        return player != null && player.isPlaying();
    }

    /**
     * Maps the answer's first letter to an option index: 'A' gives 0 and 'C' gives 2. A letter
     * past 'D' would index outside the array.
     */
    private static void click(RadioButton[] options, String answer) {
        options[answer.charAt(0) - 'A'].performClick();
    }

    /** Answers a page, 403: the first `wrong` parts wrong, 407: `wrong` boxes; returns its play control. */
    private static View answer(Fragment page, int wrong) {
        if (page instanceof Type401Fragment) {
            Type401Fragment f = (Type401Fragment) page;
            click(new RadioButton[]{f.optionARadio, f.optionBRadio, f.optionCRadio, f.optionDRadio}, f.question.answer);
            return f.playQuestionButton;
        } else if (page instanceof QuestionFragment) {
            QuestionFragment f = (QuestionFragment) page;
            click(new RadioButton[]{f.optionA, f.optionB, f.optionC, f.optionD}, f.question.answer);
            return f.dialogButton;
        } else if (page instanceof Type403Fragment) {
            Type403Fragment f = (Type403Fragment) page;
            RadioButton[][] parts = {{f.optionA1, f.optionB1, f.optionC1, f.optionD1}, {f.optionA2, f.optionB2, f.optionC2, f.optionD2},
                    {f.optionA3, f.optionB3, f.optionC3, f.optionD3}, {f.optionA4, f.optionB4, f.optionC4, f.optionD4}};
            for (int i = 0; i < 4; i++) {
                String right = f.question.subQuestions.get(i).answer;
                // A wrong part takes the next letter round the four options: right 'B' gives 'C',
                // and right 'D' gives (3 + 1) % 4 = 0, which is 'A'. With wrong = 6, all four
                // parts are wrong because i never reaches 6.
                click(parts[i], i < wrong ? String.valueOf((char) ('A' + (right.charAt(0) - 'A' + 1) % 4)) : right);
            }
            return f.playButton;
        } else if (page instanceof AudioQuestionFragment) {
            AudioQuestionFragment f = (AudioQuestionFragment) page;
            // The key holds the box answers separated by semicolons. The first `wrong` boxes get
            // "x" and the rest get their key, so the key needs at least 20 entries or this throws.
            String[] keys = f.question.key.split(";");
            for (int i = 0; i < 20; i++) f.answerInputs[i].setText(i < wrong ? "x" : keys[i]);
            return f.playButton;
        } else {
            DialogueFragment f = (DialogueFragment) page;
            f.recordButton.performClick(); // start recording
            f.recordButton.performClick(); // stop
            // The file is written only after the second click. FileOutputStream truncates, so the
            // file ends up holding exactly these 200 zero bytes.
            try (FileOutputStream out = new FileOutputStream(f.recordFile)) { // what the recorder writes
                out.write(new byte[200]);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return f.notePlayButton;
        }
    }

    /**
     * Returns the latest dialog of any kind, cast to the AndroidX AlertDialog so its buttons can
     * be fetched; a platform dialog here would throw.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Walks all 11 practice pages in order. Each page must show, load its audio and play it once
     * answered, and the 407 pages also go through the marking threshold both ways.
     */
    @Test
    public void practiceEachListeningType() {
        SystemData.exerciseAutoNext = false;
        ExerciseActivity exercise = openChapter(R.id.buttonListenHomeExercise, 0, ExerciseActivity.class);
        assertEquals(11, exercise.total); // 2x400, 3x401, 2x402, 2x403, 2x407
        for (int i = 0; i < exercise.total; i++) {
            final int p = i;
            exercise.pager.setCurrentItem(p);
            Fragment page = exercise.fragments.get(p);
            // waitFor returns false after about 10 s instead of throwing, so the assertion message
            // names the page that stalled.
            assertTrue("page " + p, TestApp.waitFor(() -> page.getView() != null));
            assertTrue("audio " + p, TestApp.waitFor(() -> audioReady(page)));
            // Only 407 pages get 6 wrong boxes, to reach the fail branch. Every other page is
            // answered right, and the count query at the end depends on that.
            View play = answer(page, page instanceof AudioQuestionFragment ? 6 : 0);
            if (!playing(page)) play.performClick(); // a page plays its audio when shown, or on its button
            assertTrue("plays " + p, playing(page));
            if (page instanceof AudioQuestionFragment) {
                AudioQuestionFragment f = (AudioQuestionFragment) page;
                f.markButton.performClick(); // 6 wrong: more than 5 fails
                assertEquals("未通过", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
                // Setting box 0 to its key leaves boxes 1 to 5 wrong, which is exactly 5, so the
                // second marking passes with 5 points off.
                f.answerInputs[0].setText(f.question.key.split(";")[0]); // 5 wrong passes, one point each
                f.markButton.performClick();
                assertEquals("扣5分, 通过测试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            }
        }
        // Index 4 is the third 401: the two 400 pages sit at 0 and 1, and the 401s at 2, 3 and 4.
        // The move has no animation, so the page changes at once.
        exercise.pager.setCurrentItem(4, false); // back to the third 401: "B", then the option's own audio
        Type401Fragment sentence = (Type401Fragment) exercise.fragments.get(4);
        assertTrue(TestApp.waitFor(() -> sentence.getView() != null && sentence.optionBLoader.cached));
        assertNull(((AudioQuestionFragment) exercise.fragments.get(10)).progressTimer); // its page is gone, and its timer
        sentence.playOptionBButton.performClick();
        assertTrue(sentence.optionBPlayer.isPlaying());
        // each answered page counted one right attempt: 400-402 pages and the 403 parts
        Cursor c = SystemData.userDb.rawQuery("select type, count(*) from question where total = 1 and error = 0 group by type", null);
        StringBuilder counts = new StringBuilder();
        while (c.moveToNext()) counts.append(c.getInt(0)).append(':').append(c.getInt(1)).append(' ');
        c.close();
        // The 400, 401 and 402 pages add one row each: 2, 3 and 2. The two 403 pages add 2 x 4 = 8
        // part rows under type 1403. The 407 pages add no row matching total = 1 and error = 0.
        // The string expects the rows in ascending type order.
        assertEquals("400:2 401:3 402:2 1403:8 ", counts.toString());
    }

    /**
     * Covers the 404 practice page's three players, then the one-by-one screen's chapter choice,
     * play count and paging.
     */
    @Test
    public void conversationPractice() {
        // 2 朗读 -> ExerciseActivity with the 404 pages: play the dialogue, record, play the recording back
        ExerciseActivity read = openChapter(R.id.buttonListenHomeRead, 1, ExerciseActivity.class);
        DialogueFragment page = (DialogueFragment) read.fragments.get(0);
        TestApp.waitFor(() -> page.audioLoader != null && page.audioLoader.cached);
        page.notePlayButton.performClick();
        // The play button's label changing to 暂停 is how the test sees that playback began.
        assertEquals("暂停", page.notePlayButton.getText().toString());
        // Records twice and writes the recording file; the returned play control is not needed
        // here.
        answer(page, 0);
        page.answerPlayButton.performClick();
        assertTrue(page.recordPlayer.isPlaying());

        // conversation one by one: chapter, play count, next
        main.findViewById(R.id.buttonListenHomeOneByOne).performClick();
        ConversationOneByOne one = next(main, ConversationOneByOne.class);
        // The chapter group holds one radio button per chapter, and the second one is chosen next.
        assertEquals(2, one.chapterGroup.getChildCount());
        ((RadioButton) one.chapterGroup.getChildAt(1)).performClick();
        TestApp.waitFor(() -> one.mediaPlayer != null);
        // positionLabel reads current/total, and it moves from 1/5 to 2/5 after the next button.
        assertEquals("1/5", one.positionLabel.getText().toString());
        one.findViewById(R.id.radioButtonOneByOneTwo).performClick();
        assertEquals(1, one.playCount);
        one.findViewById(R.id.buttonOneByOneNext).performClick();
        TestApp.waitFor(() -> one.mediaPlayer != null);
        assertEquals("2/5", one.positionLabel.getText().toString());
        assertEquals("Pilot: Let go the tug line.", one.questionLabel.getText().toString());
    }

    /**
     * Answers every question in turn with the same wrong count. exam.fragment is the current page
     * and is replaced after each next click, so it is re-read once its view exists. After the last
     * click the exam shows a confirm dialog; its positive button hands in the paper and opens the
     * result screen.
     */
    private ExaminationResultActivity submit(ExaminationYYTLHHActivity exam, int wrong) {
        Button next = exam.findViewById(R.id.buttonExaminationYYTLNext);
        for (int i = 0; i < exam.questionCount; i++) {
            assertTrue(TestApp.waitFor(() -> exam.fragment.getView() != null));
            answer(exam.fragment, wrong);
            next.performClick();
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 交卷
        return next(exam, ExaminationResultActivity.class);
    }

    /**
     * Returns the score as the result screen formats it, with three decimals, e.g. 91.379.
     */
    private static String score(Activity result) {
        return ((TextView) result.findViewById(R.id.textViewExaminationResultScore)).getText().toString();
    }

    @Test
    public void listeningExams() {
        // chapter test: 2x400 (2 points each), 3x401 and 2x402 (3), 1x403 (4 parts of 2.5); one 403 part wrong
        ExaminationYYTLHHActivity chapter = openChapter(R.id.buttonListenHomeExamination, 0, ExaminationYYTLHHActivity.class);
        // 2 + 3 + 2 + 1 questions of types 400 to 403.
        assertEquals(8, chapter.questionCount);
        ExaminationResultActivity result = submit(chapter, 1);
        // The total is 2x2 + 3x3 + 2x3 + 4x2.5 = 29. One wrong part loses 2.5, and 26.5 / 29 x 100
        // gives 91.379.
        assertEquals("91.379", score(result)); // 26.5 of 29
        result.findViewById(R.id.buttonExaminationResultReview).performClick();
        ReviewActivity review = next(result, ReviewActivity.class); // each page shows the answer given
        // Each review page must build its view, which it does with the given answer filled in.
        for (int i = 0; i < 8; i++) {
            review.viewPager.setCurrentItem(i);
            Fragment page = review.fragments.get(i);
            assertTrue(TestApp.waitFor(() -> page.getView() != null));
        }

        // the conversation chapter has no test questions (400-403): the test screen closes
        assertTrue(openChapter(R.id.buttonListenHomeExamination, 1, ExaminationYYTLHHActivity.class).isFinishing());

        // mock exam (9999) from the mock-exam entry: 2x400, 2x401, 2x402, 1x403 all parts wrong, and a 407
        // (20 points) with 6 wrong boxes, which scores nothing
        main.findViewById(R.id.buttonListenHomeMock).performClick();
        LoginMockActivity entry = next(main, LoginMockActivity.class);
        entry.findViewById(R.id.buttonLoginMock).performClick();
        ExaminationYYTLHHActivity mock = next(entry, ExaminationYYTLHHActivity.class);
        // 2 + 2 + 2 + 1 + 1 questions: two each of 400 to 402, then one 403 and one 407.
        assertEquals(8, mock.questionCount);
        // The total is 4 + 6 + 6 + 10 + 20 = 46. wrong = 6 makes all four 403 parts and six 407
        // boxes wrong, so only 4 + 6 + 6 = 16 is scored, and 16 / 46 x 100 gives 34.783.
        assertEquals("34.783", score(submit(mock, 6))); // 16 of 46
    }

    /** The list of home button `button` and the number of questions its chapter `position` opens in practice. */
    private String listAndOpened(int button, int position) {
        main.findViewById(button).performClick();
        ContentActivity list = next(main, ContentActivity.class);
        list.itemClickListener.onItemClick(new View(list), 0, position);
        // Reads the queue with getNextStartedActivity rather than next(), so the first queued
        // start is taken as the practice screen. No start means the chapter opened nothing, and
        // only the title is returned.
        Intent opened = shadowOf(list).getNextStartedActivity();
        String title = ((TextView) list.findViewById(R.id.textViewContentTitle)).getText().toString();
        // The opened intent is built into an ExerciseActivity just to read its total, giving e.g.
        // "朗读 ( 2 题)" followed by 2.
        return opened == null ? title : title + " " + Robolectric.buildActivity(ExerciseActivity.class, opened).setup().get().total;
    }

    /**
     * Each list's title count must match the number of questions its chapter actually opens in
     * practice.
     */
    @Test
    public void listeningListsCountWhatTheyOpen() {
        assertEquals("朗读 ( 2 题) 2", listAndOpened(R.id.buttonListenHomeRead, 1));
        // Collecting the first page of chapter 1 puts one question into the collect list.
        openChapter(R.id.buttonListenHomeRead, 1, ExerciseActivity.class).collectButton.performClick();
        assertEquals("朗读收藏 ( 1 题) 1", listAndOpened(R.id.buttonListenHomeReadCollect, 1));
        // Marking question 10061 deleted in the user database makes the deleted list hold one
        // question.
        SystemData.userDb.execSQL("update question set del = 1 where id = 10061");
        assertEquals("已删除的会话 ( 1 题) 1", listAndOpened(R.id.buttonListenHomeDeleted, 1));
        // With no user database, the exercise list finishes as soon as it is built.
        SystemData.setUserDb(null); // a start without the course's data: the list closes
        main.findViewById(R.id.buttonListenHomeExercise).performClick();
        assertTrue(next(main, ContentActivity.class).isFinishing());
    }

    @Test
    public void conversationMock() {
        // a recording in 朗读 practice is that question's own: neither 听写's nor the mock's question 1
        answer(openChapter(R.id.buttonListenHomeRead, 1, ExerciseActivity.class).fragments.get(0), 0);
        DialogueFragment dictate = (DialogueFragment) openChapter(R.id.buttonListenHomeDictate, 1, ExerciseActivity.class).fragments.get(0);
        // The 听写 page has no recording of its own, so playback shows the no-recording toast.
        dictate.answerPlayButton.performClick();
        assertEquals("还没有录音，无法播放。", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.buttonListenHomeConversationMock).performClick();
        ExaminationYYTLHHActivity exam = next(main, ExaminationYYTLHHActivity.class);
        assertEquals(12, exam.questionCount); // one 404, one 405, ten 406
        Button next = exam.findViewById(R.id.buttonExaminationYYTLNext);
        for (int i = 0; i < 12; i++) {
            assertTrue(TestApp.waitFor(() -> exam.fragment.getView() != null));
            DialogueFragment page = (DialogueFragment) exam.fragment;
            // Each exam question records to m<i>.m4a in the app's external files dir, so question
            // 0 uses m0.m4a and question 11 uses m11.m4a.
            assertEquals(new File(exam.getExternalFilesDir(""), "m" + i + ".m4a"), page.recordFile);
            if (i > 0) answer(page, 0); // question 1 left unanswered
            next.performClick();
        }
        assertEquals("会话模拟考试已经结束，你需要对本次考试进行回顾吗？",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 试题回顾
        ReviewActivity review = next(exam, ReviewActivity.class);
        // itemList carries all 12 questions into the review, the unanswered one included.
        assertEquals(12, SystemData.itemList.size());
        DialogueFragment unanswered = (DialogueFragment) review.fragments.get(0);
        assertTrue(TestApp.waitFor(() -> unanswered.getView() != null));
        // The unanswered first question still has no recording in the review.
        unanswered.answerPlayButton.performClick();
        assertEquals("还没有录音，无法播放。", ShadowToast.getTextOfLatestToast());
        review.viewPager.setCurrentItem(1);
        DialogueFragment answered = (DialogueFragment) review.fragments.get(1);
        assertTrue(TestApp.waitFor(() -> answered.getView() != null));
        answered.answerPlayButton.performClick();
        assertTrue(answered.recordPlayer.isPlaying());
    }
}
