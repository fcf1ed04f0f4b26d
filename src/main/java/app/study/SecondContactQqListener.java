/*
 * Same as the first contact handler but with a different chat id. It fires a VIEW intent for the
 * chat URI and, if startActivity throws, such as when no app takes the scheme, shows a long toast
 * that the app is missing or unsupported.
 */
package app.study;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.MineActivity;

public final class SecondContactQqListener implements View.OnClickListener{

    public final MineActivity activity;

    public SecondContactQqListener(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000002&version=1")));
        } catch (Exception e) {
            Toast.makeText(activity, "您没有安装QQ或安装的版本不支持", Toast.LENGTH_LONG).show();
        }
    }
}
