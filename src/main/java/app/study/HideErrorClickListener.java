/*
 * Dialog button handler that hides the progress bar on RegisterActivity, whichever button was
 * pressed, since neither the dialog nor the which argument is read.
 */
package app.study;

import android.content.DialogInterface;
import android.view.View;

import cn.welnerel.study.RegisterActivity;

public final class HideErrorClickListener implements DialogInterface.OnClickListener {

    public final RegisterActivity registerActivity;

    public HideErrorClickListener(RegisterActivity registerActivity) {
        this.registerActivity = registerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        registerActivity.progressBar.setVisibility(View.GONE);
    }

}
