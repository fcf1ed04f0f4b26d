/*
 * Click handler that passes a fixed key to the KeFuActivity's openQqChat.
 */
package app.study;

import android.view.View;

import cn.welnerel.study.KeFuActivity;

public final class CustomerServiceClickListener implements View.OnClickListener {
    public final KeFuActivity activity;

    public CustomerServiceClickListener(KeFuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Opens its own QQ group by a fixed key, as the other KeFu listeners do.
        this.activity.openQqChat("hXq3vTQm0bR8sKpZ2uYdWc5nLfJ7aEgN");
    }
}
