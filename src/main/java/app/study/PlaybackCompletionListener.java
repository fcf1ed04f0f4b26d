/*
 * Resets a DialogueFragment's note play button label and rewinds its note seek bar to the start
 * when its media player finishes.
 */
package app.study;

import android.media.MediaPlayer;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final DialogueFragment fragment;

    public PlaybackCompletionListener(DialogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.fragment.notePlayButton.setText("播放");
        this.fragment.noteSeekBar.setProgress(0);
    }
}
