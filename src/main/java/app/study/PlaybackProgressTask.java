/*
 * Timer task for Type403Fragment that, while the fragment's stem player exists and is playing,
 * copies its position into the progress bar. It runs on the timer's thread and does nothing when
 * the player is null or paused.
 */
package app.study;

import java.util.TimerTask;

/**
 * Every tick copies the stem player's position in milliseconds to the seek bar while it plays.
 */
public class PlaybackProgressTask extends TimerTask {
    public final Type403Fragment fragment;

    public PlaybackProgressTask(Type403Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.stemPlayer != null && fragment.stemPlayer.isPlaying()) {
            fragment.progressBar.setProgress(fragment.stemPlayer.getCurrentPosition());
        }
    }
}
