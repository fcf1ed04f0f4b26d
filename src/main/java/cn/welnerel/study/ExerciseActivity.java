/*
 * Loads a set of practice questions from the user database and shows one per page in a ViewPager.
 * The caller's intent gives a content_id range and an objective mode, and the mode picks the SQL
 * filter. Each row becomes a Question subclass chosen by its type column, and each question gets a
 * fragment class chosen the same way. The totals, scores and types arrays share the questions
 * list's indexes and go to a number-list activity, whose chosen index comes back through
 * onActivityResult. Buttons and the page listener keep the collect and del flags, the answer
 * display and the button labels in step with the current page.
 */
package cn.welnerel.study;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.study.SimpleQuestion;
import app.study.ComprehensiveQuestion;
import app.study.DetailedQuestion;
import app.study.ExerciseExitListener;
import app.study.Type401Fragment;
import app.study.QuestionFragment;
import app.study.Type403Fragment;
import app.study.DialogueFragment;
import app.study.AudioQuestionFragment;
import app.study.QuestionListFragment;
import app.study.QuestionData;
import app.study.ChoiceQuestion;
import app.study.AnswerQuestion;
import app.study.NoteQuestion;
import app.study.AudioQuestion;
import app.study.Question;
import app.study.ChoiceQuestion2;
import app.study.BaseFragment;
import app.study.CompositeQuestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Holds shared state that the click listeners, the page listener and the public navigation methods
 * all read. This state is set up once in onCreate.
 */
public class ExerciseActivity extends AppCompatActivity {
    public List<Question> questions;
    public List<Fragment> fragments;
    /**
     * Parallel to questions by index. Nothing in this class assigns its entries, so each fragment
     * receives a null answer.
     */
    public String[] answers;//答案
    public Button deleteButton;//删除按钮
    public Button collectButton;
    /**
     * Parallel arrays indexed like questions: totals copies each question's totalCount, scores
     * starts at -1 for every entry, and types copies each category.
     */
    public int[] totals, scores, types;
    /**
     * objective holds an R.string id that selects the query and the title. contentId is the lower
     * bound of the content_id range, and contentIdBase is that range's width. total equals
     * questions.size().
     */
    public int objective, total, contentId, contentIdBase;
    /**
     * showAnswer is one toggle shared by all questions. autoAdvance is copied from SystemData
     * once, at creation.
     */
    public boolean showAnswer = false, autoAdvance;
    public String title;
    public ViewPager pager;
    public TextView titleView;

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Runs only for configuration changes the activity declares it handles. Otherwise the
        // activity is recreated, and onCreate makes the same portrait-or-landscape choice.
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateTitle();
        } else {//横向
            ActionBar bar = getSupportActionBar();
            // The title view is hidden only together with the action bar, so with no action bar it
            // stays visible in landscape.
            if(bar != null) {
                bar.hide();
                titleView.setVisibility(View.GONE);
            }

        }
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);

        //设置标题
        titleView = (TextView)findViewById(R.id.textViewExerciseTitle);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        titleView.setText(title);
        // Both range values default to 0 when missing. A width of 0 gives the range [contentId,
        // contentId), which matches no row.
        contentId = intent.getIntExtra("content_id", 0);
        contentIdBase = intent.getIntExtra("content_id_base", 0);
        // Defaults to 0, which matches no case below, so the general filter and the default title
        // are used.
        objective = intent.getIntExtra("objective", 0);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateTitle();
        } else {//横向需要隐藏标题栏
            ActionBar bar = getSupportActionBar();
            if(bar != null) {
                bar.hide();
                titleView.setVisibility(View.GONE);
            }
        }

        autoAdvance = SystemData.exerciseAutoNext;

        questions = new ArrayList<Question>();

        // The general filter, kept for any objective not handled below. The two placeholders are
        // bound to contentId and contentId + contentIdBase, so the range is half-open. For
        // example, 1000 and 500 select content_id 1000 through 1499.
        String selection = "content_id >= ? and content_id < ? and type < 1000 and del = 0";
        switch (objective) {
            case R.string.home_new:
                selection = "content_id >= ? and content_id < ? and type < 1000 and total = 0 and del = 0";
                break;
            case R.string.home_difficult:
                // Keeps only rows answered at least once (total > 0) whose accuracy is below 99.8.
                selection = "content_id >= ? and content_id < ? and type < 1000 and accuracy < 99.8 and total > 0 and del = 0";
                Toast.makeText(getApplicationContext(), "点击正确率后面的数字，可清除错题。", Toast.LENGTH_LONG).show();
                break;
            case R.string.home_collect:
                selection = "content_id >= ? and content_id < ? and type < 1000 and collect = 1  and del = 0";
                break;
            case R.string.home_deleted_exercise:
                selection = "content_id >= ? and content_id < ? and type < 1000 and del = 1";
                break;
            case R.string.home_hh_read:
                selection = "content_id >= ? and content_id < ? and type = 404 and del = 0";
            break;
            case R.string.home_hh_read_collect:
                selection = "content_id >= ? and content_id < ? and type = 404 and del = 0 and collect = 1";
                break;
            case R.string.home_hh_dictate:
                selection = "content_id >= ? and content_id < ? and type = 405 and del = 0";
                break;
            case R.string.home_hh_dictate_collect:
                selection = "content_id >= ? and content_id < ? and type = 405 and del = 0 and collect = 1";
                break;
            case R.string.home_hh_conversation:
                selection = "content_id >= ? and content_id < ? and type = 406 and del = 0";
                break;
            case R.string.home_hh_conversation_collect:
                selection = "content_id >= ? and content_id < ? and type = 406 and del = 0 and collect = 1";
                break;
            case R.string.home_deleted_hui_hua:
                // Matches the same three types as the separate read, dictate and conversation
                // modes, but only rows with del = 1.
                selection = "content_id >= ? and content_id < ? and ( type = 404 or type = 405 or type = 406) and del = 1";
                break;
        }
        // A null column list returns every column in table order. Rows come back sorted by type,
        // so pages of the same type sit next to each other.
        Cursor cursor = SystemData.userDb.query("question", null, selection, new String[]{String.valueOf(contentId), String.valueOf(contentId + contentIdBase)}, null, null, "type ASC");
        // An empty result ends the activity before any view or pager is set up.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            Toast.makeText(getApplicationContext(), "没有题目！", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Question question;
        do {
            // Column index 2 is read as the type, which relies on the question table's column
            // order.
            int category = cursor.getInt(2);
            switch (category) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // Types 1 to 8 and any unlisted type both fall back to QuestionData.
                    question = new QuestionData(cursor, (short) 1);
                    break;
                // Type 999 always becomes a ComprehensiveQuestion. The display button's cast
                // relies on this.
                case 999:
                    question = new ComprehensiveQuestion(cursor, (short) 1);
                    break;
                case 103:
                case 104:
                case 108:
                    question = new ChoiceQuestion(cursor, (short) 1);
                    break;
                case 201:
                case 202:
                case 203:
                    question = new AnswerQuestion(cursor, (short) 1);
                    break;
                case 300:
                case 301:
                    question = new NoteQuestion(cursor, (short) 1);
                    break;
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
                case 404:
                case 405:
                case 406:
                    question = new DetailedQuestion(cursor);
                    break;
                case 407:
                    question = new SimpleQuestion(cursor);
                    break;
                default:
                    question = new QuestionData(cursor, (short) 1);
                    break;
            }
            questions.add(question);
        } while (cursor.moveToNext());
        cursor.close();

        // At least one row was read here, so total is 1 or more.
        total = questions.size();

        scores = new int[total];
        totals = new int[total];
        types = new int[total];
        answers = new String[total];
        for(int i = 0; i < total; i++) {
            totals[i] = questions.get(i).totalCount;
            scores[i] = -1;
            types[i] = questions.get(i).category;
        }
        // Clearing empties the previous list object for anyone still holding it. Then this
        // activity's list is published in its place.
        if(SystemData.itemList != null) { SystemData.itemList.clear(); }
        SystemData.itemList = questions;

        //初始化控件
        collectButton = (Button)findViewById(R.id.buttonExerciseCollect);
        deleteButton = (Button)findViewById(R.id.buttonExerciseDelete);

        //设置pager
        if(questions != null && questions.size() > 0) {
            pager = (ViewPager)findViewById(R.id.viewPagerExercise);

            fragments = new ArrayList<>();

            for(int i = 0; i < total; i++) {
                Fragment fragment;
                Question q = questions.get(i);
                // Chooses the fragment class by category. Anything outside 400 to 407, including
                // 999 and the low types, gets QuestionListFragment.
                switch (q.category) {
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
                    case 404:
                    case 405:
                    case 406:
                        fragment = new DialogueFragment();
                        break;
                    case 407:
                        fragment = new AudioQuestionFragment();
                        break;
                    default:
                        fragment = new QuestionListFragment();
                }
                Bundle args = new Bundle();
                // Each fragment gets its question, its page index and a target of 1 through its
                // arguments bundle.
                args.putParcelable("question", questions.get(i));
                args.putInt("position", i);
                args.putString("answer", answers[i]);
                args.putInt("target", 1);
                fragment.setArguments(args);
                fragments.add(fragment);
            }
            FragmentManager fm = getSupportFragmentManager();
            // The adapter serves fragments straight from this list, so page i always shows
            // fragments.get(i).
            ExercisePagerAdapter adapter = new ExercisePagerAdapter(fm, fragments);
            pager.setAdapter(adapter);
            pager.setCurrentItem(0);
            // collected is written to the collect column and deleted to the del column. The
            // buttons for the first page are
            // set here because the page listener only runs on later selections.
            if (questions.get(0).collected == 1) {
                collectButton.setText("已收藏");
            }
            if (questions.get(0).deleted == 1) {
                deleteButton.setText("恢复");
            }
        }

        //设置监听器
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts on the question on the current page. Its flag and the button label are
                // changed together.
                Question q = questions.get(pager.getCurrentItem());
                if (q.collected > 0) {
                    q.collected = 0;
                    collectButton.setText("收藏");
                } else {
                    q.collected = 1;
                    collectButton.setText("已收藏");
                }
                // collected is always 0 or 1 at this point, matching the collect column.
                SystemData.userDb.execSQL("update question set collect = " + q.collected + " where id = " + q.questionId);
            }
        });

        Button displayButton = (Button) findViewById(R.id.buttonExerciseDisplay);
        displayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state goes to every question, and for category 999 also to each of its
                // sub-questions. Only some pages are redrawn below.
                showAnswer = !showAnswer;
                for (Question q : questions) {
                    q.noteShown = showAnswer;
                    if (q.category == 999) {
                        for (Question q2 : ((ComprehensiveQuestion) q).subQuestions) {
                            q2.noteShown = showAnswer;
                        }
                    }
                }
                // Only the current page and its two neighbours are rebuilt. These are the pages a
                // ViewPager keeps created with its default offscreen limit of one. For example,
                // with p = 0 only pages 0 and 1 are rebuilt.
                int p = pager.getCurrentItem();
                BaseFragment fragment = (BaseFragment) fragments.get(p);
                if (fragment != null) {
                    fragment.initViews(view);
                }
                if (p > 0) {
                    BaseFragment fragment2 = (BaseFragment) fragments.get(p - 1);
                    if (fragment2 != null) {
                        fragment2.initViews(view);
                    }
                }
                if (p < questions.size() - 1) {
                    BaseFragment fragment3 = (BaseFragment) fragments.get(p + 1);
                    if (fragment3 != null) {
                        fragment3.initViews(view);
                    }
                }

            }
        });

        Button numberButton = (Button) findViewById(R.id.buttonExerciseNumber);
        // The label shows the 1-based current page over the total. onPageSelected rewrites it on
        // each page change.
        numberButton.setText("1/" + total);
        numberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ExerciseNumberListActivity.class);
                // The list activity gets the per-question arrays and the current index. It answers
                // with request code 1, which onActivityResult handles.
                intent.putExtra("ARRAY_TOTAL", totals);
                intent.putExtra("SCORE", scores);
                intent.putExtra("NOW", pager.getCurrentItem());
                intent.putExtra("TOTAL", total);
                intent.putExtra("TYPE", types);
                SystemData.itemList = questions;
                startActivityForResult(intent, 1);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // q and db are captured by the dialog's listener, so the confirmation changes the
                // question that was current when the button was pressed.
                Question q = questions.get(pager.getCurrentItem());
                SQLiteDatabase db = SystemData.userDb;
                // Deleting asks for confirmation first. Restoring (deleted other than 0)
                // happens immediately.
                if (q.deleted == 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ExerciseActivity.this);
                    alert.setTitle("删除当前试题");
                    alert.setMessage("删除后，下次进行练习和模拟考试时，本题将不再出现。本题将进入“已删习题”，并可随时恢复。\n你确定要删除当前试题吗？");
                    alert.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            q.deleted = 1;
                            db.execSQL("update question set del = 1 where id = " + q.questionId);
                            deleteButton.setText("恢复");
                        }
                    });
                    alert.setNegativeButton("不了", null);
                    alert.create().show();

                } else {
                    q.deleted = 0;
                    db.execSQL("update question set del = 0 where id = " + q.questionId);
                    deleteButton.setText("删除");
                    Toast.makeText(getApplicationContext(), "本题已恢复", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Keeps the page-dependent labels and the fragments' loaded flags in step with the
        // selected page.
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //滚动状态改变时调用
                if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                    int p = pager.getCurrentItem();
                    BaseFragment fragment = (BaseFragment) fragments.get(p);
                    fragment.bindListeners();
                    Question q = questions.get(p);
                    if(q.category == 999) {
                        q.updateStats();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                //page选择后调用
                BaseFragment fragment = (BaseFragment) fragments.get(position);
                fragment.loadData();
                fragment.loaded = true;

                if (position > 0) {
                    BaseFragment fragment2 = (BaseFragment) fragments.get(position - 1);
                    fragment2.loaded = false;
                }
                if (position < total - 1) {
                    BaseFragment fragment3 = (BaseFragment) fragments.get(position + 1);
                    fragment3.loaded = false;
                }

                // Formats the counter with a fixed locale, so digit formatting does not depend on
                // the device setting.
                numberButton.setText(String.format(Locale.CHINA, "%d/%d", position + 1, total));

                if (questions.get(position).collected > 0) {
                    collectButton.setText("已收藏");
                } else {
                    collectButton.setText("收藏");
                }

                if (questions.get(position).deleted > 0) {
                    deleteButton.setText("恢复");
                } else {
                    deleteButton.setText("删除");
                }

            }
        };
        // Added after setCurrentItem(0), so page 0's first selection never runs this listener.
        // onCreate sets the first page's buttons itself.
        pager.addOnPageChangeListener(pageListener);

        //设置最前和最后题目按钮
        ImageButton buttonLast = (ImageButton) findViewById(R.id.imageButtonExerciseLast);
        buttonLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = pager.getCurrentItem();
                // Moves back one page, but stops at the first page with a message instead of
                // wrapping around.
                if (p > 0) {
                    pager.setCurrentItem(p - 1);
                } else {
                    Toast.makeText(ExerciseActivity.this, "已是第1题", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageButton buttonNext = (ImageButton) findViewById(R.id.imageButtonExerciseNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = pager.getCurrentItem();
                p = p + 1;
                // Moves forward one page, but stops at the last page with a message.
                if (p < total) {
                    pager.setCurrentItem(p);
                } else {
                    Toast.makeText(ExerciseActivity.this, "最后1题", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                int length = permissions.length;
                String message = "您拒绝了软件获得：\n";
                boolean denied = false;
                for (int i = 0; i < length; i++) {
                    //根据不同的请求类型进行针对处理
                    switch (permissions[i]) {
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                denied = true;
                                message += "    " + "读写外部存储的权限\n";
                            }
                            break;
                        case Manifest.permission.RECORD_AUDIO:
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                denied = true;
                                message += "    " + "使用录音机的权限\n";
                            }
                            break;
                    }
                }
                message = message + "这将导致软件崩溃。为使用本软件，请授予相关权限。";
                if (denied) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("没有获得必要的授权");
                    dialog.setMessage(message);
                    dialog.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks for the permissions again. The negative button hands the dialog
                            // to ExerciseExitListener instead.
                            SystemData.requestPermissions(ExerciseActivity.this);
                        }
                    });
                    dialog.setNegativeButton("不了", new ExerciseExitListener(this));
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the action bar title from objective, then shows both the title view and the bar. It
     * does nothing when there is no action bar. Any objective not listed keeps the default title.
     */
    public final void updateTitle() {
        ActionBar bar = getSupportActionBar();
        if(bar != null) {//标题
            // This local variable hides the title field read from the intent. The field and the
            // title view's text stay unchanged.
            String title = "章节练习";
            switch (objective) {
                case R.string.home_hh_dictate:
                case R.string.home_hh_dictate_collect:
                case R.string.home_hh_read:
                case R.string.home_hh_read_collect:
                case R.string.home_hh_conversation:
                case R.string.home_hh_conversation_collect:
                    // All six read, dictate and conversation modes use the current course's name,
                    // so SystemData.currentCourse must be set for them.
                    title = SystemData.currentCourse.name;
                    break;
                case R.string.home_difficult:
                    title = getString(R.string.home_difficult);
                    break;
                case R.string.home_new:
                    title = getString(R.string.home_new);
                    break;
                case R.string.home_collect:
                    title = getString(R.string.home_collect);
                    break;
                case R.string.home_deleted_exercise:
                    title = getString(R.string.home_deleted_exercise);
                    break;
                case R.string.home_deleted_hui_hua:
                    title = "会话已删习题";
                    break;
            }
            bar.setTitle(title);
            titleView.setVisibility(View.VISIBLE);
            bar.show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1) {
            if(resultCode == RESULT_OK) {
                // Jumps to the index picked in the list activity. A missing extra goes to the
                // first page.
                int p = data.getIntExtra("SELECT", 0);
                pager.setCurrentItem(p);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Before the activity leaves the foreground, stats are updated for the current question,
        // but only for categories 999 and 403.
        Question q = questions.get(pager.getCurrentItem());
        if(q.category == 999 || q.category == 403) {
            q.updateStats();
        }
    }

    /**
     * Moves to the next page only when autoAdvance is on and the current category is below 999 and
     * not 403. Like the drag path, it runs the current fragment's bindListeners before leaving. On
     * the last page it shows a message instead.
     */
    public void goToNextQuestion() {
        if(autoAdvance) {
            int p = pager.getCurrentItem();
            int category = questions.get(p).category;
            if(category < 999 && category != 403) {
                if (p < total - 1) {
                    BaseFragment fragment = (BaseFragment) fragments.get(p);
                    fragment.bindListeners();
                    p++;
                    pager.setCurrentItem(p);
                } else {
                    Toast.makeText(getApplicationContext(), "最后一题", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    public void goToRandomQuestion() {
        // With one question the only possible draw is 0, which equals the current page, so the
        // loop below would never end. This guard prevents that.
        if(total < 2) { return; }
        int randomPosition;
        int currentPosition = pager.getCurrentItem();
        BaseFragment fragment = (BaseFragment) fragments.get(currentPosition);
        fragment.bindListeners();
        // Draws again until it gets a page other than the current one. For example, with 5 pages
        // and current page 2, draws of 2 then 4 move to page 4.
        do {
            randomPosition = (new Random()).nextInt(total);
            if(randomPosition != currentPosition)
            {
                pager.setCurrentItem(randomPosition);
                break;
            }
        } while(true);
    }

    /**
     * Serves fragments by index from the list built in onCreate, so the page count equals the
     * number of questions.
     */
    public static class ExercisePagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments;

        public ExercisePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
