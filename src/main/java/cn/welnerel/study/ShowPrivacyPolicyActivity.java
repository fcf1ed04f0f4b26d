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
        setContentView(2131492927);
        ActionBar supportActionBar = getSupportActionBar();
        // The theme may supply no action bar, so it is hidden only when one exists.
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        CheckBox checkBox = (CheckBox) findViewById(2131296518);
        TextView textView = (TextView) findViewById(2131297152);
        TextView textView2 = (TextView) findViewById(2131297151);
        Button button = (Button) findViewById(2131296387);
        Button button2 = (Button) findViewById(2131296386);
        // Mode 0 is MODE_PRIVATE; the checkbox and both buttons share this one preferences
        // instance.
        SharedPreferences sharedPreferences = getSharedPreferences("yinsi", 0);
        checkBox.setOnClickListener(new CheckBoxClickListener(sharedPreferences, checkBox, button2, 1));
        button.setOnClickListener(new CheckBoxClickListener(this, checkBox, sharedPreferences, 2));
        button2.setOnClickListener(new PreferenceClickListener(this, 3, sharedPreferences));
        // Both text views use the same listener class, told apart only by the last argument.
        textView2.setOnClickListener(new ActivityClickListener(this, 0));
        textView.setOnClickListener(new ActivityClickListener(this, 1));
    }
}
