/*
 * Click handler that hands its own fixed key string to the activity's openQqChat when tapped.
 */
package app.study;

import android.view.View;

import cn.welnerel.study.KeFuActivity;

public final class KeFuPhoneListener implements View.OnClickListener {
    public final KeFuActivity activity;

    public KeFuPhoneListener(KeFuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openQqChat("J4ZT8TJFCf_w5tbKFlAvwJ-SX5kvqeR9");
    }
}
