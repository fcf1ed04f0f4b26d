/*
 * Click listener that passes a fixed key string to the customer-service activity's openQqChat;
 * opening the chat is left to that method.
 */
package app.study;

import android.view.View;

import cn.welnerel.study.KeFuActivity;

/**
 * 客服界面按钮单击监听器。
 * 把客服界面的引用传入，由客服界面处理点击。
 */
public final class KeFuClickListener implements View.OnClickListener {

    public final KeFuActivity activity;

    public KeFuClickListener(KeFuActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.openQqChat("dGdKWAsiXE5oKWJeNM1Bt0lxstlKPEX5");
    }
}
