/*
 * View click handler that moves from DefrayActivity to WeiXinZhiFuActivity. It starts the new
 * screen and then finishes the current one, so going back from the new screen skips
 * DefrayActivity.
 */
package app.study;

import android.content.Intent;
import android.view.View;

import cn.welnerel.study.DefrayActivity;
import cn.welnerel.study.WeiXinZhiFuActivity;

public final class OpenWeixinPayClickListener implements View.OnClickListener {

    public final DefrayActivity activity;

    public OpenWeixinPayClickListener(DefrayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, WeiXinZhiFuActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
