/*
 * Click handler that calls the activity's openQqChat with a fixed key string of its own on each
 * tap.
 */
package app.study;

import android.view.View;

import cn.welnerel.study.KeFuActivity;

public final class KeFuWechatListener implements View.OnClickListener {
    public final KeFuActivity activity;

    public KeFuWechatListener(KeFuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.openQqChat("ODqljBs12alXf6EQrIrZqxuBrNNDLCFQ");
    }
}
