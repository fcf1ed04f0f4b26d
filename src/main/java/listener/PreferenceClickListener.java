/*
 * Agree-button listener: it writes "agree" as true to the given preferences, starts
 * WelcomeActivity and finishes the consent screen, so pressing back from the start screen does not
 * return to it.
 */
package listener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import cn.welnerel.study.WelcomeActivity;

/**
 * The agree button (action 3): stores the consent and goes on to the app's start screen.
 */
public final class PreferenceClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int action;
    public final SharedPreferences preferences;

    public PreferenceClickListener(Activity activity, int action, SharedPreferences preferences) {
        this.activity = activity;
        this.action = action;
        this.preferences = preferences;
    }

    @Override
    public final void onClick(View v) {
        preferences.edit().putBoolean("agree", true).apply();
        activity.startActivity(new Intent(activity, WelcomeActivity.class));
        activity.finish();
    }
}
