/*
 * Opens a dialog holding an editable copy of the note for the question shown in a
 * FillBlankQuestionView. Saving updates, in order, the question object, the note text on screen
 * and the user database row. The negative button closes the dialog without changing anything.
 */
package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import cn.welnerel.study.SystemData;

public class EditNoteClickListener implements View.OnClickListener {

    public final FillBlankQuestionView view;

    public EditNoteClickListener(FillBlankQuestionView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        final EditText input = new EditText(view.activity);
        input.setText(view.question.userNote);
        new AlertDialog.Builder(view.activity).setTitle("编辑我的笔记").setView(input).setPositiveButton("保存", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.question.userNote = input.getText().toString();
                view.myNoteView.setText(view.question.userNote);
                SQLiteDatabase database = SystemData.userDb;
                // The note text goes in as a bound argument, so quotes in what the user typed do
                // not break the statement. The id is appended as text.
                database.execSQL("update question set my_note = ? where id = " + view.question.questionId, new Object[]{view.question.userNote});
            }
        }).setNegativeButton("不更改", null).create().show();
    }

}
