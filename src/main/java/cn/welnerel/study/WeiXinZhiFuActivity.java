/*
 * Picks a landscape or portrait layout by the current orientation, hiding the action bar outside
 * portrait and setting its title in portrait. It then wires the two buttons to PayNextListener and
 * OpenSupportClickListener, each given this activity.
 */
package cn.welnerel.study;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.study.PayNextListener;
import app.study.OpenSupportClickListener;

public class WeiXinZhiFuActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = this.getResources().getConfiguration();
        if(configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_wei_xin_zhi_fu_landscape);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.hide();
        }else{
            setContentView(R.layout.activity_wei_xin_zhi_fu);
            // Get the ActionBar...
            ActionBar actionBar = this.getSupportActionBar();
            if(actionBar != null){
                actionBar.setTitle("微信点单支付");
            }
        }

        // Both layouts must contain these two button IDs, because the lookups run after either
        // branch.
        Button zhifubao = findViewById(R.id.buttonWeiXinZhiFuZhiFuBao);
        Button zhikefu = findViewById(R.id.buttonWeiXinZhiFuZhiKeFu);

        zhifubao.setOnClickListener(new PayNextListener(this));
        zhikefu.setOnClickListener(new OpenSupportClickListener(this));

    }

}
