/*
 * Displays the static `activity_interco` layout; it reads no extras and returns no result.
 */
package cn.welnerel.study;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class IntercoActivity extends AppCompatActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interco);
    }

}
