/*
 * Lets the user pick a text scale on a seek bar from 0 to 260 and previews it live on a sample
 * paragraph at 16 times the scale. The scale is saved to SystemData.zoomLevel and the "textScale"
 * preference both by the confirm button and on back press.
 */
package cn.welnerel.study;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TextSizeActivity extends AppCompatActivity {

    public SeekBar seekBar;
    public TextView bodyText;

    @Override
    public void onBackPressed() {
        // Back saves the scale the same way as confirm, so leaving by either route keeps the
        // chosen value.
        SystemData.zoomLevel = (float)seekBar.getProgress() / 100;
        SharedPreferences.Editor editor = SystemData.prefs.edit();
        editor.putFloat("textScale", SystemData.zoomLevel);
        editor.apply();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_size);

        bodyText = findViewById(R.id.textViewTextSizeBody);
        bodyText.setTextSize((float)(16.0 * SystemData.zoomLevel));

        seekBar = findViewById(R.id.seekBarTextSize);
        seekBar.setMax(260);
        // Progress is the scale times 100, truncated: a stored 1.257 shows as 125. Moving to 150
        // previews a size of 16 × 1.5 = 24 and later saves 1.5.
        seekBar.setProgress((int)(SystemData.zoomLevel * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bodyText.setTextSize((float)((double)seekBar.getProgress() / 100 * 16));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        Button buttonConfirm = findViewById(R.id.buttonTextSize);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemData.zoomLevel = (float)seekBar.getProgress() / 100;
                SharedPreferences.Editor editor = SystemData.prefs.edit();
                editor.putFloat("textScale", SystemData.zoomLevel);
                editor.apply();
                TextSizeActivity.this.finish();
            }
        });

    }

}
