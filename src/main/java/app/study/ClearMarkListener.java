/*
 * Click handler on the accuracy label. After the user confirms mastery, it sets the question's
 * stored and shown accuracy to 100; a question never practised gets only a short toast.
 */
package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.SystemData;

public class ClearMarkListener implements View.OnClickListener {

    public final FillBlankWidget widget;

    public ClearMarkListener(FillBlankWidget widget){
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        // totalCount is raised on each graded attempt, so zero means the question was never
        // practised.
        if(widget.question.totalCount>0){
            new AlertDialog.Builder(widget.activity)
                    .setTitle("清除错题标志")
                    .setMessage("您已经确实掌握本题？")
                    .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only accuracy changes here; totalCount and errorCount are left as
                            // they are, so the next Question.updateStats recomputes accuracy from
                            // them.
                            SystemData.userDb.execSQL("update question set accuracy = 100.0 where id = "+ widget.question.questionId);
                            widget.accuracyText.setText("100.0%");
                            widget.question.accuracy = 100;
                        }
                    })
                    .setNegativeButton("没有", null)
                    .create()
                    .show();
        }else{
            Toast.makeText(widget.activity, "还没练习过呐。", Toast.LENGTH_SHORT).show();
        }
    }
}
