package cn.welnerel.study;

import actionbar.SupportActionBar;

import viewcompat.ViewInsets;
import viewcompat.ViewState;

import kotlin.jvm.functions.Function1;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import androidx.activity.DetectDarkModeLambda;
import androidx.activity.EdgeToEdge;
import androidx.activity.EdgeToEdgeApi23;
import androidx.activity.EdgeToEdgeApi26;
import androidx.activity.EdgeToEdgeApi29;
import androidx.activity.EdgeToEdgeBase;
import androidx.activity.EdgeToEdgeImpl;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.widget.Toolbar;

import compat.CompatActivity;

import handler.ClickHandler;

import java.util.WeakHashMap;

import listener.WindowInsetsListener;

public class SDKListActivity extends CompatActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Edge-to-edge setup: transparent status bar, scrimmed navigation bar, dark mode detected from resources
        int lightScrim = EdgeToEdge.DefaultLightScrim;
        Function1 detectDarkMode = DetectDarkModeLambda.INSTANCE;
        // Zero scrims in both modes leave the status bar fully transparent, while the navigation
        // bar keeps the default light and dark scrims.
        SystemBarStyle statusBarStyle = new SystemBarStyle(0, 0, detectDarkMode);
        int darkScrim = EdgeToEdge.DefaultDarkScrim;
        int navigationLightScrim = EdgeToEdge.DefaultLightScrim;
        SystemBarStyle navigationBarStyle = new SystemBarStyle(navigationLightScrim, darkScrim, detectDarkMode);
        View decorView = getWindow().getDecorView();
        Resources resources = decorView.getResources();
        // Dark-mode flags are read from the decor view's resources up front and handed to setUp
        // together with the two styles.
        boolean statusBarIsDark = (Boolean) detectDarkMode.invoke(resources);
        Resources navigationResources = decorView.getResources();
        boolean navigationBarIsDark = (Boolean) detectDarkMode.invoke(navigationResources);
        EdgeToEdgeImpl impl = EdgeToEdge.Impl;
        // With no stored implementation, one is chosen by API level, testing the highest threshold
        // first so newer devices get the most specific setup.
        if (impl == null) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 29) {
                impl = new EdgeToEdgeApi29();
            } else if (sdkInt >= 26) {
                impl = new EdgeToEdgeApi26();
            } else if (sdkInt >= 23) {
                impl = new EdgeToEdgeApi23();
            } else {
                EdgeToEdgeBase baseImpl = new EdgeToEdgeBase();
                impl = baseImpl;
                EdgeToEdge.Impl = baseImpl;
            }
        }
        Window window = getWindow();
        impl.setUp(statusBarStyle, navigationBarStyle, window, decorView, statusBarIsDark, navigationBarIsDark);
        setContentView(2131492926);
        View rootView = findViewById(2131296817);
        WindowInsetsListener listener = new WindowInsetsListener();
        WeakHashMap weakHashMap = ViewState.viewMap;
        // Content is laid out under the system bars, so the root view receives window insets
        // through this listener.
        ViewInsets.setInsetsListener(rootView, listener);
        setSupportActionBar((Toolbar) findViewById(2131297362));
        SupportActionBar supportActionBar = getSupportActionBar();
        // Shows the up arrow; taps on it arrive in onOptionsItemSelected.
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.applyDisplayOptions();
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
