/*
 * A question page for the dialogue categories: it plays a downloaded prompt recording, records the
 * learner's spoken answer to a file and lets them play that recording back. An AudioCache fetches
 * the stem audio and reports back through the handler. Once the audio is cached, loadData writes
 * the bytes to a local file and starts a MediaPlayer. onResume starts a half-second Timer that
 * copies both players' positions to their seek bars. onDestroyView cancels the timer and releases
 * the recorder and players through refresh. Finishing a recording stores the file name as the
 * question's answer.
 */
package app.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 会话题（404-406）：播放对话音频，录音作答（考试到 m<position>.m4a，练习到 q<题号>.m4a），回放录音。
 * target: 1 练习，2 考试，3 回顾。
 */
public class DialogueFragment extends BaseFragment {
    public Activity context;
    public DetailedQuestion question;
    /**
     * Index of this page; it names the exam and review recording and the local copy of the prompt
     * audio.
     */
    public int position;
    public int target;

    /**
     * Null when the question has no stem, and then the prompt can never be played.
     */
    public AudioCache audioLoader;
    /**
     * notePlayer plays the prompt and recordPlayer the learner's recording. Each is null until it
     * is created and is set back to null when released.
     */
    public MediaPlayer notePlayer, recordPlayer;
    /**
     * Non-null exactly while a recording runs; the record button uses this to choose between start
     * and stop.
     */
    public MediaRecorder recorder;
    public File recordFile;
    /**
     * Created once in onResume and cancelled in onDestroyView; the null check in onResume keeps a
     * second resume from scheduling another timer.
     */
    public Timer progressTimer;

    public TextView titleText, dialogText, noteText;
    public Button notePlayButton, recordButton, answerPlayButton;
    public SeekBar noteSeekBar, answerSeekBar;

    /**
     * Receives the download result for messages with what 1 whose obj equals this loader's file
     * name, where arg1 1 means success. A success marks the cache and starts playback only while
     * the page is marked loaded; anything else shows a failure toast.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && audioLoader != null && audioLoader.fileName.equals(msg.obj)) {
                if (msg.arg1 == 1) {
                    audioLoader.setCached(true);
                    if (loaded) loadData();
                } else {
                    Toast.makeText(context, "下载文件失败，请检查网络或联系客服！", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialogue, container, false);
        context = getActivity();
        Bundle bundle = getArguments();
        position = bundle.getInt("position");
        question = bundle.getParcelable("question");
        // Defaults to practice (1) when the argument is absent.
        target = bundle.getInt("target", 1);
        // Without a question the fragment returns no view, so none of the view fields below are
        // set.
        if (question == null) {
            Toast.makeText(context.getApplicationContext(), "数据错误！", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Practice recordings are keyed by question id, so the same question always reuses its
        // file. Exam and review recordings are keyed by page position: position 3 gives m3.m4a in
        // the app's external files directory.
        recordFile = new File(context.getExternalFilesDir("").getAbsolutePath() + (target == 1 ? "/q" + question.questionId : "/m" + position) + ".m4a");
        if (question.stem != null && !question.stem.isEmpty())
            audioLoader = new AudioCache(question.stem, handler, 1);

        titleText = view.findViewById(R.id.textViewDialogueTitle);
        dialogText = view.findViewById(R.id.textViewDialogueText);
        noteText = view.findViewById(R.id.textViewDialogueNote);
        // Category 404 is titled as read-aloud, 405 as answer-the-question, and anything else as
        // conversation.
        titleText.setText(question.category == 404 ? "朗读题" : (question.category == 405 ? "回答问题" : "会话题"));
        dialogText.setText(SystemData.formatRichText(question.option4, handler));
        // The text size scales with the global zoom level: 16 at level 1, 24 at level 1.5.
        dialogText.setTextSize(16 * SystemData.zoomLevel);
        noteText.setText(SystemData.formatRichText(question.note, handler));
        notePlayButton = view.findViewById(R.id.buttonDialoguePlay);
        noteSeekBar = view.findViewById(R.id.seekBarDialogue);
        recordButton = view.findViewById(R.id.buttonDialogueRecord);
        answerPlayButton = view.findViewById(R.id.buttonDialogueAnswerPlay);
        answerSeekBar = view.findViewById(R.id.seekBarDialogueAnswer);

        notePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a player, the button toggles pause and resume. Without one, it starts
                // playback once the audio is cached; otherwise it tells the user the download is
                // still running.
                if (notePlayer != null && notePlayer.isPlaying()) {
                    notePlayer.pause();
                    notePlayButton.setText("播放");
                } else if (notePlayer != null) {
                    notePlayer.start();
                    notePlayButton.setText("暂停");
                } else if (audioLoader != null && audioLoader.cached) {
                    loadData();
                } else {
                    Toast.makeText(context.getApplicationContext(), "正在下载文件，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        noteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the drag ends. The bar's units are milliseconds
                // because loadData sets its maximum to the player's duration.
                if (notePlayer != null) notePlayer.seekTo(noteSeekBar.getProgress());
            }
        });
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        // Playback of the learner's recording is handled by RecordPlayClickListener, which is
        // given this fragment.
        answerPlayButton.setOnClickListener(new RecordPlayClickListener(this));
        // 考试时没有进度条；回顾时不再录音。
        if (target == 2) {
            noteSeekBar.setVisibility(View.GONE);
        } else if (target == 3) {
            recordButton.setVisibility(View.GONE);
        }
        // Applies the visibility rules to the newly found views before the view is returned.
        initViews(view);
        return view;
    }

    public void startRecording() {
        // Any player of an earlier recording is released first, because the new recording
        // overwrites the same file.
        if (recordPlayer != null) {
            recordPlayer.release();
            recordPlayer = null;
        }
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordButton.setText("停止录音");
        } catch (IOException | RuntimeException e) {
            recorder.release();
            recorder = null;
            Toast.makeText(context, "无法录音，请授予录音权限。", Toast.LENGTH_SHORT).show();
        }
    }

    public void stopRecording() {
        try {
            // stop can throw, for instance when too little was recorded; the error is only logged
            // and the recorder is still released.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        recordButton.setText("录音");
        // The answer is the file name only, and it is set even when stop failed.
        question.userAnswer = recordFile.getName();
    }

    @Override
    public void loadData() {
        // Does nothing until the audio has been downloaded and its bytes are in memory.
        if (audioLoader == null || !audioLoader.cached || audioLoader.data == null) return;
        // An existing player is only resumed, so repeated calls never rebuild it or rewrite the
        // file.
        if (notePlayer != null) {
            if (!notePlayer.isPlaying()) notePlayer.start();
            return;
        }
        notePlayer = new MediaPlayer();
        try {
            // The cached bytes are written to the app's private files directory under the page
            // position, so MediaPlayer can open them by path.
            File file = new File(context.getFilesDir() + "/dialogue" + position + ".mp3");
            FileOutputStream out = new FileOutputStream(file);
            out.write(audioLoader.data);
            out.close();
            notePlayer.setDataSource(file.getAbsolutePath());
            notePlayer.prepare();
            notePlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            // The seek bar's range is the duration in milliseconds, matching the positions the
            // timer writes into it.
            noteSeekBar.setMax(notePlayer.getDuration());
            notePlayer.start();
            notePlayButton.setText("暂停");
        } catch (IOException e) {
            // Reset to null on failure, so a later tap retries from the beginning.
            notePlayer = null;
            e.printStackTrace();
        }
    }

    /**
     * 考试中只有朗读题（404）显示对话文本；提示在显示答案或回顾时才出现。
     */
    @Override
    public void initViews(View view) {
        // The view argument is not read, which is why onResume can pass null.
        int visibility = (question.noteShown || target == 3) ? View.VISIBLE : View.GONE;
        dialogText.setVisibility(target == 2 && question.category != 404 ? visibility : View.VISIBLE);
        noteText.setVisibility(visibility);
    }

    @Override
    public void bindListeners() {
        // Pauses both players without releasing them, so playback resumes where it stopped; the
        // prompt button's label goes back to play.
        if (notePlayer != null && notePlayer.isPlaying()) {
            notePlayer.pause();
            notePlayButton.setText("播放");
        }
        if (recordPlayer != null && recordPlayer.isPlaying()) recordPlayer.pause();
    }

    @Override
    public void refresh() {
        // A running recording is stopped first so its file is finished and recorded as the answer.
        // Both players are then released, and later taps rebuild them.
        if (recorder != null) stopRecording();
        if (notePlayer != null) {
            notePlayer.release();
            notePlayer = null;
        }
        if (recordPlayer != null) {
            recordPlayer.release();
            recordPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews(null);
        // In the exam the prompt starts by itself on every resume, provided its audio is already
        // cached.
        if (target == 2) loadData();
        // Positions are copied every 500 ms from the timer's own thread, and only while a player
        // is playing.
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (notePlayer != null && notePlayer.isPlaying())
                        noteSeekBar.setProgress(notePlayer.getCurrentPosition());
                    if (recordPlayer != null && recordPlayer.isPlaying())
                        answerSeekBar.setProgress(recordPlayer.getCurrentPosition());
                }
            }, 0, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With loaded cleared, a download result that arrives while the page is paused is cached
        // but does not start playback.
        loaded = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending messages are removed first, so no download result reaches views that are being
        // torn down.
        handler.removeCallbacksAndMessages(null);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        refresh();
    }
}
