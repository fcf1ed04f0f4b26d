/*
 * Pages through SystemData.itemList for review. It builds one fragment with arguments for each
 * question, picking the fragment class by category, and gives the list to a ViewPager through
 * QuestionPagerAdapter. The bottom buttons act on whatever page the pager shows: collect toggles a
 * flag written straight to userDb, number opens ExerciseNumberListActivity and jumps to the page
 * it returns, and delete marks the question in userDb after confirmation. The page listener keeps
 * the counter and the collect label in step with the selected page. The title view and action bar
 * appear only in portrait.
 */
package cn.welnerel.study;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.study.AudioQuestionFragment;
import app.study.BaseFragment;
import app.study.ComprehensiveQuestion;
import app.study.DialogueFragment;
import app.study.Question;
import app.study.QuestionFragment;
import app.study.QuestionListFragment;
import app.study.Type401Fragment;
import app.study.Type403Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReviewActivity extends AppCompatActivity {

    /**
     * fragments is built once in onCreate and shared with the adapter by reference; it stays null
     * when itemList is empty.
     */
    public ViewPager viewPager;
    public List<Fragment> fragments;

    /**
     * questions is the same list object as SystemData.itemList, and fragments uses the same
     * indexes, so page i always pairs with questions.get(i).
     */
    public List<Question> questions;
    public int questionCount;

    public TextView titleView;
    public String barTitle;

    public long lastBackPressTime;

    @Override
    public void onBackPressed() {
        // The first press only shows a toast and opens a 2000 ms window. A second press inside
        // that window goes to super.onBackPressed(). For example, presses at 0 and 1500 ms go through, but presses
        // at 0 and 2500 ms toast again. Since lastBackPressTime starts at 0, the very first press
        // always toasts.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出回顾。", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Uses the same branching as onCreate: portrait restores the title view and action bar
        // through updateTitleBar, and any other orientation hides both so the pager gets the
        // screen.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) updateTitleBar();
        else {
            titleView.setVisibility(View.GONE);
            ActionBar bar = getSupportActionBar();
            if (bar != null) bar.hide();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        titleView = findViewById(R.id.textViewReviewTitle);

        Intent intent = this.getIntent();
        // bar_title goes to the action bar and title goes to the text view in the layout; both
        // come from the launching intent.
        barTitle = intent.getStringExtra("bar_title");
        titleView.setText(intent.getStringExtra("title"));

        Configuration configuration = this.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) updateTitleBar();
        else {
            titleView.setVisibility(View.GONE);
            ActionBar bar = getSupportActionBar();
            if (bar != null) bar.hide();
        }

        questions = SystemData.itemList;
        questionCount = questions.size();
        viewPager = (ViewPager) this.findViewById(R.id.viewPagerReview);
        // With an empty list no adapter is set and fragments stays null, so the pager stays blank.
        if (questionCount > 0) {
            fragments = new ArrayList<>();

            for (int i = 0; i < questionCount; i++) {
                Question q = questions.get(i);
                q.noteShown = true;
                Fragment fragment;
                Bundle bundle = new Bundle();
                // 400 and 401 share Type401Fragment, 404 to 406 share DialogueFragment, and any
                // value not listed gets QuestionListFragment. Case 999 has no break, so after
                // flagging every sub-question it falls through to default and also gets
                // QuestionListFragment. The cast there requires each category 999 question to be a
                // ComprehensiveQuestion.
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
                    case 999:
                        for (Question sub : ((ComprehensiveQuestion) q).subQuestions)
                            sub.noteShown = true;
                    default:
                        fragment = new QuestionListFragment();
                }
                // Every fragment kind receives the same four keys: the question itself, its index,
                // its saved userAnswer and a target value of 3.
                bundle.putParcelable("question", questions.get(i));
                bundle.putInt("position", i);
                bundle.putString("answer", questions.get(i).userAnswer);
                bundle.putInt("target", 3);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }

            FragmentManager fm = this.getSupportFragmentManager();
            // The adapter gets the list built above, so getItem(i) returns the fragment created
            // for index i.
            FragmentPagerAdapter adapter = new QuestionPagerAdapter(fm, fragments);

            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
        }

        Button buttonCollection = findViewById(R.id.buttonReviewCollect);
        buttonCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // collected toggles between 0 and 1, and the same value is written to the collect
                // column.
                Question record = questions.get(viewPager.getCurrentItem());
                if(record.collected > 0){
                    record.collected = 0;
                    buttonCollection.setText("收藏");
                } else {
                    record.collected = 1;
                    buttonCollection.setText("已收藏");
                }
                // The row is matched by questionId and receives the value just set in memory, so
                // the list and the database stay in step.
                SystemData.userDb.execSQL("update question set collect = " + record.collected
                        + " where id = " + record.questionId);
            }
        });


        Button buttonNumber = findViewById(R.id.buttonReviewNumber);
        buttonNumber.setText("1/" + questionCount);
        buttonNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ExerciseNumberListActivity.class);
                intent.putExtra("NOW", viewPager.getCurrentItem());
                intent.putExtra("TOTAL", questionCount);
                // Request code 1 is the code onActivityResult checks before it reads SELECT.
                startActivityForResult(intent, 1);
            }
        });

        Button buttonDelete = findViewById(R.id.buttonReviewDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ReviewActivity.this);
                builder.setTitle("删除当前习题");
                builder.setMessage("删除后，下次进行练习和模拟考试时，本题将不再出现。本题将进入“已删”习题，并可随时恢复。\n你确定要删除当前试题吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The current item is read when the user confirms, not when the dialog
                        // opened. The page stays in the pager; only the del column changes.
                        SystemData.userDb.execSQL("update question set del = 1 where id = "
                                + questions.get(viewPager.getCurrentItem()).questionId);
                    }
                });
                builder.setNegativeButton("不了", null);
                builder.create().show();
            }
        });

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 开始拖动时通知当前页面
                if(state == ViewPager.SCROLL_STATE_DRAGGING)
                    ((BaseFragment)fragments.get(viewPager.getCurrentItem())).bindListeners();
            }

            @Override
            public void onPageSelected(int position) {
                // Positions count from 0, so selecting position 4 of 20 shows "5/20". The collect
                // label is then refreshed from that question's collected flag.
                buttonNumber.setText(String.format(Locale.CHINA, "%d/%d", position + 1, questionCount));
                Question record = questions.get(position);
                if(record.collected > 0){
                    buttonCollection.setText("已收藏");
                } else {
                    buttonCollection.setText("收藏");
                }
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
    }

    /**
     * The title view is shown even when there is no action bar; in that case only the action bar
     * steps are skipped.
     */
    public final void updateTitleBar() {
        titleView.setVisibility(View.VISIBLE);
        ActionBar bar = getSupportActionBar();
        if (bar == null) return;
        bar.show();
        bar.setTitle(barTitle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // SELECT defaults to 0 when it is absent, which sends the pager to the first page;
                // data is read only on RESULT_OK.
                int select = data.getIntExtra("SELECT", 0);
                viewPager.setCurrentItem(select);
            }
        }
    }

    public class QuestionPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds the activity's list rather than a copy, so getCount follows the list's current
         * size.
         */
        public List<Fragment> fragments;

        public QuestionPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size(); //有几个页面
        }

    }

}
