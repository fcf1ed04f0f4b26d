/*
 * Click handler for the note button. It opens a dialog prefilled with the question's current user
 * note; saving writes the text to the question, its note view and the my_note column, while the
 * other button leaves everything unchanged.
 */
package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import cn.welnerel.study.SystemData;

public class EditNoteListener3 implements View.OnClickListener {
    public final FillBlankWidget widget;

    public EditNoteListener3(FillBlankWidget fillBlankWidget) {
        widget = fillBlankWidget;
    }
    @Override
    public void onClick(View v){
        // A new field is created on each click, so each dialog edits the latest saved note.
        final EditText editText = new EditText(widget.activity);
        editText.setText(widget.question.userNote);
        new AlertDialog.Builder(widget.activity).setTitle("编辑我的笔记").setView(editText)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        widget.question.userNote = editText.getText().toString();
                        widget.myNoteView.setText(widget.question.userNote);
                        // The note goes in as a bind argument, so its text is stored as typed;
                        // only the id is concatenated into the statement.
                        SystemData.userDb
                                .execSQL("update question set my_note = ? where id = "+ widget.question.questionId,
                                        new Object[]{widget.question.userNote});
                    }
                })
                .setNegativeButton("不更改", null)
                .create()
                .show();

    }

}
