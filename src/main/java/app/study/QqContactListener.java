/*
 * Click listener for the customer-service screen that opens a fixed chat URI with an ACTION_VIEW
 * intent. If no installed app handles the URI, startActivity throws, and the catch shows a long
 * toast instead of letting the exception escape.
 */
package app.study;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.KeFuActivity;

/**
 * 客服界面，QQ客服按钮单击监听器。
 * 参把客服界面的引用传入，便于获取Context启动拉取QQ Activity。
 */
public final class QqContactListener implements View.OnClickListener {

    public final KeFuActivity activity;

    public QqContactListener(KeFuActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1";
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(activity, "您没有安装QQ或安装的版本不支持", Toast.LENGTH_LONG).show();
        }
    }
}
