/*
 * Compound view that shows one multiple-choice question. It displays the stem, the options as
 * radio buttons between divider lines, the user's answer with a result icon, practice counts and
 * accuracy, and the key, user answer and notes. setData fills all of this from a QuestionData and
 * picks which sections show based on question type, while refresh only re-applies note visibility.
 * Stem and option text pass through SystemData.parseMarkup with this view's handler, and the
 * handler's messages 10 and 12 re-run that parsing and reset the text. The three listeners wired
 * in the constructor read this view's question, so setData must run before they are clicked.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

import java.util.List;
import java.util.Locale;

public class QuestionView extends BaseWidget {
    /**
     * Filled by AnswerDialogListener each time its dialog opens.
     */
    public String[] choices;
    public Activity activity;
    public Button editMyKeyButton;
    public Button editMyNoteButton;
    /**
     * Written by AnswerDialogListener's dialog and read by its confirm handler.
     */
    public int selectedIndex;
    public QuestionData question;
    /**
     * Stored by setFirstAnswerCallBack; this class does not call it itself.
     */
    public FirstAnswerCallback firstAnswerCallback;
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Codes 10 and 12 match the codes setData passes to parseMarkup; any other code, 11
            // included, is ignored.
            switch (message.what) {
                case 10:
                    QuestionView.this.stemView.setText(SystemData.parseMarkup(QuestionView.this.question.stem, QuestionView.this.handler, QuestionView.this.activity, 10));
                    return;
                case 11:
                default:
                    return;
                case 12:
                    // Relies on setData having added one divider and one button per option, in the
                    // same order as question.options.
                    int size = QuestionView.this.question.options.size();
                    for (int i = 0; i < size; i++) {
                        // Option buttons sit at odd child indexes, after each divider view
                        ((RadioButton) QuestionView.this.optionGroup.getChildAt((i * 2) + 1)).setText(SystemData.parseMarkup(QuestionView.this.question.options.get(i), QuestionView.this.handler, QuestionView.this.activity, 12));
                    }
                    return;
            }
        }
    };
    public ImageView resultIcon;
    public LinearLayout studyNumberLayout;
    public TextView accuracyView;
    public TextView keyView;
    public TextView myKeyView;
    public TextView myNoteView;
    public TextView noteView;
    public TextView stemView;
    public TextView studyNumberView;
    public LinearLayout noteLayout;
    /**
     * Copied from SystemData.zoomLevel once, at construction. Text sizes are 16 times this value
     * in sp, so a zoom of 1.25 gives 20sp.
     */
    public float textScale;
    public RadioGroup optionGroup;

    public QuestionView(Context context, AttributeSet attributeSet) {
        // The attribute set is not passed on, so XML attributes written for this view are not
        // applied to the layout.
        super(context, null);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.textScale = SystemData.zoomLevel;
        LayoutInflater.from(this.activity).inflate(R.layout.widget_type0nn_layout, this);
        int courseId = SystemData.currentCourse.courseId;
        this.stemView = (TextView) findViewById(R.id.textViewWidgetType0nnStem);
        this.stemView.setMovementMethod(LinkMovementMethod.getInstance());
        this.stemView.setTextSize(16.0f * this.textScale);
        ImageView stemImage = (ImageView) findViewById(R.id.imageViewWidgetType0nnStem);
        Button playStemButton = (Button) findViewById(R.id.buttonWidgetType0nnPlayStem);
        this.optionGroup = (RadioGroup) findViewById(R.id.radioGroupWidgetType0nn);
        this.studyNumberLayout = (LinearLayout) findViewById(R.id.linearLayoutWidgetType0nnStudyNumber);
        this.resultIcon = (ImageView) findViewById(R.id.imageViewWidgetType0nnIndicateResult);
        this.studyNumberView = (TextView) findViewById(R.id.textViewWidgetType0nnStudyNumber);
        this.accuracyView = (TextView) findViewById(R.id.textViewWidgetType0nnAccuracy);
        this.noteLayout = (LinearLayout) findViewById(R.id.linearLayoutWidgetType0nnNote);
        this.keyView = (TextView) findViewById(R.id.textViewWidgetType0nnKey);
        this.myKeyView = (TextView) findViewById(R.id.textViewWidgetType0nnMyKey);
        this.editMyKeyButton = (Button) findViewById(R.id.buttonEditMyKeyWidgetType0nn);
        this.editMyNoteButton = (Button) findViewById(R.id.buttonEditMyNoteWidgetType0nn);
        this.myNoteView = (TextView) findViewById(R.id.textViewWidgetType0nnMyNote);
        this.myNoteView.setTextSize(16.0f * this.textScale);
        this.noteView = (TextView) findViewById(R.id.textViewWidgetType0nnNote);
        this.noteView.setTextSize(16.0f * this.textScale);
        this.accuracyView.setOnClickListener(new ClearMistakeListener(this));
        this.editMyKeyButton.setOnClickListener(new AnswerDialogListener(this));
        this.editMyNoteButton.setOnClickListener(new EditNoteListener(this));
    }

    public final void updateStats() {
        // Shows errorCount/totalCount, for example "3/10".
        this.studyNumberView.setText(String.format(Locale.CHINA, "%d/%d", this.question.errorCount, this.question.totalCount));
        double d = this.question.accuracy;
        // "%.0f%%" rounds to a whole percent, half up, so 87.5 shows "88%".
        this.accuracyView.setText(String.format(Locale.CHINA, "%.0f%%", d));
        // Above goodThreshold uses the good color and below failureThreshold uses the failure
        // color. A value between the thresholds, or equal to either one, uses the passing color.
        if (d > SystemData.currentCourse.goodThreshold) {
            this.accuracyView.setTextColor(this.activity.getResources().getColor(R.color.good));
        } else if (d < SystemData.currentCourse.failureThreshold) {
            this.accuracyView.setTextColor(this.activity.getResources().getColor(R.color.failure));
        } else {
            this.accuracyView.setTextColor(this.activity.getResources().getColor(R.color.passing));
        }
    }

    @Override
    public void setData(Question answerRecord) {
        QuestionData questionData = this.question = (QuestionData) answerRecord;
        this.stemView.setText(SystemData.parseMarkup(questionData.stem, this.handler, this.activity, 10));
        List<String> list = questionData.options;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            View view = new View(this.activity);
            double d = SystemData.density;
            // The divider is full width and density pixels tall, rounded half up: 2.6 gives 3.
            LayoutParams layoutParams = new LayoutParams(-1, (int) (d + 0.5d));
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.colorPrimary));
            this.optionGroup.addView(view);
            RadioButton radioButton = new RadioButton(this.activity);
            radioButton.setMovementMethod(LinkMovementMethod.getInstance());
            radioButton.setText(SystemData.parseMarkup(list.get(i), this.handler, this.activity, 12));
            radioButton.setTextSize(16.0f * this.textScale);
            radioButton.setLayoutParams(new LayoutParams(-1, -2));
            // Type 3 shows the options disabled but keeps the normal text color, so they stay
            // readable.
            if (questionData.type == 3) {
                radioButton.setEnabled(false);
                radioButton.setTextColor(ContextCompat.getColor(this.activity, R.color.textColor));
            }
            radioButton.setOnClickListener(new ExerciseOptionClickListener(this));
            this.optionGroup.addView(radioButton);
        }
        String userAnswer = questionData.userAnswer;
        if (userAnswer != null) {
            // The first letter of userAnswer gives the option index: "C" gives 2, which is child
            // 5. A letter past the last option is not marked.
            int answerIndex = userAnswer.charAt(0) - 'A';
            if (answerIndex < size) {
                RadioButton radioButton2 = (RadioButton) this.optionGroup.getChildAt((answerIndex * 2) + 1);
                radioButton2.setChecked(true);
                radioButton2.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.colorYellow));
                // A resultState of 1 shows the right icon; any other value shows the error icon.
                if (questionData.resultState == 1) {
                    this.resultIcon.setImageResource(R.drawable.right);
                } else {
                    this.resultIcon.setImageResource(R.drawable.error);
                }
            }
        }
        updateStats();
        this.myKeyView.setText(questionData.answer);
        // keyView gets key, which QuestionData sets from shuffleOptions after the options are
        // read.
        this.keyView.setText(questionData.key);
        this.myNoteView.setText(questionData.userNote);
        this.noteView.setText(questionData.note);
        short type = questionData.type;
        // Type 1 shows the study numbers and shows the note only when noteShown is set. Type 2
        // hides both, and any other type shows both. Visibility 0 is VISIBLE and 8 is GONE.
        if (type == 1) {
            this.studyNumberLayout.setVisibility(0);
            if (questionData.noteShown) {
                this.noteLayout.setVisibility(0);
                return;
            } else {
                this.noteLayout.setVisibility(8);
                return;
            }
        }
        if (type == 2) {
            this.noteLayout.setVisibility(8);
            this.studyNumberLayout.setVisibility(8);
        } else {
            this.noteLayout.setVisibility(0);
            this.studyNumberLayout.setVisibility(0);
        }
    }

    @Override
    public void refresh() {
        // Only note visibility is re-applied from noteShown, whatever the question type.
        if (this.question.noteShown) {
            this.noteLayout.setVisibility(0);
        } else {
            this.noteLayout.setVisibility(8);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null removes every queued message and callback, so pending stem or option
        // updates are not applied to a detached view.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void setFirstAnswerCallBack(FirstAnswerCallback firstAnswerCallback) {
        this.firstAnswerCallback = firstAnswerCallback;
    }

    public interface FirstAnswerCallback {
        void onFirstAnswer();
    }
}
