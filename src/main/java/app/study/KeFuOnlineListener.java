/*
 * Click handler that passes one fixed key string to the activity's openQqChat, keeping the
 * activity only for that call.
 */
package app.study;

import android.view.View;

import cn.welnerel.study.KeFuActivity;

public final class KeFuOnlineListener implements View.OnClickListener {
    public final KeFuActivity activity;

    public KeFuOnlineListener(KeFuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openQqChat("rEmaSzX0u9NOyPayvftfSSYzXB51zZdq");
    }
}
