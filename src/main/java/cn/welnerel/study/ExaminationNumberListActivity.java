/*
 * Lets the user jump to any exam question from a grid of four cells per row, built from
 * SystemData.itemList. Each cell shows the one-based number and a short form of the user's answer;
 * marked questions are yellow and the current one is cyan. Tapping a cell returns its zero-based
 * index as SELECT with RESULT_OK and closes the grid, and ExaminationActivity then shows that
 * question.
 */
package cn.welnerel.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.study.Question;

import java.util.List;
import java.util.Locale;

public class ExaminationNumberListActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_examination_number_list);

        Intent intent = getIntent();

        int now = intent.getIntExtra("NOW", 0);
        int count = intent.getIntExtra("TOTAL", 1);

        List<Question> questions = SystemData.itemList;

        TableLayout table = (TableLayout)findViewById(R.id.tableLayoutExaminationNumberList);
        int i = 0;
        TableRow row;
        TextView textView;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The cell's view id was set to its question index, so the id is the index
                // returned.
                intent.putExtra("SELECT", view.getId());
                ExaminationNumberListActivity.this.setResult(Activity.RESULT_OK, intent);
                ExaminationNumberListActivity.this.finish();
            }
        };

        // 遍历试题数据集并显示
        do {
            // The do-while always adds at least one row; each row takes up to four cells and stops
            // at count, so 10 questions give rows of 4, 4 and 2.
            row = new TableRow(this);
            for (int j = 0; j < 4 && i < count; j++) {
                Question question = questions.get(i);
                textView = new TextView(this);
                textView.setPadding(16, 10, 16, 10);
                textView.setOnClickListener(listener);
                textView.setTextSize(18);
                textView.setId(i);
                textView.setClickable(true);

                // 获取用户的答案
                String answer = question.userAnswer;
                // No answer shows a space, and a longer answer keeps its first character plus an
                // ellipsis: "ABD" at index 2 displays as 003:A....
                if (answer == null) {
                    answer = " ";
                } else if (answer.length() > 1) {
                    answer = answer.substring(0, 1) + "...";
                }

                textView.setText(String.format(Locale.CHINA, "%03d:%s", (i+1), answer));
                textView.setTextColor(ContextCompat.getColor(this, R.color.textColor));

                if (question.collected == 1) {
                    textView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellow));
                }

                // Set after the yellow mark, so the current question shows cyan even when marked.
                if (i == now) {
                    textView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCyan));
                }
                row.addView(textView);

                i++;
            }

            table.addView(row);
        } while (i < count);
    }
}
