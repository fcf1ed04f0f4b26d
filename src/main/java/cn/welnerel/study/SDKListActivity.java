/*
 * Displays an SDK information screen: a toolbar with an up arrow, a transparent web view that
 * loads a remote HTML page, and a close button whose click goes to a ClickHandler built with this
 * activity. The window is drawn edge-to-edge, so a listener on the root view receives the
 * system-bar insets. The up arrow finishes the activity.
 */
package cn.welnerel.study;

import android.graphics.Color;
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
        setContentView(R.layout.activity_sdk_list);
        View rootView = findViewById(R.id.linearLayoutSdkList);
        WindowInsetsListener listener = new WindowInsetsListener();
        // Because decor fitting is turned off, insets reach the root view through this listener
        // rather than being applied by the window.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, listener);
        // The toolbar must be installed first, because the action bar read on the next line is
        // used without a null check.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarSdkList));
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle(getString(R.string.sdk_list_title));
        WebView webView = (WebView) findViewById(R.id.webViewSdkList);
        // Transparent, so the layout behind the web view shows through wherever the page draws no
        // background.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("https://www.study.example/sdkgongxiang.html");
        ((Button) findViewById(R.id.buttonSdkListClose)).setOnClickListener(new ClickHandler(19, this));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // android.R.id.home is the up arrow; the activity finishes, and the item is
        // still passed to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
