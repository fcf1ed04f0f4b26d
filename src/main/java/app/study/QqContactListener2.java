/*
 * Click handler that opens a chat through a VIEW intent on an mqqwpa URI. When no installed app
 * takes the intent, startActivity throws, and the exception is caught to show a long toast
 * instead.
 */
package app.study;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.KeFuActivity;

public final class QqContactListener2 implements View.OnClickListener {
    public final KeFuActivity activity;

    public QqContactListener2(KeFuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = this.activity;
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")));
        } catch (Exception e) {
            Toast.makeText(activity, "您没有安装QQ或安装的版本不支持", Toast.LENGTH_LONG).show();
        }
    }
}
