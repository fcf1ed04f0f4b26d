/*
 * Shows the payment screen and attaches the two click listeners from app.study to its buttons,
 * each built with this activity.
 */
package cn.welnerel.study;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.study.OpenSupportClickListener;
import app.study.OpenWeixinPayClickListener;

public class DefrayActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is chosen once, from the orientation at creation: portrait uses
        // activity_defray and keeps the titled action bar, landscape uses
        // activity_defray_landscape and hides the bar. Both layouts must contain the two button
        // ids looked up below, or setting the listeners fails.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 设置竖屏布局
            setContentView(R.layout.activity_defray);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle("支付宝点单支付");
        } else {
            // 设置横屏布局
            setContentView(R.layout.activity_defray_landscape);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();
        }

        // 使用自定义的点击监听器
        Button weixinButton = findViewById(R.id.buttonBuyInformationWeiXin);
        Button supportButton = findViewById(R.id.buttonBuyInformationKeFu);
        weixinButton.setOnClickListener(new OpenWeixinPayClickListener(this));
        supportButton.setOnClickListener(new OpenSupportClickListener(this));
    }

}
