/*
 * Builds and runs an English listening or conversation test, choosing the questions in onCreate
 * from contentId. The value 9999 draws a mock listening paper from the course database's "mock"
 * rows. The value 99999 draws a conversation paper: one type-404 question, one type-405 question,
 * and type-406 questions per "mockhh" row. Any other value samples types 400–403 from a content_id
 * range. createQuestion turns each row into a Question subclass, and showQuestion displays one at
 * a time in a fragment picked by category. The Next button advances currentIndex and, after the
 * last question, hands the list through SystemData.itemList to a result or review screen.
 */
package cn.welnerel.study;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.study.AudioQuestion;
import app.study.AudioQuestionFragment;
import app.study.BaseFragment;
import app.study.ChoiceQuestion2;
import app.study.CompositeQuestion;
import app.study.DetailedQuestion;
import app.study.DialogueFragment;
import app.study.ExamExitListener;
import app.study.FinishExamClickListener;
import app.study.Question;
import app.study.QuestionFragment;
import app.study.ScoreConfig;
import app.study.SimpleQuestion;
import app.study.Type401Fragment;
import app.study.Type403Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ExaminationYYTLHHActivity extends AppCompatActivity {

    /**
     * Fragment now on screen, reassigned by each showQuestion call. The Next handler calls
     * refresh() on it, so showQuestion must have run first; onCreate does this for index 0.
     */
    public BaseFragment fragment;

    /**
     * From the "content_id" extra, defaulting to 0. The values 9999 and 99999 select the two mock
     * papers; any other value is the lower bound of the chapter's content_id range.
     */
    public int contentId;
    /**
     * Width of the chapter range. For example, contentId 3000000 with base 1000000 matches
     * content_id 3000000 through 3999999.
     */
    public int contentIdBase;
    public String title;

    public long lastBackPressTime = 0;

    public TextView titleText;

    public TextView pageText;
    public TextView totalText;

    /**
     * Zero-based index of the shown question. The page label displays currentIndex + 1.
     */
    public int currentIndex;
    /**
     * Set from questions.size() once the list is built. Inside the default branch's loop, a local
     * variable of the same name hides this field.
     */
    public int questionCount;

    public List<Question> questions;

    /**
     * Taken from SystemData.currentCourse. onCreate also declares a local with the same value that
     * hides this field there.
     */
    public ScoreConfig course;

    @Override
    public void onBackPressed() {
        // The first press, or any press more than 2000 ms after the last one, only shows the toast
        // and records the time. A second press within 2000 ms, for example 1500 ms later, runs
        // super.onBackPressed().
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出测试", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Portrait restores the title text and action bar through updateTitle; landscape hides
        // both. onCreate applies the same rule to the starting orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateTitle();
        } else {
            titleText.setVisibility(View.GONE);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_yytlhh);

        ((Chronometer)findViewById(R.id.chronometerExaminationYYTL)).start();

        titleText = findViewById(R.id.textViewExaminationYYTLTitle);

        pageText = findViewById(R.id.textViewExaminationYYTLQuestionPage);
        totalText = findViewById(R.id.textViewExaminationYYTLQuestionTotal);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        course = SystemData.currentCourse;
        // Both extras default to 0 when absent, which sends control to the default, chapter-range
        // branch.
        contentId = intent.getIntExtra("content_id",0);
        contentIdBase = intent.getIntExtra("content_id_base",0);

        if(getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {
            updateTitle();
        }else {
            titleText.setVisibility(View.GONE);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // userDb holds the "question" table; courseDb holds the "mock" and "mockhh" tables that
        // lay out each paper.
        SQLiteDatabase db = SystemData.userDb;
        SQLiteDatabase dbCourse = SystemData.courseDb;

        ScoreConfig course = SystemData.currentCourse;

        Cursor cursor;
        int selectNumber;
        List<Question> itemsPool = new ArrayList<>();
        Question questionInstance;
        String selection;
        String[] chapterID;
        Random rand = new Random();

        // Creates the list on first use and otherwise empties it, so questions from an earlier run
        // are never mixed in.
        if (questions == null) {
            questions = new ArrayList<>();
        } else {
            questions.clear();
        }

        switch (contentId) {
            case 9999:
                float difficulty;
                // Each "mock" row gives a semicolon list of chapters, a question type, how many to
                // draw and a score. Ordering by id fixes the order of the paper's sections.
                cursor = dbCourse.query("mock",
                        new String[]{"chapter_ids","type","number","score"},
                        "course_id = " + course.courseId,null,
                        null, null, "id asc");
                // The do-while reads the first row without testing moveToFirst, so the course
                // needs at least one mock row.
                cursor.moveToFirst();
                do {
                    difficulty = cursor.getFloat(3);
                    selection = cursor.getString(0);
                    chapterID = selection.split(";");
                    // content_id/1000000 is integer division, giving the chapter number. For
                    // example, chapter_ids "3;5" with type 401 gives "( content_id/1000000 = 3 or
                    // content_id/1000000 = 5) and type = 401 and del = 0".
                    selection = "( content_id/1000000 = "+chapterID[0];
                    for(int i = 1;i<chapterID.length;i++) {
                        selection += " or content_id/1000000 = "+chapterID[i];
                    }
                    selection += ") and type = "+cursor.getInt(1) + " and del = 0";
                    selectNumber = cursor.getInt(2);
                    // Counts the undeleted questions that match, before any are drawn.
                    Cursor countCursor = db.rawQuery( "select count(id) from 'question' where "+selection, null);
                    countCursor.moveToFirst();
                    // 判断符合条件的试题数量
                    if (countCursor.getInt(0) < selectNumber) {// 如果符合条件的试题数量不足，则放宽条件
                        // For example, with number 5 but only 3 matches, the chapter filter is
                        // dropped and the draw uses every question of that type.
                        selection = String.format("type = %d and del = 0",cursor.getInt(1));
                    }
                    countCursor.close();
                    Cursor questionCursor = db.query("question",null,
                            selection,null,null, null,
                            "RANDOM() limit " + selectNumber);
                    if (questionCursor.moveToFirst()) {
                        do {
                            questionInstance = createQuestion(questionCursor);
                            // The row's score column becomes each drawn question's difficulty.
                            questionInstance.difficulty = difficulty;
                            itemsPool.add(questionInstance);
                        } while (questionCursor.moveToNext());
                    }
                    questionCursor.close();
                } while (cursor.moveToNext());
                cursor.close();
                // Course 1007 keeps the pool in section order.
                if (course.courseId == 1007) {
                    this.questions = itemsPool;
                } else {
                    // Other courses shuffle in blocks. While more than 10 items remain, nextInt(i)
                    // with i from 10 down to 1 only picks among the first i items, so each pass
                    // permutes the current first ten. For example, a pool of 25 gives a shuffle of
                    // items 0–9, then 10–19, then the last 5 drawn one at a time. An empty pool
                    // would reach nextInt(0), which throws.
                    do {
                        if (itemsPool.size() > 10) {
                            for (int i = 10; i > 0; i--) {
                                int randomIndex = rand.nextInt(i);
                                this.questions.add(itemsPool.get(randomIndex));
                                itemsPool.remove(randomIndex);
                            }
                        } else {
                            int randomIndex = rand.nextInt(itemsPool.size());
                            this.questions.add(itemsPool.get(randomIndex));
                            itemsPool.remove(randomIndex);
                        }
                    } while (itemsPool.size() > 0);
                }
                break;
            case 99999:
                // The 404 and 405 questions each carry difficulty 20. moveToFirst is not tested,
                // so at least one undeleted question of each type must exist.
                cursor = db.query("question", null,
                        " type = 404 and del = 0", null, null, null, "RANDOM() limit 1");
                cursor.moveToFirst();
                questionInstance = createQuestion(cursor);
                questionInstance.difficulty = 20;
                itemsPool.add(questionInstance);
                cursor.close();
                cursor = db.query("question", null, " type = 405 and del = 0",
                        null, null, null, "RANDOM() limit 1");
                cursor.moveToFirst();
                questionInstance = createQuestion(cursor);
                questionInstance.difficulty = 20;
                itemsPool.add(questionInstance);
                cursor.close();
                // Each "mockhh" row adds up to "number" random type-406 questions from its
                // chapters, each with difficulty 6.
                cursor = dbCourse.query("mockhh",
                        new String[]{"chapter_ids","number"},
                        "course_id = " + course.courseId,null,
                        null, null, "id asc");
                cursor.moveToFirst();

                do {
                    selection = cursor.getString(0);
                    chapterID = selection.split(";");
                    selection = "( content_id/1000000 = "+chapterID[0];
                    for(int i = 1;i<chapterID.length;i++) {
                        selection += " or content_id/1000000 = "+chapterID[i];
                    }
                    selection += ") and type = 406 and del = 0";
                    Cursor questionCursor = db.query("question",null,
                            selection,null,null, null,
                            "RANDOM() limit " + cursor.getInt(1));
                    if (questionCursor.moveToFirst()) {
                        do {
                            questionInstance = createQuestion(questionCursor);
                            questionInstance.difficulty = 6;
                            itemsPool.add(questionInstance);
                        } while (questionCursor.moveToNext());
                    }
                    questionCursor.close();
                } while (cursor.moveToNext());


                cursor.close();

                // The 404 and 405 questions stay at positions 0 and 1; only the 406 questions
                // after them are shuffled. The loop needs at least one 406 question, or nextInt(0)
                // throws.
                this.questions.add(itemsPool.get(0));
                itemsPool.remove(0);
                this.questions.add(itemsPool.get(0));
                itemsPool.remove(0);
                do {
                    int randomIndex = rand.nextInt(itemsPool.size());
                    this.questions.add(itemsPool.get(randomIndex));
                    itemsPool.remove(randomIndex);
                } while (itemsPool.size() > 0);

                // Stores the paper's question ids in "hhmock" under keys "0", "1" and so on: 7
                // pages for course 1007, 12 otherwise. The list must hold at least that many
                // questions. For 1007 that means at least five type-406 questions after the first
                // two.
                SharedPreferences sharedPreferences = getSharedPreferences("hhmock", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor;
                editor = sharedPreferences.edit();
                int pageTotal;
                if (course.courseId == 1007) {
                    pageTotal = 7;
                } else {
                    pageTotal = 12;
                }
                for (int i = 0; i < pageTotal; i++) {
                    editor.putInt(String.valueOf(i), this.questions.get(i).questionId);
                }
                editor.apply();

                break;

            default:
                // Types go from 400 to 403 in turn, so a chapter test lists all its 400s first,
                // then 401s, 402s and 403s.
                for (int type = 400; type < 404; type++) {
                    cursor = db.query("question",
                            null,
                            "content_id >= ? and content_id < ? and type = ? and del = 0",
                            new String[]{String.valueOf(contentId), String.valueOf(contentId + contentIdBase), String.valueOf(type)},
                            null,null,null);
                    // This first query is used only for its row count.
                    if (cursor != null && cursor.moveToFirst()) { // 存在试题
                        int questionCount = cursor.getCount(); // 试题总数
                        cursor.close();
                        // For example, 60 type-401 questions give 10, 30 give 5 and 3 give 3.
                        if (type < 403) { // 超过50题抽取10题，超过5题抽取5题，否则全部抽取
                            if (questionCount > 50) {
                                selectNumber = 10;
                            } else if (questionCount > 5) {
                                selectNumber = 5;
                            } else {
                                selectNumber = questionCount;
                            }
                        } else { // 按题量抽取1至4题
                            // For type 403, 25 questions give 4, 15 give 2 and 8 give 1.
                            if (questionCount > 20) {
                                selectNumber = 4;
                            } else if (questionCount > 10) {
                                selectNumber = 2;
                            } else {
                                selectNumber = 1;
                            }
                        }
                        // Same filter as the count query, now with a random order limited to
                        // selectNumber.
                        cursor = db.query("question",
                                null,
                                "content_id >= ? and content_id < ? and type = ? and del = 0",
                                new String[]{String.valueOf(contentId), String.valueOf(contentId + contentIdBase), String.valueOf(type)},
                                null, null,
                                "RANDOM() limit " +selectNumber);
                        if (cursor.moveToFirst()) {
                            do {
                                questions.add(createQuestion(cursor));
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                    } else if (cursor != null) cursor.close();
                }
                break;
        }

        questionCount = questions.size();
        // A chapter holding only 404-407 questions gives a chapter test nothing to show.
        if (questionCount == 0) {
            Toast.makeText(getApplicationContext(), "本章没有测试题。", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Labels start at page 1; the total uses the final list size.
        pageText.setText("第1题");
        totalText.setText(String.format("/共%d题",questionCount));
        currentIndex = 0;
        showQuestion(0);

        Button next = findViewById(R.id.buttonExaminationYYTLNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // refresh runs on the outgoing fragment before currentIndex moves and showQuestion
                // replaces the fragment field.
                fragment.refresh();
                currentIndex++;
                Dialog dialog;
                if (currentIndex < questionCount) {
                    showQuestion(currentIndex);
                    // Set on the newly created fragment right after its transaction is committed.
                    fragment.loaded = true;
                    pageText.setText(String.format(Locale.CHINA, "第%d题", currentIndex + 1));
                } else if (contentId != 99999) {
                    // 结束测试
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExaminationYYTLHHActivity.this);
                    // Past the last question, tests other than 99999 ask for confirmation. "不了"
                    // only closes the dialog, so the next press increments currentIndex again,
                    // stays past the end, and shows the dialog once more.
                    builder.setTitle("结束考试");
                    builder.setMessage("您确定要交卷吗？");
                    builder.setPositiveButton("交卷", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), ExaminationResultActivity.class);
                            String pageTitle;
                            // The mock paper uses the course name as bar title; a chapter test
                            // uses the title extra.
                            if (contentId == 9999) {
                                intent.putExtra("bar_title", course.name);
                                pageTitle = "英语听力模拟考试";
                            } else {
                                intent.putExtra("bar_title", title);
                                pageTitle = "英语听力章节测试";
                            }
                            intent.putExtra("title", pageTitle);
                            // The answered list reaches the next screen through the static
                            // SystemData.itemList, not the intent.
                            SystemData.itemList = questions;
                            startActivity(intent);
                            // Finishing removes this test from the back stack.
                            finish();
                        }
                    });
                    builder.setNegativeButton("不了", null);
                    dialog = builder.create();
                    dialog.show();
                } else {
                    // Registered users save the ids to "mock" + courseId, others to "mockj" +
                    // courseId, using the same page keys as "hhmock". For course 1007 this writes
                    // keys "0" through "6" to "mock1007" or "mockj1007".
                    if (SystemData.getRegistration()) {
                        SharedPreferences sharedPreferences = getSharedPreferences("mock"+course.courseId, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor;
                        editor = sharedPreferences.edit();
                        int pageTotal;
                        if (course.courseId == 1007) {
                            pageTotal = 7;
                        } else {
                            pageTotal = 12;
                        }
                        for (int i = 0; i < pageTotal; i++) {
                            editor.putInt(String.valueOf(i), questions.get(i).questionId);
                        }
                        editor.apply();
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("mockj"+course.courseId, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor;
                        editor = sharedPreferences.edit();
                        int pageTotal;
                        if (course.courseId == 1007) {
                            pageTotal = 7;
                        } else {
                            pageTotal = 12;
                        }
                        for (int i = 0; i < pageTotal; i++) {
                            editor.putInt(String.valueOf(i), questions.get(i).questionId);
                        }
                        editor.apply();
                    }
                    // 结束测试
                    AlertDialog.Builder builder = new AlertDialog.Builder(ExaminationYYTLHHActivity.this);
                    // Both buttons finish this activity; only "试题回顾" opens ReviewActivity with the
                    // list.
                    builder.setTitle("考试结束");
                    builder.setMessage("会话模拟考试已经结束，你需要对本次考试进行回顾吗？");
                    builder.setPositiveButton("试题回顾", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), ReviewActivity.class);
                            SystemData.itemList = questions;
                            intent.putExtra("bar_title", course.name);
                            intent.putExtra("title", "英语会话模拟考试回顾");
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shows the title text and action bar. The bar's heading follows contentId: 9999 for the
     * listening mock, 99999 for the conversation mock, anything else for a chapter test.
     */
    public final void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        if (actionBar != null) {
            actionBar.show();
            switch (contentId) {
                case 9999:
                    actionBar.setTitle("英语听力模拟考试");
                    break;
                case 99999:
                    actionBar.setTitle("英语会话模拟考试");
                    break;
                default:
                    actionBar.setTitle("英语听力章节测试");
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        String message = "您拒绝了软件获得：\n";
        boolean denied = false;

        // Only request code 1 is handled. Each denied RECORD_AUDIO or READ_EXTERNAL_STORAGE
        // permission adds a line to the message.
        switch (requestCode) {
            case 1:
                for (int i = 0, length = permissions.length; i < length; i++) {
                    switch (permissions[i]) {
                        case Manifest.permission.RECORD_AUDIO:
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                denied = true;
                                message += "    使用录音机的权限\n";
                            }
                            break;
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                denied = true;
                                message += "    读写外部存储的权限\n";
                            }
                            break;
                    }
                }
                // The closing sentence is always appended, but the dialog only appears when at
                // least one permission was denied.
                message += "这将导致软件崩溃。为使用本软件，请授予相关权限。";
                if (denied) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("没有获得必要的授权");
                    builder.setMessage(message);
                    // The positive button gets an ExamExitListener and the negative a
                    // FinishExamClickListener, both bound to this activity.
                    DialogInterface.OnClickListener listener = new ExamExitListener(this);
                    builder.setPositiveButton("好的", listener);
                    DialogInterface.OnClickListener listener1 = new FinishExamClickListener(this);
                    builder.setNegativeButton("不了", listener1);
                    builder.show();
                }
        }
    }

    /**
     * Picks the fragment by category: 400 and 401 use Type401Fragment, 402 QuestionFragment, 403
     * Type403Fragment and 407 AudioQuestionFragment. Every other category, including 404–406 from
     * the conversation paper, uses DialogueFragment.
     */
    public final void showQuestion(int pos){
        Question question = questions.get(pos);
        switch (question.category) {
            case 400:
            case 401:
                fragment = new Type401Fragment();
                break;
            case 402:
                fragment = new QuestionFragment();
                break;
            case 403:
                fragment = new Type403Fragment();
                break;
            case 407:
                fragment = new AudioQuestionFragment();
                break;
            default:
                fragment = new DialogueFragment();
                break;
        }
        // The fragment receives the question as a Parcelable, its zero-based position and a target
        // value of 2.
        Bundle bundle = new Bundle();
        bundle.putParcelable("question", question);
        bundle.putInt("position", pos);
        bundle.putInt("target", 2);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace leaves exactly one question fragment in the frame. commit is asynchronous, so
        // the view appears after this method returns.
        fragmentTransaction.replace(R.id.frameLayoutExaminationYYTL, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Reads the type from column index 2 of a full "question" row. The mapping mirrors
     * showQuestion's: 400/401 become AudioQuestion, 402 ChoiceQuestion2, 403 CompositeQuestion,
     * 407 SimpleQuestion and any other type DetailedQuestion.
     */
    public final Question createQuestion(Cursor cursor) {
        Question question;
        switch (cursor.getInt(2)) {
            case 400:
            case 401:
                question = new AudioQuestion(cursor);
                break;
            case 402:
                question = new ChoiceQuestion2(cursor);
                break;
            case 403:
                question = new CompositeQuestion(cursor);
                break;
            case 407:
                question = new SimpleQuestion(cursor);
                break;
            default:
                question = new DetailedQuestion(cursor);
        }
        return question;
    }
}
