/*
 * View click handler that starts KeFuActivity from the given activity through an explicit intent
 * with no extras, without finishing the calling activity.
 */
package app.study;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.welnerel.study.KeFuActivity;

public final class OpenSupportClickListener implements View.OnClickListener {

    public final Activity activity;

    public OpenSupportClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, KeFuActivity.class);
        activity.startActivity(intent);
    }

}
