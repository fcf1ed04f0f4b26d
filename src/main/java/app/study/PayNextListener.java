/*
 * Click handler that opens DefrayActivity and then finishes the launching activity, so pressing
 * back from the new screen does not return to it.
 */
package app.study;

import android.content.Intent;
import android.view.View;

import cn.welnerel.study.DefrayActivity;
import cn.welnerel.study.WeiXinZhiFuActivity;

public final class PayNextListener implements View.OnClickListener {

    public final WeiXinZhiFuActivity activity;

    public PayNextListener(WeiXinZhiFuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(activity, DefrayActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
