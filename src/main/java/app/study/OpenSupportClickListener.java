package app.study;

import android.content.Intent;
import android.view.View;

import cn.welnerel.study.DefrayActivity;
import cn.welnerel.study.KeFuActivity;

/**
 * Opens KeFuActivity on top of the payment screen, which stays in the back stack.
 */
public final class OpenSupportClickListener implements View.OnClickListener {

    public final DefrayActivity activity;

    public OpenSupportClickListener(DefrayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, KeFuActivity.class);
        activity.startActivity(intent);
    }

}
