/*
 * Plays the DialogueFragment's recording on tap. An existing recordPlayer is resumed unless it is
 * already playing. Otherwise a new one is built from recordFile, with a toast when no file exists
 * and a release when preparing fails.
 */
package app.study;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

public final class RecordPlayClickListener implements View.OnClickListener {
    public final DialogueFragment fragment;

    public RecordPlayClickListener(DialogueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        DialogueFragment fragment = this.fragment;
        if(fragment.recordPlayer != null) {
            if(!fragment.recordPlayer.isPlaying())
                fragment.recordPlayer.start();
        } else {
            if(!fragment.recordFile.exists()) {
                Toast.makeText(fragment.context,"还没有录音，无法播放。",Toast.LENGTH_SHORT).show();
                return;
            }
            fragment.recordPlayer = new MediaPlayer();
            try {
                fragment.recordPlayer.setDataSource(fragment.recordFile.getAbsolutePath());
                fragment.recordPlayer.prepare();
                fragment.recordPlayer.start();
            } catch(IOException e) {
                fragment.recordPlayer.release();
                fragment.recordPlayer = null;
                e.printStackTrace();
                return;
            }
        }
        // Runs after both a resume and a fresh build, so the seek bar range and the completion and
        // seek listeners are set again on every tap.
        fragment.answerSeekBar.setMax(fragment.recordPlayer.getDuration());
        fragment.recordPlayer.setOnCompletionListener(new PlaybackCompletionListener2(fragment));
        fragment.answerSeekBar.setOnSeekBarChangeListener(new PlayerSeekListener(fragment));
    }
}
