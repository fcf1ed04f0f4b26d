/*
 * Opens a dialog to edit the user's note on the widget's question, filled in with the current
 * note. Save copies the text into the question data, shows it in the widget, and writes it to the
 * matching question row in the user database.
 */
package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import cn.welnerel.study.SystemData;

public class NoteEditClickListener implements View.OnClickListener{
    public final NoteWidget widget;

    public NoteEditClickListener(NoteWidget widget){
        this.widget = widget;
    }

    @Override
    public void onClick(View view) {
        // The widget must already have data set, or reading userNote throws. The field is final so
        // the Save callback can read it.
        final EditText editText = new EditText(widget.activity);
        editText.setText(widget.data.userNote);
        new AlertDialog.Builder(widget.activity)
                .setTitle("编辑我的笔记")
                .setView(editText)

                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Memory and view are updated before the database write, so if execSQL
                        // throws they already show the new text.
                        widget.data.userNote = editText.getText().toString();
                        widget.myNoteView.setText(widget.data.userNote);
                        SQLiteDatabase db = SystemData.userDb;
                        // 用绑定参数写入笔记，避免笔记内容破坏 SQL 语句
                        db.execSQL("update question set my_note = ? where id = ?",
                                new Object[]{widget.data.userNote, widget.data.questionId});
                    }
                })
                .setNegativeButton("不更改", null)
                .create()
                .show();
    }
}
