/*
 * Displays one choice question and plays its audio. Three AudioCache loaders fetch the picture,
 * the dialog clip and, except for course 1007, the question clip, and each reports to
 * messageHandler. Once the needed clips are cached, loadData() writes them to files, prepares
 * MediaPlayers, starts the dialog and lets the question clip follow when the dialog ends. Option
 * taps go through selectOption(), which records and checks the answer and, in mode 1, updates the
 * counters. The seek-bar timer and refresh() share the fragment's lock, and onDestroyView() stops
 * the timer and releases both players.
 */
package app.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.welnerel.study.ExerciseActivity;
import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a choice question with an optional picture, dialog audio and, unless the course id is 1007, a
 * question audio clip. target selects the mode: 1 scores each answer at once, 2 plays the dialog
 * in onResume() with most controls hidden, 3 shows a stored answer read-only.
 */
public class QuestionFragment extends BaseFragment {
    /**
     * First character of the "answer" argument, or a space when it is missing or empty; a space
     * matches no case of the mode-3 switch, so no option is pre-checked.
     */
    public char answer;

    public Activity activity;

    /**
     * Question being shown; its options list is read at indexes 0 to 3, so it must hold at least
     * four entries.
     */
    public ChoiceQuestion2 question;

    /**
     * Course settings taken from SystemData.currentCourse; here only goodThreshold and
     * failureThreshold are read, to color the accuracy text.
     */
    public ScoreConfig settings;

    /**
     * Fetches the picture named by question.partOne under message code 1; it is created only when
     * partOne is non-empty.
     */
    public AudioCache pictureLoader;

    /**
     * Fetches the question clip under message code 3; it is created only when courseId is not
     * 1007, and loadData() checks courseId before touching it.
     */
    public AudioCache questionAudioLoader;

    /**
     * Fetches the dialog clip under message code 2; it is created for every course because
     * loadData() always needs it.
     */
    public AudioCache dialogAudioLoader;

    /**
     * Display mode from the "target" argument; read once in onCreateView and checked again by the
     * dialog button, the completion listener, loadData() and selectOption().
     */
    public int target;

    /**
     * Seek-bar polling timer; null until startProgressTimer() runs and again after
     * onDestroyView().
     */
    public Timer progressTimer;

    /**
     * Player for the question clip, built by the question button or by loadData() and released by
     * refresh(); null means not built yet.
     */
    public MediaPlayer questionPlayer;

    /**
     * Player for the dialog clip; the dialog button calls loadData() only while this is null, and
     * refresh() sets it back to null.
     */
    public MediaPlayer dialogPlayer;

    public ImageView pictureView;

    public TextView questionText;

    public TextView dialogText;

    public RadioButton optionA;

    public RadioButton optionB;

    public RadioButton optionC;

    public RadioButton optionD;

    public Button questionButton;

    public Button dialogButton;

    public SeekBar dialogSeekBar;

    public ImageView indicatorIcon;

    public TextView studyCountText;

    public TextView accuracyText;

    public LinearLayout noteLayout;

    public Button editNoteButton;

    public EditText noteEdit;

    public TextView keyText;

    public TextView noteText;

    /**
     * Course id copied from settings; 1007 marks a course without question audio, which skips that
     * loader and hides the question button.
     */
    public int courseId;

    /**
     * Multiplier from SystemData.zoomLevel applied to the 16 sp base text size, e.g. 1.25 gives 20
     * sp.
     */
    public float textScale;

    /**
     * Receives loader and redraw messages on the thread that built the fragment: what picks the
     * source (1 picture, 2 dialog clip, 3 question clip, 106 rich-text redraw), obj carries the
     * file name and arg1 == 1 marks a completed download.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String filename = (String)message.obj;
            switch(message.what) {
                case 1:
                    // Ignores a message whose file name differs from the current loader's, so a
                    // reply about another file leaves the view unchanged.
                    if(!QuestionFragment.this.pictureLoader.fileName.equals(filename))
                        return;
                    // An arg1 other than 1, or a success with null data, falls through to the
                    // error image below.
                    if(message.arg1 == 1) {
                        QuestionFragment.this.pictureLoader.setCached(true);
                        byte[] data = QuestionFragment.this.pictureLoader.data;
                        if(data != null) {
                            QuestionFragment.this.pictureView.setImageBitmap(BitmapFactory.decodeByteArray(data,0,data.length));
                            return;
                        }
                    }
                    QuestionFragment.this.pictureView.setImageBitmap(BitmapFactory.decodeResource(QuestionFragment.this.activity.getResources(),R.drawable.errorimage));
                    return;
                case 2:
                    if(!QuestionFragment.this.dialogAudioLoader.fileName.equals(filename))
                        return;
                    // A success marks the loader cached and, if the fragment is still active,
                    // calls loadData(), which still waits until the question clip is cached too.
                    if(message.arg1 == 1) {
                        QuestionFragment.this.dialogAudioLoader.setCached(true);
                        // Playback starts only while loaded is true; onPause() clears it.
                        if(!QuestionFragment.this.loaded)
                            return;
                        QuestionFragment.this.loadData();
                        return;
                    }
                    // A failed dialog download breaks out of the switch to the toast at the end.
                    break;
                case 3:
                    if(!QuestionFragment.this.questionAudioLoader.fileName.equals(filename))
                        return;
                    if(message.arg1 == 1) {
                        QuestionFragment.this.questionAudioLoader.setCached(true);
                        // Skips when a dialog player already exists, so a question clip arriving
                        // after playback began does not start the dialog a second time.
                        if(QuestionFragment.this.dialogPlayer != null || !QuestionFragment.this.loaded)
                            return;
                        QuestionFragment.this.loadData();
                        return;
                    }
                    break;
                case 106:
                    // Redraws the same rich-text fields set in onCreateView; partThree is plain text and is
                    // not redrawn here.
                    QuestionFragment.this.dialogText.setText(SystemData.formatRichText(QuestionFragment.this.question.partTwo,QuestionFragment.this.messageHandler));
                    QuestionFragment.this.optionA.setText(SystemData.formatRichText(QuestionFragment.this.question.options.get(0),QuestionFragment.this.messageHandler));
                    QuestionFragment.this.optionB.setText(SystemData.formatRichText(QuestionFragment.this.question.options.get(1),QuestionFragment.this.messageHandler));
                    QuestionFragment.this.optionC.setText(SystemData.formatRichText(QuestionFragment.this.question.options.get(2),QuestionFragment.this.messageHandler));
                    QuestionFragment.this.optionD.setText(SystemData.formatRichText(QuestionFragment.this.question.options.get(3),QuestionFragment.this.messageHandler));
                    QuestionFragment.this.noteText.setText(SystemData.formatRichText(QuestionFragment.this.question.note,QuestionFragment.this.messageHandler));
                    return;
                default:
                    return;
            }
            // Reached only by a failed audio download (case 2 or 3 with arg1 other than 1); a
            // failed picture shows the error image instead.
            Toast.makeText(QuestionFragment.this.activity,"下载文件失败，请检查网络或联系客服！",Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Reads the arguments, creates the loaders and wires every view and listener; returns null,
     * with no view, when the "question" argument is missing. Audio is only played later, through
     * loadData() or the buttons.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_type402,viewGroup,false);
        this.textScale = SystemData.zoomLevel;
        this.activity = this.getActivity();
        ScoreConfig currentCourse = SystemData.currentCourse;
        this.settings = currentCourse;
        this.courseId = currentCourse.courseId;
        Bundle args = this.getArguments();
        args.getInt("position");
        this.question = args.getParcelable("question");
        // A missing "target" defaults to 1, the mode that scores each answer.
        this.target = args.getInt("target",1);
        String answerText = args.getString("answer");
        this.answer = answerText != null && answerText.length() > 0 ? answerText.charAt(0) : ' ';
        if(this.question == null) {
            Toast.makeText(this.activity.getApplicationContext(),"数据错误！",Toast.LENGTH_SHORT).show();
            return null;
        }
        this.pictureView = rootView.findViewById(R.id.imageViewType402);
        this.questionText = rootView.findViewById(R.id.textViewType402Question);
        this.dialogText = rootView.findViewById(R.id.textViewType402Dialog);
        this.questionText.setTextSize(16.0F * this.textScale);
        this.dialogText.setTextSize(16.0F * this.textScale);
        String partOne = this.question.partOne;
        // A null or empty partOne means no picture: the view is removed from the layout and
        // pictureLoader stays null.
        if(partOne != null && !partOne.isEmpty()) {
            this.pictureView.setVisibility(View.VISIBLE);
            // If the loader is already cached at construction the image is set now; otherwise
            // handler case 1 sets it when the download reports back.
            this.pictureLoader = new AudioCache(this.question.partOne,this.messageHandler,1);
            if(this.pictureLoader.cached) {
                byte[] data = this.pictureLoader.data;
                if(data != null) {
                    this.pictureView.setImageBitmap(BitmapFactory.decodeByteArray(data,0,data.length));
                } else {
                    this.pictureView.setImageBitmap(BitmapFactory.decodeResource(this.activity.getResources(),R.drawable.errorimage));
                }
            }
        } else {
            this.pictureView.setVisibility(View.GONE);
        }
        this.dialogAudioLoader = new AudioCache(this.question.audioFile,this.messageHandler,2);
        if(this.courseId != 1007)
            this.questionAudioLoader = new AudioCache(this.question.questionAudio,this.messageHandler,3);
        this.optionA = rootView.findViewById(R.id.radioButtonType402OptionA);
        this.optionB = rootView.findViewById(R.id.radioButtonType402OptionB);
        this.optionC = rootView.findViewById(R.id.radioButtonType402OptionC);
        this.optionD = rootView.findViewById(R.id.radioButtonType402OptionD);
        this.optionA.setTextSize(16.0F * this.textScale);
        this.optionB.setTextSize(16.0F * this.textScale);
        this.optionC.setTextSize(16.0F * this.textScale);
        this.optionD.setTextSize(16.0F * this.textScale);
        this.questionButton = rootView.findViewById(R.id.buttonType402Question);
        this.dialogButton = rootView.findViewById(R.id.buttonType402Dialog);
        this.dialogButton.setVisibility(View.VISIBLE);
        this.dialogSeekBar = rootView.findViewById(R.id.seekBarType402Dialog);
        this.dialogText.setText(SystemData.formatRichText(this.question.partTwo,this.messageHandler));
        this.questionText.setText(this.question.partThree);
        this.optionA.setText(SystemData.formatRichText(this.question.options.get(0),this.messageHandler));
        this.optionB.setText(SystemData.formatRichText(this.question.options.get(1),this.messageHandler));
        this.optionC.setText(SystemData.formatRichText(this.question.options.get(2),this.messageHandler));
        this.optionD.setText(SystemData.formatRichText(this.question.options.get(3),this.messageHandler));
        this.questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays an existing question player unless it is already playing; otherwise
                // builds one from cached bytes, or tells the user to wait while the download is
                // still running.
                if(QuestionFragment.this.questionPlayer != null) {
                    if(!QuestionFragment.this.questionPlayer.isPlaying())
                        QuestionFragment.this.questionPlayer.start();
                } else if(QuestionFragment.this.questionAudioLoader.cached) {
                    byte[] data = QuestionFragment.this.questionAudioLoader.data;
                    // Cached but with null data, the tap does nothing.
                    if(data == null)
                        return;
                    QuestionFragment.this.questionPlayer = new MediaPlayer();
                    try {
                        // The cached bytes go to a file so the player can be given a path. The
                        // name ends in the question's id, e.g. "question10011.mp3".
                        File playfile = new File(QuestionFragment.this.activity.getFilesDir() + "/question" + QuestionFragment.this.question.questionId + ".mp3");
                        FileOutputStream out = new FileOutputStream(playfile);
                        out.write(data);
                        out.close();
                        QuestionFragment.this.questionPlayer.setDataSource(playfile.getAbsolutePath());
                        QuestionFragment.this.questionPlayer.prepare();
                        QuestionFragment.this.questionPlayer.start();
                    } catch(IOException e) {
                        // On a write or prepare failure the player is released and nulled, so the
                        // next tap starts over.
                        QuestionFragment.this.questionPlayer.release();
                        QuestionFragment.this.questionPlayer = null;
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(QuestionFragment.this.activity.getApplicationContext(),"正在下载文件，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(QuestionFragment.this.dialogPlayer != null) {
                    if(!QuestionFragment.this.dialogPlayer.isPlaying()) {
                        QuestionFragment.this.dialogPlayer.start();
                        // In mode 2 the button disappears once playback starts, so the clip cannot
                        // be paused there.
                        if(QuestionFragment.this.target == 2)
                            QuestionFragment.this.dialogButton.setVisibility(View.INVISIBLE);
                        else
                            QuestionFragment.this.dialogButton.setText("暂停");
                    } else if(QuestionFragment.this.target != 2) {
                        QuestionFragment.this.dialogPlayer.pause();
                        QuestionFragment.this.dialogButton.setText("播放");
                    }
                } else {
                    // With no player yet, the tap calls loadData(), which does nothing until the
                    // needed clips are cached.
                    QuestionFragment.this.loadData();
                }
            }
        });
        // The four option listeners differ only in the letter passed to selectOption().
        this.optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestionFragment.selectOption(QuestionFragment.this, 'A');
            }
        });
        this.optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestionFragment.selectOption(QuestionFragment.this, 'B');
            }
        });
        this.optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestionFragment.selectOption(QuestionFragment.this, 'C');
            }
        });
        this.optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestionFragment.selectOption(QuestionFragment.this, 'D');
            }
        });
        this.indicatorIcon = rootView.findViewById(R.id.imageViewType402IndicateRightOrWrong);
        this.studyCountText = rootView.findViewById(R.id.textViewType402StudyNumber);
        this.accuracyText = rootView.findViewById(R.id.textViewType402Accuracy);
        // Shows errors over attempts, e.g. 2 wrong out of 5 gives "2/5".
        this.studyCountText.setText(String.format(Locale.CHINA, "%d/%d", this.question.errorCount, this.question.totalCount));
        // Accuracy is printed with no decimals, e.g. 66.4 gives "66%".
        this.accuracyText.setText(String.format(Locale.CHINA, "%.0f%%", this.question.accuracy));
        // Strictly above goodThreshold is good and strictly below failureThreshold is failure.
        // Everything between, both bounds included, is passing.
        if(this.question.accuracy > this.settings.goodThreshold) {
            this.accuracyText.setTextColor(this.getResources().getColor(R.color.good));
        } else if(this.question.accuracy < this.settings.failureThreshold) {
            this.accuracyText.setTextColor(this.getResources().getColor(R.color.failure));
        } else {
            this.accuracyText.setTextColor(this.getResources().getColor(R.color.passing));
        }
        this.accuracyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a question with at least one attempt offers the reset; otherwise a toast
                // says it has not been practised.
                if(QuestionFragment.this.question.totalCount > 0) {
                    (new AlertDialog.Builder(QuestionFragment.this.activity)).setTitle("清除错题标志").setMessage("您已经确实掌握本题？").setPositiveButton("是的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SQLiteDatabase db = SystemData.userDb;
                            // Writes accuracy 100 and zero errors to the row with this question's
                            // id, then mirrors the change in memory and on screen.
                            db.execSQL("update question set accuracy = 100.0 , error = 0 where id = " + QuestionFragment.this.question.questionId);
                            QuestionFragment.this.question.accuracy = 100.0D;
                            QuestionFragment.this.question.errorCount = 0;
                            QuestionFragment.this.accuracyText.setText("100%");
                            // The attempt count is kept, so "2/5" becomes "0/5".
                            QuestionFragment.this.studyCountText.setText(String.format(Locale.CHINA, "0/%d", QuestionFragment.this.question.totalCount));
                            QuestionFragment.this.accuracyText.setTextColor(QuestionFragment.this.getResources().getColor(R.color.good));
                        }
                    }).setNegativeButton("没有", null).create().show();
                } else {
                    Toast.makeText(QuestionFragment.this.activity,"还没练习过呐。",Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.noteLayout = rootView.findViewById(R.id.linearLayoutType402Note);
        this.keyText = rootView.findViewById(R.id.textViewType402Key);
        // Shows the stored correct answer.
        this.keyText.setText(this.question.answer);
        this.editNoteButton = rootView.findViewById(R.id.buttonType402EditMyNote);
        this.editNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabled means editing, so this tap saves the text and locks the field. noteEdit
                // is assigned further down, but it is only read on click, after onCreateView has returned.
                if(QuestionFragment.this.noteEdit.isEnabled()) {
                    QuestionFragment.this.noteEdit.setEnabled(false);
                    QuestionFragment.this.editNoteButton.setText("编辑笔记");
                    SQLiteDatabase db = SystemData.userDb;
                    // The note text is passed as a bound argument; the row is chosen by the
                    // question id.
                    db.execSQL("update question set my_note = ? where id = " + QuestionFragment.this.question.questionId, new Object[]{QuestionFragment.this.noteEdit.getText().toString()});
                } else {
                    QuestionFragment.this.noteEdit.setEnabled(true);
                    QuestionFragment.this.editNoteButton.setText("保存笔记");
                    // Focus is requested so typing can begin right after the tap.
                    QuestionFragment.this.noteEdit.setFocusable(true);
                    QuestionFragment.this.noteEdit.setFocusableInTouchMode(true);
                    QuestionFragment.this.noteEdit.requestFocus();
                }
            }
        });
        this.noteEdit = rootView.findViewById(R.id.editTextType402MyNote);
        this.noteEdit.setText(this.question.userNote);
        this.noteText = rootView.findViewById(R.id.textViewType402Note);
        this.noteText.setText(SystemData.formatRichText(this.question.note,this.messageHandler));
        TextView font = rootView.findViewById(R.id.textViewType402ZiTiGan);
        // Mode 2 hides the question button, the font view, the study counters and the seek bar;
        // the counters keep their space because they are INVISIBLE rather than GONE.
        if(this.target == 2) {
            this.questionButton.setVisibility(View.GONE);
            font.setVisibility(View.GONE);
            rootView.findViewById(R.id.linearLayoutType402StudyNumber).setVisibility(View.INVISIBLE);
            this.dialogSeekBar.setVisibility(View.GONE);
        } else if(this.target == 3) {
            // onResume() later calls initViews(), which sets dialogText, questionText and
            // noteLayout from question.noteShown, so those three end up following that flag.
            this.questionButton.setVisibility(View.VISIBLE);
            font.setVisibility(View.VISIBLE);
            this.noteLayout.setVisibility(View.VISIBLE);
            this.dialogText.setVisibility(View.VISIBLE);
            this.questionText.setVisibility(View.VISIBLE);
            // Highlights the stored answer in yellow; any other value, including the space
            // default, leaves all four options unchecked.
            switch(this.answer) {
                case 'A':
                    this.optionA.setChecked(true);
                    this.optionA.setBackgroundColor(0xFFFFFF00);
                    break;
                case 'B':
                    this.optionB.setChecked(true);
                    this.optionB.setBackgroundColor(0xFFFFFF00);
                    break;
                case 'C':
                    this.optionC.setChecked(true);
                    this.optionC.setBackgroundColor(0xFFFFFF00);
                    break;
                case 'D':
                    this.optionD.setChecked(true);
                    this.optionD.setBackgroundColor(0xFFFFFF00);
                    break;
            }
            // Disabled options keep the stored answer from being changed, so selectOption() is not
            // reached in mode 3.
            this.optionA.setEnabled(false);
            this.optionB.setEnabled(false);
            this.optionC.setEnabled(false);
            this.optionD.setEnabled(false);
        }
        // resultState 1 shows the right mark, 0 the wrong mark and any other value the neutral
        // mark.
        if(this.question.resultState == 1) {
            this.indicatorIcon.setImageResource(R.drawable.right);
        } else if(this.question.resultState == 0) {
            this.indicatorIcon.setImageResource(R.drawable.error);
        } else {
            this.indicatorIcon.setImageResource(R.drawable.none);
        }
        // Runs after the mode branches, so course 1007 hides the question button even where mode 3
        // made it visible.
        if(this.courseId == 1007)
            this.questionButton.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Drops queued handler messages, cancels the progress timer and releases both players through
     * refresh(), which takes the same lock as the timer task.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.messageHandler.removeCallbacksAndMessages(null);
        if(this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
        this.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the note visibility on every resume.
        this.initViews(null);
        // Mode 2 starts playback at once; other modes only start the timer and wait for a tap on
        // the dialog button.
        if(this.target == 2) {
            this.loadData();
        } else {
            this.startProgressTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing loaded keeps handler cases 2 and 3 from starting playback while the fragment is
        // paused.
        this.loaded = false;
    }

    /**
     * Builds and starts the dialog player from cached bytes, and is called by the dialog button,
     * by onResume() in mode 2 and by the handler after a download. It returns without effect until
     * the needed clips are cached.
     */
    @Override
    public void loadData() {
        // && binds before ||: it returns when the dialog clip is not cached, or when the course is
        // not 1007 and the question clip is not cached; for course 1007 the null question loader
        // is never read.
        if(!this.dialogAudioLoader.cached || this.courseId != 1007 && !this.questionAudioLoader.cached)
            return;
        byte[] data = this.dialogAudioLoader.data;
        if(data == null)
            return;
        this.dialogPlayer = new MediaPlayer();
        try {
            // The bytes are written to "dialog<id>.mp3" in the app files directory, overwriting
            // any earlier copy, because the player is given a file path.
            File audioFile = new File(this.activity.getFilesDir() + "/dialog" + this.question.questionId + ".mp3");
            FileOutputStream out = new FileOutputStream(audioFile);
            out.write(data);
            out.close();
            this.dialogPlayer.setDataSource(audioFile.getAbsolutePath());
            this.dialogPlayer.prepare();
            // A question player already built by the question button is kept rather than built
            // again.
            if(this.courseId != 1007 && this.questionPlayer == null) {
                data = this.questionAudioLoader.data;
                if(data == null)
                    return;
                this.questionPlayer = new MediaPlayer();
                audioFile = new File(this.activity.getFilesDir() + "/question" + this.question.questionId + ".mp3");
                out = new FileOutputStream(audioFile);
                out.write(data);
                out.close();
                this.questionPlayer.setDataSource(audioFile.getAbsolutePath());
                this.questionPlayer.prepare();
            }
            this.dialogPlayer.start();
            if(this.target != 2) {
                this.startProgressTimer();
                this.dialogButton.setText("暂停");
                // Seek-bar units are milliseconds, matching getCurrentPosition() in the timer and
                // seekTo() below; e.g. a 90-second clip gives a maximum of 90000.
                this.dialogSeekBar.setMax(this.dialogPlayer.getDuration());
                this.dialogSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // Seeks only when a drag ends; onProgressChanged also fires for the timer's
                    // setProgress calls, so seeking there would loop back on itself.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if(QuestionFragment.this.dialogPlayer != null)
                            QuestionFragment.this.dialogPlayer.seekTo(QuestionFragment.this.dialogSeekBar.getProgress());
                    }
                });
            } else {
                this.dialogButton.setText("重播");
            }
            this.dialogPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // When the dialog ends, the question clip follows unless it is already
                    // playing; outside mode 2 the seek bar and the button label are reset as well.
                    if(QuestionFragment.this.questionPlayer != null && !QuestionFragment.this.questionPlayer.isPlaying())
                        QuestionFragment.this.questionPlayer.start();
                    if(QuestionFragment.this.target != 2) {
                        QuestionFragment.this.dialogSeekBar.setProgress(0);
                        QuestionFragment.this.dialogButton.setText("播放");
                    }
                }
            });
            return;
        } catch(IOException e) {
            // Both players are released and nulled, so the next tap builds them again.
            this.refresh();
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void initViews(View view) {
        // One flag, noteShown, shows or hides the dialog text, the question text and the note area
        // together.
        int visibility = this.question.noteShown ? View.VISIBLE : View.GONE;
        this.dialogText.setVisibility(visibility);
        this.questionText.setVisibility(visibility);
        this.noteLayout.setVisibility(visibility);
    }

    /**
     * Pauses rather than releases the players, so a later tap resumes where playback stopped; only
     * the dialog button label is reset, since the question button's label is never changed.
     */
    @Override
    public void bindListeners() {
        if(this.questionPlayer != null && this.questionPlayer.isPlaying()) {
            this.questionPlayer.pause();
        }
        if(this.dialogPlayer != null && this.dialogPlayer.isPlaying()) {
            this.dialogPlayer.pause();
            this.dialogButton.setText("播放");
        }
    }

    /**
     * Synchronized on the fragment, the lock the timer task also holds, so the task never reads a
     * player while it is being released. A playing player is stopped before release, and nulling
     * both lets the buttons and loadData() build them again.
     */
    @Override
    public synchronized void refresh() {
        if(this.questionPlayer != null) {
            if(this.questionPlayer.isPlaying())
                this.questionPlayer.stop();
            this.questionPlayer.release();
            this.questionPlayer = null;
        }

        if(this.dialogPlayer != null) {
            if(this.dialogPlayer.isPlaying())
                this.dialogPlayer.stop();
            this.dialogPlayer.release();
            this.dialogPlayer = null;
        }
    }

    /**
     * Stores the letter as userAnswer and checks it, after which resultState is read. Feedback is
     * given only in mode 1: a correct answer shows the right mark and a toast and moves on through
     * ExerciseActivity.goToNextQuestion(), so the host must be that activity; a wrong one shows
     * the wrong mark. In either case updateStats() runs and the counters are redrawn with the same
     * thresholds as onCreateView().
     */
    public static void selectOption(QuestionFragment fragment,char option) {
        fragment.question.userAnswer = String.valueOf(option);
        fragment.question.checkAnswer();
        if(fragment.target == 1) {
            if(fragment.question.resultState == 1) {
                fragment.indicatorIcon.setImageResource(R.drawable.right);
                Toast.makeText(fragment.activity,"回答正确！",Toast.LENGTH_SHORT).show();
                ((ExerciseActivity)fragment.activity).goToNextQuestion();
            } else {
                fragment.indicatorIcon.setImageResource(R.drawable.error);
            }
            fragment.question.updateStats();
            fragment.studyCountText.setText(String.format(Locale.CHINA, "%d/%d", fragment.question.errorCount, fragment.question.totalCount));
            if(fragment.question.accuracy > fragment.settings.goodThreshold) {
                fragment.accuracyText.setTextColor(fragment.getResources().getColor(R.color.good));
            } else if(fragment.question.accuracy < fragment.settings.failureThreshold) {
                fragment.accuracyText.setTextColor(fragment.getResources().getColor(R.color.failure));
            } else {
                fragment.accuracyText.setTextColor(fragment.getResources().getColor(R.color.passing));
            }
            fragment.accuracyText.setText(String.format("%.0f%%", fragment.question.accuracy));
        }
    }

    public final void startProgressTimer() {
        // The null check keeps one timer per fragment; onDestroyView() cancels and clears it. It polls every
        // 500 ms, starting at once, and moves the seek bar only while the dialog plays, holding the
        // fragment's lock so that refresh cannot release the player meanwhile.
        if(this.progressTimer == null) {
            this.progressTimer = new Timer();
            this.progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized(QuestionFragment.this) {
                        if(QuestionFragment.this.dialogPlayer != null && QuestionFragment.this.dialogPlayer.isPlaying())
                            QuestionFragment.this.dialogSeekBar.setProgress(QuestionFragment.this.dialogPlayer.getCurrentPosition());
                    }
                }
            },0L,500L);
        }
    }
}
