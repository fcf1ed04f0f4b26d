/*
 * Presents a customer-service contact screen titled in the action bar when one exists. The screen
 * wires each phone row, QQ row and image on it to its own click-listener class. Each listener
 * receives this activity. A helper opens a QQ chat for a given number through a custom URL scheme
 * and shows a toast when no installed app can handle it.
 */
package cn.welnerel.study;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.study.CustomerServiceClickListener;
import app.study.ContactPhoneListener;
import app.study.KeFuClickListener;
import app.study.KeFuOnlineListener;
import app.study.KeFuPhoneListener;
import app.study.KeFuWechatListener;
import app.study.QqContactListener;
import app.study.QqContactListener2;
import app.study.SecondContactPhoneListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class KeFuActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ke_fu);

        ActionBar actionBar = getSupportActionBar();
        // The title is set only when the theme provides an action bar. Without one, the screen
        // shows no title.
        if (null != actionBar) {
            actionBar.setTitle("客服联系方式");
        }

        LinearLayout firstPhoneLayout = (LinearLayout)findViewById(R.id.linearLayoutKeFuPhoneSong);
        LinearLayout firstQqLayout = (LinearLayout)findViewById(R.id.linearLayoutKeFuQQSong);

        LinearLayout secondPhoneLayout = (LinearLayout)findViewById(R.id.linearLayoutKeFuPhoneLu);
        LinearLayout secondQqLayout = (LinearLayout)findViewById(R.id.linearLayoutKeFuQQLu);

        ImageView imageViewSanFu = (ImageView)findViewById(R.id.imageViewKeFuQQSanFu);
        ImageView imageViewSanGuan = (ImageView)findViewById(R.id.imageViewKeFuQQSanGuan);

        ImageView imageViewJiaShi2 = (ImageView)findViewById(R.id.imageViewKeFuQQJiaShi2);
        ImageView imageViewJiaShi = (ImageView)findViewById(R.id.imageViewKeFuQQJiaShi);
        ImageView imageViewLunJi = (ImageView)findViewById(R.id.imageViewKeFuQQLunJi);

        // Every listener gets this activity as its context, and each view has exactly one
        // listener.
        firstPhoneLayout.setOnClickListener(new ContactPhoneListener(this));
        firstQqLayout.setOnClickListener(new QqContactListener2(this));
        secondPhoneLayout.setOnClickListener(new SecondContactPhoneListener(this));
        secondQqLayout.setOnClickListener(new QqContactListener(this));
        imageViewSanFu.setOnClickListener(new CustomerServiceClickListener(this));
        imageViewSanGuan.setOnClickListener(new KeFuWechatListener(this));
        imageViewJiaShi2.setOnClickListener(new KeFuOnlineListener(this));
        imageViewJiaShi.setOnClickListener(new KeFuPhoneListener(this));
        imageViewLunJi.setOnClickListener(new KeFuClickListener(this));
    }

    public final void openQqChat(final String qq) {
        Intent intent = new Intent();
        String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
        // The number is appended as-is after the already percent-encoded `k=` parameter, with no
        // encoding of its own.
        url = url + qq;
        // No action is set, so Android resolves the intent by the URI's scheme alone.
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(KeFuActivity.this, "您没有安装QQ或安装的版本不支持", Toast.LENGTH_LONG).show();
        }
    }
}
