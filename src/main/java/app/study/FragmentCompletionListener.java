/*
 * Completion listener for AudioQuestionFragment's player. It only resets the fragment's seek bar
 * to 0 and does not restart or stop playback.
 */
package app.study;

import android.media.MediaPlayer;

// 设置播放完成监听器，音频播放完成之后回到开始状态
public class FragmentCompletionListener implements MediaPlayer.OnCompletionListener {

    public final AudioQuestionFragment fragment;

    public FragmentCompletionListener(AudioQuestionFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        fragment.seekBar.setProgress(0);
    }
}
