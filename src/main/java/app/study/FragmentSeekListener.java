/*
 * Seek bar listener for AudioQuestionFragment, set by loadData outside mode 2. Only the end of a
 * drag acts: the player, if present, jumps to the bar's progress, which is in milliseconds like
 * the bar's maximum.
 */
package app.study;

import android.widget.SeekBar;

public class FragmentSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final AudioQuestionFragment fragment;

    public FragmentSeekListener(AudioQuestionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (fragment.mediaPlayer != null) {
            // 根据用户拖动到的位置调整音频播放位置
            fragment.mediaPlayer.seekTo(fragment.seekBar.getProgress());
        }
    }
}
