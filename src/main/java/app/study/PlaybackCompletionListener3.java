/*
 * On each playback completion, starts a thread that sends message 22 to the conversation's
 * playHandler when repeatCount is negative. It then sleeps for intervalSeconds and sends message
 * 23. The wait runs on its own thread, so it does not block the thread that delivered the
 * completion.
 */
package app.study;

import android.media.MediaPlayer;
import android.os.Message;

import cn.welnerel.study.ConversationOneByOne;

public class PlaybackCompletionListener3 implements MediaPlayer.OnCompletionListener {
    public final ConversationOneByOne conversation;

    public PlaybackCompletionListener3(ConversationOneByOne conversationOneByOne) {
        this.conversation = conversationOneByOne;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message message = Message.obtain();
                    if (conversation.repeatCount < 0) {
                        message.what = 22;
                        conversation.playHandler.sendMessage(message);
                    }
                    // An interval of 2 gives a 2000 ms pause before message 23.
                    Thread.sleep((long) (conversation.intervalSeconds * 1000));
                    // A fresh Message is obtained because the first one may already have been
                    // handed to the handler, and a message cannot be sent twice.
                    message = Message.obtain();
                    message.what = 23;
                    conversation.playHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
