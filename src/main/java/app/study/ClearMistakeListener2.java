/*
 * Lets the user mark a question as mastered. After confirmation it sets the stored accuracy to 100
 * in the user database, then updates both the widget's accuracy text and the in-memory question so
 * all three agree.
 */
package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.SystemData;

// 清除错题标记
public class ClearMistakeListener2 implements View.OnClickListener {

    public final QuestionWidget owner;

    public ClearMistakeListener2(QuestionWidget widget) {
        owner = widget;
    }

    @Override
    public void onClick(View v) {
        // A totalCount of zero means the question was never practised, so a short toast is shown
        // instead of the dialog.
        if (owner.question.totalCount > 0) {
            new AlertDialog.Builder(owner.activity).setTitle("清除错题标志").setMessage("您已经确实掌握本题？")
                    .setPositiveButton("是的", new DialogInterface.OnClickListener() {// 添加"确定"按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {// 确认后的操作
                            SQLiteDatabase db = SystemData.userDb;
                            db.execSQL(new StringBuilder("update question set accuracy = 100.0 where id = ").append(owner.question.questionId).toString());
                            owner.accuracyView.setText("100.0%");
                            owner.question.accuracy = 100.0;
                        }
                    })
                    .setNegativeButton("没有", null) //添加"取消"按钮
                    .create().show();//对话框显示。
        } else Toast.makeText(owner.activity, "还没练习过呐。", Toast.LENGTH_SHORT).show();
    }
}
