/*
 * One listener class with two roles chosen by action. Each constructor fills only the fields its
 * role reads: the first sets button, for action 1, and the second sets activity, for the decline
 * role. An instance must therefore be built with the constructor that matches its action.
 */
package listener;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * Action 1: the consent checkbox enables the agree button while it is checked.
 * Action 2: the decline button clears the box, stores the refusal and closes the screen.
 */
public final class CheckBoxClickListener implements View.OnClickListener {
    public final int action;
    public final SharedPreferences preferences;
    public final CheckBox checkBox;
    public Button button;
    public Activity activity;

    public CheckBoxClickListener(SharedPreferences preferences, CheckBox checkBox, Button button, int action) {
        this.preferences = preferences;
        this.checkBox = checkBox;
        this.button = button;
        this.action = action;
    }

    public CheckBoxClickListener(Activity activity, CheckBox checkBox, SharedPreferences preferences, int action) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.preferences = preferences;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        if (action == 1) {
            // Reads the state after the click has toggled it, so the button follows the box:
            // checked enables it, unchecked disables it.
            button.setEnabled(checkBox.isChecked());
        } else {
            checkBox.setChecked(false);
            preferences.edit().putBoolean("agree", false).apply();
            activity.finish();
        }
    }
}
