/*
 * Shows one composite listening question made of four sub-questions, each answered with one of
 * four radio buttons A to D, and keeps its score, study counts and user note. onCreateView reads
 * the question and mode from the arguments and binds every view. It also starts AudioCache loads
 * for the stem image, the stem audio and, in layout 1, one audio file per sub-question, and each
 * load reports back through handler by a message code. Audio plays after the cached bytes are
 * written to a file and that path is handed to a MediaPlayer, in loadData for the stem or in
 * playOptionAudio for a sub-question. selectAnswer grades each click and updates that
 * sub-question's views, and refresh releases every player when the view goes away.
 */
package app.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.RadioGroup;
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

/*
 * 音频选择题（四项单选）
 */
public class Type403Fragment extends BaseFragment {
    /**
     * Multiplier copied from SystemData.zoomLevel and applied to the base 16 sp text size, so a
     * level of 1.25 gives 20 sp on every text view.
     */
    public float textScale;
    /**
     * Host activity, taken in onCreateView. It is the context for toasts, dialogs, resources and
     * the files directory, and it is cast to ExerciseActivity to move on after a right answer.
     */
    public Activity activity;
    /**
     * Course settings from SystemData.currentCourse: courseId picks layoutMode, and the two
     * thresholds pick the colour of each accuracy text.
     */
    public ScoreConfig scoreConfig;

    /**
     * Set once in onCreateView. Layout 1 also allocates optionLoaders and optionPlayers, which
     * stay null in layout 2. Code that touches them either checks this value or is reached only
     * from the replay buttons, which layout 2 removes.
     */
    public short layoutMode;   //1：每个小题有单独的音频，2：没有
    /**
     * Read from the "target" argument, with 1 as the default. selectAnswer changes icons and stats
     * only in mode 1, mode 2 limits replays and hides the stats and progress bar, and mode 3
     * disables every choice.
     */
    public int mode;   //三种模式 1：练习，2：考试，3：浏览
    /**
     * Reused in onCreateView as a holder for each sub-question's stored userAnswer while its radio
     * button is restored.
     */
    public String savedAnswer; //已保存的用户答案

    /**
     * Parent question whose subQuestions list is read at indexes 0 to 3 throughout, so it must
     * hold at least four entries, each with at least four choices.
     */
    public CompositeQuestion question;
    /**
     * stemPlayer plays the shared stem audio, and optionPlayers holds one lazily created player
     * per sub-question in layout 1. A null slot means that audio has not been prepared yet, and
     * refresh sets every slot back to null.
     */
    public MediaPlayer stemPlayer, optionPlayers[];
    /**
     * Download helpers tied to handler message codes: 1 for the image, 2 for the stem audio and 3
     * to 6 for sub-questions 0 to 3. A slot in optionLoaders stays null when that sub-question has
     * no audioSource.
     */
    public AudioCache imageLoader, stemLoader, optionLoaders[];

    /**
     * User database handle from SystemData.userDb. The note save writes through this field, while
     * the clear-error dialogs write to SystemData.userDb directly.
     */
    public SQLiteDatabase database;

    //控件
    public LinearLayout noteLayout;
    /**
     * resultIcons holds one right, error or neutral icon per sub-question, indexed like
     * subQuestions.
     */
    public ImageView stemImage,
            resultIcons[];
    /**
     * optionTexts hold the four sub-question titles. studyCountViews show "errors/total" and
     * accuracyViews the rounded accuracy for each sub-question, all indexed 0 to 3 like
     * subQuestions.
     */
    public TextView stemText,
            stemNoteText,
            optionTexts[],  //标题选项
            keyText,
            studyCountViews[],
            accuracyViews[];
    public RadioGroup optionGroups[];
    /**
     * Sixteen buttons named by letter and sub-question number, so optionC2 shows choices.get(2) of
     * sub-question index 1. Each click calls selectAnswer with that letter and index.
     */
    public RadioButton optionA1, optionB1, optionC1, optionD1,
            optionA2, optionB2, optionC2, optionD2,
            optionA3, optionB3, optionC3, optionD3,
            optionA4, optionB4, optionC4, optionD4;
    /**
     * Stem playback position in milliseconds, since its maximum is set to the player's duration.
     * It is hidden in exam mode.
     */
    public SeekBar progressBar;
    /**
     * playButton plays or pauses the stem, replayButtons[i] plays sub-question i's audio, and
     * editNoteButton toggles note editing.
     */
    public Button playButton,
            replayButtons[],
            editNoteButton;
    /**
     * Its enabled state doubles as the editing flag that editNoteButton reads.
     */
    public EditText noteInput;

    /**
     * Serves as the loop counter that fills the statistics views in onCreateView.
     */
    public int optionIndex;
    public Timer progressTimer; // 播放进度条定时器

    /**
     * Created on the thread that builds the fragment, so AudioCache results posted here run on
     * that thread's looper, where the views are touched. msg.obj carries the file name and arg1 is
     * 1 on success. A message whose name no longer matches the loader's fileName is ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String fileName = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    if (imageLoader.fileName.equals(fileName)) {
                        if (msg.arg1 == 1) {
                            imageLoader.setCached(true);
                            // A cache marked done but holding no bytes leaves the current picture
                            // unchanged; a failed load shows the error drawable.
                            if (imageLoader.data != null)
                                stemImage.setImageBitmap(BitmapFactory.decodeByteArray(imageLoader.data, 0, imageLoader.data.length));
                        } else
                            stemImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.errorimage));
                    }
                    break;
                case 2:
                    if (stemLoader.fileName.equals(fileName)) {
                        if (msg.arg1 == 1) {
                            stemLoader.setCached(true);
                            // Playback starts by itself only while loaded is set. onPause and
                            // refresh clear it, so a download that finishes off screen only marks
                            // the cache.
                            if (loaded) loadData();
                        } else
                            Toast.makeText(activity, "下载文件失败，请检查网络或联系客服！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    // Codes 3 to 6 map to sub-questions 0 to 3; for example, what 5 checks
                    // optionLoaders[2]. Success only marks the cache, and playback waits for the
                    // replay button.
                    if (optionLoaders[msg.what-3].fileName.equals(fileName)) {
                        if (msg.arg1 == 1) {
                            optionLoaders[msg.what - 3].setCached(true);
                        } else
                            Toast.makeText(activity, "下载文件失败，请检查网络或联系客服！" + fileName, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Renders the stem, the note and the sixteen choices again through formatRichText,
                // which is given this same handler. The sub-question titles are not set again
                // here.
                case 106:
                    stemText.setText(SystemData.formatRichText(question.stemText, handler));
                    stemNoteText.setText(SystemData.formatRichText(question.note, handler));

                    AudioQuestion subQuestion = question.subQuestions.get(0);
                    optionA1.setText(SystemData.formatRichText(subQuestion.choices.get(0), handler));
                    optionB1.setText(SystemData.formatRichText(subQuestion.choices.get(1), handler));
                    optionC1.setText(SystemData.formatRichText(subQuestion.choices.get(2), handler));
                    optionD1.setText(SystemData.formatRichText(subQuestion.choices.get(3), handler));

                    subQuestion = question.subQuestions.get(1);
                    optionA2.setText(SystemData.formatRichText(subQuestion.choices.get(0), handler));
                    optionB2.setText(SystemData.formatRichText(subQuestion.choices.get(1), handler));
                    optionC2.setText(SystemData.formatRichText(subQuestion.choices.get(2), handler));
                    optionD2.setText(SystemData.formatRichText(subQuestion.choices.get(3), handler));

                    subQuestion = question.subQuestions.get(2);
                    optionA3.setText(SystemData.formatRichText(subQuestion.choices.get(0), handler));
                    optionB3.setText(SystemData.formatRichText(subQuestion.choices.get(1), handler));
                    optionC3.setText(SystemData.formatRichText(subQuestion.choices.get(2), handler));
                    optionD3.setText(SystemData.formatRichText(subQuestion.choices.get(3), handler));

                    subQuestion = question.subQuestions.get(3);
                    optionA4.setText(SystemData.formatRichText(subQuestion.choices.get(0), handler));
                    optionB4.setText(SystemData.formatRichText(subQuestion.choices.get(1), handler));
                    optionC4.setText(SystemData.formatRichText(subQuestion.choices.get(2), handler));
                    optionD4.setText(SystemData.formatRichText(subQuestion.choices.get(3), handler));
                    break;
            }
        }
    };

    /**
     * Grades one click. The chosen letter is stored on sub-question position and checkAnswer sets
     * its resultState. The parent's resultState becomes 1 when the four states add up to exactly 4
     * and 0 otherwise; states 1, 1, 0, 1 add to 3, so the parent is wrong. In modes 2 and 3
     * nothing else changes on screen. The method is static and takes the fragment, so the
     * listeners pass Type403Fragment.this.
     */
    public static void selectAnswer(Type403Fragment fragment, String answer, int position) {
        Question subQuestion = fragment.question.subQuestions.get(position);
        subQuestion.userAnswer = answer;
        subQuestion.checkAnswer();

        //计算正确题目个数
        int correctCount = fragment.question.subQuestions.get(0).resultState
                + fragment.question.subQuestions.get(1).resultState
                + fragment.question.subQuestions.get(2).resultState
                + fragment.question.subQuestions.get(3).resultState;
        if (correctCount == 4) // 四道题全做对了
            fragment.question.resultState = 1;  //说明回答正确
        else
            fragment.question.resultState = 0;  //说明回答错误

        // Practice mode only. A right answer also shows a toast and asks ExerciseActivity to
        // advance, and that call happens before the stats below are refreshed.
        if (fragment.mode == 1) {
            if (subQuestion.resultState == 1) {
                fragment.resultIcons[position].setImageResource(R.drawable.right);
                Toast.makeText(fragment.activity, "回答正确！", Toast.LENGTH_SHORT).show();
                ((ExerciseActivity) fragment.activity).goToNextQuestion();
            } else {
                fragment.resultIcons[position].setImageResource(R.drawable.error);
            }

            // updateStats runs before errorCount, totalCount and accuracy are read, so the views
            // include this attempt. For example, 2 errors in 5 tries prints "2/5", and an accuracy
            // of 66.7 prints "67%".
            subQuestion.updateStats();
            fragment.studyCountViews[position].setText(String.format(Locale.CHINA, "%d/%d", subQuestion.errorCount, subQuestion.totalCount));
            double score = subQuestion.accuracy;
            fragment.accuracyViews[position].setText(String.format(Locale.CHINA, "%.0f%%", score));
            // The comparisons are strict. With goodThreshold 80 and failureThreshold 60, scores of
            // 80 and 60 both get the passing colour, 81 gets good and 59 gets failure.
            if (score > fragment.scoreConfig.goodThreshold)
                fragment.accuracyViews[position].setTextColor(fragment.getResources().getColor(R.color.good));
            else if (score < fragment.scoreConfig.failureThreshold)
                fragment.accuracyViews[position].setTextColor(fragment.getResources().getColor(R.color.failure));
            else
                fragment.accuracyViews[position].setTextColor(fragment.getResources().getColor(R.color.passing));
        }
    }

    /**
     * Plays sub-question index's audio. An existing player is started only when idle. Otherwise
     * the cached bytes are turned into a new player, and if they are not there yet a toast asks
     * the user to wait. It is reached only from the replay buttons, which are visible only in
     * layout 1, where optionLoaders and optionPlayers exist.
     */
    public static void playOptionAudio(Type403Fragment fragment, int index) {
        if (fragment.optionPlayers[index] != null) {
            // A tap while the audio is playing does nothing, so the audio is never restarted
            // mid-play.
            if (!fragment.optionPlayers[index].isPlaying()) {
                fragment.optionPlayers[index].start();
                // In exam mode the first tap creates the player and relabels the button. A later
                // tap that starts the existing player hides the button, which leaves one replay.
                if (fragment.mode == 2)
                    fragment.replayButtons[index].setVisibility(View.INVISIBLE);
            }
        } else if (fragment.optionLoaders[index] != null && fragment.optionLoaders[index].cached) {    // 缓存
            // A cache marked done but holding no bytes is ignored without any message.
            if (fragment.optionLoaders[index].data == null) return;
            fragment.optionPlayers[index] = new MediaPlayer();
            try {
                // MediaPlayer is given a file path, so the cached bytes are written to the app
                // files directory first. The name is the question's id and the index, e.g.
                // question 10021 and index 2 give "question10021_2.mp3".
                File file = new File(fragment.activity.getFilesDir() + "/question" + fragment.question.questionId + "_" + index + ".mp3");
                // Opening the stream replaces any earlier copy at this path, so a player rebuilt
                // after refresh reads freshly written bytes.
                FileOutputStream outputStream = new FileOutputStream(file);
                if (fragment.optionLoaders[index].data != null) {
                    outputStream.write(fragment.optionLoaders[index].data);
                    outputStream.close();
                    fragment.optionPlayers[index].setDataSource(file.getAbsolutePath());
                    // prepare is synchronous, so start can follow as soon as it returns.
                    fragment.optionPlayers[index].prepare();
                    fragment.optionPlayers[index].start();
                    if (fragment.mode == 2)
                        fragment.replayButtons[index].setText("重播");
                }
            } catch (IOException e) {
                // If the write or prepare fails, the half-built player is released and the slot
                // cleared, so the next tap runs the whole setup again.
                fragment.optionPlayers[index].release();
                fragment.optionPlayers[index] = null;
                e.printStackTrace();
            }
        } else {    // 文件尚未下载完成
            // Also reached when the loader slot is null because the sub-question has no
            // audioSource, not only while a download is running.
            Toast.makeText(fragment.activity.getApplicationContext(), "正在下载文件，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing loaded stops handler message 2 from starting stem playback while the fragment
        // is not in the foreground.
        loaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initViews is given no view here. It reapplies the noteShown visibility, which may have
        // changed while the fragment was paused.
        initViews(null);
        // Exam mode starts the stem audio on resume. That takes effect only if the audio is
        // already cached; otherwise handler message 2 starts it later, provided loaded is set by
        // then.
        if (mode == 2)
            loadData();
    }

    /**
     * Pending handler messages are dropped first so no late download or render result reaches
     * these views. The progress timer is then stopped, the players are released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_type403, container, false);
        textScale = SystemData.zoomLevel;
        activity = getActivity();
        database = SystemData.userDb;
        scoreConfig = SystemData.currentCourse;
        Bundle bundle = getArguments();
        int position = bundle.getInt("position");
        question = bundle.getParcelable("question");
        // mode falls back to 1, practice, when the "target" argument is absent.
        mode = bundle.getInt("target", 1);
        savedAnswer = bundle.getString("answer");
        // Without a question nothing can be bound, so a toast is shown and no view is returned.
        if (question == null) {
            Toast.makeText(activity.getApplicationContext(), "数据错误！", Toast.LENGTH_SHORT).show();
            return null;
        }

        // The last decimal digit of courseId picks the layout. 1021 % 10 = 1 gives layout 1,
        // 1003 gives layout 2, and 1007 is listed on its own to get layout 1.
        int lastDigit = scoreConfig.courseId % 10;
        // 1012 also ends in 2 and therefore gets layout 1.
        if (lastDigit == 1 || lastDigit == 2 || scoreConfig.courseId == 1007)
            layoutMode = 1;
        else
            layoutMode = 2;

        stemImage = view.findViewById(R.id.imageViewType403);
        stemText = view.findViewById(R.id.textViewType403Stem);
        stemNoteText = view.findViewById(R.id.textViewType403StemNote);
        optionTexts = new TextView[4];
        optionTexts[0] = view.findViewById(R.id.textViewType403Question1);
        optionTexts[1] = view.findViewById(R.id.textViewType403Question2);
        optionTexts[2] = view.findViewById(R.id.textViewType403Question3);
        optionTexts[3] = view.findViewById(R.id.textViewType403Question4);
        optionGroups = new RadioGroup[4];
        optionGroups[0] = view.findViewById(R.id.radioGroupType403Question1);
        optionGroups[1] = view.findViewById(R.id.radioGroupType403Question2);
        optionGroups[2] = view.findViewById(R.id.radioGroupType403Question3);
        optionGroups[3] = view.findViewById(R.id.radioGroupType403Question4);

        // The image row is shown only for a non-empty URL. If the loader already holds the file,
        // the picture is set now; otherwise handler message 1 sets it later.
        if (question.stemImageUrl != null && !question.stemImageUrl.isEmpty()) {
            stemImage.setVisibility(View.VISIBLE);
            imageLoader = new AudioCache(question.stemImageUrl, handler, 1);
            if (imageLoader.cached) {
                if (imageLoader.data != null)
                    stemImage.setImageBitmap(BitmapFactory.decodeByteArray(imageLoader.data, 0, imageLoader.data.length));
                else
                    stemImage.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.errorimage));
            }
        } else
            stemImage.setVisibility(View.GONE);
        // Created for every question, and playback waits until it reports cached.
        stemLoader = new AudioCache(question.stemAudioUrl, handler, 2);
        if (layoutMode == 1) {
            optionLoaders = new AudioCache[4];
            // A missing audioSource leaves that slot null, and playOptionAudio then shows the
            // downloading toast for it.
            if (question.subQuestions.get(0).audioSource != null) optionLoaders[0] = new AudioCache(question.subQuestions.get(0).audioSource, handler, 3);
            if (question.subQuestions.get(1).audioSource != null) optionLoaders[1] = new AudioCache(question.subQuestions.get(1).audioSource, handler, 4);
            if (question.subQuestions.get(2).audioSource != null) optionLoaders[2] = new AudioCache(question.subQuestions.get(2).audioSource, handler, 5);
            if (question.subQuestions.get(3).audioSource != null) optionLoaders[3] = new AudioCache(question.subQuestions.get(3).audioSource, handler, 6);
        }
        playButton = view.findViewById(R.id.buttonType403Dialog);
        progressBar = view.findViewById(R.id.seekBarType403Dialog);
        replayButtons = new Button[4];
        replayButtons[0] = view.findViewById(R.id.buttonType403Question1);
        replayButtons[1] = view.findViewById(R.id.buttonType403Question2);
        replayButtons[2] = view.findViewById(R.id.buttonType403Question3);
        replayButtons[3] = view.findViewById(R.id.buttonType403Question4);
        optionA1 = view.findViewById(R.id.radioButtonType403OptionA1);
        optionB1 = view.findViewById(R.id.radioButtonType403OptionB1);
        optionC1 = view.findViewById(R.id.radioButtonType403OptionC1);
        optionD1 = view.findViewById(R.id.radioButtonType403OptionD1);
        optionA2 = view.findViewById(R.id.radioButtonType403OptionA2);
        optionB2 = view.findViewById(R.id.radioButtonType403OptionB2);
        optionC2 = view.findViewById(R.id.radioButtonType403OptionC2);
        optionD2 = view.findViewById(R.id.radioButtonType403OptionD2);
        optionA3 = view.findViewById(R.id.radioButtonType403OptionA3);
        optionB3 = view.findViewById(R.id.radioButtonType403OptionB3);
        optionC3 = view.findViewById(R.id.radioButtonType403OptionC3);
        optionD3 = view.findViewById(R.id.radioButtonType403OptionD3);
        optionA4 = view.findViewById(R.id.radioButtonType403OptionA4);
        optionB4 = view.findViewById(R.id.radioButtonType403OptionB4);
        optionC4 = view.findViewById(R.id.radioButtonType403OptionC4);
        optionD4 = view.findViewById(R.id.radioButtonType403OptionD4);

        // Each of the sixteen listeners passes its letter and the zero-based sub-question index to
        // selectAnswer. Only the letter and index differ between them.
        optionA1.setOnClickListener(new View.OnClickListener() {
            @Override // 选A
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "A", 0);
            }
        });

        optionB1.setOnClickListener(new View.OnClickListener() {
            @Override // B
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "B", 0);
            }
        });

        optionC1.setOnClickListener(new View.OnClickListener() {
            @Override // C
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "C", 0);
            }
        });

        optionD1.setOnClickListener(new View.OnClickListener() {
            @Override // D
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "D", 0);
            }
        });

        optionA2.setOnClickListener(new View.OnClickListener() {
            @Override // 选A
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "A", 1);
            }
        });

        optionB2.setOnClickListener(new View.OnClickListener() {
            @Override // B
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "B", 1);
            }
        });

        optionC2.setOnClickListener(new View.OnClickListener() {
            @Override // C
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "C", 1);
            }
        });

        optionD2.setOnClickListener(new View.OnClickListener() {
            @Override // D
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "D", 1);
            }
        });

        optionA3.setOnClickListener(new View.OnClickListener() {
            @Override // 选A
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "A", 2);
            }
        });

        optionB3.setOnClickListener(new View.OnClickListener() {
            @Override // B
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "B", 2);
            }
        });

        optionC3.setOnClickListener(new View.OnClickListener() {
            @Override // C
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "C", 2);
            }
        });

        optionD3.setOnClickListener(new View.OnClickListener() {
            @Override // D
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "D", 2);
            }
        });

        optionA4.setOnClickListener(new View.OnClickListener() {
            @Override // 选A
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "A", 3);
            }
        });

        optionB4.setOnClickListener(new View.OnClickListener() {
            @Override // B
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "B", 3);
            }
        });

        optionC4.setOnClickListener(new View.OnClickListener() {
            @Override // C
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "C", 3);
            }
        });

        optionD4.setOnClickListener(new View.OnClickListener() {
            @Override // D
            public void onClick(View v) {
                selectAnswer(Type403Fragment.this, "D", 3);
            }
        });

        // First rendering of the texts that message 106 refreshes, plus the four titles, which are
        // set as plain text without formatRichText.
        stemText.setText(SystemData.formatRichText(question.stemText, handler));
        stemNoteText.setText(SystemData.formatRichText(question.note, handler));

        AudioQuestion subQuestion = question.subQuestions.get(0);
        optionTexts[0].setText(subQuestion.title);
        optionA1.setText(SystemData.formatRichText(subQuestion.choices.get(0), handler));
        optionB1.setText(SystemData.formatRichText(subQuestion.choices.get(1), handler));
        optionC1.setText(SystemData.formatRichText(subQuestion.choices.get(2), handler));
        optionD1.setText(SystemData.formatRichText(subQuestion.choices.get(3), handler));

        subQuestion = question.subQuestions.get(1);
        optionTexts[1].setText(subQuestion.title);
        optionA2.setText(SystemData.formatRichText(subQuestion.choices.get(0), handler));
        optionB2.setText(SystemData.formatRichText(subQuestion.choices.get(1), handler));
        optionC2.setText(SystemData.formatRichText(subQuestion.choices.get(2), handler));
        optionD2.setText(SystemData.formatRichText(subQuestion.choices.get(3), handler));

        subQuestion = question.subQuestions.get(2);
        optionTexts[2].setText(subQuestion.title);
        optionA3.setText(SystemData.formatRichText(subQuestion.choices.get(0), handler));
        optionB3.setText(SystemData.formatRichText(subQuestion.choices.get(1), handler));
        optionC3.setText(SystemData.formatRichText(subQuestion.choices.get(2), handler));
        optionD3.setText(SystemData.formatRichText(subQuestion.choices.get(3), handler));

        subQuestion = question.subQuestions.get(3);
        optionTexts[3].setText(subQuestion.title);
        optionA4.setText(SystemData.formatRichText(subQuestion.choices.get(0), handler));
        optionB4.setText(SystemData.formatRichText(subQuestion.choices.get(1), handler));
        optionC4.setText(SystemData.formatRichText(subQuestion.choices.get(2), handler));
        optionD4.setText(SystemData.formatRichText(subQuestion.choices.get(3), handler));

        // 设置大小
        stemText.setTextSize(16 * textScale);
        stemNoteText.setTextSize(16 * textScale);
        optionTexts[0].setTextSize(16 * textScale);
        optionTexts[1].setTextSize(16 * textScale);
        optionTexts[2].setTextSize(16 * textScale);
        optionTexts[3].setTextSize(16 * textScale);
        optionA1.setTextSize(16 * textScale);
        optionB1.setTextSize(16 * textScale);
        optionC1.setTextSize(16 * textScale);
        optionD1.setTextSize(16 * textScale);
        optionA2.setTextSize(16 * textScale);
        optionB2.setTextSize(16 * textScale);
        optionC2.setTextSize(16 * textScale);
        optionD2.setTextSize(16 * textScale);
        optionA3.setTextSize(16 * textScale);
        optionB3.setTextSize(16 * textScale);
        optionC3.setTextSize(16 * textScale);
        optionD3.setTextSize(16 * textScale);
        optionA4.setTextSize(16 * textScale);
        optionB4.setTextSize(16 * textScale);
        optionC4.setTextSize(16 * textScale);
        optionD4.setTextSize(16 * textScale);

        // The replay buttons map one to one to sub-question indexes 0 to 3.
        replayButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOptionAudio(Type403Fragment.this, 0);
            }
        });

        replayButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOptionAudio(Type403Fragment.this, 1);
            }
        });

        replayButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOptionAudio(Type403Fragment.this, 2);
            }
        });

        replayButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOptionAudio(Type403Fragment.this, 3);
            }
        });

        // With no stem player yet, a tap calls loadData, which does nothing until the stem is
        // cached. In exam mode starting hides the button and pausing is not possible. In other
        // modes the button toggles between play and pause.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stemPlayer == null) {
                    loadData();
                } else if (!stemPlayer.isPlaying()) {
                    stemPlayer.start();
                    if (mode == 2)
                        playButton.setVisibility(View.INVISIBLE);
                    else
                        playButton.setText("暂停");  // 继续
                } else {
                    if (mode != 2) {
                        stemPlayer.pause();
                        playButton.setText("播放");
                    }
                }
            }
        });

        // Filled at the end of onCreateView from each stored resultState, and later by
        // selectAnswer.
        resultIcons = new ImageView[4];
        resultIcons[0] = view.findViewById(R.id.imageViewType403IndicateRightOrWrong1);
        resultIcons[1] = view.findViewById(R.id.imageViewType403IndicateRightOrWrong2);
        resultIcons[2] = view.findViewById(R.id.imageViewType403IndicateRightOrWrong3);
        resultIcons[3] = view.findViewById(R.id.imageViewType403IndicateRightOrWrong4);

        //4个小问题的错误统计，作答统计如 "2/3"，意思是已作答3次，其中做错2次，做对1次。
        studyCountViews = new TextView[4];
        studyCountViews[0] = view.findViewById(R.id.textViewType403StudyNumber1);
        studyCountViews[1] = view.findViewById(R.id.textViewType403StudyNumber2);
        studyCountViews[2] = view.findViewById(R.id.textViewType403StudyNumber3);
        studyCountViews[3] = view.findViewById(R.id.textViewType403StudyNumber4);

        accuracyViews = new TextView[4];
        accuracyViews[0] = view.findViewById(R.id.textViewType403Accuracy1);
        accuracyViews[1] = view.findViewById(R.id.textViewType403Accuracy2);
        accuracyViews[2] = view.findViewById(R.id.textViewType403Accuracy3);
        accuracyViews[3] = view.findViewById(R.id.textViewType403Accuracy4);

        // Applies the same text format and colour rules as selectAnswer to the stored values of
        // all four sub-questions.
        for (optionIndex = 0; optionIndex < 4; optionIndex++) {
            subQuestion = question.subQuestions.get(optionIndex);
            studyCountViews[optionIndex].setText(String.format(Locale.CHINA, "%d/%d", subQuestion.errorCount, subQuestion.totalCount));
            double score = subQuestion.accuracy;
            accuracyViews[optionIndex].setText(String.format(Locale.CHINA, "%.0f%%", score));
            if (score > scoreConfig.goodThreshold)
                accuracyViews[optionIndex].setTextColor(getResources().getColor(R.color.good));
            else if (score < scoreConfig.failureThreshold)
                accuracyViews[optionIndex].setTextColor(getResources().getColor(R.color.failure));
            else
                accuracyViews[optionIndex].setTextColor(getResources().getColor(R.color.passing));
        }

        //此处设置清除错误标志的按钮事件监听
        accuracyViews[0].setOnClickListener(new View.OnClickListener() {
            @Override   // 精度
            public void onClick(View view) {
                // The local question shadows the field and is sub-question 0, so its questionId
                // picks the row that gets updated.
                AudioQuestion question = Type403Fragment.this.question.subQuestions.get(0);
                // Clearing is offered only after at least one attempt; with totalCount 0 a toast
                // says the question has not been practised.
                if (question.totalCount > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("清除错题标志")
                            .setMessage("您已经确实掌握本题？")
                            .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The in-memory values, the database row and the views are
                                    // reset in that order. The total is kept, so 3 attempts now
                                    // read "0/3" and "100%" in the good colour.
                                    question.accuracy = 100;
                                    question.errorCount = 0;
                                    SystemData.userDb.execSQL(new StringBuilder("update question set  accuracy = 100 , error = 0  where id = ")
                                            .append(String.valueOf(question.questionId))
                                            .toString());
                                    accuracyViews[0].setText("100%");
                                    studyCountViews[0].setText(String.format(Locale.CHINA, "0/%d", question.totalCount));
                                    accuracyViews[0].setTextColor(getResources().getColor(R.color.good));
                                }
                            })
                            .setNegativeButton("没有", null)
                            .create()
                            .show();
                } else
                    Toast.makeText(activity, "还没练习过呐。", Toast.LENGTH_SHORT).show();
            }
        });

        accuracyViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog and reset as for sub-question 0, applied to sub-question 1 and its
                // views at index 1.
                AudioQuestion question = Type403Fragment.this.question.subQuestions.get(1);
                if (question.totalCount > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("清除错题标志")
                            .setMessage("您已经确实掌握本题？")
                            .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    question.accuracy = 100;
                                    question.errorCount = 0;
                                    SystemData.userDb.execSQL(new StringBuilder("update question set  accuracy = 100 , error = 0  where id = ")
                                            .append(String.valueOf(question.questionId))
                                            .toString());
                                    accuracyViews[1].setText("100%");
                                    studyCountViews[1].setText(String.format(Locale.CHINA, "0/%d", question.totalCount));
                                    accuracyViews[1].setTextColor(getResources().getColor(R.color.good));
                                }
                            })
                            .setNegativeButton("没有", null)
                            .create()
                            .show();
                } else
                    Toast.makeText(activity, "还没练习过呐。", Toast.LENGTH_SHORT).show();
            }
        });

        accuracyViews[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog and reset, applied to sub-question 2 and its views at index 2.
                AudioQuestion question = Type403Fragment.this.question.subQuestions.get(2);
                if (question.totalCount > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("清除错题标志")
                            .setMessage("您已经确实掌握本题？")
                            .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    question.accuracy = 100;
                                    question.errorCount = 0;
                                    SystemData.userDb.execSQL(new StringBuilder("update question set  accuracy = 100 , error = 0  where id = ")
                                            .append(String.valueOf(question.questionId))
                                            .toString());
                                    accuracyViews[2].setText("100%");
                                    studyCountViews[2].setText(String.format(Locale.CHINA, "0/%d", question.totalCount));
                                    accuracyViews[2].setTextColor(getResources().getColor(R.color.good));
                                }
                            })
                            .setNegativeButton("没有", null)
                            .create()
                            .show();
                } else
                    Toast.makeText(activity, "还没练习过呐。", Toast.LENGTH_SHORT).show();
            }
        });

        accuracyViews[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same dialog and reset, applied to sub-question 3 and its views at index 3.
                AudioQuestion question = Type403Fragment.this.question.subQuestions.get(3);
                if (question.totalCount > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("清除错题标志")
                            .setMessage("您已经确实掌握本题？")
                            .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    question.accuracy = 100;
                                    question.errorCount = 0;
                                    SystemData.userDb.execSQL(new StringBuilder("update question set  accuracy = 100 , error = 0  where id = ")
                                            .append(String.valueOf(question.questionId))
                                            .toString());
                                    accuracyViews[3].setText("100%");
                                    studyCountViews[3].setText(String.format(Locale.CHINA, "0/%d", question.totalCount));
                                    accuracyViews[3].setTextColor(getResources().getColor(R.color.good));
                                }
                            })
                            .setNegativeButton("没有", null)
                            .create()
                            .show();
                } else
                    Toast.makeText(activity, "还没练习过呐。", Toast.LENGTH_SHORT).show();
            }
        });

        noteLayout = view.findViewById(R.id.linearLayoutType403Note);
        //设置参考答案
        keyText = view.findViewById(R.id.textViewType403Key);
        // Lists the four answers with their numbers, for example "1.A; 2.C; 3.B; 4.D".
        keyText.setText(new StringBuilder("1.").append(question.subQuestions.get(0).answer)
                .append("; 2.").append(question.subQuestions.get(1).answer)
                .append("; 3.").append(question.subQuestions.get(2).answer)
                .append("; 4.").append(question.subQuestions.get(3).answer)
                .toString());

        //用户备注笔记设置
        editNoteButton = view.findViewById(R.id.buttonType403EditMyNote);
        // The listener reads noteInput at click time. That field is assigned just below, before
        // any click can happen.
        editNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {   // 编辑用户笔记
                // Enabled means editing. A tap then saves the text with a bound-argument update of
                // my_note on this question's row and locks the field; otherwise the tap unlocks
                // and focuses the field.
                if (noteInput.isEnabled()) {  // 可编辑时保存数据
                    noteInput.setEnabled(false);
                    editNoteButton.setText("编辑笔记");
                    database.execSQL("update question set my_note = ? where id = ?",
                            new Object[]{noteInput.getText().toString(), question.questionId});
                } else {   // 否则开始编辑
                    noteInput.setEnabled(true);
                    editNoteButton.setText("保存笔记");
                    noteInput.setFocusable(true);
                    noteInput.setFocusableInTouchMode(true);
                    noteInput.requestFocus();
                }
            }
        });

        //用户笔记
        noteInput = view.findViewById(R.id.editTextType403MyNote);
        noteInput.setText(question.userNote);

        if (layoutMode == 1) {   //四个题目每个都有单独的育音文件，每个题目标号和答案显示在育音文件下面
            // Players are allocated only here, so optionPlayers stays null in layout 2. The titles
            // start hidden outside browse mode, and initViews shows them later by noteShown.
            optionPlayers = new MediaPlayer[4];
            replayButtons[0].setVisibility(View.VISIBLE);
            replayButtons[1].setVisibility(View.VISIBLE);
            replayButtons[2].setVisibility(View.VISIBLE);
            replayButtons[3].setVisibility(View.VISIBLE);
            if (mode != 3) {
                optionTexts[0].setVisibility(View.GONE);
                optionTexts[1].setVisibility(View.GONE);
                optionTexts[2].setVisibility(View.GONE);
                optionTexts[3].setVisibility(View.GONE);
            }
        } else {
            // Layout 2 has no per-sub-question audio, so its replay buttons are removed and its
            // titles stay visible.
            replayButtons[0].setVisibility(View.GONE);
            replayButtons[1].setVisibility(View.GONE);
            replayButtons[2].setVisibility(View.GONE);
            replayButtons[3].setVisibility(View.GONE);
            optionTexts[0].setVisibility(View.VISIBLE);
            optionTexts[1].setVisibility(View.VISIBLE);
            optionTexts[2].setVisibility(View.VISIBLE);
            optionTexts[3].setVisibility(View.VISIBLE);
        }
        // Stem text and notes start hidden. Browse mode shows them here, and initViews shows or
        // hides them later by noteShown.
        stemText.setVisibility(View.GONE);
        noteLayout.setVisibility(View.GONE);

        if (mode == 2) { //考试模式，隐藏“学习测验次数”，隐藏播放进度条
            //隐藏“学习测验次数”
            LinearLayout studyNumberLayout = view.findViewById(R.id.linearLayoutType403StudyNumber1);
            // INVISIBLE rather than GONE keeps each row's space, so the layout does not shift in
            // exam mode.
            studyNumberLayout.setVisibility(View.INVISIBLE);
            studyNumberLayout = view.findViewById(R.id.linearLayoutType403StudyNumber2);
            studyNumberLayout.setVisibility(View.INVISIBLE);
            studyNumberLayout = view.findViewById(R.id.linearLayoutType403StudyNumber3);
            studyNumberLayout.setVisibility(View.INVISIBLE);
            studyNumberLayout = view.findViewById(R.id.linearLayoutType403StudyNumber4);
            studyNumberLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (mode == 3) {  // 浏览模式，显示题干和答案，选项不可选
            stemText.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.VISIBLE);
            // With all sixteen choices disabled, selectAnswer never runs in browse mode.
            optionA1.setEnabled(false);
            optionB1.setEnabled(false);
            optionC1.setEnabled(false);
            optionD1.setEnabled(false);
            optionA2.setEnabled(false);
            optionB2.setEnabled(false);
            optionC2.setEnabled(false);
            optionD2.setEnabled(false);
            optionA3.setEnabled(false);
            optionB3.setEnabled(false);
            optionC3.setEnabled(false);
            optionD3.setEnabled(false);
            optionA4.setEnabled(false);
            optionB4.setEnabled(false);
            optionC4.setEnabled(false);
            optionD4.setEnabled(false);
        }

        //答案设置
        savedAnswer = question.subQuestions.get(0).userAnswer;
        // Any stored value other than A to D leaves the group unchecked. A match is checked and
        // highlighted in yellow.
        if (savedAnswer != null) switch (savedAnswer) {
            case "A":
                optionA1.setChecked(true);
                optionA1.setBackgroundColor(Color.YELLOW);
                break;
            case "B":
                optionB1.setChecked(true);
                optionB1.setBackgroundColor(Color.YELLOW);
                break;
            case "C":
                optionC1.setChecked(true);
                optionC1.setBackgroundColor(Color.YELLOW);
                break;
            case "D":
                optionD1.setChecked(true);
                optionD1.setBackgroundColor(Color.YELLOW);
                break;
        }
        savedAnswer = question.subQuestions.get(1).userAnswer;
        if (savedAnswer != null) switch (savedAnswer) {
            case "A":
                optionA2.setChecked(true);
                optionA2.setBackgroundColor(Color.YELLOW);
                break;
            case "B":
                optionB2.setChecked(true);
                optionB2.setBackgroundColor(Color.YELLOW);
                break;
            case "C":
                optionC2.setChecked(true);
                optionC2.setBackgroundColor(Color.YELLOW);
                break;
            case "D":
                optionD2.setChecked(true);
                optionD2.setBackgroundColor(Color.YELLOW);
                break;
        }
        savedAnswer = question.subQuestions.get(2).userAnswer;
        if (savedAnswer != null) switch (savedAnswer) {
            case "A":
                optionA3.setChecked(true);
                optionA3.setBackgroundColor(Color.YELLOW);
                break;
            case "B":
                optionB3.setChecked(true);
                optionB3.setBackgroundColor(Color.YELLOW);
                break;
            case "C":
                optionC3.setChecked(true);
                optionC3.setBackgroundColor(Color.YELLOW);
                break;
            case "D":
                optionD3.setChecked(true);
                optionD3.setBackgroundColor(Color.YELLOW);
                break;
        }
        savedAnswer = question.subQuestions.get(3).userAnswer;
        if (savedAnswer != null) switch (savedAnswer) {
            case "A":
                optionA4.setChecked(true);
                optionA4.setBackgroundColor(Color.YELLOW);
                break;
            case "B":
                optionB4.setChecked(true);
                optionB4.setBackgroundColor(Color.YELLOW);
                break;
            case "C":
                optionC4.setChecked(true);
                optionC4.setBackgroundColor(Color.YELLOW);
                break;
            case "D":
                optionD4.setChecked(true);
                optionD4.setBackgroundColor(Color.YELLOW);
                break;
        }

        // resultState 1 shows the right icon, 0 shows the error icon and any other value shows the
        // neutral one.
        for (int k = 0; k < 4; k++) {
            switch (question.subQuestions.get(k).resultState) {
                case 1:
                    resultIcons[k].setImageResource(R.drawable.right);
                    break;
                case 0:
                    resultIcons[k].setImageResource(R.drawable.error);
                    break;
                default:
                    resultIcons[k].setImageResource(R.drawable.none);
                    break;
            }
        }
        return view;
    }

    /**
     * Does nothing until the stem audio is cached. An existing player is only resumed. Otherwise
     * the bytes go to "stem" plus the question's id and ".mp3" and are played from that file.
     */
    @Override
    public void loadData() {
        // When the stem is not cached yet, handler message 2 calls this again after the download,
        // provided loaded is set.
        if (stemLoader.cached) {
            if (stemPlayer != null) {
                if (!stemPlayer.isPlaying()) {
                    stemPlayer.start();
                }
            } else {
                if (stemLoader.data == null) return;
                stemPlayer = new MediaPlayer();
                try {
                    File file = new File(activity.getFilesDir() + "/stem" + question.questionId + ".mp3");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    if (stemLoader.data != null) {
                        outputStream.write(stemLoader.data);
                        outputStream.close();
                        stemPlayer.setDataSource(file.getAbsolutePath());
                        stemPlayer.prepare();
                        stemPlayer.start();
                        // Only non-exam modes get the pause label, the progress timer, the
                        // completion reset and the seek handling; exam mode just relabels the
                        // button.
                        if (mode != 2) {
                            playButton.setText("暂停");
                            //播放头
                            if (progressTimer == null) {
                                progressTimer = new Timer();
                                progressTimer.schedule(new PlaybackProgressTask(this), 0, 500);
                            }
                            // Duration and progress are both in milliseconds, so a 90-second clip
                            // gives a maximum of 90000.
                            progressBar.setMax(stemPlayer.getDuration());
                            stemPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // After the clip ends, the button offers play again and the
                                    // bar returns to the start.
                                    playButton.setText("播放");
                                    progressBar.setProgress(0);
                                }
                            });
                            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                    // 开始拖拽播放位置
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    // Seeking happens only when the drag ends, and it goes to the
                                    // bar's final position.
                                    if (stemPlayer != null)
                                        stemPlayer.seekTo(progressBar.getProgress());
                                }
                            });
                        } else
                            playButton.setText("重播");
                    }
                } catch (IOException e) {
                    // Releasing and clearing the player lets the next loadData call retry the file
                    // write and prepare.
                    stemPlayer.release();
                    stemPlayer = null;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows or hides the stem, its note and the note area by question.noteShown. The titles follow
     * the same flag only in layout 1, because layout 2 always shows them.
     */
    @Override
    public void initViews(View view) {
        // The view argument is not read. onResume passes null, and all work goes through the
        // fields bound in onCreateView.
        if (question.noteShown) {
            //显示提示信息
            stemText.setVisibility(View.VISIBLE);
            stemNoteText.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.VISIBLE);
            if (layoutMode == 1) {   //四个题目每个都有单独的育音文件，每个题目标号和答案显示在育音文件下面
                optionTexts[0].setVisibility(View.VISIBLE);
                optionTexts[1].setVisibility(View.VISIBLE);
                optionTexts[2].setVisibility(View.VISIBLE);
                optionTexts[3].setVisibility(View.VISIBLE);
            }
        } else {
            stemText.setVisibility(View.GONE);
            stemNoteText.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            if (layoutMode == 1) {   //四个题目每个都有单独的育音文件，每个题目标号和答案显示在育音文件下面
                optionTexts[0].setVisibility(View.GONE);
                optionTexts[1].setVisibility(View.GONE);
                optionTexts[2].setVisibility(View.GONE);
                optionTexts[3].setVisibility(View.GONE);
            }
        }
    }

    // 暂停所有正在播放的音频
    @Override
    public void bindListeners() {
        // Players are paused, not released, so a later start resumes where they stopped.
        // optionPlayers is touched only in layout 1, where it exists.
        if (layoutMode == 1) {
            for (int i = 0; i < 4; i++) {
                if (optionPlayers[i] != null && optionPlayers[i].isPlaying())
                    optionPlayers[i].pause();
            }
        }
        if (stemPlayer != null) {
            if (stemPlayer.isPlaying())
                stemPlayer.pause();
            // The label is reset whenever a stem player exists, even one that was already paused
            // or finished.
            playButton.setText("播放");
        }
    }

    @Override
    public void refresh() {
        // loaded is cleared first, so a stem download that finishes afterwards does not start
        // playback.
        loaded = false;
        if (layoutMode == 1) {
            for (int i = 0; i < 4; i++) {
                if (optionPlayers[i] != null) {
                    if (optionPlayers[i].isPlaying())
                        optionPlayers[i].stop();
                    // release frees the player whether or not it was playing. The null slot makes
                    // the next play build a new one from the cached bytes.
                    optionPlayers[i].release();
                    optionPlayers[i] = null;
                }
            }
        }
        if (stemPlayer != null) {
            if (stemPlayer.isPlaying())
                stemPlayer.stop();
            stemPlayer.release();
            // With the stem player cleared, the next play tap goes through loadData and writes the
            // stem file again.
            stemPlayer = null;
        }
    }
}
