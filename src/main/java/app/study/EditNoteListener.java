/*
 * Opens a dialog whose text field is prefilled with the question's userNote. On save, the text
 * goes into the question, myNoteView and the my_note column of that question's row in the user
 * database. The cancel button leaves all three unchanged.
 */
package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import cn.welnerel.study.SystemData;

public class EditNoteListener implements View.OnClickListener {
    public final QuestionView questionView;

    public EditNoteListener(QuestionView view) {
        this.questionView = view;
    }

    @Override
    public void onClick(View view) {
        final EditText editText = new EditText(this.questionView.activity);
        editText.setText(this.questionView.question.userNote);
        new AlertDialog.Builder(this.questionView.activity).setTitle("编辑我的笔记").setView(editText).setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditNoteListener.this.questionView.question.userNote = editText.getText().toString();
                EditNoteListener.this.questionView.myNoteView.setText(EditNoteListener.this.questionView.question.userNote);
                SQLiteDatabase db = SystemData.userDb;
                // The note is bound as an argument rather than joined into the SQL, so quotes
                // typed in it are stored as written.
                db.execSQL("update question set my_note = ? where id = " + EditNoteListener.this.questionView.question.questionId,
                        new Object[]{EditNoteListener.this.questionView.question.userNote});
            }
        }).setNegativeButton("不更改", null).create().show();
    }
}
