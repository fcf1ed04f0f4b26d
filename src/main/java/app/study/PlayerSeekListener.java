/*
 * Drag handling for DialogueFragment. When a drag ends, the recording player, if present, seeks to
 * the progress read from fragment.answerSeekBar, not from the bar passed in.
 */
package app.study;

import android.widget.SeekBar;

public class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final DialogueFragment fragment;

    public PlayerSeekListener(DialogueFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (fragment.recordPlayer != null) {
            // 根据用户拖动到的位置调整音频播放位置
            fragment.recordPlayer.seekTo(fragment.answerSeekBar.getProgress());
        }
    }
}
