package cn.welnerel.study;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;

import b.b.c.a_2;
import b.b.c.h_2;
import b.b.c.u;

import app.study.PayNextListener;
import app.study.ServiceClickListener;

public class WeiXinZhiFuActivity extends h_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = this.getResources().getConfiguration();
        // Every orientation other than portrait, including undefined, uses the landscape layout.
        if(configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_wei_xin_zhi_fu_landscape);
            a_2 b = r();
            if (b != null) b.c();
        }else{
            setContentView(R.layout.activity_wei_xin_zhi_fu);
            // Get the ActionBar...
            a_2 b = this.r();
            if(b != null){
                ((u) b).g.setTitle("微信点单支付");
            }
        }

        // Both layouts must define these two button ids, because the lookup runs after either
        // branch.
        Button zhifubao = findViewById(R.id.buttonWeiXinZhiFuZhiFuBao);
        Button zhikefu = findViewById(R.id.buttonWeiXinZhiFuZhiKeFu);

        zhifubao.setOnClickListener(new PayNextListener(this));
        zhikefu.setOnClickListener(new ServiceClickListener(this));

    }

}
