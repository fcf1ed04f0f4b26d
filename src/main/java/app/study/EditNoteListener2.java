/*
 * Opens a dialog prefilled with the question's current user note. On save it copies the edited
 * text into the question, the note view and the my_note column of the user database. Choosing the
 * negative button changes nothing.
 */
package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import cn.welnerel.study.SystemData;

// 编辑我的笔记
public class EditNoteListener2 implements View.OnClickListener {

    public final QuestionWidget owner;

    public EditNoteListener2(QuestionWidget widget) {
        owner = widget;
    }

    @Override
    public void onClick(View v) {
        final EditText input = new EditText(owner.activity);
        input.setText(owner.question.userNote);

        new AlertDialog.Builder(owner.activity).setTitle("编辑我的笔记").setView(input)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
                        owner.question.userNote = input.getText().toString();
                        owner.myNoteView.setText(owner.question.userNote);
                        SQLiteDatabase db = SystemData.userDb;
                        // The note text is passed as a bound argument, so quotes in it need no
                        // escaping. Only the numeric id is joined into the statement.
                        db.execSQL("update question set my_note = ? where id = " + owner.question.questionId, new Object[]{owner.question.userNote});
                    }
                })
                .setNegativeButton("不更改", null)//添加返回按钮
                .create().show();//对话框显示。
    }
}
