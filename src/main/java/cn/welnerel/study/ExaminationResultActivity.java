/*
 * Scores the finished exam from SystemData.itemList and shows the percentage with a remark. Each
 * question first runs updateStats, then its category picks the points: fixed weights for
 * categories 400 to 403 and 407, and the difficulty value as weight for comprehensive
 * sub-questions and every other category. The score is earned points over possible points times
 * 100, compared with the current course's thresholds. The review button opens ReviewActivity with
 * the same titles and closes this screen; the back button just closes it.
 */
package cn.welnerel.study;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.study.AudioQuestion;
import app.study.ComprehensiveQuestion;
import app.study.CompositeQuestion;
import app.study.Question;
import app.study.ScoreConfig;
import app.study.SimpleQuestion;

import java.util.List;
import java.util.Locale;

public class ExaminationResultActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_examination_result);

        Intent intent = getIntent();

        final String title = intent.getStringExtra("title");
        final String barTitle = intent.getStringExtra("bar_title");

        Configuration cfg = getResources().getConfiguration();
        // Portrait puts the bar title in the action bar; landscape hides the action bar.
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setTitle(barTitle);
            }
        } else {
            ActionBar ab = this.getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
        }

        TextView titleView = (TextView)findViewById(R.id.textViewExaminationResultTitle);

        titleView.setText(title + "成绩");

        List<Question> answerList = SystemData.itemList;

        float result = 0;
        float total = 0;

        for (Question answerRecord : answerList) {

            // Called for every question before its category and resultState are read.
            answerRecord.updateStats();

            switch (answerRecord.category) {
                // Category 400 is worth 2 points and 401 or 402 worth 3, awarded only when
                // resultState is 1.
                case 400:
                    total += 2;
                    if (answerRecord.resultState == 1) {
                        result += 2;
                    }
                    break;

                case 401:
                case 402:
                    total += 3;
                    if (answerRecord.resultState == 1) {
                        result += 3;
                    }
                    break;

                case 403:
                    total += 10;
                    // A 403 question is worth 10 points in total, and each correct sub-question
                    // adds 2.5; three correct give 7.5 of 10.
                    List<AudioQuestion> subQuestionList = ((CompositeQuestion)answerRecord).subQuestions;

                    for (AudioQuestion subQuestion : subQuestionList) {
                        if (subQuestion.resultState == 1) {
                            result += 2.5;
                        }
                    }
                    break;

                case 407:
                    SimpleQuestion question = (SimpleQuestion)answerRecord;

                    // 判对的数量
                    int right = 20;

                    // Both strings are split on semicolons and the first 20 entries compared in
                    // pairs; right starts at 20 and drops by one for each mismatch. 16 right adds
                    // 16 of 20, while 14 right adds 0 of 20.
                    String[] userAnswers = question.userAnswer.split(";");
                    String[] keys = question.key.split(";");

                    for (int j = 0; j < 20; j++) {
                        if (!keys[j].equals(userAnswers[j])) {
                            right--;
                        }
                    }

                    // 错误少于6个时才计入总分
                    total += 20;
                    if (right > 14) {
                        result += right;
                    }

                    break;

                case 999:
                    ComprehensiveQuestion compQuestion = (ComprehensiveQuestion)answerRecord;
                    // The question and each sub-question get type 3. Each sub-question's
                    // difficulty is its weight, always added to total and added to result when
                    // resultState is 1.
                    compQuestion.type = 3;
                    // 逐个统计子题得分
                    for (Question subQuestion : compQuestion.subQuestions) {
                        subQuestion.type = 3;
                        if (subQuestion.resultState == 1) result += subQuestion.difficulty;
                        total += subQuestion.difficulty;
                    }
                    break;

                default:
                    // Other categories use the same rule with the question's own difficulty: a
                    // correct difficulty-2 question adds 2 to both sums.
                    answerRecord.type = 3;
                    if (answerRecord.resultState == 1) result += answerRecord.difficulty;
                    total += answerRecord.difficulty;
                    break;
            }
        }

        TextView scoreView = (TextView)findViewById(R.id.textViewExaminationResultScore);
        // Earned over possible points as a percentage: 45 of 60 gives 75.000.
        float score = result * 100 / total;
        scoreView.setText(String.format(Locale.CHINA, "%.3f", score));

        TextView remarkView = (TextView)findViewById(R.id.textViewExaminationResultRemark);
        ScoreConfig courseConfig = SystemData.currentCourse;
        // Strictly above goodThreshold is good and strictly below failureThreshold is poor. Anything
        // between, including equal values, is average.
        if (score > courseConfig.goodThreshold) {
            remarkView.setText("成绩挺好，请继续保持！");
        } else if (score < courseConfig.failureThreshold) {
            remarkView.setText("成绩不理想，请多安排些学习时间，总结经验、奋起直追！");
        } else {
            remarkView.setText("成绩一般，请查漏补缺，继续提高！");
        }

        Button buttonReview = (Button)findViewById(R.id.buttonExaminationResultReview);

        buttonReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ReviewActivity.class);
                intent.putExtra("bar_title", barTitle);
                intent.putExtra("title", title);
                startActivity(intent);

                // Finishing means this result screen is not returned to from the review.
                ExaminationResultActivity.this.finish();
            }
        });

        Button buttonBack = (Button)findViewById(R.id.buttonExaminationResultBack);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExaminationResultActivity.this.finish();
            }
        });
    }
}
