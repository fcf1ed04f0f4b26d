/*
 * Shows one ChoiceQuestion as a compound view. The constructor inflates the layout, finds its
 * views and registers the note, accuracy and submit listeners. setData then fills the stem, builds
 * one divider and one CheckBox per option, restores the user's earlier ticks and picks the visible
 * sections from the question type. The handler redraws the stem or options on message codes 10 or
 * 12, the codes passed to SystemData.parseMarkup with it. On detach, pending messages are dropped,
 * and for type 2 the ticked letters become the graded user answer.
 */
package app.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

import java.util.List;
import java.util.Locale;

// 选择题的自定义复合控件，显示题干、选项、答案、笔记和练习统计。
public class QuestionWidget extends BaseWidget {

    public Activity activity;
    public float textScale;//字体缩放比例取自系统数据。

    public LinearLayout noteLayout;
    /**
     * Held for callers that register through setFirstAnswerCallBack.
     */
    public OnFirstAnswerListener firstAnswerCallback;

    public TextView keyView;
    public TextView myNoteView;
    public TextView noteView;
    public TextView studyNumberView;
    public TextView accuracyView;
    public ImageView resultImage;
    public ChoiceQuestion question;
    public TextView stemView;
    public RadioGroup optionGroup;
    public Button submitButton;
    public LinearLayout studyNumberLayout;
    public Button editNoteButton;

    //界面消失时移除其中的消息。
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10: // 重新解析题干。
                    stemView.setText(SystemData.parseMarkup(question.stem, handler, activity,10));
                    break;
                // Assumes the layout setData builds, with a divider before each CheckBox, so
                // option i is child 2*i+1. For example, option C (i 2) is child 5.
                case 12: // 重新解析各选项。
                    int optionCount = question.options.size();
                    for (int i = 0; i < optionCount; ++i) {
                        CheckBox checkBox = (CheckBox) optionGroup.getChildAt(2 * i + 1);
                        String text = question.options.get(i);
                        checkBox.setText(SystemData.parseMarkup(text, handler, activity,12));
                    }
                    break;
            }
        }
    };

    public QuestionWidget(Context context, AttributeSet attributeSet) {
        super(context, null);
        activity = (Activity) context;
        textScale = SystemData.zoomLevel;
        LayoutInflater.from(activity).inflate(R.layout.widget_type1nn_layout, this);

        int courseId = SystemData.currentCourse.courseId;

        stemView = findViewById(R.id.textViewWidgetType1nnStem);
        stemView.setMovementMethod(LinkMovementMethod.getInstance());
        // Text sizes are 16 scaled by the zoom level; for example, 1.25 gives 20.
        stemView.setTextSize(16f * textScale);
        ImageView stemImageView = findViewById(R.id.imageViewWidgetType1nnStem);
        Button stemAudioButton = findViewById(R.id.buttonWidgetType1nnPlayStem);

        //选择类控件。
        optionGroup = findViewById(R.id.radioGroupWidgetType1nn);
        submitButton = findViewById(R.id.buttonWidgetType1nnSubmit);
        studyNumberLayout = findViewById(R.id.linearLayoutWidgetType1nnStudyNumber);
        resultImage = findViewById(R.id.imageViewWidgetType1nnIndicateResult);
        studyNumberView = findViewById(R.id.textViewWidgetType1nnStudyNumber);
        accuracyView = findViewById(R.id.textViewWidgetType1nnAccuracy);
        noteLayout = findViewById(R.id.linearLayoutWidgetType1nnNote);
        keyView = findViewById(R.id.textViewWidgetType1nnKey);
        editNoteButton = findViewById(R.id.buttonEditMyNoteWidgetType1nn);   //点击编辑我的笔记。
        myNoteView = findViewById(R.id.textViewWidgetType1nnMyNote);
        myNoteView.setTextSize(16f * textScale);
        noteView = findViewById(R.id.textViewWidgetType1nnNote);
        noteView.setTextSize(16f * textScale);
        // These listeners keep this widget as owner and read question at click time, so setData
        // must have run before any click.
        accuracyView.setOnClickListener(new ClearMistakeListener2(this));
        editNoteButton.setOnClickListener(new EditNoteListener2(this));
        submitButton.setOnClickListener(new CheckAnswerClickListener(this));  //注册响应。
    }

    /**
     * Shows errorCount/totalCount, e.g. 3/10, and accuracy rounded to a whole percent, e.g. 66.7
     * gives 67%. Accuracy above goodThreshold gets the good color and below failureThreshold the
     * failure color. Anything between, including a value equal to either threshold, gets the
     * passing color.
     */
    public final void refreshStats() {
        studyNumberView.setText(String.format(Locale.CHINA, "%d/%d", question.errorCount, question.totalCount));
        double ratio = question.accuracy;
        accuracyView.setText(String.format(Locale.CHINA, "%.0f%%", ratio));
        ScoreConfig thresholds = SystemData.currentCourse;
        accuracyView.setTextColor(ratio > thresholds.goodThreshold
                ? activity.getResources().getColor(R.color.good)
                : (ratio < thresholds.failureThreshold
                ? activity.getResources().getColor(R.color.failure)
                : activity.getResources().getColor(R.color.passing)));
    }

    /**
     * Expects optionGroup to start empty, since the 2*i+1 child arithmetic used here and in the
     * handler assumes only this method's views are in it. data must be a ChoiceQuestion, or the
     * cast throws ClassCastException.
     */
    @Override
    public void setData(Question data) {
        question = (ChoiceQuestion) data;
        stemView.setText(SystemData.parseMarkup(question.stem, handler, activity,10));
        List<String> options = question.options;
        int optionCount = options.size();

        //根据选项数目动态创建选项及其监听器。
        for (int i = 0; i < optionCount; ++i) {
            //控件上面那排线。
            View line_ = new View(activity);
            // Divider height is density rounded to the nearest pixel, e.g. 2.6 gives 3.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (SystemData.density + 0.5));
            line_.setLayoutParams(params);
            line_.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            optionGroup.addView(line_);
            // 创建CheckBox
            CheckBox checkBox = new CheckBox(activity);
            // Example: question 57, option index 2 gives id 5702. The ids stay distinct within a
            // question while it has fewer than 100 options, and ChoiceQuestion keeps at most 8.
            checkBox.setId(100 * question.questionId + i);  //题目id与选项序号拼成的控件id。
            checkBox.setMovementMethod(LinkMovementMethod.getInstance());
            checkBox.setText(SystemData.parseMarkup(options.get(i), handler, activity,12));
            checkBox.setTextSize(textScale * 16f);
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            checkBox.setLayoutParams(para);
            // Type 3 shows options read-only, with the normal text color set explicitly.
            if (question.type == 3) {
                checkBox.setEnabled(false);
                checkBox.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
            }
            checkBox.setOnClickListener(new OptionCheckListener(this));//添加到监听器。
            optionGroup.addView(checkBox);
        }

        //勾选用户已选的选项，并显示对错。
        String userAnswer = question.userAnswer;
        if (userAnswer != null) {
            int count = userAnswer.length();
            for (int i = 0; i < count; ++i) {
                // Letters outside the range A up to the option count are skipped. For example,
                // "AC" ticks and highlights children 1 and 5.
                int key = question.userAnswer.charAt(i) - 'A';
                if (key < optionCount && key > -1) {
                    CheckBox checkBox = (CheckBox) optionGroup.getChildAt(2 * key + 1);
                    checkBox.setChecked(true);
                    checkBox.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorYellow));  //我的答案-黄色。
                }
            }
            // The result icon is set only when a user answer exists. resultState 1 shows the right
            // icon, and any other value shows the error icon.
            resultImage.setImageResource((question.resultState == 1) ? R.drawable.right : R.drawable.error);
        }

        refreshStats();
        keyView.setText(question.key);
        myNoteView.setText(question.userNote);
        noteView.setText(question.note);

        //根据题目的type设置可见性。
        short judgeMode = question.type;
        // Type 2 hides statistics, notes and the submit button, and is graded on detach. Type 1
        // keeps submit visible and shows notes only when noteShown is set. Every other type shows
        // statistics and notes but no submit button.
        switch (judgeMode) {
            case 2:
                studyNumberLayout.setVisibility(View.GONE);
                noteLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                break;
            case 1:
                studyNumberLayout.setVisibility(View.VISIBLE);
                noteLayout.setVisibility(question.noteShown ? View.VISIBLE : View.GONE);
                break;
            default:
                studyNumberLayout.setVisibility(View.VISIBLE);
                noteLayout.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // Only re-applies note visibility; the options and statistics are not rebuilt.
        noteLayout.setVisibility(question.noteShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null drops every pending message, so the handler no longer touches these views
        // after detach.
        handler.removeCallbacksAndMessages(null);  //安全移除消息。
        if (question.type == 2) {  //收集已勾选选项的字母作为用户答案并判分。
            String answer_check = "";
            // Relies on each ticked option's displayed text starting with the letter that
            // shuffleOptions prefixes. For example, ticks on A and C give "AC".
            for (View targetView : optionGroup.getTouchables()) {
                CheckBox checkBox = (CheckBox) targetView;
                if (checkBox.isChecked()) {
                    answer_check += checkBox.getText().charAt(0);
                }
            }
            question.userAnswer = answer_check;
            question.checkAnswer();
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setFirstAnswerCallBack(OnFirstAnswerListener listener) {
        firstAnswerCallback = listener;
    }


    public interface OnFirstAnswerListener {
        void onFirstAnswer();
    }
}
