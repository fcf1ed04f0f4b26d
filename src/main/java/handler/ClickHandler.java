/*
 * Click listener that finishes the activity it was given whenever its view is clicked, closing
 * that screen.
 */
package handler;

import android.app.Activity;
import android.view.View;

/**
 * Click listener of a screen's close button; the int tells which button it serves.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int action;
    public final Activity activity;

    public ClickHandler(int action, Activity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
