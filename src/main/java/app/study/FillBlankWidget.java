/*
 * Widget showing a fill-in-the-blank question with up to three blanks, plus its statistics, keys
 * and notes. setData must run first: it binds the AnswerQuestion that every handler reads, renders
 * the stem, restores saved answers and switches mode by question.type. In mode 2 the note,
 * statistics and submit button are hidden, and the first edit is reported through
 * OnFirstAnswerListener; when the widget detaches, the blank texts become question.answers and
 * checkAnswer is called. The accuracy label, note button and submit button hand this widget to
 * their listener classes, which read and update its public fields.
 */
package app.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

import java.util.Locale;

public class FillBlankWidget extends BaseWidget {
    public AnswerQuestion question;
    public Activity activity;
    public float textScale;
    public TextView stemView;
    public EditText blank1;
    public EditText blank2;
    public EditText blank3;
    public Button submitButton;
    public LinearLayout studyNumberLayout;
    public ImageView resultIcon;
    public TextView studyNumberText;
    public TextView accuracyText;
    public LinearLayout noteLayout;
    public TextView keyView;
    public Button editNoteButton;
    public TextView noteView;
    public TextView myNoteView;
    public OnFirstAnswerListener listener;

    /**
     * One watcher serves all three blanks, so an edit in any of them counts.
     */
    public TextWatcher blankWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the first edit in type 2 records userAnswer, so the listener fires once per
            // question. The full answers are collected from the blanks when the view detaches.
            if(question.userAnswer ==null && question.type == 2 && listener != null){
                question.userAnswer = s.toString();
                // the listener tells the hosting activity about the first answer
                listener.onFirstAnswer();
            }
        }
    };

    /**
     * attrs is not passed to the superclass, and context must be an Activity because of the cast
     * below.
     */
    public FillBlankWidget(Context context, AttributeSet attrs) {
        super(context, null);
        activity = (Activity)context;
        textScale = SystemData.zoomLevel;
        View parent = inflate(context, R.layout.widget_type2nn_layout, this);
        int courseId = SystemData.currentCourse.courseId;
        stemView = parent.findViewById(R.id.textViewWidgetType2nnStem);
        stemView.setMovementMethod(LinkMovementMethod.getInstance());
        // Text sizes scale 16 by the zoom level, e.g. a zoom of 1.25 gives 20.
        stemView.setTextSize(16*textScale);
        ImageView stemImageView = parent.findViewById(R.id.imageViewWidgetType2nnStem);
        final Button playAudioButton = parent.findViewById(R.id.buttonWidgetType2nnPlayStem);

        blank1 = parent.findViewById(R.id.editTextWidgetType2nnBlank1);
        blank2 = parent.findViewById(R.id.editTextWidgetType2nnBlank2);
        blank3 = parent.findViewById(R.id.editTextWidgetType2nnBlank3);
        submitButton = parent.findViewById(R.id.buttonWidgetType2nnSubmit);
        studyNumberLayout = parent.findViewById(R.id.linearLayoutWidgetType2nnStudyNumber);
        resultIcon = parent.findViewById(R.id.imageViewWidgetType2nnIndicateResult);
        studyNumberText = parent.findViewById(R.id.textViewWidgetType2nnStudyNumber);
        accuracyText = parent.findViewById(R.id.textViewWidgetType2nnAccuracy);

        noteLayout = parent.findViewById(R.id.linearLayoutWidgetType2nnNote);
        keyView = parent.findViewById(R.id.textViewWidgetType2nnKey);
        editNoteButton = parent.findViewById(R.id.buttonEditMyNoteWidgetType2nn);
        myNoteView = parent.findViewById(R.id.textViewWidgetType2nnMyNote);
        myNoteView.setTextSize(16*textScale);
        noteView = parent.findViewById(R.id.textViewWidgetType2nnNote);
        noteView.setTextSize(16*textScale);

        blank1.addTextChangedListener(blankWatcher);
        blank2.addTextChangedListener(blankWatcher);
        blank3.addTextChangedListener(blankWatcher);
        // Each listener keeps this widget and works through its public fields.
        accuracyText.setOnClickListener(new ClearMarkListener(this));
        editNoteButton.setOnClickListener(new EditNoteListener3(this));
        submitButton.setOnClickListener(new FillAnswerClickListener(this));
    }

    public final void refreshStats(){

        // Shows errors over attempts, e.g. 2/5; accuracy is rounded to a whole percent, so 66.7
        // shows 67%.
        studyNumberText.setText(String.format(Locale.CHINA, "%d/%d", question.errorCount, question.totalCount));
        double accuracy = question.accuracy;
        accuracyText.setText(String.format(Locale.CHINA, "%.0f%%", accuracy));

        ScoreConfig scoreThresholds = SystemData.currentCourse;
        // A value strictly above goodThreshold is good and one strictly below failureThreshold is
        // failure; a value equal to either threshold, or between them, is passing.
        if (accuracy > scoreThresholds.goodThreshold) {
            accuracyText.setTextColor(activity.getResources().getColor(R.color.good));
        } else if (accuracy < scoreThresholds.failureThreshold) {
            accuracyText.setTextColor(activity.getResources().getColor(R.color.failure));
        } else {
            accuracyText.setTextColor(activity.getResources().getColor(R.color.passing));
        }
    }

    @Override
    public void refresh() {
        // Shows or hides the note section according to the question's noteShown flag.
        noteLayout.setVisibility(question.noteShown ? VISIBLE:GONE);
    }

    @SuppressLint("HandlerLeak")
    public final Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 10){
                stemView.setText(SystemData.parseMarkup(question.stem, refreshHandler, activity, 10));
            }
        }
    };


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending re-render messages so none reaches the detached widget.
        refreshHandler.removeCallbacksAndMessages(null);

        if(question.type == 2){
            // 1 or 2 reads that many blanks, and any other value, 0 included, reads all three;
            // e.g. category 302 reads two.
            int counts = question.category % 100;//空格数
            question.answers.clear();
            switch (counts){
                case 1:
                    question.answers.add(blank1.getText().toString());
                    break;
                case 2:
                    question.answers.add(blank1.getText().toString());
                    question.answers.add(blank2.getText().toString());
                    break;
                default:
                    question.answers.add(blank1.getText().toString());
                    question.answers.add(blank2.getText().toString());
                    question.answers.add(blank3.getText().toString());
                    break;
            }
            // checkAnswer is called only after answers has been rebuilt from the blanks.
            question.checkAnswer();
        }
    }

    @Override
    public void setData(Question question) {
        // Throws ClassCastException for a question that is not an AnswerQuestion.
        this.question = (AnswerQuestion) question;
        stemView.setText(SystemData.parseMarkup(this.question.stem, refreshHandler, activity, 10));
        int counts = this.question.category % 100;
        // Saved answers fill the blanks in order, which also runs blankWatcher; the result icon is
        // set only when saved answers exist.
        if(this.question.answers!=null && this.question.answers.size()>0){
            int size = this.question.answers.size();
            for(int i=0; i<size; i++){
                switch (i){
                    case 0:
                        blank1.setText(this.question.answers.get(i));
                        break;
                    case 1:
                        blank2.setText(this.question.answers.get(i));
                        break;
                    case 2:
                        blank3.setText(this.question.answers.get(i));
                        break;
                    // A fourth or later answer has no blank, so each one shows a toast.
                    default:
                        Toast.makeText(activity, "题目中的空格超过3个。", Toast.LENGTH_LONG).show();
                }
            }
            resultIcon.setImageResource(this.question.resultState ==1 ? R.drawable.right : R.drawable.error);
        }
        refreshStats();
        // Alternatives in a key are joined by underscores; e.g. keys cat_kitten and dog produce "
        // 1. cat 或 kitten 2. dog".
        String keys = "";
        for(int i = 0;i< this.question.keys.size(); i++){
            String[] keyParts = this.question.keys.get(i).split("_");
            keys+=String.format(Locale.CHINA," %d. ",i+1)+keyParts[0];
            if(keyParts.length>1){
                for (int j=1; j<keyParts.length; j++){
                    keys+=" 或 "+keyParts[j];
                }
            }
        }
        keyView.setText(keys);
        myNoteView.setText(this.question.userNote);
        noteView.setText(this.question.note);

        switch (this.question.type){
            // Mode 2 hides everything except the stem and blanks, so the answer is collected only
            // at detach.
            case 2:
                noteLayout.setVisibility(GONE);
                studyNumberLayout.setVisibility(GONE);
                submitButton.setVisibility(GONE);
                break;
            // Mode 1 keeps the submit button and blanks active and shows the note only when
            // noteShown is set.
            case 1:
                studyNumberLayout.setVisibility(VISIBLE);
                noteLayout.setVisibility(question.noteShown?VISIBLE:GONE);
                break;
            // Any other type is review mode: statistics and note are shown, there is no submit
            // button and the blanks are read-only.
            default:
                noteLayout.setVisibility(VISIBLE);
                studyNumberLayout.setVisibility(VISIBLE);
                submitButton.setVisibility(GONE);
                blank1.setEnabled(false);
                blank2.setEnabled(false);
                blank3.setEnabled(false);
        }
    }

    /**
     * Must be set before the first edit, because blankWatcher does nothing while it is null.
     */
    public void setFirstAnswerCallBack(OnFirstAnswerListener firstAnswerCallBack) {
        this.listener = firstAnswerCallBack;
    }

    public interface OnFirstAnswerListener {
        void onFirstAnswer();
    }
}
