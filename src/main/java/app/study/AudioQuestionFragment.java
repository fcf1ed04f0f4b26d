/*
 * Shows a listening question with twenty answer boxes, a play button, a seek bar, a reference key
 * and a marking button, and varies the layout and buttons by the target mode taken from the
 * arguments. onCreateView fills the boxes from a saved semicolon-separated answer and starts an
 * AudioCache for the question stem. The download result arrives on downloadHandler, which marks
 * the cache ready. loadData then writes the cached bytes to a file and builds the MediaPlayer. A
 * timer started in onResume copies the player position to the seek bar. refresh, called from
 * onDestroyView, releases the player and saves the boxes back into the question's userAnswer.
 */
package app.study;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
 * 听力
 */
public class AudioQuestionFragment extends BaseFragment {
    public Button testButton;
    public Button codeButton;
    public Button playButton;
    public Button markButton;
    public SimpleQuestion question;

    /**
     * Display mode from the "target" argument, default 1. In mode 2 the marking, test and code
     * buttons and the seek bar are hidden, loading starts in onResume, and the play button can
     * only start playback. In mode 3 the key is shown and the test and marking buttons are hidden.
     */
    public int targetMode;
    /**
     * Twenty boxes; box i holds the answer to item i+1 and is marked against keys[i].
     */
    public EditText answerInputs[];
    /**
     * The saved answer split on ';', or null when no non-empty answer was passed.
     */
    public String answers[];
    public TextView keyView;

    public ScoreConfig config;
    public android.app.Activity activity;
    public SeekBar seekBar;
    public Timer progressTimer;
    /**
     * Null until loadData builds it from the cached audio. refresh releases it and sets it back to
     * null, and after that the next play click calls loadData again.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Download of the stem audio. It stays null when the question has no stem, and then loadData
     * returns at once.
     */
    public AudioCache audioTask;

    /**
     * Runs on the main thread for download results. A result with arg1 == 1 marks the audio
     * cached; any other value shows the failure toast. On success the key is also shown if the
     * note is already shown or the mode is 3.
     */
    @SuppressLint("HandlerLeak")
    public Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = (String)msg.obj;
            // Only messages with what 1 whose URL equals this fragment's stem file name are
            // handled; messages for any other URL are ignored.
            if(msg.what== 1 && audioTask.fileName.equals(url)){
                if(msg.arg1==1){
                    audioTask.setCached(true);
                    if(question.noteShown||targetMode == 3){
                        keyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(activity,"下载文件失败，请检查网络或联系客服！",Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.fragment_type407,container, false);
        activity = getActivity();
        config = SystemData.currentCourse;
        Bundle data = getArguments();
        int index = data.getInt("position");
        question = data.getParcelable("question");
        targetMode = data.getInt("target",1);
        String answer = data.getString("answer");
        answerInputs = new EditText[20];
        answerInputs[0] = view.findViewById(R.id.editTextType407No1);
        answerInputs[1] = view.findViewById(R.id.editTextType407No2);
        answerInputs[2] = view.findViewById(R.id.editTextType407No3);
        answerInputs[3] = view.findViewById(R.id.editTextType407No4);
        answerInputs[4] = view.findViewById(R.id.editTextType407No5);
        answerInputs[5] = view.findViewById(R.id.editTextType407No6);
        answerInputs[6] = view.findViewById(R.id.editTextType407No7);
        answerInputs[7] = view.findViewById(R.id.editTextType407No8);
        answerInputs[8] = view.findViewById(R.id.editTextType407No9);
        answerInputs[9] = view.findViewById(R.id.editTextType407No10);
        answerInputs[10] = view.findViewById(R.id.editTextType407No11);
        answerInputs[11] = view.findViewById(R.id.editTextType407No12);
        answerInputs[12] = view.findViewById(R.id.editTextType407No13);
        answerInputs[13] = view.findViewById(R.id.editTextType407No14);
        answerInputs[14] = view.findViewById(R.id.editTextType407No15);
        answerInputs[15] = view.findViewById(R.id.editTextType407No16);
        answerInputs[16] = view.findViewById(R.id.editTextType407No17);
        answerInputs[17] = view.findViewById(R.id.editTextType407No18);
        answerInputs[18] = view.findViewById(R.id.editTextType407No19);
        answerInputs[19] = view.findViewById(R.id.editTextType407No20);
        // A saved answer fills the boxes only when it splits into exactly 20 parts. For example
        // "a;b" gives 2 parts, so every box is cleared instead.
        if(answer!=null&&answer.length()>0){
            answers = answer.split(";");
            if (answers.length == 20) {
                for (int i = 0; i < 20; i++) {
                    answerInputs[i].setText(answers[i]);
                }
            } else {
                for (int i = 0; i < 20; i++) {
                    answerInputs[i].setText("");
                }
            }
        } else {
            answers = null;
        }
        if(question==null){
            Toast.makeText(activity.getApplicationContext(),"数据错误！",Toast.LENGTH_SHORT).show();
            return null;
        }
        // Without a stem there is no audioTask, so the play button's call to loadData does
        // nothing.
        if(question.stem!=null && !question.stem.isEmpty()){
            audioTask = new AudioCache(question.stem, downloadHandler, 1);
        }

        testButton = view.findViewById(R.id.buttonType407Test);
        playButton = view.findViewById(R.id.buttonType407Play);
        markButton = view.findViewById(R.id.buttonType407Marking);
        codeButton = view.findViewById(R.id.buttonType407Code);

        // With a player, a paused one is started, and then mode 2 hides the button while other
        // modes relabel it 暂 停. A playing one is paused, which mode 2 does not allow. Without a
        // player, loadData is asked to build one, and it does so only once the download has been
        // cached.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        if(targetMode==2) {
                            playButton.setVisibility(View.INVISIBLE);
                        } else {
                            playButton.setText("暂 停");
                        }
                    } else {
                        if(targetMode==2) return;
                        mediaPlayer.pause();
                        playButton.setText("播 放");
                    }
                } else {
                    loadData();
                }
            }
        });
        keyView = view.findViewById(R.id.textViewType407Key);
        // The key must split into at least 20 parts, because both the key text and the marking
        // read keys[0] to keys[19].
        String keys[] = question.key.split(";");
        String keyText = "参考答案:\n";
        // Items are paired per line: odd numbers end with a tab and even ones with a newline, e.g.
        // " (1) A\t (2) B\n".
        for(int i = 1; i< 21; i++){
            keyText+=" ("+i+") "+keys[i-1] + (i%2==0?"\n":"\t");
        }
        keyView.setText(keyText);
        seekBar = view.findViewById(R.id.seekBarType407);
        seekBar.setOnClickListener(new AudioPlayClickListener(this));

        testButton.setOnClickListener(new ExerciseStartListener(this));

        // Each box is compared exactly, case and spaces included, with its key part. A match
        // clears the background, and a miss is painted yellow (0xffffff00). More than 5 misses
        // fails with a fixed 20-point deduction; otherwise each miss costs one point, so 3 misses
        // pass with 3 deducted.
        markButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int wrongCount = 0;
                for(int i =0; i<20; i++){
                    if(keys[i].equals(answerInputs[i].getText().toString())){
                        answerInputs[i].setBackgroundColor(0);
                    } else {
                        answerInputs[i].setBackgroundColor(0xffffff00);
                        wrongCount++;
                    }
                }
                if(wrongCount>5){
                    new android.app.AlertDialog.Builder(activity)
                            .setTitle("未通过")
                            .setMessage("错误组数超过5个，扣20分。")
                            .setPositiveButton("好的", null)
                            .create().show();
                } else {
                    new android.app.AlertDialog.Builder(activity)
                            .setTitle("通过")
                            .setMessage("扣"+wrongCount+"分, 通过测试。")
                            .setPositiveButton("好的", null)
                            .create().show();
                }
            }
        });
        if(targetMode == 2){
            markButton.setVisibility(View.GONE);
            testButton.setVisibility(View.GONE);
            codeButton.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
        } else if(targetMode == 3){
            keyView.setVisibility(View.VISIBLE);
            testButton.setVisibility(View.GONE);
            markButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void initViews(android.view.View view) {
        // Key visibility here follows noteShown only. This overrides whatever onCreateView set for mode 3.
        if(question.noteShown) keyView.setVisibility(android.view.View.VISIBLE);
        else keyView.setVisibility(android.view.View.GONE);
    }

    @Override
    public void onDestroyView() {
        // The progress timer is cancelled before refresh releases the player and saves the boxes.
        super.onDestroyView();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mode 2 plays on resume without a click. If the download has not finished yet, loadData
        // returns without effect.
        if(targetMode == 2) {
            loadData();
        }
        // There is one timer per fragment; onDestroyView cancels and clears it. Every 500 ms it
        // copies the player position in milliseconds to the seek bar, off the main thread, holding
        // the fragment's lock so that refresh cannot release the player meanwhile.
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (AudioQuestionFragment.this) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            // 获取播放进度
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        }
                    }
                }
            }, 0, 500);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the inherited loaded flag.
        loaded = false;
    }

    @Override
    public void loadData() {
        // Nothing happens until the audio is cached. An existing player is only resumed if paused.
        // Otherwise the cached bytes are written to a file and a new player is prepared
        // synchronously with prepare() and started.
        if(audioTask == null||!audioTask.cached) return;
        if(mediaPlayer!=null) {
            if(!mediaPlayer.isPlaying()){
                mediaPlayer.start();
                playButton.setText("暂 停");
            }
            return;
        }
        // If the audio is cached but has no bytes, the method returns before any player is
        // created.
        if(audioTask.data==null) return;
        mediaPlayer = new MediaPlayer();
        try {
            // MediaPlayer is given a file path, so the cached bytes are written first to
            // question<question id>.mp3 in the app's files directory.
            File mp3File = new File(activity.getFilesDir()+"/question"+question.questionId+".mp3");
            FileOutputStream fileOutputStream = new FileOutputStream(mp3File);
            fileOutputStream.write(audioTask.data);
            fileOutputStream.close();
            mediaPlayer.setDataSource(mp3File.getAbsolutePath());
            mediaPlayer.prepare();

            // 设置播放完成监听器，播放完成后重新开始播放
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                    // Playback goes on, so the button offers pause. Mode 2 is skipped, where the
                    // button already reads 重 播.
                    if (targetMode != 2) {
                        seekBar.setProgress(0);
                        playButton.setText("暂 停");
                    }
                }
            });
            mediaPlayer.start();
            playButton.setText("暂 停");
            // Mode 2 labels the button 重 播 and never sets the seek bar range or listener, because
            // its seek bar is hidden. Other modes use the duration in milliseconds as the maximum,
            // the same unit the timer writes as progress.
            if(targetMode == 2) playButton.setText("重 播");
            else{
                seekBar.setMax(mediaPlayer.getDuration());
                seekBar.setOnSeekBarChangeListener(new FragmentSeekListener(this));
            }
        } catch (IOException e) {
            // The half-built player is released and cleared, so the next call starts over.
            mediaPlayer.release();
            mediaPlayer = null;
            e.printStackTrace();
        }
    }

    @Override
    public void bindListeners() {
        // A playing player is paused and the button is relabelled 播放, written without the space
        // used by the other labels.
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setText("播放");
        }
    }

    @Override
    public synchronized void refresh() {
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
        }
        // userAnswer is rebuilt from empty: each of the 20 boxes is followed by ';'. For example
        // boxes "A", "", "C" begin "A; ;C;".
        question.userAnswer = "";
        String userAnswer;
        for(int i =0; i< 20; i++){
            userAnswer = answerInputs[i].getText().toString();
            // A blank box is stored as one space. This way all 20 entries survive split(";"),
            // which would drop trailing empty strings and break the 20-part check in onCreateView.
            if(userAnswer.isEmpty()) userAnswer = " ";
            question.userAnswer = new StringBuilder().append(question.userAnswer).append(userAnswer).append(";").toString();
        }
    }
}
