/*
 * Shows one fill-in-the-blank question: the stem, an answer box, the key, the course note and the
 * user's own note. Text sizes are scaled by the zoom level read at construction. setData binds a
 * NoteQuestion and decides whether the note section starts visible, and refresh re-applies
 * noteShown. A BlankTextWatcher and an EditNoteClickListener share this view and write answers and
 * notes back to its question. The stem is rendered by SystemData.parseMarkup with this view's
 * handler, which re-renders it on message 10 until the view is detached.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

public class FillBlankQuestionView extends BaseWidget {

    public float scale;
    public Activity activity;
    public NoteQuestion question;
    public EditText blankInput;
    public Button editNoteButton;
    public TextView myNoteView;
    public TextView noteView;
    public TextView keyView;
    public TextView stemView;
    public LinearLayout noteLayout;
    public FirstAnswerListener firstAnswerListener;

    public FillBlankQuestionView(Context c, AttributeSet attrs) {
        super(c, null);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) c;
        scale = SystemData.zoomLevel;
        LayoutInflater.from(activity).inflate(R.layout.widget_type3nn_layout, this);
        int courseId = SystemData.currentCourse.courseId;
        ImageView imageView;
        Button playButton;
        stemView = (TextView) findViewById(R.id.textViewWidgetType3nnStem);
        stemView.setMovementMethod(LinkMovementMethod.getInstance());
        // Sizes are 16 scaled by zoomLevel, so a zoom of 1.25 gives 20 sp text.
        stemView.setTextSize(16.0f * scale);
        imageView = (ImageView) findViewById(R.id.imageViewWidgetType3nnStem);
        playButton = (Button) findViewById(R.id.buttonWidgetType3nnPlayStem);
        blankInput = (EditText) findViewById(R.id.editTextWidgetType3nnBlank);
        noteLayout = (LinearLayout) findViewById(R.id.linearLayoutWidgetType3nnNote);
        keyView = (TextView) findViewById(R.id.textViewWidgetType3nnKey);
        editNoteButton = (Button) findViewById(R.id.buttonEditMyNoteWidgetType3nn);
        myNoteView = (TextView) findViewById(R.id.textViewWidgetType3nnMyNote);
        myNoteView.setTextSize(16.0f * scale);
        noteView = (TextView) findViewById(R.id.textViewWidgetType3nnNote);
        noteView.setTextSize(16.0f * scale);
        // Both listeners read question when they fire, so setData must run before the user types
        // or taps the edit button.
        blankInput.addTextChangedListener(new BlankTextWatcher(this));
        editNoteButton.setOnClickListener(new EditNoteClickListener(this));
    }

    /**
     * The no-argument constructor binds the handler to the Looper of the thread that creates the
     * view.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // parseMarkup receives this handler together with code 10. Each message 10 re-renders
            // the stem from question.stem.
            if (msg.what == 10) {
                stemView.setText(SystemData.parseMarkup(question.stem, handler, activity, 10));
            }
        }

    };

    @Override
    public void setData(Question q) {
        question = (NoteQuestion) q;
        stemView.setText(SystemData.parseMarkup(question.stem, handler, activity, 10));
        keyView.setText(question.key);
        myNoteView.setText(question.userNote);
        noteView.setText(question.note);
        // Setting the text fires BlankTextWatcher, but userAnswer is already non-null at this
        // point, so no first answer is counted again.
        if (question.userAnswer != null) {
            blankInput.setText(question.userAnswer);
        }
        // For type 1 the note is shown only when noteShown is set. For type 2 it is always hidden,
        // and for any other type it is always shown.
        if (question.type != 1 ? question.type != 2 : question.noteShown) {
            noteLayout.setVisibility(View.VISIBLE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        // Unlike setData, this applies noteShown whatever the type, so calling it on a type 2
        // question can reveal the note.
        if (question.noteShown) {
            noteLayout.setVisibility(View.VISIBLE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping pending messages stops the markup handler from setting text on a view that has
        // left the window.
        handler.removeCallbacksAndMessages(null);
    }

    public interface FirstAnswerListener {
        void onFirstAnswer();
    }

    /**
     * The listener must be set before the first answer to a type 2 question, because
     * BlankTextWatcher calls it at that moment.
     */
    public void setFirstAnswerCallBack(FirstAnswerListener firstAnswerListener) {
        this.firstAnswerListener = firstAnswerListener;
    }
}
