/*
 * Shows one four-choice listening question and wires up its audio playback, grading and note
 * editing. onCreateView reads the question, mode and stored answer from the arguments, builds the
 * views and starts AudioCache loaders. Each loader reports back through handler with a what code
 * from 1 to 6. Option clips play as a pair: a bundled letter clip first, and on its completion the
 * downloaded option audio, which has been written to a file. Every choice tap goes through the
 * static selectOption, onResume re-applies note visibility, refresh pauses playback, and
 * onDestroyView drops queued messages before bindListeners releases every player and deletes the
 * written files.
 */
package app.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.welnerel.study.ExerciseActivity;
import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Fragment for one listening question with four choices A–D. The question audio, an optional image
 * and, when courseId % 10 == 1 (e.g. 1001), one audio clip per option are fetched through
 * AudioCache. Behaviour depends on mode: 1 grades each choice at once, 2 limits each clip to one
 * play plus one replay, and 3 shows the stored answer read-only.
 */
public class Type401Fragment extends BaseFragment {

    /**
     * Read from the arguments in onCreateView, which shows a toast and returns no view when it is
     * absent.
     */
    public AudioQuestion question;
    /**
     * Current course from SystemData. It supplies courseId and the good and failure accuracy
     * bounds that pick the colour of accuracyText.
     */
    public ScoreConfig thresholds;
    /**
     * Taken from the argument "target", and 1 when that argument is absent.
     */
    public int mode;
    /**
     * Copied from thresholds. courseId % 10 == 1 turns on per-option audio, and 1007 keeps the
     * question text visible in every state.
     */
    public int courseId;
    /**
     * Multiplies the 16sp base size of the question and choice text, e.g. 1.25 gives 20sp.
     */
    public float textScale;

    public Activity activity;
    /**
     * First character of the stored answer, or a space (0x20) when none was passed. A space
     * matches no case in the mode 3 highlight switch, so no radio is pre-checked.
     */
    public char answer;
    public ImageView imageView;
    public TextView questionText;
    public RadioGroup optionGroup;
    public RadioButton optionARadio, optionBRadio, optionCRadio, optionDRadio;
    public ImageView resultIcon;
    public TextView progressText, accuracyText, keyText;
    public LinearLayout noteLayout;
    public Button editNoteButton;
    public EditText noteInput;
    public TextView noteText;

    /**
     * Receives download results from the AudioCache loaders, plus re-render requests, on the
     * looper of the thread that builds the fragment. message.what names the source, and it equals
     * the third AudioCache constructor argument: 1 image, 2 question audio, 3 to 6 options A to D.
     * obj carries the file name, and arg1 == 1 means success. Each case first compares obj with
     * its own loader's fileName, so a message for a different file is ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){//接收文件下载完成的消息
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String fileName = (String)message.obj;
            switch (message.what) {
                case 1:
                    if(imageLoader.fileName.equals(fileName)) {
                        // On success with bytes, the bitmap is decoded and the break skips the
                        // fallback. A failed download and a successful one with null data both end
                        // at the error image.
                        if(message.arg1 == 1) {
                            imageLoader.setCached(true);
                            if(imageLoader.data != null) {
                                imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageLoader.data, 0, imageLoader.data.length));
                                break;
                            }
                        }
                        imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.errorimage));
                    }
                    break;
                case 2:
                    if(questionAudioLoader.fileName.equals(fileName)) {
                        if(message.arg1 == 1) {
                            questionAudioLoader.setCached(true);
                            // The question audio plays automatically on download only while loaded
                            // is true. onPause() clears it, so a download that finishes afterwards just
                            // marks the cache as ready.
                            if(loaded) loadData();
                        } else {
                            // On failure only a toast is shown and setCached is not called, so
                            // loadData keeps returning early for this loader.
                            Toast.makeText(activity, "下载文件失败，请检查网络或联系客服！", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 3:
                    if(optionALoader.fileName.equals(fileName)) {
                        // Option downloads only mark their loader as cached. Nothing plays until
                        // the matching play button is tapped, and that tap then reads the loader's
                        // data.
                        if(message.arg1 == 1) {
                            optionALoader.setCached(true);
                        } else {
                            Toast.makeText(activity, "下载文件失败，请检查网络或联系客服！", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 4:
                    if(optionBLoader.fileName.equals(fileName)) {
                        if(message.arg1 == 1) {
                            optionBLoader.setCached(true);
                        } else {
                            Toast.makeText(activity, "下载文件失败，请检查网络或联系客服！", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 5:
                    if(optionCLoader.fileName.equals(fileName)) {
                        if(message.arg1 == 1) {
                            optionCLoader.setCached(true);
                        } else {
                            Toast.makeText(activity, "下载文件失败，请检查网络或联系客服！", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 6:
                    if(optionDLoader.fileName.equals(fileName)) {
                        if(message.arg1 == 1) {
                            optionDLoader.setCached(true);
                        } else {
                            Toast.makeText(activity, "下载文件失败，请检查网络或联系客服！", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // Rebuilds all four choice texts with formatRichText, passing handler back in the
                // same way onCreateView does when it first renders them.
                case 106:
                    optionARadio.setText(SystemData.formatRichText(question.choices.get(0), handler));
                    optionBRadio.setText(SystemData.formatRichText(question.choices.get(1), handler));
                    optionCRadio.setText(SystemData.formatRichText(question.choices.get(2), handler));
                    optionDRadio.setText(SystemData.formatRichText(question.choices.get(3), handler));
                    break;
            }
        }
    };

    /**
     * Builds the page in order: arguments, then the title and image, then loaders and players,
     * then listeners, then counters and notes, and finally the mode-specific visibility. The whole
     * option audio block is skipped unless courseId % 10 == 1, and in that case the option play
     * buttons keep whatever visibility the layout gives them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_type401, container, false);
        activity = getActivity();
        thresholds = SystemData.currentCourse;
        textScale = SystemData.zoomLevel;
        Bundle bundle = getArguments();
        bundle.getInt("position");
        question = bundle.getParcelable("question");
        mode = bundle.getInt("target", 1);
        String storedAnswer = bundle.getString("answer");
        // Only the first character is kept, e.g. both "B" and "BC" give 'B'.
        if(storedAnswer != null && storedAnswer.length() > 0) {
            answer = storedAnswer.charAt(0);
        } else {
            answer = 0x20;
        }
        if(question == null) {
            Toast.makeText(activity.getApplicationContext(), "数据错误！", Toast.LENGTH_SHORT).show();
            return null;
        }
        courseId = thresholds.courseId;
        TextView questionTypeText = myView.findViewById(R.id.textViewType401QuestionType);
        // Category 400 is labelled as a vocabulary question, and every other category as a
        // single-sentence question.
        if(question.category == 400) {
            questionTypeText.setText("词汇题");
        } else {
            questionTypeText.setText("单句题");
        }
        imageView = myView.findViewById(R.id.imageViewType401);
        questionText = myView.findViewById(R.id.textViewType401Question);
        questionText.setText(question.title);
        questionText.setTextSize(16 * textScale);
        if(courseId == 1007) {
            questionText.setVisibility(View.VISIBLE);
        }
        // The image view is shown only when a URL exists. If the loader is already cached, the
        // bitmap is set now; otherwise message 1 sets it when the download ends.
        if(question.imageUrl != null && !question.imageUrl.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            imageLoader = new AudioCache(question.imageUrl, handler, 1);
            if(imageLoader.cached) {
                if(imageLoader.data != null) {
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageLoader.data, 0, imageLoader.data.length));
                } else {
                    imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.errorimage));
                }
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Without audioSource, questionAudioLoader stays null and loadData returns at once, so the
        // play-question button does nothing.
        if(question.audioSource != null && !question.audioSource.isEmpty()) {
            questionAudioLoader = new AudioCache(question.audioSource, handler, 2);
        }
        optionGroup = myView.findViewById(R.id.radioGroupType401Option);
        optionARadio = myView.findViewById(R.id.radioButtonType401OptionA);
        optionBRadio = myView.findViewById(R.id.radioButtonType401OptionB);
        optionCRadio = myView.findViewById(R.id.radioButtonType401OptionC);
        optionDRadio = myView.findViewById(R.id.radioButtonType401OptionD);
        optionARadio.setTextSize(16 * textScale);
        optionBRadio.setTextSize(16 * textScale);
        optionCRadio.setTextSize(16 * textScale);
        optionDRadio.setTextSize(16 * textScale);
        playQuestionButton = myView.findViewById(R.id.buttonType401Question);
        playOptionAButton = myView.findViewById(R.id.buttonType401PlayOptionA);
        playOptionBButton = myView.findViewById(R.id.buttonType401PlayOptionB);
        playOptionCButton = myView.findViewById(R.id.buttonType401PlayOptionC);
        playOptionDButton = myView.findViewById(R.id.buttonType401PlayOptionD);
        // Option audio courses, e.g. courseId 1011 (1011 % 10 == 1). audioFiles must hold at least
        // four URLs, indexed 0 to 3 for A to D, and the what codes 3 to 6 route each download back
        // to its own case in handler.
        if((courseId % 10) == 1) {
            optionAAudioUrl = question.audioFiles.get(0);
            optionBAudioUrl = question.audioFiles.get(1);
            optionCAudioUrl = question.audioFiles.get(2);
            optionDAudioUrl = question.audioFiles.get(3);
            optionALoader = new AudioCache(optionAAudioUrl, handler, 3);
            optionBLoader = new AudioCache(optionBAudioUrl, handler, 4);
            optionCLoader = new AudioCache(optionCAudioUrl, handler, 5);
            optionDLoader = new AudioCache(optionDAudioUrl, handler, 6);
            // Each option gets a letter player built from a bundled raw clip, whose completion
            // starts that option's file player. As a result, a tap plays the letter clip first and
            // the option audio straight after it.
            optionAPlayer = MediaPlayer.create(activity, R.raw.a);
            optionAPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    optionAFilePlayer.start();
                }
            });
            optionBPlayer = MediaPlayer.create(activity, R.raw.b);
            optionBPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    optionBFilePlayer.start();
                }
            });
            optionCPlayer = MediaPlayer.create(activity, R.raw.c);
            optionCPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    optionCFilePlayer.start();
                }
            });
            optionDPlayer = MediaPlayer.create(activity, R.raw.d);
            optionDPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    optionDFilePlayer.start();
                }
            });
            playOptionAButton.setVisibility(View.VISIBLE);
            playOptionBButton.setVisibility(View.VISIBLE);
            playOptionCButton.setVisibility(View.VISIBLE);
            playOptionDButton.setVisibility(View.VISIBLE);
            // In mode 2, a tap here also checks and selects A, so listening to an option records
            // it as the answer. The first successful tap builds the file player, plays it and, in
            // mode 2, relabels the button for replay. Later taps replay only when both players are
            // idle, and in mode 2 that replay hides the button.
            playOptionAButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mode == 2) {
                        optionGroup.check(R.id.radioButtonType401OptionA);
                        selectOption(Type401Fragment.this, 'A');
                    }
                    // The letter player is null again after bindListeners has released it, so it
                    // is rebuilt here. This time its listener starts the file player only when
                    // that player exists and is idle.
                    if (optionAPlayer == null) {
                        optionAPlayer = MediaPlayer.create(activity, R.raw.a);
                        optionAPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (optionAFilePlayer != null && !optionAFilePlayer.isPlaying()) {
                                    optionAFilePlayer.start();
                                }
                            }
                        });
                    }
                    if (optionAFilePlayer == null) {
                        // Until download message 3 sets cached, a tap only shows a please-wait
                        // toast. A loader that is cached but holds null data makes the tap return
                        // silently.
                        if (optionALoader.cached) {
                            if (optionALoader.data == null) return;
                            optionAFilePlayer = new MediaPlayer();
                            try {
                                // Audio bytes go to a file in the app's files directory because
                                // MediaPlayer is given a path. The name ends in the question's
                                // id, so pages never share a file, e.g. "optionA10003.mp3".
                                optionAFile = new File(activity.getFilesDir() + "/optionA" + question.questionId + ".mp3");
                                FileOutputStream fos = new FileOutputStream(optionAFile);
                                fos.write(optionALoader.data);
                                fos.close();
                                optionAFilePlayer.setDataSource(optionAFile.getAbsolutePath());
                                // prepare() is synchronous, so the file player is ready before the
                                // letter clip starts and before its completion listener calls
                                // start.
                                optionAFilePlayer.prepare();
                                optionAPlayer.start();
                                if (mode == 2) playOptionAButton.setText("重播A");
                            } catch (IOException e) {
                                optionAFilePlayer.release();
                                optionAFilePlayer = null;
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "正在下载文件，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Taps made while either clip is still playing are ignored, which keeps
                        // the letter clip and the option audio from overlapping or restarting.
                        if (!optionAPlayer.isPlaying() && !optionAFilePlayer.isPlaying()) {
                            optionAPlayer.start();
                            if (mode == 2) playOptionAButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // Same sequence as option A, for B, with the file optionB<questionId>.mp3 and the
            // loader fed by message 4.
            playOptionBButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mode == 2) {
                        optionGroup.check(R.id.radioButtonType401OptionB);
                        selectOption(Type401Fragment.this, 'B');
                    }
                    if (optionBPlayer == null) {
                        optionBPlayer = MediaPlayer.create(activity, R.raw.b);
                        optionBPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (optionBFilePlayer != null && !optionBFilePlayer.isPlaying()) {
                                    optionBFilePlayer.start();
                                }
                            }
                        });
                    }
                    if (optionBFilePlayer == null) {
                        if (optionBLoader.cached) {
                            if (optionBLoader.data == null) return;
                            optionBFilePlayer = new MediaPlayer();
                            try {
                                optionBFile = new File(activity.getFilesDir() + "/optionB" + question.questionId + ".mp3");
                                FileOutputStream fos = new FileOutputStream(optionBFile);
                                fos.write(optionBLoader.data);
                                fos.close();
                                optionBFilePlayer.setDataSource(optionBFile.getAbsolutePath());
                                optionBFilePlayer.prepare();
                                optionBPlayer.start();
                                if (mode == 2) playOptionBButton.setText("重播B");
                            } catch (IOException e) {
                                optionBFilePlayer.release();
                                optionBFilePlayer = null;
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "正在下载文件，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!optionBPlayer.isPlaying() && !optionBFilePlayer.isPlaying()) {
                            optionBPlayer.start();
                            if (mode == 2) playOptionBButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // Same sequence as option A, for C, with the file optionC<questionId>.mp3 and the
            // loader fed by message 5.
            playOptionCButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mode == 2) {
                        optionGroup.check(R.id.radioButtonType401OptionC);
                        selectOption(Type401Fragment.this, 'C');
                    }
                    if (optionCPlayer == null) {
                        optionCPlayer = MediaPlayer.create(activity, R.raw.c);
                        optionCPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (optionCFilePlayer != null && !optionCFilePlayer.isPlaying()) {
                                    optionCFilePlayer.start();
                                }
                            }
                        });
                    }
                    if (optionCFilePlayer == null) {
                        if (optionCLoader.cached) {
                            if (optionCLoader.data == null) return;
                            optionCFilePlayer = new MediaPlayer();
                            try {
                                optionCFile = new File(activity.getFilesDir() + "/optionC" + question.questionId + ".mp3");
                                FileOutputStream fos = new FileOutputStream(optionCFile);
                                fos.write(optionCLoader.data);
                                fos.close();
                                optionCFilePlayer.setDataSource(optionCFile.getAbsolutePath());
                                optionCFilePlayer.prepare();
                                optionCPlayer.start();
                                if (mode == 2) playOptionCButton.setText("重播C");
                            } catch (IOException e) {
                                optionCFilePlayer.release();
                                optionCFilePlayer = null;
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "正在下载文件，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!optionCPlayer.isPlaying() && !optionCFilePlayer.isPlaying()) {
                            optionCPlayer.start();
                            if (mode == 2) playOptionCButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // Same sequence as option A, for D, with the file optionD<questionId>.mp3 and the
            // loader fed by message 6.
            playOptionDButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mode == 2) {
                        optionGroup.check(R.id.radioButtonType401OptionD);
                        selectOption(Type401Fragment.this, 'D');
                    }
                    if (optionDPlayer == null) {
                        optionDPlayer = MediaPlayer.create(activity, R.raw.d);
                        optionDPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (optionDFilePlayer != null && !optionDFilePlayer.isPlaying()) {
                                    optionDFilePlayer.start();
                                }
                            }
                        });
                    }
                    if (optionDFilePlayer == null) {
                        if (optionDLoader.cached) {
                            if (optionDLoader.data == null) return;
                            optionDFilePlayer = new MediaPlayer();
                            try {
                                optionDFile = new File(activity.getFilesDir() + "/optionD" + question.questionId + ".mp3");
                                FileOutputStream fos = new FileOutputStream(optionDFile);
                                fos.write(optionDLoader.data);
                                fos.close();
                                optionDFilePlayer.setDataSource(optionDFile.getAbsolutePath());
                                optionDFilePlayer.prepare();
                                optionDPlayer.start();
                                if (mode == 2) playOptionDButton.setText("重播D");
                            } catch (IOException e) {
                                optionDFilePlayer.release();
                                optionDFilePlayer = null;
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "正在下载文件，请稍后再试！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!optionDPlayer.isPlaying() && !optionDFilePlayer.isPlaying()) {
                            optionDPlayer.start();
                            if (mode == 2) playOptionDButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
        playQuestionButton.setVisibility(View.VISIBLE);
        // In mode 3 the real choice text appears even for audio options. In the other modes,
        // initViews later swaps between the letters and the text according to noteShown.
        if(courseId % 10 == 1 && mode != 3) {//选择选择题，且选项为音频
            optionARadio.setText("A.");
            optionBRadio.setText("B.");
            optionCRadio.setText("C.");
            optionDRadio.setText("D.");
        } else {
            optionARadio.setText(SystemData.formatRichText(question.choices.get(0), handler));
            optionBRadio.setText(SystemData.formatRichText(question.choices.get(1), handler));
            optionCRadio.setText(SystemData.formatRichText(question.choices.get(2), handler));
            optionDRadio.setText(SystemData.formatRichText(question.choices.get(3), handler));
        }
        // When no player exists yet, the first tap goes through loadData, which creates and starts
        // the player if the audio is cached. Later taps resume the player when it is idle; in mode
        // 2 that resume hides the button, after loadData has relabelled it for replay.
        playQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(questionPlayer != null) {
                    if(!questionPlayer.isPlaying()) {
                        questionPlayer.start();
                        if(mode == 2) playQuestionButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    loadData();
                }
            }
        });
        // All four radios route through selectOption. In mode 3 they are disabled further down, so
        // no grading happens in that mode.
        optionARadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(Type401Fragment.this, 'A');
            }
        });
        optionBRadio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selectOption(Type401Fragment.this, 'B');
            }
        });
        optionCRadio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selectOption(Type401Fragment.this, 'C');
            }
        });
        optionDRadio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selectOption(Type401Fragment.this, 'D');
            }
        });
        resultIcon = myView.findViewById(R.id.imageViewType401IndicateRightOrWrong);
        progressText = myView.findViewById(R.id.textViewType401StudyNumber);
        // Shown as errorCount/totalCount, e.g. 2 errors in 5 attempts gives "2/5".
        progressText.setText(String.format(Locale.CHINA,"%d/%d", question.errorCount, question.totalCount));
        accuracyText = myView.findViewById(R.id.textViewType401Accuracy);
        // %.0f rounds to a whole percent, e.g. 66.7 shows "67%".
        accuracyText.setText(String.format(Locale.CHINA,"%.0f%%", question.accuracy));
        // Above goodThreshold the value shows as good, below failureThreshold as failure, and anything
        // in between (including either bound) as passing.
        if(question.accuracy > thresholds.goodThreshold) {
            accuracyText.setTextColor(getResources().getColor(R.color.good));
        } else if(question.accuracy < thresholds.failureThreshold) {
            accuracyText.setTextColor(getResources().getColor(R.color.failure));
        } else {
            accuracyText.setTextColor(getResources().getColor(R.color.passing));
        }
        // Offers to clear the mistake record, but only once the question has been attempted
        // (totalCount > 0). Confirming writes accuracy 100 and error 0 to the database, mirrors
        // both in the question object and repaints the labels as good. totalCount stays unchanged,
        // e.g. "2/5" becomes "0/5".
        accuracyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(question.totalCount > 0) {
                    new AlertDialog.Builder(activity)
                            .setTitle("清除错题标志")
                            .setMessage("您已经确实掌握本题？")
                            .setPositiveButton("是的", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SystemData.userDb.execSQL("update question set accuracy = 100.0 , error = 0 where id = "+ question.questionId);
                                    question.accuracy = 100.0;
                                    question.errorCount = 0;
                                    accuracyText.setText("100%");
                                    progressText.setText(String.format(Locale.CHINA,"0/%d", question.totalCount));
                                    accuracyText.setTextColor(getResources().getColor(R.color.good));
                                }
                            })
                            .setNegativeButton("没有", null)
                            .create().show();
                } else {
                    Toast.makeText(activity, "还没练习过呐。", Toast.LENGTH_SHORT).show();
                }
            }
        });
        noteLayout = myView.findViewById(R.id.linearLayoutType401Note);
        keyText = myView.findViewById(R.id.textViewType401Key);
        keyText.setText(question.answer);
        editNoteButton = myView.findViewById(R.id.buttonType401EditMyNote);
        // The enabled state of noteInput doubles as the edit flag. A tap while it is enabled saves
        // the text as my_note with a bound argument and locks the field; a tap while it is
        // disabled unlocks and focuses it. noteInput is assigned just below, before any tap can
        // reach this listener.
        editNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(noteInput.isEnabled()) {
                    noteInput.setEnabled(false);
                    editNoteButton.setText(getString(R.string.edit_my_note));
                    SystemData.userDb.execSQL("update question set my_note = ? where id = "+question.questionId, new Object[]{noteInput.getText().toString()});
                } else {
                    noteInput.setEnabled(true);
                    editNoteButton.setText(getString(R.string.save_my_note));
                    noteInput.setFocusable(true);
                    noteInput.setFocusableInTouchMode(true);
                    noteInput.requestFocus();
                }
            }
        });
        noteInput = myView.findViewById(R.id.editTextType401MyNote);
        noteInput.setText(question.userNote);
        noteText = myView.findViewById(R.id.textViewType401Note);
        noteText.setText(SystemData.formatRichText(question.note, handler));
        // Mode 2 hides the study-count row. Mode 3 shows the question and note, marks the stored
        // answer checked and yellow, then disables all four radios.
        if(mode == 2) {
            LinearLayout studyNumberLayout = myView.findViewById(R.id.linearLayoutType401StudyNumber);
            studyNumberLayout.setVisibility(View.GONE);
        } else if(mode == 3) {
            questionText.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.VISIBLE);
            switch(answer) {
                case 'A':
                    optionARadio.setChecked(true);
                    optionARadio.setBackgroundColor(Color.YELLOW);
                    break;
                case 'B':
                    optionBRadio.setChecked(true);
                    optionBRadio.setBackgroundColor(Color.YELLOW);
                    break;
                case 'C':
                    optionCRadio.setChecked(true);
                    optionCRadio.setBackgroundColor(Color.YELLOW);
                    break;
                case 'D':
                    optionDRadio.setChecked(true);
                    optionDRadio.setBackgroundColor(Color.YELLOW);
                    break;
            }
            optionARadio.setEnabled(false);
            optionBRadio.setEnabled(false);
            optionCRadio.setEnabled(false);
            optionDRadio.setEnabled(false);
        }
        // resultState 1 shows the right icon, 0 the wrong icon, and any other value the neutral
        // icon.
        if(question.resultState == 1) {
            resultIcon.setImageResource(R.drawable.right);
        } else if(question.resultState == 0) {
            resultIcon.setImageResource(R.drawable.error);
        } else {
            resultIcon.setImageResource(R.drawable.none);
        }
        return myView;
    }

    /**
     * Records the option as the user's answer and grades it with checkAnswer, which sets
     * resultState. Only mode 1 reacts visibly: a correct answer shows the tick, a toast and asks
     * the activity to move on, and a wrong one shows the cross. In both cases the stats are then
     * updated and the counters and accuracy colour repainted with the same bands as onCreateView.
     * Other modes only store the answer and its grade. Because the method is static, every
     * listener passes Type401Fragment.this.
     */
    public static void selectOption(Type401Fragment myFragment, char option) {
        myFragment.question.userAnswer = String.valueOf(option);
        myFragment.question.checkAnswer();
        if(myFragment.mode == 1) {
            if(myFragment.question.resultState == 1) {
                myFragment.resultIcon.setImageResource(R.drawable.right);
                Toast.makeText(myFragment.activity, "回答正确！", Toast.LENGTH_SHORT).show();
                ((ExerciseActivity)myFragment.activity).goToNextQuestion();
            } else {
                myFragment.resultIcon.setImageResource(R.drawable.error);
            }
            myFragment.question.updateStats();
            myFragment.progressText.setText(String.format(Locale.CHINA, "%d/%d", myFragment.question.errorCount, myFragment.question.totalCount));
            if(myFragment.question.accuracy > myFragment.thresholds.goodThreshold) {
                myFragment.accuracyText.setTextColor(myFragment.getResources().getColor(R.color.good));
            } else if(myFragment.question.accuracy < myFragment.thresholds.failureThreshold) {
                myFragment.accuracyText.setTextColor(myFragment.getResources().getColor(R.color.failure));
            } else {
                myFragment.accuracyText.setTextColor(myFragment.getResources().getColor(R.color.passing));
            }
            myFragment.accuracyText.setText(String.format(Locale.CHINA, "%.0f%%", myFragment.question.accuracy));
        }
    }

    /**
     * One AudioCache per downloadable file. The option loaders exist only for option audio
     * courses.
     */
    public AudioCache imageLoader, questionAudioLoader;
    public AudioCache optionALoader, optionBLoader, optionCLoader, optionDLoader;
    public String optionAAudioUrl, optionBAudioUrl, optionCAudioUrl, optionDAudioUrl;
    /**
     * questionPlayer plays the question file. Each optionXPlayer plays a bundled letter clip and
     * hands over to its optionXFilePlayer, which plays the downloaded option audio.
     */
    public MediaPlayer questionPlayer, optionAPlayer, optionBPlayer, optionCPlayer, optionDPlayer;
    public MediaPlayer optionAFilePlayer, optionBFilePlayer, optionCFilePlayer, optionDFilePlayer;
    public Button playQuestionButton, playOptionAButton, playOptionBButton, playOptionCButton, playOptionDButton;
    /**
     * Audio files written under getFilesDir() so MediaPlayer can open them by path. bindListeners
     * deletes them.
     */
    public File questionAudioFile, optionAFile, optionBFile, optionCFile, optionDFile;

    /**
     * Messages already queued on handler are dropped first, so they are not processed against this
     * view's widgets. Then bindListeners releases the players and deletes the files.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        bindListeners();
    }

    /**
     * Each resume re-applies noteShown through initViews, after the view exists. In mode 2 the
     * question audio also starts by itself if it is already cached.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViews(null);
        if(mode == 2) {
            loadData();
        }
    }

    /**
     * Clearing loaded stops download message 2 from auto-starting the question audio while the
     * page is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        loaded = false;
    }

    /**
     * Plays the question audio, building the player on first use. It returns when there is no
     * loader or the audio isn't cached yet, and it resumes an existing player if that player is
     * idle. Otherwise it writes the bytes to a file, prepares synchronously and starts. On a
     * failure the player is released and cleared, so a later call retries from the cached bytes.
     */
    @Override
    public void loadData() {
        if(questionAudioLoader == null || !questionAudioLoader.cached) return;
        if(questionPlayer != null) {
            if(!questionPlayer.isPlaying()) questionPlayer.start();
            return;
        }
        if(questionAudioLoader.data == null) return;
        questionPlayer = new MediaPlayer();
        try {
            // Same scheme as the option files, e.g. "question10003.mp3".
            questionAudioFile = new File(activity.getFilesDir() + "/question" + question.questionId + ".mp3");
            FileOutputStream fos = new FileOutputStream(questionAudioFile);
            fos.write(questionAudioLoader.data);
            fos.close();
            questionPlayer.setDataSource(questionAudioFile.getAbsolutePath());
            questionPlayer.prepare();
            questionPlayer.start();
            if(mode == 2) playQuestionButton.setText("重播");
        } catch (IOException e) {
            questionPlayer.release();
            questionPlayer = null;
            e.printStackTrace();
        }
    }

    /**
     * Applies question.noteShown. When it is set, the question text and note become visible and,
     * for option audio courses, the letters give way to the real choice text. When it is clear
     * this is reversed, except that course 1007 keeps its question text. Other courses return
     * before the choice step, because onCreateView set their text once. The view argument is not
     * read.
     */
    @Override
    public void initViews(View view) {
        if(question.noteShown) {
            questionText.setVisibility(View.VISIBLE);
            noteLayout.setVisibility(View.VISIBLE);
            if((courseId % 10) != 1) return;
            optionARadio.setText(SystemData.formatRichText(question.choices.get(0), handler));
            optionBRadio.setText(SystemData.formatRichText(question.choices.get(1), handler));
            optionCRadio.setText(SystemData.formatRichText(question.choices.get(2), handler));
            optionDRadio.setText(SystemData.formatRichText(question.choices.get(3), handler));
        } else {
            if(courseId != 1007) questionText.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            if((courseId % 10) != 1) return;
            optionARadio.setText("A.");
            optionBRadio.setText("B.");
            optionCRadio.setText("C.");
            optionDRadio.setText("D.");
        }
    }

    /**
     * Pauses whatever is playing without releasing it. The question button goes back to its play
     * label, and a later tap resumes the paused player.
     */
    @Override
    public void refresh() {
        if(questionPlayer != null && questionPlayer.isPlaying()) {
            questionPlayer.pause();
            playQuestionButton.setText("播放");
        }
        // Option pairs are checked only once their file player exists, because a letter player can
        // exist on its own before the first successful tap.
        if((courseId % 10) != 1) return;
        if(optionAFilePlayer != null) {
            if(optionAPlayer.isPlaying()) optionAPlayer.pause();
            if(optionAFilePlayer.isPlaying()) optionAFilePlayer.pause();
        }
        if(optionBFilePlayer != null) {
            if(optionBPlayer.isPlaying()) optionBPlayer.pause();
            if(optionBFilePlayer.isPlaying()) optionBFilePlayer.pause();
        }
        if(optionCFilePlayer != null) {
            if(optionCPlayer.isPlaying()) optionCPlayer.pause();
            if(optionCFilePlayer.isPlaying()) optionCFilePlayer.pause();
        }
        if(optionDFilePlayer != null) {
            if(optionDPlayer.isPlaying()) optionDPlayer.pause();
            if(optionDFilePlayer.isPlaying()) optionDFilePlayer.pause();
        }
    }

    /**
     * Releases the question player and deletes its file. For option audio courses it then releases
     * all four file players and all four letter players and deletes the four option files. Players
     * are set to null after release, so loadData and the click handlers rebuild them on the next
     * use.
     */
    @Override
    public void bindListeners() {
        if(questionPlayer != null) {
            questionPlayer.release();
            questionPlayer = null;
        }
        // Each file is deleted after the player that read it has been released. The file is
        // written again from the cached bytes when its player is rebuilt.
        if(questionAudioFile != null) questionAudioFile.delete();
        if((courseId % 10) != 1) return;
        if(optionAFilePlayer != null) {
            optionAFilePlayer.release();
            optionAFilePlayer = null;
        }
        if(optionAFile != null) optionAFile.delete();
        if(optionBFilePlayer != null) {
            optionBFilePlayer.release();
            optionBFilePlayer = null;
        }
        if(optionBFile != null) optionBFile.delete();
        if(optionCFilePlayer != null) {
            optionCFilePlayer.release();
            optionCFilePlayer = null;
        }
        if(optionCFile != null) optionCFile.delete();
        if(optionDFilePlayer != null) {
            optionDFilePlayer.release();
            optionDFilePlayer = null;
        }
        if(optionDFile != null) optionDFile.delete();
        if(optionAPlayer != null) {
            optionAPlayer.release();
            optionAPlayer = null;
        }
        if(optionBPlayer != null) {
            optionBPlayer.release();
            optionBPlayer = null;
        }
        if(optionCPlayer != null) {
            optionCPlayer.release();
            optionCPlayer = null;
        }
        if(optionDPlayer != null) {
            optionDPlayer.release();
            optionDPlayer = null;
        }
    }

}
