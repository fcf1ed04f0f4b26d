/*
 * Runs a timed exam over a question list it builds in onCreate. For a mock exam (content id 9999),
 * rules come from the course database's mock table: it draws random questions of each row's type
 * from the user database, shuffles them, may append comprehensive questions, and reads the time
 * limit from the property table. For a chapter exam, it draws a share of each question type within
 * a content id range and adds time for each drawn question. The list is published as
 * SystemData.itemList, which the number list and result screens read. Navigation calls
 * showQuestion to swap the question fragment, onResume and onPause start and stop a timer over the
 * remaining time, and submitExamination hands off to the result screen.
 */
package cn.welnerel.study;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.study.AnswerQuestion;
import app.study.ChoiceQuestion;
import app.study.ComprehensiveQuestion;
import app.study.FinishDialogListener;
import app.study.NoteQuestion;
import app.study.Question;
import app.study.QuestionData;
import app.study.QuestionListFragment;
import app.study.ScoreConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class ExaminationActivity extends AppCompatActivity {

    public TextView timeView;
    public TextView titleView;
    public Button stampButton;
    public TextView currentView;
    public TextView notDoneView;

    public SimpleDateFormat timeFormat ;

    public CountDownTimer timer;

    /**
     * Remaining exam time in milliseconds; each timer tick subtracts 1000, so a timer rebuilt in
     * onResume continues from what is left rather than from the start.
     */
    public long timeLimit;

    /**
     * With contentIdBase, selects chapter questions whose content_id lies in [contentId, contentId
     * + contentIdBase); the value 9999 switches onCreate and submitExamination to mock exam mode.
     */
    public int contentId;
    public int contentIdBase;

    public String title;

    /**
     * Zero-based index of the shown question; the counter label displays it plus one.
     */
    public int currentIndex;
    public int totalCount;
    /**
     * Set equal to totalCount once questions load; decrementNotDoneCount lowers it.
     */
    public int notDoneCount;

    /**
     * Ordered exam questions; onCreate assigns this list to SystemData.itemList, and the select
     * and submit handlers assign it again before starting another screen.
     */
    public List<Question> questions;

    // 用于捕捉双击事件
    public long lastBackPressTime = 0;


    /**
     * Lowers the counter set in onCreate by one and refreshes its label.
     */
    public void decrementNotDoneCount() {
        notDoneCount--;
        notDoneView.setText(String.valueOf(notDoneCount));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination);

        timeView = (TextView)findViewById(R.id.textViewExaminationTime);
        titleView = (TextView)findViewById(R.id.textViewExaminationTitle);
        Button buttonLast = (Button)findViewById(R.id.buttonExaminationLast);
        Button buttonNext = (Button)findViewById(R.id.buttonExaminationNext);
        Button buttonSelect = (Button)findViewById(R.id.buttonExaminationSelect);
        Button buttonSubmit = (Button)findViewById(R.id.buttonExaminationSubmit);
        stampButton = (Button)findViewById(R.id.buttonExaminationStamp);
        currentView = (TextView)findViewById(R.id.textViewExaminationCurrent);
        notDoneView = (TextView)findViewById(R.id.textViewExaminationNotDone);

        Intent intent = getIntent();

        title = intent.getStringExtra("title");

        // Portrait shows the title view and the action bar, while landscape hides both;
        // onConfigurationChanged repeats the same choice when the orientation changes.
        Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showActionBarTitle();
        } else {
            titleView.setVisibility(View.GONE);
            ActionBar ab = this.getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
        }

        // Both extras default to 0 when absent.
        contentId = intent.getIntExtra("content_id", 0);
        contentIdBase = intent.getIntExtra("content_id_base", 0);

        // Questions are read from the user database; the mock layout and the time-limit property
        // come from the course database.
        SQLiteDatabase db = SystemData.userDb;
        SQLiteDatabase dbMain = SystemData.courseDb;

        ScoreConfig courseConfig = SystemData.currentCourse;

        List<Question> reserveList = new ArrayList<>();

        questions = new ArrayList<>();
        // 没有题目时跳过题目计数和同步
        loadQuestions:
        {
            // Breaking out of this labeled block, done only when a chapter has no question types,
            // skips the counting and the SystemData sync. That leaves totalCount at 0, so no
            // question is shown and the timer does not submit.
            if (contentId == 9999) { // Mock Exam
                // Each mock row names semicolon-separated chapter ids, a question type and how
                // many to draw; rows are read in id order, which fixes the order of the drawn
                // groups.
                Cursor cursor = dbMain.query("mock", new String[] {"chapter_ids", "type", "number", "score"},
                        "course_id = " + courseConfig.courseId, null, null, null, "id asc");
                cursor.moveToFirst();
                do {
                    String[] chapters = cursor.getString(0).split(";");
                    // Joins one condition per chapter with or. Example: "1000000;2030100" with
                    // type 1 yields ( ( content_id >= 1000000 and content_id < 1999999 ) or (
                    // content_id >= 2030100 and content_id < 2030199 )) and type = 1 and del = 0.
                    String selection = "( " + buildChapterCondition(chapters[0]);
                    for (int i = 1; i < chapters.length; i++) {
                        selection += " or " + buildChapterCondition(chapters[i]);
                    }
                    selection += ") and type = " + cursor.getInt(1) + " and del = 0";
                    int number = cursor.getInt(2);

                    int rowCount;
                    Cursor cursorCount = db.rawQuery("select count(id) from 'question' where " + selection, null);
                    cursorCount.moveToFirst();
                    rowCount = cursorCount.getInt(0);
                    // If the chapters hold fewer undeleted questions of this type than the row
                    // asks for, the chapter filter is dropped and the draw takes from every
                    // undeleted question of that type.
                    if (rowCount < number) {
                        selection = String.format("type = %d and del = 0", cursor.getInt(1));
                    }
                    cursorCount.close();

                    // 随机抽取 number 个题目
                    Cursor cursorQuestion = db.query("question", null,
                            selection, null, null, null, "RANDOM() limit " + number);

                    // The query is ordered by SQLite's RANDOM() with the limit appended to the
                    // order-by text, so up to number distinct random rows come back; an empty
                    // result adds nothing.
                    if (cursorQuestion.moveToFirst()) {
                        do {
                            reserveList.add(createQuestion(cursorQuestion));
                        } while (cursorQuestion.moveToNext());
                    }
                    cursorQuestion.close();
                } while (cursor.moveToNext());
                cursor.close();

                // 不重复地，随机插入到结果集中
                int i = reserveList.size();

                // 部分课程的最后几题单独打乱顺序
                switch (courseConfig.courseId) {
                    // For these course ids the last four drawn questions (three for course 209),
                    // which come from the final mock rows, are held back from the main shuffle and
                    // shuffled on their own after it. Example: 30 drawn gives i = 26, so the first
                    // 26 are mixed together and the final 4 follow in their own random order.
                    case 1:
                    case 2:
                    case 3:
                    case 301:
                    case 302:
                    case 303:
                    case 208:
                        i -= 4;
                        break;
                    case 209:
                        i -= 3;
                        break;
                }

                Random rng = new Random();
                // Each pass picks a random index below i and moves that item out, so the first i
                // items come out in random order without repeats. Removal shifts only later items,
                // so the held-back tail stays at the end of reserveList, and the loop leaves one
                // front item at index 0.
                while (i > 1) {
                    int k = rng.nextInt(i--);
                    questions.add(reserveList.get(k));
                    reserveList.remove(k);
                }
                // 最后一个
                questions.add(reserveList.get(0));

                // 剩余的题目单独打乱后放在最后
                if (reserveList.size() > 1) {
                    // Index 0 was already added above, so it is removed before the held-back tail
                    // is shuffled the same way. For courses outside the switch only that single
                    // item remained, so this block is skipped.
                    reserveList.remove(0);
                    while (reserveList.size() > 1) {
                        int k = rng.nextInt(reserveList.size());
                        questions.add(reserveList.get(k));
                        reserveList.remove(k);
                    }
                    // 最后一个
                    questions.add(reserveList.get(0));
                }

                // 课程编号 12~15 时加入综合应用题
                if (courseConfig.courseId > 11 && courseConfig.courseId < 16) {
                    // Course ids 12 to 15 get comprehensive questions (type 999), drawing two at
                    // random.
                    Cursor cursorComp = db.query("question", null,
                            "type = 999 and del = 0", null, null, null, "RANDOM() limit 2");
                    if (cursorComp.moveToFirst()) {
                        ComprehensiveQuestion comp = (ComprehensiveQuestion) createQuestion(cursorComp);
                        int size = comp.subQuestions.size();
                        // A 20-part question loses 10 random parts; the bound 20 - j follows the
                        // shrinking list (20, 19, ... 11), leaving 10.
                        if (size == 20) {
                            // 随机去除其中10道题
                            for (int j = 0; j < 10; j++) {
                                comp.subQuestions.remove(rng.nextInt(20 - j));
                            }
                        } else if (size == 5) {
                            // 再取第二道综合应用题
                            // A 5-part question is kept whole and a second one, trimmed to 5
                            // parts, follows it. Any other size is added unchanged, once.
                            if (cursorComp.moveToNext()) {
                                questions.add(comp);
                                comp = (ComprehensiveQuestion) createQuestion(cursorComp);
                                int subSize = comp.subQuestions.size();
                                // 随机去除多余的题，只保留5道
                                for (int j = 0; j < subSize - 5; j++) {
                                    // subSize - j is the current part count; an 8-part question
                                    // loses 3 parts here, and one with 5 or fewer keeps all of
                                    // them.
                                    comp.subQuestions.remove(rng.nextInt(subSize - j));
                                }
                            }
                        }
                        questions.add(comp);
                        cursorComp.close();
                    } else cursorComp.close();
                }

                // 模拟考试时间限制
                cursor = dbMain.query("property", new String[] {"value"},
                        "name = 'mockMinutes'", null, null, null, null);
                cursor.moveToFirst();
                // The property holds minutes; "120" gives 7,200,000 ms, displayed as 2:00:00.
                timeLimit = Integer.parseInt(cursor.getString(0)) * 60000;
                cursor.close();
            } else { // Chapter Exam

                // 随机选取章节里的题目，每种题型选取其5分之一，最多选取20
                Cursor cursorTypes = db.query(true, "question", new String[]{"type"}, "content_id >= ? and content_id < ? and type < 1000 and del = 0", new String[] {
                        String.valueOf(contentId), String.valueOf(contentId+contentIdBase)
                },null, null, null, null);


                // Distinct types below 1000 found in the chapter range; for contentId 2030100 and
                // contentIdBase 100 that range is content ids 2030100 to 2030199.
                if (cursorTypes != null && cursorTypes.moveToFirst()) {
                    List<Integer> questionTypes = new ArrayList<>();
                    do {
                        questionTypes.add(cursorTypes.getInt(0));
                    } while (cursorTypes.moveToNext());

                    cursorTypes.close();

                    // 时间限制为0，之后每增加一项题量，就增加其时间限制
                    timeLimit = 0;

                    for (int questionType : questionTypes) {
                        Cursor cursorType = db.query("question", new String[]{"id"}, "content_id >= ? and content_id < ? and type = ? and del = 0", new String[] {
                                String.valueOf(contentId), String.valueOf(contentId+contentIdBase), String.valueOf(questionType)
                        }, null, null, null);

                        if (cursorType != null && cursorType.moveToFirst()) {
                            // This local count shadows the totalCount field, which is set only
                            // after loading finishes.
                            int totalCount = cursorType.getCount();
                            cursorType.close();
                            // More than 100 questions gives 20; otherwise a fifth is taken,
                            // rounded down, with a minimum of 1: 250 gives 20, 60 gives 12, 4
                            // gives 1. Each drawn question adds one minute, or ten for type 999,
                            // so 12 ordinary questions add 720,000 ms.
                            int selectCount = totalCount > 100 ? 20 : totalCount / 5;
                            if (selectCount < 1) selectCount = 1;
                            timeLimit += 60000 * selectCount * (questionType == 999 ? 10 : 1);

                            // 随机抽取，抽取数量，随机抽取需要用随机数字
                            Cursor cursor = db.query("question", null,
                                    "content_id >= ? and content_id < ? and type = ? and del = 0", new String[] {
                                            String.valueOf(contentId), String.valueOf(contentId+contentIdBase), String.valueOf(questionType)
                                    }, null, null, "RANDOM() limit " + selectCount);
                            cursor.moveToFirst();
                            // 将抽取的项目放入 reserveList
                            do {
                                reserveList.add(createQuestion(cursor));
                            } while (cursor.moveToNext());
                            cursor.close();

                            // Shuffles only this type's draw into questions, so the exam keeps
                            // types grouped in the order the type query returned them and is
                            // random only within a type. Removing the last item leaves reserveList
                            // empty for the next type.
                            int i = reserveList.size();
                            Random rng = new Random();
                            while (i > 1) {
                                int k = rng.nextInt(i--);
                                questions.add(reserveList.get(k));
                                reserveList.remove(k);
                            }
                            // 剩余至少一个
                            questions.add(reserveList.remove(0));
                        }
                    }
                } else {
                    // No types in range: a dialog is shown and the break skips counting, so
                    // totalCount and timeLimit keep their default 0.
                    if (cursorTypes != null) cursorTypes.close();
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("没有题目");
                    builder.setMessage("本章节没有题目可供测试。");
                    builder.setPositiveButton("好的", new FinishDialogListener(this));
                    builder.create().show();
                    break loadQuestions;
                }
            }

            // The counter starts at 1 and every loaded question counts as not done.
            totalCount = questions.size();
            notDoneCount = totalCount;
            currentView.setText("1");
            notDoneView.setText(String.format("%d", notDoneCount));

            // 同步试题数组列表
            if (SystemData.itemList != null)
                SystemData.itemList.clear();
            // Clears the previous shared list before pointing SystemData.itemList at this exam's
            // questions.
            SystemData.itemList = questions;
        }

        // Formatting a millisecond count as a UTC time of day shows it as a duration: 5,400,000 ms
        // becomes 1:30:00.
        timeFormat = new SimpleDateFormat("H:mm:ss", Locale.CHINA);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        currentIndex = 0;
        // Nothing is shown when loading found no questions.
        if (totalCount > 0) showQuestion(currentIndex);

        buttonLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving before the first question restores index 0 and shows a toast instead of a
                // fragment.
                currentIndex--;
                if (currentIndex >= 0) {
                    showQuestion(currentIndex);
                } else {
                    currentIndex = 0;
                    Toast toast = Toast.makeText(getApplicationContext(), "第一题", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving past the last question restores totalCount - 1 and shows a toast.
                currentIndex++;
                if (currentIndex < totalCount) {
                    showQuestion(currentIndex);
                } else {
                    currentIndex = totalCount-1;
                    Toast toast = Toast.makeText(getApplicationContext(), "最后一题", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the number grid with request code 1, and onActivityResult reads the chosen
                // index. The grid reads questions through SystemData.itemList, which is reassigned
                // here first.
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ExaminationNumberListActivity.class);
                intent.putExtra("NOW", currentIndex);
                intent.putExtra("TOTAL", totalCount);
                SystemData.itemList = questions;
                startActivityForResult(intent, 1);
            }
        });

        stampButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // collected 1 means marked. The toggle is also written to the collect column of
                // the user database, so it persists beyond this exam.
                Question question = questions.get(currentIndex);
                if (question.collected == 1) {
                    question.collected = 0;
                    stampButton.setText("标注");
                } else {
                    question.collected = 1;
                    stampButton.setText("已标注");
                }
                SQLiteDatabase db = SystemData.userDb;
                db.execSQL("update question set collect = " + question.collected + " where id = " + question.questionId);
            }
        });

        // Submitting needs one confirmation in this dialog.
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 确认交卷
                AlertDialog.Builder builder = new AlertDialog.Builder(ExaminationActivity.this);
                builder.setTitle("确认交卷");
                builder.setMessage("你确定要交卷吗？\n（正式考试的时候，需要确认3次。）");
                builder.setPositiveButton("交卷", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submitExamination(ExaminationActivity.this);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first press, or one more than 2000 ms after the last, only shows a hint and records
        // the time; a second press within 2000 ms leaves the exam. Since lastBackPressTime starts
        // at 0, the first press always shows the hint.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出测试", Toast.LENGTH_SHORT);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the question at position in a new QuestionListFragment that replaces the one in the
     * exam frame, passing the question, its position and target 2 as arguments. The counter label
     * reads currentIndex rather than position, so callers set currentIndex first, as every caller
     * here does.
     */
    public final void showQuestion(int position) {
        Question question = questions.get(position);

        Fragment fragment = new QuestionListFragment();

        currentView.setText(String.format(Locale.CHINA, "%d", currentIndex+1));
        if (questions.get(position).collected == 1) {
            stampButton.setText("已标注");
        } else {
            stampButton.setText("标注");
        }

        Bundle data = new Bundle();
        data.putParcelable("question", question);
        data.putInt("position", position);
        data.putInt("target", 2);

        fragment.setArguments(data);

        FragmentManager fragmentManager = this.getSupportFragmentManager();

        // 开启事务处理
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 替换题目碎片
        fragmentTransaction.replace(R.id.frameLayoutExamination, fragment);
        // 事务提交
        fragmentTransaction.commit();
    }

    /**
     * Builds the Question subclass for the row's type, read from column index 2 as in the
     * full-column queries above. Other types (single choice 1-3) get a QuestionData.
     */
    public final Question createQuestion(Cursor cursor) {
        int type = cursor.getInt(2);

        Question question;
        switch (type) {
            // Every branch passes 2, the same value showQuestion stores under target. Types 4 to 8
            // map to QuestionData explicitly, the same as the default.
            case 103:
            case 104:
            case 108:
                question = new ChoiceQuestion(cursor, (short)2);
                break;

            case 300:
            case 301:
                question = new NoteQuestion(cursor, (short)2);
                break;

            case 201:
            case 202:
            case 203:
                question = new AnswerQuestion(cursor, (short)2);
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                question = new QuestionData(cursor, (short)2);
                break;

            case 999:
                question = new ComprehensiveQuestion(cursor, (short)2);
                break;

            default:
                question = new QuestionData(cursor, (short)2);
                break;
        }

        // 需要重置用户做过的题目的收藏标注
        question.collected = 0;

        return question;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 1: // 选择起始题号
                if (resultCode == Activity.RESULT_OK) {
                    // The grid returns the zero-based index under SELECT; 0 is used if it is
                    // missing.
                    currentIndex = intent.getIntExtra("SELECT", 0);
                    showQuestion(currentIndex);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops ticks while paused; since timeLimit was reduced on every tick, the
        // timer created in onResume resumes from the remaining time.
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh one-second timer is created on each resume from the current timeLimit; it is the
        // instance onPause cancels.
        timer = new CountDownTimer(timeLimit, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLimit -= 1000;
                timeView.setText(timeFormat.format(timeLimit));
            }

            @Override
            public void onFinish() {
                // With no loaded questions nothing is submitted, even though a zero time limit
                // ends the timer at once.
                if (totalCount > 0) submitExamination(ExaminationActivity.this);
            }
        }.start();

    }

    /**
     * Puts the mode-specific titles into the intent for the result screen, republishes the
     * question list and removes the shown question fragment. It then starts the result screen and
     * finishes this exam.
     */
    public static void submitExamination(ExaminationActivity examinationActivity) {
        Intent intent = new Intent();
        intent.setClass(examinationActivity.getApplicationContext(), ExaminationResultActivity.class);
        if (examinationActivity.contentId == 9999) {
            intent.putExtra("title", "模拟考试");
            intent.putExtra("bar_title", SystemData.currentCourse.name);
        } else {
            intent.putExtra("title", "章节测试");
            intent.putExtra("bar_title", examinationActivity.title);
        }
        SystemData.itemList = examinationActivity.questions;
        // the shown question's widgets grade their answer when their views leave the window
        FragmentManager fm = examinationActivity.getSupportFragmentManager();
        // commitNow removes the fragment before startActivity runs, rather than on a later pass as
        // commit would, so the grading triggered by its views leaving is done before the result
        // screen is launched.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.frameLayoutExamination)).commitNow();
        examinationActivity.startActivity(intent);

        examinationActivity.finish();
    }

    /**
     * Trailing zeros set the width of the content id range: 3000000 gives content_id >= 3000000
     * and < 3999999, 3010000 gives < 3019999, 3010200 gives < 3010299, and 3010203 matches that id
     * exactly. The id is parsed as an int, so a non-numeric id throws.
     */
    public final String buildChapterCondition(String chapterId) {
        String range;

        int chapterValue = Integer.parseInt(chapterId);

        if (chapterValue % 1000000 == 0) {
            range = "content_id >= " + chapterId + " and content_id < " + (chapterValue + 999999);
            return "( " + range + " )";
        }

        if (chapterValue % 10000 == 0) {
            range = "content_id >= " + chapterId + " and content_id < " + (chapterValue + 9999);
            return "( " + range + " )";
        }

        if (chapterValue % 100 == 0) {
            range = "content_id >= " + chapterId + " and content_id < " + (chapterValue + 99);
            return "( " + range + " )";
        }

        return " content_id = " + chapterId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Applies the same portrait or landscape choice as onCreate.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showActionBarTitle();
        } else {
            titleView.setVisibility(View.GONE);
            ActionBar ab = this.getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Fills the title view from the title extra and shows it along with the action bar.
     */
    public final void showActionBarTitle() {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.show();
        }
    }
}
