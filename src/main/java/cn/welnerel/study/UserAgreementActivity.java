package cn.welnerel.study;

import android.os.Bundle;

import b.b.c.a_2;
import b.b.c.h_2;
import b.b.c.u;

public class UserAgreementActivity extends h_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        // Get the ActionBar...
        a_2 b = this.r();
        if(b != null){
            // The title is the app name followed by the agreement suffix. This is skipped when r()
            // returns null.
            String a = this.getString(R.string.app_name) + "用户协议";
            ((u) b).g.setTitle(a);
        }

    }

}
