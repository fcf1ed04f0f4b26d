/*
 * Shows a privacy consent screen with no action bar: a checkbox, decline and agree buttons, and
 * two text views for the agreement and privacy texts. Each control gets its own click listener.
 * The checkbox and both buttons share one SharedPreferences instance, so whatever one listener
 * writes is visible to the others.
 */
package cn.welnerel.study;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import listener.ActivityClickListener;
import listener.CheckBoxClickListener;
import listener.PreferenceClickListener;

public class ShowPrivacyPolicyActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_show_privacy_policy);
        ActionBar supportActionBar = getSupportActionBar();
        // The action bar can be null when the theme supplies none, so it is hidden only if
        // present.
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxShowPrivacyPolicy);
        TextView privacyText = (TextView) findViewById(R.id.textViewShowPrivacyPolicyPrivacy);
        TextView agreementText = (TextView) findViewById(R.id.textViewShowPrivacyPolicyAgreement);
        Button declineButton = (Button) findViewById(R.id.buttonShowPrivacyPolicyDecline);
        Button agreeButton = (Button) findViewById(R.id.buttonShowPrivacyPolicyAgree);
        // Private mode; the checkbox and both buttons share this one preferences
        // instance.
        SharedPreferences sharedPreferences = getSharedPreferences("yinsi", MODE_PRIVATE);
        // The checkbox listener also holds the agree button. The decline button uses another
        // constructor of the same class, which takes the activity instead.
        checkBox.setOnClickListener(new CheckBoxClickListener(sharedPreferences, checkBox, agreeButton, 1));
        declineButton.setOnClickListener(new CheckBoxClickListener(this, checkBox, sharedPreferences, 2));
        agreeButton.setOnClickListener(new PreferenceClickListener(this, 3, sharedPreferences));
        // Both text views use one listener class with this activity, told apart by the integers 0
        // and 1.
        agreementText.setOnClickListener(new ActivityClickListener(this, 0));
        privacyText.setOnClickListener(new ActivityClickListener(this, 1));
    }
}
