package cn.welnerel.study;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import handler.ClickHandler;

import listener.WindowInsetsListener;

public class SDKListActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Edge-to-edge: content is laid out under the system bars
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(2131492926);
        View rootView = findViewById(2131296817);
        WindowInsetsListener listener = new WindowInsetsListener();
        // Content is laid out under the system bars, so the root view receives window insets
        // through this listener.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, listener);
        setSupportActionBar((Toolbar) findViewById(2131297362));
        ActionBar supportActionBar = getSupportActionBar();
        // Shows the up arrow; taps on it arrive in onOptionsItemSelected.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle(getString(2131951646));
        WebView webView = (WebView) findViewById(2131297400);
        // A transparent background lets the activity's own background show through the page.
        webView.setBackgroundColor(0);
        webView.loadUrl("https://www.study.example/sdkgongxiang.html");
        ((Button) findViewById(2131296457)).setOnClickListener(new ClickHandler(19, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // 16908332 is android.R.id.home, the up arrow; the activity finishes, and the item is
        // still passed to the superclass.
        if (menuItem.getItemId() == 16908332) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
