/*
 * Handles a tap on the accuracy label. For a question practised at least once, it asks for
 * confirmation and then sets accuracy to 100.0 in the user database, the label and the in-memory
 * question together, so all three agree. Otherwise it only shows a short toast.
 */
package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.SystemData;

public class ClearMistakeListener implements View.OnClickListener {
    public final QuestionView questionView;

    public ClearMistakeListener(QuestionView questionView) {
        this.questionView = questionView;
    }

    @Override
    public void onClick(View view) {
        // A totalCount of zero means the question was never practised, so there is no mistake mark
        // to clear.
        if (this.questionView.question.totalCount > 0) {
            new AlertDialog.Builder(this.questionView.activity).setTitle("清除错题标志").setMessage("您已经确实掌握本题？").setPositiveButton("是的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SystemData.userDb.execSQL("update question set accuracy = 100.0 where id = " + questionView.question.questionId);
                    questionView.accuracyView.setText("100.0%");
                    questionView.question.accuracy = 100.0d;
                }
            }).setNegativeButton("没有", null).create().show();
            return;
        }
        Toast.makeText(this.questionView.activity, "还没练习过呐。", Toast.LENGTH_SHORT).show();
    }
}
