package cn.welnerel.study;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class UserAgreementActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        // Get the ActionBar...
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null){
            // The title is the app name followed by the agreement suffix. This is skipped when getSupportActionBar()
            // returns null.
            String title = this.getString(R.string.app_name) + "用户协议";
            actionBar.setTitle(title);
        }

    }

}
