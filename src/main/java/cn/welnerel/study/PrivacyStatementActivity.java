/*
 * Shows the privacy statement with a Yes/No radio pair whose initial check mirrors the stored
 * "agree_privacy" preference, and records each later choice through SystemData.setPrivacyAgreed.
 */
package cn.welnerel.study;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class PrivacyStatementActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_statement);
        // Get the ActionBar...
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null){
            String title = this.getString(R.string.app_name) + "隐私政策";
            actionBar.setTitle(title);
        }
        RadioButton radioNo = (RadioButton) this.findViewById(R.id.radioButtonPrivacyStatementNo);
        RadioButton radioYes = (RadioButton) findViewById(R.id.radioButtonPrivacyStatementYes);
        // The preference defaults to false, so when no value has been stored yet the screen starts
        // with the No button checked.
        if(SystemData.prefs.getBoolean("agree_privacy",false)){
            radioYes.setChecked(true);
        } else radioNo.setChecked(true);

        radioNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing No stores the refusal and shows a long toast; clicking a button that is
                // already checked runs its listener again and saves the same value again.
                SystemData.setPrivacyAgreed(false);
                Toast.makeText(getApplicationContext(),
                        "您已不同意本软件的“隐私政策”，请尽快卸载本软件，请勿继续使用。谢谢！"
                        ,Toast.LENGTH_LONG).show();
            }
        });
        radioYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemData.setPrivacyAgreed(true);
            }
        });
    }

}
