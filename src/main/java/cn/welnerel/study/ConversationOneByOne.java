/*
 * Plays a course's conversation questions one at a time with their audio. onCreate builds the
 * chapter radio buttons from content_hh rows and restores the play count and interval from
 * SystemData.prefs. Choosing a chapter loads that chapter's rows of the question table into
 * questionList and shows the first one. The chapter, previous, next, play and play-count handlers,
 * and message 22, go through showQuestion, which releases the previous MediaPlayer, prepares a new
 * one from the local audio file or starts a download, and resets repeatCount. Playback itself
 * begins only when a message 23 reaches playHandler, and currentIndex, questionCount and
 * mediaPlayer are shared by the buttons, the handler and showQuestion.
 */
package cn.welnerel.study;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.study.DetailedQuestion;
import app.study.PlaybackCompletionListener3;
import app.study.ScoreConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConversationOneByOne extends AppCompatActivity {

    /**
     * Captured from SystemData when the activity object is built, so reassigning
     * SystemData.currentCourse later does not change this field, while showQuestion reads
     * SystemData.currentCourse directly for the download folder.
     */
    public ScoreConfig currentCourse = SystemData.currentCourse;
    public RadioGroup chapterGroup; // 章节单选框列表
    public int[] chapterIds; // 章节id列表
    public TextView questionLabel, positionLabel; // TextView控件：问题，位置
    public Button playButton; // 播放/暂停按钮
    public EditText intervalInput; // 间隔秒数的输入框

    public SQLiteDatabase contentDatabase = SystemData.courseDb; // 课程内容数据库
    public SQLiteDatabase questionDatabase = SystemData.userDb; // 题目数据库
    public List<DetailedQuestion> questionList; // 问题列表
    /**
     * questionCount is set from the cursor row count when a chapter is chosen and stays 0 until
     * then; it bounds currentIndex in the previous and next buttons and in message 22.
     */
    public int firstChapterId = 0, currentIndex = 0, questionCount = 0; // 第一个章节单选框的id，当前题目下标，题目总数
    /**
     * playCount is stored one lower than the chosen button's label (0, 1 or 2), or
     * Integer.MAX_VALUE for ∞; intervalSeconds mirrors the interval text box.
     */
    public int playCount, intervalSeconds;
    /**
     * Copied from playCount in showQuestion and decremented each time message 23 starts the
     * player.
     */
    public int repeatCount; // 当前题目剩余的重复播放次数
    public MediaPlayer mediaPlayer;

    /**
     * The player is released here as well as in onDestroy; stopAudio does nothing once mediaPlayer
     * is null, so the second call has no effect.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopAudio();
    }

    /**
     * Repeats the orientation check from onCreate so the action bar follows rotations delivered to
     * the running activity, not just the orientation it started in.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 横屏则隐藏actionBar，竖屏则显示
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_one_by_one);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏：显示ActionBar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        } else {
            // 横屏：隐藏ActionBar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        RadioButton radioButton;
        float zoom = SystemData.zoomLevel;

        // 初始化播放次数和间隔时间
        playCount = SystemData.prefs.getInt("conversation_play_nubmer", 1);
        // A stored negative count becomes 0, which checks the first button, labelled 1.
        playCount = playCount < 0 ? 0 : playCount;
        intervalSeconds = SystemData.prefs.getInt("conversation_play_interval_seconds", 5);
        // A negative interval falls back to the default of 5 seconds rather than 0.
        intervalSeconds = intervalSeconds < 0 ? 5 : intervalSeconds;

        // 初始化播放次数：1,2,3,∞
        RadioGroup playCountGroup = findViewById(R.id.radioGroupOneByOneNumber);
        // Stored values 0 to 2 pick the button at the same child index; anything larger, including
        // Integer.MAX_VALUE for ∞, picks the fourth child. Example: a stored 1 checks child 1, the
        // button labelled 2.
        radioButton = playCount < 3 ? (RadioButton) playCountGroup.getChildAt(playCount) : (RadioButton) playCountGroup.getChildAt(3);
        radioButton.setChecked(true);
        radioButton = findViewById(R.id.radioButtonOneByOneOne);
        // All four buttons share one listener, which derives playCount from the clicked button's
        // label.
        radioButton.setOnClickListener(playCountClickListener);
        radioButton = findViewById(R.id.radioButtonOneByOneTwo);
        radioButton.setOnClickListener(playCountClickListener);
        radioButton = findViewById(R.id.radioButtonOneByOneThree);
        radioButton.setOnClickListener(playCountClickListener);
        radioButton = findViewById(R.id.radioButtonOneByOneMax);
        radioButton.setOnClickListener(playCountClickListener);

        // 设置播放间隔
        intervalInput = findViewById(R.id.editTextOneByOneIntervalSeconds);
        intervalInput.setText(String.valueOf(intervalSeconds));

        // 设置文本视图
        questionLabel = findViewById(R.id.textViewOneByOneQuestion);
        // Text size scales with SystemData.zoomLevel; at a zoom of 1.5 this gives 24.
        questionLabel.setTextSize(16 * zoom);
        positionLabel = findViewById(R.id.textViewOneByOnePosition);

        // Starts empty so showQuestion's isEmpty check works before any chapter has been chosen.
        questionList = new ArrayList<>();

        // 设置intervalInput的监听器
        intervalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box leaves intervalSeconds and the saved preference unchanged; any
                // non-empty text is parsed and saved on every edit.
                if (!s.toString().isEmpty()) {
                    intervalSeconds = Integer.parseInt(s.toString());
                    SystemData.prefs.edit().putInt("conversation_play_interval_seconds", intervalSeconds).apply();
                }
            }
        });

        // 设置章节单选框列表
        chapterGroup = findViewById(R.id.radioGroupOneByOneChapter);
        // Chapters are the rows of content_hh whose column named by currentCourse.groupColumn
        // equals 1. With no rows, chapterIds stays null and the group stays empty.
        Cursor cursor = contentDatabase.query("content_hh",
                new String[]{"id", "title"},
                currentCourse.groupColumn + " = 1",
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // 根据数据库记录创建单选框添加到RadioGroup，并记录其id到chapterIds
            chapterIds = new int[cursor.getCount()];
            int index = 0;
            do {
                chapterIds[index] = cursor.getInt(0);
                radioButton = new RadioButton(this);
                radioButton.setText(cursor.getString(1));
                radioButton.setTextSize(16 * zoom);
                radioButton.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                chapterGroup.addView(radioButton);
                index++;
            } while (cursor.moveToNext());
            // The first generated button's id is the base for turning a checked id back into an
            // index into chapterIds.
            firstChapterId = chapterGroup.getChildAt(0).getId();
            cursor.close();
        } else if (cursor != null) cursor.close();
        // 设置章节单选框列表的监听器
        chapterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (intervalInput.hasFocus()) {
                    intervalInput.clearFocus();
                }
                // This relies on the added buttons getting consecutive ids in insertion order: if
                // the first button's id is 5, checking id 7 selects chapterIds[2].
                int index = checkedId - firstChapterId; // 根据firstChapterId获取章节id的索引
                Cursor cursor = questionDatabase.query("question",
                        null,
                        "content_id = " + chapterIds[index] + " and type = 406 and del = 0",
                        null, null, null, null);
                // A chapter with no matching rows leaves questionList, currentIndex and
                // questionCount from the previous chapter untouched, and nothing is replayed.
                if (cursor != null && cursor.moveToFirst()) {
                    if (!questionList.isEmpty()) // 若为空，则不清空
                        questionList.clear();
                    currentIndex = 0; // 重置问题索引
                    questionCount = cursor.getCount(); // 更新问题总数
                    do {
                        // Each row becomes one DetailedQuestion; showQuestion later shows its
                        // option4 as the question text and uses its stem as the audio file name.
                        questionList.add(new DetailedQuestion(cursor));
                    } while (cursor.moveToNext());
                    showQuestion(ConversationOneByOne.this);
                    cursor.close();

                    // Message 23 starts the player only if showQuestion prepared one; when the
                    // audio must first be downloaded, mediaPlayer is null and this message has no
                    // effect.
                    Message message = Message.obtain();
                    message.what = 23;
                    playHandler.sendMessage(message);
                    playButton.setText("暂停");
                } else if (cursor != null) cursor.close();
            }
        });

        // 设置播放/停止按钮
        playButton = findViewById(R.id.buttonOneByOnePlay);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intervalInput.hasFocus())
                    intervalInput.clearFocus();
                // A non-null mediaPlayer means audio was prepared for the current question,
                // whether or not it is playing, so this branch acts as stop: the player is
                // released and the next press prepares the same question from the start.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playButton.setText("播放");
                } else {
                    // With no player, showQuestion rebuilds it for the current question and
                    // message 23 then starts it.
                    showQuestion(ConversationOneByOne.this);
                    Message message = Message.obtain();
                    message.what = 23;
                    playHandler.sendMessage(message);
                    playButton.setText("暂停");
                }
            }
        });

        // 设置上一题按钮
        Button button = findViewById(R.id.buttonOneByOneLast);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intervalInput.hasFocus())
                    intervalInput.clearFocus();
                // Moves back with wrap-around: with 5 questions, index 0 becomes 4. With no
                // questions loaded, the index becomes -1 and showQuestion only shows a toast.
                currentIndex--;
                if (currentIndex < 0)
                    currentIndex = questionCount - 1;
                showQuestion(ConversationOneByOne.this);

                Message message = Message.obtain();
                message.what = 23;
                playHandler.sendMessage(message);
                playButton.setText("暂停");
            }
        });

        // 设置下一题按钮
        button = findViewById(R.id.buttonOneByOneNext);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intervalInput.hasFocus())
                    intervalInput.clearFocus();
                // Moves forward with wrap-around: with 5 questions, index 4 becomes 0.
                currentIndex++;
                if (currentIndex >= questionCount)
                    currentIndex = 0;
                showQuestion(ConversationOneByOne.this);

                Message message = Message.obtain();
                message.what = 23;
                playHandler.sendMessage(message);
                playButton.setText("暂停");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAudio();
        questionList.clear();
        // Pending messages are dropped so none reaches the handler after the activity is gone.
        playHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Created by a field initializer, so it already exists when onCreate attaches it to the four
     * play-count buttons.
     */
    public View.OnClickListener playCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (intervalInput.hasFocus())
                intervalInput.clearFocus();
            // The first character of the label minus 49, the code of '1', gives the value: label 3
            // gives 51 - 49 = 2.
            String text = ((RadioButton) view).getText().toString();
            if (text.equals("∞"))
                playCount = Integer.MAX_VALUE;
            else
                playCount = text.charAt(0) - 49; // 将字符类型的1 2 3处理为实际播放次数 0 1 2
            SystemData.prefs.edit().putInt("conversation_play_nubmer", playCount).apply();
            // The new count takes effect by re-showing the current question, which resets
            // repeatCount and restarts its audio; with no questions loaded only the preference is
            // saved.
            if (questionList != null && questionList.size() > 0) {

                showQuestion(ConversationOneByOne.this);
                Message message = Message.obtain();
                message.what = 23;
                playHandler.sendMessage(message);
                playButton.setText("暂停");
            }
        }
    };

    /**
     * 处理播放消息：22 切换到下一题，23 开始播放，24 音频下载完成后重新显示题目
     */
    @SuppressLint("HandlerLeak")
    public Handler playHandler = new Handler() {
        // A Handler built with no arguments is bound to the thread that creates the activity, so
        // these cases run on the UI thread and may touch views and mediaPlayer.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 22: {
                    // 切换到下一题
                    currentIndex++;
                    // Only prepares the next question, wrapping to index 0 after the last; nothing
                    // plays until a 23 message follows.
                    if (currentIndex >= questionCount) {
                        currentIndex = 0;
                    }
                    showQuestion(ConversationOneByOne.this);
                }
                break;

                case 23: {
                    //开始播放
                    if (mediaPlayer != null) { // 音频已准备好才播放
                        // Reached only when showQuestion prepared a player; repeatCount drops by
                        // one for each start.
                        mediaPlayer.start();
                        repeatCount--;
                    }
                }
                break;

                // Arrives after the download started in showQuestion. Showing the question again
                // now finds the local file and prepares the player, but does not start it. A failed
                // download (arg1 0) is not retried here, or it would download forever.
                case 24: {
                    // 音频下载完成，重新显示题目并准备音频
                    if (msg.arg1 == 1) showQuestion(ConversationOneByOne.this);
                }
                break;
            }
        }
    };

    /**
     * 显示当前题目并准备其音频；本地没有音频时先下载
     */
    public static void showQuestion(ConversationOneByOne activity) {
        if (activity.questionList.isEmpty()) { // 没有题目
            Toast.makeText(activity, "没有试题", Toast.LENGTH_SHORT).show();
            return;
        }

        // 如果currentIndex值大于questionList的长度
        if (activity.currentIndex > activity.questionList.size()) {
            activity.currentIndex = 0;
        }

        // 显示问题文本和序号
        activity.positionLabel.setText(String.format(Locale.CHINA, "%d/%d", activity.currentIndex + 1, activity.questionCount));
        activity.questionLabel.setText(activity.questionList.get(activity.currentIndex).option4);

        // The previous player is released before a new one is assigned, so this field never holds
        // more than one MediaPlayer.
        activity.stopAudio();
        // repeatCount is reset for every shown question, including re-shows after a download or a
        // play-count change.
        activity.repeatCount = activity.playCount;
        // 获取音频文件名
        String mp3FileName = activity.questionList.get(activity.currentIndex).stem;
        // An empty or null stem means the question has no audio and the player stays released.
        // Otherwise a missing file is fetched from the current course's folder, and mediaPlayer
        // stays null until message 24 shows the question again.
        if (mp3FileName != null && !mp3FileName.isEmpty()) {
            File mp3File = new File(SystemData.getImageDir() + mp3FileName);
            // A file of 10 bytes or fewer counts as missing and goes to the download branch.
            if (mp3File.exists() && mp3File.length() > 10L) {
                byte[] mp3Bytes = SystemData.loadFileBytes(mp3FileName);
                // When the bytes cannot be read, mediaPlayer stays null after stopAudio, so a
                // following 23 message plays nothing.
                if (mp3Bytes == null) return;
                activity.mediaPlayer = new MediaPlayer();
                // 写入临时文件后交给MediaPlayer播放
                File tempFile = new File(activity.getFilesDir() + "/question.mp3");
                try {
                    FileOutputStream stream = new FileOutputStream(tempFile);
                    if (mp3Bytes != null) {
                        try {
                            stream.write(mp3Bytes);
                        } finally {
                            stream.close();
                        }
                        activity.mediaPlayer.setDataSource(tempFile.getAbsolutePath());
                        // prepare() is synchronous, so the player is ready when this returns and a
                        // 23 message can start it at once.
                        activity.mediaPlayer.prepare();
                        activity.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener3(activity));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // On a write or prepare failure the partly built player is released, leaving
                    // mediaPlayer null again.
                    activity.stopAudio();
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.stopAudio();
                }
            } else {
                // 本地没有音频，下载完成后通过消息24重新显示
                SystemData.startDownload(mp3FileName, SystemData.currentCourse.folder, activity.playHandler, 24, null);
            }
        }
    }

    /**
     * Stops only when playing, then releases and clears the field, so calling it with no player
     * does nothing.
     */
    public final void stopAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
