/*
 * Builds a grid of numbered question cells so the user can pick one to jump to, and returns the
 * pick to the caller. Cells are laid out three per row until `total` is reached. When
 * `SystemData.itemList` is set, each cell's text and colour come from that question's result state
 * or its accuracy against the current course thresholds. Otherwise they come from the parallel
 * `SCORE`, `TYPE` and `ARRAY_TOTAL` arrays passed in the intent. Tapping a cell ends the activity
 * with `RESULT_OK` and the chosen zero-based index under `SELECT`.
 */
package cn.welnerel.study;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.study.Question;
import app.study.ScoreConfig;

import java.util.List;
import java.util.Locale;

public class ExerciseNumberListActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_number_list);

        Intent intent = getIntent();
        int[] totals = intent.getIntArrayExtra("ARRAY_TOTAL");
        int[] scores = intent.getIntArrayExtra("SCORE");
        int[] types = intent.getIntArrayExtra("TYPE");
        // `NOW` is the zero-based index to highlight. It defaults to 0, so the first cell is
        // marked when the caller omits it.
        int now = intent.getIntExtra("NOW", 0);
        int total = intent.getIntExtra("TOTAL", 1);

        // When non-null, this list wins over the intent arrays and must hold at least `total`
        // questions, because it is read by index up to `total - 1`.
        List<Question> recordList = SystemData.itemList;

        TableLayout tableLayout = findViewById(R.id.tableLayoutExerciseNumberList);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                // The view id is set to the cell's zero-based index below, so the id sent back is
                // the question position (the fifth cell returns 4).
                intent.putExtra("SELECT", v.getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        // With 3 columns and `total` 7, the rows hold 3, 3 and 1 cells.
        int columns = 3;

        ScoreConfig scoreConfig = SystemData.currentCourse;
        double good = scoreConfig.goodThreshold;
        double failure = scoreConfig.failureThreshold;

        int goodColor = ContextCompat.getColor(this, R.color.good);
        int passingColor = ContextCompat.getColor(this, R.color.passing);
        int failureColor = ContextCompat.getColor(this, R.color.failure);

        // A do-while adds at least one row, so a `total` of 0 or less still leaves one empty row
        // in the table.
        int i = 0;
        do {
            TableRow tableRow = new TableRow(this);
            int j = 0;
            // Each pass fills one row. `i` carries across rows, so it counts cells overall while
            // `j` restarts at 0 per row.
            while ((j < columns) && (i < total)) {
                TextView textView = new TextView(this);
                textView.setPadding(16, 10, 16, 10);
                textView.setOnClickListener(onClickListener);
                textView.setTextSize(18f);
                textView.setId(i);
                textView.setClickable(true);
                if (null != recordList) {
                    Question question = recordList.get(i);

                    if (question.resultState == 1) {
                        // `%03d` pads the one-based number, so index 4 shows as 005. State 1 is
                        // shown as correct in green and state 0 as wrong in red.
                        textView.setText(String.format(Locale.CHINA, "%03d:正确", i+1));
                        textView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
                    } else if (question.resultState == 0) {
                        textView.setText(String.format(Locale.CHINA, "%03d:错误", i+1));
                        textView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                    } else {
                        // Any other result state shows the error and total counts instead of a
                        // verdict.
                        textView.setText(String.format(Locale.CHINA, "%03d:%d/%d次", i+1, question.errorCount, question.totalCount));

                        // Both comparisons are strict, so an accuracy exactly equal to either
                        // threshold falls through to the passing colour.
                        if (question.accuracy > good) {
                            textView.setTextColor(goodColor);
                        } else if (question.accuracy < failure) {
                            textView.setTextColor(failureColor);
                        } else {
                            textView.setTextColor(passingColor);
                        }
                    }

                    // Collected questions get a yellow background, which the cyan current-item
                    // highlight below replaces if both apply.
                    if (question.collected == 1) {
                        textView.setBackgroundColor(Color.YELLOW);
                    }
                } else {
                    // When scores is used, it, types and totals must all have at least total
                    // entries. A score of -1 shows the count instead of right or wrong.
                    if (scores[i] == -1) {
                        textView.setText(String.format(Locale.CHINA, "%03d:%02d次", i+1, totals[i]));
                        textView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                    } else {
                        // For type 403 only a score of 4 counts as correct, while other types
                        // accept 1 or 4. For example, type 403 with score 1 is shown as wrong.
                        if (((types[i] != 403) && (scores[i] == 1)) || scores[i] == 4) {
                            textView.setText(String.format(Locale.CHINA, "%03d:正确", i+1));
                            textView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
                        } else {
                            textView.setText(String.format(Locale.CHINA, "%03d:错误", i+1));
                            textView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                        }
                    }
                }

                // This comes after the state colouring so the current item's cyan background is
                // the one that shows.
                if (i == now) {
                    textView.setBackgroundColor(Color.CYAN);
                }

                tableRow.addView(textView);
                i++;
                j++;
            }

            tableLayout.addView(tableRow);
        } while (i < total);
    }
}
