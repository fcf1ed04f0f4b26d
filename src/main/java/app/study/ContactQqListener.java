/*
 * Click handler that opens a chat URI through a VIEW intent. When startActivity throws, for
 * instance because no app handles the scheme, it shows a long toast saying the required app is
 * missing or unsupported.
 */
package app.study;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.MineActivity;

public final class ContactQqListener implements View.OnClickListener {

    public final MineActivity activity;

    public ContactQqListener(MineActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=10000001&version=1")));
        } catch (Exception e) {
            Toast.makeText(activity, "您没有安装QQ或安装的版本不支持", Toast.LENGTH_LONG).show();
        }
    }
}
