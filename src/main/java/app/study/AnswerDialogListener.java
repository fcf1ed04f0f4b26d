/*
 * Lets the user set their own answer letter for the current question through a single-choice
 * dialog. A click builds one letter per option count (A, B, C…) and shows them. Taps are recorded
 * in the shared QuestionView.selectedIndex. On confirm, the letter goes into question.answer and
 * myKeyView. The chosen option's text is then matched against the option columns of the question's
 * row in the course database, and the matching column's letter is stored as my_key in the user
 * database.
 */
package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import cn.welnerel.study.SystemData;

public class AnswerDialogListener implements View.OnClickListener {
    public final QuestionView questionView;

    public AnswerDialogListener(QuestionView view) {
        this.questionView = view;
    }

    @Override
    public void onClick(View view) {
        QuestionView questionView = this.questionView;

        // There is one entry per category. A category of 4 gives A, B, C, D, since 65 is 'A'. A
        // category of 0 gives an empty list.
        questionView.choices = new String[questionView.question.category];
        for (int i = 0; i < questionView.question.category; i++) {
            questionView.choices[i] = String.valueOf((char) (65 + i));
        }
        // Item 0 is preselected, so selectedIndex starts there and changes when an item is tapped.
        questionView.selectedIndex = 0;
        new AlertDialog.Builder(this.questionView.activity).setTitle("请设定您的答案").setSingleChoiceItems(this.questionView.choices, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's position, the same index the confirm handler later
                // uses for both the letter and the option text.
                AnswerDialogListener.this.questionView.selectedIndex = which;
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SQLiteDatabase courseDb = SystemData.courseDb;
                String[] columns = {"t3", "t4", "t5", "t6", "t7", "t8", "t9", "t10"};
                // The eight option columns t3 to t10 come back as cursor columns 0 to 7, so column i
                // stands for the letter 65 + i.
                Cursor cursor = courseDb.query("question", columns, "id = " + AnswerDialogListener.this.questionView.question.questionId, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The letter shown comes from the dialog position, so index 2 shows 'C'.
                    AnswerDialogListener.this.questionView.question.answer = String.valueOf((char) (AnswerDialogListener.this.questionView.selectedIndex + 65));
                    AnswerDialogListener.this.questionView.myKeyView.setText(AnswerDialogListener.this.questionView.question.answer);
                    // Option text without its three-character prefix
                    String optionText = AnswerDialogListener.this.questionView.question.options.get(AnswerDialogListener.this.questionView.selectedIndex).substring(3);
                    // Only the first category columns are compared, and every column whose text
                    // equals the chosen option runs an update, so with duplicate texts the last
                    // match is what stays in my_key. The stored letter can differ from the shown
                    // one when the option list is in a different order from the columns.
                    for (int i = 0; i < AnswerDialogListener.this.questionView.question.category; i++) {
                        if (optionText.equals(SystemData.getColumnString(cursor, i))) {
                            String key = String.valueOf((char) (i + 65));
                            SystemData.userDb.execSQL("update question set my_key = '" + key + "' where id = " + AnswerDialogListener.this.questionView.question.questionId + " ;");
                        }
                    }
                    // The cursor is closed inside the branch that found a row.
                    cursor.close();
                }
            }
        }).setNegativeButton("不修改", null).create().show();
    }
}
