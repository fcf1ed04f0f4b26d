/*
 * Holds the DialogueFragment and, when the recording's MediaPlayer finishes, sets its answer seek
 * bar back to zero; the player itself is neither reset nor released.
 */
package app.study;

import android.media.MediaPlayer;

/**
 * 录音回放结束后，进度条回到开始。
 */
public class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener {
    public final DialogueFragment fragment;

    public PlaybackCompletionListener2(DialogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.fragment.answerSeekBar.setProgress(0);
    }
}
