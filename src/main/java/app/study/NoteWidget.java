/*
 * Shows a question's stem, the user's own note with an edit button, and a reference note. setData
 * renders the stem through SystemData.parseMarkup with this handler and code 106, and chooses note
 * visibility from the question type. A message with what 106 re-renders the stem. refresh applies
 * noteShown alone.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

public class NoteWidget extends BaseWidget{
    public TextView stemView;//标题
    public Activity activity;

    public ComprehensiveQuestion data;
    public float textScale;
    public Button editButton;
    public TextView myNoteView;
    public TextView noteView;
    public LinearLayout noteLayout;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the widget, normally
     * the UI thread, so handleMessage may touch views.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if(message.what == 106){
                // The same handler and code are passed again, so any later 106 message repeats the
                // re-render with the current data.
                stemView.setText(SystemData.parseMarkup(data.title, messageHandler, activity, 106));
            }
        }
    };

    /**
     * The context must be an Activity, or the cast throws. attributeSet is not forwarded; the
     * superclass constructor receives null.
     */
    public NoteWidget(Context context, AttributeSet attributeSet){
        super(context,null);
        activity = (Activity)context;
        textScale = SystemData.zoomLevel;
        LayoutInflater.from(activity).inflate(R.layout.widget_type999_layout,this);

        stemView = (TextView) findViewById(R.id.textViewWidgetType999Stem);
        stemView.setMovementMethod(LinkMovementMethod.getInstance());
        // Sizes are in sp and scaled by the zoom level; at a level of 1.5, 16 becomes 24.
        stemView.setTextSize(16f*textScale);

        noteLayout = (LinearLayout)findViewById(R.id.linearLayoutWidgetType999Note);
        editButton = (Button)findViewById(R.id.buttonEditWidgetType999MyNote);
        myNoteView = (TextView)findViewById(R.id.textViewWidgetType999MyNote);
        myNoteView.setTextSize(16*textScale);
        noteView = (TextView)findViewById(R.id.textViewWidgetType999Note);
        noteView.setTextSize(16*textScale);

        editButton.setOnClickListener(new NoteEditClickListener(this));
    }

    @Override
    public void refresh(){
        if(data.noteShown){
            noteLayout.setVisibility(View.VISIBLE);
        }else {
            noteLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public  void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        // Clearing every pending callback and message stops a late 106 message from setting text
        // on a detached view.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setData(Question data){
        this.data = (ComprehensiveQuestion) data;
        stemView.setText(SystemData.parseMarkup(this.data.title, messageHandler, activity, 106));
        myNoteView.setText(this.data.userNote);
        noteView.setText(this.data.note);
        // 类型 1 按 noteShown 决定，类型 2 隐藏，其他类型显示
        if(this.data.type == 1 ? this.data.noteShown : this.data.type != 2){
            noteLayout.setVisibility(View.VISIBLE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }
    }
}
