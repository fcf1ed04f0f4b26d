/*
 * Plays the host fragment's audio on click. It resumes an idle player or, when no player exists
 * yet, loads one from the cached data. It then binds the seek bar to the player's duration and
 * attaches completion and seek listeners.
 */
package app.study;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

public final class AudioPlayClickListener implements View.OnClickListener {

    public final AudioQuestionFragment host;

    public AudioPlayClickListener(AudioQuestionFragment host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        MediaPlayer player = host.mediaPlayer;
        if (player != null) {
            if (!player.isPlaying()) {
                host.mediaPlayer.start();
            }
        } else {
            // Without cached bytes nothing can be loaded, so a toast asks the user to stay online
            // and the click ends here.
            if (!host.audioTask.cached) {
                Toast.makeText(host.activity, "保持网络，可能正在下载文件，无法播放。", Toast.LENGTH_SHORT).show();
                return;
            }
            host.loadData();
        }
        // Both branches reach this line, so mediaPlayer must be non-null by now. Each click
        // replaces the earlier listeners with new ones.
        host.seekBar.setMax(host.mediaPlayer.getDuration());
        host.mediaPlayer.setOnCompletionListener(new FragmentCompletionListener(host));
        host.seekBar.setOnSeekBarChangeListener(new FragmentSeekListener(host));
    }
}
